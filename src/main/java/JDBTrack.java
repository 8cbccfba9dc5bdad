/*
 * Benchmarks JDBC connection handling. It runs one SQL statement a chosen number of times, and
 * each run opens a fresh connection, executes the statement and closes the connection, with every
 * phase timed. main parses flags, optionally sets the default locale and loads a driver class,
 * then hands everything to simulate. simulate loops over statements from the command line or
 * standard input. Connections come from DriverManager with the given URL and credentials or, with
 * -pool, from a pooled source looked up by section name.
 */
import com.fs.bean.misc.DBConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * program ajaib buat tracking koneksi jdbc 
 *
 */
public class JDBTrack implements Serializable {
    
    /**
     * Runs each statement trx times and prints summed timings until end of input, 'bye' or 'quit'
     * in any case. A statement passed as sql runs first, and later statements are still read from
     * standard input. With trx of zero or less the inner loops do nothing, so only a totals line
     * with zero phase times is printed.
     */
    public static void simulate(boolean pooling, int trx, String section, String user, String password, String url, String sql) throws Exception {
        
        BufferedReader rd= new BufferedReader(new InputStreamReader(System.in));

        boolean definedSQL = (sql != null && sql.trim().length() > 0);
        if (!definedSQL){
            System.out.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
            System.out.print("SQL>");
            sql = rd.readLine();
        }

        while(sql != null && !sql.equalsIgnoreCase("bye") && !sql.equalsIgnoreCase("quit")) {
            try {
                if(sql.trim().length() > 0) {
                    // Any text containing 'select' is run as a query unless, once trimmed, it
                    // starts with insert, update or delete. For example, 'INSERT INTO t SELECT *
                    // FROM s' goes to executeUpdate, while 'WITH x AS (...) SELECT ...' goes to
                    // executeQuery.
                    boolean query = (sql.toLowerCase().indexOf("select") >= 0);
                    if(query && ( sql.trim().toLowerCase().startsWith("insert") || sql.trim().toLowerCase().startsWith("update") || sql.trim().toLowerCase().startsWith("delete")) )
                        query = false;
                    // Millisecond totals over all iterations: sumtime for obtaining connections,
                    // sumexec for execution and sumclose for closing. st1 starts the overall
                    // response time, which also includes console printing.
                    long sumtime = 0;
                    long sumexec = 0;
                    long sumclose = 0;
                    long st1 = System.currentTimeMillis();
                    if(query) {
                        long t2 = 0;
                        long t3 = 0;
                        long t4 = 0;
                        // An exception in any iteration leaves this loop at once, skipping the
                        // remaining iterations and the totals line, and is reported by the catch
                        // blocks below.
                        for (int i=0; i<trx; i++) {
                            long t1 = System.currentTimeMillis ();
                            Connection conn = null;
                            try{
                                // Pooled connections here come from the misc DBConnection class,
                                // while the update path uses the hikari one; both are looked up by
                                // section.
                                conn = pooling ? DBConnection.getConnection(section) : DriverManager.getConnection(url, user, password);
                                System.out.println("#"+ i+ "." +conn + " - "+conn.getClass ().getName ());
                                t2 = System.currentTimeMillis ();
                                sumtime += (t2-t1);
                                Statement stm = conn.createStatement();
                                stm.executeQuery(sql);
                                t3 = System.currentTimeMillis ();
                                sumexec = sumexec + (t3-t2);

                            }finally {
                                // Close errors are swallowed so they cannot replace an execution
                                // error. The result set is never read, so only execution time is
                                // measured.
                                if(conn != null) try{ conn.close();} catch(Exception e) {}
                            }
                            t4 = System.currentTimeMillis ();
                            // Close time runs from t3, the end of execution, to t4 after close.
                            // For example, t3=1000 and t4=1003 add 3 ms.
                            sumclose = sumclose + (t4-t3);
                        }
                        long st2 = System.currentTimeMillis();
                        System.out.println("Total execute query ("+trx+"), response time " + (st2 - st1) + ", create "+sumtime+", execute "+sumexec+", close "+sumclose);
                        
                        
                    } else {
                        long t2 = 0;
                        long t3 = 0;
                        long t4 = 0;
                        for (int i=0; i<trx; i++) {
                            long t1 = System.currentTimeMillis ();
                            Connection conn = null;
                            try{
                                conn = pooling ? com.fs.bean.hikari.DBConnection.getConnection(section) : DriverManager.getConnection(url, user, password);
                                System.out.println("#"+ i+ "." +conn + " - "+conn.getClass ().getName ());
                                t2 = System.currentTimeMillis ();
                                sumtime += (t2-t1);
                                Statement stm = conn.createStatement();
                                stm.executeUpdate(sql);
                                t3 = System.currentTimeMillis ();
                                sumexec = sumexec + (t3-t2);
                            }finally {
                                if(conn != null) try{ conn.close();} catch(Exception e) {}
                            }
                            t4 = System.currentTimeMillis ();
                            sumclose = sumclose + (t4-t3);
                        }
                        long st2 = System.currentTimeMillis();
                        System.out.println("Total execute update ("+trx+"), response time " + (st2 - st1) + ", create "+sumtime+", execute "+sumexec+", close "+sumclose);
                    }
                }
                
            } catch (SQLException ex) {
                ex.printStackTrace();
                System.out.println("ERROR CODE : "+ex.getErrorCode());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            System.out.print("SQL>");
            sql = rd.readLine();
        }
    }

    /**
     * With no arguments, only usage is printed. Flags match case-insensitively, and a value flag
     * takes the next argument without skipping it, so that argument is also tested as a flag. A
     * value flag in last position is ignored.
     */
    public static void main(String[] args)  {
        if(args.length > 0) {
            boolean pooling = false;
            String sql = null;
            String section = null;
            String locale = null;
            String driver = null;
            String user = null;
            String password = null;
            String url = null;
            int trx = 10;

            int isz = args.length;
            for(int i=0; i<isz; i++)
            {
                String para = args[i];
                if(para.equalsIgnoreCase("-driver"))
                {
                    if(args.length > i+1)
                    {
                        driver = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-user")) {
                    if(args.length > i+1)
                    {
                        user = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-password")) {
                    if(args.length > i+1)
                    {
                        password = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-url")) {
                    if(args.length > i+1)
                    {
                        url = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-trx")) {
                    if(args.length > i+1)
                    {
                        // A non-numeric value throws NumberFormatException outside the try block
                        // below, ending the program.
                        trx = Integer.parseInt(args[i+1]);
                    }
                } else if(para.equalsIgnoreCase("-locale")) {
                    if(args.length > i+1)
                    {
                        locale = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-pool")) {
                    pooling = true;
                } else if(para.equalsIgnoreCase("-section")) {
                    if(args.length > i+1)
                    {
                        section = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-sql")) {
                    if(args.length > i+1)
                    {
                        sql = args[i+1];
                    }
                }
            }

            try {
                //use the first available locale whose country matches
                //the given country code as the default locale
                if(locale != null && locale.trim().length() > 0) {
                    Locale locales[] = Locale.getAvailableLocales();
                    for(int i=0; i<locales.length; i++) {
                        // The country code must match exactly and case-sensitively, so 'ID'
                        // matches but 'id' does not. With no match the default is left unchanged.
                        if(locale.equals(locales[i].getCountry())) {
                            Locale.setDefault(locales[i]);
                            break;
                        }
                    }
                }
                System.out.println("Default locale is "+Locale.getDefault());
                // Loading the named class lets the JDBC driver register with DriverManager before
                // simulate connects.
                if(driver != null) Class.forName(driver);
                simulate(pooling, trx, section, user, password, url, sql);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("USAGE: "+JDBTrack.class);
            System.out.println("\t-driver JDBC Driver");
            System.out.println("\t-user User's name privileged");
            System.out.println("\t-password User's password");
            System.out.println("\t-url URL to be access");
            System.out.println("\t-trx number of transactions to be execute");
            System.out.println("\t-sql query statement");
        }
    }
}
