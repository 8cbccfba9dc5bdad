package com.fs.bean.misc;

/**
 * A column key and the database dialect it came from, handed to an AlterKeyInterface.
 *
 * @see AlterKeyInterface
 */
public class AlterEvent
{

  private String key = null;
  private String dialect = null;

  /**
   * Both values are fixed here; the class has no setters.
   */
  public AlterEvent(String key, String dialect)
  {
    this.key = key;
    this.dialect = dialect;
  }


  public String getDialect()
  {
    return(dialect);
  }


  public String getKey()
  {
    return(key);
  }
} // end AlterEvent
