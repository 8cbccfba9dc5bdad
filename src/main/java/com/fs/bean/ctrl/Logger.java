/*
 * Records user activity into the database tables tul and jinout on a separate thread so the caller
 * is not held up by the writes. The caller picks a style and may set a remark or time, then calls
 * log(bean, style). That call clones the bean and starts the thread. run() then opens its own
 * non-pooled connection from the LOGGER_* global variables and writes the rows the style asks for.
 * run() reads the cloned bean, curtime, remark and style, so setRemark and setCurrent must come
 * before log, because the thread may read those fields at any time after start.
 */
package com.fs.bean.ctrl;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.dev.util.BrowserAgent;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * A simple logger class to write log to the database tables [tul] and [jinout].
 */
public class Logger extends ThreadAdapter implements VersionInterface {
   // log styles
   public static int ACTION_STYLE    = 1;
   /**
    * In run(), every style except INOUT_STYLE writes a tul action row. Styles 2, 3, 6 and 7 also
    * write the jinout sign-in or sign-out records, and 6 and 7 add a kick update. KICK_STYLE (4)
    * writes a tul row plus a kick update, and KICK_ACTION_STYLE (5) writes only the tul row.
    */
   public static int INOUT_STYLE     = 2;
   public static int BOTH_STYLE      = 3;
   public static int KICK_STYLE      = 4;
   public static int KICK_ACTION_STYLE = 5;
   public static int KICK_INOUT_STYLE  = 6;
   public static int KICK_BOTH_STYLE   = 7;
   // program keywords
   public static String[] SIGNIN_KEYWORD  = new String[] { "signin",  "login",  "logging-in",  "ossignin" };
   /**
    * A program id is compared with these lists ignoring case, so "Login" or "OSSIGNOUT" count as a
    * sign-in or a sign-out. Any other program id writes no jinout row.
    */
   public static String[] SIGNOUT_KEYWORD = new String[] { "signout", "logout", "logging-out", "ossignout" };
   //
   private GlobalBean bean   = null;
   /**
    * Captured when the Logger is constructed. run() uses it as the tul seqno and for every
    * timestamp, so all rows from one Logger share a single instant unless setCurrent replaces it
    * first.
    */
   private long      curtime = System.currentTimeMillis();
   private String    remark = null;
   /**
    * Used when a constructor or log call does not set a style, which means only a tul action row
    * is written.
    */
   private int       style   = ACTION_STYLE;
   public Logger()
   {
      // Passes a thread name built from the class's simple name, which gives "LoggerThread".
      super(Logger.class.getSimpleName()+"Thread");
   }
   /**
    * @param style int (ACTION_STYLE,INOUT_STYLE,BOTH_STYLE,KICK_STYLE,...)
    */
   public Logger(int style)
   {
      // The style is only stored here; nothing is written until log is called.
      super(Logger.class.getSimpleName()+"Thread");
      //
      this.setStyle(style);
   }
   /**
    * @param bean RelatableInterface
    */
   public Logger(RelatableInterface bean)
   {
      // Hands the relatable bean to the parent through setRelatable, which is not GlobalBean and
      // is not what run() logs.
      super(Logger.class.getSimpleName()+"Thread");
      //
      this.setRelatable(bean);
   }
   /**
    * @exception java.lang.Exception The exception description.
    * @return Connection
    */
   private Connection getConnection()
      throws Exception
   {
      // Always uses the LOGGER section without the pool, so the connection comes from the
      // LOGGER_USER, LOGGER_PASSWORD, LOGGER_URL and LOGGER_DRIVER variables and run() must close
      // it itself.
      return getNewConnection("LOGGER");
   }
   /**
    * Release the resources and abandon itself here.
    * 
    */
   protected void finalize() throws Throwable
   {
      // Clears the bean and remark references before the parent's finalize runs.
      dispose();
      //
      super.finalize();
   }
   /**
    * A new connection created due to it is not belonged to any section with connection pool.
    * 
    * @param section String Private database section.
    * @exception java.lang.Exception The exception description.
    * @return Connection
    */
   protected Connection getNewConnection(String section)
      throws Exception
   {
      // Defaults to a direct connection that does not come from the pool.
      return getNewConnection(section,false);
   }
   /**
    * A new connection created due to it is not belonged to any section with connection pool.
    * 
    * @param section String Private database section.
    * @param pool boolean Whether using connection pool or not.
    * @exception java.lang.Exception The exception description.
    * @return Connection
    */
   protected Connection getNewConnection(String section,boolean pool)
      throws Exception
   {
      // When pool is true, the connection comes from DBConnection for the section and none of the
      // variables below are read.
      if (pool)
      {
         return DBConnection.getConnection(section);
      }
      else
      {
         // Each key is the section plus an underscore plus the setting name. For example, section
         // "LOGGER" looks up "LOGGER_USER". A null or empty section looks up the bare "USER".
         String user     = (String)GlobalVariable.getVariable(((section != null && section.length() > 0) ? section.concat("_") : "").concat("USER"));
         String password = (String)GlobalVariable.getVariable(((section != null && section.length() > 0) ? section.concat("_") : "").concat("PASSWORD"));
         String url      = (String)GlobalVariable.getVariable(((section != null && section.length() > 0) ? section.concat("_") : "").concat("URL"));
         String driver   = (String)GlobalVariable.getVariable(((section != null && section.length() > 0) ? section.concat("_") : "").concat("DRIVER"));
      
         // The checks run in the order driver, user, password, url, so only the first missing
         // setting is reported, together with the section name. A null section shows as "null".
         if (driver == null)
            throw new SQLException("Driver name is not specified (".concat(String.valueOf(section)).concat(")"));
         if (user == null)
            throw new SQLException("User is not specified (".concat(String.valueOf(section)).concat(")"));
         if (password == null)
            throw new SQLException("Password is not defined (".concat(String.valueOf(section)).concat(")"));
         if (url == null)
            throw new SQLException("URL is not specified (".concat(String.valueOf(section)).concat(")"));
         //
         Class.forName(driver);
         //
         Properties p = new Properties();
         // The properties record where the connection came from. A null section is stored as an
         // empty string because Properties does not accept null values.
         p.put("driver" ,driver);
         p.put("user"   ,user);
         p.put("url"    ,url);
         p.put("section",(section == null ? "" : section));
         //
         ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url,user,password),section,p);
         // The raw driver connection is wrapped with its section and properties before it is
         // handed back.
         adapter.setRelease(false);
         //
         return adapter;
      }
   }
   /**
    * Release something we hold here.
    * 
    */
   public void dispose()
   {
      // Drops the cloned bean and remark so they can be collected, then lets the parent release
      // its own resources.
      bean   = null;
      remark = null;
      //
      super.dispose();
   }
   /**
    * Fetch source code version info.
    *
    * @return String
    */
   public String fetchVersion()
   {
      return new StringBuilder().append(Logger.class).append("=$Revision: FS-20160317-161616 $\n").toString();
   }
   /**
    * @return long
    */
   public long getCurrent()
   {
      // This value is both the tul seqno (milliseconds) and the source of every Timestamp written
      // in run().
      return curtime;
   }
   /**
    * @return String
    */
   public String getRemark()
   {
      return remark;
   }
   /**
    * @return int
    */
   public int getStyle()
   {
      return style;
   }
   /**
    * @param bean GlobalBean
    */
   public void log(GlobalBean bean)
   {
      // Writes only a tul action row, because it uses ACTION_STYLE.
      this.log(bean,ACTION_STYLE);
   }
   /**
    * @param bean GlobalBean
    * @param style int
    */
   public void log(GlobalBean bean,int style)
   {
      // The bean is cloned before the style is set and the thread is started, so run() works on a
      // snapshot. A null bean throws here, on the caller's thread, before anything starts.
      this.bean = (GlobalBean)bean.clone();
      //
      this.setStyle(style);
      //
      this.start();
   }
   /**
    * Writes the log records of the cloned bean according to the style.
    */
   public void run()
   {
      // Without a prior log call the bean is null, and the thread ends without touching the
      // database.
      if (bean != null)
      {
         Connection conn = null;
         
         try
         {
            conn = this.getConnection();
            
            if (conn != null)
            {
               Object logsite = null;
               // When LOGGING_SITE is "true", ignoring case, the site column is added to every
               // insert and to the where clauses of updates and selects.
               logsite = GlobalVariable.getVariable("LOGGING_SITE");
               //
               boolean siteflag = (logsite != null && logsite.toString().equalsIgnoreCase("true") ? true : false);
               //
               conn.setAutoCommit(true);
               //
               if (this.getStyle() != INOUT_STYLE)
               {
                  // The column list and the values list grow together, so the site column and its
                  // ?site placeholder appear only as a pair.
                  KnSQL sql = new KnSQL(this);
                  sql.append("insert into tul(seqno,curtime,userid,");
                  if (siteflag) sql.append("site,");
                  sql.append("progid,action,remark) ");
                  sql.append("values(?seqno,?curtime,?userid,");
                  if (siteflag)
                  {
                     sql.append("?site,");
                     sql.setParameter("site",bean.getFsSite());
                  }
                  sql.append("?progid,?action,?remark) ");
                  sql.setParameter("seqno"  ,this.getCurrent());
                  sql.setParameter("curtime",new Timestamp(this.getCurrent()));
                  sql.setParameter("userid" ,bean.getFsUser());
                  sql.setParameter("progid" ,bean.getFsProg());
                  sql.setParameter("action" ,bean.getFsAction());
                  // A remark set through setRemark takes priority. Otherwise the bean's message is
                  // stored.
                  sql.setParameter("remark" ,(this.getRemark() == null ? bean.getFsMessage() : this.getRemark()));
                  //
                  sql.executeUpdate(conn);
               }
               // This block covers only the styles that track sign-in and sign-out: 2, 3, 6 and 7.
               if (this.getStyle() == INOUT_STYLE || this.getStyle() == BOTH_STYLE || 
                   this.getStyle() == KICK_INOUT_STYLE || this.getStyle() == KICK_BOTH_STYLE)
               {
                  // The kick update inside this block is reached only for the kick in/out styles,
                  // and only when the program id is not null.
                  boolean kickflag = (this.getStyle() == KICK_INOUT_STYLE || this.getStyle() == KICK_BOTH_STYLE);
                  //
                  boolean inflag   = false;
                  boolean outflag  = false;
                  //
                  String pid  = bean.getFsProg();
                  // A null program id skips sign-in, sign-out and the kick update for this style
                  // group.
                  if (pid != null)
                  {
                     // Each loop stops at the first keyword that matches, ignoring case.
                     for(int i=0;i<SIGNIN_KEYWORD.length;i++)
                     {
                        if (pid.equalsIgnoreCase(SIGNIN_KEYWORD[i]))
                        {
                           inflag = true;
                           
                           break;
                        }
                     }
                     for(int i=0;i<SIGNOUT_KEYWORD.length;i++)
                     {
                        if (pid.equalsIgnoreCase(SIGNOUT_KEYWORD[i]))
                        {
                           outflag = true;
                           
                           break;
                        }
                     }
                     //
                     if (inflag)
                     {
                        // A blank or whitespace-only agent string leaves all eight browser columns
                        // out of the insert, instead of writing empty values.
                        boolean hasAgents = (bean.getFsAgents() != null && bean.getFsAgents().trim().length() > 0 ? true : false);
                        //
                        KnSQL sql = new KnSQL(this);
                        sql.append("insert into jinout (userid,");
                        if (siteflag) sql.append("site,");
                        sql.append("logintime,address,session");
                        if (hasAgents)
                        {
                           sql.append(",browseragent,browsername,browserversion,osname");
                           sql.append(",typename,devicename,familyname,producername");
                        }                     
                        sql.append(") values(?userid,");
                        if (siteflag)
                        {
                           sql.append("?site,");
                           sql.setParameter("site",bean.getFsSite());
                        }
                        sql.append("?logintime,?address,?session");
                        if (hasAgents)
                        {
                           sql.append(",?browseragent,?browsername,?browserversion,?osname");
                           sql.append(",?typename,?devicename,?familyname,?producername");
                        }
                        sql.append(") ");
                        sql.setParameter("userid"   ,bean.getFsUser());
                        sql.setParameter("logintime",new Timestamp(this.getCurrent()));
                        sql.setParameter("address"  ,bean.getFsAddress());
                        // The session column is filled from the bean variable "sessionid".
                        sql.setParameter("session"  ,bean.getFsVar("sessionid"));
                        if (hasAgents)
                        {
                           // The raw agent string is parsed once. Its parts fill the browser, OS,
                           // device, family and producer columns.
                           BrowserAgent browser = new BrowserAgent(bean.getFsAgents());
                           //
                           sql.setParameter("browseragent"   ,browser.getAgent());
                           sql.setParameter("browsername"    ,browser.getBrowserName());
                           sql.setParameter("browserversion" ,browser.getVersion());
                           sql.setParameter("osname"         ,browser.getOSName());
                           sql.setParameter("typename"       ,browser.getType());
                           sql.setParameter("devicename"     ,browser.getDevice());
                           sql.setParameter("familyname"     ,browser.getFamily());
                           sql.setParameter("producername"   ,browser.getProducer());
                        }                     
                        //
                        sql.executeUpdate(conn);
                     }
                     if (outflag)
                     {
                        String seqno = null;
                        // Without a user id, no row can be found, so the sign-out writes nothing.
                        if (bean.getFsUser() != null)
                        {
                           KnSQL sql = new KnSQL(this);
                           sql.append("select logseqno from jinout ");
                           sql.append("where userid = ?userid ");
                           sql.setParameter("userid",bean.getFsUser());
                           if (siteflag && bean.getFsSite() != null)
                           {
                              sql.append("and site = ?site ");
                              sql.setParameter("site",bean.getFsSite());
                           }
                           sql.append("order by logseqno desc");
                           //
                           ResultSet rs = sql.executeQuery(conn);
                           // The rows are sorted by logseqno in descending order, so the first row
                           // is the user's latest jinout record. For example, if rows 41 and 57
                           // exist for the user, row 57 is chosen.
                           if (rs.next()) seqno = rs.getString("logseqno");
                           rs.close();
                        }
                        //
                        if (seqno != null)
                        {
                           // Only the single row found above gets its logout time, which is this
                           // Logger's curtime.
                           KnSQL sql = new KnSQL(this);
                           sql.append("update jinout set logouttime = ?logouttime ");
                           sql.append("where logseqno = "+seqno);
                           sql.setParameter("logouttime",new Timestamp(this.getCurrent()));
                           //
                           sql.executeUpdate(conn);
                        }
                     }
                     // Marks the user's jinout rows for the session held in the bean variable
                     // "session" with the kicker and the time of the kick.
                     if (kickflag)
                     {
                        String userid  = bean.getFsUser();
                        String site    = bean.getFsSite();
                        String kicker  = bean.getFsVar("kicker");
                        String session = bean.getFsVar("session");
                        //
                        KnSQL sql = new KnSQL(this);
                        sql.append("update jinout set kicker=?kicker, kicktime=?kicktime ");
                        sql.append("where userid = ?userid ");
                        if (siteflag)
                        {
                           sql.append("and site = ?site ");
                           sql.setParameter("site",site);
                        }
                        sql.append("and session = ?session ");
                        sql.setParameter("kicker" ,kicker);
                        sql.setParameter("kicktime",new Timestamp(this.getCurrent()));
                        sql.setParameter("userid"   ,userid);
                        sql.setParameter("session"  ,session);
                        sql.executeUpdate(conn);
                     }
                  }
               }
               // KICK_STYLE is not part of the in/out group, so its kick update runs here. It does
               // not check the program id against the sign-in or sign-out keywords.
               if (this.getStyle() == KICK_STYLE)
               {
                  String userid  = bean.getFsUser();
                  String site    = bean.getFsSite();
                  String kicker  = bean.getFsVar("kicker");
                  String session = bean.getFsVar("session");
                  //
                  KnSQL sql = new KnSQL(this);
                  sql.append("update jinout set kicker=?kicker, kicktime=?kicktime ");
                  sql.append("where userid = ?userid ");
                  if (siteflag)
                  {
                     sql.append("and site = ?site ");
                     sql.setParameter("site",site);
                  }
                  sql.append("and session = ?session ");
                  sql.setParameter("kicker" ,kicker);
                  sql.setParameter("kicktime",new Timestamp(this.getCurrent()));
                  sql.setParameter("userid"   ,userid);
                  sql.setParameter("session"  ,session);
                  sql.executeUpdate(conn);
               }
            }
            // The reference is cleared after closing, so the finally block does not close the
            // connection a second time.
            conn.close();
               conn = null;
         }
         catch(Exception ex)
         {
            // Failures are printed and not rethrown. Because autocommit is on, rows written before
            // the failing statement stay in the database.
            ex.printStackTrace();
            //
            if (ex instanceof SQLException)
            {
               System.out.println("ERROR CODE : ".concat(String.valueOf(((SQLException)ex).getErrorCode())));
            }
         }
         finally {
            //
            if (conn != null) try { conn.close(); conn = null; } catch(Throwable th) { }
            //
         }
      }
      //
      this.interrupt();
      // The thread ends itself after one pass, whether the writes succeeded or not, so each Logger
      // logs once.
      this.stop();
   }
   /**
    * @param curtime long
    */
   public void setCurrent(long curtime)
   {
      // Must be called before log, because the thread may read this value at any time after start.
      this.curtime = curtime;
   }
   /**
    * @param remark String
    */
   public void setRemark(String remark)
   {
      // When null, run() falls back to the bean's message.
      this.remark = remark;
   }
   /**
    * @param style int
    */
   public void setStyle(int style)
   {
      // Any value is accepted. For example, 99 is not INOUT_STYLE, not in the in/out group and not
      // KICK_STYLE, so only a tul row is written.
      this.style = style;
   }
}
