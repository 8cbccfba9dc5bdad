package com.fs.interfaces;

/**
 * Store that hands its holiday dates to an EnsureInterface.
 */
public interface EnsureStoreInterface {
	/**
	 * The store hands its dates to util; nothing is returned.
	 */
	public void ensureStore(EnsureInterface util);
}
