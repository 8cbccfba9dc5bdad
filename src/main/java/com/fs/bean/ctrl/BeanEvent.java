/*
 * Wraps an event source together with a string id given at construction, and reports its revision
 * string through fetchVersion.
 */
package com.fs.bean.ctrl;

import com.fs.interfaces.VersionInterface;

import java.util.EventObject;

public class BeanEvent extends EventObject implements VersionInterface{

  private String id=null;

  public BeanEvent(Object source,String id) {
    super(source);
    this.id=id;
  }

  /* (non-Javadoc)
   * @see com.fs.interfaces.VersionInterface#fetchVersion()
   */
  public String fetchVersion(){
    return BeanEvent.class+"=$Revision: 1.2 $\n";
  }
  
  public String getId(){
    return id;
  }
}
