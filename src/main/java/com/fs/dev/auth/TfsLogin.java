/*
 * Command-line sample of a JAAS login. login builds a LoginContext for the context name (TfsLogin
 * by default) with a fresh TfsCallbackHandler holding any given username and password. It runs the
 * login, prints the principals and the public credential count, and then runs TfsPrivilegedAction
 * as the logged-in subject. The handler stays in callback, so the getters report its values
 * afterwards.
 */
package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * <p> Title: TfsLogin as sample program regard to JAAS mechanism </p>
 * <p>$Revision: 1.0 $</p>
 */
public class TfsLogin extends VersionAdapter 
{

    private TfsCallbackHandler callback;
    
	private String ctxname = "TfsLogin";

    
    public static void main(String[] args){
    	System.out.println("USAGE: " + TfsLogin.class + " [context-name] ");
        System.out.println("need option -Djava.security.auth.login.config=???");
        try{
        	TfsLogin login = new TfsLogin();
            if(args.length > 0)
            	login.setContextname(args[0]);
	    	login.login();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    

    /**
     * Creates a handler on first use so the getters work before any login; login replaces it with
     * its own.
     */
    private TfsCallbackHandler getCallbackHandler(){
    	if(callback == null)
	    	callback = new TfsCallbackHandler();
	    return callback;
    }


	/** Release resources */
	protected void finalize() throws Throwable{
		ctxname = null;
		super.finalize();
	}

	public String fetchVersion(){
		return new StringBuilder(String.valueOf(super.fetchVersion())).append(TfsLogin.class).append("=$Revision: 1.0 $\n").toString();
	}

    public String getContextname(){return ctxname;}


	public String getPassword(){return getCallbackHandler().getPassword();}

	public String getUsername(){return getCallbackHandler().getUsername();}

	/** Check if valid JAAS configuration */
	public boolean login(){
		return this.login(null, null);
	}

	/** Check if valid JAAS configuration */
	public boolean login(String username, String password){
		LoginContext lc = null;
		boolean valid = false;
		int i;
		try{
			// Each call starts a new handler, discarding values from earlier calls; null arguments
			// are simply not passed to it.
			TfsCallbackHandler handler = callback = new TfsCallbackHandler();
			if(username != null)
				handler.setUsername(username);
			if(password != null)
				handler.setPassword(password);
			lc = new LoginContext(this.getContextname(), handler);
		}catch(LoginException le){
			le.printStackTrace();
			return false;
		}
		for(i = 0; i < 3; i ++){
			try{
				// Any exception from lc.login() ends the method with false; the specific
				// LoginException subclasses only change the message printed.
				valid = false;
		    	lc.login();
		    	valid = true;
			}catch(AccountExpiredException aee){
			    System.out.println("Your account has expired.  Please notify your administrator.");
				return false;
			}catch(CredentialExpiredException cee){
			    System.out.println("Your credentials have expired.");
				return false;
			}catch(FailedLoginException fle){
			    System.out.println("Authentication Failed");
				return false;
			}catch (Exception e){
	        	System.out.println("Unexpected Exception - unable to continue");
	        	e.printStackTrace();
				return false;
			}
			if(valid) break;
		}
		if(i == 3) {
			System.out.println("Sorry, out of services");
			return false;
		}
		

	    // Reached only after a successful lc.login(), when getSubject holds the authenticated
	    // subject.
	    Iterator principalIterator = lc.getSubject().getPrincipals().iterator();
		System.out.println("Authenticated user has the following Principals:");
		while (principalIterator.hasNext()){
			Principal p = (Principal)principalIterator.next();
		    System.out.println("\t" + p.toString());
		}
		System.out.println("User has " + lc.getSubject().getPublicCredentials().size() + " Public Credential(s)");
		Subject.doAs(lc.getSubject(), new TfsPrivilegedAction());
		return true;
	}


    public void setContextname(String contextName){this.ctxname = contextName;}


}
