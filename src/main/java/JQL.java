/*
 * Runs SQL typed at a console, or passed once on the command line, against a JDBC database and
 * prints the results as tab-separated text. main reads flag/value pairs, optionally picks a
 * default locale by country code, loads the driver class, opens the connection, optionally sets
 * its isolation level and wraps it in a ConnectionAdapter, and then hands it to simulate. simulate
 * sends each statement to executeQuery, to a metadata listing for lines containing show, or to
 * executeUpdate, and prints a row count and timing. getColumnType is a standalone lookup from
 * java.sql.Types codes to type names that the other methods here do not call.
 */
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.util.UnicodeUtility;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Holds no instance state: apart from fetchVersion, all work is done in static methods.
 */
public class JQL
    extends VersionAdapter
    implements java.io.Serializable {

    /**
     * Appending JQL.class uses Class.toString, so the result is the parent's text followed by
     * "class JQL" and the revision line.
     */
    public String fetchVersion() {
        return new StringBuilder()
            .append(super.fetchVersion())
            .append(JQL.class)
            .append("=$Revision: 1.1 $\n")
            .toString();
    }

    /**
     * from JDBC type to java type
     */
    public static String getColumnType(int type) {
        // TINYINT and SMALLINT widen to Integer, and LONGVARCHAR maps to "Varchar" rather than
        // "String"; any code not listed, such as Types.BINARY or Types.OTHER, falls through to the
        // final "String".
        switch(type) {
            case java.sql.Types.BIT:return "Boolean";
            case java.sql.Types.TINYINT:return "Integer";
            case java.sql.Types.SMALLINT:return "Integer";
            case java.sql.Types.INTEGER:return "Integer";
            case java.sql.Types.BIGINT:return "Long";
            case java.sql.Types.FLOAT:return "Float";
            case java.sql.Types.REAL:return "Float";
            case java.sql.Types.DOUBLE:return "Double";
            case java.sql.Types.NUMERIC:return "BigDecimal";
            case java.sql.Types.DECIMAL:return "BigDecimal";
            case java.sql.Types.CHAR:return "String";
            case java.sql.Types.VARCHAR:return "String";
            case java.sql.Types.LONGVARCHAR:return "Varchar";
            case java.sql.Types.DATE:return "Date";
            case java.sql.Types.TIME:return "Time";
            case java.sql.Types.TIMESTAMP:return "Timestamp";
            case java.sql.Types.LONGVARBINARY:return "Longvarbinary";
            case java.sql.Types.CLOB:return "Clob";
            case java.sql.Types.BLOB:return "Blob";
        }
        return "String";
    }

    /** Runs the given SQL once, or reads statements interactively from standard input. */
    public static void simulate(Connection conn,int maxrows,String unicode,String sql) throws Exception {
        // rowcounter is not reset between statements, so the paging count carries over: with
        // maxrows 20, a query printing 15 rows leaves the next query pausing after its 5th row.
        int rowcounter = 0;
        int counter = 0;
        // Only the exact word UTF8, in any case, turns decoding on; a value such as utf-8 leaves
        // it off.
        boolean utf8 = "UTF8".equalsIgnoreCase(unicode);
        // The same reader supplies both the SQL lines and the answers to the paging prompt.
        java.io.BufferedReader rd = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        java.sql.Statement stm = conn.createStatement();
        // A non-blank -sql gives single-shot mode: there are no prompts and no paging, and the
        // loop runs once because sql becomes "bye" at the end of the pass.
        boolean definedSQL = (sql != null && sql.trim().length() > 0);
        if (!definedSQL) {
            System.out.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
            System.out.print("SQL>");
            sql = rd.readLine();
        }
        // readLine returns null at end of input, which ends the loop. The exit words are compared
        // with the whole untrimmed line, so a line with a leading space before quit is sent as
        // SQL.
        while (sql != null && !(sql.equalsIgnoreCase("bye") || sql.equalsIgnoreCase("quit") || sql.equalsIgnoreCase("exit"))) {
            try {
                // Blank lines are skipped but still lead to a fresh prompt.
                if (sql.trim().length() > 0) {
                    long st1 = System.currentTimeMillis();
                    // This is a substring test, so any statement whose text contains select
                    // anywhere counts as a query unless the check below overrides it.
                    boolean query = sql.toLowerCase().indexOf("select") >= 0;
                    // A statement starting with insert or update (e.g. INSERT ... SELECT) is sent to
                    // executeUpdate instead. Delete is not excluded here, unlike the check in
                    // JQuery.
                    if (query && (sql.trim().toLowerCase().startsWith("insert") || sql.trim().toLowerCase().startsWith("update")))
                        query = false;
                    if (query) {
                        java.sql.ResultSet rs = stm.executeQuery(sql);
                        java.sql.ResultSetMetaData met = rs.getMetaData();
                        String colname,label;
                        // JDBC column indexes start at 1, so the loop runs from 1 to the column
                        // count inclusive.
                        for(int i = 1, isz = met.getColumnCount(); i <= isz; i++) {
                            colname = met.getColumnName(i);
                            label = met.getColumnLabel(i);
                            // The label wins only when it is non-blank and differs from the name,
                            // so for select name as n the header prints n.
                            if ((label != null) && label.trim().length() > 0 && !colname.equals(label))
                                colname = label;
                            System.out.print(colname);
                            System.out.print("\t");
                        }
                        System.out.println();
                        // counter counts the rows of this statement only; rowcounter drives
                        // paging.
                        counter = 0;
                        String breaker = null;
                        // breaker is tested before rs.next, so answering Q stops without fetching
                        // another row. Any other answer continues, including an empty line or null
                        // at end of input.
                        while (!"Q".equalsIgnoreCase(breaker) && rs.next()) {
                            for(int i = 1, isz = met.getColumnCount(); i <= isz; i++) {
                                // Values are read by index rather than by label, so two columns
                                // sharing a label each print their own value.
                                // DATE columns go through getDate. Every other type is printed as
                                // a string, and UTF8 decoding applies only to those.
                                if (met.getColumnType(i) == java.sql.Types.DATE)
                                    System.out.print(rs.getDate(i));
                                else {
                                    if (utf8)
                                        System.out.print(UnicodeUtility.decodeUTF8(rs.getString(i)));
                                    else
                                        System.out.print(rs.getString(i));
                                }
                                System.out.print("\t");
                            }
                            System.out.println();
                            counter++;
                            rowcounter++;
                            // Paging happens only in interactive mode. With maxrows 20 the prompt
                            // comes after rows 20, 40 and so on; with maxrows of 0 or less it
                            // comes after every row.
                            if (!definedSQL && rowcounter >= maxrows) {
                                rowcounter = 0;
                                System.out.print("press ENTER key to continue or Q to break ...");
                                breaker = rd.readLine();
                            }
                        }
                        // st1 was taken before executeQuery, so the reported time covers
                        // execution, fetching, printing and any time spent waiting at the paging
                        // prompt.
                        long st2 = System.currentTimeMillis();
                        System.out.println(new StringBuilder().append("Total ").append(counter).append(" record(s), response time ").append(st2 - st1).toString());
                    } else {
                        // Any non-query text containing show lists metadata instead of being
                        // executed.
                        if (sql.toLowerCase().indexOf("show") >= 0) {
                            java.sql.ResultSet crs = null;
                            // The table name is everything after the first space: show users gives
                            // users, while show alone has no space and lists all tables.
                            int idx = sql.trim().indexOf(" ");
                            String colname,label;
                            String tableName = null;
                            if (idx >= 0)
                                tableName = sql.substring(idx + 1);
                            if (tableName != null) {
                                java.sql.DatabaseMetaData dmet = conn.getMetaData();
                                // The table name is used as a DatabaseMetaData pattern, so % and _
                                // in it act as wildcards.
                                crs = dmet.getColumns(conn.getCatalog(),"",tableName,"");
                            } else {
                                java.sql.DatabaseMetaData dmet = conn.getMetaData();
                                // Passing null for the types array asks for tables of every type.
                                crs = dmet.getTables(conn.getCatalog(),"","",null);
                            }
                            if (crs != null) {
                                java.sql.ResultSetMetaData met = crs.getMetaData();
                                // The loop counts from zero and adds 1 for JDBC's one-based
                                // indexes.
                                for(int i = 0,isz = met.getColumnCount(); i < isz; i++) {
                                    colname = met.getColumnName(i + 1);
                                    label = met.getColumnLabel(i + 1);
                                    if ((label != null) && label.trim().length() > 0 && !colname.equals(label))
                                        colname = label;
                                    System.out.print(colname);
                                    System.out.print("\t");
                                }
                                System.out.println();
                                // Unlike the query path, values here are read by column name or
                                // label, and every column is read with getString.
                                while (crs.next()) {
                                    for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {
                                        colname = met.getColumnName(i + 1);
                                        label = met.getColumnLabel(i + 1);
                                        if ((label != null) && label.trim().length() > 0 && !colname.equals(label))
                                            colname = label;
                                        // In this path UTF8 decoding applies to every column.
                                        if (utf8)
                                            System.out.print(UnicodeUtility.decodeUTF8(crs.getString(colname)));
                                        else
                                            System.out.print(crs.getString(colname));
                                        System.out.print("\t");
                                    }
                                    System.out.println();
                                }
                            }
                        } else {
                            // Everything else, DDL included, goes through executeUpdate; by JDBC
                            // rules a statement that returns nothing reports 0 rows.
                            int rows = stm.executeUpdate(sql);
                            long st2 = System.currentTimeMillis();
                            System.out.println(new StringBuilder().append("Effected ").append(rows).append(" record(s), response time ").append(st2 - st1).toString());
                        }
                    }
                }
            } catch (java.sql.SQLException ex) {
                ex.printStackTrace();
                System.out.println(new StringBuilder().append("ERROR CODE : ").append(ex.getErrorCode()).toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // After each pass, interactive mode prompts again, while single-shot mode sets the
            // exit word.
            if (!definedSQL) {
                System.out.print("SQL>");
                sql = rd.readLine();
            } else
                sql = "bye";
        }
    }

    public static void main(String[] args) {
        // With no arguments at all, only the usage text is printed.
        if (args.length > 0) {
            String locale = null;
            String driver = null;
            String user = null;
            String password = null;
            String url = null;
            // maxrows defaults to 20; trx of -1 leaves the driver's default isolation level in
            // place.
            int maxrows = 20,trx = -1;
            boolean adapter = false;
            String sql = null,unicode = null;
            boolean printlocaled = false;
            // Each value flag reads the next argument but does not skip it, so that value is also
            // checked as a flag. A flag given last, with nothing after it, keeps its default.
            // These parses run before the try block, so a non-numeric -row or -trx value ends main
            // with an uncaught NumberFormatException.
            for(int i = 0, isz = args.length; i < isz; i++) {
                String para = args[i];
                if (para.equalsIgnoreCase("-driver")) {
                    if (args.length > i + 1) {
                        driver = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-user")) {
                    if (args.length > i + 1) {
                        user = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-password")) {
                    if (args.length > i + 1) {
                        password = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-url")) {
                    if (args.length > i + 1) {
                        url = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-row")) {
                    if (args.length > i + 1) {
                        maxrows = Integer.parseInt(args[i + 1]);
                    }
                } else if (para.equalsIgnoreCase("-trx")) {
                    if (args.length > i + 1) {
                        trx = Integer.parseInt(args[i + 1]);
                    }
                } else if (para.equalsIgnoreCase("-adapter")) {
                    adapter = true;
                    // The value is optional: it is taken only when the next argument does not
                    // start with a dash. Boolean.valueOf returns true only for true in any case,
                    // so a word like yes gives false.
                    if(args.length > i + 1 && args[i + 1].charAt(0) != '-')
                        adapter = Boolean.valueOf(args[i + 1]);
                } else if (para.equalsIgnoreCase("-locale")) {
                    if (args.length > i + 1) {
                        locale = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-sql")) {
                    if (args.length > i + 1) {
                        sql = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-unicode")) {
                    if (args.length > i + 1) {
                        unicode = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-print")) {
                    // -print takes no value.
                    printlocaled = true;
                }
            }
            try {
                // The country code must match exactly, case included, and the first available
                // locale with that country wins. With -print, the countries are printed up to the
                // match. If nothing matches, the default locale is unchanged.
                if (locale != null && locale.trim().length() > 0) {
                    java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
                    for (int i = 0; i < locales.length; i++) {
                        if (printlocaled)
                            System.out.println(new StringBuilder().append("locale country ").append(locales[i].getCountry()).toString());
                        if (locale.equals(locales[i].getCountry())) {
                            java.util.Locale.setDefault(locales[i]);
                            break;
                        }
                    }
                } else {
                    if (printlocaled) {
                        java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
                        for (int i = 0; i < locales.length; i++) {
                            java.util.Locale loc = locales[i];
                            System.out.println(new StringBuilder().append("locale country : ")
                                                        .append(loc.getLanguage())
                                                        .append("_")
                                                        .append(loc.getCountry())
                                                        .append(" - ")
                                                        .append(loc.getDisplayName())
                                                        .toString());
                        }
                    }
                }
                System.out.println(new StringBuilder().append("Default locale is ").append(java.util.Locale.getDefault()).toString());
                // Without -driver, DriverManager must find a driver for the URL on its own.
                if (driver != null)
                    Class.forName(driver);
                // The timing covers connecting, setting the isolation level and wrapping.
                long t1 = System.currentTimeMillis();
                Connection conn = DriverManager.getConnection(url, user, password);
                // The accepted values are the Connection isolation constants shown in the usage
                // text.
                if (trx >= 0)
                    conn.setTransactionIsolation(trx);
                // The wrapping happens after the isolation level is set, so the level is applied
                // to the raw connection, and simulate then receives the wrapper.
                if (adapter)
                    conn = new ConnectionAdapter(conn);
                long t2 = System.currentTimeMillis();
                System.out.println(new StringBuilder().append("Get connection usage ").append(t2 - t1).append(" msecs.").toString());
                simulate(conn,maxrows,unicode,sql);
            } catch (java.sql.SQLException ex) {
                ex.printStackTrace();
                System.out.println(new StringBuilder().append("ERROR CODE : ").append(ex.getErrorCode()).toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println(new StringBuilder().append("USAGE: ").append(JQL.class).toString());
            System.out.println("\t-driver JDBC Driver");
            System.out.println("\t-user user's name privileged");
            System.out.println("\t-password user's password");
            System.out.println("\t-url URL to be access");
            System.out.println("\t-sql query statement");
            System.out.println("\t-row number of rows displaying");
            System.out.println("\t-adapter\tuse adapter or not (true/false)");
            System.out.println("\t-unicode utf8");
            System.out.println("\t-trx transaction isolation");
            System.out.println("\t\t0 = NONE");
            System.out.println("\t\t1 = READ_UNCOMMITTED");
            System.out.println("\t\t2 = READ_COMMITTED");
            System.out.println("\t\t4 = REPEATABLE_READ");
            System.out.println("\t\t8 = SERIALIZABLE");
        }
    }
}
