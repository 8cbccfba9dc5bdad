/*
 * Writes one log row per call into a table named at construction (default "lms") over a connection
 * the caller supplies. Callers set owner, process, content and optionally key and time, then
 * execute, which calls insert with the current time. getNewConnection opens a fresh JDBC
 * connection from global variables prefixed by a section name, and main uses either that or
 * command-line settings to insert a single sample row.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Random;

public class DBContentLogger extends DBContent{
	/**
	 * Seeded once with the load time and shared by every instance for key generation.
	 */
	public static Random random = new Random(System.currentTimeMillis());

	private String owner = null;
	private String process = null;
	private String content = null;
	private long trxtime = 0;
	private String keyid = null;
	private String tablename = "lms";
	private boolean logging = true;
	private int seqno  = 0;
//	STATIC ==================================
	public static Connection getNewConnection(String section) throws Exception {
        // Section "MAIN" reads MAIN_USER, MAIN_PASSWORD, MAIN_URL and MAIN_DRIVER; a null or empty
        // section reads the bare names.
        String user = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "USER");
        String password = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "PASSWORD");
        String url = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "URL");
        String driver = (String)GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "DRIVER");
        // Checked in order driver, user, password, url, so only the first missing setting is
        // reported.
        if(driver == null) throw new SQLException("Driver name is not specified (" + section + ")");
        if (user == null) throw new SQLException("User is not specified (" + section + ")");
        if (password == null) throw new SQLException("Password is not defined (" + section + ")");
        if(url == null) throw new SQLException("URL is not specified (" + section + ")");
        // Loading the driver class lets DriverManager find a driver for the URL.
        Class.forName(driver);
        return DriverManager.getConnection(url, user, password);
    }
	public static void main(String[] args) {
		try {
			String driver = "com.mysql.jdbc.Driver";
			String user = "root";
			String password = "root";
			String url = "jdbc:mysql://127.0.0.1:3306/refdb";
			String section = null;
			// Each flag takes the following argument; a flag given last leaves its default in
			// place.
			for(int i=0, isz = args.length; i < isz; i++) {
				String para = args[i];
				if(para.equalsIgnoreCase("-u")) {
					if(args.length > (i+1)) user = args[i+1];
				} else if(para.equalsIgnoreCase("-p")) {
					if(args.length > (i+1)) password = args[i+1];
				} else if(para.equalsIgnoreCase("-d")) {
					if(args.length > (i+1)) driver = args[i+1];
				} else if(para.equalsIgnoreCase("-url")) {
					if(args.length > (i+1)) url = args[i+1];
				} else if(para.equalsIgnoreCase("-ms")) {
					if(args.length > (i+1)) section = args[i+1];
				}
			}// for
			Connection connection = null;
			// With -ms the connection comes from the section's global variables and the -u, -p, -d
			// and -url values are not used.
			if(section != null) {
				long st1 = System.currentTimeMillis(); 
				connection = getNewConnection(section);
				long st2 = System.currentTimeMillis();
				System.out.println("create connection respose time : " + (st2 - st1) + " msecs.");
			} else {
				Class.forName(driver);
				long st1 = System.currentTimeMillis(); 
				connection = DriverManager.getConnection(url, user, password);
				long st2 = System.currentTimeMillis();
				System.out.println("create connection respose time : " + (st2 - st1) + " msecs.");
			}
			DBContentLogger log = new DBContentLogger();
			log.setOwner("tso");
			log.setProcess("tso001");
			log.setContent("select * from tuser");
			log.execute(connection);
		} catch(Exception ex) {
			ex.printStackTrace();
			// The vendor error code is printed only for SQL failures.
			if(ex instanceof SQLException) {
				System.out.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
			}
		}
	}
//CONSTRUCTORS ===================================	
	public DBContentLogger() {
		this("lms");
	}
	public DBContentLogger(String tablename) {
		super();
		this.setTableName(tablename);
	}
//	PUBLIC ========================================
    protected void finalize() throws Throwable {
    	dispose();
    	super.finalize();
    }
	public String createKey() {
		// A millisecond clock value, a dash, then a random non-negative number, so two keys made
		// in the same millisecond still differ.
		return System.currentTimeMillis() + "-" + Math.abs(random.nextLong());
	}
	/**
	 * Clears the string fields before the parent's cleanup; finalize calls this too.
	 */
	public void dispose() {
		owner = null;
		process = null;
		keyid = null;
		tablename = null;
		super.dispose();    
	}
	public int execute(Connection connection) throws SQLException {
		return insert(connection);
	}
	public String getContent() {
		return this.content;
	}
	public String getKey() {
		// Without setKey a new key is made on every call, so each insert stores a different key.
		if(this.keyid == null) return createKey(); 
		return this.keyid;
	}
	public String getOwner() {
		return this.owner;
	}
	public String getProcess() {
		return this.process;
	}
	public int getSeqno() {
		return seqno;
	}
	public String getTableName() {
		return this.tablename;
	}
	public long getTime() {
		return trxtime;
	}
	public int insert(Connection connection) throws SQLException {
		return insert(connection, System.currentTimeMillis());
	}
	public int insert(Connection connection, long curtime) throws SQLException {
		// A null connection inserts nothing and reports 0 rows.
		if(connection == null) return 0;
		Timestamp timestamp = new Timestamp(curtime);
		// The table name is joined into the SQL text, not bound as a parameter, so it must be a
		// valid table name.
		StringBuffer sql = new StringBuffer("insert into " + getTableName() + " ");
		sql.append("(keyid,curtime,trxtime,edittime,owner,process,contents) values(?,?,?,?,?,?,?)");
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		try {
		ps.setString(1,getKey());
		ps.setLong(2,curtime);
		// trxtime comes from setTime and stays 0 when it was never set, while curtime and edittime
		// both come from curtime.
		ps.setLong(3,getTime());
		ps.setTimestamp(4,timestamp);
		ps.setString(5,getOwner());
		ps.setString(6,getProcess());
		ps.setString(7,getContent());
		return ps.executeUpdate();
		} finally {
			// Closes the statement whether or not executeUpdate throws; the connection stays open
			// for the caller.
			ps.close();
		}
	}
	public boolean isLogging() {
		return logging;
	}
	public void setContent(String string) {
		this.content = string;
	}
	public void setKey(String string) {
		this.keyid = string;
	}
	public void setLogging(boolean b) {
		logging = b;
	}
	public void setOwner(String string) {
		this.owner = string;
	}
	public void setProcess(String string) {
		this.process = string;
	}
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}
	public void setTableName(String string) {
		this.tablename = string;
	}
	public void setTime(long l) {
		trxtime = l;
	}

}
