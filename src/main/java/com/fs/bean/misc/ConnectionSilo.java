package com.fs.bean.misc;

import java.sql.Connection;

/**
 * Connection silo
 * 
 */
public class ConnectionSilo extends com.fs.dev.version.VersionAdapter{
	
	/** List of connections */
	private static java.util.LinkedList<Connection> connectionlist = new java.util.LinkedList<Connection>();
	
	/**
	 * Construct a ConnectionSilo.
	 */
	private ConnectionSilo(){
		super();
	}
	
	/**
	 * Add a connection.
	 *
	 * @param	connection	the connection
	 */
	public static void add(Connection connection){
		if (connection == null) return;
		
		if (connectionlist == null)
			connectionlist = new java.util.LinkedList<Connection>();
		
		// The list is used as its own lock, so add, clear, close and remove exclude one another.
		synchronized(connectionlist){
			connectionlist.addLast(connection);
		}
	}
	
	/**
	 * Clear the silo.
	 */
	public static void clear(){
		if (connectionlist == null) return;
		
		synchronized(connectionlist){
			connectionlist.clear();
		}
	}
	
	/**
	 * Close the silo.
	 *
	 * @throws Exception Some Exception
	 */
	public static void close() throws Exception{
		if (connectionlist == null) return;
		
		Connection[] conns = null;
		
		synchronized(connectionlist){
			// Closing a snapshot taken outside the lock keeps slow close calls from holding the
			// lock.
			conns = new Connection[connectionlist.size()];
			connectionlist.toArray(conns);
		}
		
		int isz = conns.length;
		
		for (int i = 0; i < isz; i++){
			if (conns[i] != null){
				if(conns[i] instanceof ConnectionAdapter){
					((ConnectionAdapter)conns[i]).setRelease(false);
				}
				
				conns[i].close();
			}
		}

        // This clear runs without the lock, so a connection added during the close loop is dropped
        // without being closed.
        connectionlist.clear();
	}
	
	/**
	 * Remove a connection from the silo.
	 *
	 * @param	connection	the connection
	 */
	public static void remove(Connection connection){
		if (connection == null) return;
		
		synchronized(connectionlist){
			try{
				connectionlist.remove(connection);
			} catch(Throwable th){ }
		}
	}
	
	/**
	 * Size of the silo.
	 *
	 * @return	size
	 */
	public static int size(){
		if (connectionlist == null) return 0;
		
		return connectionlist.size();
	}
	
	/**
	 * Get iterator of the silo
	 *
	 * @return iterator
	 */
	public static java.util.Iterator<Connection> iterator(){
		if (connectionlist == null) return null;
		
		// The iterator is not synchronized; changing the silo while iterating can throw
		// ConcurrentModificationException.
		return connectionlist.iterator();
	}
	
}
