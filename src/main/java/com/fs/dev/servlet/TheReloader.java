package com.fs.dev.servlet;

import com.fs.bean.ctrl.BeanDataInterface;
import com.fs.bean.ctrl.TriggerEvent;
import com.fs.bean.ctrl.TriggerListener;
import com.fs.bean.ctrl.TriggerManager;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.misc.URLReader;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * TheReloader is a servlet using for reloading application data on collector server. 
 * This service is watching over COLLECTOR_URL, COLLECTOR_TABLES, COLLECTOR_TABLE_* variable configuration.
 * COLLECTOR_URL keeps the urls of other servers who uses collector service to gathering 
 * database or reload specific data.<br> 
 * <br>
 * for example of configuration<br> 
 * <pre>
 *     COLLECTOR_URL=http://collector1.example/app/collector,http://collector2.example/app/collector<br>
 *     COLLECTOR_TABLES=storerefno, billrefno<br>
 *     COLLECTOR_TABLE_STOREREFNO=section1<br> 
 *     COLLECTOR_TABLE_BILLREFNO=section2<br> 
 * </pre> 
 */
public class TheReloader extends HttpServlet implements TriggerListener, VersionInterface {
	private BeanUtility butil = new BeanUtility();
	private static TheReloader reloader = null;
	
	public TheReloader(){
	}

	/**
	 * The shared instance is created on first call.
	 */
	public static TheReloader getInstance(){
		if(reloader == null){
			reloader = new TheReloader();
		}
		return reloader;
	}

	public static void reload(String section){
		reload(section, true);
	}	

	/**
	 * A blank section is ignored. With meToo set, this server gathers the data first,
	 * synchronously, before any remote call.
	 */
	public static void reload(String section, boolean meToo){
		if(section == null || section.trim().length() <= 0){
			return;
		}
		
		/**
		 * reload data myself.
		 */
		if(meToo){
			TheCollector c = new TheCollector();
			c.gatherData(section);
		}
		
		String collectorurl = (String)GlobalVariable.getVariable("COLLECTOR_URL");
		if(collectorurl == null || collectorurl.trim().length() <= 0){
			return;
		}

		/**
		 * reload data on other collector servers.
		 */
		String urls[] = BeanUtility.split(collectorurl);
		for(String url : urls){
			if(url != null & url.trim().length() > 0){
				new Thread(){
					public void run(){
						try{
							int idx = url.indexOf("?");
							String newurl = url + (idx > 0 ? "&" : "?") + "typing=resetdata&section=" + URLEncoder.encode(section, "UTF-8");
							URLReader reader = new URLReader();
							reader.submit(newurl);
						}catch(Exception exp){
							exp.printStackTrace();
						}
						stop();
					}
				}.start();
			}
		}
	}

    /*
     * send asked data and messages to client.
     */
    protected void sendResponse(HttpServletResponse response, String text){
        try{
        	String header = "";
        	// The XML declaration is added only to non-blank text. Expires set to now keeps the
        	// reply from being reused from cache.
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

    /*
     * escape markup characters of a text put into the XML message.
     */
    private static String escapeXml(String text){
    	if(text == null){
    		return null;
    	}
    	// "&" is replaced first so the entities added by the later replacements are not escaped
    	// again. Null stays null.
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void bindingTrigger(){
    	TriggerManager.addTriggerListener(this);
    }

	public String fetchVersion(){
		StringBuffer buf = new StringBuffer();
		buf.append(TheReloader.class);
		buf.append("=");
		buf.append("$Revision: FS-20140704-152535 $\n");
		return buf.toString();
	}
    
    public void init(ServletConfig config) throws ServletException{
        /* 
         * Binding the service to trigger (for reloading request).
         */
        bindingTrigger();
    }

	/**
	 * Acts only when COLLECTOR_TABLES is set, the action is a refresh mode and the table is
	 * listed. For example, table billrefno reads COLLECTOR_TABLE_BILLREFNO for its section and
	 * reloads it locally and remotely.
	 */
	public void notifyTrigger(TriggerEvent event){
		if(event == null){
			return;
		}
		
		String tablenames = (String)GlobalVariable.getVariable("COLLECTOR_TABLES");
		if(tablenames == null || tablenames.trim().length() <= 0){
			return;
		}

		/**
		 * reload data on refresh mode.
		 */
		BeanDataInterface beandata = (BeanDataInterface)event.getSource();
		int action = GlobalBean.parseAction(event.getAction());
		if(GlobalBean.refreshMode(action)){
			String tablename = beandata.getTableName();
			if(tablename != null && butil.isInset(tablename, tablenames)){
				String section = (String)GlobalVariable.getVariable("COLLECTOR_TABLE_" + tablename.toUpperCase());
				if(section != null && section.trim().length() > 0){
					reload(section);
				}
			}
		}
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		/** 
	    *  Setting a content type header for XML document 
	    */
		response.setContentType("text/xml;");
		
		/** 
		 * Get string parameters from the request to XML servlet 
		 */ 
		String section = request.getParameter("section");
        String type = request.getParameter("type");
        
        // Only type=reload does anything. The reply echoes the escaped section even when none was
        // given.
        if("reload".equals(type)){
        	if(section != null){
        		reload(section);
        	}
            
        	StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"reload\">");
			buf.append("<body>" + escapeXml(section) + "</body>");
			buf.append("</message>");
			sendResponse(response, buf.toString());						            
        }else{
        	StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"none\">");
			buf.append("<body>Unknown request</body>");
			buf.append("</message>");
			sendResponse(response, buf.toString());						
        }
	}
}
