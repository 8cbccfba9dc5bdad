/*
 * An exception type whose constructors all delegate to BeanException. A static factory builds one
 * from a Hashtable of string values. It supplies a default message and error code -3000 when these
 * are missing.
 */
package com.fs.bean;

import com.fs.interfaces.VersionInterface;

import java.util.Hashtable;
import java.util.Vector;

public class SessionException extends BeanException implements VersionInterface {
    public SessionException() {
        super();
    }
    public SessionException(String msg) {
        super(msg);
    }
    public SessionException(String msg,int errorCode) {
        super(msg,errorCode);
    }
    public SessionException(String msg,int errorCode,String[] arguments) {
        super(msg,errorCode,arguments);
    }
    public SessionException(String msg,String state,int errorCode) {
        super(msg,state,errorCode);
    }
    public SessionException(String msg,String state,int errorCode,String[] arguments) {
        super(msg,state,errorCode,arguments);
    }
    //static factory
    public static BeanException createException(String state,Hashtable hash){
        if(hash!=null){
            //1. message
            String msg=(String)hash.get("msg");
            if(msg==null)
                msg="General protection error occured";
            //2. error code
            String errno=(String)hash.get("errno");
            if(errno==null)
                errno="-3000";
            int errorcode=Integer.parseInt(errno);
            //3. parameter
            //3.1.1. arguments first try
            String args=(String)hash.get("args");
            String[] arguments=null;
            Vector vector=null;
            if(args!=null){
                vector=new Vector();
                vector.addElement(args);
            }
            //3.2. arguments or try next
            int index=0;
            args=(String)hash.get("args"+index);
            while(args!=null){
                if(vector==null)
                    vector=new Vector();
                vector.addElement(args);
                index++;
                args=(String)hash.get("args"+index);
            }
            //3.3. argument vector into array
            if(vector!=null){
                arguments=new String[vector.size()];
                for(int i=0;i<arguments.length;i++)
                    arguments[i]=(String)vector.elementAt(i);
            }
            //return exception
            return new SessionException(msg,state,errorcode,arguments);
        }
        // A null table gives the default message and code with no arguments.
        return new SessionException("General protection error occured",state,-3000,null);
    }
    public String fetchVersion() {
        return super.fetchVersion()+SessionException.class+"=$Revision: 1.0 $\n";
    }
}
