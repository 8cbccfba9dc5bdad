/*
 * Runs a data bean against each project database listed under a section of prog_config.xml, or
 * against one connection the caller supplies. execute() finds the config through getInputStream,
 * parses the section's entries with reload, and keeps those whose id is in the comma-separated
 * projects string. For each kept entry it opens a JDBC connection from DRIVER, URL, USER and
 * PASSWORD. The data bean is linked back with setRelatable, given the GlobalBean from init if one
 * is set, and executed, and the counts from all projects are summed.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserInfoBean extends VersionAdapter implements Serializable {
	/**
	 * Name of the config element whose entries list the project connections; reload looks the
	 * element up by this name.
	 */
	private String section = "BLFE003";
	private GlobalBean global;
	private BeanData bean;
	private String projects;

public UserInfoBean() {}

public UserInfoBean(BeanData bean) {
	setDataBean(bean);
}

public UserInfoBean(BeanData bean, String section) {
	setDataBean(bean);
	setSection(section);
}

public UserInfoBean(String section) {
	setSection(section);
}

/**
 * Returns 0 without connecting when the config is not found, the projects string is null or blank,
 * no entry id matches, or no data bean is set.
 */
public int execute() throws Exception {
	int result = 0;

	Vector list = reload(getInputStream(null));

	if(list != null) {
		Hashtable prhat = new Hashtable();

		if(getProjects() != null && !getProjects().trim().equals("")) {
			StringTokenizer token = new StringTokenizer(getProjects(),",");
			while(token.hasMoreTokens()) {
				String item = token.nextToken();

				prhat.put(item,item);
			}
		}


		// One map is passed to every project's execute call, so values the data bean leaves in it
		// carry over to the next project.
		Map transientVar = new HashMap();
		for(int i=0,isz=list.size();i<isz;i++) {
			Hashtable hat = (Hashtable) list.elementAt(i);
			if(hat != null) {
				String projectName = (String) hat.get("id");
				if(prhat.get(projectName) != null) {
					if(getDataBean() != null) {
						String adriver = (String) hat.get("DRIVER");
						String aurl = (String) hat.get("URL");
						String auser = (String) hat.get("USER");
						String apassword = (String) hat.get("PASSWORD");

						Class.forName(adriver);
						Connection connection = DriverManager.getConnection(aurl,auser,apassword);
						connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
						connection.setAutoCommit(false);

						Properties p = new Properties();
						p.put("driver",adriver);
						p.put("user",auser);
						p.put("url",aurl);
						Connection conn =  new ConnectionAdapter(connection,projectName, p);

						// Each project commits on its own after a successful execute. The finally
						// block then tries a rollback and closes the raw connection, swallowing
						// errors from both, so an execute failure still propagates and stops the
						// remaining projects.
						try {
							getDataBean().setRelatable(this);

							if(global != null)
								getDataBean().init(global);

							result += getDataBean().execute(conn, null, null, transientVar);
							conn.commit();
						} catch (Exception ex) {
							throw ex;
						} finally {
							try {
								conn.rollback();
							} catch(Exception ex) {}
							try {
								connection.close();
							} catch(Exception ex) {}
						}
					}
				}
			}
		}
	}
	
	return result;
}

/**
 * Runs the data bean once on the given connection with a fresh map and leaves commit and close to
 * the caller; returns 0 when no data bean is set.
 */
public int execute(Connection connection) throws Exception {
	if(getDataBean() != null) {
		getDataBean().setRelatable(this);

		if(global != null)
			getDataBean().init(global);

		return getDataBean().execute(connection, null, null, new HashMap());
	}

	return 0;
}

public String fetchVersion() {
    return super.fetchVersion() + UserInfoBean.class + "=$Revision: 1.1 $\n";
}

public BeanData getDataBean() {
	return bean;
}

/**
 * Tries the given URL first, then prog_config.xml through the context class loader at four paths
 * in turn, stopping at the first stream that opens; returns null when none does.
 */
protected InputStream getInputStream(URL url) {
	InputStream is = null;

	if(url != null) {
		try {
			is = url.openStream();
			System.out.println("loading " + url);
		} catch(Exception ex) {}
	}

	// fall back to the context class loader
	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

	String filename = "prog_config.xml";

	if(is == null) {
		try {
			is = classLoader.getResourceAsStream(filename);
			System.out.println("loading " + filename);
		} catch(Exception ex) {}
	}

	if(is == null) {
		try {
			is = classLoader.getResourceAsStream("/" + filename);
			System.out.println("loading /" + filename);
		} catch(Exception ex) {}
	}

	if(is == null) {
		try {
			is = classLoader.getResourceAsStream("META-INF/" + filename);
			System.out.println("loading META-INF/" + filename);
		} catch(Exception ex) {}
	}

	if(is == null) {
		try {
			is = classLoader.getResourceAsStream("/META-INF/" + filename);
			System.out.println("loading /META-INF/" + filename);
		} catch(Exception ex) {}
	}

	return is;
}

public String getProjects() {
	return projects;
}

public String getSection() {
	return section;
}

public void init(GlobalBean global) {
	this.global = global;
}

public static void main(String[] args) {
	try {
		UserInfoBean info = new UserInfoBean();
		info.execute();
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	
}

/**
 * Takes the first match for the section tag and returns the Vector stored under the section name
 * inside it. A null stream, no match, or a parse error (which is printed) gives null.
 */
public Vector reload(InputStream is) {
	if(is == null)
		return null;

	try {
		DOMReader reader = new DOMReader(1);
        reader.setRelatable(this);
        reader.loadXML(is);
        
		Vector vec = reader.getElementsByTagName(getSection(),1);
		if(vec != null && vec.size() > 0) {
			Hashtable hat = (Hashtable) vec.elementAt(0);
			if(hat == null)
				return null;

			return (Vector) hat.get(getSection());
		}
	} catch(Exception ex) {
		ex.printStackTrace();
	}

	return null;
}

public void setDataBean(BeanData bean) {
	this.bean = bean;
}

public void setProjects(String projects) {
	this.projects = projects;
}

public void setSection(String section) {
	this.section = section;
}
}
