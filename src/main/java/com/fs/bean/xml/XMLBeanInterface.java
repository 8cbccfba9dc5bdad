package com.fs.bean.xml;

/**
 * <p> Title: XMLBeanInterface.java </p>
 */
public interface XMLBeanInterface {

	/** Parse data into XML string */
	public String toXML();
}
