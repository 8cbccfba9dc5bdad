/*
 * Works out which database product a connection or configuration section belongs to by searching a
 * URL or class name for a dialect name, and builds one isXXX test per dialect on that. Results are
 * one of the lowercase constants below or null.
 */
package com.fs.bean.util;

import com.fs.bean.misc.ConnectionAdapter;

import java.io.Serializable;
import java.sql.Connection;

public class GlobalConfig extends GlobalHandler implements Serializable {	
	
	public static String GENERAL = "general";
	public static String MYSQL = "mysql";
	public static String SQLSERVER = "sqlserver";
	public static String INFORMIX = "informix";
	public static String DB2 = "db2";
	public static String ORACLE = "oracle";
	public static String POSTGRES = "postgre";
	public static String HSQL = "hsql";	
	public static String CRATE = "crate";
	
	private static String[] DIALECTS = 
		new String[]{MYSQL, SQLSERVER, INFORMIX, DB2, ORACLE, POSTGRES, HSQL, CRATE};
	
	/**
	 * For a ConnectionAdapter the url property is tried, then its section's settings; any other
	 * connection is classified by its class name, so a class whose name contains no dialect gives
	 * null.
	 */
	public static String getDataSource(Connection connection) {
		if (connection == null)
			return null;
		
		// try to get datasource from ConnectionAdapter
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter conn = (ConnectionAdapter) connection;
			if (conn.getProperties() != null) {
				String result = getDataSourceFromUrl((String) conn.getProperties().get("url"));
				if (result != null)
					return result;
			}
			
			// try to get datasource from the connection's section settings
			return getDataSource(conn.getSection());
		}
		
		// get datasource from the connection class name
		return getDataSourceFromUrl(connection.getClass().getName());
	}
	
	public static String getDataSource(String section) {
		// get datasource from variable info
		String source = (String) GlobalVariable.getVariable(
				((section == null || "".equals(section)) ? "" : section+"_") +"DATASOURCE");
		if ( source != null && source.trim().length() > 0 )
			return source;
		
		//	try to get datasource from url info
		return getDataSourceFromUrl((String) GlobalVariable.getVariable(
				((section == null || "".equals(section)) ? "" : section+"_") +"URL"));
	}
	
	public static String getDataSourceFromUrl(String url) {
		if (url == null)
			return null;
		url = url.toLowerCase();
		for (int i=0; i < DIALECTS.length; i++) {
			if (DIALECTS[i] != null && url.indexOf(DIALECTS[i]) >= 0) {
				return DIALECTS[i];
			}
		}
		return null;
	}
	
	public static boolean isCRATE(Connection connection) {
		// A null connection or unknown dialect gives false, since equalsIgnoreCase(null) is false.
		return CRATE.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isDB2(Connection connection) {
		return DB2.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isHSQL(Connection connection) {
		return HSQL.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isINFORMIX(Connection connection) {
		return INFORMIX.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isMYSQL(Connection connection) {
		return MYSQL.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isORACLE(Connection connection) {
		return ORACLE.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isPROSTGRES(Connection connection) {
		return POSTGRES.equalsIgnoreCase(getDataSource(connection));
	}

	public static boolean isSQLSERVER(Connection connection) {
		return SQLSERVER.equalsIgnoreCase(getDataSource(connection));
	}

	public String fetchVersion() {
		return super.fetchVersion()
				+ GlobalConfig.class
				+ "=$Revision: FS-20160822-094400 $\n";
	}
	
}
