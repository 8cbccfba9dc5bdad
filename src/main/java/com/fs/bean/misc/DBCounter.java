package com.fs.bean.misc;

/**
 * Running sequence number shared across log calls; a negative value means it is not read yet.
 */
public class DBCounter
{

  private int counter = 0;

  /**
   * Starts at 0; pass a negative value for the not-read-yet state.
   */
  public DBCounter()
  {
  }


  public DBCounter(int counter)
  {
    this.counter = counter;
  }


  public int getCounter()
  {
    return(counter);
  }


  public void increase()
  {
    counter++;
  }


  public void setCounter(int counter)
  {
    this.counter = counter;
  }
} // end DBCounter
