package com.fs.bean.misc;

import java.util.Map;

/**
 * SQL text and parameters of a statement, independent of the connection that will run it.
 */
public interface StatementInterface extends ParameterSettingInterface
{


  /**
   * Appends a piece of SQL text to the statement.
   */
  void append(String statement);


  /**
   * Builds the statement from the given transient variables (e.g. "beandata", "action").
   */
  void createStatement(Map transientVar) throws Exception;


  /**
   * The SQL text of the statement; setSQL replaces it as a whole.
   */
  String getSQL();


  void setSQL(String sql);
}
