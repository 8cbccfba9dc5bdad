/*
 * A general bean whose fields are declared at run time. Its addSchema overloads make the
 * superclass's schema registration public, and a name-only form defaults to VARCHAR. Values are
 * read and written as strings through the inherited member store. The table name is kept in the
 * fsTable property, and key fields are flagged on the schema metadata. main is a sample that
 * builds a bean, marks its keys, sets up a GlobalBean, passes both to TheTransportor, then prints
 * the affected row count and the bean's contents.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.sql.Types;
import java.util.Enumeration;

public class EntityBean extends BeanSchema {

    public void addSchema(BeanField beanfield){super.addSchema(beanfield);}
    /**
     * The name-only form registers the field as VARCHAR.
     */
    public void addSchema(String name){super.addSchema(name,Types.VARCHAR);}
    public void addSchema(String name,int type){super.addSchema(name,type);}
    public void addSchema(String name,int type,String caption){super.addSchema(name,type,caption);}
    public void addSchema(String name,int type,String caption,boolean calField){super.addSchema(name,type,caption,calField);}
    public void addSchema(String name,int type,boolean calField){super.addSchema(name,type,calField);}

    public String fetchVersion(){
        StringBuilder v = new StringBuilder(super.fetchVersion());
        v.append(EntityBean.class).append("=$Revision: 1.1 $\n");
        return v.toString();
    }//End public String fetchVersion()

    /**
     * get string value of assign field
     * @param fieldName java.lang.String
     */
    public String getString(String fieldName){return getMember(fieldName);}
    /**
     * Reads the table name that setTable stored under the fsTable property.
     */
    public String getTable(){return getProperties().getProperty("fsTable");}

    protected void initialize(){
        super.initialize();
        collectClass(EntityBean.class);
    }//End protected void initialize
    public static void main(String[] argv) {
        try{
            EntityBean fsEntityBean = new EntityBean();
            fsEntityBean.setTable("tas");
            fsEntityBean.addSchema("mktid",Types.VARCHAR);
            fsEntityBean.addSchema("share",Types.VARCHAR);
            fsEntityBean.addSchema("bond",Types.VARCHAR);
            fsEntityBean.addSchema("value",Types.DECIMAL);
            // Declared through the calField overload with true, unlike the other fields.
            fsEntityBean.addSchema("unit",Types.DECIMAL,true);
            fsEntityBean.addSchema("effdate",Types.DATE);
            fsEntityBean.setString("mktid","TASSUN");
            fsEntityBean.setString("share","OROS");
            fsEntityBean.setString("bond","TSO");
            fsEntityBean.setString("value","12345");
            fsEntityBean.setString("unit","1200");
            // Key flags are set after the fields exist, because setKeyfield works on the schema
            // metadata.
            fsEntityBean.setKeyfield("mktid");
            fsEntityBean.setKeyfield("share");
            GlobalBean fsGlobalBean = new GlobalBean();
            fsGlobalBean.setFsSection("LOGON");
            fsGlobalBean.setFsProg("tso001");
            fsGlobalBean.setFsVar("fsUser","tso");
            fsEntityBean.setString("value","89500");
            fsGlobalBean.setFsAction("insert");
            fsGlobalBean.setFsAction("collect");
            fsGlobalBean.setFsAction("retrieve");
            fsEntityBean.setDefaultLanguage("TH");
            fsEntityBean.forceReform(true);
            TheTransportor.transport(fsGlobalBean,fsEntityBean);
            // The row count is read from the bean after transport has run.
            int rows = fsEntityBean.effectedTransactions();
            System.out.println("effected " + rows + " rows.");
            System.out.println("this : " + fsEntityBean);
            Enumeration fsElements = fsEntityBean.elements();
            if(fsElements != null){
                for(;fsElements.hasMoreElements();){
                    System.out.println(fsElements.nextElement());
                }//End for
            }//End if
            System.out.println("meta : " + fsEntityBean.getMeta("mktid"));
            System.out.println("effdate : " + fsEntityBean.getString("effdate"));
        }catch(Exception fsException){
            fsException.printStackTrace();
        }
        // The process exits here whether or not an exception was printed above.
        System.exit(0);
    }//End public static void main
    

    /**
     * The one-argument form always marks the field as a key.
     */
    public void setKeyfield(String fieldName){setKeyfield(fieldName,true);}
    public void setKeyfield(String fieldName,boolean value){
        // Any exception while setting the flag is caught and discarded, so a call that fails
        // leaves no sign of it.
        try{meta.setKeyField(fieldName,value);}catch(Exception fe){}
    }   
    /**
     * set in char value
     */
    public void setString(String fieldName,String value){setMember(fieldName,value);}
    /**
     * Stores the name under the fsTable property that getTable reads.
     */
    public void setTable(String value){getProperties().setProperty("fsTable",value);}
    
}//End public class EntityBean extends BeanSchema
