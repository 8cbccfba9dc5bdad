/*
 * Declares how a statement's parameters are set, either by position or by name, with one overload
 * per value type: double, float, int, long, boolean and Object. clearParameters sits alongside
 * them, and registerOutParameter marks a position or name as an output of a given SQL type; only
 * those two registration methods declare SQLException.
 */
package com.fs.bean.misc;

import java.sql.SQLException;

/**
 * setting statement's parameters
 */
public interface ParameterSettingInterface
{


  public void clearParameters();


  public void setParameter(int parameterIndex, double value);


  public void setParameter(int parameterIndex, float value);


  public void setParameter(int parameterIndex, int intValue);


  public void setParameter(int parameterIndex, long value);


  public void setParameter(int parameterIndex, Object object);


  public void setParameter(int parameterIndex, boolean booleanValue);


  public void setParameter(String parameterName, double value);


  public void setParameter(String parameterName, float value);


  public void setParameter(String parameterName, int intValue);


  public void setParameter(String parameterName, long value);


  public void setParameter(String parameterName, Object object);


  public void setParameter(String parameterName, boolean booleanValue);


  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException;


  public void registerOutParameter(String parameterName, int sqlType) throws SQLException;
}
