package com.fs.bean.gener;

/**
 * Stand-in that names the class it wraps; BeanMapping looks up the mapper of that class.
 */
public interface BeanWrapInterface {

	/**
	 * A class name as filled by BeanSchemaFacade, or null when none was given.
	 */
	public String getWrapper();
}
