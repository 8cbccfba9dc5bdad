/*
 * Carries a GlobalBean together with an optional handler bean, an optional data bean and a success
 * flag from one layer to another. Each constructor stores the globals and at most one of the two
 * beans; the rest can be set later through setBean and setData. The success flag starts false and
 * is raised by success() or setSuccess, and nothing in the class resets it on its own.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanHandlerInterface;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

public class BeanTransport extends VersionAdapter implements Serializable{

  protected GlobalBean globalBean=null;
  private BeanHandlerInterface beanSchema=null;
  private boolean success=false;
  private BeanDataInterface beanData=null;

  public BeanTransport(GlobalBean globalBean) {
    super();
    this.globalBean=globalBean;
  }

  public BeanTransport(GlobalBean globalBean,BeanDataInterface beanData) {
    super();
    this.globalBean=globalBean;
    setData(beanData);
  }

  public BeanTransport(GlobalBean globalBean,BeanHandlerInterface beanSchema) {
    super();
    this.globalBean=globalBean;
    setBean(beanSchema);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    globalBean=null;
    beanSchema=null;
    beanData=null;
    super.finalize();
  }

  /**
   * Drops only the handler bean; the data bean, the globals and the success flag stay as they
   * were.
   */
  public void clear(){
    beanSchema=null;
  }
  
  /* (non-Javadoc)
   * @see com.fs.dev.version.VersionAdapter#fetchVersion()
   */
  public String fetchVersion() {
    return super.fetchVersion()+BeanTransport.class+"=$Revision: 1.4 $\n";
  }

  /**
   * @return the beanSchema
   */
  public BeanHandlerInterface getBean(){
    return beanSchema;
  }
  
  /**
   * @return the beanData
   */
  public BeanDataInterface getData() {
    return beanData;
  }
  
  public GlobalBean getGlobalBean(){
    return globalBean;
  }

  /* (non-Javadoc)
   * @see com.fs.dev.version.VersionAdapter#getRelatable()
   */
  public String getRelatable(){
    // Answers the globals' relatable value when globals are present, otherwise VersionAdapter's
    // own.
    return (globalBean==null)?super.getRelatable():globalBean.getRelatable();
  }
  
  /**
   * @return the success
   */
  public boolean isSuccess(){
    return success;
  }

  /**
   * @param beanSchema the beanSchema to set
   */
  public void setBean(BeanHandlerInterface beanSchema){
    this.beanSchema=beanSchema;
  }
  
  /**
   * @param beanSchema the beanData to set
   */
  public void setData(BeanDataInterface beanSchema) {
    this.beanData=beanSchema;
  }
  
  /**
   * @param success the success to set
   */
  public void setSuccess(boolean success){
    this.success=success;
  }

  public void success(){
    setSuccess(true);
  }

}
