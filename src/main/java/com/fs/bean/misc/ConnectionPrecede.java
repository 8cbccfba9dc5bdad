package com.fs.bean.misc;

/**
 * Add a connection to the pool in a separate thread.
 *
 * @see ConnectionPool
 */
public class ConnectionPrecede extends Thread{
	/** The connection pool */
	private ConnectionPool pool = null;
	
	/**
	 * Construct a ConnectionPrecede thread.
	 *
	 * @param pool the connection pool
	 */
	public ConnectionPrecede(ConnectionPool pool) {
		super("ConnectionPrecede");
		
		this.pool = pool;
		
		// Maximum priority so that the new connection is ready as soon as possible.
		this.setPriority(Thread.MAX_PRIORITY);
	}
	
	/**
	 * Run the thread to add a connection
	 *
	 */
	public void run(){
		try {
			if (pool != null)
				pool.addObject();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		pool = null;
		
		// Thread.stop is deprecated; this call ends the thread just as returning from run would.
		stop();
	}
}
