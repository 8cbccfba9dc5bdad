package com.fs.bean.misc;

/**
 * Supplies the text Trace prints in brackets in front of a message for this object.
 */
public interface TraceInterface
{

  /**
   * Information shown by Trace; null falls back to the class name.
   */
  public String getInfo();
}
