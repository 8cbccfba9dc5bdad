package com.fs.bean.misc;

/**
 * Supplies an extra filter clause for a statement; null means no filter.
 */
public interface FilterStatement
{


  /**
   * Returning null leaves the parent statement unfiltered.
   */
  String createFilters(ExecuteStatement parent);
}
