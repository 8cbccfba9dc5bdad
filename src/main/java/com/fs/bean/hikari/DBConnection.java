/*
 * Hands out JDBC connections for a default database and for named sections, whose settings are
 * read from GlobalVariable under keys prefixed with "<section>_" and fall back to the static
 * defaults below. At class load, create() builds one Hikari-backed DBConnectionPool per section
 * whose MAXCONNECTION is above zero and stores it in the shared dbpool map. getConnection then
 * either takes a connection from that pool or, when the section's MAXCONNECTION is zero or less,
 * opens a fresh driver connection wrapped in a ConnectionAdapter. Connections go back through
 * returning() or release(), and expire(), reset() and clear() act on the stored pools without
 * removing them from the map.
 */
package com.fs.bean.hikari;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.ConnectionPoolable;
import com.fs.bean.misc.ConnectionSilo;
import com.fs.bean.misc.DBRelease;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 由連線池管理連線。
 */
public class DBConnection {
    
    /**
     * Fallback connection settings, used only when GlobalVariable has no entry for the matching
     * key.
     */
    private static String DRIVER   =   "com.mysql.jdbc.Driver";   
    private static String IP       =   "127.0.0.1"; 
    private static String PORT     =   "3306"; 
    private static String DATABASE =   "develop";        
    /**
     * Built once at class load from the values above, so assigning IP, PORT or DATABASE later does
     * not change URL.
     */
    private static String URL      =   "jdbc:mysql://"+IP+":"+PORT+"/"+DATABASE;    
    private static String USER     =   "root";
    private static String PASSWORD =    "";    
    
    /**
     * Milliseconds; makeConnectionPool raises anything below 1000 to 1000 before handing it to
     * Hikari.
     */
    public static int TIMEOUT                      = 30000;       // 取得連線的 time out timeout (預設 30 秒)
    public static int MAXROUND                     = 10;
    public static int MAXCONNECTION                = 0;           // 連線池內最大的連線數目 (預設 0，值為零時，為不啟動連線池，每次均取的新連線)
    public static int DB_TIMEOUT                   = 28800000;    // DB time out time (預設 8 小時)
    public static int MAX_EXECUTION                = 200;
    
    private static Hashtable dbpool;                              // 池放所有 DB 的連線池資料，每個元素之 key 為該 DB 之 section 名稱，預設之 DB 為空字串
    
    static{
        // The map must exist before create() runs, because create() stores the pools it builds
        // into it.
        dbpool = new Hashtable();
        
        create();
    }
    
    private DBConnection(){
    }
    
    /**
     * private method 取得一個新連線。此方法僅在未設定連線池大小時執行。
     */
    private synchronized static Connection getNewConnection(String section) throws Exception {        
        // The caller's section name is kept unchanged for the adapter and locale lookup, while
        // section becomes a key prefix, for example "REPORT" becomes "REPORT_" so the URL is read
        // from "REPORT_URL".
        String keepSection=section;
        
        if(section==null){ section = ""; }
        if(!section.equals("")){ section += "_"; }
        
        String adriver = (String)GlobalVariable.getVariable(section+"DRIVER");     if(adriver==null){ adriver = DRIVER; }
        String aurl = (String)GlobalVariable.getVariable(section+"URL");           if(aurl==null){ aurl = URL; }
        String auser = (String)GlobalVariable.getVariable(section+"USER");         if(auser==null){ auser = USER; }
        String apassword = (String)GlobalVariable.getVariable(section+"PASSWORD"); if(apassword==null){ apassword = PASSWORD; }
        Properties p=new Properties();
        p.put("driver",adriver);
        p.put("user",auser);
        p.put("url",aurl);        
        
        // Sets the JVM-wide default locale again on every new connection.
        setDefaultLocale(keepSection);
        
        Class.forName(adriver);
        // The password is passed to the driver here but is not put into the Properties handed to
        // the adapter.
        Connection connection = DriverManager.getConnection(aurl,auser,apassword);
        // Each unpooled connection is set to read-committed isolation with auto-commit on.
        connection.setTransactionIsolation(connection.TRANSACTION_READ_COMMITTED);
        connection.setAutoCommit(true);
        
        Trace.debug("create new connection in getNewConnection : "+connection);
        
        return new ConnectionAdapter(connection,keepSection,p);
    }
    
    /**
     * public method 設定系統預設使用語系。預設語系如下，
     * <pre>
     * 1. global variable – DB_LOCALE or [section]_LOCALE
     * 2. vm property – user.country
     * 3. vm property – user.language
     * </pre>
     * @param section	項目。
     */
    public static void setDefaultLocale(String section) {
        String db_locale = null;
        String db_lang = null;
        
        // get locale from glorable variable
            db_locale = (String)GlobalVariable.getVariable((section != null && section.length() > 0) ? section+"_LOCALE" : "DB_LOCALE");
            if(db_locale != null && db_locale.trim().length() > 0) {
                // A value like "zh_TW" splits at index 2 into language "zh" and country "TW". With
                // no underscore, such as "TW", db_lang stays null and the first locale with that
                // country wins. A leading underscore gives index 0, so the whole text is compared
                // as a country.
                int index = db_locale.indexOf("_");
                if(index > 0) {
                    db_lang = db_locale.substring(0,index);
                    db_locale = db_locale.substring(index + 1);
                }
                
                Locale[] locales = Locale.getAvailableLocales();
                Locale match = null;
                for(int i = 0; i < locales.length; i++) {
                    // The locale whose country and language match, with no variant, becomes the
                    // JVM-wide default, else the first whose country matches. This changes
                    // Locale.getDefault() for the whole process.
                    if(db_locale.equals(locales[i].getCountry()))
                        if(db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0){
                            match = locales[i];
                            break;
                        }
                        else{
                            if(match == null) match = locales[i];
                        }
                }
                // If no available locale has that country, the default locale is left as it was.
                if(match != null) Locale.setDefault(match);
            }
        Trace.debug("db locale = "+Locale.getDefault());
    }
    
    /**
     * private method 建立連線池。
     *
     */
    private static DBConnectionPool makeConnectionPool(String section, int maxConnection) throws Exception{
        String keepSection=section;
                
        if(section==null){ section = ""; }
        if(!section.equals("")){ section += "_"; }
        
        // Same key lookup and fallbacks as getNewConnection.
        String adriver = (String)GlobalVariable.getVariable(section+"DRIVER");     if(adriver==null){ adriver = DRIVER; }
        String aurl = (String)GlobalVariable.getVariable(section+"URL");           if(aurl==null){ aurl = URL; }
        String auser = (String)GlobalVariable.getVariable(section+"USER");         if(auser==null){ auser = USER; }
        String apassword = (String)GlobalVariable.getVariable(section+"PASSWORD"); if(apassword==null){ apassword = PASSWORD; }
        
        Long dbtimeout = null;
        // DB_TIMEOUT may be stored as a Long or as text; any value that cannot be parsed is
        // ignored, and the static default is used.
        try{
            Object object = GlobalVariable.getVariable(section+"DB_TIMEOUT");
            if(object instanceof Long){
                dbtimeout = (Long)object;
            }
            else if(object!=null){
                try{ dbtimeout = new Long(object.toString()); }catch(Exception e){}
            }
        }catch(Exception e){}
        
        Integer atimeout = null;
        try{
            Object object = GlobalVariable.getVariable(section+"TIMEOUT");
            if(object instanceof Integer){
                atimeout = (Integer)object;
            }
            else if(object!=null){
                // A TIMEOUT that cannot be parsed as an Integer is dropped, and TIMEOUT below
                // takes over.
                try{ atimeout = new Integer(object.toString()); }catch(Exception e){}
            }
        }catch(Exception e){}
        
        if(dbtimeout==null) dbtimeout = new Long(DB_TIMEOUT);
        if(atimeout==null) atimeout = new Integer(TIMEOUT);
        // Unless "<section>_MAXIMIZE_POOL" is "true" in any case, the Hikari pool is capped at one
        // connection; for example MAXCONNECTION 10 without it gives maxconn 1, and with it gives
        // 10.
        int maxconn = 1;
        Object object = GlobalVariable.getVariable(section+"MAXIMIZE_POOL");
        if(object!=null && "true".equalsIgnoreCase(object.toString())) maxconn = maxConnection;
        
        HikariConfig config = new HikariConfig();

        config.setUsername(auser);
        config.setPassword(apassword);
        config.setMinimumIdle(1);
        config.setMaximumPoolSize(maxconn);
        // With fail-fast initialization the first connection attempt happens when the pool starts,
        // so a bad URL or credentials surfaces as an exception from this method.
        config.setInitializationFailFast(true);
        config.setJdbc4ConnectionTest(true);
        config.setDriverClassName(adriver);   
        config.setJdbcUrl(aurl);
        config.addDataSourceProperty("user", auser);
        config.addDataSourceProperty("password", apassword);
        config.addDataSourceProperty("section", keepSection);
        config.addDataSourceProperty("url", aurl);
        // For example, a TIMEOUT of 500 becomes a 1000 ms connection timeout, while 30000 is kept.
        config.setConnectionTimeout(atimeout.intValue()<1000?1000:atimeout.intValue());
        
        DBConnectionPool pool = new DBConnectionPool(config,keepSection,maxConnection,atimeout.longValue(),maxConnection);
        long c1=System.currentTimeMillis();
        
        // Opens maxconn connections up front, so the logged create time includes that many
        // connection attempts.
        for(int i=0;i<maxconn;i++){
            pool.addObject();
        }
        
        long c2=System.currentTimeMillis();
        Trace.debug(null,"create time ("+keepSection+") : "+(c2-c1)+" ("+maxconn+":"+maxConnection+")");
        
        return pool;
    }
    
    /**
     * protected method 建立對應資料庫之其設定資料。
     *
     *
     */
    protected static void create(){
        // Any exception is logged and stops the rest of the setup, so pools built before the
        // failure stay in dbpool and later sections get none.
        try{
            Trace.debug(null,"create data base pool @ "+(new Date()));
            
            Integer amax=null;
            try{
                Object object = GlobalVariable.getVariable("MAXCONNECTION");
                // A MAXCONNECTION that cannot be parsed leaves amax null, which then falls back to
                // the static MAXCONNECTION.
                if(object!=null) amax = new Integer(object.toString());
            }catch(Exception e){}
            if(amax==null) amax=new Integer(MAXCONNECTION);

            String db_locale = null;
            String db_lang = null;

            // get locale from glorable variable
            db_locale = (String)GlobalVariable.getVariable("DB_LOCALE");

            // Applies "DB_LOCALE" the same way setDefaultLocale does for the default section.
            if(db_locale != null && db_locale.trim().length() > 0){
                int index = db_locale.indexOf("_");
                if(index > 0) {
                    db_lang = db_locale.substring(0,index);
                    db_locale = db_locale.substring(index + 1);
                }

                Locale[] locales = Locale.getAvailableLocales();
                Locale match = null;
                for(int i = 0; i < locales.length; i++){
                    if(db_locale.equals(locales[i].getCountry())) if(db_lang != null && db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0){
                        match = locales[i];
                        break;
                    }
                    else{
                        if(match == null) match = locales[i];
                    }
                }
                if(match != null) Locale.setDefault(match);
            }
            
            // With amax zero or less no default pool is stored, and getConnection for the default
            // section opens a new connection each time.
            if(amax.intValue()>0){   //put default database connection pool
                DBConnectionPool pool = makeConnectionPool("",amax);
                dbpool.put("",pool);    
            }
            
            Enumeration en = GlobalVariable.variables();
            while(en.hasMoreElements()){
                String variable=en.nextElement().toString();
                // Only variables with "MAXCONNECTION" after position 0 qualify, so the bare
                // default key "MAXCONNECTION" is skipped here. The section is the text before
                // "_MAXCONNECTION". For example, "REPORT_MAXCONNECTION" yields the section "REPORT",
                // while "MY_DB_MAXCONNECTION" yields "MY_DB".
                if(variable.indexOf("MAXCONNECTION")>0){
                    int index=variable.indexOf("_MAXCONNECTION");
                    if(index>0){
                        // The value is cast to String, so a non-text entry throws and ends setup
                        // through the outer catch, as does text that is not a number.
                        String maxstr = (String)GlobalVariable.getVariable(variable);
                        if(maxstr==null||maxstr.equals("")) ; else amax = new Integer(maxstr);
                        // A section's pool is stored only when its own count is above zero.
                        if(amax.intValue()>0){
                            String section=variable.substring(0,index);
                            DBConnectionPool pool = makeConnectionPool(section,amax);
                            dbpool.put(section,pool);
                        }
                    }
                }
            }

            return ;
        }catch(Exception ex){
            Trace.error( null, ex);
        }
    }

    public static void clear(){
        // Each pool is cleared but stays in dbpool, so empty() still reports false afterwards.
        if(dbpool!=null){
            Iterator it=dbpool.values().iterator();
            while(it.hasNext()){
                DBConnectionPool pool=(DBConnectionPool)it.next();
                if(pool!=null) pool.clear();
            }
        }
    }

    /**
     * 連線池是否為空。
     */
    public static boolean empty(){
        // True only when create() stored no pool at all.
        return dbpool.isEmpty();
    }
    
    /**
     * 將連線池內的連線設為過期。
     */
    public static void expire(){
        expire(null);
    }
    
    /**
     * 將連線池內的連線設為過期。
     * @param section 資料庫項目。
     */
    public static void expire(String section){
        // For a named section, nothing happens unless both "<section>_DRIVER" and "<section>_URL"
        // are defined.
        String keepSection=section;
        
        if(section==null){ section = ""; }
        if(!section.equals("")){
            section += "_";
            if(GlobalVariable.getVariable(section+"DRIVER")==null) return ;
            if(GlobalVariable.getVariable(section+"URL")==null) return ;
        }
        
        ConnectionPoolable pool=getPool(keepSection);
        if(pool!=null) pool.expire();
    }

    /**
     * Builds the same Hikari settings as makeConnectionPool but with no timeout and no section
     * property, and without creating or storing a pool.
     */
    public static HikariConfig getConfig(String section) {
        if(section==null){ section = ""; }
        if(!section.equals("")){
            section += "_";
            
        }
        
        String adriver = (String)GlobalVariable.getVariable(section+"DRIVER");     if(adriver==null){ adriver = DRIVER; }
        String aurl = (String)GlobalVariable.getVariable(section+"URL");           if(aurl==null){ aurl = URL; }
        String auser = (String)GlobalVariable.getVariable(section+"USER");         if(auser==null){ auser = USER; }
        String apassword = (String)GlobalVariable.getVariable(section+"PASSWORD"); if(apassword==null){ apassword = PASSWORD; }
        
        // Either way the pool size here stays 1.
        int maxconn = 1;
        Object object = GlobalVariable.getVariable(section+"MAXIMIZE_POOL");
        if(object!=null && "true".equalsIgnoreCase(object.toString())) maxconn = 1;
      
        
        HikariConfig config = new HikariConfig();

        config.setUsername(auser);
        config.setPassword(apassword);
        config.setMinimumIdle(1);
        config.setMaximumPoolSize(maxconn);
        config.setInitializationFailFast(true);
        config.setJdbc4ConnectionTest(true);
        config.setDriverClassName(adriver);
        config.setJdbcUrl(aurl);
        config.addDataSourceProperty("user", auser);
        config.addDataSourceProperty("password", apassword);
        
        return config;
    }
    
    /**
     * 得到預設資料庫連線。
     */
    public static Connection getConnection() throws Exception{
        return getConnection(null);
    }
    
    /**
     * 以指定之資料庫項目，取得對應之連線。
     * @param section 資料庫項目。
     */
    public static Connection getConnection(String section) throws Exception {
        // FREEZING is checked before any other validation, so a frozen section fails even if it is
        // otherwise undefined.
        Trace.info("connection silo size : "+ConnectionSilo.size());
        
        // FREEZING is looked up as "FREEZING" for the default section or "<section>_FREEZING".
        // The flag is read as text, so only a value whose string form is "true" (any case)
        // freezes the pool.
        boolean freezing=Boolean.valueOf(""+GlobalVariable.getVariable(((section==null||section.length()==0)?"":section+"_")+"FREEZING")).booleanValue();
        // The rejection carries SQLState "DBPOOL" and a fixed vendor code so callers can tell it
        // apart from other failures.
        if(freezing) throw new SQLException("Database pool is freezing","DBPOOL",-20071117);
        
        String keepSection=section;
        
        if(section==null){ section = ""; }
        // A named section must have its own DRIVER and URL; only the default section may fall back
        // entirely to the static values.
        if(!section.equals("")){
            section += "_";
            if(GlobalVariable.getVariable(section+"DRIVER")==null)
                throw new SQLException("Undefined driver for \""+keepSection+"\"");
            if(GlobalVariable.getVariable(section+"URL")==null)
                throw new SQLException("Undefined URL for \""+keepSection+"\"");
        } 
        
        Integer amax=null;
        try{
            // MAXCONNECTION is read again on every call, not taken from the pool built at startup.
            // If it is raised above zero for a section that got no pool at startup, the lookup
            // below finds none and throws.
            Object object = GlobalVariable.getVariable(section+"MAXCONNECTION");
            if(object!=null) amax = new Integer(object.toString());
        }catch(Exception e){}
        if(amax==null) amax=new Integer(MAXCONNECTION);
        
        Trace.info("get connection("+keepSection+") : "+amax);
        
        long ts1=System.currentTimeMillis();
        
        try{
            // Zero or less selects an unpooled connection even if a pool exists for the section.
            if(amax.intValue()<=0) return getNewConnection(keepSection);
            
            ConnectionPoolable pool=getPool(keepSection);
            if(pool==null) throw new SQLException("Database pool name '"+keepSection+"' is unrecognized");
            
            return pool.getConnection();
        }finally{
            // The elapsed time is logged whether the connection was obtained or an exception was
            // thrown.
            long ts2=System.currentTimeMillis();
            Trace.info("get connection("+keepSection+") usage = "+(ts2-ts1)+" msec.");
        }
    }

    public static DataSource getDataSource(String section) {
        // Each call creates a separate HikariDataSource that this class does not keep in dbpool,
        // so the caller is responsible for closing it.
        HikariConfig config=getConfig(section);
        
        return new HikariDataSource(config);
    }
    
    /**
     * 連線池內同時作業數目。
     */
    public static int getMaxRequest(){
        return getMaxRequest(null);
    }
    
    /**
     * 連線池內同時作業數目。
     * @param section 資料庫項目。
     */
    public static int getMaxRequest(String section){
        String keepSection=section;
        
        // An undefined named section, or one with no stored pool, reports 0.
        if(section==null){ section = ""; }
        if(!section.equals("")){
            section += "_";
            if(GlobalVariable.getVariable(section+"DRIVER")==null) return 0;
            if(GlobalVariable.getVariable(section+"URL")==null) return 0;
        }
        
        ConnectionPoolable pool=getPool(keepSection);
        if(pool!=null) return pool.getMaxRequest();
        
        return 0;
    }
    
    /**
     * 連線池。
     * @param section 資料庫項目。
     */
    public static ConnectionPoolable getPool(String section){
        // Null maps to the empty key used for the default pool.
        if(section==null){ section = ""; }
        
        return (ConnectionPoolable)dbpool.get(section);
    }
    
    /**
     * 連線池。
     */
    public static Hashtable getPools(){
        // Returns the live map itself, not a copy, so changes made through it affect every later
        // lookup.
        return dbpool;
    }
    
    public static Iterator iterator(String section){
        // Returns null, not an empty iterator, when the section has no pool.
        if(section==null){ section = ""; }
        
        ConnectionPoolable pool=(ConnectionPoolable)dbpool.get(section);
        if(pool!=null) return pool.iterator();
        
        return null;
    }
    
    /**
     * 釋放 DB 資源。
     */
    public static void release(Connection connection){
        // A null section is passed through; getPool later maps it to the default pool.
        release(connection,null);
    }

    /**
     * 釋放 DB 資源。
     * @param section 資料庫項目。
     */
    public static void release(Connection connection,String section){
        // The actual release is done by DBRelease, started here with the connection and section.
        DBRelease db=new DBRelease(connection,section);
        db.start();
    }
    
    /**
     * 重新設定 DB 環境。
     */
    synchronized public static void reset() {
        reset(null);
    }
    
    /**
     * 重新設定 DB 環境。
     * @param section 資料庫項目。
     */
    synchronized public static void reset(String section){
        String keepSection=section;
        
        if(section==null){ section = ""; }
        // Named sections without both DRIVER and URL defined are ignored.
        if(!section.equals("")){
            section += "_";
            if(GlobalVariable.getVariable(section+"DRIVER")==null) return ;
            if(GlobalVariable.getVariable(section+"URL")==null) return ;
        }
        
        ConnectionPoolable pool=getPool(keepSection);
        // The pool is closed but left in dbpool under the same key, and a failure to close is only
        // printed.
        if(pool!=null) try{ pool.close(); }catch(Exception e){ e.printStackTrace(); }
    }
    
    /**
     * 歸還連線。
     */
    public static void returning(Connection connection,String section) throws Exception {
        Trace.debug(null,"returning connection ("+section+") : "+connection);
        
        // A null section resolves to the default pool through getPool.
        ConnectionPoolable pool=getPool(section);
        if(pool!=null){
            pool.returnObject(connection);
        }
        else{
            try{
                // With no pool for the section, the connection is closed directly; an adapter
                // first gets setRelease(false), and any failure during closing is ignored.
                if(connection instanceof ConnectionAdapter) ((ConnectionAdapter)connection).setRelease(false);
                connection.close();
            }catch(Exception e){}
        }
    }
}
