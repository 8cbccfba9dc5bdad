/*
 * Pools connections with a GenericObjectPool that blocks when it runs out, and keeps objList, a
 * list of tracked connections that the factory fills in makeObject and empties in destroyObject.
 * borrowObject tries the superclass borrow up to DBConnection.MAXROUND times and validates the
 * result through the factory. A connection that fails is replaced by one from makeObject, and
 * callers receive what the manager's getConnectionAdapter returns. Depending on the section's
 * REUSECONNECTION setting, returnObject either hands an object back for reuse or invalidates it,
 * then adds one fresh idle object.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.ConnectionPoolable;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.VersionDefinitionInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DBConnectionPool extends GenericObjectPool implements ConnectionPoolable, VersionDefinitionInterface, Serializable {
  /**
   * Guards additions to and removals from objList; iterator and size read it without this lock.
   */
  protected final Object lock = new Object();
  /**
   * Stored and returned here only; no pool logic reads it.
   */
  protected int maxRequest;
  protected String section;
  
  protected List objList = null;
  /**
   * Kept apart from the superclass's factory; when none is given, the DBConnectionFactory built
   * below also installs itself in the superclass through setFactory.
   */
  private PoolableObjectFactory factory = null;
  
  public DBConnectionPool(PoolableObjectFactory factory, int maxActive, long maxWait, int maxIdle) {
    this(factory, null, maxActive, maxWait, maxIdle);
  }
  
  public DBConnectionPool(PoolableObjectFactory factory, String section, int maxActive, long maxWait, int maxIdle) {
    super(factory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait, maxIdle);
    this.section = section;
      
    objList = new ArrayList();
    maxRequest = 0;
    
    this.factory = factory;  
    if (this.factory == null) {
      DBConnectionManager manager = DBConnection.getConnectionManager(section);
      this.factory = new DBConnectionFactory(manager, this, true, Connection.TRANSACTION_READ_COMMITTED);
    }
  }
  
  public void addObject(Object obj) {
    if (obj != null) {
	  synchronized(lock) {
        objList.add(obj);
      }
    }
  }
  
  public Object borrowObject() throws Exception {
    int maxround = DBConnection.MAXROUND;
    int counter = 0;
    
    Object result = null;
    
    // Stops at the first non-null result or after MAXROUND failures.
    while (result == null && counter < maxround) {
	  counter++;
      try {
		result = super.borrowObject();    
	  } catch (Exception ex) {
	    Trace.error(this, ex);
        Trace.debug(this, "borrow object error ("+counter+") : "+ex.getMessage());
        
		// result is still null here, which DBConnectionFactory.destroyObject ignores; addObject
		// then has the pool create one idle object before the next try.
		factory.destroyObject(result);
        addObject();
	  }
    }

    // If every round failed, result is null and validation fails, so a connection is made directly
    // by makeObject without going through the superclass borrow.
    boolean validConnection = factory.validateObject(result);
    Trace.debug(this, "validate connection : "+result+" = "+validConnection);
    if (!validConnection) {
      try {
        factory.destroyObject(result);  
      } catch (Exception ex) {
		Trace.error(this, ex);    
	  }
      addObject();

	  // The replacement is not validated again before being handed out.
	  result = factory.makeObject();
    }
    if (factory instanceof DBConnectionFactory) {
      return ((DBConnectionFactory)factory).getDBConnectionManager().getConnectionAdapter((Connection)result);  
    }
    return result;
  }

  /**
   * Ages every tracked connection by moving its create time back by DB_TIMEOUT, e.g. created at T
   * with 60000 becomes T-60000, so validateObject with VALIDATE_CONNECTION on rejects it once any
   * time passes. Here DB_TIMEOUT must be a Long, and a tracked object that is not an adapter
   * raises ClassCastException; either is logged and ends the loop.
   */
  public void expire() {
    try {
      String section = getSection();
      if (!section.equals("")) {
        section = section+"_";
      }
      Long timeout = (Long)GlobalVariable.getVariable(section+"DB_TIMEOUT");
      if (timeout == null) {
        timeout = new Long(DBConnection.DB_TIMEOUT);  
      }
      
	  Iterator it = iterator();
      while (it.hasNext()) {
        ConnectionAdapter conn = (ConnectionAdapter)it.next(); 
	    if (conn != null) {
		  long createtime = conn.getCreateTime();
          conn.setCreateTime(createtime-timeout.longValue());
          
          System.out.println("set expire success");
	    }
	  }
    } catch (Exception ex) {
      Trace.error(this, ex);  
	}
  }
  
  public String fetchDefinition() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(DBConnectionPool.class+"\n");
    buffer.append("FS-20122007-093040 : DBConnectionPool which extends GenericObjectPool for manage db connection pool.\n");
    return buffer.toString();
  }
  
  public String fetchVersion() {
    return DBConnectionPool.class+"=$Revision: 1.0 $\n";
  }
  
  public Connection getConnection() throws Exception {
    return (Connection)borrowObject();
  }

  public int getMaxRequest() {
    return maxRequest;
  }
  
  public String getSection() {
    return section;  
  }
  
  /**
   * Iterates objList directly, outside the lock, so concurrent add or remove can disturb the
   * iteration.
   */
  public Iterator iterator() {
    return objList.iterator();  
  }
  
  public void removeObject(Object obj) {
    if (obj != null) {
	  synchronized(lock) {
	    objList.remove(obj);  
	  }  
    }
  }
  
  public void returnObject(Object object) throws Exception {
    String section = getSection();
    if (!section.equals("")) {
      section = section+"_";  
    }
    
    Object reuse = GlobalVariable.getVariable(section+"REUSECONNECTION");
    // Unless REUSECONNECTION is "true" in any case, the object is invalidated, which destroys it
    // through the factory instead of returning it to the idle set.
    if (reuse == null || !"true".equalsIgnoreCase(reuse.toString())) {
      if (factory == null) {
		DBConnectionManager manager = DBConnection.getConnectionManager(section);
        factory = new DBConnectionFactory(manager, this, true, Connection.TRANSACTION_READ_COMMITTED);
        setFactory(factory);
      }
      if (factory != null) {
		invalidateObject(object);
	  }  
    } else {
      super.returnObject(object);
    }
    
    Trace.debug(this+" return object : "+object+", section="+getSection()+", reuse="+reuse);
  
    // Each non-null return is followed by creating one idle object through the factory, keeping a
    // connection ready for the next borrow.
    if (object != null) {
	  addObject();
	}
  }
  
  public void setMaxRequest(int maxRequest) {
    this.maxRequest = maxRequest;
  }

  public void setSection(String section) {
    this.section = section;  
  }
  
  /**
   * Counts tracked objects in objList, not the superclass's active or idle counts.
   */
  public int size() {
    return objList.size();
  }

}
