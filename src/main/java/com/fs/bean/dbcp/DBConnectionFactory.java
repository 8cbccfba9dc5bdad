/*
 * Creates, checks and destroys pooled JDBC connections for a DBConnectionPool, taking raw
 * connections from a DBConnectionManager. The constructor registers this object as the pool's
 * factory, so the pool's borrow, return and invalidate calls come back here to makeObject,
 * validateObject and destroyObject. makeObject adds each new connection to the pool's tracking
 * list through addObject, and destroyObject removes objects from that list in a finally block.
 * validateObject runs several checks in turn, each read from section-prefixed GlobalVariable
 * settings, and falls back to the superclass check: closed-state tests, a reflective isValid call,
 * an execution-count limit, and an optional age and round-trip test.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.VersionDefinitionInterface;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.dbcp.AbandonedConfig;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingConnection;
import org.apache.commons.pool.KeyedObjectPool;

public class DBConnectionFactory extends PoolableConnectionFactory implements Serializable, VersionDefinitionInterface {
  private DBConnectionManager manager = null;
  private DBConnectionPool pool = null;
  
  /**
   * Autocommit and isolation requested by the creator; the constructor overwrites both, and
   * validateObject restores autocommit to defaultAutoCommit after its round-trip test.
   */
  boolean defaultAutoCommit = true;
  int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;
  
  public DBConnectionFactory(DBConnectionManager manager, DBConnectionPool pool, boolean autoCommit, int isolation) { 
    // The manager is the raw connection source and the pool is the owner; no statement-pool
    // factory, no validation query, and read-only off.
    super(manager, pool, null, null, false, autoCommit);
    this.manager = manager;
    this.pool = pool;
    // Makes the pool's create, validate and destroy calls route to this factory.
    this.pool.setFactory(this);
    this.defaultAutoCommit = autoCommit;
    this.defaultIsolation = isolation;
  }

  public void destroyObject(Object obj) throws Exception {
    // A null object is ignored, so callers may pass an unset borrow result.
    if (obj == null) {
      return;
    }
    Trace.debug(this, "destroying object : "+obj+" : "+obj.getClass().getName());
    try {
      // Adapters have setRelease(false) applied before closing; a failure on the outer object is
      // swallowed so destruction still proceeds.
      if (obj instanceof ConnectionAdapter) {
        try {
          ((ConnectionAdapter)obj).setRelease(false);
        } catch (Exception ex) {
        }
      }
      if (obj instanceof DBPoolableConnection) {
        DBPoolableConnection dbconn = (DBPoolableConnection)obj;
        
        Connection conn = dbconn.getConnection();
        if (conn instanceof ConnectionAdapter) {
          ((ConnectionAdapter)conn).setRelease(false);
        }
        // The wrapped connection is closed first, then reallyClose closes the DBPoolableConnection
        // itself.
        conn.close();
        
        dbconn.reallyClose();
      } else if (obj instanceof Connection) {
	    ((Connection)obj).close();
      }
      super.destroyObject(obj);
    } finally {
      // Runs even when a close throws, so a failed destroy still drops the object from the
      // tracking list.
      pool.removeObject(obj);
    }
  }
  
  public String fetchDefinition() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(DBConnectionFactory.class+"\n");
    buffer.append("FS-20122007-093040 : DBConnectionFactory that extends PoolableConnectionFactory for create/destroy db connection pool.\n");
    return buffer.toString();
  }

  public String fetchVersion() {
    return DBConnectionFactory.class+"=$Revision: 1.0 $\n";  
  }
  
  public DBConnectionManager getDBConnectionManager() {
    return manager;  
  }
  
  public DBConnectionPool getDBConnectionPool() {
    return pool;  
  }
  
  /**
   * The manager builds a new Properties of driver, user and url on each call.
   */
  public Properties getProperties() {
    return manager.getProperties();
  }

  public Object makeObject() throws Exception {
    // The manager re-reads its section settings before connecting, so configuration changes apply
    // to each new connection.
    Object pooled = manager.createConnection();
    if(pooled == null) {
      throw new IllegalStateException("Connection factory returned null from createConnection");
    }
    initializeConnection((Connection)pooled);
    if(_stmtPoolFactory != null) {
      KeyedObjectPool stmtpool = _stmtPoolFactory.createPool();
      pooled = new PoolingConnection((Connection)pooled, stmtpool);
      // The statement pool uses the PoolingConnection as its factory so statements are prepared on
      // that connection.
      stmtpool.setFactory((PoolingConnection)pooled);
    }
    // The tracked object is the raw or PoolingConnection, not the DBPoolableConnection returned
    // below.
    pool.addObject(pooled);

    if(_config == null) {
      // With no AbandonedConfig given, a default one is made, and removeAbandoned is switched on,
      // so every connection made here is subject to abandoned-connection removal.
      _config = new AbandonedConfig();
    }
    if(_config != null) {
      _config.setRemoveAbandoned(true);
    }
	// _pool is the pool passed to the superclass constructor, so closing this wrapper hands it
	// back to that pool.
	return new DBPoolableConnection((Connection)pooled, _pool, _config);
  }
  
  public boolean validateObject(Object object) {
    if (object == null) {
      return false;
    }
    
    try {
	  // An object whose toString is "connection is closed", in any case, is rejected before other
	  // checks.
	  if ("connection is closed".equalsIgnoreCase(object.toString())) {
	    return false;  
	  }
    } catch (Exception ex) {
    }
    
    boolean active = true;
    if (object instanceof Connection) {
      Connection conn = (Connection)object;
      
      try {
        // An isClosed exception is logged and checking continues with active still true.
        active = !conn.isClosed();
		if (!active) {
		  return false;
        }
	  } catch (Exception ex) {
		Trace.error(this, ex);  				  
	  }

      // isValid is looked up reflectively so older JDBC drivers still work
      try {
        Class clazz = Connection.class;
		Method met = clazz.getMethod("isValid", new Class[]{Integer.TYPE});
        if (met != null) {
		  // A timeout of 0 means no limit for isValid; false rejects, while any lookup or
		  // invocation failure is printed and ignored.
		  Boolean result = (Boolean)met.invoke(conn, new Object[]{new Integer(0)});
          if (!result.booleanValue()) {
            return false;  
          }
        }
	  } catch (Exception ex) {
		ex.printStackTrace();    
	  }
    }
    if (object instanceof DBPoolableConnection) {
      DBPoolableConnection conn = (DBPoolableConnection)object;
      
      try {
        // checkOpen throwing means the wrapper is closed, so the object is rejected.
        conn.checkOpen();  
      } catch (Exception ex) {
		ex.printStackTrace();
		return false;  
	  }
      
      try {
        if ("connection is closed".equalsIgnoreCase(conn.toString())) {
		  return false;  
        }
      } catch (Exception ex) {
      }
    }
    
    if (object instanceof ConnectionAdapter) {
      ConnectionAdapter conn = (ConnectionAdapter)object;

      boolean validateConnection = false;
      // getSection never returns null; section "HR" reads "HR_MAX_EXECUTION", an empty section
      // reads "MAX_EXECUTION".
      String section = manager.getSection();
      if (!section.equals("")) {
        section = section+"_";  
      }
      
      int maxexec = com.fs.bean.misc.DBConnection.MAX_EXECUTION;
      String maxExecution = (String)GlobalVariable.getVariable(section+"MAX_EXECUTION");
      try {
        // A missing setting makes parseInt(null) throw, as does text that is not a number, so both
        // fall back to the default; with "500", an adapter whose counter reached 500 is rejected.
        maxexec = Integer.parseInt(maxExecution);
	  } catch (Exception ex) {
		maxexec = com.fs.bean.misc.DBConnection.MAX_EXECUTION;    
	  }
      if (conn.getExecuteCounter() >= maxexec) {
        return false;  
      }
      
      String valid = (String)GlobalVariable.getVariable(section+"VALIDATE_CONNECTION");
      if (valid != null) {
        // Only "true" or "on" in any case, or "1", enable the deeper check; otherwise adapters go
        // to the superclass check.
        if (valid.equalsIgnoreCase("true") ||
            valid.equalsIgnoreCase("on") ||
            valid.equals("1")) {
          validateConnection = true;  
        }
      }

      if (validateConnection) {
        Long dbtimeout = null;
        try {
          // DB_TIMEOUT may be stored as a Long or as text; unparsable values fall back to the
          // default.
          Object timeoutValue = GlobalVariable.getVariable(section+"DB_TIMEOUT");
          if (timeoutValue != null) {
            if (timeoutValue instanceof Long) {
              dbtimeout = (Long)timeoutValue;
            } else {
              long parsed = Long.parseLong(timeoutValue.toString());
              dbtimeout = new Long(parsed);
            }
          }
          
        } catch (Exception ex) {
        }
        
        if (dbtimeout == null) {
          dbtimeout = new Long(com.fs.bean.misc.DBConnection.DB_TIMEOUT);  
        }
        
      	boolean timeover = false;
        long createtime = conn.getCreateTime();
        long current = System.currentTimeMillis();
        // Milliseconds since creation: with a timeout of 60000, a connection created 90000 ms ago
        // is rejected.
        if ((current-createtime) > dbtimeout) {
          timeover = true;  
        }
        Trace.debug(this, "connection time over: "+timeover);
        if (timeover) {
		  return false;  
        }
      	
        active = false;
        // Autocommit is toggled off and back to the default with release cleared around it; any
        // exception leaves active false and rejects the connection, and this branch returns
        // without the superclass check.
        try {
          conn.setRelease(false);
		  conn.setAutoCommit(false);
		  conn.setAutoCommit(defaultAutoCommit);
          conn.setRelease(true);
          active = true;
        } catch (Exception ex) {
          ex.printStackTrace();  
        }
	    Trace.debug(this, "active connection : "+active);
        return active;
      }
    }
    // Reached by non-adapters and by adapters with validation switched off.
    return super.validateObject(object);  
  }
}
