/*
 * Keeps a static registry of connection pools keyed by section name and hands out JDBC
 * connections, either from those pools or as new driver connections. The registry is built once
 * when the class loads, from settings read through GlobalVariable. A named section reads each
 * setting as "<section>_KEY", while the default section "" uses the bare key. Missing driver, URL,
 * user or password values fall back to the static defaults below. getConnection chooses pooled or
 * direct mode from the section's current MAXCONNECTION count, returning and release hand
 * connections back, and reset and expire rebuild or age out one section's pool. getConnection,
 * expire and reset are synchronized on the class, while the lookup helpers are not.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.ConnectionPoolable;
import com.fs.bean.misc.ConnectionSilo;
import com.fs.bean.misc.DBRelease;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class DBConnection extends VersionAdapter
{

    /**
     * Driver class used by any section that has no DRIVER setting.
     */
    private static String DRIVER = "com.mysql.jdbc.Driver";

    private static String IP = "127.0.0.1";

    private static String PORT = "3306";

    private static String DATABASE = "develop";

    /**
     * Built once during class initialisation from IP, PORT and DATABASE, so assigning those fields
     * later does not change it.
     */
    private static String URL = "jdbc:mysql://" + IP + ":" + PORT + "/" + DATABASE;

    private static String USER = "root";

    private static String PASSWORD = "";

    /**
     * Maps a section name to its DBConnectionPool, with "" as the key for the default section.
     * Named sections are stored without the trailing underscore used in setting keys.
     */
    private static Hashtable dbpool = new Hashtable();

    /**
     * Pool timeout used when a section has no usable TIMEOUT setting; makeConnectionPool passes it
     * to DBConnectionPool as a long.
     */
    public static int TIMEOUT = -1;

    public static int MAXROUND = 10;

    /**
     * Connection count used when a section has no usable MAXCONNECTION setting. At 0, create
     * builds no default pool and getConnection opens a new connection on every call.
     */
    public static int MAXCONNECTION = 0;

    /**
     * 480 * 60 * 1000 = 28,800,000 ms, or eight hours, computed in int arithmetic without
     * overflow.
     */
    public static int DB_TIMEOUT = 480 * 60 * 1000;

    public static int MAX_EXECUTION = 200;


    /**
     * Runs create once at class load, so pools exist before the first getConnection. create logs
     * its failures instead of throwing them, so class loading does not fail.
     */
    static
    {
        create();
    }


    /**
     * Blocks outside instantiation, because the connection API is entirely static.
     */
    private DBConnection()
    {

    }

    /**
     * Clears every registered pool but leaves each one in dbpool, unlike reset, which replaces or
     * removes the entry.
     */
    public static void clear()
    {
        if (dbpool != null)
        {
            Iterator it = dbpool.values().iterator();
            while (it.hasNext())
            {
                DBConnectionPool pool = (DBConnectionPool) it.next();
                if (pool != null)
                {
                    pool.clear();
                }
            }
        }
    }


    /**
     * Builds the default pool, applies DB_LOCALE, and then builds one pool for each
     * "<section>_MAXCONNECTION" setting whose count is positive.
     */
    protected static void create()
    {
        try
        {
            Trace.debug(null, "create data base pool @ " + new Date());

            Integer amax = null;

            // A non-numeric MAXCONNECTION throws NumberFormatException here, which is swallowed.
            // amax then stays null and the static default applies.
            try
            {
                Object object = GlobalVariable.getVariable("MAXCONNECTION");

                if (object != null)
                {
                    amax = new Integer(object.toString());
                }

            }
            catch (Exception e)
            {
                // ignore all
            }

            if (amax == null)
            {
                amax = new Integer(MAXCONNECTION);
            }

            // configure locale for database access.
            {
                String db_locale = (String) GlobalVariable.getVariable("DB_LOCALE");

                if (db_locale != null && db_locale.trim().length() > 0)
                {
                    String db_lang = null;
                    // "en_US" splits into language "en" and country "US". A value with no
                    // underscore, such as "TH", is matched on country alone, so the first
                    // available locale with that country is used.
                    int index = db_locale.indexOf("_");
                    if (index > 0)
                    {
                        db_lang = db_locale.substring(0, index);
                        db_locale = db_locale.substring(index + 1);
                    }

                    Locale[] locales = Locale.getAvailableLocales();
                    // The default locale becomes the available locale whose country and language
                    // match, with no variant, else the first whose country matches.
                    Locale match = null;
                    for (int i = 0; i < locales.length; i++)
                    {
                        if (db_locale.equals(locales[i].getCountry()))
                        {
                            if (db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0)
                            {
                                match = locales[i];
                                break;
                            }
                            else
                            {
                                if (match == null) match = locales[i];
                            }
                        }
                    }
                    if (match != null) Locale.setDefault(match);
                }
            }

            // The default pool is registered under "" only for a positive count.
            if (amax.intValue() > 0)
            {
                DBConnectionPool pool = makeConnectionPool("", amax);
                dbpool.put("", pool);
            }

            Enumeration en = GlobalVariable.variables();
            while (en.hasMoreElements())
            {
                String variable = en.nextElement().toString();

                // The bare "MAXCONNECTION" key has index 0 and is skipped, so only prefixed keys
                // reach this block. For example, "REPORT_MAXCONNECTION" set to "5" builds a
                // five-connection pool stored under "REPORT".
                if (variable.indexOf("MAXCONNECTION") > 0)
                {
                    // The section name is the text before "_MAXCONNECTION", so it may contain
                    // underscores itself.
                    int index = variable.indexOf("_MAXCONNECTION");
                    if (index > 0)
                    {
                        String maxstr = (String) GlobalVariable.getVariable(variable);
                        if (maxstr != null && maxstr.equals("") == false)
                        {
                            // A non-numeric value throws here and jumps to the outer catch, which
                            // ends the scan, so later sections get no pool.
                            amax = new Integer(maxstr);
                        }

                        if (amax.intValue() > 0)
                        {
                            String section = variable.substring(0, index);
                            DBConnectionPool pool = makeConnectionPool(section, amax);
                            dbpool.put(section, pool);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions are logged rather than thrown because this runs from the static
            // initialiser. Pools registered before the failure stay in dbpool.
            Trace.error(null, ex);
        }
    }

    /**
     * True when no pool was registered, for example when every MAXCONNECTION count is 0 or below.
     */
    public static boolean empty()
    {
        return dbpool.isEmpty();
    }

    public static synchronized void expire()
    {
        DBConnection.expire(null);
    }

    /**
     * A named section without both DRIVER and URL settings is ignored without error. The pool is
     * looked up by the original name, because registry keys carry no underscore.
     */
    public static synchronized void expire(String section)
    {
        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        if (section.equals("") == false)
        {
            section += "_";

            if (GlobalVariable.getVariable(section + "DRIVER") == null)
            {
                return;
            }

            if (GlobalVariable.getVariable(section + "URL") == null)
            {
                return;
            }
        }

        ConnectionPoolable pool = getPool(keepSection);

        if (pool != null)
        {
            pool.expire();
        }
    }


    /**
     * Appends this class's revision line to the text from VersionAdapter.
     */
    public String fetchVersion()
    {
        return super.fetchVersion() + DBConnection.class + "=$Revision: 1.10 $\n";
    }


    public static synchronized Connection getConnection() throws Exception
    {
        return DBConnection.getConnection(null);
    }


    /**
     * Returns a pooled connection if max connection > 0, otherwise always creates a new connection.
     *
     * @param section
     * @return Connection
     * @throws Exception
     */
    public static synchronized Connection getConnection(String section) throws Exception
    {
        // Logs the ConnectionSilo size on every request.
        Trace.info(new StringBuffer().append("connection silo size : ").append(ConnectionSilo.size()).toString());
        // FREEZING is looked up as "FREEZING" for the default section or "<section>_FREEZING". When it
        // is true, every request is refused with vendor code -20071117.
        boolean freezing = Boolean.valueOf("" + GlobalVariable.getVariable(((section == null || section.length() == 0) ? "" : section + "_") + "FREEZING")).booleanValue();
        // A missing FREEZING setting concatenates to "null", which Boolean.valueOf reads as false,
        // so the pool is not frozen.
        if (freezing)
        {
            throw new SQLException("Database pool is freezing", "DBPOOL", -20071117);
        }

        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        // A named section must define both DRIVER and URL or the request fails. The default
        // section needs neither, because the static defaults cover it.
        if (section.equals("") == false)
        {
            section += "_";

            if (GlobalVariable.getVariable(section + "DRIVER") == null)
            {
                throw new SQLException(new StringBuffer().append("Undefined driver for ").append("\"").append(keepSection).append("\"").toString());
            }

            if (GlobalVariable.getVariable(section + "URL") == null)
            {
                throw new SQLException(new StringBuffer().append("Undefined URL for ").append("\"").append(keepSection).append("\"").toString());
            }
        }

        Integer amax = null;

        try
        {
            // MAXCONNECTION is read again on each call, so changing the setting at runtime
            // switches between pooled and direct mode. For example, "REPORT_MAXCONNECTION" set to
            // "0" gives direct connections even while a REPORT pool exists.
            Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");

            if (object != null)
            {
                amax = new Integer(object.toString());
            }

        }
        catch (Exception e)
        {
            //ignore all..
        }

        if (amax == null)
        {
            amax = new Integer(MAXCONNECTION);
        }

        Trace.info(new StringBuffer().append("get connection(").append(keepSection).append(") : ").append(amax).toString());

        long ts1 = System.currentTimeMillis();

        try
        {

            if (amax.intValue() <= 0)
            {
                // Direct mode opens a fresh driver connection, wrapped in ConnectionAdapter.
                return DBConnection.getNewConnection(keepSection);
            }
            else
            {
                ConnectionPoolable pool = getPool(keepSection);

                if (pool != null)
                {
                    return pool.getConnection();
                }
                else
                {
                    // Reached when the count is positive but no pool is registered, for example
                    // when the setting was added after create ran. reset does not build pools for
                    // such sections either.
                    throw new SQLException(new StringBuffer().append("Database pool name '").append(keepSection).append("' is unrecognized").toString());
                }
            }
        }
        finally
        {
            // Runs even when the request throws, so the elapsed time is logged for failures too.
            long ts2 = System.currentTimeMillis();

            Trace.info(new StringBuffer().append("get connection(").append(keepSection).append(") usage = ").append((ts2 - ts1)).append(" msec.").toString());
        }
    }


    /**
     * Reads "<section>_ONLINE". A null section is concatenated as "null_ONLINE".
     */
    public static String getDomain(String section)
    {
        return (String) GlobalVariable.getVariable(section + "_ONLINE");
    }

    public static int getMaxRequest()
    {
        return DBConnection.getMaxRequest(null);
    }

    /**
     * Returns 0 when a named section lacks DRIVER or URL, or when no pool is registered. Otherwise
     * it returns the pool's own value.
     */
    public static int getMaxRequest(String section)
    {
        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        if (section.equals("") == false)
        {
            section += "_";

            if (GlobalVariable.getVariable(section + "DRIVER") == null)
            {
                return 0;
            }

            if (GlobalVariable.getVariable(section + "URL") == null)
            {
                return 0;
            }
        }

        ConnectionPoolable pool = getPool(keepSection);

        if (pool != null)
        {
            return pool.getMaxRequest();
        }
        else
        {
            return 0;
        }
    }

    /**
     * A named section reads "<section>_LOCALE" and the default section reads "DB_LOCALE". Matching
     * follows the same rules as create. Locale.setDefault changes the default locale for the whole
     * JVM.
     */
    public static void setDefaultLocale(String section)
    {
        String db_locale = (String) GlobalVariable.getVariable((section != null && section.length() > 0) ? (section + "_LOCALE") : "DB_LOCALE");

        if (db_locale != null && db_locale.trim().length() > 0)
        {
            String db_lang = null;
            int index = db_locale.indexOf("_");
            if (index > 0)
            {
                db_lang = db_locale.substring(0, index);
                db_locale = db_locale.substring(index + 1);
            }

            Locale[] locales = Locale.getAvailableLocales();
            Locale match = null;
            for (int i = 0; i < locales.length; i++)
            {
                if (db_locale.equals(locales[i].getCountry()))
                {
                    if (db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0)
                    {
                        match = locales[i];
                        break;
                    }
                    else
                    {
                        if (match == null) match = locales[i];
                    }
                }
            }
            if (match != null) Locale.setDefault(match);
        }

        Trace.debug("db locale = " + Locale.getDefault());
    }

    static synchronized Connection getNewConnection() throws Exception
    {
        return getNewConnection(null);
    }

    /**
     * Resolves the same fallbacks as getNewConnection. The password is read but the returned
     * Properties hold only driver, user and url.
     */
    public static java.util.Properties getProperties(String section) {
		if (section == null) {
			section = "";
		}

		if (section.equals("") == false) {
			section += "_";
		}

		String adriver = (String) GlobalVariable.getVariable(section + "DRIVER");
		if (adriver == null) {
			adriver = DRIVER;
		}

		String aurl = (String) GlobalVariable.getVariable(section + "URL");

		if (aurl == null) {
			aurl = URL;
		}

		String auser = (String) GlobalVariable.getVariable(section + "USER");

		if (auser == null) {
			auser = USER;
		}

		String apassword = (String) GlobalVariable.getVariable(section + "PASSWORD");

		if (apassword == null) {
			apassword = PASSWORD;
		}

    	java.util.Properties p = new Properties();
    	p.put("driver", adriver);
    	p.put("user", auser);
    	p.put("url", aurl);

		return p;
	}

	/**
	 * Opens an unpooled connection with the section's settings and defaults. Unlike getConnection,
	 * it needs no DRIVER or URL setting for a named section.
	 */
	private static synchronized Connection getNewConnection(String section) throws Exception
	{
        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        if (section.equals("") == false)
        {
            section += "_";
        }

        String adriver = (String) GlobalVariable.getVariable(section + "DRIVER");
        if (adriver == null)
        {
            adriver = DRIVER;
        }

        String aurl = (String) GlobalVariable.getVariable(section + "URL");

        if (aurl == null)
        {
            aurl = URL;
        }

        String auser = (String) GlobalVariable.getVariable(section + "USER");

        if (auser == null)
        {
            auser = USER;
        }

        String apassword = (String) GlobalVariable.getVariable(section + "PASSWORD");

        if (apassword == null)
        {
            apassword = PASSWORD;
        }

        java.util.Properties p = new Properties();
        p.put("driver", adriver);
        p.put("user", auser);
        p.put("url", aurl);

        // Reapplies the section's locale before every new connection is opened.
        setDefaultLocale(keepSection);

        // Loads the driver class so that it can register itself with DriverManager before the
        // connection is requested.
        Class.forName(adriver);

        Connection connection = DriverManager.getConnection(aurl, auser, apassword);

        // Every new connection is set to READ_COMMITTED with auto-commit on, whatever the driver
        // defaults are.
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        connection.setAutoCommit(true);

        Trace.debug(new StringBuffer().append("create new connection in getNewConnection : ").append(connection).toString());


        // The adapter keeps the unsuffixed section name and the properties. release closes
        // adapters directly instead of passing them to DBRelease.
        return new ConnectionAdapter(connection, keepSection, p);
    }

    /**
     * A null section maps to the default pool "". Returns null when no pool is registered for the
     * name.
     */
    public static ConnectionPoolable getPool(String section)
    {
        if (section == null)
        {
            section = "";
        }

        return (ConnectionPoolable) dbpool.get(section);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter the registry
     * itself.
     */
    public static Hashtable getPools()
    {
        return dbpool;
    }

    /**
     * Returns null when the section has no pool, rather than an empty iterator.
     */
    public static Iterator iterator(String section)
    {
        if (section == null)
        {
            section = "";
        }

        ConnectionPoolable pool = (ConnectionPoolable) dbpool.get(section);
        if (pool != null)
        {
            return pool.iterator();
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds a manager with the same setting fallbacks as makeConnectionPool, but does not
     * register it anywhere.
     */
    static DBConnectionManager getConnectionManager(String section)
    {
        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        if (section.equals("") == false)
        {
            section += "_";
        }

        String adriver = (String) GlobalVariable.getVariable(section + "DRIVER");
        if (adriver == null)
        {
            adriver = DRIVER;
        }

        String aurl = (String) GlobalVariable.getVariable(section + "URL");

        if (aurl == null)
        {
            aurl = URL;
        }

        String auser = (String) GlobalVariable.getVariable(section + "USER");

        if (auser == null)
        {
            auser = USER;
        }

        String apassword = (String) GlobalVariable.getVariable(section + "PASSWORD");

        if (apassword == null)
        {
            apassword = PASSWORD;
        }

        return new DBConnectionManager(aurl, auser, apassword, adriver, keepSection);
    }


    /**
     * Builds a DBConnectionManager and a DBConnectionPool for the section, with maxConnection as
     * both pool limits, then constructs a DBConnectionFactory with the manager and pool. It then
     * fills the pool to its starting size.
     */
    private static DBConnectionPool makeConnectionPool(String section, int maxConnection) throws Exception
    {
        String keepSection = section;

        if (section == null)
        {
            section = "";
        }

        if (section.equals("") == false)
        {
            section += "_";
        }

        String adriver = (String) GlobalVariable.getVariable(section + "DRIVER");
        if (adriver == null)
        {
            adriver = DRIVER;
        }

        String aurl = (String) GlobalVariable.getVariable(section + "URL");
        if (aurl == null)
        {
            aurl = URL;
        }

        String auser = (String) GlobalVariable.getVariable(section + "USER");
        if (auser == null)
        {
            auser = USER;
        }

        String apassword = (String) GlobalVariable.getVariable(section + "PASSWORD");
        if (apassword == null)
        {
            apassword = PASSWORD;
        }

        Long dbtimeout = null;
        try
        {
            Object object = GlobalVariable.getVariable(section + "DB_TIMEOUT");

            // DB_TIMEOUT may be stored as a Long or as a numeric string. An unparsable value
            // leaves dbtimeout null, so the DB_TIMEOUT field applies.
            if (object instanceof Long)
            {
                dbtimeout = (Long) object;
            }
            else if (object != null)
            {
                try
                {
                    dbtimeout = new Long(object.toString());
                }
                catch (Exception ex)
                {
                    //ignore it..
                }
            }

        }
        catch (Exception ex)
        {
            //ignore it..
        }

        Integer atimeout = null;

        try
        {
            Object object = GlobalVariable.getVariable(section + "TIMEOUT");

            // TIMEOUT may be stored as an Integer or as a numeric string. An unparsable value
            // falls back to the TIMEOUT field, -1 by default.
            if (object instanceof Integer)
            {
                atimeout = (Integer) object;
            }
            else if (object != null)
            {
                try
                {
                    atimeout = new Integer(object.toString());
                }
                catch (Exception ex)
                {
                    //ignore it..
                }
            }
        }
        catch (Exception ex)
        {
            //ignore it..
        }

        if (dbtimeout == null)
        {
            dbtimeout = new Long(DBConnection.DB_TIMEOUT);
        }

        if (atimeout == null)
        {
            atimeout = new Integer(DBConnection.TIMEOUT);
        }

        DBConnectionManager manager = new DBConnectionManager(aurl, auser, apassword, adriver, keepSection);

		DBConnectionPool pool = new DBConnectionPool(null, keepSection, maxConnection, atimeout.longValue(), maxConnection);

		new DBConnectionFactory(manager, pool, true, 2);

		long c1 = System.currentTimeMillis();

		// By default one object is added at build time. MAXIMIZE_POOL set to "true", in any letter
		// case, fills the pool up front, so a maxConnection of 10 means ten addObject calls. An
		// addObject failure propagates to the caller.
		int maxconn = 1;

		Object object = GlobalVariable.getVariable(section + "MAXIMIZE_POOL");

		if (object != null && "true".equalsIgnoreCase(object.toString()))

		{
			maxconn = maxConnection;
		}

		for (int i = 0; i < maxconn; i++) {
			pool.addObject();
		}

		long c2 = System.currentTimeMillis();

		// Logs the build time with added and maximum counts, for example "(1:10)".
		Trace.debug(null, new StringBuffer().append("create time (").append(keepSection).append(") : ").append((c2 - c1)).append(" (").append(maxconn).append(":").append(maxConnection).append(")").toString());

		return pool;
	}

	public static void release(Connection connection)
	{
		// ConnectionAdapter instances are closed here, and close failures are ignored. Any other
		// connection is passed to DBRelease with a null session.
		if (connection instanceof ConnectionAdapter)
		{
			try
			{
				connection.close();
			}
			catch (Exception ex)
			{
				//ignore it...
			}

			return;
		}

		release(connection, null);
	}

	/**
	 * Wraps the connection and session in a DBRelease and calls its start method.
	 */
	public static void release(Connection connection, String session)
	{
		DBRelease db = new DBRelease(connection, session);
		db.start();
	}
	
	public static synchronized void reset()
	{
		reset(null);
	}
	
	/**
	 * Rebuilds one section's pool from its current settings. Only a section that already has a
	 * pool is touched, so reset cannot create a pool that create skipped. For example, changing
	 * REPORT_MAXCONNECTION from 5 to 8 puts a new eight-connection pool in place, and changing it
	 * to 0 removes the pool.
	 */
	public static synchronized void reset(String section)
	{
		String keepSection = section;

		if (section == null)
		{
			section = "";
		}

		if (section.equals("") == false)
		{
			section += "_";

			if (GlobalVariable.getVariable(section + "DRIVER") == null)
			{
				return;
			}

			if (GlobalVariable.getVariable(section + "URL") == null)
			{
				return;
			}
		}

		ConnectionPoolable pool = getPool(keepSection);

		if (pool != null)
		{
			int amax = MAXCONNECTION;

			// A missing MAXCONNECTION falls back to the static default, as getConnection does; with
			// no count left the pool is removed from the map and closed.
			Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");

			// MAXCONNECTION may be stored as an Integer or as a numeric string. An unparsable
			// value keeps the static default.
			if (object instanceof Integer)
			{
				amax = ((Integer) object).intValue();
			}
			else if (object != null)
			{
				try
				{
					amax = Integer.parseInt(object.toString());
				}
				catch (Exception ex)
				{
					//ignore all..
				}
			}

			if (amax > 0)
			{
				try
				{
					// A null section is stored under "", the default pool's key.
					if( keepSection == null )
					{
						keepSection = "";
					}
					
					// The new pool goes into the map before the old pool is closed, so lookups
					// made after the put receive the new pool.
					dbpool.put(keepSection, makeConnectionPool(keepSection, amax));
				}
				catch (Exception ex)
				{
					// The old pool stays open and registered when the new one cannot be built.
					ex.printStackTrace();
					return;
				}
			}
			else
			{
				dbpool.remove(keepSection == null ? "" : keepSection);
			}

			try
			{
				// The old pool is closed only once it is replaced or removed.
				pool.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * With a registered pool, the connection goes back through returnObject. With none, an adapter
	 * has its release flag cleared before it is closed, and any exception from that step is
	 * ignored. A null section means the default pool.
	 */
	public static void returning(Connection connection, String section) throws Exception
	{
		Trace.debug(null, new StringBuffer().append("returning connection (").append(section).append(") : ").append(connection).toString());

        ConnectionPoolable pool = getPool(section);
        if (pool != null)
        {
            pool.returnObject(connection);
        }
        else
        {
            try
            {
                if (connection instanceof ConnectionAdapter)
                {
                    ((ConnectionAdapter) connection).setRelease(false);
                }
                connection.close();
            }
            catch (Exception ex)
            {
                //ignore this exception
            }
        }
    }

}
