/*
 * Servlet that connects one or two instant-message links from SmartLinkManager at startup, then
 * resets, stops or starts a link when asked through the type request parameter. init logs every
 * init parameter, connects the link named by "instancename" (or the default link when that is
 * blank), and then connects "instancename2" when it is given. The linker field carries the chosen
 * name from init to service, so later requests act on the second link when it is configured. Each
 * request is answered with a one-element XML message built by sendResponse.
 */
package com.fs.dev.servlet;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.smart.SmartLinkInterface;
import com.fs.dev.smart.SmartLinkManager;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * TheServletInstance connects the instant message links named by the init parameters 
 * on startup, and resets, stops or starts the link on request by the type parameter.
 */
public class TheServletInstance extends HttpServlet implements Serializable, VersionInterface {
	/**
	 * Link name shared between init and service; null or blank means SmartLinkManager's default
	 * interface is used instead of a named one.
	 */
	private String linker = null;
	
	public String fetchVersion(){
		StringBuffer buf = new StringBuffer();
		buf.append(getClass());
		buf.append("=");
		buf.append("$Revision: 1.1 $\n");
		return buf.toString();
	}

	public void init(ServletConfig config) throws ServletException{
		super.init(config);
		System.out.println("-----------------------------------------------------------------");
    	System.out.println(this.getClass().getName() + " servlet initialize ..." );
    	System.out.println("------------------------------------------------------------------");
		System.out.println("init on " + config.getServletContext().getRealPath("")); 

		for(Enumeration en=config.getInitParameterNames();en.hasMoreElements();){
			String key = (String)en.nextElement();
			System.out.println(key + "=" + config.getInitParameter(key));
		}
		
		// The first link name comes from the "instancename" init parameter; a missing or
		// whitespace-only value falls through to the default interface below.
		linker = config.getInitParameter("instancename");
		Trace.debug(this, "Try to connect to intant message server ...");
		try{
			SmartLinkInterface si = null;
			if(linker != null && !linker.trim().equals("")){
			    Trace.debug(this, "(1)......Connection using name as " + linker);
				si = SmartLinkManager.getSmartLinkInterface(linker);
			}else{
			    Trace.debug(this, "(1).......Connection using name as default");
			    si =  SmartLinkManager.getSmartLinkInterface();
			}
			// If the lookup or this connect throws, the catch at the end logs it and the second
			// link is never attempted.
			si.connect();

			Trace.debug(this, "IM Connected............");

			// This local shadows the field, so the field changes only through the assignment
			// inside the non-blank branch; when "instancename2" is blank, service keeps using the
			// first name.
			String linker = config.getInitParameter("instancename2");
			Trace.debug(this, "Try to connect to intant message server ...");

			si = null;
			if(linker != null && !linker.trim().equals("")){
			    Trace.debug(this, "(2)......Connection using name as " + linker);
				this.linker = linker;
				si = SmartLinkManager.getSmartLinkInterface(linker);
				si.connect();
				Trace.debug(this, "IM Connected.......(2)");
			}

		}catch(Exception ex){
			Trace.debug("Error :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

    /*
     * send asked data and messages to client.
     */
    protected void sendResponse(HttpServletResponse response, String text){
        // Text that is empty after trimming gets no XML declaration; any output error is
        // swallowed, and closing the stream ends the response, so nothing can be written after
        // this call.
        try{
        	String header = "";
        	if(!text.trim().equals("")){
                header = "<?xml version=\"1.0\" encoding=\"" + GlobalVariable.getEncoding() + "\"?>";
        	}
            response.setDateHeader("Expires",System.currentTimeMillis());            
            response.getOutputStream().println(header + text);
            response.getOutputStream().flush();
            response.getOutputStream().close();
        }catch(Exception exp){
        }
    }
	
	/**
	 * The type parameter selects one of four branches, and each branch always sends exactly one
	 * message. result starts as "result" and status as "ok"; both are replaced only when the link
	 * call throws.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	    response.setContentType("text/xml; charset=windows-874");
	    String type = request.getParameter("type");
	    
	    // Reset disconnects and then connects on the same interface. If disconnect throws, connect
	    // is skipped; for an exception whose message is "timeout" the reply is <message
	    // type="error"><body>timeout</body></message>.
	    if("reset".equals(type)){
	    	String result = "result";
	    	String status = "ok";
	    	
	    	try{
	    	    SmartLinkInterface si = null;
	    	    
	    	    if(linker != null && !linker.trim().equals("")){
	    	    	Trace.debug(this, "Connection using name as " + linker);
					si = SmartLinkManager.getSmartLinkInterface(linker);
	    	    }else{
	    	    	Trace.debug(this, "Connection using name as default");
	    	    	si =  SmartLinkManager.getSmartLinkInterface();
	    	    }
	    	    
    			Trace.debug(this, "Try to disconnect IM server...");
				si.disconnect();
    			Trace.debug(this, "IM Disconnected.");

   			    Trace.debug(this, "Try to connect IM server...");
				si.connect();
   			    Trace.debug(this, "IM Connected.");

	    	}catch(Exception ex){
    	    	result = "error";
    	    	status = ex.getMessage();
    	    	Trace.error(this,ex);
	    	}
			
	        StringBuffer buf = new StringBuffer();
	        buf.append("<message type=\"" + result + "\">");
	        buf.append("<body>" + status + "</body>");
	        buf.append("</message>");			
	        sendResponse(response, buf.toString());
	    }else if("stop".equals(type)){
	    	String result = "result";
	    	String status = "ok";
	    	
	    	try{
	    	    SmartLinkInterface si = null;
	    	    
	    	    if(linker != null && !linker.trim().equals("")){
	    	    	Trace.debug(this, "Connection using name as " + linker);
					si = SmartLinkManager.getSmartLinkInterface(linker);
	    	    }else{
	    	    	Trace.debug(this, "Connection using name as default");
	    	    	si =  SmartLinkManager.getSmartLinkInterface();
	    	    }
	    	    
    			Trace.debug(this, "Try to disconnect IM server...");
				si.disconnect();
    			Trace.debug(this, "IM Disconnected.");

	    	}catch(Exception ex){
    	    	result = "error";
    	    	status = ex.getMessage();
    	    	Trace.error(this,ex);
	    	}
			
	        StringBuffer buf = new StringBuffer();
	        buf.append("<message type=\"" + result + "\">");
	        buf.append("<body>" + status + "</body>");
	        buf.append("</message>");			
	        sendResponse(response, buf.toString());
	    }else if("start".equals(type)){
	    	String result = "result";
	    	String status = "ok";
	    	
	    	try{
	    	    SmartLinkInterface si = null;
	    	    
	    	    if(linker != null && !linker.trim().equals("")){
	    	    	Trace.debug(this, "Connection using name as " + linker);
					si = SmartLinkManager.getSmartLinkInterface(linker);
	    	    }else{
	    	    	Trace.debug(this, "Connection using name as default");
	    	    	si =  SmartLinkManager.getSmartLinkInterface();
	    	    }
	    	    
   			    Trace.debug(this, "Try to connect IM server...");
				si.connect();
   			    Trace.debug(this, "IM Connected.");

	    	}catch(Exception ex){
    	    	result = "error";
    	    	status = ex.getMessage();
    	    	Trace.error(this,ex);
	    	}
			
	        StringBuffer buf = new StringBuffer();
	        buf.append("<message type=\"" + result + "\">");
	        buf.append("<body>" + status + "</body>");
	        buf.append("</message>");			
	        sendResponse(response, buf.toString());
	    }else{
	        StringBuffer buf = new StringBuffer();
	        buf.append("<message type=\"none\">");
	        buf.append("<body>Unknown request type</body>");
	        buf.append("</message>");
	        sendResponse(response, buf.toString());			    	
	    }
	}
}
