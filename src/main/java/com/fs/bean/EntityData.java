/*
 * A table-backed bean whose only behavior of its own is the version string and a command-line
 * test. main reads a database section and an action from flags, then builds a GlobalBean and opens
 * a connection for that section. It defines a five-column entity with two key fields, calls
 * execute on the connection, and prints the affected row count and the child elements. With no
 * arguments it prints usage instead.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

public class EntityData extends BeanTable {

    public void destroy(int disableSelf) throws Exception {
        super.destroy(disableSelf);
    }//End public void destroy(int disableSelf) throws Exception

    public String fetchVersion(){
        StringBuilder v = new StringBuilder(super.fetchVersion());
        v.append(EntityData.class).append("=$Revision: 1.1 $\n");
        return v.toString();
    }//End public String fetchVersion()

    public static void main(String[] argv) {
        try{
            String section = "LOGON";
            String action = "insert";
            // Any argument, even one it does not know, lets the run go ahead, with LOGON and
            // insert as defaults for flags not given; only an empty argument list prints usage.
            if(argv.length > 0){
                String para = "";
                for(int i=0,isz=argv.length;i<isz;i++){
                    para = argv[i];
                    // Each flag takes the next argument as its value, and a flag with nothing
                    // after it keeps the default.
                    if(para.equalsIgnoreCase("-ms")){
                        if(argv.length > i+1)section = argv[i+1];
                    }else if(para.equalsIgnoreCase("-action")){
                        if(argv.length > i+1)action  = argv[i+1];
                    }//End if
                }//End for
                GlobalBean fsGlobalBean = new GlobalBean();
                fsGlobalBean.setFsSection(section);
                fsGlobalBean.setFsProg("tso001");
                fsGlobalBean.setFsVar("fsUser","tso");
                fsGlobalBean.setFsAction(action);
                // The connection is opened for the chosen section before the bean is built, so a
                // bad section fails before any schema work.
                Connection connection = getNewConnection(section,false);
                EntityData e = new EntityData();
                e.setTable("tso");
                e.addSchema("mktid",Types.VARCHAR);
                e.addSchema("share",Types.VARCHAR);
                e.addSchema("price",Types.DECIMAL);
                e.addSchema("unit",Types.DECIMAL);
                e.addSchema("effdate",Types.DATE);
                e.setString("mktid","TASSUN");
                e.setString("share","OROS");
                e.setBigDecimal("price",new BigDecimal(1200));
                e.setBigDecimal("unit",new BigDecimal(1200));
                e.setDate("effdate",new Date(System.currentTimeMillis()));
                e.setKeyField("mktid");
                e.setKeyField("share");
                // init receives the global context with section, program, user and action before
                // execute is called with the connection.
                e.init(fsGlobalBean);
                int rows = e.execute(connection);
                System.out.println("effected " + rows + " rows.");
                Enumeration en = e.childElements();
                if(en != null){
                    for(;en.hasMoreElements();){
                        System.out.println(en.nextElement());
                    }//End for
                }//End if
            }else{
                System.out.println("USAGE : " + EntityData.class);
                System.out.println("\t-ms\tprivate db section");
                System.out.println("\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
            }//End if argv.length 
        }catch(Exception fsException){
            fsException.printStackTrace();
            // For SQL errors the vendor error code is also printed after the stack trace.
            if(fsException instanceof SQLException){
                System.out.println("ERROR CODE : " + ((SQLException)fsException).getErrorCode());
            }
        }
    }//End public static void main
    
}//End public class EntityData extends BeanTable
