/*
 * Declares the contract a data bean meets: setup from a GlobalBean, loading from a schema bean,
 * and three steps (validate, execute, finish) that each receive the same three JDBC connections
 * and a parameter map. It also exposes transaction status codes, key and member maps, enumerations
 * of elements and masters, a table name and result metadata. The interface itself fixes no order
 * of calls.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public interface BeanDataInterface {

  /**
   * The three status codes are plain ints 0, 1 and 2, and affectTransactions takes its status as
   * an int.
   */
  public static final int CLOSED=0;
  public static final int COMMITTED=1;
  public static final int ROLLBACK=2;

  public void init(GlobalBean globals);
  public boolean obtain(BeanSchemaInterface beanSchema)throws Exception;
  public int execute(
      Connection CConnection, 
      Connection BConnection, 
      Connection MConnection,
      java.util.Map<String,Object> params
  )throws Exception;
  public boolean validate(
      Connection CConnection, 
      Connection BConnection, 
      Connection MConnection,
      java.util.Map<String,Object> params
  )throws Exception;
  public void finish(
      Connection CConnection, 
      Connection BConnection, 
      Connection MConnection,
      java.util.Map<String,Object> params
  )throws Exception;
  public void destroy(int commands)throws Exception;
  public void affectTransactions(int status);
  public GlobalBean getGlobal();
  public String getIdentifier();
  public Map<String,String> keys();
  public Map<String,String> members()throws Exception;
  public Enumeration<Map<String,String>> elements()throws Exception;
  public Enumeration<Map<String,String>> masters()throws Exception;
  public Object getMember(String name);
  public String getTableName();
  public void clear();
  public void neighbors(BeanDataInterface neighbor);
  public Iterator<Object> iterator()throws Exception;
  public ResultSetMetaData getMetaData();
  
}
