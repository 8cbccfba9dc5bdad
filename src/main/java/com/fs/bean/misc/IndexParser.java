package com.fs.bean.misc;

/**
 * A parameter name waiting to be resolved to an index by an IndexParserInterface.
 */
public class IndexParser
{

  private String name = null;
  private int index = -1;

  /**
   * The index stays -1 (unknown) for a parser made from a name.
   */
  public IndexParser(String name)
  {
    this.name = name;
  }


  public int getIndex()
  {
    return(index);
  }


  public String getIndexName()
  {
    return(name);
  }


  public String toString()
  {
    // e.g. a parser named "id" with no index prints id[-1].
    return(name + "[" + index + "]");
  }
} // end IndexParser
