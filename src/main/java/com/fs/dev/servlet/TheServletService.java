/*
 * Runs a Java RMI registry inside a servlet container and lets HTTP requests start, stop or
 * restart it. At init the servlet copies its init parameters into fields and calls startService.
 * startService creates a registry on the configured port and binds a BeanService under the
 * configured name. Each request's "type" parameter picks stopService, startService, or both in
 * that order. The outcome is written back as a small XML message.
 */
package com.fs.dev.servlet;

import com.fs.bean.misc.Trace;
import com.fs.bean.rmi.BeanService;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TheServletService extends HttpServlet implements Serializable,VersionInterface 
{
    /**
     * Raw init-parameter strings, kept as given; startService applies the defaults for a missing
     * or bad port and for a blank name.
     */
    private String serviceport;
    private String servicename;
    private String servicecache;
    /**
     * Set by startService and read by stopService, so stop only has something to unexport after a
     * start has created a registry.
     */
    private Registry registry;

	public String fetchVersion() 
	{
		// Reports the runtime class followed by a fixed revision marker.
		return getClass() + "=$Revision: FS-20151022-105500 $\n";
	}
	
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);		
    	
		System.out.println("-----------------------------------------------------------------");
		System.out.println(getClass().getName()+" servlet initialize ...");
		System.out.println("------------------------------------------------------------------");
		System.out.println ( "init on "+config.getServletContext().getRealPath(""));
		// Logs every init parameter as key=value before any of them is used.
		for(Enumeration en=config.getInitParameterNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			System.out.println(key+"="+config.getInitParameter(key));
		}
		
		// These must be stored before startService runs, because it reads the fields rather than
		// the config.
		this.serviceport = config.getInitParameter("serviceport");
		this.servicename = config.getInitParameter("servicename");
		this.servicecache = config.getInitParameter("servicecache");
		
        try
   		{
        	// A startup failure is only printed, so the servlet still deploys and a later
        	// type=start request can retry.
        	startService();
    	}
    	catch ( Exception ex )
    	{
    		ex.printStackTrace();
    	}   	        
    }
    
    public void startService() throws Exception
    {
    	Trace.debug(this,"try to start service ...");
        // Default port when the parameter is missing, empty or not a number; "abc" fails parseInt
        // and also gives 55555.
        int port = 55555;
        if(this.serviceport!=null&&this.serviceport.length()>0)
        {
        	try{ port = Integer.parseInt(this.serviceport); }
        	catch(Exception ex) { port = 55555; }
        }
        // Writes the default back into the field, so later starts, stops and log lines all use the
        // same name.
        if(this.servicename==null||this.servicename.trim().length()<=0) this.servicename = "beanservice";
        
        // Only the exact lowercase string "true" turns caching on; "TRUE" or "yes" leave it off.
        boolean caching = this.servicecache!=null&&"true".equals(this.servicecache)?true:false;
	    // A second create on a port that already has a registry in this JVM throws a
	    // RemoteException, so start without a prior stop fails.
	    registry = LocateRegistry.createRegistry(port);
	    BeanService beanservice = new BeanService();
	    if(caching) beanservice.setCaching(caching);
	    
	    // rebind replaces any object already bound under this name instead of failing.
	    registry.rebind(this.servicename,beanservice);    
	    System.out.println(this.servicename+" start a port "+port+" with caching "+beanservice.isCaching());
    }

    public void stopService() throws Exception
    {
    	Trace.debug(this,"try to stop service ...");    	
    	try
	    {
    		if(this.servicename==null||this.servicename.trim().length()<=0) this.servicename = "beanservice";
        	// The registry is null when no start has succeeded. Every exception in this method is
        	// printed and swallowed, so it never throws despite its signature.
        	if(registry!=null)
        	{
    	    	// Passing true unexports the registry even if remote calls are still in progress.
    	    	UnicastRemoteObject.unexportObject(registry,true);
    	    	System.out.println(this.servicename+" stopped");
        	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    protected void sendResponse ( HttpServletResponse response, String text ) 
    {       
        try
        {
        	String header = "";
        	// The XML declaration is prepended only for non-blank text, using the encoding from
        	// GlobalVariable; a null text throws here and the catch below swallows it.
        	if(!text.trim().equals("") ) header = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
            response.setDateHeader("Expires", System.currentTimeMillis());
            response.getOutputStream().println(header+text);
            response.getOutputStream().flush();
            response.getOutputStream().close();
        }
        catch ( Exception ex )
        {
        }    
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
    {
	    // The content type is set first, because it must be in place before sendResponse writes
	    // the body.
	    response.setContentType("text/xml; charset=windows-874");    	
    	String type = request.getParameter("type");    	
    	// Reset is stop then start. stopService swallows its own errors, so only a startService
    	// exception turns the reply into type="error".
    	if("reset".equals(type))
    	{
    		String result = "result";
        	String status = "ok";
    		try
    		{
    			stopService();
    			startService();
    		}
    		catch(Exception ex)
    		{
    			result = "error";
    			// The exception message becomes the body; a null message is rendered as the text
    			// "null".
    			status = ex.getMessage();
    			Trace.error(this,ex);
    		}
    		
	    	StringBuffer buf = new StringBuffer();            
	    	buf.append("<message type=\""+result+"\">");
	    	buf.append("<body>"+status+"</body>");
	    	buf.append("</message>");
	    	    	
	    	sendResponse(response,buf.toString());    
	  	        
    	}
    	else if("stop".equals(type))
    	{
    		String result = "result";
        	String status = "ok";
    		try
    		{
    			// Because stopService catches everything itself, this branch reports "ok" in
    			// practice.
    			stopService();
    		}
    		catch(Exception ex)
    		{
    			result = "error";
    			status = ex.getMessage();
    			Trace.error(this,ex);
    		}
    		
	    	StringBuffer buf = new StringBuffer();            
	    	buf.append("<message type=\""+result+"\">");
	    	buf.append("<body>"+status+"</body>");
	    	buf.append("</message>");
	    	    	
	    	sendResponse(response,buf.toString());
    		
    	}
    	else if("start".equals(type))
    	{
    		String result = "result";
        	String status = "ok";
    		try
    		{
    			startService();
    		}
    		catch(Exception ex)
    		{
    			result = "error";
    			status = ex.getMessage();
    			Trace.error(this,ex);
    		}
    		
	    	StringBuffer buf = new StringBuffer();            
	    	buf.append("<message type=\""+result+"\">");
	    	buf.append("<body>"+status+"</body>");
	    	buf.append("</message>");
	    	    	
	    	sendResponse(response,buf.toString());
    	}
    	else
    	{
	    	// Any other type, including a missing parameter, gets a type="none" reply and leaves
	    	// the registry untouched.
	    	StringBuffer buf = new StringBuffer();            
	    	buf.append("<message type=\"none\">");
	    	buf.append("<body>Unknown request type</body>");
	    	buf.append("</message>");
	    	    	
	    	sendResponse(response,buf.toString());
    	}
    }
    
}
