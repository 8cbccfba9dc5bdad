package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

public class DBLog extends com.fs.dev.version.VersionAdapter implements Serializable
{

  // class constants ///////////////////////////////////////////////////////////
 
  /**
   * Database update mode : delete mode
   */
  public static final String DELETE_MODE = "D";

  /**
   * Database update mode : update mode
   */
  public static final String UPDATE_MODE = "U";

  /**
   * Database update mode : insert mode
   */
  public static final String INSERT_MODE = "A";

  // class variables ///////////////////////////////////////////////////////////

  private int max_fields = 8; // Number of log fields in table.
  private String new_oldlogfield = 
      "s_logsysdate,s_logeditdate,s_loguserid,s_logprogname,s_logaction,s_logseqno,s_logoldflag,";
  private String new_logfield    = 
      "s_logsysdate,s_logeditdate,s_loguserid,s_logprogname,s_logaction,s_logseqno,s_logoldflag,s_loguserbranch,";
  private String oldlogfield = 
      "logsysdate,logeditdate,loguserid,logprogname,logaction,logseqno,logoldflag,";
  private String logfield    = 
      "logsysdate,logeditdate,loguserid,logprogname,logaction,logseqno,logoldflag,loguserbranch,";

  private java.sql.Connection conn = null;

  private String userid = null;
  private String branch = null;
  private boolean logging = true;
  private int numOfField = max_fields;
  private int offset = 0;
  private boolean allowAction = false;
  private boolean newTransaction = false;
  private boolean newSchemas = false;
  private String section = null;

  // constructor ///////////////////////////////////////////////////////////////

  /**
   * constructor
   * @param conn database connection
   * @param usr user, optionally in the form user@branch
   */
  public DBLog(java.sql.Connection conn,String usr)
  {
    this(conn, usr, null, null);
  }

  /**
   * constructor
   * @param conn database connection
   * @param usr user, optionally in the form user@branch
   * @param branch branch
   */
  public DBLog(java.sql.Connection conn, String usr, String branch) 
  {
    this(conn, usr, branch, null);
  }

  /**
   * constructor
   * @param conn database connection
   * @param usr user, optionally in the form user@branch
   * @param branch branch
   * @param section section
   */
  public DBLog(java.sql.Connection conn, 
               String usr, 
               String branch, 
               String section)
  {
    this.conn = conn;
    this.branch = branch;
    this.section = section;
    // setUserid must run after the branch is assigned, so that a branch embedded in the user name
    // takes precedence.
    setUserid(usr);
    // initialize reads the section's settings. It must run after section and conn are set, because
    // it falls back to the connection's section when none is given.
    initialize();
  }
	
 /**
  * constructor
  * @param parent the parent object
  * @param conn database connection
  * @param usr user, optionally in the form user@branch
  */
  public DBLog(RelatableInterface parent,
               java.sql.Connection conn,
               String usr)
  {
    this(parent, conn, usr, null, null);
  }

  /**
   * constructor
   * @param parent the parent object
   * @param conn database connection
   * @param usr user, optionally in the form user@branch
   * @param branch branch
   */
  public DBLog(RelatableInterface parent,
               java.sql.Connection conn,
               String usr, 
               String branch)
  {
    this(parent, conn, usr, branch, null);
  }

  /**
   * constructor
   * @param parent the parent object
   * @param conn database connection
   * @param usr user, optionally in the form user@branch
   * @param branch branch
   * @param section section
   */
  public DBLog(RelatableInterface parent,
               java.sql.Connection conn,
               String usr, 
               String branch, 
               String section)
  {
    super(parent);
    this.conn = conn;
    this.branch = branch;
    this.section = section;
    setUserid(usr);
    initialize();
  }

  // class methods /////////////////////////////////////////////////////////////

  /**
   * get database connection
   * @param section section name used as prefix of the connection settings
   * @param pool take the connection from the connection pool
   * @return database connection
   * @throws Exception When create connection failed
   */
  public static java.sql.Connection getNewConnection(String section,
                                                     boolean pool)
      throws Exception
  {
    // Pooled connections skip the per-section settings lookup entirely.
    if (pool)
      return DBConnection.getConnection(section);

    // Each setting is looked up under the section name plus "_", for example "SEC_USER". A null or
    // empty section uses the bare key "USER".
    String user = (String)GlobalVariable.getVariable(
       (((section != null && section.length() > 0) ? 
           section.concat("_") : "")).concat("USER"));
    String password = (String)GlobalVariable.getVariable(
       (((section != null && section.length() > 0) ? 
           section.concat("_") : "")).concat("PASSWORD"));
    String url = (String)GlobalVariable.getVariable(
       (((section != null && section.length() > 0) ? 
           section.concat("_") : "")).concat("URL"));
    String driver = (String)GlobalVariable.getVariable(
       (((section != null && section.length() > 0) ? 
           section.concat("_") : "")).concat("DRIVER"));

    // driver is not defined for this section.
    if (driver == null)
    {
      throw new SQLException(
          "Driver name is not specified (".concat(String.valueOf(section)).concat(")"));
    }

    if (user == null)
    {
      throw new SQLException(
          "User is not specified (".concat(String.valueOf(section)).concat(")"));
    }

    if (password == null)
    {
      throw new SQLException(
          "Password is not defined (".concat(String.valueOf(section)).concat(")"));
    }

    if (url == null)
    {
      throw new SQLException(
          "URL is not specified (".concat(String.valueOf(section)).concat(")"));
    }

    // The driver class is loaded before DriverManager is asked for a connection, so that a driver
    // that registers itself when loaded is available.
    Class.forName(driver);
    Properties p = new Properties();
    p.put("driver", driver);
    p.put("user", user);
    p.put("url", url);
    // The password is kept out of the traced properties and is passed only to DriverManager.
    Trace.info(p);
    ConnectionAdapter conn = 
        new ConnectionAdapter(DriverManager.getConnection(url, 
                                                          user,
                                                          password),
                              section,
                              p);
    // The connection is marked so that it is not released back to a pool, since it was opened
    // directly.
    conn.setRelease(false);
    return conn;
  }

  /**
   * demostration main method.
   */
  public static void main(String[] arg)
  {
    try
    {
      String section = null;
      if (arg.length > 0) section = arg[0];
      String[] afields = {"field1","field2","field3"};
      Vector[] arecs = new Vector[1];
      arecs[0] = new Vector();
      arecs[0].addElement("A");
      arecs[0].addElement("B");
      arecs[0].addElement("C");
      
      Vector[] brecs = new Vector[1];
      brecs[0] = new Vector();
      brecs[0].addElement("X");
      brecs[0].addElement("Y");
      brecs[0].addElement("Z");
      
      java.sql.Date logondate = new Date(System.currentTimeMillis());
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      // A counter of -1 makes execute read the next sequence number from the table on first use.
      DBCounter max = new DBCounter(-1);
      java.sql.Connection conn = 
          DBLog.getNewConnection(section, false);
      DBLog log = new DBLog(conn, "demo");
      log.execute("ldemo",
                  "demo001",
                  logondate,
                  UPDATE_MODE,
                  afields,
                  arecs,
                  brecs,
                  timestamp,
                  max);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // methods ///////////////////////////////////////////////////////////////////

  private KnSQL assignParameter(String tabname,
                                String prog,
                                java.sql.Date logon, 
                                String action,
                                String sql,
                                Timestamp sysdate)
      throws java.sql.SQLException
  {
    KnSQL knsql = new KnSQL(this, sql);
    knsql.setUsingStatement(false);
    // The two date parameters are bound only when offset is not negative. At offset -2 the
    // statement has no date placeholders.
    if (offset >= 0)
    { 
      knsql.setParameter(1, sysdate);
      knsql.setParameter(2, logon);
    }
    knsql.setParameter(3 + offset, userid);
    knsql.setParameter(4 + offset, prog);
    knsql.setParameter(5 + offset, action);
    // The branch column is bound only when the full log column set is in use. This is parameter 8
    // in the default layout, or 6 when dates come from the database.
    if (numOfField == max_fields)
      knsql.setParameter(8 + offset, branch);

    System.out.println("offset = "  + offset);
    System.out.println("parameter 1 = "  + sysdate);
    System.out.println("parameter 2 = "  + logon);
    System.out.println("parameter 3 = "  + userid);
    System.out.println("parameter 4 = "  + prog);
    System.out.println("parameter 5 = "  + action);
    System.out.println("parameter 8 = "  + branch);

    return knsql;
  }

  private boolean checkVariable(String action, String[] fieldname, Vector[] value) throws java.sql.SQLException
  {
    // The field-name count is checked against the first record only. The loop below then requires
    // every record to match that first record's size.
    if (fieldname != null && (fieldname.length != value[0].size()))
    {
      throw new SQLException(
                               "Number of fields[".concat(String.valueOf(fieldname.length)).concat("]")
              .concat(" and values[").concat(String.valueOf(value[0].size())).concat("] are not equal")
            ,"LOG"
                                     ,-2013
                                 );
    }

    // Each record must have the same number of values as the first, because a single statement
    // with a fixed placeholder count is reused for all of them.
    for (int i=0;i<value.length;i++)
    {
      if (value[0].size() != value[i].size())
      {
        throw new SQLException(
                                  "The values at element[".concat(String.valueOf(i)).concat("]")
                .concat(" not equals to the original")
               ,"LOG"
                                    ,-2014
                                );
      }
    }
    return true;
  }

  private void initialize()
  {

   String sector = section;

   // With no explicit section, a ConnectionAdapter's section selects the prefixed settings, for
   // example "SEC_LOGGING_NEWSCHEMA" for section "SEC".
   if (sector == null && conn != null &&
       conn instanceof ConnectionAdapter)
     sector = ((ConnectionAdapter)conn).getSection();

   Object newerschema =
          GlobalVariable.getVariable(
              ((((sector != null && sector.length() > 0) ?
                    sector.concat("_") : ""))
                         .concat("LOGGING_NEWSCHEMA")));
   // Any value other than "true", ignoring case, turns the new schema off, while an absent setting
   // leaves the default in place.
   if (newerschema != null) setNewschema(Boolean.valueOf(newerschema.toString()).booleanValue());
   Object logdate =
          GlobalVariable.getVariable(
              ((((sector != null && sector.length() > 0) ?
                    sector.concat("_") : ""))
                         .concat("DEFAULT_LOGSYSDATE")));

   // log dates are filled by the database, so leave out the two date columns
   if (logdate != null && "true".equalsIgnoreCase(logdate.toString()))
   {
     // With database-filled dates, the two date columns are dropped from both the column list and
     // the placeholders. Every log parameter index shifts down by two. For example, user id moves
     // from parameter 3 to 1, and the branch moves from 8 to 6.
     offset = -2;
     // The value of max_fields must change together with numOfField. assignParameter and setSQL
     // compare the two to decide whether the branch column is present, and setParameter starts the
     // value columns at numOfField + 1.
     max_fields = 6;
     numOfField = max_fields;
   }
  }

  private void setParameter(KnSQL knsql, Vector vt) throws java.sql.SQLException
  {
    // Value columns follow the log columns. With 8 log fields and three values, they bind to
    // parameters 9, 10 and 11.
    int index = numOfField + 1, isz = vt.size();

    for (int i=0;i<isz;i++)
    {
      Object object = vt.elementAt(i);
      knsql.setParameter(i+index,object);
    }
  }

  private String setSQL(String tabname, String[] fieldname, Vector[] value)
  {
    String sql = null;

    int numfield = value[0].size();

    // At a negative offset, the column lists are narrowed to match the placeholders. This keeps
    // column count and parameter count in step for the default-date layout.
    if (offset < 0)
    {
      new_oldlogfield = "s_loguserid,s_logprogname,s_logaction,s_logseqno,s_logoldflag,";
      new_logfield    = "s_loguserid,s_logprogname,s_logaction,s_logseqno,s_logoldflag," +
                        "s_loguserbranch,";
      oldlogfield = "loguserid,logprogname,logaction,logseqno,logoldflag,";
      logfield    = "loguserid,logprogname,logaction,logseqno,logoldflag,loguserbranch,";
    }

    sql = "insert into ".concat(tabname).concat(" ");
    // When no field names are given, the column list is omitted. The values must then follow the
    // table's own column order, with the log fields first.
    if (fieldname != null && fieldname.length > 0)
    {
      // add column name.
      if (numOfField == max_fields)
        sql = sql.concat("(").concat((isNewschema() ? new_logfield : logfield));
      else
        sql = sql.concat("(").concat((isNewschema() ? new_oldlogfield : oldlogfield));
        
      for (int i=0;i<fieldname.length;i++)
      {
        sql = sql.concat(fieldname[i].trim()).concat(",");
      }
      // This removes the trailing comma left by the last column name before closing the list.
      sql = sql.substring(0,sql.length()-1).concat(") ");
    }

    sql = sql.concat("values (");
    // There is one placeholder per value column plus one per log field. For example, three values
    // with 8 log fields give 11 placeholders.
    for (int i=0;i<(numfield + numOfField);i++) sql = sql.concat("?,");
    
    // This removes the trailing comma after the last placeholder.
    sql = sql.substring(0,sql.length()-1).concat(") ");
    return sql;
  }

  private void setUserid(String userid)
  {
    this.userid = userid;
    if (userid != null)
    {
      // A user given as user@branch is split at the first "@". The part after it replaces any
      // branch passed to the constructor, because setUserid runs after the branch is assigned.
      int j = userid.indexOf("@");
      if (j > -1)
      {
        this.userid = userid.substring(0, j);
        branch = userid.substring(j + 1);
      }
    }
  }

  /**
   * finalize instance
   * @throws Throwable default exception.
   */
  protected void finalize() throws Throwable
  {
    dispose();
    super.finalize();
  }

  /**
   * dispose this instance
   */
  public void dispose()
  { 
    // Clears references so that the instance no longer holds the connection or user details; it is
    // not usable afterwards.
    new_logfield = null;
    new_oldlogfield = null;
    logfield = null;
    oldlogfield = null;
    conn = null;
    userid = null;
    branch = null;
    section = null;
    super.dispose();
  }

  /**
   * execute method INSERT mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action "A" or "D" unless allow action mode is set.
   * @param fieldname field names.
   * @param value field values for this mode.
   */
  public boolean execute(String tabname, 
                         String prog,
                         java.sql.Date logon, 
                         String action, 
                         String[] fieldname, 
                         Vector[] value)
      throws java.sql.SQLException
  {
    Timestamp sysdate = getServerTimestamp();
    return execute(tabname,
                   prog,
                   logon,
                   action,
                   fieldname,
                   value,
                   sysdate);
  }

  /**
   * execute method INSERT mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action "A" or "D" unless allow action mode is set.
   * @param fieldname field names.
   * @param value field values for this mode.
   * @param max DBCounter instance, please note that if the object is exists,
   * this method will using it, don't read max log sequence number. Otherwise,
   * if the object is not set, this method will using read method to calculate
   * log sequence number.
   */
  public boolean execute(String tabname,
                         String prog,
                         java.sql.Date logon, 
                         String action, 
                         String[] fieldname,
                         Vector[] value,
                         DBCounter max) 
      throws java.sql.SQLException
  {
    Timestamp sysdate = getServerTimestamp();
    return execute(tabname,
                   prog,
                   logon,
                   action,
                   fieldname,
                   value,
                   sysdate,
                   max);
  }

  /**
   * execute method INSERT mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logondate logon date.
   * @param action "A" or "D" unless allow action mode is set.
   * @param fieldname field names.
   * @param value field values for this mode.
   * @param sysdate system date.
   */
  public boolean execute(String tabname, 
                         String prog,
                         java.sql.Date logondate, 
                         String action, 
                         String[] fieldname, 
                         Vector[] value,
                         Timestamp sysdate) 
      throws java.sql.SQLException
  {
    return execute(tabname, 
                   prog, 
                   logondate, 
                   action, 
                   fieldname, 
                   value, 
                   sysdate,
                   null);
  }

  /**
   * execute method INSERT mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action "A" or "D" unless allow action mode is set.
   * @param fieldname field names.
   * @param value field values for this mode.
   * @param sysdate system date.
   * @param max DBCounter instance, please note that if the object is exists,
   * this method will using it, don't read max log sequence number. Otherwise,
   * if the object is not set, this method will using read method to calculate
   * log sequence number.
   */
  public boolean execute(String tabname,
                         String prog,
                         java.sql.Date logon, 
                         String action, 
                         String[] fieldname, 
                         Vector[] value,
                         Timestamp sysdate,
                         DBCounter max)
      throws java.sql.SQLException
  {
    // This method insert log to logging file.
    if ((!isAllowAction()) &&
        (!action.equalsIgnoreCase(INSERT_MODE)) &&
        (!action.equalsIgnoreCase(DELETE_MODE)))
    {
      throw new SQLException("Illegal action \"".concat(String.valueOf(action)).concat("\" operation")
                       ,"LOG"
                               ,-2010
                          );
    }

    // no database connection.
    if (conn == null)
    {
      throw new SQLException("Null connection","LOG",-2011);
    }

    // check field variable.
    boolean result = checkVariable(action,fieldname,value);

    if (!result) return result;

    String sql = setSQL(tabname,fieldname,value);

    KnSQL knsql = assignParameter(tabname,
                                  prog,
                                  logon, 
                                  action,
                                  sql,
                                  sysdate);

    knsql.setLogging(isLogging());
    
    // max log sequence number.
    // If the DBCounter object has been set, using it, don't read max log
    // sequence number again. Otherwise using read function to fetch max log
    // sequence number.
    if (max == null)
    {
      // When no counter is supplied, the next free sequence number is read from the table,
      // filtered by logon date when one is given.
      max = new DBCounter();
      max.setCounter(readMaxLogSeqNo(tabname,logon));
    }
    else
    if (max.getCounter() < 0)
      max.setCounter(readMaxLogSeqNo(tabname,logon));

    // In allow action mode the old flag comes from the new transaction setting. Otherwise it comes
    // from the action: "A" writes "0", and "D" writes "1".
    if (isAllowAction())
    {
      if (isNewTransaction()) // new transaction
        knsql.setParameter((7 + offset),"0");
      else
        knsql.setParameter((7 + offset),"1");
    } 
    else
    { 
      if (action.equalsIgnoreCase(INSERT_MODE))
        knsql.setParameter((7 + offset),"0");
      else
        knsql.setParameter((7 + offset),"1");
    }
    
    for (int i=0;i<value.length;i++) 
    { // loop to set field parameter.

      // Every row inserted here shares the same sysdate, logon, user and old-flag parameters. Only
      // the sequence number and the trailing value columns change per row, so the same statement
      // is re-executed with rebound parameters.
      knsql.setParameter((6 + offset),max.getCounter());
      setParameter(knsql, value[i]);
      knsql.executeUpdate(conn);
      // In allow action mode the counter is not advanced, so every row of one call is written with
      // the same sequence number. Otherwise each row takes the next number, for example rows 5, 6
      // and 7 for a counter of 5 and three records.
      if (!isAllowAction()) max.increase();
    }

    return true;
  }

  /**
   * execute method UPDATE mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action any action except "D".
   * @param fieldname field names.
   * @param before old field values.
   * @param after new field values.
   */
  public boolean execute(String tabname, 
                         String prog,
                         java.sql.Date logon, 
                         String action, 
                         String[] fieldname, 
                         Vector[] before, 
                         Vector[] after)
      throws java.sql.SQLException
  { // update mode method.
    Timestamp sysdate = getServerTimestamp();
    return execute(tabname, 
                   prog, 
                   logon, 
                   action, 
                   fieldname,
                   before, 
                   after, 
                   sysdate);
  }

  /**
   * execute method UPDATE mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action any action except "D".
   * @param fieldname field names.
   * @param before old field values.
   * @param after new field values.
   * @param max DBCounter instance, please note that if the object is exists,
   * this method will using it, don't read max log sequence number. Otherwise,
   * if the object is not set, this method will using read method to calculate
   * log sequence number.
   */
  public boolean execute(String tabname,
                         String prog, 
                         java.sql.Date logon, 
                         String action,
                         String[] fieldname, 
                         Vector[] before, 
                         Vector[] after, 
                         DBCounter max)
      throws java.sql.SQLException
  {
    Timestamp sysdate = getServerTimestamp();
    return execute(
            tabname, 
            prog, 
            logon, 
            action,
            fieldname, 
            before, 
            after, 
            sysdate, 
            max);
  }

  /**
   * execute method UPDATE mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logondate logon date.
   * @param action any action except "D".
   * @param fieldname field names.
   * @param before old field values.
   * @param after new field values.
   * @param sysdate system date.
   */
  public boolean execute(String tabname,
                         String prog, 
                         java.sql.Date logondate,
                         String action, 
                         String[] fieldname,
                         Vector[] before, 
                         Vector[] after, 
                         Timestamp sysdate) 
      throws java.sql.SQLException
  { // update mode method.
    return execute(tabname, 
                   prog, 
                   logondate, 
                   action,
                   fieldname, 
                   before, 
                   after,
                   sysdate, 
                   null);
  }

  /**
   * execute method UPDATE mode.
   * @param tabname table name.
   * @param prog program name.
   * @param logon logon date.
   * @param action any action except "D".
   * @param fieldname field names.
   * @param before old field values.
   * @param after new field values.
   * @param sysdate system date.
   * @param max DBCounter instance, please note that if the object is exists,
   * this method will using it, don't read max log sequence number. Otherwise,
   * if the object is not set, this method will using read method to calculate
   * log sequence number.
   */
  public boolean execute(String tabname,
                         String prog,
                         java.sql.Date logon, 
                         String action,
                         String[] fieldname, 
                         Vector[] before,
                         Vector[] after,
                         Timestamp sysdate,
                         DBCounter max)
      throws java.sql.SQLException
  { // update mode method.
    // This method insert log to logging file.
    if (action.equalsIgnoreCase(DELETE_MODE)) 
    {
      throw new SQLException("Illegal action \"".concat(String.valueOf(action)).concat("\" operation")
                       ,"LOG"
                               ,-2010
                          );
    }
    
    // no database connection.
    if (conn == null)
    {
      throw new SQLException("Null connection","LOG",-2011);
    }

    // check field variable.
    boolean result = checkVariable(action,fieldname,before);

    if (!result) return result;

    // Before and after must hold the same number of records, because the after loop reuses the
    // before records' sequence numbers one for one.
    if (before.length != after.length)
    {
      throw new SQLException("Number of fields is inequivalent","LOG",-2012);
    }

    int counter = 0;

    String sql = setSQL(tabname,fieldname,before);

    KnSQL knsql = assignParameter(tabname,
                                  prog,
                                  logon, 
                                  action,
                                  sql,
                                  sysdate);

    knsql.setLogging(isLogging());

    // max log sequence number.
    // If the DBCounter object has been set, using it, don't read max log
    // sequence number again. Otherwise using read function to fetch max log
    // sequence number.
    if (max == null)
    {
      max = new DBCounter();
      max.setCounter(readMaxLogSeqNo(tabname,logon));
    }
    else
    if (max.getCounter() < 0)
      max.setCounter(readMaxLogSeqNo(tabname,logon));
    // The first sequence number is captured before the before loop advances max, so that the after
    // loop can restart from it.
    counter = max.getCounter();
    knsql.setParameter((7 + offset),"1");
    System.out.println( "parameter 7 = 1" );
    System.out.println("parameter 6 = "  + counter);
    
    for (int i=0;i<before.length;i++) 
    { // loop to set before update field value into database.
      setParameter(knsql, before[i]);
      // The sequence number is rebound on every pass, because the before loop increases max after
      // each insert.
      knsql.setParameter((6 + offset),max.getCounter());
      knsql.executeUpdate(conn);
      max.increase(); // increase log sequence number.
    }

    // saving after variable.
    knsql.setParameter((7 + offset),"0");
    
    for (int i=0;i<after.length;i++) 
    { // loop to set after update field value into database.
      setParameter(knsql, after[i]);
      // The after images reuse the numbers taken by the before images. With a starting counter of
      // 5 and two records, before rows get 5 and 6 with old flag "1", and after rows get 5 and 6
      // with old flag "0". The caller's counter is left at 7.
      knsql.setParameter((6 + offset),counter++);
      knsql.executeUpdate(conn);
    }

    return true;
  }

  /**
   * get this class version info.
   * @return version information
   */
  public String fetchVersion()
  {
    return super.fetchVersion() + DBLog.class + "=$Revision: 1.4 $\n";
  }

  /**
   * get DBCounter instance.
   * @param tableName table name.
   * @param logondate logon date.
   * @throws Exception Read max log sequence number failed.
   */
  public DBCounter getCounter(String tableName, java.sql.Date logondate)
      throws Exception
  {
    DBCounter result = new DBCounter();
    result.setCounter(readMaxLogSeqNo(tableName, logondate));
    return result;
  }

  /**
   * get section name
   * @return section name
   */
  public String getSection()
  {
    return section;
  }

  /**
   * get server timestamp.
   */
  public Timestamp getServerTimestamp()
  {
    // This is taken from the local clock, not from the database server.
    return new Timestamp(System.currentTimeMillis());
  }

  /**
   * check this instance is in allow action mode.
   * @return flag of allow action mode.
   */
  public boolean isAllowAction() {
    return allowAction;
  }

  /**
   * check log flag.
   * @return logging flag.
   */
  public boolean isLogging()
  {
    return logging;
  }

  /**
   * check this instance is using new log table schema.
   * @return new log table flag.
   */
  public boolean isNewschema()
  {
    return newSchemas;
  }

  /**
   * check new transaction flag between update DML.
   */
  public boolean isNewTransaction()
  {
    return newTransaction;
  }

  /**
   * get max logseqno from table
   * @param tabname table name.
   * @param logondate logon date.
   */
  public int readMaxLogSeqNo(String tabname,java.sql.Date logondate)
      throws java.sql.SQLException
  { 
    int result = 1;
    StringBuffer sql = new StringBuffer();
    if (isNewschema())
      sql.append("select max(s_logseqno) from ");
    else
      sql.append("select max(logseqno) from ");
    sql.append(tabname);
    // A null logon date gives the maximum over the whole table rather than over one edit date.
    if (logondate != null)
    {
      if (isNewschema())
        sql.append(" where s_logeditdate = ?");
      else
        sql.append(" where logeditdate = ?");
    }
    Trace.debug(this,conn + " : " + sql);
    java.sql.PreparedStatement ps = 
            conn.prepareStatement(sql.toString());
    try
    {
      if (logondate != null)  ps.setDate(1,logondate);
      ResultSet rs = ps.executeQuery();
      try
      {
        // Returns one more than the current maximum. If the table or date has no rows, max yields SQL
        // NULL, getInt returns 0, and the result is 1.
        if (rs.next())
          result = rs.getInt(1) + 1;
      }
      finally
      {
        rs.close();
      }
    }
    finally
    {
      ps.close();
    }

    return result;
  }

  /**
   * set allow action mode flag.
   * @param allow allow action mode.
   */
  public void setAllowAction(boolean allow){
    allowAction = allow;
  }

  /**
   * set logging flag.
   * @param flag logging flag.
   */
  public void setLogging(boolean flag)
  {
    logging = flag;
  }

  /**
   * set new schema flag which prepare for new schema
   */
  public void setNewschema(boolean newSchema)
  {
    this.newSchemas = newSchema;
  }

  /**
   * set new transaction flag between update DML.
   */
  public void setNewTransaction(boolean newer)
  {
    newTransaction = newer;
  }
}
