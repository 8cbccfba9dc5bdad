package com.fs.bean.xml;

/**
 * <p> Title: DOMBeanInterface.java </p>
 */
public interface DOMBeanInterface {

	/** Parse data into XML string with its own root tag */
	public String toXMLData();
}
