/*
 * Declares typed getters that look up one value by an identifier string and return it as a Java
 * number, boolean, string, JDBC date or time type, or a nested BeanDataControl; what the primitive
 * getters return when nothing is stored is left to each implementation.
 */
package com.fs.bean.ctrl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface BeanResultInterface {

  public BigDecimal getBigDecimal(String identifier);
  public BigInteger getBigInteger(String identifier);
  public boolean getBoolean(String identifier);
  public byte getByte(String identifier);
  public Date getDate(String identifier);
  public double getDouble(String identifier);
  public float getFloat(String identifier);
  public int getInt(String identifier);
  public long getLong(String identifier);
  public short getShort(String identifier);
  public String getString(String identifier);
  public Time getTime(String identifier);
  public Timestamp getTimestamp(String identifier);
  public BeanDataControl getDataBean(String identifier);
}
