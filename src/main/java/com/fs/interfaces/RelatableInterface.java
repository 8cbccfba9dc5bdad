package com.fs.interfaces;

/**
 * Object that knows its own name and the name of the object it relates to.
 */
public interface RelatableInterface {
	public String getName();
	/**
	 * Returns the name of the related object, not the object itself.
	 */
	public String getRelatable();
}
