package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

/**
 * Implementation of a pool of objects.
 */
public class ConnectionPool extends com.fs.dev.version.VersionAdapter implements ConnectionPoolable, java.io.Serializable{

	/** Lock */
	protected final Object lock = new Object();
	
	/** Maximum number of idle objects. -1 means no limitation */
	private int maxIdle = 0;
	
	/** Maximum mount of time to wait for an idle object when borrow an object */
	private long maxWait = 0;

	/** Maximum number of active objects */
	private int maxActive = 0;
	
	/** Number of request */
	private int maxRequest = 0;
	
	/** ConnectionFactory to make connections */
	private ConnectionFactory factory = null;
	
	/** Configuration section */
	private String section = null;

	/** List of pooled objects */
	private java.util.List pool = java.util.Collections.synchronizedList(new java.util.ArrayList());
	/** Placeholder entries counted against the idle limit */
	private java.util.List reaper = java.util.Collections.synchronizedList(new java.util.ArrayList());
	
	/**
	 * Construct a ConnectionPool object.
	 *
	 * @param	factory	Factory to make connections
	 * @param	maxActive	maximum number of active objects
	 * @param	maxWait	maximum mount of time to wait for an idle object when borrow an object
	 * @param	maxIdle	maximum number of idle objects, -1 means no limitation
	 */
	public ConnectionPool(ConnectionFactory factory, int maxActive, long maxWait, int maxIdle){
		this(factory, null, maxActive, maxWait, maxIdle);
	}
	
	/**
	 * Construct a ConnectionPool object.
	 *
	 * @param	factory	Factory to make connections
	 * @param	section	section name in configuration
	 * @param	maxActive	maximum number of active objects
	 * @param	maxWait	maximum mount of time to wait for an idle object when borrow an object
	 * @param	maxIdle	maximum number of idle objects, -1 means no limitation
	 */
	public ConnectionPool(ConnectionFactory factory, String section, int maxActive, long maxWait, int maxIdle){
		super();
		this.factory = factory;
		this.section = section;
		
		this.maxActive = maxActive;
		this.maxWait = maxWait;
		this.maxIdle = maxIdle;
	}
	
	/**
	 * Implementation of void addObject().
	 *
	 * @throws Exception Some Exception
	 * @see ConnectionPoolable#addObject()
	 */
	public void addObject() throws Exception{
		addObject(factory.makeObject());
	}
	
	/**
	 * Add an object to the pool.
	 *
	 * @param object some object which is added to the pool.
	 * @throws Exception Some Exception
	 */
	public void addObject(Object object) throws Exception{
		synchronized(lock){
			// Each reaper entry is one slot counted against maxIdle; reaper.size() is how many
			// slots are taken, not how many connections sit in the pool.
			com.fs.bean.misc.Trace.debug(this, "add object to pool (" + this.section + ") : " + object + ", pool size=" + pool.size() + ", max=" + reaper.size() + ", idle=" + this.maxIdle);
			
			boolean success = true;
			
			// An object that fails validation or passivation is still counted, but it is replaced
			// by a fresh one before it is stored.
			if (!factory.validateObject(object))
				success = false;
			else{
				try{
					factory.passivateObject(object);
				}catch(Exception e){
					success = false;
				}
			}
			
			boolean shouldDestroy = !success;
			
			// When every idle slot is taken, the object is destroyed and nothing is added; maxIdle
			// below 0 turns this limit off.
			if (this.maxIdle >= 0 && reaper.size() >= this.maxIdle)
				shouldDestroy = true;
			else if (pool.size() > 0) {
			    // With the pool already holding objects, another one is kept only when
			    // <section>_MAXIMIZE_POOL is "true"; otherwise it is destroyed but its slot is
			    // still counted.
			    Object maximize = GlobalVariable.getVariable(this.section + "_MAXIMIZE_POOL");
			    if (maximize != null && "true".equalsIgnoreCase(maximize.toString())) {
					Object obj = object;
					if (!success || obj == null)
						obj = factory.makeObject();
					pool.add(obj);
					reaper.add(ConnectionPool.class + "");
			    }
				else {
					shouldDestroy = true;
					reaper.add(ConnectionPool.class + "");
				}
			}
			else{
				// With an empty pool the object is always kept, so at least one idle object
				// remains while slots are free.
				Object obj = object;
				
				if (!success || obj == null)
					obj = factory.makeObject();
				
				pool.add(obj);
				
				reaper.add(ConnectionPool.class + "");
			}
			
			// This key is the same "<section>_FREEZING" that borrowObject reads.
			Boolean isFreezing = Boolean.valueOf(GlobalVariable.getVariable((getSection().equals("") ? "" : getSection() + "_") + "FREEZING") + "");
			
			// Freezing destroys the object even after it was added, leaving a closed object in the
			// pool.
			if(isFreezing.booleanValue()) 		shouldDestroy = true;
			
			com.fs.bean.misc.Trace.debug("section : " + section + ", should destroy : " + shouldDestroy + ", success : " + success + ", pool size : " + pool.size() + ", max : " + reaper.size());
			
			// Errors while destroying are ignored, so a failed close never stops a return.
			if (shouldDestroy)
				try{
					factory.destroyObject(object);
				}catch(Exception e){}
		}
	}
	
	/**
	 * Implementation of Object borrowObject().
	 *
	 * @return Object
	 * @throws Exception Some Exception
	 * @see ConnectionPoolable#borrowObject()
	 */
	public synchronized Object borrowObject() throws Exception{
		String theSection = this.getSection();
		if (theSection == null) theSection = "";
		if (!theSection.equals("")) theSection = theSection.concat("_");
		
		// A frozen pool fails at once with SQLState "DBPOOL" and vendor code -20071117 rather than
		// waiting.
		Boolean isFreezing = Boolean.valueOf(GlobalVariable.getVariable(theSection + "FREEZING") + "");
		if(isFreezing.booleanValue()){
			throw new java.sql.SQLException("Database pool is freezing", "DBPOOL", -20071117);
		}
		
		int counter = 1;
		
		java.lang.Integer atimeout = null;
		try{
			Object object = GlobalVariable.getVariable(theSection.concat("TIMEOUT"));
			if (object != null)
				atimeout = new Integer(object.toString());
		}catch(Exception e){}
		
		java.lang.Integer amaxround = null;
		try{
			Object object = GlobalVariable.getVariable(theSection.concat("MAXROUND"));
			if (object != null)
				amaxround = new Integer(object.toString());
		}catch(Exception e){}
		
		// When the setting is missing or not an integer, the DBConnection defaults are used.
		if (amaxround == null)
			amaxround = new Integer(DBConnection.MAXROUND);
		
		if (atimeout == null)
			atimeout = new Integer(DBConnection.TIMEOUT);
		
		Boolean unlimit = Boolean.valueOf(GlobalVariable.getVariable(theSection.concat("CONNECTION_UNLIMIT")) + "");

			// With CONNECTION_UNLIMIT set and the pool empty, a new object is made that takes no
			// slot.
			if(pool.size() <= 0 && unlimit.booleanValue()){
				com.fs.bean.misc.Trace.debug(this, "unlimit connection on section(" + theSection + "), pool size(" + this.maxIdle + ")");
				return factory.makeObject();
			}
			else if (reaper.size() > 0 && pool.size() == 0){
				reaper.remove(0);
				
				return factory.makeObject();
			}
			
			// With INFINITY set the loop only ends once an object is available or the pool
			// freezes.
			boolean infinity = Boolean.valueOf(GlobalVariable.getVariable(theSection.concat("INFINITY")) + "").booleanValue();
			
			do{
				if (pool.size() > 0){
					try{
						reaper.remove(0);
					}catch(Exception ex){
					}

					final ConnectionAdapter conn = (ConnectionAdapter)pool.remove(0);
					
					// Tracks the peak of maxIdle minus the objects still idle, which is how many
					// are out; for example maxIdle 10 with 3 left gives 7.
					int differ = getMaxIdle() - pool.size();

					if (differ > maxRequest)
						maxRequest = differ;

					boolean validConnection = factory.validateObject(conn);

					// An invalid pooled object is destroyed and replaced by a new one.
					if (!validConnection){
						try{
							factory.destroyObject(conn);
						}catch(Exception e){}
						return factory.makeObject();
					}

					return conn;
				}
				else {
                    // Each wait is TIMEOUT milliseconds, so the longest total wait is about
                    // MAXROUND times TIMEOUT.
                    Thread.sleep(atimeout.intValue());

					counter++;
					
					isFreezing = Boolean.valueOf(GlobalVariable.getVariable(theSection.concat("FREEZING")) + "");
					if(isFreezing.booleanValue()){
						throw new java.sql.SQLException("Database pool is freezing", "DBPOOL", -20071117);
					}
				}
			}while(infinity || counter <= amaxround.intValue());
		
		com.fs.bean.misc.Trace.debug(this, "get connection null, please increase pool size(" + this.maxIdle + ") on section(" + this.getSection() + ")");
		// After the rounds run out the caller gets null, not an exception.
		return null;
	}
	
	
	/**
	 * Implementation of void clear().
	 *
	 * @see ConnectionPoolable#clear()
	 */
	public synchronized void clear(){
		if (pool != null){
			synchronized(lock){
				java.util.Iterator ls = pool.iterator();
				
				while(ls.hasNext()){
					try{
						factory.destroyObject(ls.next());
					}catch(Exception e){}
					
					try{
						// Removing through the iterator empties the list while walking it; the clear()
						// after it catches anything left behind.
						ls.remove();
					}catch(Exception e){}
				}
				
				pool.clear();
			}
		}
	}
	
	/**
	 * Implementation of void close().
	 *
	 * @throws Exception Some Exception
	 * @see ConnectionPoolable#close()
	 */
	public synchronized void close() throws Exception{
		clear();
	}
	
	/**
	 * Implementation of void expire().
	 *
	 * @see ConnectionPoolable#expire()
	 */
	public void expire(){
		try{
			String theSection = this.getSection();
			if (theSection == null) theSection = "";
			if (!theSection.equals("")) theSection = theSection.concat("_");
			
			// The setting has to be a Long; any other type throws ClassCastException, which is
			// caught and logged below.
			java.lang.Long timeout = (java.lang.Long)GlobalVariable.getVariable(theSection.concat("DB_TIMEOUT"));
			if (timeout == null)
				timeout = new java.lang.Long(DBConnection.DB_TIMEOUT);
			
			java.util.Iterator ls = pool.iterator();
			while(ls.hasNext()){
				ConnectionAdapter conn = (ConnectionAdapter)ls.next();
				
				if (conn != null){
					final long createtime = conn.getCreateTime();
					// Moving the creation time back by the timeout makes each pooled connection
					// look older, so age checks treat it as expired sooner.
					conn.setCreateTime(createtime - timeout.longValue());
				}
			}
		}catch(Exception ex){
			com.fs.bean.misc.Trace.error(this, ex);
		}
	}
	
	/**
	 * Get the full version information.
	 * 
	 * @return String version information
	 */
	public String fetchVersion(){
		return
			super.fetchVersion() +
			ConnectionPool.class + "=" + "$Revision: 1.5 $" + "\n"
		;
	}
	
	/**
	 * Fills reaper up to maxIdle, so that borrowObject can make new objects against free slots
	 * while the pool is empty.
	 */
	void fillup(){
		for (int i = reaper.size(); i < maxIdle; i++) {
			reaper.add(ConnectionPool.class + "");
		}
	}
	
	/**
	 * Implementation of java.sql.Connection getConnection().
	 * 
	 * @return java.sql.Connection instance of connection
	 * @exception Exception Some Exception
	 */
	public java.sql.Connection getConnection() throws Exception{
		return (java.sql.Connection)borrowObject();
	}
	
	/**
	 * Implementation of int getMaxActive().
	 *
	 * @return int maximum number of active objects
	 * @see ConnectionPoolable#getMaxActive()
	 */
	public int getMaxActive(){
		return this.maxActive;
	}
	
	/**
	 * Implementation of int getMaxIdle().
	 *
	 * @return int maximum number of idle objects
	 * @see ConnectionPoolable#getMaxIdle()
	 */
	public int getMaxIdle(){
		return this.maxIdle;
	}
	
	/**
	 * Implementation of int getMaxRequest().
	 *
	 * @return int number of request
	 * @see ConnectionPoolable#getMaxRequest()
	 */
	public int getMaxRequest(){
		return this.maxRequest;
	}
	
	/**
	 * Implementation of long getMaxWait().
	 *
	 * @return long maximum mount of time to wait for an idle object when borrow an object
	 * @see ConnectionPoolable#getMaxWait()
	 */
	public long getMaxWait(){
		return this.maxWait;
	}
	
	/**
	 * Getter: configuration section
	 *
	 * @return	configuration section
	 */
	public String getSection(){
		if (this.section == null) return "";
		return this.section;
	}
	
	/**
	 * Implementation of java.util.Iterator iterator().
	 *
	 * @return java.util.Iterator iterator of objects in the pool
	 * @see ConnectionPoolable#iterator()
	 */
	public java.util.Iterator iterator(){
		return pool.iterator();
	}

	/**
	 * Implementation of void returnObject(Object object).
	 *
	 * @param object the instance of connection
	 * @throws Exception Some Exception
	 * @see ConnectionPoolable#returnObject(Object)
	 */
	public void returnObject(Object object) throws Exception{
		String theSection = this.getSection();
		if (theSection == null) theSection = "";
		if (!theSection.equals("")) theSection = theSection.concat("_");

		Object reuse = GlobalVariable.getVariable(theSection.concat("REUSECONNECTION"));
		
		com.fs.bean.misc.Trace.debug(this + " return object : " + object + ", section=" + this.getSection() + ", reuse=" + reuse + ", max=" + reaper.size() + ", idle=" + this.maxIdle);
		
		// Unless REUSECONNECTION is "true", the returned connection is closed and replaced by a
		// new one, but only when a slot is free.
		if(reuse == null || !"true".equalsIgnoreCase(reuse.toString())){
			factory.destroyObject(object);
			
			if (this.maxIdle >= 0 && reaper.size() >= this.maxIdle)
				object = null;
			else
				object = factory.makeObject();
		}
		// Raw connections are wrapped so that the pool only ever holds ConnectionAdapter objects,
		// which borrowObject casts to.
		if(object != null && !(object instanceof ConnectionAdapter))
			object = new ConnectionAdapter((java.sql.Connection)object, this.getSection(), factory.getProperties());
		com.fs.bean.misc.Trace.debug(this + " return object : " + object + ", section=" + this.getSection() + ", reuse=" + reuse + ", max=" + reaper.size());
		
		if(object != null){
				addObject(object);
		}
	}
	
	/**
	 * Setter: factory
	 *
	 * @param	factory	factory to make connection
	 */
	public synchronized void setFactory(ConnectionFactory factory){
		this.factory = factory;
	}
	
	/**
	 * Setter: Configuration section
	 *
	 * @param section Configuration section
	 */
	public void setSection(String section){
		this.section = section;
	}

	/**
	 * Implementation of int size().
	 *
	 * @return int number of objects in the pool
	 * @see ConnectionPoolable#size()
	 */
	public int size(){
		return pool.size();
	}
}
