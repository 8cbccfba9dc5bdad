package com.fs.interfaces;

/**
 * Object that releases what it holds.
 */
public interface DisposeInterface {
	/**
	 * Releases what the object holds; declares no checked exception.
	 */
	public void dispose();
}
