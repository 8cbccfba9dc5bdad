package com.fs.bean.dbcp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executor;

import org.apache.commons.dbcp.AbandonedConfig;
import org.apache.commons.dbcp.PoolableConnection;
import org.apache.commons.pool.ObjectPool;

/**
 * Poolable connection made by DBConnectionFactory. It exposes the wrapped connection and the open
 * check to the factory, and passes the JDBC 4.1 calls that commons-dbcp 1.4 lacks to the wrapped
 * connection.
 */
public class DBPoolableConnection extends PoolableConnection {
  
  public DBPoolableConnection(Connection conn, ObjectPool pool, AbandonedConfig config) {
    super(conn, pool, config);
  }
  
  /**
   * Returns the wrapped connection (a ConnectionAdapter, a PoolingConnection or the driver's own).
   */
  public Connection getConnection() {
    return getDelegate();
  }
  
  /**
   * Made public so the factory can validate an idle object; throws SQLException once closed.
   */
  public void checkOpen() throws SQLException {
    super.checkOpen();
  }
  
  public String getSchema() throws SQLException {
    // Each of these calls checks first that this connection is open; a closed one throws
    // SQLException before the wrapped connection is reached.
    checkOpen();
    return getDelegateInternal().getSchema();
  }
  
  public void setSchema(String schema) throws SQLException {
    checkOpen();
    getDelegateInternal().setSchema(schema);
  }
  
  public void abort(Executor executor) throws SQLException {
    // Unlike the calls around it, abort does not call checkOpen first, so it reaches the wrapped
    // connection even after this one is closed.
    getDelegateInternal().abort(executor);
  }
  
  public int getNetworkTimeout() throws SQLException {
    checkOpen();
    return getDelegateInternal().getNetworkTimeout();
  }
  
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    checkOpen();
    getDelegateInternal().setNetworkTimeout(executor, milliseconds);
  }
}
