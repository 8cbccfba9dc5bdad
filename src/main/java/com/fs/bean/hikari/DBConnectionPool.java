/*
 * Hands out JDBC connections from a HikariCP data source, wrapping each in a ConnectionAdapter and
 * recording the adapter's hash code in objList until it is destroyed. borrowObject retries on SQL
 * error code -8002 and then validates the result. If validation fails, it swaps in a freshly built
 * data source and schedules the old one to close after a delay. destroyObject and returnObject
 * close the object and drop its hash code, and also close an adapter's Hikari data source once it
 * is no longer the current one. Retry rounds, execution limits and timeouts are read per section
 * from GlobalVariable on each call.
 */
package com.fs.bean.hikari;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.ConnectionPoolable;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.sql.DataSource;

public class DBConnectionPool implements ConnectionPoolable {

	/**
	 * Guards objList and the check-and-replace of ds in borrowObject.
	 */
	protected final Object lock = new Object();
	/**
	 * maxIdle, maxWait and maxActive are only stored here and returned by their getters.
	 */
	private int maxIdle = 0;
	private long maxWait = 0;
	private int maxActive = 0;
	protected int maxRequest;
	protected String section;
	/**
	 * Holds Integer hash codes of borrowed adapters, not the adapters themselves; removeObject
	 * matches them by Integer equality.
	 */
	protected List objList;
	/**
	 * Volatile so readers outside lock, such as getDataSource and close, see a data source swapped
	 * in by borrowObject.
	 */
	private volatile HikariDataSource ds;
	private HikariConfig config;
	/**
	 * One instance reused across borrows: each borrowObject refills it with the config's data
	 * source properties minus the password before handing it to the new adapter.
	 */
	private Properties properties = null;

	public DBConnectionPool(HikariConfig config, String section, int maxActive, long maxWait, int maxIdle) {
		this.section = section;
		this.maxActive = maxActive;
		this.maxWait = maxWait;
		this.maxIdle = maxIdle;
		this.objList = new ArrayList();
		this.maxRequest = 0;
		this.config = config;
		ds = new HikariDataSource(config);
	}

	DataSource getDataSource() {
		return ds;
	}
	
	/**
	 * Builds a second pool from the same config; borrowObject uses it to replace a data source
	 * whose connection failed validation.
	 */
	HikariDataSource getNewDataSource() {
		return new HikariDataSource(config);
	}

	public void addObject() {}

	public void addObject(Object obj) {
		if (obj != null)
			synchronized (this.lock) {
				this.objList.add(obj);
			}
	}

	public Object borrowObject() throws Exception {
		if (properties == null)
			properties = new Properties();
		properties.clear();
		properties.putAll(config.getDataSourceProperties());
		properties.remove("password");
		Connection proxy = null;
		int counter = 1;
		Integer amaxround = null;
		try{
			// The retry limit comes from <section>_MAXROUND; a missing or non-numeric value falls
			// back to DBConnection.MAXROUND.
			Object object = GlobalVariable.getVariable(section + "_" + "MAXROUND");
			if (object != null)
				amaxround = new Integer(object.toString());
		}catch(Exception ign){}
		if(amaxround == null)
			amaxround = new Integer(DBConnection.MAXROUND);		
		HikariDataSource used = ds;
		// counter starts at 1 and the test is counter < amaxround, so a limit of 3 allows two
		// attempts (counter 1 and 2). Only error code -8002 retries; any other failure breaks out
		// with proxy still null, which then fails validation below.
		while (proxy == null && counter < amaxround) {
			try {
				proxy = used.getConnection();
				// continue re-tests the loop condition, which ends the loop now that proxy is set.
				continue;
			} catch (SQLException ex) {
				Trace.error(this, ex);
				if (ex.getErrorCode() == -8002) {
					counter = counter + 1;
					continue;
				}
			} catch (Exception ex) {
				Trace.error(this, ex);
			}
			break;
		}
		// A null or invalid connection leads to replacing the data source rather than another
		// retry.
		if(!validateObject(proxy)){
			Integer inttime = null;
			try{
				Object object = GlobalVariable.getVariable(section+"_"+"INTERACTIVE_TIMEOUT");
				if(object != null)
					inttime = new Integer(object.toString());
			}catch(Exception ig){}
			// Delay before the old data source is closed, from <section>_INTERACTIVE_TIMEOUT or
			// 60000 ms by default.
			if(inttime == null)
				inttime = new Integer(60000);
			HikariDataSource current;
			synchronized (this.lock) {
				// Only the first thread to find the failed data source still current replaces it;
				// others that failed on the same one just use the replacement.
				if (ds == used) {
					// close the stale data source later so connections still in use can finish
					final HikariDataSource datas = ds;
					TimerTask task = new TimerTask(){
						public void run(){
							try{
								datas.close();
							}catch(Throwable ignore){}
						}
					};
					// Each replacement starts a new Timer whose single task closes the old data
					// source after the delay, ignoring any error.
					Timer timer = new Timer();
					timer.schedule(task, inttime.longValue());
					ds = getNewDataSource();
				}
				current = ds;
			}
			// This second attempt is not validated, and its SQLException reaches the caller.
			proxy = current.getConnection();
		}
		ConnectionAdapter conn = new ConnectionAdapter(proxy, section, properties);
		// Registers the adapter's hash code so that size() and iterator() reflect outstanding
		// borrows.
		addObject(new Integer(conn.hashCode()));
		Trace.debug(this, "borrow object : " + conn);
		return conn;
	}

	/**
	 * clear and close both act on the current data source without replacing ds.
	 */
	public void clear() {
		ds.shutdown();
	}

	public void close() throws SQLException {
		ds.close();
	}

	public void destroyObject(Object obj) throws Exception {
		Trace.debug(this, "destroying object : " + obj + " : " + obj.getClass().getName());
		try {
			if (obj instanceof ConnectionAdapter) {
				try {
					ConnectionAdapter adapter = (ConnectionAdapter) obj;
					adapter.setRelease(false);
					// An adapter whose data source is a Hikari pool other than the current ds
					// comes from a replaced pool, so that pool is closed now rather than waiting
					// for its timer.
					if (adapter.getDataSource() instanceof com.zaxxer.hikari.HikariDataSource) {
						HikariDataSource datas = (com.zaxxer.hikari.HikariDataSource) adapter.getDataSource();
						if (datas != ds)
							datas.close();
					}
				} catch (Exception ig) {
				}
			}
			if (obj instanceof Connection) {
				((Connection) obj).close();
			}
		} finally {
			// Runs even when closing fails, so the hash code is dropped either way.
			removeObject(obj == null ? null : new Integer(obj.hashCode()));
		}
	}

	public void expire() {
	}

	public HikariConfig getConfig() {
		return config;
	}

	public java.sql.Connection getConnection() throws Exception {
		return (java.sql.Connection) this.borrowObject();
	}

	public int getMaxActive() {
		return maxActive;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public int getMaxRequest() {
		return maxRequest;
	}

	public long getMaxWait() {
		return maxWait;
	}

	public String getSection() {
		return section;
	}

	public Iterator iterator() {
		return objList.iterator();
	}

	public void removeObject(Object obj) {
		if (obj != null)
			synchronized (this.lock) {
				this.objList.remove(obj);
			}
	}

	/**
	 * Returning is the same as destroying: the object is closed and deregistered, and any
	 * exception is discarded.
	 */
	public void returnObject(Object object) throws Exception {
		System.out.println(this + " return object : " + object);
		try {
			destroyObject(object);
		} catch (Exception ignore) {
		}
	}

	public int size() {
		return objList.size();
	}

	public boolean validateObject(Object object) {
		if (object == null)
			return false;
		try{
			// A string form equal to "connection is closed", in any case, counts as invalid.
			if("connection is closed".equalsIgnoreCase(object.toString()))
				return false;
		}catch(Exception ig){}
		boolean active = true;
		if (object instanceof Connection) {
			Connection conn = (Connection) object;
			try {
				active = !conn.isClosed();
				if(!active)
					return false;
			} catch (Exception ex) {
				Trace.error(this, ex);
			}
			try {
				// isValid is looked up reflectively and called with timeout 0, which JDBC defines
				// as no timeout; a lookup or call failure is printed and leaves active unchanged.
				Method met = Connection.class.getMethod("isValid", int.class);
				if (met != null) {
					Boolean result = (Boolean) met.invoke(conn, 0);
					active = result.booleanValue();
					if (!active)
						return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (object instanceof ConnectionAdapter) {
			ConnectionAdapter conn = (ConnectionAdapter) object;
			boolean validateConnection = false;
			// Setting names take the form <section>_NAME, or just NAME when section is empty.
			String prefix = this.section;
			if(!prefix.equals("")){
				prefix = prefix+"_";
			}
			int maxexec = DBConnection.MAX_EXECUTION;
			String maxExecution = (String) GlobalVariable.getVariable(prefix+"MAX_EXECUTION");
			try{
				maxexec = Integer.parseInt(maxExecution);
			}catch(Exception ign){
				maxexec = DBConnection.MAX_EXECUTION;
			}
			// An adapter that has executed at least MAX_EXECUTION times is rejected; an unparsable
			// setting uses DBConnection.MAX_EXECUTION.
			if(conn.getExecuteCounter() >= maxexec){
				return false;
			}
			String valid = (String) GlobalVariable.getVariable(prefix+"VALIDATE_CONNECTION");
			// The age and probe checks run only when VALIDATE_CONNECTION is true, on or 1 (the
			// first two in any case).
			if(valid != null && (valid.equalsIgnoreCase("true") || valid.equalsIgnoreCase("on") || valid.equals("1"))){
				validateConnection = true;
			}
			if(validateConnection){
				Long dbtimeout = null;
				try{
					Object value = GlobalVariable.getVariable(prefix+"DB_TIMEOUT");
					if(value!=null){
						if(value instanceof java.lang.Long)
							dbtimeout = (java.lang.Long)value;
						else{
							long l = Long.parseLong(value.toString());
							dbtimeout = new Long(l);
						}
					}
				}catch(Exception ig){}
				if(dbtimeout==null)
					dbtimeout = new Long(DBConnection.DB_TIMEOUT);
				boolean timeover = false;
				long createtime = conn.getCreateTime();
				long current = System.currentTimeMillis();
				// Age check, e.g. created at 1000, now 5000, timeout 3000: 4000 > 3000, so the
				// adapter is rejected.
				if(current - createtime > dbtimeout.longValue()){
					timeover = true;
				}
				Trace.debug(this, "connection time over: "+timeover);
				if(timeover)
					return false;
				active = false;
				// Probes the connection by turning auto-commit off with release disabled around
				// the call; any exception leaves active false.
				try {
					conn.setRelease(false);
					conn.setAutoCommit(false);
					conn.setRelease(true);
					active = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Trace.debug(this, "active connection : " + active);
				return active;
			}
		}
		// Reached when no check rejected the object, including any object that is neither a
		// Connection nor an adapter.
		return true;
	}
}
