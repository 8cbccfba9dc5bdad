package com.fs.interfaces;

/**
 * Object that carries an XML text.
 */
public interface XMLInterface {
	/**
	 * Getter and setter of the same XML text, held as a plain string.
	 */
	public String getXml();
	public void setXml(String xml);
}
