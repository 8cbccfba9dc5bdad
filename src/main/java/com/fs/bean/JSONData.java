/*
 * A command-line tool that runs one SQL query and prints each result row as a JSON line. It reads
 * the options, replaces the query with the contents of an SQL file when one exists, and opens a
 * connection for the chosen database section. Each row is read through ExecuteData and written to
 * a file or to standard output. It ends by printing the row count and the elapsed time.
 */
package com.fs.bean;

import com.fs.bean.misc.KnSQL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JSONData {
    public static void main(String[] args) {
        try {
            // With no arguments, it only prints the usage text.
            if(args.length>0){
                String filename=null;
                String sqlfilename=null;
                String section="REFDB";
                KnSQL knsql=new KnSQL();
                knsql.setSQL("select * from tso ");
                int isz=args.length;
                // Option names ignore case, and each takes the next argument as its value. A
                // repeated option overrides the earlier one, except -prm, which adds a parameter
                // each time.
                for(int i=0;i<isz;i++){
                    String para=args[i];
                    if(para.equalsIgnoreCase("-ms")){
                        if(args.length>i+1){
                            section=args[i+1];
                        }
                    }else if(para.equalsIgnoreCase("-sql")){
                        if(args.length>i+1){
                            knsql.setSQL(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-f")){
                        if(args.length>i+1){
                            filename=args[i+1];
                        }
                    }else if(para.equalsIgnoreCase("-sqlfile")){
                        if(args.length>i+1){
                            sqlfilename=args[i+1];
                        }
                    }else if(para.equalsIgnoreCase("-prm")){
                        if(args.length>i+1){
                            String prm=args[i+1];
                            // The split is at the first '=', so a value may itself contain '='.
                            // Without any '=', idx is -1 and substring throws, which ends the run
                            // in the catch.
                            int idx=prm.indexOf("=");
                            String key=prm.substring(0,idx);
                            String value=prm.substring(idx+1);
                            knsql.setParameter(key,value);
                        }                        
                    }                    
                }
                // A file that does not exist is silently ignored and the earlier SQL stays.
                // Otherwise its lines are joined with spaces into one statement.
                if(sqlfilename!=null && sqlfilename.trim().length()>0){
                    File f=new File(sqlfilename);
                    if(f.exists()){
                        knsql.clear();
                        FileInputStream fis=new FileInputStream(f);
                        BufferedReader br=new BufferedReader(new InputStreamReader(fis));
                        String line=br.readLine();
                        while(line!=null){
                            knsql.append(line + " ");
                            line=br.readLine();
                        }
                        br.close();
                    }
                }
                PrintStream ps=null;
                if(filename!=null && filename.trim().length()>0){
                    File f=new File(filename);
                    // An existing output file is overwritten.
                    FileOutputStream fos=new FileOutputStream(f);
                    ps=new PrintStream(fos);
                }                
                long st1=System.currentTimeMillis();
                int rows=0;
                Connection connection=ExecuteData.getNewConnection(section,false);
                ResultSet rs=knsql.executeQuery(connection);
                while(rs.next()){
                    rows++;
                    ExecuteData data=new ExecuteData();
                    data.fetchResult(rs);
                    if(ps!=null){
                        ps.println(data.toJSON());
                    }else                    
                        System.out.println(data.toJSON());
                }
                rs.close();
                connection.close();
                // The timing covers opening the connection, running the query and writing every
                // row.
                long st2=System.currentTimeMillis();
                System.out.println("effected "+rows+" rows. response time "+(st2-st1)+" msecs.");    
            }else{
                System.out.println("USAGE : "+JSONData.class);
                System.out.println("\t-ms"    +"\tprivate db section");
                System.out.println("\t-sql"   +" sql statement");
                System.out.println("\t-sqlfile"+" sql snippet file");
                System.out.println("\t-prm"    +" paramter (key=value)");
                System.out.println("\t-f"     +" out put file");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // SQL failures also print the vendor error code.
            if(ex instanceof SQLException){
                SQLException se=(SQLException)ex;
                System.out.println("ERROR CODE : "+se.getErrorCode());
            }
        }
    }
    public static String getCurrentUser(){
        return System.getProperty("user.name");
    }
}
