/*
 * Runs a remote call on bean components described by a BeanTransport, inside one database
 * transaction per call. invoke sends a transport that carries a data object to invokeBeanData, and
 * any other transport to invokeBeanSchema. invokeBeanSchema builds a list of component classes,
 * then runs init, execute (through process), finish, commit, trigger, destroy and clear over that
 * list. Both paths open up to three connections (private, center, global) with getNewConnection,
 * roll back or commit them on failure, and always close them. Bean instances can be cached in
 * proghat and class loaders in loadtable between calls, and one transient map is handed to every
 * bean.
 */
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
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.Timing;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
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
 * Title:        RemoteBeanService<p>
 * Description:  RemoteBeanService implements the
 *               core logic of BeanDataInterface objects that were processed
 *               with the object interface. The RemoteBeanService will load classes
 *               according to the specification of BeanTransport and then
 *               processes them in a sequence of program processes.
 *               If the BeanDataInterface subscribed the ResettleRelatableInterface,
 *               the RemoteBeanService will offer itself
 *               via the interface when the RemoteBeanService initializes the
 *               loaded objects. RemoteBeanService also submits java.sql.Connection
 *               objects to the loaded BeanDataInterface objects when they are
 *               processed. The RemoteBeanService defines the following strategies:
 *               <ul>
 *                <li><code>setCaching(boolean flag)</code> - Caching flag of loaded instances.</li>
 *                <li><code>setCacheLoadable(boolean flag)</code> - Caching flag of KnClassLoader.</li>
 *                <li><code>setConnectionPool(boolean flag)</code> - Connection Pool flag.</li>
 *               </ul>
 * The <i>getNewConnection</i> with true value gets a connection from the connection
 * pool and the <i>getNewConnection</i> with false value makes a new connection directly.
 *
 * @see com.fs.interfaces.RelatableInterface
 * @see com.fs.interfaces.ResettleRelatableInterface
 * @see com.fs.interfaces.VersionInterface
 * @see com.fs.bean.ctrl.BeanTransport
 * @see com.fs.bean.ctrl.BeanDataInterface
 * @see com.fs.bean.ctrl.BeanRemoteInterface
 * @see com.fs.bean.misc.DBConnection
 */

public class RemoteBeanService implements Serializable, BeanRemoteInterface, Runnable, ResettleRelatableInterface, VersionInterface
{
  /**
   * Shared instance created lazily by getInstance; the constructors never assign it, so instances
   * built with new are independent of it.
   */
  private static RemoteBeanService servicer = null;
  /**
   * Pause between two System.gc calls in run, in milliseconds: 60 * 1000 = 60000, one minute.
   */
  protected static final int TIMEINTERVAL = 60*1000;
  /**
   * Static, so every instance shares one reaper; initialize creates and starts it only while this
   * field is still null.
   */
  private static Thread reaper;

  /**
   * Maps a class name to the bean instance created for it. init writes to it only when caching is
   * on, but every lookup in clear, destroy, execute, finish and trigger checks it before the
   * per-call trxhat, so cached beans win over fresh ones.
   */
  private Hashtable proghat = new Hashtable();
  /**
   * Maps a class name to the KnClassLoader made for it; filled only when cacheloadable is true,
   * but read by init regardless of that flag.
   */
  private HashMap loadtable = new HashMap();
  /**
   * Defaults are caching off, connection pool on and loader caching off, so a fresh service makes
   * new beans and new loaders on each call and takes pooled connections.
   */
  private boolean caching = false;
  /**
   * Name reported by getRelatable, set through either setRelatable overload; stays null until one
   * is called.
   */
  private String relatable = null;
  private boolean connectionPool = true;
  /**
   * Created on first use by getTransient; the same map then goes to every validate, execute and
   * finish call on this instance, so values put in it by one bean are seen by later beans and
   * later calls.
   */
  private Map transientVar = null;
  /**
   * Created on first use inside isReloadableClass and then kept.
   */
  private BeanUtility butil = null;
  private boolean cacheloadable = false;

  /**
   * Runs initialize, which may start the shared reaper thread.
   */
  public RemoteBeanService()
  {
    initialize();
  }

  /**
   * Besides initialize, takes a relatable name from the parent when it implements
   * RelatableInterface; any other parent, null included, leaves relatable null.
   */
  public RemoteBeanService(Object parent)
  {
    initialize();
    if (parent instanceof RelatableInterface) {
      setRelatable((RelatableInterface)parent);
    }
  }

  /**
   * Creates the shared service on the first call. If the constructor throws, the stack trace is
   * printed and null is returned, and the next call tries again.
   */
  public static RemoteBeanService getInstance()
  {
    if ( servicer == null )
    {
      try
      {
        servicer = new RemoteBeanService();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return servicer;
  }

  /**
   * Uses pool=false, so callers of this overload always get a direct DriverManager connection.
   */
  public static Connection getNewConnection(String section)
    throws Exception
  {
    return getNewConnection(section,false);
  }

  /**
   * With pool true the section goes straight to DBConnection. Otherwise four settings are read
   * from GlobalVariable, each prefixed with the section and an underscore when the section is
   * non-empty. For section "HR" the keys are HR_USER, HR_PASSWORD, HR_URL and HR_DRIVER; for a
   * null or empty section they are USER, PASSWORD, URL and DRIVER.
   */
  public static Connection getNewConnection(String section,boolean pool)
    throws Exception
  {
    if (pool) {
      return DBConnection.getConnection(section);
    }
    String user = (String) GlobalVariable.getVariable(((section!=null && section.length()>0)?(section+"_"):"")+"USER");
    String password = (String) GlobalVariable.getVariable(((section!=null && section.length()>0)?(section+"_"):"")+"PASSWORD");
    String url = (String) GlobalVariable.getVariable(((section!=null && section.length()>0)?(section+"_"):"")+"URL");
    String driver = (String) GlobalVariable.getVariable(((section!=null && section.length()>0)?(section+"_"):"")+"DRIVER");
    // The settings are checked in the order driver, user, password, url, and only the first
    // missing one is reported, as an SQLException that names the section.
    if (driver == null)
    {
      throw (new SQLException("Driver name is not specified ("+ section +")"));
    }
    if (user == null)
    {
      throw (new SQLException("User is not specified ("+ section +")"));
    }
    if (password == null)
    {
      throw (new SQLException("Password is not defined ("+ section +")"));
    }
    if (url == null)
    {
      throw (new SQLException("URL is not specified ("+ section +")"));
    }
    // Loading the driver class lets DriverManager find it; an unknown class name fails here with
    // ClassNotFoundException before any connection is attempted.
    Class.forName(driver);
    // The property set holds driver, user and url but not the password, and it is what gets logged
    // and handed to the adapter.
    Properties p = new Properties();
    p.put("driver", driver);
    p.put("user", user);
    p.put("url", url);
    Trace.info("AS102: "+p);
    // The raw JDBC connection is wrapped in a ConnectionAdapter, which later receives the accessor
    // and program properties, the returning flag and the AlterKeyInterface from this class.
    ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url, user, password),section,p);
    adapter.setRelease(false);
    return adapter;
  }

  /**
   * Turns a JDBC isolation constant into its name for log output. Any value that is not one of the
   * five constants, for example 3, comes back as "TRANSACTION_NONE", the same as 0.
   */
  public static String parseIsolation(int isolation)
  {
    switch(isolation)
    {
    case Connection.TRANSACTION_NONE:
      return "TRANSACTION_NONE";
    case Connection.TRANSACTION_READ_UNCOMMITTED:
      return "TRANSACTION_READ_UNCOMMITTED";
    case Connection.TRANSACTION_READ_COMMITTED:
      return "TRANSACTION_READ_COMMITTED";
    case Connection.TRANSACTION_REPEATABLE_READ:
      return "TRANSACTION_REPEATABLE_READ";
    case Connection.TRANSACTION_SERIALIZABLE:
      return "TRANSACTION_SERIALIZABLE";
    default:
      return "TRANSACTION_NONE";
    }
  }

  /**
   * Calls clear on each listed bean, looking first in proghat and then in the per-call trxhat. The
   * array variant casts without an instanceof check, because init(Class[]) has already cast every
   * instance it stored.
   */
  private void clear(BeanTransport transportor, Class[] mlist, Hashtable trxhat)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.length;
    for(int j = 0; j < jsz; j++) {
      String clsName = mlist[j].getName();
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS149: "+bean.getClass().getName()+" clearing");
          bean.clear();
        }
      }
    }
  }

  /**
   * List variant: null names are skipped, and entries whose object is missing or is not a
   * BeanDataInterface are ignored.
   */
  private void clear(BeanTransport transportor, Vector mlist, Hashtable trxhat)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.size();
    for(int j = 0; j < jsz; j++) {
      String clsName = (String)mlist.elementAt(j);
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null && object instanceof BeanDataInterface) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS149: "+bean.getClass().getName()+" clearing");
          bean.clear();
        }
      }
    }
  }

  /**
   * Passes the call's final status to each bean: COMMITTED after a full commit, ROLLBACK after a
   * rolled-back failure, and CLOSED otherwise, including the abandon path.
   */
  private void destroy(BeanTransport transportor, Class[] mlist, Hashtable trxhat, int status)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.length;
    for(int j = 0; j < jsz; j++) {
      String clsName = mlist[j].getName();
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS148: "+bean.getClass().getName()+" destroying");
          bean.destroy(status);
        }
      }
    }
  }

  /**
   * List variant of destroy, with the same null and type filtering as the list variant of clear.
   */
  private void destroy(BeanTransport transportor, Vector mlist, Hashtable trxhat, int status)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.size();
    for(int j = 0; j < jsz; j++) {
      String clsName = (String)mlist.elementAt(j);
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null && object instanceof BeanDataInterface) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS148: "+bean.getClass().getName()+" destroying");
          bean.destroy(status);
        }
      }
    }
  }

  /**
   * Runs process for each bean in list order. The handler's tag is set to the class name first,
   * and the list position j is passed as the index, so only the entry at position 0 resets the
   * handler's collected data.
   */
  private void execute(BeanTransport transportor, Class[] mlist, Hashtable trxhat,
                       Connection privateConnection,Connection centerConnection,Connection globalConnection)
    throws Exception
  {
    BeanHandlerInterface bs = transportor.getBean();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.length;
    for(int j = 0; j < jsz; j++) {
      String clsName = mlist[j].getName();
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null) {
          BeanDataInterface bean = (BeanDataInterface)object;
          bs.setTag(clsName);
          process(bs,fsGlobalBean,bean,j,privateConnection,centerConnection,globalConnection);
        }
      }
    }
  }

  /**
   * List variant. j counts list positions, so if the first name is null or maps to a non-bean, no
   * bean runs with index 0 and the handler is never reset.
   */
  private void execute(BeanTransport transportor, Vector mlist, Hashtable trxhat,
                       Connection privateConnection,Connection centerConnection,Connection globalConnection)
    throws Exception
  {
    BeanHandlerInterface bs = transportor.getBean();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.size();
    for(int j = 0; j < jsz; j++) {
      String clsName = (String)mlist.elementAt(j);
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null && object instanceof BeanDataInterface) {
          bs.setTag(clsName);
          BeanDataInterface bean = (BeanDataInterface)object;
          process(bs,fsGlobalBean,bean,j,privateConnection,centerConnection,globalConnection);
        }
      }
    }
  }

  /**
   * Runs finish on every bean after all of them have executed, with the same three connections and
   * the shared transient map, and before anything is committed.
   */
  private void finish(BeanTransport transportor, Class[] mlist, Hashtable trxhat,
                      Connection privateConnection,Connection centerConnection,Connection globalConnection)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.length;
    for(int j = 0; j < jsz; j++) {
      String clsName = mlist[j].getName();
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS155: "+bean.getClass().getName()+" finishing");
          bean.finish(privateConnection,centerConnection,globalConnection,getTransient());
        }
      }
    }
  }

  /**
   * List variant of finish, with the same null and type filtering as the other list variants.
   */
  private void finish(BeanTransport transportor, Vector mlist, Hashtable trxhat,
                      Connection privateConnection,Connection centerConnection,Connection globalConnection)
    throws Exception
  {
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    int jsz = mlist.size();
    for(int j = 0; j < jsz; j++) {
      String clsName = (String)mlist.elementAt(j);
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null && object instanceof BeanDataInterface) {
          BeanDataInterface bean = (BeanDataInterface)object;
          Trace.debug(fsGlobalBean, "AS155: "+bean.getClass().getName()+" finishing");
          bean.finish(privateConnection,centerConnection,globalConnection,getTransient());
        }
      }
    }
  }

  /**
   * Makes a new instance for each class even when proghat already holds one; the cache is written
   * here but never read. Each bean is given every bean initialised before it through neighbors.
   * For classes A, B and C, B gets neighbors(A), and C gets neighbors(A) and then neighbors(B).
   * Then comes init, followed by the handler's identify and obtain(global, true), and finally the
   * bean's obtain(handler).
   */
  private void init(BeanTransport transportor,Class[] mlist, Hashtable trxhat)
    throws Exception
  {
    BeanHandlerInterface bs = transportor.getBean();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    Vector prevec = new Vector();
    try {
      int jsz = mlist.length;
      for (int j = 0; j < jsz; j++) {
        String clsName = mlist[j].getName();
        // Needs an accessible no-argument constructor. A class that does not implement
        // BeanDataInterface fails here with ClassCastException, which the caller turns into a
        // rollback.
        BeanDataInterface dataObject = (BeanDataInterface) mlist[j].newInstance();
        if (dataObject != null) {
          Trace.info(fsGlobalBean, "AS117: instantiate " +
                     dataObject + " caching=" + isCaching());
          if (isCaching()) {
            // Replaces any instance already cached under the same name, so a later list-based call
            // finds this new one.
            proghat.put(clsName,dataObject);
          }
          // trxhat always gets the instance, so later phases of this call can find it even when
          // caching is off.
          trxhat.put(clsName, dataObject);
          if (dataObject instanceof ResettleRelatableInterface) {
            ( (ResettleRelatableInterface) dataObject).setRelatable(this);
          }
          bs.setTag(clsName);
          Trace.info(fsGlobalBean, "AS118: bean interface " + dataObject);
          int ksz = prevec.size();
          for (int k = 0; k < ksz; k++) {
            dataObject.neighbors( (BeanDataInterface) prevec.elementAt(k));
          }
          Trace.info(fsGlobalBean, "AS119: init ...");
          dataObject.init(transportor.getGlobalBean());
          Trace.info(fsGlobalBean, "AS120: obtain ...");
          bs.identify(dataObject.getIdentifier());
          bs.obtain(fsGlobalBean, true);
          dataObject.obtain(bs);
          prevec.addElement(dataObject);
        }
      }
    }
    finally
    {
      // Emptied in finally, so the neighbor list never outlives the call, even when init throws
      // part way through.
      prevec.clear();
      prevec = null;
    }
  }

  /**
   * Reuses a cached instance when proghat has one. In that case no new object is made,
   * setRelatable is not called again, and only neighbors, init and obtain run on it.
   */
  private void init(BeanTransport transportor,Vector mlist, Hashtable trxhat)
    throws Exception
  {
    BeanHandlerInterface bs = transportor.getBean();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    Vector prevec = new Vector();
    try {
      int jsz = mlist.size();
      for (int j = 0; j < jsz; j++) {
        String clsName = (String)mlist.elementAt(j);
        if (clsName != null) {
          Object object = proghat.get(clsName);
          Trace.info(fsGlobalBean, "AS116: get object from pool(" + clsName + ") : " + object);
          if (object == null) {
            Class cls = null;
            // For a reloadable class the loader comes from loadtable, or a new one is made; it is
            // stored back only when cacheloadable is true, so otherwise every call gets a fresh
            // loader.
            if (isReloadableClass(clsName)) {
              KnClassLoader loader = (KnClassLoader)loadtable.get(clsName);
              if (loader == null) {
                loader = new KnClassLoader(clsName);
                if (isCacheLoadable()) {
                  loadtable.put(clsName,loader);
                }
              }
              cls = loader.loadClass(clsName,false);
            }
            // Falls back to the normal Class.forName lookup when the class is not reloadable or
            // the loader returned null.
            if (cls == null) {
              cls = Class.forName(clsName);
            }
            if (cls != null) {
              object = cls.newInstance();
              Trace.info(fsGlobalBean, "AS117: instantiate " +
                         object + " caching=" + isCaching());
              if (isCaching()) {
                proghat.put(clsName, object);
              }
              trxhat.put(clsName, object);
              if (object instanceof ResettleRelatableInterface) {
                ( (ResettleRelatableInterface) object).setRelatable(this);
              }
            }
          }
          // Objects that are not BeanDataInterface stay in trxhat, and in proghat too when caching
          // is on, but every later phase skips them.
          if (object != null && object instanceof BeanDataInterface) {
            bs.setTag(clsName);
            Trace.info(fsGlobalBean, "AS118: bean interface " + object);
            BeanDataInterface bean = (BeanDataInterface) object;
            int ksz = prevec.size();
            for (int k = 0; k < ksz; k++) {
              bean.neighbors( (BeanDataInterface) prevec.elementAt(k));
            }
            Trace.info(fsGlobalBean, "AS119: init ...");
            bean.init(transportor.getGlobalBean());
            Trace.info(fsGlobalBean, "AS120: obtain ...");
            bs.identify(bean.getIdentifier());
            bs.obtain(fsGlobalBean, true);
            bean.obtain(bs);
            prevec.addElement(bean);
          }
        }
      }
    }
    finally {
      prevec.clear();
      prevec = null;
    }
  }

  /**
   * Reads the RELOADABLE_CLASS setting and asks BeanUtility.isInset whether the class name matches
   * its string form. A missing setting means no class is reloadable.
   */
  private boolean isReloadableClass(String className) {
    Object clazz = GlobalVariable.getVariable("RELOADABLE_CLASS");
    if (clazz != null) {
      if (butil == null) butil = new BeanUtility();
      if (butil.isInset(className,clazz.toString()))
        return true;
    }
    return false;
  }

  /**
   * Runs one bean's cycle: hand it to the connections as an alter key, validate, execute, and
   * then, when a handler is given, merge its members, elements, masters and iterators into the
   * handler. Timing for each step is logged.
   */
  private void process(BeanHandlerInterface bs,
                       GlobalBean fsGlobalBean,
                       BeanDataInterface bean,
                       int index,
                       Connection privateConnection,
                       Connection centerConnection,
                       Connection globalConnection
                       )
    throws Exception
  {
    String action = fsGlobalBean.getFsAction();
    // Only a ConnectionAdapter takes the bean, and only a bean that implements AlterKeyInterface;
    // null connections are skipped. Each bean replaces the one set before it on the same
    // connection.
    alternateConnectionWith(privateConnection,bean);
    alternateConnectionWith(centerConnection,bean);
    alternateConnectionWith(globalConnection,bean);
    long tm1,tm2;
    tm1 = System.currentTimeMillis();
    Trace.info(fsGlobalBean,"AS122: validate transaction ...");
    // A false result stops this bean quietly: it does not execute, the handler gets nothing from
    // it, and the calling loop goes on to the next bean, with commit still following.
    if (!bean.validate(privateConnection,centerConnection,globalConnection,getTransient()))
    {
      return;
    }
    tm2 = System.currentTimeMillis();
    Trace.info(fsGlobalBean,"AS123: "+bean.getClass().getName()+" validate response time "+(tm2-tm1));

    Trace.info(fsGlobalBean,"AS124: execute ...");
    tm1 = System.currentTimeMillis();
    // The count returned by execute goes both to the bean's affectTransactions and, further down,
    // to the handler's.
    int result = bean.execute(privateConnection,centerConnection,globalConnection,getTransient());
    bean.affectTransactions(result);

    // bs is null when invokeBeanData calls this, so on that path only the bean records its
    // results.
    if ( bs != null)
    {
      boolean reset = true;
      // Only the first bean replaces what the handler holds; later ones add to it. With two beans,
      // index 0 gives reset=true and index 1 gives reset=false.
      if ( index > 0 ) reset = false;
      tm2 = System.currentTimeMillis();
      Trace.warning(fsGlobalBean,"AS125: "+bean.getClass().getName()+" execute("+action+") response time "+(tm2-tm1));

      Trace.info(fsGlobalBean,"AS126: retain members (reset="+reset+")...");
      tm1 = System.currentTimeMillis();
      bs.retain(bean.members(),reset);
      tm2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS127: "+bean.getClass().getName()+" retain members response time "+(tm2-tm1));

      Trace.info(fsGlobalBean,"AS128: collect elements (reset="+reset+")...");
      tm1 = System.currentTimeMillis();
      bs.collect(bean.elements(),bean.getMetaData(),reset);
      tm2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS129: "+bean.getClass().getName()+" collect elements response time "+(tm2-tm1));

      Trace.info(fsGlobalBean,"AS130: contain mastery (reset="+reset+")...");
      tm1 = System.currentTimeMillis();
      bs.contain(bean.masters(),bean.getMetaData(),reset);
      tm2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS131: "+bean.getClass().getName()+" contain mastery response time "+(tm2-tm1));

      Trace.info(fsGlobalBean,"AS132: iterate iterators (reset="+reset+")...");
      tm1 = System.currentTimeMillis();
      bs.iterate(bean.iterator(),reset);
      tm2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS133: "+bean.getClass().getName()+" iterate iterators response time "+(tm2-tm1));

      bs.affectTransactions(result);
      Trace.info(fsGlobalBean,"AS134: affect "+result+ " transactions.");
      Trace.debug(fsGlobalBean,"AS110-134: "+bs);
    }
  }

  /**
   * A null action fires no triggers. Otherwise one TriggerEvent is fired per bean, with the
   * private section name, whichever connection the bean used.
   */
  private void trigger(BeanTransport transportor, Class[] mlist, Hashtable trxhat,String action,String section)
    throws Exception
  {
    if (action == null) return;
    int jsz = mlist.length;
    for(int j = 0; j < jsz; j++) {
      String clsName = mlist[j].getName();
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null) {
          BeanDataInterface bean = (BeanDataInterface)object;
          TriggerManager.firedTrigger(new TriggerEvent(bean,action,section));
        }
      }
    }
  }

  /**
   * List variant of trigger, with the same null and type filtering as the other list variants.
   */
  private void trigger(BeanTransport transportor, Vector mlist, Hashtable trxhat,String action,String section)
    throws Exception
  {
    if (action == null) return;
    int jsz = mlist.size();
    for(int j = 0; j < jsz; j++) {
      String clsName = (String)mlist.elementAt(j);
      if (clsName != null) {
        Object object = proghat.get(clsName);
        if (object == null) {
          object = trxhat.get(clsName);
        }
        if (object != null && object instanceof BeanDataInterface) {
          BeanDataInterface bean = (BeanDataInterface)object;
          TriggerManager.firedTrigger(new TriggerEvent(bean,action,section));
        }
      }
    }
  }

  /**
   * Lets a ConnectionAdapter hold the bean when the bean implements AlterKeyInterface; a null
   * argument or any other pairing leaves the connection as it is.
   */
  protected void alternateConnectionWith(Connection connection,Object object)
  {
    if (connection == null) return;
    if (object == null) return;
    if (object instanceof AlterKeyInterface && connection instanceof ConnectionAdapter)
    {
      ((ConnectionAdapter)connection).setAlterKeyInterface((AlterKeyInterface)object);
    }
  }

  /**
   * The isolation text must be a JDBC constant written as an integer, for example "2" for
   * TRANSACTION_READ_COMMITTED. Non-numeric text, or a level the driver refuses, throws, and the
   * exception is swallowed, so the connection keeps its current isolation. Null or blank text does
   * nothing.
   */
  protected void assignIsolation(Connection connection,String isolate)
  {
    if (connection == null) return;
    if ( isolate != null && !isolate.trim().equals(""))
    {
      try
      {
        int level = Integer.parseInt(isolate);
        connection.setTransactionIsolation(level);
        Trace.debug(this,"AS101: set connection isolation "+parseIsolation(level));
      }
      catch ( Exception ex )
      {}
    }
  }

  /**
   * Only a ConnectionAdapter is changed. Its returning flag is set to false while it is in use,
   * and it records the user as "accessor" and the program as "program" when the global bean
   * supplies them. globalBean must be non-null whenever an adapter is passed.
   */
  protected void assignProperties(Connection connection,GlobalBean globalBean)
  {
    if (connection == null) return;
    if (connection instanceof ConnectionAdapter)
    {
      ConnectionAdapter adapter = (ConnectionAdapter)connection;
      adapter.setReturning(false);

      if ( globalBean.getFsUser() != null )
        adapter.getProperties().put("accessor",globalBean.getFsUser());

      if ( globalBean.getFsProg() != null )
        adapter.getProperties().put("program",globalBean.getFsProg());
    }
  }

  /**
   * Sets the adapter's returning flag to true before closing, the opposite of assignProperties. A
   * null connection is accepted, and errors from close are swallowed so the other connections
   * still get closed.
   */
  protected void closeConnection(Connection connection)
  {
    if (connection instanceof ConnectionAdapter)
    {
      ConnectionAdapter adapter = (ConnectionAdapter)connection;
      adapter.setReturning(true);
    }
    try
    {
      if (connection!=null) connection.close();
    }
    catch (Exception ex)
    {}
  }

  /**
   * Commits only when autocommit is off. Errors are swallowed so that the abandon path still
   * reaches the other connections and rethrows the original exception.
   */
  protected void commitWork(Connection connection,String pid,GlobalBean fsGlobalBean)
  {
    if ( connection != null )
    {
      try
      {
        if (!connection.getAutoCommit())
          connection.commit();
        Trace.debug(fsGlobalBean,pid+": commit work ("+connection.getAutoCommit()+") connection ["+
                    connection + "] on "+AbandonException.class);
      }
      catch ( Exception ex )
      {
      }
    }
  }

  /**
   * Picks the isolation text in this order. An explicit isolation in the global bean
   * (parseFsIsolation >= 0) wins. Otherwise the setting <section>_TRANSACTION_ISOLATION, or
   * TRANSACTION_ISOLATION when there is no section, is used, and retrieve mode replaces it with
   * READ_UNCOMMITTED. Example: section "HR", parseFsIsolation -1, retrieveMode true gives "1".
   */
  protected String fetchIsolation(String section,GlobalBean globalBean)
  {
    String result = null;
    if ( section != null && !section.trim().equals(""))
    {
      if ( globalBean.parseFsIsolation() >= 0 )
      {
        return globalBean.getFsIsolation();
      }
      result = (String)GlobalVariable.getVariable(section+"_TRANSACTION_ISOLATION");
      if ( globalBean.retrieveMode() )
      {
        result = String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED);
      }
    }
    else
    {
      if ( globalBean.parseFsIsolation() >= 0 )
      {
        return globalBean.getFsIsolation();
      }
      result = (String)GlobalVariable.getVariable("TRANSACTION_ISOLATION");
      if ( globalBean.retrieveMode() )
      {
        result = String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED);
      }
    }
    return result;
  }

  /**
   * Empties and drops the caches, the transient map and the utility before the superclass
   * finalizer runs.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    if (proghat!=null) proghat.clear();
    if (loadtable!=null) loadtable.clear();
    if (transientVar!=null) transientVar.clear();
    proghat = null;
    loadtable = null;
    relatable = null;
    transientVar = null;
    butil = null;
    super.finalize();
  }

  /**
   * Starts the reaper only when REAPER_THREAD is "true", in any letter case. Its priority is one
   * below the calling thread's, but never below the minimum: a caller at 5 gives 4, and a caller
   * at MIN_PRIORITY gives MIN_PRIORITY. Any failure while starting is ignored.
   */
  protected void initialize() {
    if (reaper == null) {
      Object reaperThread = GlobalVariable.getVariable("REAPER_THREAD");
      if (reaperThread != null && "true".equalsIgnoreCase(reaperThread.toString()))
      {
        try {
          int currPriority = Thread.currentThread().getPriority();
          int newPriority = (currPriority == Thread.MIN_PRIORITY) ?
              Thread.MIN_PRIORITY : currPriority - 1;
          reaper = new Thread(this, "BeanService-Reaper");
          reaper.setPriority(newPriority);
          reaper.start();
        }
        catch (Throwable ex)
        {}
      }
    }
  }

  /**
   * This method allows client to invoke a series program components by calling the method.
   * The BeanTransport specifies the BeanDataInterface and the classes that would be processed.
   * If the BeanTransport cannot find any program involved, a data object, the method will
   * yields nothing.
   *
   * @param transportor BeanTransport
   * @throws RemoteException
   * @return BeanTransport
   */
  protected BeanTransport invokeBeanData(BeanTransport transportor)
    throws RemoteException
  {
    // Returns null for a null transport. A transport without a data object skips all database work
    // and is still marked successful.
    if ( transportor == null ) return null;
    BeanDataInterface data = transportor.getData();
    long st1 = System.currentTimeMillis();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    Trace.debug(fsGlobalBean,"AS110: "+data);
    Trace.info(fsGlobalBean,"AS111: invoke bean "+(data==null?"":data.getClass().getName())+
               " response time start at "+st1);
    if ( data != null )
    {
      try
    {

      Hashtable trxhat = new Hashtable();
      int status = BeanDataInterface.CLOSED;
      long rtime1,rtime2;
      rtime1 = System.currentTimeMillis();
      //----------------------------------
      // Initialize connection
      //----------------------------------
      long rt1,rt2,time1,ct1,time2,ct2,time3,ct3;

      rt1 = System.currentTimeMillis();
      // When the global bean says to ignore, no private connection is opened. Center and global
      // connections are opened only when their section names are non-null.
      boolean ignore = transportor.getGlobalBean().isIgnore();
      String section = transportor.getGlobalBean().getFsSection();
      String centerSection = transportor.getGlobalBean().getFsCenterSection();
      String globalSection = transportor.getGlobalBean().getFsGlobalSection();
      Connection globalConnection = null;
      Connection centerConnection = null;
      Connection privateConnection = (ignore)?null:getNewConnection(section,isConnectionPool());

      // If opening the center or global connection fails, the connections already opened are
      // closed before rethrowing. Since global is opened last, its failure leaves only private and
      // center to close.
      try
      {
        if (centerSection != null) centerConnection = getNewConnection(centerSection,isConnectionPool());
        if (globalSection != null) globalConnection = getNewConnection(globalSection,isConnectionPool());
      }
      catch (Exception ex)
      {
        closeConnection(privateConnection);
        closeConnection(centerConnection);
        throw ex;
      }

      rt2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS113: "+data.getClass().getName()+" get connection response time "+(rt2-rt1) +" : "+ privateConnection);

      // A null private connection that was required ends the call with error -2015. The other
      // connections are closed first, and the transport is marked unsuccessful.
      if (!ignore && privateConnection == null) {
        closeConnection(centerConnection);
        closeConnection(globalConnection);
        transportor.setSuccess(false);
        throw new BeanRemoteException("Cannot get database connection("+transportor.getGlobalBean().getFsSection()+")",
                                      "EXCEPTION",-2015);
      }
      //----------------------------------
      // Handle transaction commitment
      //----------------------------------
      time1 = System.currentTimeMillis();
      ct1 = System.currentTimeMillis();
      try
      {
        Trace.info(fsGlobalBean,"AS114: start launch response time at "+time1);

        // Isolation is set before autocommit is switched off, and properties are added to each
        // adapter, before any bean code runs.
        assignIsolation(privateConnection,fetchIsolation(section,transportor.getGlobalBean()));
        assignIsolation(centerConnection,fetchIsolation(centerSection,transportor.getGlobalBean()));
        assignIsolation(globalConnection,fetchIsolation(globalSection,transportor.getGlobalBean()));
        assignProperties(privateConnection,transportor.getGlobalBean());
        assignProperties(centerConnection,transportor.getGlobalBean());
        assignProperties(globalConnection,transportor.getGlobalBean());

        // Only the private connection has autocommit switched off, and only when the global bean
        // does not ask for isolated transactions. Center and global keep the setting they came
        // with, so the later commit or rollback affects them only if autocommit was already off.
        if (privateConnection != null)
        {
          if (fsGlobalBean != null)
          {
            if ( !fsGlobalBean.isIsolateTransactions() )
              privateConnection.setAutoCommit(false);
          }
          else
          {
            privateConnection.setAutoCommit(false);
          }
        }
        time2 = System.currentTimeMillis();
        Trace.info(fsGlobalBean,"AS115: set auto commit ("+((privateConnection==null)?"":(privateConnection.getAutoCommit()+""))+") response time "+(time2-time1));

        // The data object is initialised itself and then run through process with no handler and
        // index 0.
        data.init(fsGlobalBean);
        String action = fsGlobalBean.getFsAction();

        // Process handling
        ct1 = System.currentTimeMillis();

        process(null,fsGlobalBean,data,0,privateConnection,centerConnection,globalConnection);

        ct2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS135: "+data.getClass().getName()+" process usage response time "+(ct2-ct1));

        // finish runs after process and before any commit, so work done in finish is part of the
        // same transaction.
        data.finish(privateConnection,centerConnection,globalConnection,getTransient());
        ct3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS156: "+data.getClass().getName()+" finishing usage response time "+(ct3-ct2));

        // Transaction commitment handling
        if ( privateConnection != null && !privateConnection.getAutoCommit())
          privateConnection.commit();

        if ( centerConnection != null && !centerConnection.getAutoCommit())
          centerConnection.commit();

        if ( globalConnection != null && !globalConnection.getAutoCommit())
          globalConnection.commit();

        // The status is set only after all three commits have succeeded; destroy receives it in
        // the finally block.
        status = BeanDataInterface.COMMITTED;
        time2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS136: "+data.getClass().getName()+" commit work response time "+(time2-ct2));
        Trace.warning(fsGlobalBean,"AS137: "+data.getClass().getName()+" total commit work usage response time "+(time2-time1));

        // execute trigger
        TriggerManager.firedTrigger(new TriggerEvent(data,action,section));
        time3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS138: "+data.getClass().getName()+" trigger response time "+(time3-time2));
      }
      catch (SQLException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS139",fsGlobalBean);
        rollbackWork(centerConnection,"AS139",fsGlobalBean);
        rollbackWork(globalConnection,"AS139",fsGlobalBean);
        throw new BeanRemoteException(ex.getMessage(),ex.getSQLState(),ex.getErrorCode());
      }
      catch ( AbandonException ex)
      {
        ct2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS140: "+data.getClass().getName()+" process usage response time "+(ct2-ct1));

        // Commit the work done so far, then rethrow
        commitWork(privateConnection,"AS141",fsGlobalBean);
        time2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS142: "+data.getClass().getName()+" commit work response time "+(time2-ct2));
        Trace.warning(fsGlobalBean,"AS143: "+data.getClass().getName()+" total commit work usage response time "+(time2-time1));

        commitWork(centerConnection,"AS141",fsGlobalBean);
        commitWork(globalConnection,"AS141",fsGlobalBean);

        throw ex;
      }
      catch (BeanException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS144",fsGlobalBean);
        rollbackWork(centerConnection,"AS144",fsGlobalBean);
        rollbackWork(globalConnection,"AS144",fsGlobalBean);
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments());
      }
      catch (BeanRemoteException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS145",fsGlobalBean);
        rollbackWork(centerConnection,"AS145",fsGlobalBean);
        rollbackWork(globalConnection,"AS145",fsGlobalBean);
        throw ex;
      }
      catch (Exception ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS146",fsGlobalBean);
        rollbackWork(centerConnection,"AS146",fsGlobalBean);
        rollbackWork(globalConnection,"AS146",fsGlobalBean);
        throw new BeanRemoteException(((ex.getMessage()!=null && ex.getMessage().length()>0)?ex.getMessage():ex.toString()),
                                      "EXCEPTION",-2016);
      }
      finally
      {
        //----------------------------------
        // Handle destroy response
        //----------------------------------
        ct2 = System.currentTimeMillis();

        // Nested try/finally: the connections are closed even if destroy throws, and closing comes
        // after destroy so beans can still use them while being destroyed.
        try
        {
          data.destroy(status);
          ct3 = System.currentTimeMillis();
          Trace.warning(fsGlobalBean,"AS152: "+data.getClass().getName()+" destroy response time "+(ct3-ct2));
        }
        finally
        {
          //----------------------------------
          // Close & release connection
          //----------------------------------
          ct1 = System.currentTimeMillis();
          closeConnection(privateConnection);
          closeConnection(centerConnection);
          closeConnection(globalConnection);
          ct2 = System.currentTimeMillis();
          Trace.warning(fsGlobalBean,"AS147: "+data.getClass().getName()+" close connection response time "+(ct2-ct1));
          privateConnection = null; centerConnection = null; globalConnection = null;
        }
        ct3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS154: "+data.getClass().getName()+" destroy & clear response time "+(ct3-ct2));
      }

      // Reached only when nothing was thrown; on failure trxhat is simply dropped with the method
      // frame.
      trxhat.clear();
      trxhat = null;
      rtime2 = System.currentTimeMillis();
      Trace.warning(fsGlobalBean,"AS150: "+data.getClass().getName()+" total launch entities response time "+(rtime2-rtime1));
      }
      catch (SQLException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),ex.getSQLState(),ex.getErrorCode(),ex);
      }
      catch (AbandonException ex)
      {
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments(),ex);
      }
      catch (BeanException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments(),ex);
      }
      catch (BeanRemoteException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw ex;
      }
      catch (Exception ex) {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),"EXCEPTION",-2017);
    }
    }
    // Marked successful only when no exception escaped, which includes the case of a transport
    // without a data object.
    transportor.success();
    showTimer(fsGlobalBean, st1, (data==null?"":data.getClass().getName()));
    return transportor;
  }

  /**
   * This method allows client to invoke a series program components by calling the method.
   * The BeanTransport specifies the BeanHandlerInterface and the classes that would be
   * processed. If the BeanTransport cannot find any program involved, a query object, the
   * method will yields nothing.
   *
   * @param transportor BeanTransport
   * @throws RemoteException
   * @return BeanTransport
   */
  protected BeanTransport invokeBeanSchema(BeanTransport transportor) throws RemoteException
  {
    // Returns null for a null transport. A transport without a handler, or one with no mapped
    // classes, is marked successful without opening any connection.
    if ( transportor == null ) return null;
    BeanHandlerInterface bs = transportor.getBean();
    long st1 = System.currentTimeMillis();
    GlobalBean fsGlobalBean = transportor.getGlobalBean();
    Trace.debug(fsGlobalBean,"AS110: "+bs);
    Trace.info(fsGlobalBean,"AS111: invoke bean "+(bs==null?"":bs.getClass().getName())+
               " response time start at "+st1);
    if ( bs != null )
    {
      try
      {

      Hashtable trxhat = new Hashtable();
      int status = BeanDataInterface.CLOSED;
      long rtime1,rtime2;
      rtime1 = System.currentTimeMillis();
      //----------------------------------
      // Retrieve mapping class files
      //----------------------------------
      Class[] classList = bs.mapClasses();
      boolean directMapped = (classList != null && classList.length > 0);
      Vector mapList = BeanMapping.requestMapElements(bs);
      rtime2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS112: find mapping response time "+(rtime2-rtime1) +" : "+ mapList);

      //----------------------------------
      // Initialize connection
      //----------------------------------
      long rt1,rt2,time1,ct1,time2,ct2,time3,ct3;

      // Connections are opened only when at least one component is mapped.
      if ((mapList != null && mapList.size() > 0) || directMapped )
      {
      // cached bean instances are shared, so invocations using them run one at a time
      synchronized (isCaching() ? proghat : new Object()) {
      // When caching is off, each call locks a new object of its own, so calls run side by side
      // and only cached runs wait for each other.
      rt1 = System.currentTimeMillis();
      boolean ignore = transportor.getGlobalBean().isIgnore();
      String section = transportor.getGlobalBean().getFsSection();
      String centerSection = transportor.getGlobalBean().getFsCenterSection();
      String globalSection = transportor.getGlobalBean().getFsGlobalSection();
      Connection globalConnection = null;
      Connection centerConnection = null;
      Connection privateConnection = (ignore)?null:getNewConnection(section,isConnectionPool());
      try
      {
        if (centerSection != null) centerConnection = getNewConnection(centerSection,isConnectionPool());
        if (globalSection != null) globalConnection = getNewConnection(globalSection,isConnectionPool());
      }
      catch (Exception ex)
      {
        closeConnection(privateConnection);
        closeConnection(centerConnection);
        throw ex;
      }

      rt2 = System.currentTimeMillis();
      Trace.info(fsGlobalBean,"AS113: "+bs.getClass().getName()+" get connection response time "+(rt2-rt1) +" : "+ privateConnection);

      // Same check as in invokeBeanData: a required private connection that is missing gives error
      // -2015 after the others are closed.
      if (!ignore && privateConnection == null) {
        closeConnection(centerConnection);
        closeConnection(globalConnection);
        transportor.setSuccess(false);
        throw new BeanRemoteException("Cannot get database connection("+transportor.getGlobalBean().getFsSection()+")",
                                      "EXCEPTION",-2015);
      }
      //----------------------------------
      // Handle transaction commitment
      //----------------------------------
      time1 = System.currentTimeMillis();
      ct1 = System.currentTimeMillis();
      try
      {
        Trace.info(fsGlobalBean,"AS114: start launch response time at "+time1);

        assignIsolation(privateConnection,fetchIsolation(section,transportor.getGlobalBean()));
        assignIsolation(centerConnection,fetchIsolation(centerSection,transportor.getGlobalBean()));
        assignIsolation(globalConnection,fetchIsolation(globalSection,transportor.getGlobalBean()));
        assignProperties(privateConnection,transportor.getGlobalBean());
        assignProperties(centerConnection,transportor.getGlobalBean());
        assignProperties(globalConnection,transportor.getGlobalBean());

        // Same autocommit rule as in invokeBeanData: only the private connection is switched, and
        // only when transactions are not isolated.
        if (privateConnection != null)
        {
          if (fsGlobalBean != null)
          {
            if ( !fsGlobalBean.isIsolateTransactions() )
              privateConnection.setAutoCommit(false);
          }
          else
          {
            privateConnection.setAutoCommit(false);
          }
        }
        time2 = System.currentTimeMillis();
        Trace.info(fsGlobalBean,"AS115: set auto commit ("+((privateConnection==null)?"":(privateConnection.getAutoCommit()+""))+") response time "+(time2-time1));

        // Init handling
        if (directMapped)
          init(transportor,classList,trxhat);
        else
          init(transportor,mapList,trxhat);
        time2 = System.currentTimeMillis();
        Trace.info(fsGlobalBean,"AS121: "+bs.getClass().getName()+" obtain usage response time "+(time2-time1));

        // Process handling
        ct1 = System.currentTimeMillis();
        // The action is read here, before execution, and passed to the triggers after commit.
        String action = fsGlobalBean.getFsAction();
        // Every bean is validated and executed against the same three connections, in list order,
        // and its results are merged into the handler.
        if (directMapped)
          execute(transportor,classList,trxhat,privateConnection,centerConnection,globalConnection);
        else
          execute(transportor,mapList,trxhat,privateConnection,centerConnection,globalConnection);
        ct2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS135: "+bs.getClass().getName()+" process usage response time "+(ct2-ct1));

        // finish runs for every bean after all of them have executed and before any commit.
        if (directMapped)
          finish(transportor,classList,trxhat,privateConnection,centerConnection,globalConnection);
        else
          finish(transportor,mapList,trxhat,privateConnection,centerConnection,globalConnection);
        ct3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS156: "+bs.getClass().getName()+" finishing usage response time "+(ct3-ct2));

        // Transaction commitment handling
        if ( privateConnection != null && !privateConnection.getAutoCommit())
          privateConnection.commit();

        if ( centerConnection != null && !centerConnection.getAutoCommit())
          centerConnection.commit();

        if ( globalConnection != null && !globalConnection.getAutoCommit())
          globalConnection.commit();

        // COMMITTED is set only after all three commits have succeeded; a failure before that
        // leaves CLOSED, or ROLLBACK once a handler sets it.
        status = BeanDataInterface.COMMITTED;
        time2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS136: "+bs.getClass().getName()+" commit work response time "+(time2-ct2));
        Trace.warning(fsGlobalBean,"AS137: "+bs.getClass().getName()+" total commit work usage response time "+(time2-time1));

        // execute trigger
        if (directMapped)
          trigger(transportor,classList,trxhat,action,section);
        else
          trigger(transportor,mapList,trxhat,action,section);
        time3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS138: "+bs.getClass().getName()+" trigger response time "+(time3-time2));
      }
      catch (SQLException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS139",fsGlobalBean);
        rollbackWork(centerConnection,"AS139",fsGlobalBean);
        rollbackWork(globalConnection,"AS139",fsGlobalBean);
        throw new BeanRemoteException(ex.getMessage(),ex.getSQLState(),ex.getErrorCode());
      }
      catch ( AbandonException ex)
      {
        ct2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS140: "+bs.getClass().getName()+" process usage response time "+(ct2-ct1));

        // Commit the work done so far, then rethrow
        commitWork(privateConnection,"AS141",fsGlobalBean);
        time2 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS142: "+bs.getClass().getName()+" commit work response time "+(time2-ct2));
        Trace.warning(fsGlobalBean,"AS143: "+bs.getClass().getName()+" total commit work usage response time "+(time2-time1));

        commitWork(centerConnection,"AS141",fsGlobalBean);
        commitWork(globalConnection,"AS141",fsGlobalBean);

        throw ex;
      }
      catch (BeanException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS144",fsGlobalBean);
        rollbackWork(centerConnection,"AS144",fsGlobalBean);
        rollbackWork(globalConnection,"AS144",fsGlobalBean);
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments());
      }
      catch (BeanRemoteException ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS145",fsGlobalBean);
        rollbackWork(centerConnection,"AS145",fsGlobalBean);
        rollbackWork(globalConnection,"AS145",fsGlobalBean);
        throw ex;
      }
      catch (Exception ex)
      {
        Trace.error(fsGlobalBean,ex);
        status = BeanDataInterface.ROLLBACK;
        rollbackWork(privateConnection,"AS146",fsGlobalBean);
        rollbackWork(centerConnection,"AS146",fsGlobalBean);
        rollbackWork(globalConnection,"AS146",fsGlobalBean);
        throw new BeanRemoteException(((ex.getMessage()!=null && ex.getMessage().length()>0)?ex.getMessage():ex.toString()),
                                      "EXCEPTION",-2016);
      }
      finally
      {
        //----------------------------------
        // Handle destroy response
        //----------------------------------
        ct2 = System.currentTimeMillis();

        // Every mapped bean is destroyed with the final status. The inner finally then closes the
        // connections and clears the beans, even if a destroy call throws.
        try
        {
          if (directMapped)
            destroy(transportor,classList,trxhat,status);
          else
            destroy(transportor,mapList,trxhat,status);
          ct3 = System.currentTimeMillis();
          Trace.warning(fsGlobalBean,"AS152: "+bs.getClass().getName()+" destroy response time "+(ct3-ct2));
        }
        finally
        {
          //----------------------------------
          // Close & release connection
          //----------------------------------
          ct1 = System.currentTimeMillis();
          closeConnection(privateConnection);
          closeConnection(centerConnection);
          closeConnection(globalConnection);
          ct2 = System.currentTimeMillis();
          Trace.warning(fsGlobalBean,"AS147: "+bs.getClass().getName()+" close connection response time "+(ct2-ct1));
          privateConnection = null; centerConnection = null; globalConnection = null;

          // clear runs after the connections are closed. Cached beans are cleared but stay in
          // proghat for the next call.
          if (directMapped)
            clear(transportor,classList,trxhat);
          else
            clear(transportor,mapList,trxhat);
          ct3 = System.currentTimeMillis();
          Trace.warning(fsGlobalBean,"AS153: "+bs.getClass().getName()+" clear response time "+(ct3-ct2));
        }
        ct3 = System.currentTimeMillis();
        Trace.warning(fsGlobalBean,"AS154: "+bs.getClass().getName()+" destroy & clear response time "+(ct3-ct2));
      }
      }
      }

      // Reached only when nothing was thrown; clears the per-call instances, while cached ones
      // stay in proghat.
      trxhat.clear();
      trxhat = null;
      rtime2 = System.currentTimeMillis();
      Trace.warning(fsGlobalBean,"AS150: "+bs.getClass().getName()+" total launch entities response time "+(rtime2-rtime1));
      }
      catch (SQLException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),ex.getSQLState(),ex.getErrorCode(),ex);
      }
      catch (AbandonException ex)
      {
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments(),ex);
      }
      catch (BeanException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),ex.getState(),ex.getErrorCode(),ex.getArguments(),ex);
      }
      catch (BeanRemoteException ex)
      {
        Trace.error(fsGlobalBean,ex);
        throw ex;
      }
      catch (Exception ex) {
        Trace.error(fsGlobalBean,ex);
        throw new BeanRemoteException(ex.getMessage(),"EXCEPTION",-2017);
    }
    }
    transportor.success();
    showTimer(fsGlobalBean, st1, (bs==null?"":bs.getClass().getName()));
    return transportor;
  }

  /**
   * Rolls back only when autocommit is off. Errors are swallowed so that each failure path can try
   * all three connections before rethrowing its own exception.
   */
  protected void rollbackWork(Connection connection,String pid,GlobalBean fsGlobalBean)
  {
    if ( connection != null )
    {
      try
      {
        if (!connection.getAutoCommit())
          connection.rollback();
        Trace.debug(fsGlobalBean,pid+": roll back work ("+connection.getAutoCommit()+") connection="+connection);
      }
      catch ( Exception ex )
      {
      }
    }
  }
  /**
   * Logs the start and end time of the call and the time between them, split into hours, minutes,
   * seconds and milliseconds by Timing.differ; the log entry is tied to this service when no
   * global bean is given.
   */
  protected void showTimer(GlobalBean bean, long starttime,String message)
  {
    Date d1 = new Date(starttime);
    Date d2 = new Date();
    Timing tm = Timing.differ(d1,d2);
    Trace.warning((bean==null?this:bean),"AS151: "+message+" started @"+d1+", end @"+d2+", response "+
      tm.getHour()+" hrs. "+tm.getMinute()+" mins. "+tm.getSecond()+" secs. "+tm.getMillisecond()+" msecs.");
  }

  public String fetchVersion()
  {
    // The string is the Class's toString, for example "class com.fs.bean.rmi.RemoteBeanService",
    // followed by "=", the revision text and a newline.
    return new StringBuilder().append(RemoteBeanService.class).append("=$Revision: 1.22 $\n").toString();
  }

  public String getName()
  {
    return this.getClass().getName();
  }

  public String getRelatable()
  {
    return relatable;
  }

  /**
   * Creates the map on the first call and then always returns the same one, so beans share it
   * within a call and between calls on this instance.
   */
  public Map getTransient()
  {
    if (transientVar == null) {
      transientVar = new HashMap();
    }
    return transientVar;
  }

  /**
   * Dispatches on whether the transport carries a data object. transportor must be non-null here,
   * because getData is called on it before the null checks in the invoke methods.
   */
  public BeanTransport invoke(BeanTransport transportor) throws RemoteException
  {
    BeanDataInterface data = transportor.getData();
    if ( data != null )
    {
      return invokeBeanData(transportor);
    }
    return invokeBeanSchema(transportor);
  }

  /**
   * Access method.
   *
   * @return boolean
   */
  public boolean isCacheLoadable()
  {
    return cacheloadable;
  }

  /**
   * Access method.
   *
   * @return boolean
   */
  public boolean isCaching()
  {
    return caching;
  }

  /**
   * Access method.
   *
   * @return boolean
   */
  public boolean isConnectionPool()
  {
    return connectionPool;
  }

  /**
   * The gc port would be called in each 60 seconds by default.
   */
  public void run() {
    // Loops until the thread's interrupt flag is found set, calling System.gc and then sleeping
    // for TIMEINTERVAL; any exception from sleep is ignored.
    while(!Thread.interrupted()) {
      System.gc();
      try {
        Thread.sleep(TIMEINTERVAL);
      }
      catch(Exception e) {}
    }
  }

  /**
   * Access method.
   *
   * @param cacheloadable boolean
   */
  public void setCacheLoadable(boolean cacheloadable)
  {
    // Affects only loaders made after the call. Loaders already in loadtable are still reused when
    // this is turned off, because init reads the table whatever the flag says.
    this.cacheloadable = cacheloadable;
  }

  /**
   * Access method.
   *
   * @param caching boolean
   */
  public void setCaching(boolean caching)
  {
    // Turning this off stops new beans from being cached, but beans already in proghat are still
    // found first by every lookup and are reused by the list-based init.
    this.caching = caching;
  }

  /**
   * Access method.
   *
   * @param pool boolean
   */
  public void setConnectionPool(boolean pool)
  {
    // Read by both invoke paths when opening connections: true uses DBConnection, false opens
    // direct DriverManager connections.
    connectionPool = pool;
  }

  /**
   * A null argument is ignored. Otherwise the relatable name is taken from the argument's
   * getRelatable, or from its getName when that returns null.
   */
  public void setRelatable(RelatableInterface relatable)
  {
    if (relatable == null) return;
    setRelatable((relatable.getRelatable()==null)?relatable.getName():relatable.getRelatable());
  }

  /**
   * Stores the value as given, null included; getRelatable returns it unchanged.
   */
  public void setRelatable(String relatable)
  {
    this.relatable = relatable;
  }
}
