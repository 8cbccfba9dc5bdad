/*
 * Holds a user's login credentials and authorization fields as five VARCHAR members that
 * initialize registers in the schema. Named accessors read and write these members through the
 * inherited member store. There are two XML renderings: getXML wraps the inherited xmlData output
 * in a root element, while xml walks the data keys itself and writes one element per key, leaving
 * out the password. A test main fills in sample values, lets command-line flags override them, and
 * prints the result.
 */
package com.fs.bean;

import com.fs.bean.gener.BeanSchema;

import java.sql.Types;
import java.util.Iterator;

/**
 * login id, password
 */
public class AuthorizeBean extends BeanSchema {
  
    /**
     * Appends this class's revision line after the text the superclass reports, so each class in
     * the chain adds its own line.
     */
    public String fetchVersion(){
        StringBuilder v = new StringBuilder(super.fetchVersion());
        v.append(AuthorizeBean.class).append("=$Revision: 1.1 $\n");
        return v.toString();
    }

  /**
   * Each getter returns the member stored under its key, and each key must match a name registered
   * in initialize.
   */
  public String getAuthlevel() {return getMember("authlevel");}
  public String getAuthname() {return getMember("authname");}
  public String getPassword() {return getMember("password");}
  public String getRequestlevel() {return getMember("requestlevel");}
  public String getUser() {return getMember("user");}

    /**
     * convert the object's data to xml string
     */
    public String getXML(){
        StringBuffer buf = new StringBuffer();
        buf.append("<root>");
        buf.append(xmlData());
        buf.append("</root>");
        return buf.toString();
    }

    /**
     * initalize meta data for bean object
     */
    protected void initialize(){
        // Superclass setup runs first so that its schema exists before the five fields are added;
        // the third argument is the caption.
        super.initialize();
        addSchema("user",Types.VARCHAR,"User");
        addSchema("password",Types.VARCHAR,"Password");
        addSchema("authname",Types.VARCHAR,"authname");
        addSchema("authlevel",Types.VARCHAR,"authlevel");
        addSchema("requestlevel",Types.VARCHAR,"requestlevel");
    }//End protected void initialize

  /**
   * Each setter writes the member under the same key its getter reads, so the names here and in
   * initialize must stay in step.
   */
  public void setAuthlevel(String newAuthlevel) {setMember("authlevel",newAuthlevel);}
  public void setAuthname(String newAuthname) {setMember("authname",newAuthname);}
  public void setPassword(String newPassword) {setMember("password",newPassword);}
  public void setRequestlevel(String newRequestlevel) {setMember("requestlevel",newRequestlevel);}
  public void setUser(String newUser) {setMember("user",newUser);}

    /**
     * convert the object's data to xml string, leaving out the password
     */
    public String xml(){
        StringBuffer buf = new StringBuffer();
        // Element order follows the iteration order of the data map, not the order of the
        // addSchema calls.
        Iterator it = datas().keySet().iterator();
        while(it.hasNext()){
            String key = (String)it.next();
            // The password key is skipped, so it never appears in this output; every other value
            // is written as asUnicode text inside a tag named after its key, e.g. user tso gives
            // <user>tso</user>.
            if(!key.equals("password")){
                String value = getFieldByName(key).asUnicode();
                buf.append("<" + key + ">"+value+"</"+key+">");
            }
        }
        return buf.toString();
    }//End public String xml

    /**
     * main method for test only
     */
  public static void main(String[] args){
    // Defaults are set first so that flags only replace the values they name.
    AuthorizeBean ab = new AuthorizeBean();
    ab.setUser("tso");
    ab.setPassword("tso");
    ab.setAuthlevel("7");
    ab.setAuthname("creditlimit");
    if(args.length > 0){
      String para = "";
      // Each flag takes the next argument as its value, and a flag with nothing after it is
      // ignored, e.g. -au bob -al leaves user bob and level 7. The loop does not skip a consumed
      // value, so a value spelled like a flag is also read as a flag.
      for(int i=0,isz=args.length;i<isz;i++){
        para = args[i];
        if(para.equalsIgnoreCase("-au")){
          if(args.length > i+1)ab.setUser(args[i+1]);
        }else if(para.equalsIgnoreCase("-ap")){
          if(args.length > i+1)ab.setPassword(args[i+1]);
        }else if(para.equalsIgnoreCase("-al")){
          if(args.length > i+1)ab.setAuthlevel(args[i+1]);
        }else if(para.equalsIgnoreCase("-an")){
          if(args.length > i+1)ab.setAuthname(args[i+1]);
        }//End if
      }//End for
    }
    System.out.println("============================");
    System.out.println("user = " + ab.getUser());
    System.out.println("password = " + ab.getPassword());
    System.out.println("level = " + ab.getAuthlevel());
    System.out.println("name = " + ab.getAuthname());
    System.out.println("============================");
    System.out.println(ab.toXML());
    System.out.println("============================");
  }//End public static void main
}//End public class AuthorizeBean extends BeanSchema
