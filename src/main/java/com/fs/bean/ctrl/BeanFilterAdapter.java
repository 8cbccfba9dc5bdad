/*
 * Turns a bean value into display text. filterBean takes a BeanEvent, unwraps a DataValue source
 * to the object it holds, and picks a BeanFormat call by that object's runtime type, using one of
 * five picture strings. The pictures start with fixed defaults and can be changed through the
 * setters, which affects every later call on the same instance. getInstance hands out one shared
 * instance created on first use, so picture changes made through it are seen by all of its
 * callers.
 */
package com.fs.bean.ctrl;

import com.fs.bean.util.BeanFormat;
import com.fs.dev.version.VersionAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class BeanFilterAdapter extends VersionAdapter implements BeanFilterListener{

  /**
   * Stays null until the first getInstance call, which creates the shared instance and keeps it
   * here.
   */
  private static BeanFilterAdapter filter=null;
  private BeanFormat formater=new BeanFormat();
  private String datePicture="dd/MM/yyyy";
  private String timePicture="HH:mm:ss";
  private String timestampPicture="dd/MM/yyyy HH:mm:ss";
  private String decimalPicture="#,###,##0.00";
  private String integerPicture="#,###";
  
  public static BeanFilterAdapter getInstance(){
    if(filter==null){
      filter=new BeanFilterAdapter();
    }
    return filter;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }
  
  /* (non-Javadoc)
   * @see com.fs.dev.version.VersionAdapter#dispose()
   */
  public void dispose(){
    formater=null;
    datePicture=null;
    timePicture=null;
    timestampPicture=null;
    decimalPicture=null;
    integerPicture=null;
    super.dispose();
  }
  
  /* (non-Javadoc)
   * @see com.fs.dev.version.VersionAdapter#fetchVersion()
   */
  public String fetchVersion() {
    return super.fetchVersion()+BeanFilterAdapter.class+"=$Revision: FS-20141022-142434 $\n";
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanFilterListener#filterBean(com.fs.bean.ctrl.BeanEvent)
   */
  public String filterBean(BeanEvent evt) {

    // A null event gives an empty string instead of an exception.
    if(evt==null){
      return "";
    }
    if(evt.getSource()!=null){
      Object o=evt.getSource();
      // A DataValue is replaced by the object it holds, so the type checks below see the wrapped
      // value; a DataValue holding null matches none of them and falls to the last branch,
      // yielding the text "null".
      if(o instanceof DataValue){
        o=((DataValue)o).getValue();
      }
      if(o instanceof Date){
        return formater.formatDate((Date)o, getDatePicture());
      }else if(o instanceof Time){
        return formater.formatTime((Time)o, getTimePicture());
      }else if(o instanceof Timestamp){
        // A Timestamp goes through formatTime but with the separate date-and-time picture, by
        // default dd/MM/yyyy HH:mm:ss.
        return formater.formatTime((Timestamp)o, getTimestampPicture());
      }else if(o instanceof BigDecimal){
        return formater.formatDecimal((BigDecimal)o, getDecimalPicture());
      }else if(o instanceof BigInteger){
        return formater.formatDecimal((BigInteger)o, getIntegerPicture());
      }else if(o instanceof Double){
        // Double and Float use the decimal picture, while BigInteger, Integer, Long, Short and
        // Byte use the integer picture.
        return formater.formatDecimal(((Double)o).doubleValue(), getDecimalPicture());
      }else if(o instanceof Float){
        return formater.formatDecimal(((Float)o).floatValue(), getDecimalPicture());
      }else if(o instanceof Integer){
        return formater.formatDecimal(((Integer)o).intValue(), getIntegerPicture());
      }else if(o instanceof Long){
        return formater.formatDecimal(((Long)o).longValue(), getIntegerPicture());
      }else if(o instanceof Short){
        return formater.formatDecimal(((Short)o).shortValue(), getIntegerPicture());
      }else if(o instanceof Byte){
        return formater.formatDecimal(((Byte)o).byteValue(), getIntegerPicture());
      }else{
        // Any other type, such as String or Boolean, falls back to its toString result.
        return o+"";
      }
    }else{
      return "";
    }    
  }

  /**
   * @return String
   */
  public String getDatePicture() {
    return datePicture;
  }

  /**
   * @return String
   */
  public String getDecimalPicture() {
    return decimalPicture;
  }

  /**
   * @return the integerPicture
   */
  public String getIntegerPicture(){
    return integerPicture;
  }
   
  /**
   * @return String
   */
  public String getTimePicture() {
    return timePicture;
  }

  /**
   * @return String
   */
  public String getTimestampPicture() {
    return timestampPicture;
  }

  /**
   * Sets the datePicture.
   * @param datePicture The datePicture to set
   */
  public void setDatePicture(String datePicture) {
    this.datePicture = datePicture;
  }

  /**
   * Sets the decimalPicture.
   * @param decimalPicture The decimalPicture to set
   */
  public void setDecimalPicture(String decimalPicture) {
    this.decimalPicture = decimalPicture;
  }

  /**
   * @param integerPicture the integerPicture to set
   */
  public void setIntegerPicture(String integerPicture){
    this.integerPicture=integerPicture;
  }
  
  /**
   * Sets the timePicture.
   * @param timePicture The timePicture to set
   */
  public void setTimePicture(String timePicture) {
    this.timePicture = timePicture;
  }

  /**
   * Sets the timestampPicture.
   * @param timestampPicture The timestampPicture to set
   */
  public void setTimestampPicture(String timestampPicture) {
    this.timestampPicture = timestampPicture;
  }

}
