/*
 * Routes every pool operation to one of three connection-pool backends, chosen on each call by
 * getDBPool from the DB_POOL global variable or the db.pool system property. Each public operation
 * reads the setting again and forwards to the dbcp class, the hikari class or DBPool, so the
 * setting must stay the same between getConnection and the matching release or returning. The
 * static initializer reaches the chosen backend once while the class loads. The synchronized
 * methods serialize on the class lock, so a slow getConnection holds up expire, reset and other
 * getConnection calls.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class DBConnection extends VersionAdapter {
	public static int TIMEOUT = 3000;
	public static int MAXROUND = 10;
	public static int MAXCONNECTION = 0;
	/**
	 * Eight hours in milliseconds: 8*60*60*1000 = 28,800,000, well inside int range.
	 */
	public static int DB_TIMEOUT = 8 * 60 * 60 * 1000;
	public static int MAX_EXECUTION = 200;
	/**
	 * Matched case-insensitively in getDBPool, but the constant itself is returned, so the exact
	 * equals checks in the dispatchers still match.
	 */
	public static String DBCP 		= "dbcp";
	public static String HIKARI 	= "hikari";
	static {
		create();
	}
	/**
	 * Only static members are used; no instance is created outside this class.
	 */
	private DBConnection() {
	}
	public static String getDBPool() {
		Object dbpool = GlobalVariable.getVariable("DB_POOL");
		// use DB_POOL from the global variables if it is dbcp or hikari
		if(dbpool != null && DBCP.equalsIgnoreCase(dbpool.toString())) return DBCP; else 
		if(dbpool != null && HIKARI.equalsIgnoreCase(dbpool.toString())) return HIKARI;
		// otherwise use the db.pool system property if it is dbcp or hikari
		dbpool = System.getProperty("db.pool");
		// A global value that is neither name does not stop the search, e.g. DB_POOL "other" with
		// db.pool "hikari" still yields HIKARI.
		if(dbpool != null && DBCP.equalsIgnoreCase(dbpool.toString())) return DBCP; else 
		if(dbpool != null && HIKARI.equalsIgnoreCase(dbpool.toString())) return HIKARI;
		// Any value that matches neither constant, including no value at all, falls through to
		// DBPool in every dispatcher.
		return "JSPP";		
	}
	public static void clear() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.clear();
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.clear();
		} else {
			DBPool.clear();        	
        }
	}
	protected static void create() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.getPools();
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.getPools();
		} else {
			DBPool.getPools();        	
        }		
	}
	public static boolean empty() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.empty();
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.empty();
		} else {
			return DBPool.empty();        	
        }
	}
	public static synchronized void expire() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.expire();
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.expire();
		} else {
			DBPool.expire();        	
        }
	}	
	public static synchronized void expire(String section) {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.expire(section);
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.expire(section);
		} else {
			DBPool.expire(section);        	
        }
	}
	@Override
	public String fetchVersion() {
		// Class.toString adds a "class " prefix, so this appends "class
		// com.fs.bean.misc.DBConnection=" and the revision to the parent's text.
		return super.fetchVersion() + DBConnection.class + "="
				+ "$Revision: 1.10 $\n";
	}
	public static synchronized Connection getConnection() throws Exception {
        String dbpool =	getDBPool();
        if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getConnection();
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getConnection();
		} else {
			return DBPool.getConnection();        	
        }
	}
	public static synchronized Connection getConnection(String section) throws Exception {
        String dbpool =	getDBPool();
        if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getConnection(section);
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getConnection(section);
		} else {
			return DBPool.getConnection(section);        	
        }
	}
	/**
	 * A null section gives the key "null_ONLINE" through string concatenation; a non-String value
	 * would fail the cast.
	 */
	public static String getDomain(String section) {
		return (String) GlobalVariable.getVariable(section + "_ONLINE");
	}
	public static int getMaxRequest() {
        String dbpool =	getDBPool();
        if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getMaxRequest();
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getMaxRequest();
		} else {
			return DBPool.getMaxRequest();        	
        }
	}
	public static int getMaxRequest(String section) {
        String dbpool =	getDBPool();
        if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getMaxRequest(section);
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getMaxRequest(section);
		} else {
			return DBPool.getMaxRequest(section);        	
        }
	}
	public static void setDefaultLocale(final String section) {
		// A null or empty section reads DB_LOCALE; otherwise e.g. section "MAIN" reads
		// MAIN_LOCALE.
		final String db_locale = (String) GlobalVariable.getVariable(section != null && section.length() > 0 ? section
				.concat("_LOCALE") : "DB_LOCALE");
		if (db_locale != null && db_locale.trim().length() > 0) {
			String db_lang = null;
			String db_country = db_locale;
			final int index = db_locale.indexOf("_");
			// "th_TH" splits into language "th" and country "TH"; "TH" alone keeps a null
			// language; "_TH" has index 0, so the whole string becomes the country and matches
			// nothing.
			if (index > 0) {
				db_lang = db_locale.substring(0, index);
				db_country = db_locale.substring(index + 1);
			}
			final Locale[] locales = Locale.getAvailableLocales();
			Locale match = null;
			for (int i = 0; i < locales.length; i++) {
				// An available locale with the matching country and language, and no variant, becomes
				// the default; if no language is given or none matches, the first country match is used.
				if (db_country.equals(locales[i].getCountry())) {
					// getCountry returns upper case, so a value such as "th_th" never matches.
					if (db_lang == null || (db_lang.equals(locales[i].getLanguage()) && locales[i].getVariant().length() == 0)) {
						match = locales[i];
						break;
					}
					if (match == null) match = locales[i];
				}
			}
			// With no match the JVM-wide default is left as it was; when set, it affects every
			// later locale-dependent call in the process.
			if (match != null) Locale.setDefault(match);
		}
		Trace.debug("db locale = ".concat(String.valueOf(Locale.getDefault())));
	}
	public static ConnectionPoolable getPool(String section) {
        String dbpool =	getDBPool();
        if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getPool(section);
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getPool(section);
		} else {
			return DBPool.getPool(section);        	
        }
	}
	public static Hashtable getPools() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.getPools();
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.getPools();
		} else {
			return DBPool.getPools();        	
        }
	}
	@SuppressWarnings("rawtypes")
	public static Iterator iterator(String section) {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			return com.fs.bean.dbcp.DBConnection.iterator(section);
		} else if(HIKARI.equals(dbpool)) {
			return com.fs.bean.hikari.DBConnection.iterator(section);
		} else {
			return DBPool.iterator(section);        	
        }
	}
	public static void release(Connection connection) {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.release(connection);
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.release(connection);
		} else {
			DBPool.release(connection);        	
        }
	}
	public static void release(Connection connection,String section) {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.release(connection,section);
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.release(connection,section);
		} else {
			DBPool.release(connection,section);        	
        }
	}	
	public static synchronized void reset() {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.reset();
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.reset();
		} else {
			DBPool.reset();        	
        }
	}
	public static synchronized void reset(String section) {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.reset(section);
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.reset(section);
		} else {
			DBPool.reset(section);        	
        }
	}
	public static void returning(Connection connection,String section) throws Exception {
        String dbpool =	getDBPool();
		if(DBCP.equals(dbpool)) {
			com.fs.bean.dbcp.DBConnection.returning(connection,section);
		} else if(HIKARI.equals(dbpool)) {
			com.fs.bean.hikari.DBConnection.returning(connection,section);
		} else {
			DBPool.returning(connection,section);        	
        }
	}
}
