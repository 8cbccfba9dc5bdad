/*
 * Holds one JDBC connection pool per configuration section in a static map, built once when the
 * class loads from GlobalVariable settings: MAXCONNECTION for the default section, keyed "", and
 * <section>_MAXCONNECTION for each named one. getConnection checks the section's FREEZING flag and
 * settings. It then either opens a fresh connection through getNewConnection when the section's
 * count is zero or less, or borrows one from the pool. release and returning give connections
 * back; release uses a DBRelease thread for connections that are not ConnectionAdapters. Each
 * section's DRIVER, URL, USER and PASSWORD variables override built-in defaults, while expire,
 * reset and clear act on pools already in the map.
 */
package com.fs.bean.misc;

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

/**
 * pool management
 */
public class DBPool extends VersionAdapter
{

  /**
   * Fallback settings used by getNewConnection and makeConnectionPool for any of DRIVER, URL, USER
   * or PASSWORD that a section leaves undefined; URL is assembled from IP, PORT and DATABASE once
   * at class load, so changing those fields later would not change it.
   */
  private static String     DRIVER     = "com.mysql.jdbc.Driver";
  private static String     IP         = "127.0.0.1";
  private static String     PORT       = "3306";
  private static String     DATABASE   = "develop";
  private static String     URL        = "jdbc:mysql://" + IP + ":" + PORT + "/" + DATABASE;
  private static String     USER       = "root";
  private static String     PASSWORD   = "";

  /**
   * Pools keyed by section name, with "" for the default section; within this class entries are
   * added by create and reset, and removed only by reset when a section's count drops to zero.
   */
  private static Hashtable  dbpool     = new Hashtable();

  public static int         TIMEOUT    = 3000;
  public static int         MAXROUND   = 10;
  /**
   * Default pool size used when no MAXCONNECTION variable parses; at 0 or below no pool is built
   * and getConnection opens a fresh connection on each call.
   */
  public static int         MAXCONNECTION  = 0;
  public static int         DB_TIMEOUT = 28800000;
  public static int         MAX_EXECUTION  = 200;

  private DBPool()
  {
  }

  /**
   * Pools are built once on class load; create logs and swallows any exception, so a bad setting
   * can leave some or all sections without a pool, which empty() and a null from getPool reveal.
   */
  static
  {
    create();
  }

  /**
   * Clears each pool's contents but keeps the map entries, so later getPool calls still find the
   * same pool objects.
   */
  public static void clear()
  {
    if(dbpool != null)
    {
      Iterator iter = dbpool.values().iterator();
      while(iter.hasNext())
      {
        ConnectionPool pool = (ConnectionPool)iter.next();
        if(pool != null)
        {
          pool.clear();
        }
      }
    }
  }

  protected static void create()
  {
    try
    {
      Trace.debug(null, "create data base pool @ " + new Date());
      Integer amax = null;
      try
      {
        // A value that is not a whole number is ignored and falls back to MAXCONNECTION, so "ten"
        // gives 0 and no default pool is made.
        Object object = GlobalVariable.getVariable("MAXCONNECTION");
        if(object != null)
        {
          amax = new Integer(object.toString());
        }
      } catch(Exception ex) {}
      if(amax == null)
      {
        amax = new Integer(MAXCONNECTION);
      }

      String db_locale = (String)GlobalVariable.getVariable("DB_LOCALE");
      if(db_locale != null && db_locale.trim().length() > 0)
      {
        String db_lang = null;

        // DB_LOCALE may be "lang_COUNTRY" or just "COUNTRY"; the available locale with that country
        // and language, and no variant, becomes the JVM default, else the first with that country.
        int index = db_locale.indexOf("_");
        if(index > 0)
        {
          db_lang = db_locale.substring(0, index);
          db_locale = db_locale.substring(index + 1);
        }
        Locale locales[] = Locale.getAvailableLocales();
        Locale match = null;
        for(int i=0;i<locales.length;i++)
        {
          if(db_locale.equals(locales[i].getCountry()))
          {
            if(db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0)
            {
              match = locales[i];
              break;
            } else {
              if(match == null) match = locales[i];
            }
          }
        } // end for i
        if(match != null) Locale.setDefault(match);
      }
    
      ConnectionPool pool = null;

      if(amax.intValue() > 0)
      {
        pool = makeConnectionPool("", amax);
        dbpool.put("", pool);
      }

      for(Enumeration en=GlobalVariable.variables();en.hasMoreElements();)
      {
        String variable = en.nextElement().toString();
        // indexOf > 0 skips the plain "MAXCONNECTION" key, so only prefixed names such as
        // "ORA_MAXCONNECTION" give section "ORA", the text before "_MAXCONNECTION".
        if(variable.indexOf("MAXCONNECTION") > 0)
        {
          int index = variable.indexOf("_MAXCONNECTION");
          if(index > 0)
          {
            // An empty or missing value keeps whatever amax already holds, the default count or
            // the previous section's; a non-numeric value throws and ends the whole loop through
            // the outer catch.
            String maxstr = (String)GlobalVariable.getVariable(variable);
            if(maxstr != null && !maxstr.equals(""))
            {
              amax = new Integer(maxstr);
            }
            if(amax.intValue() > 0)
            {
              String section = variable.substring(0, index);
              pool = makeConnectionPool(section, amax);
              dbpool.put(section, pool);
            }
          }
        }
      }
    } catch(Exception ex) {
      Trace.error(null, ex);
    }
  }

  public static boolean empty()
  {
    return(dbpool.isEmpty());
  }

  public static synchronized void expire()
  {
    expire(null);
  }

  /**
   * For a named section both <section>_DRIVER and <section>_URL must be set, else nothing happens;
   * the default section skips that check, and the pool lookup uses the original name, e.g. "ORA",
   * not the "ORA_" prefix.
   */
  public static synchronized void expire(String section)
  {
    String keepSection = section;

    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section += "_";
      if(GlobalVariable.getVariable(section + "DRIVER") == null)
      {
        return;
      }
      if(GlobalVariable.getVariable(section + "URL") == null)
      {
        return;
      }
    }

    ConnectionPoolable pool = getPool(keepSection);

    if(pool != null)
    {
      pool.expire();
    }
  } // end expire

  public String fetchVersion()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.fetchVersion())
      .append(DBPool.class).append("=$Revision: 1.10 $\n");
    return(sb.toString());
  }

  /**
   * get connection from pool
   */
  public static synchronized Connection getConnection() throws Exception
  {
    return(getConnection(null));
  }

  /**
   * get connection from pool
   */
  public static synchronized Connection getConnection(String section) throws Exception
  {
    Trace.info("connection silo size : " + ConnectionSilo.size());

    // The freeze flag is looked up as "FREEZING" for the default section or "<section>_FREEZING",
    // like the other section variables.
    boolean freezing = Boolean.valueOf(String.valueOf(GlobalVariable.getVariable((section == null || section.equals("") ? "" : section + "_") + "FREEZING"))).booleanValue();
    if(freezing)
    {
      throw(new SQLException("Database pool is freezing", "DBPOOL", -20071117));
    }

    String keepSection = section;

    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section = section + "_";
      if(GlobalVariable.getVariable(section + "DRIVER") == null)
      {
        throw(new SQLException("Undefined driver for \"" + keepSection + "\""));
      }
      if(GlobalVariable.getVariable(section + "URL") == null)
      {
        throw(new SQLException("Undefined URL for \"" + keepSection + "\""));
      }
    }
    // Same count rules as create: a missing or non-numeric value falls back to MAXCONNECTION.
    Integer amax = null;
    try
    {
      Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");
      if(object != null)
      {
        amax = new Integer(object.toString());
      }
    } catch(Exception ex) {}
    if(amax == null)
    {
      amax = new Integer(MAXCONNECTION);
    }

    Trace.info("get connection(" + keepSection + ") : " + amax);

    long ts1 = System.currentTimeMillis();
    try
    {
      if(amax.intValue() <= 0) // no connection pool, return new connection
      {
        return(getNewConnection(keepSection));
      } else {
        // A positive count with no pool in the map, such as one whose creation failed at load, is
        // reported as an error instead of opening a bare connection.
        ConnectionPoolable pool = getPool(keepSection);
        if(pool == null)
        {
          throw(new SQLException("Database pool name '" + keepSection + "' is unrecognized"));
        }
        return(pool.getConnection());
      }
    } finally {
      // Runs in finally, so the time taken is logged whether a connection was returned or an
      // exception thrown.
      long ts2 = System.currentTimeMillis();
      Trace.info("get connection(" + keepSection + ") usage = " + (ts2 - ts1) + " msec.");
    } // end try
  } // end getConnection

  public static String getDomain(String section)
  {
    // String.valueOf turns a null section into "null", so the key read is "null_ONLINE"; section
    // "ORA" reads "ORA_ONLINE".
    return((String)GlobalVariable.getVariable(String.valueOf(section) + "_ONLINE"));
  }

  public static int getMaxRequest()
  {
    return(getMaxRequest(null));
  }

  /**
   * Returns 0 when a named section lacks DRIVER or URL or when the section has no pool; otherwise
   * the pool's own figure.
   */
  public static int getMaxRequest(String section)
  {
    String keepSection = section;
    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section = section + "_";
      if(GlobalVariable.getVariable(section + "DRIVER") == null)
      {
        return(0);
      }
      if(GlobalVariable.getVariable(section + "URL") == null)
      {
        return(0);
      }
    }
    ConnectionPoolable pool = getPool(keepSection);
    if(pool != null)
    {
      return(pool.getMaxRequest());
    }
    return(0);
  }

  /**
   * Reads <section>_LOCALE for a named section or DB_LOCALE otherwise and matches it as create
   * does, so "en_US" prefers the locale with language en, country US and no variant; the result
   * replaces the JVM-wide default, affecting every thread.
   */
  public static void setDefaultLocale(String section)
  {
    String db_locale = (String)GlobalVariable.getVariable(section != null && section.length() > 0 ? section + "_LOCALE" : "DB_LOCALE");
    if(db_locale != null && db_locale.trim().length() > 0)
    {
      String db_lang = null;

      int index = db_locale.indexOf("_");
      if(index > 0)
      {
        db_lang = db_locale.substring(0, index);
        db_locale = db_locale.substring(index + 1);
      }
      Locale locales[] = Locale.getAvailableLocales();
      Locale match = null;
      for(int i=0;i<locales.length;i++)
      {
        if(db_locale.equals(locales[i].getCountry()))
        {
          if(db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0)
          {
            match = locales[i];
            break;
          } else {
            if(match == null) match = locales[i];
          }
        }
      } // end for i
      if(match != null) Locale.setDefault(match);
    } // end if db_locale
    Trace.debug("db locale = " + Locale.getDefault());
  }

  /**
   * inner simple connection
   */
  synchronized static Connection getNewConnection() throws Exception
  {
    return(getNewConnection(null));
  }

  /**
   * return a new Connection of Database
   */
  private static synchronized Connection getNewConnection(String section) throws Exception
  {

    // Driver, URL, user and password each fall back to their static default independently, so a
    // section may override just its URL; the Properties carry driver, user and URL, but not the
    // password, into the ConnectionAdapter.
    String keepSection = section;
    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section += "_";
    }

    String adriver = (String)GlobalVariable.getVariable(section + "DRIVER");
    if(adriver == null)
    {
      adriver = DRIVER;
    }
    String aurl = (String)GlobalVariable.getVariable(section + "URL");
    if(aurl == null)
    {
      aurl = URL;
    }
    String auser = (String)GlobalVariable.getVariable(section + "USER");
    if(auser == null)
    {
      auser = USER;
    }
    String apassword = (String)GlobalVariable.getVariable(section + "PASSWORD");
    if(apassword == null)
    {
      apassword = PASSWORD;
    }

    Properties p = new Properties();
    p.put("driver", adriver);
    p.put("user", auser);
    p.put("url", aurl);

    // Runs before connecting, so the section's locale is already the JVM default when the
    // connection is opened.
    setDefaultLocale(keepSection);

    Class.forName(adriver);
    Connection connection = DriverManager.getConnection(aurl, auser, apassword);
    // Every fresh connection is set to read-committed isolation and auto-commit before it is
    // wrapped with its section name.
    connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    connection.setAutoCommit(true);
    Trace.debug("create new connection in getNewConnection : " + connection);
    return(new ConnectionAdapter(connection, keepSection, p));
  } // end getNewConnection

  public static ConnectionPoolable getPool(String section)
  {
    if(section == null)
    {
      section = "";
    }
    return((ConnectionPoolable)dbpool.get(section));
  }

  /**
   * Returns the live map, not a copy, so changes made through it affect getPool and getConnection.
   */
  public static Hashtable getPools()
  {
    return(dbpool);
  }

  /**
   * Returns null, not an empty iterator, when the section has no pool.
   */
  public static Iterator iterator(String section)
  {
    if(section == null)
    {
      section = "";
    }
    ConnectionPoolable pool = (ConnectionPoolable)dbpool.get(section);
    if(pool != null)
    {
      return(pool.iterator());
    }
    return(null);
  }

  /**
   * make connection pool
   */
  private static ConnectionPool makeConnectionPool(String section, int maxConnection) throws Exception
  {

    String keepSection = section;
    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section += "_";
    }

    int maxconn;

    String adriver = (String)GlobalVariable.getVariable(section + "DRIVER");
    if(adriver == null)
    {
      adriver = DRIVER;
    }
    String aurl = (String)GlobalVariable.getVariable(section + "URL");
    if(aurl == null)
    {
      aurl = URL;
    }
    String auser = (String)GlobalVariable.getVariable(section + "USER");
    if(auser == null)
    {
      auser = USER;
    }
    String apassword = (String)GlobalVariable.getVariable(section + "PASSWORD");
    if(apassword == null)
    {
      apassword = PASSWORD;
    }
    Long dbtimeout = null;
    try
    {
      Object object = GlobalVariable.getVariable(section + "DB_TIMEOUT");
      if(object instanceof Long)
      {
        dbtimeout = (Long)object;
      } else if(object != null) {
        try
        {
          dbtimeout = new Long(object.toString());
        } catch(Exception ex) {}
      }
    } catch(Exception ex) {}
    // TIMEOUT may be stored as an Integer or as text; a missing value or text that fails to parse
    // falls back to the static TIMEOUT.
    Integer atimeout = null;
    try
    {
      Object object = GlobalVariable.getVariable(section + "TIMEOUT");
      if(object instanceof Integer)
      {
        atimeout = (Integer)object;
      } else if(object != null) {
        try
        {
          atimeout = new Integer(object.toString());
        } catch(Exception ex) {}
      }
    } catch(Exception ex) {}
    if(dbtimeout == null)
    {
      dbtimeout = new Long(DB_TIMEOUT);
    }
    if(atimeout == null)
    {
      atimeout = new Integer(TIMEOUT);
    }

    ConnectionManager manager = new ConnectionManager(aurl, auser, apassword, adriver, keepSection);
    ConnectionPool pool = new ConnectionPool(null, keepSection,
                                             maxConnection,
                                             atimeout.longValue(),
                                             maxConnection);
    // object factory supplying connections to the pool
    new ConnectionFactory(manager, pool, true, 2);

    long c1 = System.currentTimeMillis();

    // Only one connection is opened up front unless <section>_MAXIMIZE_POOL reads "true" in any
    // case, in which case a count of 10 makes 10 addObject calls before fillup runs.
    maxconn = 1;

    Object object = GlobalVariable.getVariable(section + "MAXIMIZE_POOL");
    if(object != null && "true".equalsIgnoreCase(object.toString()))
    {
      maxconn = maxConnection;
    }
    for(int i=0;i<maxconn;i++)
    {
      pool.addObject();
    }

    pool.fillup();
    long c2 = System.currentTimeMillis();

    Trace.debug("create time (" + keepSection + ") : " + (c2 - c1) + " (" + maxconn + ":" + maxConnection + ")");

    return(pool);
  } // end makeConnectionPool

  /**
   * Release connection to connection pool
   */
  public static void release(Connection connection)
  {

    // Adapter-wrapped connections are closed directly on the caller's thread; any other connection
    // goes to a DBRelease thread for the default section.
    if(connection instanceof ConnectionAdapter)
    {
      try
      {
        connection.close();
      } catch(Exception ex) {}
      return;
    }

    release(connection, null);
  }

  public static void release(Connection connection, String section)
  {
    // Returns at once; the new thread does the hand-back, so its errors never reach the caller.
    DBRelease db = new DBRelease(connection, section);
    db.start();
  }

  public static synchronized void reset()
  {
    reset(null);
  }

  /**
   * Closes the section's pool and builds a new one from current settings, so a changed
   * MAXCONNECTION or URL takes effect; does nothing when the section has no pool or, for a named
   * section, lacks DRIVER or URL.
   */
  public static synchronized void reset(String section)
  {
    String keepSection = section;

    if(section == null)
    {
      section = "";
    }
    if(!section.equals(""))
    {
      section += "_";
      if(GlobalVariable.getVariable(section + "DRIVER") == null)
      {
        return;
      }
      if(GlobalVariable.getVariable(section + "URL") == null)
      {
        return;
      }
    }

    ConnectionPoolable pool = getPool(keepSection);

    if(pool != null)
    {
      try
      {
        pool.close();
      } catch(Exception ex) {
        ex.printStackTrace();
      }
      int amax = MAXCONNECTION;
      // A missing MAXCONNECTION falls back to the static default, as getConnection does; with no
      // count left the closed pool is removed from the map.
      Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");
      if(object instanceof Integer)
      {
        amax = ((Integer)object);
      } else if(object != null) {
        try
        {
          amax = Integer.parseInt(object.toString());
        } catch(Exception ex) {}
      }
      if(amax > 0)
      {
        try
        {
          // The map key is "" for the default section, matching getPool.
          if(keepSection == null) keepSection = "";
          pool = makeConnectionPool(keepSection, amax);
          dbpool.put(keepSection, pool);
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      } else {
        dbpool.remove(keepSection == null ? "" : keepSection);
      }
    }
  } // end reset

  /**
   * Release connection to connection pool
   */
  public static void returning(Connection connection, String section) throws Exception
  {
    // With no pool for the section the connection is closed instead of pooled, after its adapter's
    // release flag is cleared; close errors are ignored.
    Trace.debug(null, "returning connection (" + section + ") : " + connection);
    ConnectionPoolable pool = getPool(section);
    if(pool != null)
    {
      pool.returnObject(connection);
    } else {
      try
      {
        if(connection instanceof ConnectionAdapter)
        {
          ((ConnectionAdapter)connection).setRelease(false);
        }
        connection.close();
      } catch(Exception ex) {}
    } // end if
  } // end returning
} // end DBPool
