package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

/**
 * Manage a JDBC connection.
 *
 * @see ConnectionAdapter
 */
public class ConnectionManager extends com.fs.dev.version.VersionAdapter implements java.io.Serializable{

	/** Connection section */
	private String section = null;
	
	/** Connection driver name */
	private String driver = null;

	/** Connection string */
	private String url = null;
	
	/** Connection user name */
	private String user = null;
	
	/** Connection password */
	private String password = null;
	
	/** Connection properties */
	private java.util.Properties props = null;
	
	/**
	 * Construct a ConnectionManager.
	 *
	 * @param	connectionURL	the connection string
	 * @param 	userid	the authorized user name
	 * @param	password	the authorized password
	 * @param	driver	the JDBC driver
	 * @param	section	the configuration section
	 */
	public ConnectionManager(String connectionURL, String userid, String password, String driver, String section){
		super();
		this.url = connectionURL;
		this.user = userid;
		this.password = password;
		this.driver = driver;
		this.section = section;
	}
	
	/**
	 * Construct a ConnectionManager.
	 *
	 * @param	connectionURL	the connection string
	 * @param	props	the authorized properties
	 * @param	driver	the JDBC driver
	 * @param	section	the configuration section
	 */
	public ConnectionManager(String connectionURL, java.util.Properties props, String driver, String section){
		super();
		this.url = connectionURL;
		this.props = props;
		this.driver = driver;
		this.section = section;
	}
	
	/**
	 * Create a connection in actual.
	 *
	 * @return	instance of connection
	 * @exception java.sql.SQLException Exception happens
	 */
	public java.sql.Connection createConnection() throws java.sql.SQLException{
		
	    // Configuration values under the section prefix override the constructor values on every
	    // call, so a changed setting takes effect on the next connection.
	    this.refreshVariables();
		
		try {
			// Loading the driver class lets it register itself with DriverManager; any failure is
			// rethrown as an SQLException carrying only the message.
			Class.forName(getDriver());
		} catch (Exception ex) {
			throw new java.sql.SQLException(ex.getMessage());
		}
		
		// Checked after the refresh so that a URL supplied only through configuration is accepted.
		if (getURL() == null || getURL().length() <= 0)
			throw new java.sql.SQLException("URL is undefined");
		
		java.sql.Connection conn = null;
		
		if (this.props == null) {
			// Credentials are used only when a user or a password is set; with both null, the URL
			// alone must carry any login.
			if (getUser() == null && getPassword() == null) {
				// the URL is not logged here, it may carry the login
				System.out.println(this + " - connecting with URL only");
				conn = java.sql.DriverManager.getConnection(getURL());
			}
			else{
				System.out.println(this + " - user(" + getUser() + ") : " + getURL());
				conn = java.sql.DriverManager.getConnection(getURL(), getUser(), getPassword());
			}
		}
		else{
			// only the property names are logged, the values may hold credentials
			System.out.println(this + " - " + getURL() + " : " + this.props.keySet());
			conn = java.sql.DriverManager.getConnection(getURL(), this.props);
		}
		
		// Without explicit properties the adapter gets driver, user and url, but never the
		// password.
		java.util.Properties p = this.props;
		if (p == null)
		    p = getProperties();

		// The raw connection is wrapped so that callers see the section and properties with it.
		return new ConnectionAdapter(conn, this.getSection(), p);
	}
	
	/**
	 * Get the full version information.
	 * 
	 * @return String version information
	 */
	public String fetchVersion(){
		return
			super.fetchVersion() +
			ConnectionManager.class + "=" + "$Revision: 1.1 $" + "\n"
		;
	}
	
	/**
	 * Getter: driver
	 *
	 * @return	driver name
	 */
	public String getDriver(){
		return this.driver;
	}
	
	/**
	 * Getter: password
	 *
	 * @return	password
	 */
	public String getPassword(){
		return this.password;
	}
	
	/**
	 * Getter: properties
	 *
	 * @return	properties
	 */
	public java.util.Properties getProperties(){
	    java.util.Properties props = new java.util.Properties();
	    // Null values are skipped because Properties rejects null keys and values.
	    if (getDriver() != null)	props.put("driver", getDriver());
	    if (getUser() != null)		props.put("user", getUser());
	    if (getURL() != null)		props.put("url", getURL());
	    
	    return props;
	}
	
	/**
	 * getter: configuration section
	 *
	 * @return	configuration section
	 */
	public String getSection(){
		// Never returns null, so callers can concatenate the result directly.
		if (section == null) return "";
		return section;
	}
	
	/**
	 * Getter: connection string
	 *
	 * @return connection string
	 */
	public String getURL() {
		return this.url;
	}
	
	/**
	 * Getter: user name.
	 *
	 * @return	user name
	 */
	public String getUser(){
		return this.user;
	}
	
	/**
	 * Update the connection string, JDBC driver, user and password after configuration changes.
	 */
	protected void refreshVariables(){
		// A section "X" gives keys such as "X_DRIVER"; an empty section gives plain "DRIVER".
		String curSection = getSection();
		if (curSection == null) curSection = "";
		if (curSection.length() > 0) curSection = curSection.concat("_");
		
		String adriver = (String)GlobalVariable.getVariable(curSection.concat("DRIVER"));
		// Blank driver, URL and user values are ignored and keep the current value.
		if (adriver != null && adriver.trim().length() > 0)
			this.setDriver(adriver);
		
		String aurl = (String)GlobalVariable.getVariable(curSection.concat("URL"));
		if (aurl != null && aurl.trim().length() > 0)
			this.setURL(aurl);
		
		String auser = (String)GlobalVariable.getVariable(curSection.concat("USER"));
		if (auser != null && auser.trim().length() > 0)
			this.setUser(auser);
		
		String apassword = (String)GlobalVariable.getVariable(curSection.concat("PASSWORD"));
		// Unlike the other settings, an empty password is applied, so configuration can clear it.
		if (apassword != null)
			this.setPassword(apassword);
	}
	
	/**
	 * Setter: driver name.
	 *
	 * @param	driver	driver name
	 */
	public void setDriver(String driver){
		this.driver = driver;
	}
	
	/**
	 * Setter: password.
	 *
	 * @param	password	password
	 */
	public void setPassword(String password){
		this.password = password;
	}
	
	/**
	 * Setter: configuration section.
	 *
	 * @param	section	configuration section
	 */
	public void setSection(String section){
		this.section = section;
	}
	
	/**
	 * Setter: connection string.
	 *
	 * @param	url	connection string
	 */
	public void setURL(String url){
		this.url = url;
	}
	
	/**
	 * Setter: user name.
	 *
	 * @param	user	user name
	 */
	public void setUser(String user){
		this.user = user;
	}
}
