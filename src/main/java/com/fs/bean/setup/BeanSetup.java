/*
 * Runs an SQL script file against a database over JDBC, one statement at a time. The bean is
 * filled with a driver class, URL, user, password and script file name, either through its setters
 * or from the command-line flags parsed in main. execute() then takes the connection set with
 * setConnection, or opens a new one from those settings, and passes it to execute(Connection).
 * That method reads the script, builds statements from its lines, and runs each with
 * executeUpdate. It closes the connection when it finishes.
 */
package com.fs.bean.setup;

import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This JavaBeans Setup.
 * Executes an SQL script file through a JDBC connection.
 *
 */
public class BeanSetup extends VersionAdapter implements Serializable {

	/**
	 * @param args java.lang.String[]
	 */
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				BeanSetup bst = new BeanSetup();
				int i = 0;
				// Each argument is checked as a flag, and the argument after it is taken as that
				// flag's value. The loop still visits the value itself, but a value only has an
				// effect if it happens to match a flag. With no arguments at all, nothing runs.
				for (int c=args.length; i<c; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-d")) {
						if (args.length > i+1) {
							bst.setDriver(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-url")) {
						if (args.length > i+1) {
							bst.setUrl(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-u")) {
						if (args.length > i+1) {
							bst.setUser(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-p")) {
						if (args.length > i+1) {
							bst.setPassword(args[i+1]);
						}
					}
					else if (para.equals("-f")) { 
						if (args.length > i+1) {
							bst.setFilename(args[i+1]);
						}		
					}
					else if (para.equals("-?") || para.equals("-h")) {
						usage();
						System.exit(0);
					}
				}
				// The script runs only after every argument has been parsed, so a later flag
				// overrides an earlier one. A -? or -h exits before this point.
				bst.execute();
			}
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
	}

	public static void usage() {
		System.out.println("usage: " + BeanSetup.class);
		System.out.println("\t-d driver");
		System.out.println("\t-url URL");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-f script file");
	}

	protected void finalize() throws Throwable {
		database = null;
		driver = null;
		url = null;
		user = null;
		password = null;
		filename = null;
		connection = null;
		super.finalize();
	}
	/**
	 * @return java.sql.Connection
	 * @exception java.lang.Exception if the driver or the connection cannot be obtained
	 */
	protected Connection getPrivateConnection() throws Exception {
		// Loads the driver class by name so it can register with DriverManager before the
		// connection is requested.
		Class.forName(getDriver());
		return DriverManager.getConnection(getUrl(), getUser(), getPassword());
	}
	/**
	 * @return boolean
	 * @exception java.lang.Exception if the script cannot be executed
	 */
	public boolean execute() throws Exception {
		return execute(getConnection());
	}
	/**
	 * @return boolean
	 * @param conn java.sql.Connection
	 * @exception java.lang.Exception if the script cannot be executed
	 */
	public boolean execute(Connection conn) throws Exception {
		if (conn == null) throw new SQLException("Connection is undefined");
		//	T H E   P R O C E S S 
		conn.setAutoCommit(true);
		Statement stm = conn.createStatement();
		StringBuffer buf = null;
		boolean skipError = false;
		// The script is opened before the try block, so a missing file throws before the
		// connection is closed.
		FileInputStream fin = new FileInputStream(getFilename()); 
		BufferedReader br = null; 
		try {
			br = new BufferedReader(new InputStreamReader(fin));
			String line = br.readLine();
			while (line != null) {
				// skip
				if (line.trim().equalsIgnoreCase("#skip"))
					skipError = true;
				if (line.trim().equalsIgnoreCase("#unskip"))
					skipError = false;
				// command
				if (line.indexOf("#") >= 0) {
					// Any line containing '#' anywhere is dropped entirely, including the #skip
					// and #unskip markers above. Text after a '#' on a statement line is lost as
					// well.
					line = br.readLine();
					continue;
				}
				// skip space line
				if (!line.trim().equals("")) {
					// Non-blank lines are joined with single spaces, so a statement may span
					// several lines.
					if (buf == null)
						buf = new StringBuffer();
					buf.append(line);
					buf.append(" ");
				}
				// semicolon
				if (line.indexOf(";") >= 0) {
					// A ';' anywhere in a line sends the whole buffer, semicolon included. For
					// example, "CREATE TABLE t (" followed by "id INT);" sends "CREATE TABLE t (
					// id INT); ".
					try {
						System.out.println(
							buf);// for debug
						int rows = stm.executeUpdate(buf.toString());
						System.out.println("execute " + rows + " transactions.");
					}
					catch (Exception ex) {
						// Between #skip and #unskip, a failing statement is printed and the script
						// continues. Otherwise the failure ends the run.
						if (skipError == false) { 
							throw ex; 
						} else { 
							ex.printStackTrace();
						}
					}
					// The buffer is cleared after each statement, even a failed one, so the next
					// statement starts empty.
					buf = new StringBuffer();
				}
				line = br.readLine();
			}
			return true;
		} finally {
			// The connection is always closed, including one supplied through setConnection.
			br.close();
			conn.close();
			conn = null;
		}
	}
	/**
	 * @return java.lang.String
	 */
	public String fetchVersion() {
		return super.fetchVersion() + BeanSetup.class + "=$Revision: 1.1 $\n";
	}
	/**
	 * @return java.sql.Connection
	 */
	public Connection getConnection() throws Exception {
		// A connection set with setConnection takes priority; otherwise a new one is opened for
		// every call.
		if (this.connection != null) return this.connection;
		else return getPrivateConnection();	
	}
	/**
	 * @return java.lang.String
	 */
	public String getDatabase() { 
		return this.database;
	}
	/**
	 * @return java.lang.String
	 */
	public String getDriver() {
		return this.driver;
	}
	/**
	 * @return java.lang.String
	 */
	public String getFilename() {
		return this.filename;
	}
	/**
	 * @return java.lang.String
	 */
	public String getPassword() {
		return this.password;
	}
	/**
	 * @return java.lang.String
	 */
	public String getUrl() {
		return this.url;
	}
	/**
	 * @return java.lang.String
	 */
	public String getUser() {
		return this.user;	
	}
	/**
	 * @param newConnection java.sql.Connection
	 */
	public void setConnection(Connection newConnection) {
		this.connection = newConnection;
	}
	/**
	 * @param newDatabase java.lang.String
	 */
	public void setDatabase(String newDatabase) {
		this.database = newDatabase;
	}
	/**
	 * @param newDriver java.lang.String
	 */
	public void setDriver(String newDriver) {
		this.driver = newDriver;
	}
	/**
	 * @param newFilename java.lang.String
	 */
	public void setFilename(String newFilename) {
		this.filename = newFilename;
	}
	/**
	 * @param newPassword java.lang.String
	 */
	public void setPassword(String newPassword) {
		this.password = newPassword;
	}
	/**
	 * @param newUrl java.lang.String
	 */
	public void setUrl(String newUrl) {
		this.url = newUrl;
	}
	/**
	 * @param newUser java.lang.String
	 */
	public void setUser(String newUser) {
		this.user = newUser;
	}

	private String database;
	private String driver;
	private String url;
	private String user;
	private String password;
	private String filename;
	private Connection connection;
}
