/*
 * Streams a stored file from the web app's uploadedFiles folder, named by the "image" request
 * parameter. A name without a dot gets ".fsg" appended. A name that resolves outside the folder is
 * refused. The whole file is read into memory and, if it starts with four 0xFF bytes, its first
 * four bytes are restored from its last four before it is sent with no-cache headers. Failures and
 * a missing name are answered with a plain text line.
 */
package com.fs.dev.servlet;

import com.fs.interfaces.VersionInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TheViewer extends HttpServlet implements Serializable,VersionInterface {
public TheViewer() 
{
	super();
}
public String fetchVersion() 
{
	// Reports this class and a fixed revision marker.
	return TheViewer.class+"=$Revision: 1.0 $\n";
}

/**
 * Only logs the context path and init parameters; the servlet keeps no configuration.
 */
public void init(ServletConfig config) throws ServletException
	{
		super.init(config);		
    	
		System.out.println("-----------------------------------------------------------------");
		System.out.println(getClass().getName()+" servlet initialize ...");
		System.out.println("------------------------------------------------------------------");
		System.out.println ( "init on "+config.getServletContext().getRealPath(""));
		for(Enumeration en=config.getInitParameterNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			System.out.println(key+"="+config.getInitParameter(key));
		}		    	        
    }
    
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
    {        
        
        
        // A missing parameter becomes "", which falls through to the "undefined" reply.
        String imageFileName = request.getParameter("image") !=null ? request.getParameter("image"):"";        
        System.out.println("viewer - "+imageFileName);
        if (!imageFileName.equals("")) {                        	
            
            String rootPath = getServletContext().getRealPath("/uploadedFiles");      		          	           	    
							
			if(imageFileName==null||imageFileName.trim().equals(""))
			{
				imageFileName = "scan_"+System.currentTimeMillis()+".fsg";
			}
			else
			{
				// Any dot counts, so "photo.jpg" is kept as is while "scan01" becomes
				// "scan01.fsg".
				int idx = imageFileName.indexOf(".");
				if(idx<0) imageFileName += ".fsg";
			}
            System.out.println("image file = "+imageFileName);
            System.out.println("path = "+rootPath);
            
            try {
                if (imageFileName != null) 
                {                    
                   
                    File file = new File(rootPath+"/"+imageFileName);
                    // only files inside the upload folder may be served
                    String rootCanonical = new File(rootPath).getCanonicalPath();
                    // Both sides are canonical, so "../web.xml" resolves to the parent folder and
                    // fails. The added separator also rejects a sibling folder such as
                    // "uploadedFiles2".
                    if(!file.getCanonicalPath().startsWith(rootCanonical+File.separator))
                        throw new IOException("Invalid image file : "+imageFileName);
                    FileInputStream fis = new FileInputStream(file);
		
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    byte buff[]=new byte[8*1024];
                    int count=-1;

                    // Copies the file into memory in 8 KB chunks so the whole content can be fixed
                    // up before sending.
                    while ((count=fis.read(buff,0,buff.length))!=-1) 
                    {
                        bout.write(buff,0,count);
                    }
                    bout.close();
                    byte[] data = bout.toByteArray();
                    int skip = 0;
                    // four leading 0xFF bytes mean the real first four bytes are stored at the end of the file
                    if(data[0]==(byte)0xFF && data[1]==(byte)0xFF && data[2]==(byte)0xFF && data[3]==(byte)0xFF)
                    {
                        // Example: 10 bytes FF FF FF FF x4 x5 A B C D become A B C D x4 x5 A B C
                        // D, and only the first 6 bytes are sent.
                        data[3]=data[data.length-1];
                        data[2]=data[data.length-2];
                        data[1]=data[data.length-3];
                        data[0]=data[data.length-4];
                        
                        skip = 4;                        
                    } 
                    
                    // The length leaves out the four trailing bytes that were moved to the front.
                    response.setContentLength(data.length-skip);
                    response.setHeader("Pragma", "No-cache");
                    response.setHeader("Cache-Control", "no-cache");
                    // An Expires date of 0 together with the no-cache headers stops clients from
                    // reusing an older copy.
                    response.setDateHeader("Expires", 0);
                    
                    OutputStream sos=response.getOutputStream(); 
                    sos.write(data,0,data.length-skip);
                    fis.close();
					return;
					
                }
            } catch (IOException e) {                
                // IO errors, such as a missing file or a refused path, are written as the
                // exception text in place of the file.
                response.getOutputStream().println(e.toString());
            }            
        } 
        else
        {   
            // Sent when the "image" parameter is missing or empty.
            response.getOutputStream().println("Image file is undefined");
        }
        
                
    }
}
