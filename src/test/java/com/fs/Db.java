package com.fs;

import com.fs.bean.setup.BeanSetup;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The test database: the tables of src/main/resources/schema.sql, loaded once with the project's BeanSetup.
 */
public final class Db {
	public static final String URL = "jdbc:mysql://127.0.0.1:3306/stock";
	private static boolean loaded = false;

	public static synchronized Connection connect() throws Exception {
		if (!loaded) {
			BeanSetup setup = new BeanSetup();
			setup.setFilename("src/main/resources/schema.sql");
			setup.execute(DriverManager.getConnection(URL, "fs", "fs"));
			loaded = true;
		}
		return DriverManager.getConnection(URL, "fs", "fs");
	}

	/** Runs statements on a fresh connection. */
	public static void sql(String... statements) throws Exception {
		try (Connection conn = connect(); java.sql.Statement stm = conn.createStatement()) {
			for (String s : statements) stm.executeUpdate(s);
		}
	}
}
