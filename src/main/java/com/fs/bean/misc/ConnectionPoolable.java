package com.fs.bean.misc;

/**
 * Interface of ConnectionPool
 * Interface of ConnectionPool to store a bunch of connections. It contains a number of collection operations for adding and removing objects. It has no specific storage.
 * @see ConnectionPool
 *
 */
public interface ConnectionPoolable{
	/**
	 * to clear the pool.
	 */
	void clear();
	
	/**
	 * to close the pool.
	 * @throws Exception Some Exception
	 */
	void close() throws Exception;
	
	/**
	 * expire the pool.
	 * 
	 */
	void expire();
	
	/**
	 * add an object into the pool.
	 * @throws Exception Some Exception
	 */
	void addObject() throws Exception;
	
	/**
	 * borrow an object from the pool.
	 * 
	 * @return Object
	 * @throws Exception
	 */
	Object borrowObject() throws Exception;
	
	/**
	 * get a connection
	 * @return Connection
	 * @throws Exception
	 */
	java.sql.Connection getConnection() throws Exception;
	
	/**
	 * get the upper limit of a pool.
	 * @return this limit int.
	 */
	int getMaxActive();
	
	/**
	 * get the number of objects that can be idled.
	 * @return
	 */
	int getMaxIdle();
	
	/**
	 * get the peak number of objects taken from the pool.
	 * @return
	 */
	int getMaxRequest();
	
	/**
	 * Maximum time to wait for an idle object when borrowing.
	 */
	long getMaxWait();
	
	
	/**
	 * Iterates over the objects currently held in the pool.
	 */
	java.util.Iterator iterator();
	
	
	/**
	 * Gives a borrowed object back to the pool.
	 */
	void returnObject(Object object) throws Exception;
	
	
	/**
	 * Number of objects currently held in the pool.
	 */
	int size();
		
}
