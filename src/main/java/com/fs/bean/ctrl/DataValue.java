package com.fs.bean.ctrl;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

/**
 * Mutable holder for a single value; setValue is package-private so only this package can change
 * it.
 */
public class DataValue extends VersionAdapter implements Cloneable,Serializable{

  private Object value=null;

  /**
   * Construct a DataValue
   */
  public DataValue() {
    super();
  }
  
  /**
   * Construct a DataValue
   * 
   * @param value  Set the default value
   */
  public DataValue(Object value) {
    super();
    this.value=value;
  }

  /**
   * The <code>setValue</code> method.
   * @param value The Object value to set
   */
  void setValue(Object value) {
    this.value = value;
  }

  /**
   * Treat this instance as object and implement dispose method
   * 
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Object clone(){
    // Shallow clone: the copy shares the same value object. Returns null if cloning fails.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Clear all members... new instance shall be created.
   */
  public void dispose(){
    value=null;
    super.dispose();
  }
  
  /* (non-Javadoc)
   * @see com.fs.dev.version.VersionAdapter#fetchVersion()
   */
  public String fetchVersion() {
    return super.fetchVersion()+DataValue.class+"=$Revision: 1.2 $\n";
  }

  /**
   * Retrieve the object value
   * 
   * @return the constructed object
   */
  public Object getValue() {
    return value;
  }
  
  /**
   * Retrieve the constructed value
   * 
   * @return constructed value
   * 
   * @see java.lang.Object#toString()
   */
  public String toString(){
    // A null value prints as an empty string, not "null".
    return value==null?"":String.valueOf(value);
  }
}
