/*
 * Picks up single-sign-on credentials for the current HTTP request. Construction calls initialize.
 * It first asks a request-attribute object, through reflection, for a comma-separated username and
 * password. If none is found, it reads them from cookies keyed by an SSO id cookie. signon goes
 * the other way and hands credentials to another attribute's register method.
 */
package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p> Title: SingleLogOn </p>
 * <p> Description: Client application of Single Log on application </p>
 * <p>$Revision: 1.1 $</p> 
 */
public class SingleLogOn extends VersionAdapter 
	implements Serializable
{
    
    private HttpServletRequest request;
    
    HttpServletResponse response;
    
    /**
     * Because initialize runs inside the constructor, setDebug can only raise output for later
     * calls.
     */
    private int debug = 0;
    
    private String username;
    
    private String password;
    
    boolean findCookie = false;

	/** Constructor */
    public SingleLogOn(HttpServletRequest request, HttpServletResponse response){
        this(request,response,false);
    }
    

	/** Constructor with cookie lookup flag */
    public SingleLogOn(HttpServletRequest request,HttpServletResponse response,boolean find){
        this.request = request;
        this.response = response;
        this.findCookie = find;
        this.initialize();
    }
    

	/** Release resource */
    protected void finalize() throws Throwable{
        request = null;
        response = null;
        username = null;
        password = null;
        super.finalize();
    }

	/** Read credentials from the SSO session, falling back to cookies */
    protected void initialize(){
        String values = this.lookup();
        if(values != null){
            // StringTokenizer skips empty tokens, so a single token sets only username, and tokens
            // after the second are ignored.
            java.util.StringTokenizer token = new java.util.StringTokenizer(values,",");
            if(token.hasMoreTokens())
                username = token.nextToken();
            if(token.hasMoreTokens())
                password = token.nextToken();
        }else{
	    	// The cookie fallback also runs when lookup failed with an exception, since that
	    	// returns null too.
	    	this.verifyCookies();
        }
    }
    

	public String fetchVersion(){
		return new StringBuilder(String.valueOf(super.fetchVersion())).append(SingleLogOn.class).append("=$Revision: 1.1 $\n").toString();
	}

    

    /** Attribute get */
    public int getDebug(){return debug;}


	/** Attribute get */
    public String getPassword(){return password;}


	/** Attribute get */
    public String getUsername(){return username;}


	/** Lookup from request attribute */
    public String lookup(){
        if(request == null) return null;
    	try{
	        Object object = request.getAttribute("REQ_SSOID_SESSION");
	        if(debug >= 1) System.out.println("REQ_SSOID_SESSION = " + object);
            if(object == null)
	            return null;
	        // getDeclaredMethod finds only a no-argument lookup declared on the attribute's own
	        // class; if there is none it throws, and the trace is printed before returning null.
	        Method met = object.getClass().getDeclaredMethod("lookup");
            if(met == null)
	            return null;
            Object entry = met.invoke(object);
	        if(debug >= 1) System.out.println("lookup entry found " + (entry != null));
	        if(entry == null) return null;
	        return entry.toString();
    	}catch(Exception ex){ex.printStackTrace();}
        return null;
    }


	/** Attribute modify */
    public void setDebug(int debug){this.debug = debug;}


	/** Register users' login information into request */
    public void signon(String username, String password){
        if(request == null) return;
    	try{
	        Object object = request.getAttribute("REQ_SSOID_AUTHENTICATION");
	        if(debug >= 1) System.out.println("REQ_SSOID_AUTHENTICATION = " + object);
	        if(object != null){
		        Method met = object.getClass().getDeclaredMethod("register",new Class[]{String.class,String.class});
			    if(debug >= 1) System.out.println(met);
		        // The credentials passed here are not stored in this object's fields.
		        met.invoke(object,new Object[]{username,password});
	        }
    	}catch(Exception ex){ex.printStackTrace();}
    }
    

	/** Verify Cookies */
    public void verifyCookies(){
        if(request == null) return;
        Cookie cookie = null;
    	Cookie[] cookies = request.getCookies();
    	// getCookies returns null when the request carries no cookies; an empty array lets both
    	// loops run safely.
    	if(cookies == null) cookies = new Cookie[0];
    	for(int i = 0; i < cookies.length; i++){
    	    // The first FSSESSIONIDSSO cookie wins; its value is the id that names the credential
    	    // cookies.
    	    if("FSSESSIONIDSSO".equals(cookies[i].getName())){
    	        cookie = cookies[i];
    	        break;
    	    }
    	}
    		    		    
        if(debug >= 1) System.out.println(cookie);
        
    	if(cookie != null){
    	    String ssoId = cookie.getValue();
    	    for(int i = 0; i < cookies.length; i++){
		        // For id 42 the names sought are UFSSESSIONIDSSO_42 and PFSSESSIONIDSSO_42; if
		        // several cookies match, the last one read is kept.
		        if(cookies[i].getName().equals("UFSSESSIONIDSSO_" + ssoId))
		            username = cookies[i].getValue();
		        if(cookies[i].getName().equals("PFSSESSIONIDSSO_" + ssoId))
		            password = cookies[i].getValue();
    	    }
    	}
    }

}
