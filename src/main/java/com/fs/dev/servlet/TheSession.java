/*
 * Tracks live HTTP sessions and searches their attributes to find, list, expire or force out
 * logged-in users. The container's listener callbacks fill and empty a static table of session id
 * to session. Static methods walk that table and inspect each session's AccessBean or AccessorBean
 * attributes, matching by user or by key. The static synchronized methods serialize on the class;
 * some also lock the table, which is the only lock the listener callbacks take. A session whose
 * attributes can no longer be read is skipped silently.
 */
package com.fs.dev.servlet;

import com.fs.bean.ctrl.Logger;
import com.fs.bean.ctrl.Tracker;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.AccessBean;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class TheSession extends VersionAdapter implements HttpSessionListener
{
	/**
	 * Count of live sessions, changed only by the two listener callbacks.
	 */
	private static int sessions = 0;
	/**
	 * Session id to HttpSession, shared by all static methods; entries are added in sessionCreated
	 * and removed in sessionDestroyed or expired.
	 */
	private static transient Hashtable hats = new Hashtable();
	
public TheSession() 
{
	super();
}

public static synchronized AccessorBean checkUser(String accessor) 
{
	return checkUser(accessor,null);
}

public static synchronized AccessorBean checkUser(String accessor,HttpSession accessorSession) 
{	
	Trace.debug(null,"=============================================================");
	// With no session given the id is "". No real session id is empty, so no session gets skipped.
	String accessorSessionId = "";	
	if(accessorSession!=null)
		accessorSessionId = accessorSession.getId();
	
	Trace.info(null,"CHECK InVaildate USER : "+accessor+ " " +accessorSessionId);
	
	boolean autoDefaultLang = true;
	Object autoLang =  GlobalVariable.getVariable("AUTO_DEFAULT_LANGUAGE");
	// The language override is on unless AUTO_DEFAULT_LANGUAGE is the string "false", in any case.
	if(autoLang!=null&&"false".equalsIgnoreCase(autoLang.toString())) autoDefaultLang = false;
		
	synchronized (hats) 
	{
		for(Enumeration en=hats.keys();en.hasMoreElements();) 
		{
			String sid = (String)en.nextElement();
			
			Trace.info(null,"CHECK SID : "+sid+" && "+accessorSessionId);
			
			// Skips the caller's own session, so this finds the user logged in from some other
			// session.
			if(!sid.equals(accessorSessionId)) 
			{			
				 HttpSession session = (HttpSession)hats.get(sid);
				 
				 try
				 {	
					 if(session!=null)
					 {
						for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
						{
							String attrname = (String)ens.nextElement();
							Object object = session.getAttribute(attrname);
							if(object!=null&&object instanceof AccessorBean) 
							{
								AccessorBean bean = (AccessorBean)object;
								
								Trace.info(null,"CHECK USER : "+bean.getFsUser()+" && "+accessor);
								
								// The first matching bean is returned. Hashtable enumeration order
								// is unspecified, so with several sessions for one user, which one
								// wins is not fixed.
								if(bean.getFsUser()!=null&&bean.getFsUser().equals(accessor)) 
								{
									if(autoDefaultLang)
									{
										// Copies the session's default_language into the bean
										// before returning it, which changes the stored bean.
										String lang = (String)session.getAttribute("default_language");
										if(lang!=null)
											bean.setFsLanguage(lang);
										
										return bean;
									}
									else
										return bean;
								}
							}
						}
					}					
				}
				catch ( Throwable e)
				{					
				}
			}
		}
		// Null means no other tracked session holds an AccessorBean for this user.
		return null;
	}		
}

public static synchronized void expired(String accessor) 
{
	expired(accessor,null);
}

public static synchronized void expired(String accessor,HttpSession accessorSession) 
{	
	// With a session given, only its id is dropped from the table; the session is not invalidated
	// and the accessor is ignored.
	if(accessorSession!=null)
	 {
		hats.remove(accessorSession.getId());
		return;
	 }
	
	for(Enumeration en=hats.keys();en.hasMoreElements();) 
	{
		String sid = (String)en.nextElement();
		 HttpSession session = (HttpSession)hats.get(sid);
		 try
		 {
			 if(session!=null)
			 {
				for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
				{
					String attrname = (String)ens.nextElement();
					Object object = session.getAttribute(attrname);
					// Matches AccessBean instances, a wider test than checkUser's AccessorBean.
					// Every session holding the user is dropped from the table, not just the
					// first.
					if(object!=null&&object instanceof AccessBean) 
					{
						AccessBean bean = (AccessBean)object;
						if(bean.getFsUser()!=null&&bean.getFsUser().equals(accessor)) 
						{
							hats.remove(session.getId());
						}
					}
				}
			}
		}
		catch ( Throwable e)
		{
		}	
	}
}

public static synchronized void expired(HttpSession accessorSession)
{
	// Passes a null accessor, so only the given session's entry is dropped.
	expired(null, accessorSession);	
}

public String fetchVersion() {
	return super.fetchVersion()+TheSession.class+"=$Revision: 1.7 $\n";

}
/**
 * Finds a bean by its key. A match with a user set is returned at once. Otherwise the last keyed
 * match seen is kept. Example: sessions A (key K, no user) and B (key K, user u1) return B's bean;
 * if neither has a user, whichever came last in enumeration is returned.
 */
public static synchronized AccessorBean getAccessorByKey(String key) 
{		
	Trace.info(null,"ACCESSOR KEY: "+key);
		
	AccessorBean result = null;
	
	boolean autoDefaultLang = true;
	Object autoLang =  GlobalVariable.getVariable("AUTO_DEFAULT_LANGUAGE");
	if(autoLang!=null&&"false".equalsIgnoreCase(autoLang.toString())) autoDefaultLang = false;
		
	synchronized (hats) 
	{
		for(Enumeration en=hats.keys();en.hasMoreElements();) 
		{
			String sid = (String)en.nextElement();
			 HttpSession session = (HttpSession)hats.get(sid);
			 try
			 {	
				 if(session!=null)
				 {
					for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
					{
						String attrname = (String)ens.nextElement();
						Object object = session.getAttribute(attrname);
						if(object!=null&&object instanceof AccessorBean) 
						{
							AccessorBean bean = (AccessorBean)object;
							if(bean.getFsKey()!=null&&bean.getFsKey().equals(key)) 
							{
								if(autoDefaultLang)
								{
									String lang = (String)session.getAttribute("default_language");
									// The language is applied to every bean with the key,
									// including ones that are later not returned.
									if(lang!=null) bean.setFsLanguage(lang);									
								}
								
								result = bean;
								
								if(bean.getFsUser()!=null) 
								{
									return bean;
								}								
							}
						}
					}
				}
					
			}
			catch ( Throwable e)
			{
			}
		}
		return result;
	}		
}

/**
 * Not synchronized. Gathers every AccessBean with a user from all sessions, so a session holding
 * two such attributes adds two entries.
 */
public static ArrayList getCurrentAccessorBean() 
{
	ArrayList arrlist = new ArrayList();
	
	Trace.debug(null,"=============================================================");
	Trace.info(null,"QUERY Accessor Bean ");
	
	for(Enumeration en=hats.keys();en.hasMoreElements();) 
	{
		String sid = (String)en.nextElement();
		Trace.info(null,"SID : "+sid);
		 HttpSession session = (HttpSession)hats.get(sid);
		 try
		 {
			 if(session!=null)
			 {
				for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
				{
					String attrname = (String)ens.nextElement();
					Object object = session.getAttribute(attrname);
					if(object!=null&&object instanceof AccessBean) 
					{
						AccessBean bean = (AccessBean)object;
						
						if(bean.getFsUser()!=null) 						
							arrlist.add(object);							
					}
				}
			}
		}
		catch ( Throwable e)
		{
		}
	}
	
	return arrlist;
}
/**
 * Keyed by session id; if one session holds several beans with users, the last one read replaces
 * the earlier ones.
 */
public static Hashtable getCurrentAccessorBeanWithSID() 
{
	Hashtable hashtable = new Hashtable();
	
	Trace.debug(null,"=============================================================");
	Trace.info(null,"QUERY Accessor Bean && Session Id ");
	for(Enumeration en=hats.keys();en.hasMoreElements();) 
	{
		String sid = (String)en.nextElement();	

		Trace.info(null,"SID : "+sid);		
		
		 HttpSession session = (HttpSession)hats.get(sid);
		 try
		 {
			 if(session!=null)
			 {
				for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
				{
					String attrname = (String)ens.nextElement();
					Object object = session.getAttribute(attrname);
					if(object!=null&&object instanceof AccessBean) 
					{
						AccessBean bean = (AccessBean)object;
						
						if(bean.getFsUser()!=null) 						
							hashtable.put(sid,object);					
					}
				}
			 }
		}
		catch ( Throwable e)
		{
		}		
	}
	return hashtable;
}
public static int getSessions() {
	return sessions;
}
public static synchronized void invalidate(String accessor) 
{
	invalidate(accessor, null);
}
public static synchronized void invalidate(String accessor, HttpSession accessorSession) 
{
	// The null literal can only match the String overload, so this call means no system filter and
	// destroy true.
	invalidate(accessor, accessorSession, null);
	
}
public static synchronized void invalidate(String accessor, HttpSession accessorSession, boolean destroy) 
{
	invalidate(accessor, accessorSession, null, destroy);	
}
public static synchronized void invalidate(String accessor, HttpSession accessorSession, String system) 
{
	invalidate(accessor, accessorSession, system, true);
}
/**
 * Marks every bean of the user in other sessions as expired, optionally only those whose system
 * equals the given one. With destroy set, it also invalidates each session where such a bean was
 * found.
 */
public static synchronized void invalidate(String accessor,HttpSession accessorSession,String system,boolean destroy) 
{	
	
	String accessorSessionId = "";	
	if(accessorSession!=null)
		accessorSessionId = accessorSession.getId();
	
	for(Enumeration en=hats.keys();en.hasMoreElements();) 
	{
		String sid = (String)en.nextElement();
		
		if(!sid.equals(accessorSessionId)) 
		{						
			 HttpSession session = (HttpSession)hats.get(sid);
			 try
			 {	
				 if(session!=null)
				 {
					boolean found = false;
					for(Enumeration ens=session.getAttributeNames();ens.hasMoreElements();) 
					{
						String attrname = (String)ens.nextElement();
						Object object = session.getAttribute(attrname);
						if(object!=null&&object instanceof AccessBean) 
						{
							AccessBean bean = (AccessBean)object;
							if(bean.getFsUser()!=null&&bean.getFsUser().equals(accessor)) 
							{
								// found is set for a user match that passes the system filter, and
								// stays set for the rest of the session's attributes.
								found = found || system==null || system.equals(bean.getFsSystem());
								
								if(system!=null)
								{
									if(system.equals(bean.getFsSystem()))
									{										
										bean.setFsVar("fsExpired","Session invalidate");
										if(destroy) bean.wrap(new AccessBean());				
									}
								}
								else
								{
									bean.setFsVar("fsExpired","Session invalidate");
									if(destroy) bean.wrap(new AccessBean());
								}													
							}
						}
					}
					// The session is invalidated only after its attributes are scanned, because
					// reading attributes of an invalidated session throws.
					if(destroy&&found)
						session.invalidate();
				}
			}
			catch ( Throwable e)
			{
			}
		}
	}
}
public static synchronized void kickHim(String accessor) 
{
	kickHim(accessor, null,true);
}
public static synchronized void kickHim(String accessor, boolean destroy)
{
	kickHim(accessor, null , destroy);
}
public static synchronized void kickHim(String accessor,HttpSession accessorSession)
{
	kickHim(accessor, accessorSession, true);
	
}
/**
 * Like invalidate without a system filter, but each matching bean is also logged through Tracker
 * as a kick event naming the kicker. destroy defaults to true in the shorter overloads.
 */
public static synchronized void kickHim(String accessor,HttpSession accessorSession,boolean destroy)
{	
	Trace.debug(null,"=============================================================");
	Trace.info(null,"Kick USER : "+accessor+ " " +(accessorSession!=null?accessorSession.getId():""));
	
	String accessorSessionId = "";	
	if(accessorSession!=null)
		accessorSessionId = accessorSession.getId();
	
	synchronized (hats) 
	{
		for(Enumeration en=hats.keys();en.hasMoreElements();) 
		{
			String sid = (String)en.nextElement();
			
			Trace.info(null,"CHECK SID : "+sid+" && "+(accessorSession!=null?accessorSession.getId():""));
			
			if(!sid.equals(accessorSessionId)) 
			{			
				 HttpSession session = (HttpSession)hats.get(sid);
				 
				 try
				 {	
					 if(session!=null)
					 {
						boolean found = false;
						
						// One GlobalBean is built per session and reused for every matching bean
						// in it, so its user, branch and site vars are overwritten each time.
						GlobalBean fsGlobal = new GlobalBean();
						fsGlobal.setFsMessage("Kick out");
						fsGlobal.setFsVar("session",sid);
						fsGlobal.setFsVar("kicker",accessor);
						
						for(Enumeration ens=session.getAttributeNames(); ens.hasMoreElements();) 
						{
							String attrname = (String)ens.nextElement();
							Object object = session.getAttribute(attrname);
							if(object!=null&&object instanceof AccessBean) 
							{
								AccessBean bean = (AccessBean)object;
								
								Trace.info(null,"CHECK USER : "+bean.getFsUser()+" && "+accessor);
								
								if(bean.getFsUser()!=null&&bean.getFsUser().equals(accessor)) 
								{
									found = true;
									bean.setFsVar("fsExpired","Session invalidate");									
									fsGlobal.setFsVar("fsUser", bean.getFsUser());
									fsGlobal.setFsVar("fsBranch", bean.getFsBranch());
									fsGlobal.setFsVar("fsSite", bean.getFsSite());
									fsGlobal.setFsProg("logout");
									Tracker.track(fsGlobal,Logger.KICK_STYLE+Logger.INOUT_STYLE);
									
									if(destroy) bean.wrap(new AccessBean());									
								}
							}
						}
						// Invalidation again waits until the attribute loop is done, so the loop
						// never reads a dead session.
						if(destroy&&found)
							session.invalidate();
					}
				}
				catch ( Throwable e)
				{
				}
			}
		}
	}
}

public void sessionCreated(HttpSessionEvent e) 
{	
	// Counts every created session before it is put in the table.
	sessions++;	
	Trace.info(this,"session created : "+e+", id="+e.getSession().getId());
	
	synchronized (hats) 
	{
		hats.put(e.getSession().getId(), e.getSession());
	}
	
}

public void sessionDestroyed(HttpSessionEvent e) 
{	
	// The guard keeps the count from going below zero.
	if(sessions>0) sessions--;
	Trace.info(this,"session destroyed : "+e+", id="+e.getSession().getId()+", "+e.getSession().getServletContext().getRealPath(""));
    
	synchronized (hats) 
	{
		// The entry leaves the table before the attributes are logged, so concurrent searches no
		// longer see this session.
		hats.remove(e.getSession().getId());
	}
	
	for(Enumeration en=e.getSession().getAttributeNames();en.hasMoreElements();) 
	{
		Object key = en.nextElement();
		Trace.info("destroy("+e.getSession().getId()+") "+key+"="+e.getSession().getAttribute(key.toString()));
	}
}
/**
 * Returns the live shared table itself, so changes made by callers alter the tracked sessions.
 */
public static Map sessions() 
{ 
	return hats; 
}
}
