#!/usr/bin/env bash
# Builds the project and runs every test. Installs and starts what the tests need first:
# MariaDB on 127.0.0.1:3306 with the database "stock" and the user fs/fs, and Xvfb (xvfb-run) for SecureImage.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
[ -x /usr/bin/xvfb-run ] || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y xvfb; }
mariadb -e "select 1" >/dev/null 2>&1 || service mariadb start
mariadb -e "create database if not exists stock;
	create user if not exists 'fs'@'localhost' identified by 'fs';
	create user if not exists 'fs'@'127.0.0.1' identified by 'fs';
	grant all on stock.* to 'fs'@'localhost';
	grant all on stock.* to 'fs'@'127.0.0.1';"
mvn -B package "$@"
