package com.fs.bean.gener;

/**
 * Hook for every value written to XML or JSON; it also decides whether keys are written in lower
 * case or in the case the schema declares.
 */
public interface ConvertInterface {

	/**
	 * Returns the text to write in place of the event's value.
	 */
	public String convertElement(ConvertEvent event);

	public boolean isKeyIgnoreCase();
}
