/*
 * Supplies raw JDBC connections to DBConnectionFactory.makeObject for one configuration section.
 * Before each connection, refreshVariables re-reads the section-prefixed DRIVER, URL, USER and
 * PASSWORD settings from GlobalVariable, replacing the values from the constructor, and then the
 * driver class is loaded. The global DBCP_MANAGER switch chooses between calling DriverManager
 * directly with those values and the superclass's createConnection. getConnectionAdapter wraps
 * connections in ConnectionAdapter for the pool's callers, and the accessors read and write the
 * superclass's URL, user and password fields.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.VersionDefinitionInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;

public class DBConnectionManager extends DriverManagerConnectionFactory implements VersionDefinitionInterface {
  private String section = null;
  private String driver = null;
  
  public DBConnectionManager(String connectionURL, Properties props, String driver, String section) {
    super(connectionURL, props);
    this.driver = driver;
    this.section = section;  
  }
  
  public DBConnectionManager(String connectionURL, String userid, String password, String driver, String section) {
    super(connectionURL, userid, password);
    this.section = section;
    this.driver = driver;
  }
  
  protected void refreshVariables() {
    // A null or empty section reads unprefixed keys such as "URL"; section "HR" reads "HR_URL".
    String curSection = getSection();
    if (curSection == null) {
      curSection = "";  
    }
    if (curSection.length() > 0) {
      curSection = curSection+"_";
    }

    String adriver = (String)GlobalVariable.getVariable(curSection+"DRIVER");
    // Only settings that are present override the current values; absent keys keep what was set
    // before.
    if (adriver != null) {
      setDriver(adriver);  
    }
    
    String aurl = (String)GlobalVariable.getVariable(curSection+"URL");
    if (aurl != null) {
      setURL(aurl);  
    }
    
    String auser = (String)GlobalVariable.getVariable(curSection+"USER");
    if (auser != null) {
      setUser(auser);  
    }
    
    String apassword = (String)GlobalVariable.getVariable(curSection+"PASSWORD");
    if (apassword != null) {
      setPassword(apassword);  
    }
    
  }
  
  public Connection createConnection() throws SQLException {
    refreshVariables();
    
    try {
      // A null driver name fails here as well; any load failure becomes an SQLException carrying
      // only the message.
      Class.forName(getDriver());    
    } catch (Exception ex) {
      throw new SQLException(ex.getMessage());  
    }
    
    Connection conn = null;

    Object dbcpman = GlobalVariable.getVariable("DBCP_MANAGER");
    if (dbcpman != null) {
	  // Only "true" in any case takes the direct DriverManager path; a missing or other value uses
	  // the superclass.
	  if ("true".equalsIgnoreCase(dbcpman.toString())) {
	    if( _props == null ) {
	  	  // With no Properties, user and password are passed only when at least one of them is
	  	  // set.
	  	  if( getUser() == null && getPassword() == null ) {
	  	    conn = DriverManager.getConnection(getURL());
	  	  } else {
	  	    conn = DriverManager.getConnection(getURL(), getUser(), getPassword());
	  	  }
        } else {
	      conn = DriverManager.getConnection(getURL(), _props);  
	    }    
	  } else {
        conn = super.createConnection();
	  }
	} else {
      conn = super.createConnection();
	}
    
    Properties p = _props;
    if (p == null) {
      p = getProperties();  
    }
    
    return conn;
  }

  public String fetchDefinition() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(DBConnectionManager.class+"\n");
    buffer.append("FS-20122007-093040 : DBConnectionManager that DriverManagerConnectionFactory for create db connection.\n");
    return buffer.toString();
  }
  
  public String fetchVersion() {
    return DBConnectionManager.class+"=$Revision: 1.0 $\n";
  }
  
  public Connection getConnectionAdapter(Connection connection) {
    // A non-adapter is wrapped with the section and properties straight away.
    if (!(connection instanceof ConnectionAdapter)) {
      // Constructor Properties are used when given, else the driver, user and url built by
      // getProperties, which has no password.
      Properties p = _props;
      if (p == null) {
	    p = getProperties();
	  }
      return new ConnectionAdapter(connection, getSection(), p);
    }
    // An adapter that is also a DBPoolableConnection is unwrapped, and its inner connection is
    // wrapped if it is not an adapter; any other adapter is returned unchanged.
    if (connection instanceof DBPoolableConnection) {
      connection = ((DBPoolableConnection)connection).getConnection();
      if (!(connection instanceof ConnectionAdapter)) {
        Properties p = _props;
        if (p == null) {
          p = getProperties();
        }
        return new ConnectionAdapter(connection, getSection(), p);
      }
    }
    return connection;
  }

  public String getDriver() {
    return driver;
  }
  
  public String getPassword() {
    return _passwd;
  }
  
  public Properties getProperties() {
    // Properties is a Hashtable and rejects null values, so a null driver, user or url makes this
    // throw NullPointerException.
    Properties props = new Properties();
    props.put("driver", getDriver());
    props.put("user", _uname);
    props.put("url", _connectUri);
    return props;
  }
  
  public String getSection() {
    // Never returns null, so callers can append "_" to the result without a null check.
    if (section == null) {
	  return "";
	}
    return section;  
  }
  
  public String getURL() {
    return _connectUri;  
  }
  
  public String getUser() {
    return _uname;  
  }
  
  public void setDriver(String driver) {
    this.driver = driver;
  }
  
  public void setPassword(String password) {
    _passwd = password;  
  }
  
  public void setSection(String section) {
    this.section = section;  
  }
  
  public void setURL(String url) {
    _connectUri = url;
  }
  
  public void setUser(String user) {
    _uname = user;  
  }
  
}
