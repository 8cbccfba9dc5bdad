package com.fs.bean.misc;

/**
 * formatting object to string
 */
public interface FormatInterface
{


  /**
   * Turns an object into its display text.
   */
  public String formatObject(Object object);
}
