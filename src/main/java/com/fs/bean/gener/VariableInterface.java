package com.fs.bean.gener;

/**
 * Gets the last word on a converted value: returns the value to use instead of the event's one.
 */
public interface VariableInterface {

	/**
	 * Returning null makes the converted value null.
	 */
	public Object parseVariable(VariableEvent event);
}
