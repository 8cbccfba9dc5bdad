/*
 * Provides an interactive SQL console over one connection taken from a pooled source chosen by
 * section name. main parses flags, optionally sets the default locale and transaction isolation,
 * then passes the connection to simulate. simulate prints query results as tab-separated rows,
 * answers 'show' commands about the pool or database metadata, or runs updates. A statement given
 * with -sql runs once and ends the session; otherwise statements are read from standard input
 * until 'bye' or 'quit'.
 */
import com.fs.bean.misc.ConnectionPoolable;
import com.fs.bean.misc.ConnectionSilo;
import com.fs.bean.misc.DBConnection;
import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

/**
 * program ajaib buat tracking koneksi menggunakan ConnectionPool
 */
public class JPool extends VersionAdapter implements Serializable {
	
	@Override
    public String fetchVersion()
    {
        // Appends a line naming this class and its revision to the inherited version text.
        return super.fetchVersion()+JPool.class+"=$Revision: 1.1 $\n";
    }
	
    /**
     * Every statement in the session runs through a single Statement created on the given
     * connection.
     */
    public static void simulate(Connection conn, String section, int maxrows, String sql) throws Exception {
        
        // rowcounter is never reset between statements, so paging carries across queries. With
        // maxrows 20, a 15-row query followed by a 30-row one pauses after the second query's
        // fifth row. counter holds only the current query's row count.
        int rowcounter = 0;
        int counter = 0;
        BufferedReader rd= new BufferedReader(new InputStreamReader(System.in));
        Statement stm = conn.createStatement();

        boolean definedSQL = (sql != null && sql.trim().length() > 0);
        if (!definedSQL){
            System.out.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
            System.out.print("SQL>");
            sql = rd.readLine();
        }

        while(sql != null && !sql.equalsIgnoreCase("bye") && !sql.equalsIgnoreCase("quit")) {
            try {
                if(sql.trim().length() > 0) {
                    long st1 = System.currentTimeMillis();
                    boolean query = (sql.toLowerCase().indexOf("select") >= 0);
                    // Only a leading insert or update demotes a select match, so a statement
                    // starting with delete that contains 'select' is run with executeQuery.
                    if(query && ( sql.trim().toLowerCase().startsWith("insert") || sql.trim().toLowerCase().startsWith("update")) )
                        query = false;
                    if(query) {
                        ResultSet rs = stm.executeQuery(sql);
                        ResultSetMetaData met = rs.getMetaData();

                        int isz = met.getColumnCount();

                        //write header
                        for(int i=1; i<=isz; i++) {
                            String colname = met.getColumnName(i);
                            String label = met.getColumnLabel(i);
                            // The label, such as an alias from AS, replaces the column name when
                            // it is non-blank and differs.
                            if(label!=null && label.trim().length() > 0 && !colname.equals(label)) colname = label;
                            System.out.print(colname);
                            System.out.print("\t");
                        }
                        System.out.println();

                        counter = 0;
                        String breaker = null;

                        //write body
                        while(!"Q".equalsIgnoreCase(breaker) && rs.next()) {
                            int isz1 = met.getColumnCount();
                            for(int i=1; i<=isz1; i++) {
                                // DATE columns print through getDate in yyyy-mm-dd form. Others
                                // use getString, so SQL NULL prints as 'null'.
                                if(met.getColumnType(i) == Types.DATE) {
                                    System.out.print(rs.getDate(i));
                                } else {
                                    System.out.print(rs.getString(i));
                                }
                                System.out.print("\t");
                            }
                            System.out.println();
                            counter++;
                            rowcounter++;
                            // Paging happens only in interactive mode; a -sql run prints every row
                            // without prompting.
                            if(!definedSQL && rowcounter >= maxrows) {
                                rowcounter = 0;
                                System.out.print("press ENTER key to continue or Q to break ...");
                                breaker = rd.readLine();
                            }
                        }

                        long st2 = System.currentTimeMillis();
                        System.out.println("Total "+counter+" record(s), response time " + (st2 - st1) );
                        
                    } else if(sql.toLowerCase().indexOf("show") >=0) {

                        ResultSet crs = null;

                        // Non-query statements containing 'show' are answered here from pool state
                        // or connection metadata. The argument is the text after the first space,
                        // so 'show pool' yields 'pool'. A bare 'show' has no space, leaves
                        // tableName null and lists tables.
                        int idx = sql.trim().indexOf(" ");

                        String tableName = null;
                        if(idx >=0) {
                            tableName = sql.substring(idx+1);
                        }

                        // 'silo', 'pool' and 'connection' match in any case; any other argument is
                        // taken as a table name.
                        if("silo".equalsIgnoreCase(tableName)) {
                            System.out.println("silo size = "+ConnectionSilo.size());
                        } else if("pool".equalsIgnoreCase(tableName)) {
                            ConnectionPoolable pool = DBConnection.getPool(section);
                            System.out.println("pool size = "+pool.size());
                        } else if("connection".equalsIgnoreCase(tableName)) {
                            System.out.println("connection = "+DBConnection.getConnection(section));
                        } else {
                            if(tableName != null) {
                                //column(s)
                                DatabaseMetaData dmet = conn.getMetaData();
                                // The name is passed as the table-name pattern within the
                                // connection's current catalog.
                                crs = dmet.getColumns(conn.getCatalog(), "", tableName, "");
                            } else {
                                //table(s)
                                DatabaseMetaData dmet = conn.getMetaData();
                                crs = dmet.getTables(conn.getCatalog(), "", "", null);
                            }
                            if(crs != null) {
                                ResultSetMetaData met = crs.getMetaData();
                                int isz = met.getColumnCount();
                                //show header
                                for(int i=0; i<isz; i++) {
                                    String colname = met.getColumnName(i+1);
                                    String label = met.getColumnLabel(i+1);
                                    if(label!=null && label.trim().length() > 0 && !colname.equals(label)) colname = label;
                                    System.out.print(colname);
                                    System.out.print("\t");
                                }
                                System.out.println();
                                //show body
                                while(crs.next()) {
                                    int isz1 = met.getColumnCount();
                                    for(int i=0; i<isz1; i++) {
                                        String colname = met.getColumnName(i+1);
                                        String label = met.getColumnLabel(i+1);
                                        if(label!=null && label.trim().length() > 0 && !colname.equals(label)) colname = label;
                                        // Values are fetched by the same name chosen for the
                                        // header, so each row lines up with its printed columns.
                                        System.out.print(crs.getString(colname));
                                        System.out.print("\t");
                                    }
                                    System.out.println();
                                }
                            }
                        }
                        
                    } else {
                        // Everything else, such as DDL or delete, runs as an update and reports
                        // the affected row count, which is zero for statements that change no
                        // rows.
                        int rows = stm.executeUpdate(sql);

                        long st2 = System.currentTimeMillis();
                        System.out.println("Effected " + rows + " record(s), response time " + (st2 - st1) );
                    }
                }
                
            } catch (SQLException ex) {
                ex.printStackTrace();
                System.out.println("ERROR CODE : "+ex.getErrorCode());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            // With -sql, setting sql to 'bye' fails the loop condition, so the session ends after
            // one statement.
            if(!definedSQL) {
                System.out.print("SQL>");
                sql = rd.readLine();
            } else {
                sql = "bye";
            }
        }
    }

    /**
     * Only -section, -trx, -locale and -sql are read, and maxrows stays 20. trx is an isolation
     * level, and its default of -1 leaves the connection's level unchanged.
     */
    public static void main(String[] args)  {
        if(args.length > 0) {
            String section = null;
            String locale = null;
            int maxrows = 20;
            int trx = -1;
            String sql = null;

            int isz = args.length;
            for(int i=0; i<isz; i++)
            {
                String para = args[i];
                if(para.equalsIgnoreCase("-section"))
                {
                    if(args.length > i+1)
                    {
                        section = args[i+1];
                    }
                } else if(para.equalsIgnoreCase("-trx")) {
                    if(args.length > i+1)
                    {
                        trx = Integer.parseInt(args[i+1]);
                    }
                } else if(para.equalsIgnoreCase("-locale")) {
                    if(args.length > i+1)
                    {
                        locale = args[i+1];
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
                        if(locale.equals(locales[i].getCountry())) {
                            Locale.setDefault(locales[i]);
                            break;
                        }
                    }
                }
                System.out.println("Default locale is "+Locale.getDefault());

                Connection conn = DBConnection.getConnection(section);
                if(trx >=0) {
                    // Values follow the JDBC Connection isolation constants listed in the usage
                    // text, for example 2 for READ_COMMITTED. A value outside them raises
                    // SQLException, which is reported below with its error code.
                    conn.setTransactionIsolation(trx);
                }
                simulate(conn, section, maxrows, sql);
            } catch(SQLException ex) {
                ex.printStackTrace();
                System.out.println("ERROR CODE : "+ex.getErrorCode());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("USAGE: "+JPool.class);
            System.out.println("\t-section db-section name in global_config.xml");
            System.out.println("\t-sql query statement");
            System.out.println("\t-row number of rows displaying");
            System.out.println("\t-trx transaction isolation");
            System.out.println("\t\t0 = NONE");
            System.out.println("\t\t1 = READ_UNCOMMITTED");
            System.out.println("\t\t2 = READ_COMMITTED");
            System.out.println("\t\t4 = REPEATABLE_READ");
            System.out.println("\t\t8 = SERIALIZABLE");
        }
    }
}
