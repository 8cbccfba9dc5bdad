package com.fs.dev.servlet;

import com.fs.bean.util.AccessBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * TheLauncher keeps track of the applications launched on a session.
 * This class uses for determine which application will be open and which application will be close.
 */
public class TheLauncher extends VersionAdapter implements Serializable{
	/**
	 * Session attribute that holds a Map from program id to a Boolean flag marking the program as
	 * independent.
	 */
	private static String fsApplications = "fsApplications";
	
	private TheLauncher(){
	}

	public static void inspectApplication(HttpSession session){
		inspectApplication(session, "TheLauncher");
	}
	
	/**
	 * uses for testing purpose. prints all attributes stored on session. 
	 * 
	 * @param session
	 * @param remark
	 */
	public static void inspectApplication(HttpSession session, String remark){
		if(session == null){
			return;
		}
		try{
			System.out.println(remark + " inspectable - start --------------------------------");
			Enumeration ens = session.getAttributeNames();
			while(ens.hasMoreElements()){
				String attrname = (String)ens.nextElement();
				System.out.println(attrname + "=" + session.getAttribute(attrname));
			}
			System.out.println(remark + " inspectable - finish -------------------------------");
		}catch(Exception exp){
			// ignore error
		}
	}
	
	/**
	 * enable application. Registers the application on the session.
	 * launchApplication(session, "purchase");
	 * 
	 * @param session
	 * @param progid
	 */
	public static void launchApplication(HttpSession session, String progid){
		launchApplication(session, progid, false);
	}
	

	public static void launchApplication(HttpSession session, String progid, boolean independent){
		launchApplication(session, progid, independent, null);
	}

	/**
	 * 
	 * @param session
	 * @param progid
	 * @param independent
	 * @param request
	 */
	public static void launchApplication(HttpSession session, String progid, boolean independent, HttpServletRequest request){
		if(session == null){
			return;
		}
		if(progid == null){
			return;
		}
		
		try{
			/**
			 * If user want to assign language then store it for default_language variables
			 */
			AccessBean abean = (AccessBean)session.getAttribute("fsAccessor");
			// Only a non-blank language is copied, so a blank one keeps the earlier
			// default_language.
			if((abean != null) && (abean.getFsLanguage() != null) && (abean.getFsLanguage().trim().length() > 0)){
				session.setAttribute("default_language", abean.getFsLanguage());
			}
		}catch(Exception exp){};		

		try{
			Map prgmap = (Map)session.getAttribute(fsApplications); 
			/**
			 *  For prevent side effect of start application. I'll remove those application before start it.
			 *  Disabled when the REMOVE_APPLICATION variable is false.
			 */
			Object remove = GlobalVariable.getVariable("REMOVE_APPLICATION");
			// Removal runs unless REMOVE_APPLICATION is "false" in any case, so a missing variable
			// means removal happens. It runs before the new id is registered.
			if((remove == null) || (remove.toString().equalsIgnoreCase("false") == false)){
				removeApplication(session, prgmap);
			}
			
			if(prgmap == null){
				prgmap = new Hashtable();
				session.setAttribute(fsApplications, prgmap);
			}
			// Launching the same id again overwrites its flag. Map entries are never removed, so
			// every later launch clears the attributes of all earlier non-independent programs
			// again.
			prgmap.put(progid, new Boolean(independent));
		}catch(Exception exp){
		}
	}

	/**
	 * remove the non independent applications registered on the session's application box
	 * 
	 * @param session
	 */
	public static void removeApplication(HttpSession session){
		removeApplication(session, (Map)session.getAttribute(fsApplications));
	}
	
	/**
	 * remove every session attribute whose name contains one of the comma separated program ids
	 * 
	 * @param session
	 * @param progs
	 */
	public static void removeApplication(HttpSession session, String progs){
		if(session == null){
			return;
		}
		if(progs == null){
			return;
		}
		
		try{
			StringTokenizer token = new StringTokenizer(progs, ",");
			while(token.hasMoreElements()){
				String pid = token.nextToken();
				boolean found = false;
				// Enumeration restarts after each removal so the attribute list is never changed
				// while it is being walked. The loop ends when a full pass finds no match.
				// Matching is a case-insensitive substring test: "pur" removes "purchaseBean".
				// Tokens are not trimmed.
				do{
					found = false;
					Enumeration ens = session.getAttributeNames();
					while(ens.hasMoreElements()){
						String attrname = (String)ens.nextElement();
						String attr = attrname.toLowerCase();
						String prog = pid.toLowerCase();
						if(attr.indexOf(prog) >= 0){
							found = true;
							session.removeAttribute(attrname);
							break;
						}
					}
				}while(found);
			}
		}catch(Exception exp){
		}		
	}
	
	/**
	 * remove activated applications which is opened by launchApplication() method 
	 * and not marked as independent. This method removes every attribute on session 
	 * whose name contains the program id. 
	 * 
	 * @param session
	 * @param prgmap
	 */
	public static void removeApplication(HttpSession session, Map prgmap){
		if(session == null){
			return;
		}
		try{
			if(prgmap == null){
				prgmap = (Map)session.getAttribute(fsApplications);
			}
			if(prgmap != null){
				String pid = null;
	            Object independent = null;				
				Iterator it = prgmap.keySet().iterator();
				while(it.hasNext()){
					pid = (String)it.next();
					independent = prgmap.get(pid);
					// Only entries whose flag prints as "false" are cleared, so independent
					// programs keep their attributes.
					if((independent != null) && (independent.toString().equalsIgnoreCase("false"))){
						boolean found = false;
						do{
							found = false;
							Enumeration ens = session.getAttributeNames();
							while(ens.hasMoreElements()){
								String attrname = (String)ens.nextElement();
								String attr = attrname.toLowerCase();
								String prog = pid.toLowerCase();
								if(attr.indexOf(prog) >= 0){
									found = true;
									session.removeAttribute(attrname);
									break;
								}
							}
						}while(found);
					}
				}
			}
		}catch(Exception exp){
		}
	}
}
