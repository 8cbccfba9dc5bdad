package com.fs.bean.misc;

/**
 * No-op filter whose null return means no extra filter clause.
 */
public class FilterStatementAdapter implements FilterStatement
{

  public FilterStatementAdapter()
  {
  }


  /**
   * @see FilterStatement#createFilters
   **/
  public String createFilters(ExecuteStatement parent)
  {
    return(null);
  } // end createFilters
} // end FilterStatementAdapter
