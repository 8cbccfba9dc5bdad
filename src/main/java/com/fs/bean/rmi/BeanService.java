package com.fs.bean.rmi;

import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.util.GlobalVariable;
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
import java.util.Map;

/**
 * This class represents java object to transform RMI service. To run the bean
 * service on server:
 * <p>
 * 1. Open command prompt <br>
 * 2. cd classes <br>
 * 3. rmic -d {path} com.fs.bean.rmi.BeanService <br>
 * 4. dir {the used path}\com\fs\bean\rmi <br>
 * 5. check the existence of file BeanService_stub.class <br>
 * 6. start rmi service : java com.fs.bean.rmi.BeanService -p port-number -s
 * service-name <br>
 * 7. Connect with rmi service from client : checking domain+portnumber+serivce
 * whether the service has been setup
 * 
 */
public class BeanService extends UnicastRemoteObject implements BeanRemoteInterface, Runnable, ResettleRelatableInterface, VersionInterface {
	private static BeanService servicer = null;
	private RemoteBeanService remoteServicer = null;
	private String relatable = null;
	private static int rmiPort = 0;
	static {
		Object aport = GlobalVariable.getVariable("DEFAULT_RMI_PORT");
		if (aport != null) {
			if (aport.toString().length() > 0) {
				rmiPort = Integer.parseInt(aport.toString());
			}
		}
		System.out.println("default RMI port = " + rmiPort);
	}
	/**
	 * Contructor:
	 */
	public BeanService() throws RemoteException {
		// This is the object's export port. It is separate from the registry port that main takes
		// from -p.
		super(rmiPort); //set the default port number for this runtime
		initialize();
	}

	/**
	 * Contructor:
	 */
	public BeanService(Object parent) throws RemoteException {
		super(rmiPort); //set the default port number for this runtime
		if (parent instanceof RelatableInterface) {
			setRelatable((RelatableInterface) parent);
		}
		initialize();
	}

	/**
	 * Get RMI servicer instance
	 * 
	 */
	public static BeanService getInstance() {
		// A failed creation is printed and null is returned; the next call tries again.
		if (servicer == null) {
			try {
				servicer = new BeanService();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return servicer;
	}

	/**
	 * this is a java bean RMI servicer
	 * 
	 * @param args
	 *            -p port-number -s RMI service-name -cache the service is
	 *            cache enabled -t trace log file
	 */
	public static void main(String[] args) {
		String port = "5555";
		String servicename = "beanservice";
		boolean caching = false;
		boolean trace = false;
		String tracefile = "trace.log";

		System.out.println("USAGE : " + BeanService.class + " -p port-number -s service-name -t trace-file -cache");
		try {
			// Flags match in any case. A value is read from the next argument, but that argument
			// is still examined as a flag. When the value is missing, the default stays, and "-t"
			// alone still enables tracing to trace.log.
			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-p")) {
					if (args.length > (i + 1)) {
						port = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-s")) {
					if (args.length > (i + 1)) {
						servicename = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-cache")) {
					caching = true;
				} else if (para.equalsIgnoreCase("-t")) {
					trace = true;
					if (args.length > (i + 1)) {
						tracefile = args[i + 1];
					}
				}
			}
			// The registry runs inside this process. A non-numeric port is caught below and ends
			// the process.
			Registry reg = LocateRegistry.createRegistry(Integer.parseInt(port));
			BeanService beanservice = new BeanService();
			if (caching)
				beanservice.setCaching(caching);
			reg.rebind(servicename, beanservice);
			System.out.println(servicename + " start a port " + port + " with caching " + beanservice.isCaching());
			// ISLOCALIZABLE is set only after the service is bound.
			GlobalVariable.setVariable("ISLOCALIZABLE", "true");
			// The redirect happens after the startup messages, so those stay on the console. The
			// file is appended to.
			if (trace) {
				FileOutputStream fileoutput = null;
				try {
					fileoutput = new FileOutputStream(tracefile, true);

					PrintStream ps = new PrintStream(fileoutput);
					System.out.println(tracefile + " opened ...");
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

	public static String parseIsolation(int isolation) {
		return RemoteBeanService.parseIsolation(isolation);
	}

	/**
	 * Removes resources
	 * 
	 * @throws java.lang.Throwable
	 *             If an error occurred
	 */
	protected void finalize() throws Throwable {
		remoteServicer = null;
		relatable = null;
		super.finalize();
	}

	/**
	 * 
	 * @return RemoteBeanService instance
	 */
	protected RemoteBeanService getServicer() {
		// Created on first use and bound to this object, so every delegating method below gets the
		// same non-null servicer.
		if (remoteServicer == null) {
			remoteServicer = new RemoteBeanService(this);
		}
		return remoteServicer;
	}

	protected void initialize() {
		getServicer();
	}

	/**
	 * 
	 * @return The detail information about java bean.
	 */
	public String fetchVersion() {
		return BeanService.class + "=$Revision: 1.22 $\n";
	}

	public String getName() {
		return getClass().getName();
	}

	/**
	 * this is a reset feature
	 */
	public String getRelatable() {
		return relatable;
	}

	/**
	 * 
	 * @return transient attributes
	 */
	public Map getTransient() {
		return getServicer().getTransient();
	}

	/**
	 * Invoke the bean service
	 * 
	 * @param transportor
	 *            instance holder
	 * @return the transport returned by the servicer
	 * @exception RemoteException
	 *                Error invoke by remote method
	 */
	public BeanTransport invoke(BeanTransport transportor) throws RemoteException {
		return getServicer().invoke(transportor);
	}

	/**
	 * 
	 * @return isCaching
	 */
	public boolean isCaching() {
		return getServicer().isCaching();
	}

	public boolean isConnectionPool() {
		return getServicer().isConnectionPool();
	}

	/**
	 * call throughout System.gc() method to reclaim memory
	 */
	public void run() {
		// The interrupt flag is checked before each cycle; between checks it calls System.gc and
		// sleeps 60000 ms (one minute).
		while (!Thread.interrupted()) {
			System.gc();
			try {
				Thread.sleep(60000);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Cache the java beans instance in the access session and persist them
	 * 
	 * @param cache
	 *            <CODE>true</CODE> java beans will be cache <CODE>false</CODE>
	 *            otherwise
	 */
	public void setCaching(boolean cache) {
		getServicer().setCaching(cache);
	}

	public void setConnectionPool(boolean pool) {
		getServicer().setConnectionPool(pool);
	}

	/**
	 * this is a reset feature
	 */
	public void setRelatable(RelatableInterface relation) {
		// A null relation is ignored. The name used is relatable, or name when relatable is null,
		// and the servicer also receives the relation object itself.
		if (relation == null)
			return;
		setRelatable(relation.getRelatable() == null ? relation.getName() : relation.getRelatable());
		getServicer().setRelatable(relation);
	}

	/**
	 * this is a reset feature
	 */
	public void setRelatable(String name) {
		// Keeps this field and the servicer's name the same.
		relatable = name;
		getServicer().setRelatable(name);
	}
}
