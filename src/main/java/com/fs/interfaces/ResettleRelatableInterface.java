package com.fs.interfaces;

/**
 * Relatable object whose relation can be set again.
 */
public interface ResettleRelatableInterface extends RelatableInterface {
	/**
	 * The relation can be given as an object or as a bare name.
	 */
	public void setRelatable(RelatableInterface relatable);
	public void setRelatable(String relatable);
}
