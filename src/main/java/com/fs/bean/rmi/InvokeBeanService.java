package com.fs.bean.rmi;

import com.fs.bean.AbandonException;
import com.fs.bean.BeanException;
import com.fs.bean.ctrl.BeanDataInterface;
import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TriggerEvent;
import com.fs.bean.ctrl.TriggerManager;
import com.fs.bean.gener.BeanHandlerInterface;
import com.fs.bean.gener.BeanMapping;
import com.fs.bean.misc.AlterKeyInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.Timing;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Title			: InvokeBeanService</p>
 * <p>Description	: The class for creating bean instances and calling bean methods from remote. </p>
 * Connections are taken from the connection pool by default, or created with
 * java.sql.DriverManager.getConnection() when pooling is switched off.
 * 
 * @see #invoke(com.fs.bean.ctrl.BeanTransport transportor) invoke a bean for the request, and then return the execution result.
 * @see #getNewConnection(String section) create a new connection use the given section, whereas
 * DriverManager.getConnection() is always called.
 * @see #getInstance() return the shared service instance
 * @see #main(String arg[]) main() execute the service at a default registry port at port 5555. If a trace
 * option is enabled, all trace information is directed to a file defined by trace file.
 */

public class InvokeBeanService extends UnicastRemoteObject 
		implements BeanRemoteInterface, Runnable, ResettleRelatableInterface, VersionInterface
{
	private static InvokeBeanService servicer = null;
	
	/** the time interval to call GC periodically*/
	protected final static int TIMEINTERVAL = 60000;
	
	/** the thread for reaping garbage */
	private static Thread reaper;
	
	/** rmi port */
	private static int rmiPort = 0;
	
	static {
		// A non-numeric DEFAULT_RMI_PORT makes parseInt throw in class initialization, so the
		// class cannot load.
		Object aport = GlobalVariable.getVariable("DEFAULT_RMI_PORT");
		if (aport != null && aport.toString().length() > 0) {
			rmiPort = Integer.parseInt(aport.toString());
		}
	}
	
	/** the mapping table for bean objects */
	private Hashtable proghat = new Hashtable();
	
	/** If it is set, the flag will cache a bean instance for invocation, 
	 * and reuse the object again.
	 * It depends on environment to decide it, even it will spend much
	 * memory to cache bean instances.
	 */
	private boolean caching = false;
	
	/** by specifying to identify a transacion specific data */
	private String relatable = null;
	
	/** pool the connection objects in invocation 
	 */
	private boolean connectionPool = true;
	
	/** for a transient data accross all the bean instances */
	private Map transientVar = null;
	
	/**
	 * java.rmi.server.RemoteServer()
	 */
	public InvokeBeanService() throws java.rmi.RemoteException {
		// Port 0, the default when DEFAULT_RMI_PORT is unset, lets the RMI runtime pick an
		// anonymous port.
		super(rmiPort);
		initialize();
	}
	
	/**
	 * java.rmi.server.RemoteServer() for caching by specifying a relatable object
	 * @param Object parent for positioning data specific for a transaction 
	 */
	public InvokeBeanService(Object parent) throws java.rmi.RemoteException {
		super(rmiPort);
		initialize();
		
		// A parent that is not a RelatableInterface is ignored and relatable stays null.
		if (parent instanceof RelatableInterface) {
			setRelatable((RelatableInterface) parent);
		}
		
	}
	
	/** 
	 * 	return the shared service instance, creating it on first use
	 */
	public static InvokeBeanService getInstance() {
		// If construction fails, null is returned and the next call tries again.
		if (servicer == null) {
			try {
				servicer = new InvokeBeanService();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return servicer;
	}
	
	/**
	 * create a new connection use the given section.
	 */	
	public static Connection getNewConnection(String section) throws Exception {
		return getNewConnection(section, false);
	}
	
	/**
	 * create a new connection use the given section, either from the
	 * connection pool or by DriverManager.getConnection().
	 * @param String section for specifying the section to access
	 * @param boolean pool for specifying it sourcing from connection pool or Drivermanager 
	 * @exception Exception if data source is invalid
	 */
	public static Connection getNewConnection(String section, boolean pool) throws Exception {
		if (pool) {
			return DBConnection.getConnection(section);
		} else {		
			// Keys are prefixed by the section: section "A" reads "A_USER", "A_PASSWORD", "A_URL"
			// and "A_DRIVER", while a null or empty section reads "USER" and so on.
			String user = (String)GlobalVariable.getVariable(
				(section != null && section.length() > 0? section + "_" : "") + "USER");			
			String password = (String)GlobalVariable.getVariable(
				(section != null && section.length() > 0? section + "_" : "") + "PASSWORD");
			String url = (String)GlobalVariable.getVariable(
				(section != null && section.length() > 0? section + "_" : "") + "URL");
			String driver = (String)GlobalVariable.getVariable(
				(section != null && section.length() > 0? section + "_" : "") + "DRIVER");
			
			if (driver == null) {
				throw new SQLException("Driver name is not specified (" + section + ")");
			}					
			if (user == null) {
				throw new SQLException("User is not specified (" + section + ")");
			}			
			if (password == null) {
				throw new SQLException("Password is not defined (" + section + ")");
			}			
			if (url == null) {
				throw new SQLException("URL is not specified (" + section + ")");
			}
			Class.forName(driver);
			
			// The password is left out of these properties, which are traced below and kept with
			// the adapter.
			Properties p = new Properties();
			p.put("driver", driver);
			p.put("user", user);
			p.put("url", url);
			
			// just for checking!!!.
			Trace.info("AS102: " + p);
			
			// hold the source information if needed for later usage
			ConnectionAdapter adapter = new ConnectionAdapter(
				DriverManager.getConnection(url, user, password),
					section, p);
			
			adapter.setRelease(false);
			return adapter;
		}
	}
	
	/**
	 *	execute the service at a default registry port at port 5555. If a trace
	 * option is enabled, all trace information is directed to a file defined by trace file.
	 * Command-Line :
	 * <BR><CODE>java com.fs.bean.rmi.InvokeBeanService [-t trace-file] [-cache] [-p port-number] [-s service-name] </code>
	 * @param String[] arg command arguments
	 */
	public static void main(String[] args) {
		String port = "5555";
		String servicename = "beanservice";// default service name
		boolean caching = false;
		boolean trace = false;
		String tracefile = "trace.log";
		System.out.println("USAGE : " + InvokeBeanService.class + " -p port-number -s service-name -t trace-file -cache");
		try {			
			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];
				
				// An option's value is not skipped, so it is also tested as an option. For
				// example, "-t -cache" sets the trace file to "-cache" and also turns caching on.
				// A trailing option with no value keeps its default.
				if (para.equalsIgnoreCase("-p")) {
					// default for rmi port is 5555
					if (args.length > i + 1) {
						port = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-s")) {
					// default for rmi service name is beanservice
					if (args.length > i + 1) {
						servicename = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-cache")) {
					caching = true;
				} else if (para.equalsIgnoreCase("-t")) {
					trace = true;
					// default for trace file name is trace.log
					if (args.length > i + 1) {
						tracefile = args[i + 1];
					}
				}
			}

			// A non-numeric port makes parseInt throw, and the general catch ends the JVM.
			Registry reg = LocateRegistry.createRegistry(Integer.parseInt(port));
			InvokeBeanService beanservice = new InvokeBeanService();
			
			if (caching) {
				beanservice.setCaching(caching);
			} 
	        reg.rebind(servicename, beanservice);   
			System.out.println(servicename + " start a port " + port +  " with caching " + beanservice.isCaching());
			
			GlobalVariable.setVariable("ISLOCALIZABLE", "true");
			
			if (trace) {
				FileOutputStream fileoutput = null;
				try {
					fileoutput = new FileOutputStream(tracefile, true);
					PrintStream ps = new PrintStream(fileoutput);
					System.out.println(tracefile + " opened ...");
					// Output is redirected only after the startup messages, so those go to the
					// console. The trace file is opened in append mode.
					System.setOut(ps);
					System.setErr(ps);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (RemoteException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			System.exit(0);
		} catch (Exception ex) {
			System.err.println(ex);
			ex.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * return the string name for transaction isolation
	 * <ol>
	 * 		<li>TRANSACTION_READ_COMMITTED, 2
	 * 		<li>TRANSACTION_READ_UNCOMMITTED, 1
	 * 		<li>TRANSACTION_REPEATABLE_READ, 4
	 * 		<li>TRANSACTION_SERIALIZABLE, 8
	 * 		<li>TRANSACTION_NONE, 0
	 * </ol>
	 * @param int isolation
	 */
	public static String parseIsolation(int isolation) {
		String result = "";

		// Any unknown level is reported as "TRANSACTION_NONE", so the initial empty string is
		// never returned.
		switch (isolation) {
		case Connection.TRANSACTION_NONE:
			result = "TRANSACTION_NONE";
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			result = "TRANSACTION_READ_COMMITTED";
			break;
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			result = "TRANSACTION_READ_UNCOMMITTED";
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
			result = "TRANSACTION_REPEATABLE_READ";
			break;
		case Connection.TRANSACTION_SERIALIZABLE:
			result = "TRANSACTION_SERIALIZABLE";
			break;
		default:
			result = "TRANSACTION_NONE";
			break;
		}

		return result;
	}
	
	/**
	 * alter the connection object with the modified AlterKeyInterface data
	 * @param Connection connection
	 * @param Object object
	 */
	protected void alternateConnectionWith(Connection connection, Object object) {
		if (connection == null) {
			return;
		}
		
		if (object == null) {
			return;
		}
		
		if (object instanceof AlterKeyInterface
				&& connection instanceof ConnectionAdapter) {
			((ConnectionAdapter) connection).setAlterKeyInterface((AlterKeyInterface)object);
		}
	}
	
	/**
	 * assign the connection with the specified isolation string. The
	 * string is specified in integer format defined in java.sql.Connection
	 * @param Connection connection		database connection for setting isolation data
	 * @param String isolate			string data for the isolation transaction level
	 * @see java.sql.Connection
	 */
	protected void assignIsolation(Connection connection, String isolate) {
		if (connection == null) {
			return;
		}
		
		// A blank value leaves the driver's default isolation. A non-numeric value or a level the
		// driver rejects is swallowed, so the connection keeps its current level.
		if (isolate == null || isolate.trim().equals("")) {
			return ;
		}
		
		// assign connection transaction isolation
		try {
			int level = Integer.parseInt(isolate);
			connection.setTransactionIsolation(level);
			Trace.debug(this, "AS101: set connection isolation " + parseIsolation(level));
		} catch (Exception ex) {	
		}
	}
	
	/**
	 * Assign the properties of accessor (fsUser) and program name (fsProg) to connection.
	 * @param Connection connection
	 * @param GlobalBean globalBean
	 */
	protected void assignProperties(Connection connection, GlobalBean globalBean) {
		if (connection == null) {
			return;
		}
		
		// setReturning(false) here pairs with setReturning(true) in closeConnection just before
		// close. globalBean must be non-null whenever the connection is an adapter.
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter adapter = (ConnectionAdapter)connection;
			// to avoid immeadiately returning the connection
			// object to pool
			adapter.setReturning(false);
			if (globalBean.getFsUser() != null) {
				adapter.getProperties().put("accessor", globalBean.getFsUser());
			}
			if (globalBean.getFsProg() != null) {
				adapter.getProperties().put("program", globalBean.getFsProg());
			}
		}
	}
	
	/**
	 * mark an adapter for returning and close the connection
	 * @param Connection connection	
	 */
	protected void closeConnection(Connection connection) {		
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter adapter = (ConnectionAdapter)connection;
			adapter.setReturning(true);
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * commit work for database by connection from invoking transaction
	 * @param Connection connection		database connection for commit work
	 */
	protected void commitWork(Connection connection, String pid, GlobalBean fsGlobalBean) {
		if (connection != null) {
			try {
				// Exceptions are swallowed, so the caller can go on to commit the remaining
				// connections.
				if (!connection.getAutoCommit()) {
					connection.commit();
				}
				Trace.debug(fsGlobalBean, pid + ": commit work ("
						+ connection.getAutoCommit() + ") connection ["
						+ connection + "] on " + AbandonException.class);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * fetching isolation on specified section data or GlobalBean data
	 * @param String section		section data of connection
	 * @param GlobalBean globalBean	fsGlobalBean data
	 * @return String
	 */
	protected String fetchIsolation(String section, GlobalBean globalBean) {
		// Precedence runs as follows. An isolation set on the global bean (parseFsIsolation() >=
		// 0) wins. Otherwise retrieve mode forces READ_UNCOMMITTED (1) over any configured value.
		// Otherwise the configured key is used: section "A" reads "A_TRANSACTION_ISOLATION", and a
		// blank section reads "TRANSACTION_ISOLATION". The result may be null.
		String result = null;
		
		if (section != null && !section.trim().equals("")) {
			if (globalBean.parseFsIsolation() >= 0) {
				return globalBean.getFsIsolation();
			}
			
			// assign connection transaction isolation
			// get specified section connection isolation
			result = (String)GlobalVariable.getVariable(section + "_TRANSACTION_ISOLATION");
			if (globalBean.retrieveMode()) {
				result = Integer.toString(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
		} else {
			// assign connection transaction isolation
			if (globalBean.parseFsIsolation() >= 0) {
				return globalBean.getFsIsolation();
			}
			
			// get default connection isolation
			result = (String)GlobalVariable.getVariable("TRANSACTION_ISOLATION");
			if (globalBean.retrieveMode()) {
				result = Integer.toString(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
		}
		
		return result;
	}
	
	/**
	 * release resources for client
	 */
	protected void finalize() throws Throwable {
		if (proghat != null) {
			proghat.clear();
		}
		if (transientVar != null) {
			transientVar.clear();
		}
		proghat = null;
		relatable = null;
		transientVar = null;
		
		super.finalize();
	}
	
	/**
	 * To initilize,  start reaper to collect garbage with calling GC periodically
	 */
	protected void initialize() {
		// start reaping garbage.
		// if it is needed for high performance level,
		// please clear this area for spawning a reaping thread.
		if (reaper == null) {
			// The reaper is static and started at most once per JVM, and only when REAPER_THREAD
			// is "true". Its priority is one below the creating thread's, for example 5 becomes 4,
			// unless that is already MIN_PRIORITY.
			Object reaperThread = GlobalVariable.getVariable("REAPER_THREAD");
			if (reaperThread != null 
					&& "true".equalsIgnoreCase(reaperThread.toString())) {
				try {
					int currPriority = Thread.currentThread().getPriority();
					int newPriority = currPriority == Thread.MIN_PRIORITY ? currPriority : currPriority - 1;
					
					// The reaper runs run() on whichever instance first started it.
					reaper = new Thread(this, "BeanService-Reaper");
					reaper.setPriority(newPriority);
					reaper.start();
				} catch (Throwable th) {
				}
			}
		}
	}
	
	/**
	 * roll back work for database by connection from invoking transaction
	 * @param Connection connection		database connection for roll back work
	 */
	protected void rollbackWork(Connection connection, String pid, GlobalBean fsGlobalBean) {
		if (connection != null) {
			try {
				if (!connection.getAutoCommit()) {
					connection.rollback();
				}
				Trace.debug(fsGlobalBean, pid 
						+ ": roll back work (" + connection.getAutoCommit() + ") connection=" + connection);
			} catch (Exception ex) {
				// nothing to do.
			}
		}
	}
	
	/**
	 * show the timing for the specified message
	 * @param GlobalBean fsGlobalBean
	 * @param long starttime
	 * @param String message, the data to be shown
	 */
	protected void showTimer(GlobalBean fsGlobalBean, long starttime, String message) {		
		Date d1 = new Date(starttime);
		Date d2 = new Date();
		Timing tm = Timing.differ(d1, d2);
		Trace.warning(fsGlobalBean == null? this : fsGlobalBean, 
			"AS151: " + message + " started @"
			+ d1 
			+ ", end @"
			+ d2
			+ ", response " 
			+ tm.getHour() + " hrs. "
			+ tm.getMinute() + " mins. "
			+ tm.getSecond() + " secs. "
			+ tm.getMillisecond() + " msecs.");
	}
	
	/**
	 * The method aims to tag the object's version.
	 */
	public String fetchVersion() {
		StringBuffer result = new StringBuffer();
		result.append(InvokeBeanService.class).append("=")
			.append("$Revision: 1.22 $").append("\n");
		return result.toString();
	}
	
	/**
	 * return the class name used for registry
	 */
	public String getName() {
		// The runtime class name is returned, so a subclass reports its own name.
		return getClass().getName();
	}
	
	/**
	 * return the class name related to the service
	 */
	public String getRelatable() {
		return relatable;
	}
	
	
	/**
	 * the pure transient data that is higher-scope than bean instances
	 */
	public Map getTransient() {
		// The map is created lazily and shared by every bean and every invocation on this service
		// instance.
		if (transientVar == null) {
			transientVar = new HashMap();
		}
		return transientVar;
	}
	
	
	/**
	 * execute methods on dependency
	 * @see com.fs.bean.ctrl.BeanRemoteInterface#invoke(com.fs.bean.ctrl.BeanTransport)
	 */
	public BeanTransport invoke(BeanTransport transportor) 
			throws java.rmi.RemoteException {
		if (transportor == null) {
			return null;
		}
		BeanHandlerInterface bs = transportor.getBean();
		long st1 = System.currentTimeMillis();
		GlobalBean fsGlobalBean = transportor.getGlobalBean();
		Trace.debug(fsGlobalBean, "AS110: " + bs);
		Trace.info(fsGlobalBean, "AS111: invoke bean "
			+ (bs == null? "" : bs.getClass().getName())
			+ " response time start at " + st1);
		
		if (bs != null) {										
			try {
				Hashtable trxhat = new Hashtable();
				// 0 = not finished, 1 = committed, 2 = failed
				int status = BeanDataInterface.CLOSED;
				
				long rtime1 = System.currentTimeMillis();
				// got all smeElements including the subtype first for launching entity beans
				// the property is derived from the event and program.
				Vector mlist = BeanMapping.requestMapElements(bs); 							
				long rtime2 = System.currentTimeMillis();
				Trace.info(fsGlobalBean, "AS112: find mapping response time " + (rtime2 - rtime1) + " : " + mlist);
				
				if (mlist != null) {					
					Connection globalConnection = null;
					Connection centerConnection = null;
					Connection privateConnection = null;
					
					long rt1 = System.currentTimeMillis();
					
					// create database connection with the default section name on specified data
					// The connection will be closed after the method execution.
					boolean ignore = transportor.getGlobalBean().isIgnore();
					
					// get the private section connection
					String section = transportor.getGlobalBean().getFsSection();
					
					// get the center section connection
					String centerSection = transportor.getGlobalBean().getFsCenterSection();
					
					// get the project section connection
					String globalSection = transportor.getGlobalBean().getFsGlobalSection();
						
					// cached bean instances are shared, so invocations using them run one at a time
					synchronized (isCaching() ? proghat : new Object()) {
					// get the private section connection
					try {
					// With ignore set, no private connection is opened and beans receive null for
					// it.
					privateConnection = ignore? null : getNewConnection(section, isConnectionPool());
					
					// get the center section connection
					if (centerSection != null) {
						centerConnection = getNewConnection(centerSection, isConnectionPool());
					}
					
					// get the project section connection
					if (globalSection != null) {
						globalConnection = getNewConnection(globalSection, isConnectionPool());
					}						
					
					} catch (Exception ex) {
						// Connections are taken in the order private, center, global. If the
						// global one fails, it is still null, so closing the first two releases
						// everything already acquired.
						closeConnection(privateConnection);
						closeConnection(centerConnection);
						throw ex;
					}
					
					long rt2 = System.currentTimeMillis();
					Trace.info(fsGlobalBean, "AS113: " + bs.getClass().getName() 
						+ " get connection response time " + (rt2 - rt1) + " : " + privateConnection);					
					
					// A pooled source may hand back null instead of throwing. Without ignore, a
					// missing private connection ends the call with code -2015 after the other two
					// connections are released. This exception bypasses the transaction catches,
					// so no rollback or destroy runs.
					if (!ignore && privateConnection == null) {
						transportor.setSuccess(false);
						closeConnection(centerConnection);
						closeConnection(globalConnection);
						throw new BeanRemoteException("Cannot get database connection("
								+ transportor.getGlobalBean().getFsSection()
								+ ")", "EXCEPTION", -2015);
							
					}
														
					long ct1, time1;
					time1 = System.currentTimeMillis();
					
					ct1 = System.currentTimeMillis();
					
					Vector prevec = null; 
					try {		
						Trace.info(fsGlobalBean, "AS114: start launch response time at " + time1);
						
						// assign connection transaction isolation
						// get private connection isolation
						assignIsolation(privateConnection, fetchIsolation(section, transportor.getGlobalBean()));	
						
						// assign common connection transaction isolation
						// get common connection isolation
						assignIsolation(centerConnection, fetchIsolation(centerSection, transportor.getGlobalBean()));
						
						// assign common connection transaction isolation
						// get global connection isolation
						assignIsolation(globalConnection, fetchIsolation(globalSection, transportor.getGlobalBean()));
						
						// assign properties
						assignProperties(privateConnection, transportor.getGlobalBean());
						
						// assign common properties
						assignProperties(centerConnection, transportor.getGlobalBean());
						
						// assign global properties
						assignProperties(globalConnection, transportor.getGlobalBean());
						
						// Only the private connection is switched to manual commit, and only when
						// the global bean is absent or does not ask for isolated transactions.
						// Center and global connections keep the source's auto-commit setting, and
						// commit is skipped for any connection still in auto-commit.
						if (privateConnection != null) {
							if (fsGlobalBean != null) {
								if (!fsGlobalBean.isIsolateTransactions()) {
									privateConnection.setAutoCommit(false);
								}					
							} else {
								privateConnection.setAutoCommit(false);
							}
						}
						
						long time2 = System.currentTimeMillis();
						Trace.info(fsGlobalBean, "AS115: set auto commit ("
							+ (privateConnection == null? "" : "" + privateConnection.getAutoCommit())
							+ ") response time " + (time2 - time1));
						
						// to a mapping vector for invoking the methods on declared classes
						prevec = new Vector();
						for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
							String clsName = (String) mlist.elementAt(j);
							if (clsName != null) {
								// Instances are found in proghat only when caching is on. Every
								// new instance also goes into trxhat, and the later loops look in
								// proghat first, then trxhat, so both modes resolve the same
								// objects for this call.
								Object object = proghat.get(clsName);
								Trace.info(fsGlobalBean, "AS116: get object from pool(" + clsName + ") : " + object);
								if (object == null) {
									Class cls = Class.forName(clsName);
									if (cls != null) {
										object = cls.newInstance();
										Trace.info(fsGlobalBean, "AS117: instantiate " + object
											+ " caching=" + isCaching());
										
										if (isCaching()) {
											proghat.put(clsName, object);
										}
										// trxhat keeps this call's new instances so the execute,
										// finish, destroy and clear loops can reach them when
										// caching is off.
										trxhat.put(clsName, object);
										
										if (object instanceof ResettleRelatableInterface) {
											((ResettleRelatableInterface) object).setRelatable(this);
										}
									}
								}	
								// Classes that are not BeanDataInterface are still instantiated,
								// and cached when caching is on, but take no part in the
								// invocation.
								if (object != null 
										&& object instanceof BeanDataInterface) {
									// to set the tagged data for the invocation
									bs.setTag(clsName);
									Trace.info(fsGlobalBean, "AS118: bean interface " + object);
									BeanDataInterface bean = (BeanDataInterface)object;
									// relate all the beans with each other
									for (int k = 0, ksz = prevec.size(); k < ksz; k++) {
										bean.neighbors((BeanDataInterface)prevec.elementAt(k));
									}					
									
									Trace.info(fsGlobalBean, "AS119: init ...");
									// enhance to use global bean for requesting data for bean service
									bean.init(transportor.getGlobalBean());
									Trace.info(fsGlobalBean, "AS120: obtain ...");
									bs.identify(bean.getIdentifier());

									// obtain all data from DataHandler(entity bean), including
									// all fields 
									bs.obtain(fsGlobalBean, true);
										
									bean.obtain(bs);
									// THE BEAN OBJECT WILL BE INSERTED INTO ITS OWN CHAIN!
									prevec.addElement(bean);									
								}
							}		
						}
						
						// destroy
						prevec.clear();
						prevec = null;
						
						time2 = System.currentTimeMillis();
						Trace.info(fsGlobalBean, "AS121: " + bs.getClass().getName() 
							+ " obtain usage response time " + (time2 - time1));		
						
						ct1 = System.currentTimeMillis();
						
						// if there is an action data for the need of trigger, get it at first
						String action = fsGlobalBean.getFsAction();
						
						for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
							String clsName = (String) mlist.elementAt(j);
							if (clsName != null) {
								Object object = proghat.get(clsName);
								if (object == null) {
									object = trxhat.get(clsName);
								}
								if (object != null 
										&& object instanceof BeanDataInterface) {
									
									// to set the tagged class name for the invocation
									bs.setTag(clsName);
									
									BeanDataInterface bean = (BeanDataInterface)object;

									// attach the alter key data to the connections
									alternateConnectionWith(privateConnection, object);
									alternateConnectionWith(centerConnection, object);
									alternateConnectionWith(globalConnection, object);
										
										long tm1 = System.currentTimeMillis();
										Trace.info(fsGlobalBean, "AS122: validate transaction ...");
										
										if (bean.validate(privateConnection, centerConnection, globalConnection, getTransient())) {
											long tm2 = System.currentTimeMillis();
											Trace.info(fsGlobalBean, "AS123: " + bean.getClass().getName() 
												+ " validate response time " + (tm2 - tm1));
										} else {
											// A failed validate skips execute and the data
											// gathering for this bean only. finish, destroy and
											// clear still run for it in the later loops.
											continue;
										}
																			
										Trace.info(fsGlobalBean, "AS124: execute ...");										
										tm1 = System.currentTimeMillis();
										// execute transaction
										int result = bean.execute(privateConnection, centerConnection, globalConnection, getTransient());
										
										boolean reset = true;
										// Only the first class in the mapping list (j == 0) resets
										// what bs has gathered; every later class adds to it. If
										// the first class fails validate or is not a
										// BeanDataInterface, its turn is skipped, so no retain,
										// collect, contain or iterate call in this request resets.
										if (j > 0) {
											reset = false;
										}
										
										long tm2 = System.currentTimeMillis();
										Trace.warning(fsGlobalBean, "AS125: " + bean.getClass().getName() 
											+ " execute(" + transportor.getGlobalBean().getFsAction() + ") response time " + (tm2 - tm1));					

										Trace.info(fsGlobalBean, "AS126: retain members (reset=" + reset + ")...");										
										tm1 = System.currentTimeMillis();
										// obtain data from DataHandler(entity bean)
										bs.retain(bean.members(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(fsGlobalBean, "AS127: " + bean.getClass().getName() 
											+ " retain members response time " + (tm2 - tm1));
										
										Trace.info(fsGlobalBean, "AS128: collect elements (reset=" + reset + ")...");										
										tm1 = System.currentTimeMillis();
										// obtain data from DataHandler(entity bean)
										bs.collect(bean.elements(), bean.getMetaData(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(fsGlobalBean, "AS129: " + bean.getClass().getName() 
											+ " collect elements response time " + (tm2 - tm1));
										
										Trace.info(fsGlobalBean, "AS130: contain mastery (reset=" + reset + ")...");										
										tm1 = System.currentTimeMillis();
										// obtain data from DataHandler(entity bean)
										bs.contain(bean.masters(), bean.getMetaData(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(fsGlobalBean, "AS131: " + bean.getClass().getName() 
											+ " contain mastery response time " + (tm2 - tm1));
										
										Trace.info(fsGlobalBean, "AS132: iterate iterators (reset=" + reset + ")...");										
										tm1 = System.currentTimeMillis();
										bs.iterate(bean.iterator(), reset);			
										tm2 = System.currentTimeMillis();
										Trace.info(fsGlobalBean, "AS133: " + bean.getClass().getName() 
											+ " iterate iterators response time " + (tm2 - tm1));				
										
										bs.affectTransactions(result);
										Trace.info(fsGlobalBean, "AS134: affect " + result + " transactions.");										
										
										Trace.debug(fsGlobalBean, "AS110-134: " + bs);
								}
							}		
						}
						
						long ct2 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS135: " + bs.getClass().getName() 
							+ " process usage response time " + (ct2 - ct1));	
						
						// finish bean execution
						for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
							String clsName = (String) mlist.elementAt(j);
							if (clsName != null) {
								Object object = proghat.get(clsName);
								if (object == null) {
									object = trxhat.get(clsName);
								}
								if (object != null 
										&& object instanceof BeanDataInterface) {								
									BeanDataInterface bean = (BeanDataInterface)object;
									Trace.debug(fsGlobalBean, "AS155: " + bean.getClass().getName() + " finishing");
									bean.finish(privateConnection, centerConnection, globalConnection, getTransient());
								}
							}
						}
						
						long ct3 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS156: " + bs.getClass().getName() 
							+ " finishing usage response time " + (ct3 - ct2));	
						
						// commit database in doing process transactions
						if (privateConnection != null 
								&& !privateConnection.getAutoCommit()) {
							privateConnection.commit();								
						}	
																	
						// commit common database in doing process transactions						
						if (centerConnection != null 
								&& !centerConnection.getAutoCommit()) {
							centerConnection.commit();								
						}
						
						// commit global database in doing process transactions						
						if (globalConnection != null 
								&& !globalConnection.getAutoCommit()) {
							globalConnection.commit();								
						}
						
						// The finally block passes status to destroy. It is COMMITTED only after
						// all three commits succeed, ROLLBACK on the failure catches, and stays at
						// its initial CLOSED value after an AbandonException.
						status = BeanDataInterface.COMMITTED;
						time2 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS136: " + bs.getClass().getName() 
							+ " commit work response time " + (time2 - ct2));
						Trace.warning(fsGlobalBean, "AS137: " + bs.getClass().getName() 
							+ " total commit work usage response time " + (time2 - time1));	
						
						// Triggers fire only after every commit. An exception thrown by a trigger
						// goes to the general catch, which sets status to ROLLBACK and rolls back
						// connections whose work is already committed.
						if (action != null) {
							for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
								String clsName = (String) mlist.elementAt(j);
								if (clsName != null) {
									Object object = proghat.get(clsName);
									if (object == null) {
										object = trxhat.get(clsName);
									}
									if (object != null 
											&& object instanceof BeanDataInterface) {
										BeanDataInterface bean = (BeanDataInterface)object;									
										TriggerManager.firedTrigger(new TriggerEvent(bean, action, section));
									}
								}
							}
						}
						
						long time3 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS138: " + bs.getClass().getName() 
							+ " trigger response time " + (time3 - time2));	
						
					} catch (SQLException ex) {
						Trace.error(fsGlobalBean, ex);
						status = BeanDataInterface.ROLLBACK;
						
						// roll back context-related database
						rollbackWork(privateConnection, "AS139", fsGlobalBean);
						rollbackWork(centerConnection, "AS139", fsGlobalBean);
						rollbackWork(globalConnection, "AS139", fsGlobalBean);
						
						throw new BeanRemoteException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode());
					} catch (AbandonException ex) {
						// not to process rollback for abandon execution!
						long ct2 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS140: " + bs.getClass().getName() 
							+ " process usage response time " + (ct2 - ct1));	
						
						// An AbandonException commits the work done so far instead of rolling it
						// back, then is rethrown. The outer catch wraps it without tracing it as
						// an error, and status stays CLOSED.
						commitWork(privateConnection, "AS141", fsGlobalBean);
						long time2 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS142: " + bs.getClass().getName() 
							+ " commit work response time " + (time2 - ct2));
						Trace.warning(fsGlobalBean, "AS143: " + bs.getClass().getName() 
							+ " total commit work usage response time " + (time2 - time1));
						
						commitWork(centerConnection, "AS141", fsGlobalBean);
						commitWork(globalConnection, "AS141", fsGlobalBean);
						throw ex;
					} catch (BeanException ex) {
						Trace.error(fsGlobalBean, ex);
						status = BeanDataInterface.ROLLBACK;
						
						// roll back context-related database
						rollbackWork(privateConnection, "AS144", fsGlobalBean);
						rollbackWork(centerConnection, "AS144", fsGlobalBean);
						rollbackWork(globalConnection, "AS144", fsGlobalBean);
						throw new BeanRemoteException(ex.getMessage(), ex.getState(), ex.getErrorCode(), ex.getArguments());
					} catch (BeanRemoteException ex) {
						Trace.error(fsGlobalBean, ex);
						status = BeanDataInterface.ROLLBACK;
						
						// roll back context-related database
						rollbackWork(privateConnection, "AS145", fsGlobalBean);
						rollbackWork(centerConnection, "AS145", fsGlobalBean);
						rollbackWork(globalConnection, "AS145", fsGlobalBean);
						throw ex;
					} catch (Exception ex) {
						Trace.error(fsGlobalBean, ex);
						status = BeanDataInterface.ROLLBACK;
						
						// roll back context-related database
						rollbackWork(privateConnection, "AS146", fsGlobalBean);
						rollbackWork(centerConnection, "AS146", fsGlobalBean);
						rollbackWork(globalConnection, "AS146", fsGlobalBean);
						throw new BeanRemoteException(ex.getMessage() == null 
								|| ex.getMessage().length() <= 0? 
										ex.toString() : ex.getMessage(), 
										"EXCEPTION", -2016);
					} finally {	
						// destroy, close connections and clear each bean
						long ct2 = System.currentTimeMillis();
						
						try {
							for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
								String clsName = (String) mlist.elementAt(j);
								if (clsName != null) {
									Object object = proghat.get(clsName);
									if (object == null) {
										object = trxhat.get(clsName);
									}
									if (object != null 
											&& object instanceof BeanDataInterface) {
										BeanDataInterface bean = (BeanDataInterface)object;
										Trace.debug(fsGlobalBean, "AS148: " + bean.getClass().getName() + " destroying");
										bean.destroy(status);
									}
								}
							}
							
							long ct3 = System.currentTimeMillis();
							Trace.warning(fsGlobalBean, "AS152: " + bs.getClass().getName() 
								+ " destroy response time " + (ct3 - ct2));
						} finally {
							ct1 = System.currentTimeMillis();
							closeConnection(privateConnection);						
							closeConnection(centerConnection);						
							closeConnection(globalConnection);
							
							ct2 = System.currentTimeMillis();
							Trace.warning(fsGlobalBean, "AS147: " + bs.getClass().getName() 
								+ " close connection response time " + (ct2 - ct1));
										
							privateConnection = null;
							centerConnection = null;
							globalConnection = null;
							
							for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
								String clsName = (String) mlist.elementAt(j);
								if (clsName != null) {
									Object object = proghat.get(clsName);
									if (object == null) {
										object = trxhat.get(clsName);
									}
									if (object != null 
											&& object instanceof BeanDataInterface) {
										BeanDataInterface bean = (BeanDataInterface)object;
										Trace.debug(fsGlobalBean, "AS149: " + bean.getClass().getName() + " clearing");
										bean.clear();
									}
								}
							}
							long ct3 = System.currentTimeMillis();
							Trace.warning(fsGlobalBean, "AS153: " + bs.getClass().getName() 
								+ " clear response time " + (ct3 - ct2));
						}
						long ct3 = System.currentTimeMillis();
						Trace.warning(fsGlobalBean, "AS154: " + bs.getClass().getName() 
							+ " destroy & clear response time " + (ct3 - ct2));
					}
					}												
				}
				trxhat.clear();
				trxhat = null;
				rtime2 = System.currentTimeMillis();
				Trace.warning(fsGlobalBean, "AS150: " + bs.getClass().getName() 
					+ " total launch entities response time " + (rtime2 - rtime1));
			} catch (SQLException ex) {
				Trace.error(fsGlobalBean, ex);
				// SQLExceptions raised outside the transaction block arrive here, for example
				// missing driver, user, password or URL settings thrown by getNewConnection.
				throw new BeanRemoteException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), ex);
			} catch (AbandonException ex) {
				// not traced as an error
				throw new BeanRemoteException(ex.getMessage(), ex.getState(), ex.getErrorCode(), ex.getArguments(), ex);
			} catch (BeanException ex) {
				Trace.error(fsGlobalBean, ex);
				throw new BeanRemoteException(ex.getMessage(), ex.getState(), ex.getErrorCode(), ex.getArguments(), ex);
			} catch (BeanRemoteException ex) {
				Trace.error(fsGlobalBean, ex);
				throw ex;
			} catch (Exception ex) {
				Trace.error(fsGlobalBean, ex);
				// Code -2017 marks failures outside the transaction block, such as mapping or
				// connection setup. -2016 marks failures inside it, and -2015 a missing private
				// connection.
				throw new BeanRemoteException(ex.getMessage(), "EXCEPTION", -2017);
			}
		}
		
		// This is reached only without an exception. It also runs when bs is null or the mapping
		// list is null, in which case no bean ran at all.
		transportor.success();
		
		showTimer(fsGlobalBean, st1, bs == null? "" : bs.getClass().getName());
			
		return transportor;
	}
	
	/**
	 * get caching data 
	 */
	public boolean isCaching() {
		return caching;
	}
	
	/**
	 * get connectionPool data
	 */
	public boolean isConnectionPool() {
		return connectionPool;
	}
	
	/**
	 * Thread to carry on invoking java.lang.System.gc() to clean up garbage periodically
	 * @see java.lang.System#gc()
	 */
	public void run() {
		// Thread.interrupted() clears the flag. An interrupt that lands during sleep is thrown as
		// InterruptedException, which also clears the flag and is swallowed here. So the loop ends
		// only if the interrupt arrives between sleep and this check.
		while (!Thread.interrupted()) {
			System.gc();
			try {
				Thread.sleep(TIMEINTERVAL);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * set caching data 
	 * @param boolean caching, if to set caching data
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}
	
	/**
	 * set connection pool data
	 * @param boolean pool, if to set connection pooling
	 */
	public void setConnectionPool(boolean pool) {
		connectionPool = pool;
	}
	
	/**
	 * set a class for working as a static variable environment
	 */
	public void setRelatable(RelatableInterface relatable) {
		if (relatable == null) {
			return;
		}

		// The relatable's own getRelatable() value is preferred, and its getName() is used only
		// when that is null.
		setRelatable(relatable.getRelatable() == null ? 
				relatable.getName() : relatable.getRelatable());		
	}
	/**
	 * set the class name for working as a static variable environment
	 */
	public void setRelatable(String relatable) {
		this.relatable = relatable;
	}
}
