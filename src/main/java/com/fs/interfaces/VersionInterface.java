package com.fs.interfaces;

/**
 * Object that tells its version.
 */
public interface VersionInterface {
	/**
	 * The lsv lister refuses any class that lacks this interface.
	 */
	public String fetchVersion();
}
