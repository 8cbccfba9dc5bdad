/*
 * Resolves SQL statements for a root key, an alter key and the data source of a connection. It
 * tries three sources in turn: a static cache shared by all instances, the bean file read by
 * QueryFactory, and the XML table read by QueryConfig. Statements enter the cache only through
 * prepareQuery, and cached ones are handed out as clones. getNewConnection and main let the lookup
 * be tried from the command line against a connection built from global variables.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class QueryManager extends VersionAdapter {

    /**
     * Static, so it is shared across all instances and threads; keys have the form
     * "root.datasource.alter", with the last two parts lower-cased.
     */
    private static Map sqlmap = new Hashtable();

    public QueryManager() {
    }

    public QueryManager(RelatableInterface parent) {
        super(parent);
    }

    /**
     * Hands out a clone instead of the cached KnSQL; a miss returns null.
     */
    ExecuteStatement fetchQuery(String key) {
        if (key == null) {
            return null;
        }
        KnSQL result = (KnSQL) sqlmap.get(key);
        if (result != null) {
            return (KnSQL) result.clone();
        }
        return (ExecuteStatement) result;
    }

    /**
     * The key is "root.datasource.alter" with the last two parts lower-cased, e.g.
     * "emp.oracle.list". On a miss, the GENERAL data source is tried with the same alter part.
     */
    ExecuteStatement fetchQuery(String root, String datasource, String alter) {
        String key = new StringBuilder(String.valueOf(root)).append(".").append(datasource == null ? "" : datasource.toLowerCase()).append(".").append(alter == null ? "" : alter.toLowerCase()).toString();
        ExecuteStatement result = fetchQuery(key);
        if (result == null) {
            // The fallback is skipped when the data source already equals GENERAL. Its key uses
            // GlobalConfig.GENERAL as it stands, without lower-casing.
            if (!GlobalConfig.GENERAL.equals(datasource)) {
                result = fetchQuery(new StringBuilder(String.valueOf(root)).append(".").append(GlobalConfig.GENERAL).append(".").append(alter == null ? "" : alter.toLowerCase()).toString());
            }
        }
        return result;
    }

    public ExecuteStatement getExecuteStatementInterface(String name, String alter, Connection connection) throws Exception {
        return getExecuteStatementInterface(name, alter, connection, null);
    }

    /**
     * The data source name taken from the connection drives all three lookups below. Only the
     * first lookup reads the cache, and the later results are not stored in it.
     */
    public ExecuteStatement getExecuteStatementInterface(String name, String alter, Connection connection, ExecuteStatement defaultStatement) throws Exception {
        String dataKey = GlobalConfig.getDataSource(connection);
        //search from the storage first.
        ExecuteStatement result = fetchQuery(name, dataKey, alter);
        if (result != null) {
            return result;
        }
        //search from the query configuration.
        QueryFactory factory = new QueryFactory(this);
        // Example: name "emp", alter "list" and data source "oracle" ask QueryFactory for bean
        // "emp.list.oracle", then "emp.list". With a null alter it asks for "emp.oracle", then
        // "emp". The data source keeps its case here, unlike in the cache key.
        result = factory.getExecuteStatementInterface(alter == null ? (dataKey == null ? name : new StringBuilder(String.valueOf(name)).append(".").append(dataKey).toString()) : (dataKey == null ? new StringBuilder(String.valueOf(name)).append(".").append(alter).toString() : new StringBuilder(String.valueOf(name)).append(".").append(alter).append(".").append(dataKey).toString()), alter == null ? name : new StringBuilder(String.valueOf(name)).append(".").append(alter).toString());
        if (result != null) {
            // A KnSQL found in the bean file is given the data source as its dialect.
            if (result instanceof KnSQL) {
                ((KnSQL) result).setDialect(dataKey);
            }
            return result;
        }
        //search from the embedded query configuration.
        result = (new QueryConfig()).getStatement(name, dataKey == null ? alter : new StringBuilder(String.valueOf(alter)).append(".").append(dataKey).toString(), alter, defaultStatement);
        if (result instanceof KnSQL) {
            ((KnSQL) result).setDialect(dataKey);
        }
        return result;
    }

    /**
     * Reads DRIVER, URL, USER and PASSWORD from GlobalVariable, prefixed by the section and an
     * underscore when a section is given; for example, section "hr" reads "hr_DRIVER". A missing
     * driver or URL returns null, and a missing user or password becomes an empty string.
     */
    synchronized private static Connection getNewConnection(String section) throws Exception {
        String keepSection = section;
        if (section == null) {
            section = "";
        }
        if (!section.equals("")) {
            section = new StringBuilder(String.valueOf(section)).append("_").toString();
        }
        String adriver = (String) GlobalVariable.getVariable(new StringBuilder(String.valueOf(section)).append("DRIVER").toString());
        if (adriver == null) {
            return null;
        }
        String aurl = (String) GlobalVariable.getVariable(new StringBuilder(String.valueOf(section)).append("URL").toString());
        if (aurl == null) {
            return null;
        }
        String auser = (String) GlobalVariable.getVariable(new StringBuilder(String.valueOf(section)).append("USER").toString());
        if (auser == null) {
            auser = "";
        }
        String apassword = (String) GlobalVariable.getVariable(new StringBuilder(String.valueOf(section)).append("PASSWORD").toString());
        if (apassword == null) {
            apassword = "";
        }
        // Loads the driver class by name so DriverManager can find it for the URL.
        Class.forName(adriver);
        Connection connection = DriverManager.getConnection(aurl, auser, apassword);
        // The properties handed to the adapter hold the driver, user and URL but not the password.
        // The adapter receives the section as passed, possibly null.
        Properties p = new Properties();
        p.put("driver", adriver);
        p.put("user", auser);
        p.put("url", aurl);
        return new ConnectionAdapter(connection, keepSection, p);
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                String section = null;
                String rootkey = null;
                String alterkey = null;
                QueryManager factory = new QueryManager();
                // Flags -section, -root and -alter each take the following argument as their
                // value.
                for (int i = 0, isz = args.length; i < isz; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-section")) {
                        if (args.length > i + 1) {
                            section = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-root")) {
                        if (args.length > i + 1) {
                            rootkey = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-alter")) {
                        if (args.length > i + 1) {
                            alterkey = args[i + 1];
                        }
                    }
                }
                if (rootkey != null) {
                    Connection conn = getNewConnection(section);
                    ExecuteStatement sql = factory.getExecuteStatementInterface(rootkey, alterkey, conn);
                    System.out.println(new StringBuilder("result = ").append(sql).toString());
                    System.out.println(new StringBuilder("sql = ").append(sql == null ? "" : sql.getSQL()).toString());
                } else {
                    System.out.println("Key is not specified");
                }
            } else {
                System.out.println(new StringBuilder("USAGE : ").append(QueryManager.class).toString());
                System.out.println("\t-section\tdb section");
                System.out.println("\t-root\troot key");
                System.out.println("\t-alter\talter key");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first statement stored under a key is kept: later calls return the cached one and ignore
     * the query argument. A clone of the cached instance is returned.
     */
    public ExecuteStatement prepareQuery(String name, String datasource, String alter, KnSQL query) {
        String key = new StringBuilder(String.valueOf(name)).append(".").append(datasource == null ? "" : datasource.toLowerCase()).append(".").append(alter == null ? "" : alter.toLowerCase()).toString();
        KnSQL result = (KnSQL) sqlmap.get(key);
        if (result != null) {
            return (KnSQL) result.clone();
        }
        // On a miss, the given query itself is stored after its dialect is set to the data source
        // as passed and this manager is set as its relatable parent. The caller receives a clone,
        // not the stored object.
        if (query != null) {
            query.setDialect(datasource);
            query.setRelatable(this);
            sqlmap.put(key, query);
        }
        return query == null ? null : (KnSQL) query.clone();
    }

    public ExecuteStatement prepareQuery(String name, String datasource, String alter, String sqlbuf) {
        // Wraps raw SQL text in a new KnSQL. If the key is already cached, the text is discarded.
        return prepareQuery(name, datasource, alter, new KnSQL(sqlbuf));
    }
}
