package com.fs.bean;

import com.fs.bean.util.ErrorConfig;
import com.fs.interfaces.VersionInterface;

import java.util.Hashtable;
import java.util.Vector;

/**
  Standard Bean exception to use normal jdbc exception or using in Bean application
 */
public class BeanException extends Exception implements VersionInterface {

    private String  state       ;
    private int     errorCode   ;
    private String[] arguments  ;

    /**
     * Constructor for BeanException.
     */
    public BeanException() {
        super();
    }//End public BeanException()

    /**
     * Constructor for BeanException.
     * @param message String
     */
    public BeanException(String message) {
        // The message is used as its own lookup key, and also as the fallback text when the error
        // config has no entry for it.
        super(ErrorConfig.getError(message
                ,message));
    }//End public BeanException(String message)

    /**
     * Constructor for BeanException.
     * @param message   String
     * @param code      int
     */
    public BeanException(String message,int code) {
        // The numeric code, turned into text, is the lookup key, and the message is the fallback,
        // so for example code 2008 looks up "2008".
        super(ErrorConfig.getError(code+""
                ,message));
        errorCode = code;
    }//End public BeanException(String message,int code)

    /**
     * Constructor for BeanException.
     * @param message String
     * @param code    int
     * @param args    String[]
     */
    public BeanException(String message,int code, String[] args) {
        super(ErrorConfig.getError(code+""
                ,message,args));
        errorCode = code;
        arguments = args;
    }//End public BeanException(String message,int code, String[] args)

    /**
     * Constructor for BeanException.
     * @param message String
     * @param st      String
     * @param code    int
     */
    public BeanException(String message,String st,int code) {
        super(ErrorConfig.getError(code+""
                ,message));
        errorCode = code;
        state = st;
    }//End public BeanException(String message,String st,int code)

    /**
     * Constructor for BeanException.
     * @param message String
     * @param st      String
     * @param code    int
     * @param args    String[]
     */
    public BeanException(String message,String st,int code, String[] args) {
        super(ErrorConfig.getError(code+""
                ,message,args));
        errorCode = code;
        state = st;
        arguments = args;
    }//End public BeanException(String message,String st,int code, String[] args)

/**
 * convert from hashtable
 */
public static BeanException createException(String section,Hashtable errmsg){
    //default base error message
    String msg = "General protection error occured";
    // A null table gives the general message with code -3000 and no arguments.
    if(errmsg != null){
      msg = (String)errmsg.get("msg");
      if(msg == null)msg = "General protection error occured";
      //default code for general error
      String errno = (String)errmsg.get("errno");
      if(errno == null)errno = "-3000";
      // A non-numeric "errno" throws NumberFormatException here instead of giving a BeanException.
      int errorcode = Integer.parseInt(errno);
      //default arguments for error message
      String args = (String)errmsg.get("args");
      String[] arguments = null;
      Vector vector = null;
      // A plain "args" entry, when present, always becomes the first argument.
      if(args != null){
        vector = new Vector();
        vector.addElement(args);
      }
      int index = 0;
      // Numbered entries are read from args0 upward and stop at the first gap; for example args0
      // and args1 with no args2 give two more arguments, and anything after the gap is dropped.
      for(args=(String)errmsg.get("args"+index);args!=null;args=(String)errmsg.get("args"+index)){
        if(vector==null)vector=new Vector();
        vector.addElement(args);
        index++;
      }//End for
      // Arguments stay null, not an empty array, when no args entry was found.
      if(vector!=null){
        arguments = new String[vector.size()];
        for(int i=0;i < arguments.length;i++){
          arguments[i] = (String)vector.elementAt(i);
        }//End for
      }//End if vector
      return new BeanException(msg,section,errorcode,arguments);
    }//End if
    return new BeanException(msg,section,-3000,null);
}//End public static BeanException createException

    /**
     * return a version string
     * @returns String
     */
    public String fetchVersion(){
        StringBuilder v = new StringBuilder();
        v.append(BeanException.class).append("=$Revision: 1.3 $\n");
        return v.toString();
    }//End public String fetchVersion()

    //************************ Getters *********************************

    /**
     * Returns the arguments.
     * @return String[]
     */
    public String[] getArguments() {
        return arguments;
    }//End public String[] getArguments()

    /**
     * Returns the errorCode.
     * @return int
     */
    public int getErrorCode() {
        return errorCode;
    }//End public int getErrorCode()

       /**
           * Return the database error state
           * @return String.
           */
    public String getState(){return state;}

    /**
     * @see Object#toString()
     */
    public String toString(){
        // Shows only the resolved message, without the class name, and uses the default form only
        // when there is no message.
        return (getMessage() == null ? super.toString():getMessage());
    }//End public String toString()
    
}//End public class BeanException extends Exception implements VersionInterface
