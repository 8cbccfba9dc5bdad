package com.fs.bean.gener;

/**
 * Supplies text written before and after each element of a list; null adds nothing.
 */
public interface ComposeInterface {

	public String beginElement(ComposeEvent event);

	/**
	 * Same null rule as beginElement; the text goes after the element.
	 */
	public String afterElement(ComposeEvent event);
}
