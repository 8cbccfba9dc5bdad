/*
 * Loads named SQL statements from statement_config.xml, runs them to cache their rows in
 * ResultManager under each statement name, and answers lookups against those cached rows over HTTP
 * or through its public methods. initialize and load parse the config into agghat (one statement
 * per name) and the shared filhat (one filter per upper-cased name). gatherData only queues a
 * request in the shared gatherlist, and Gathering threads drain that queue one at a time, each
 * calling gatheringData, which queries by JDBC or through TheTransportor. Lookups either build an
 * XSLT stylesheet from a filter and transform the cached text, or, in raw mode, filter the cached
 * collection with search.
 */
package com.fs.dev.servlet;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.lookup.BeanCustomLookup;
import com.fs.bean.misc.DB2XML;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.RecordList;
import com.fs.bean.misc.ResultManager;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.dom.DOMReader;
import com.fs.interfaces.VersionInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.serialize.SerializerToText;
import org.apache.xalan.serialize.SerializerToXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TheCollector
	extends HttpServlet
    implements Runnable, Serializable, VersionInterface
{
    /**
     * Values for gatherType. run calls gatherData() for both of them, and any other value makes
     * run do nothing.
     */
    public static int GATHER_ALL = 0;
    public static int GATHER_DATA = 1;
    /**
     * Shared by every instance and replaced as a whole by each initStatements call. Keys are
     * upper-cased statement names, so lookups through section.toUpperCase() ignore case. The map
     * stays null until a config has been loaded.
     */
    private static transient Hashtable<String, TheFilter> filhat = null;
    /**
     * FIFO queue of pending gathering requests, shared by every instance. addGathering and
     * getGathering both lock on the list itself, so adding and removing never interleave.
     */
    private static transient LinkedList<Notable> gatherlist = new LinkedList<Notable>();
    /**
     * The Gathering thread started last. startGathering(false) checks whether it is still alive,
     * so a second chain of gathering threads does not start while one is running.
     */
    private static Thread currentThread = null;
    
    /**
     * One configured statement: the parsed KnSQL, the connection section name passed to
     * DBConnection or to GlobalBean.setFsSection, and the raw tables attribute that isInset
     * compares against a requested table list.
     */
    public class Aggregator
    {   
        private KnSQL knsql = null;
        private String section = null;
        private String tables = null;
        
        public Aggregator(KnSQL knsql, String section, String tables)
        {
            this.knsql = knsql;
            this.section = section;
            this.tables = tables;
        }
        
        public KnSQL getKnSQL()
        {
            return knsql;
        }
        
        public String getSection()
        {
            return section;
        }
        
        public String getTables()
        {
            return tables;
        }
    }
    
    /**
     * Runs one queued request on its own thread. Because it is an inner class, gatheringData runs
     * on the enclosing collector and holds that collector's monitor for the whole query.
     */
    public class Gathering
    	extends Thread
    {
        private Notable note = null;
        
        public Gathering(Notable note)
        {
            // The thread name carries the section, so a request for every section is named
            // "GatheringData-null".
            super("GatheringData-"+note.section);
            this.note = note;
        }
        
        public void run()
        {
            try
            {
            	gatheringData(note.section, note.tables);
            }
            catch (Exception ex) 
            { 
            	ex.printStackTrace(); 
            }
            finally
            {
            	// Starts the next queued request whether or not this one failed, so queued
            	// requests run as a chain, one after another. It passes true because this thread
            	// is still alive here; with false the alive check would see currentThread running
            	// and return, and the queue would stall.
            	startGathering(true);
            	stop();
            }
        }
    }
    
    /**
     * A queued gathering request. A null section means every statement, and null tables means no
     * table filter.
     */
    public class Notable
    {
        public String section;
        public String tables;
        public Notable(String section, String tables)
        {
            this.section = section;
            this.tables = tables;
        }
    }

    /**
     * Error handler installed by loadXML. Errors and fatal errors are rethrown as SAXException so
     * that parsing stops, while warnings are only printed and parsing goes on.
     */
    private static class DOMErrorHandler
    implements ErrorHandler
    {
        private PrintWriter out;

        DOMErrorHandler(PrintWriter out)
        {
        	this.out = out;
        }

        private String getParseExceptionInfo(SAXParseException spe)
        {
        	// When the parse source has no system id, the text reads like "URI=null Line=3:
        	// message".
        	String systemId = spe.getSystemId();
        	if (systemId == null)
        	{
        		systemId = "null";
        	}
        	String info = "URI="+systemId+" Line="+
        					spe.getLineNumber()+": "+spe.getMessage();
        	return info;
        }

        public void error(SAXParseException spe) throws SAXException
        {
        	String message = "Error: "+getParseExceptionInfo(spe);
        	throw new SAXException(message);
        }

        public void fatalError(SAXParseException spe) throws SAXException
        {
        	String message = "Fatal Error: "+getParseExceptionInfo(spe);
        	throw new SAXException(message);
        }

        public void warning(SAXParseException spe) throws SAXException
        {
        	out.println("Warning: "+getParseExceptionInfo(spe));
        }
    }
    
	/**
	 * Maps the statement name, exactly as written in the config and so case-sensitive, to its
	 * Aggregator. It is rebuilt by every initStatements call and is null before the first load.
	 */
	private Hashtable<String, Aggregator> agghat = null;
    private int gatherType = GATHER_ALL;
	/**
	 * Charset that loadXML(String) uses to turn the XML text into bytes. Null means the platform
	 * default.
	 */
	private String encoding = null;
	private BeanUtility util = new BeanUtility();
	/**
	 * Class that createMapInstance instantiates. While it is null, createMapInstance falls back to
	 * a HashMap.
	 */
	private Class defaultMapInstanceClassName = null;
	/**
	 * Root name passed to JSONUtility.parseJSON by every transformToJSON path.
	 */
	private String rootTag = "root";

    public TheCollector()
    {
    }
    
    public TheCollector(boolean autoInit)
    {
    	// Loads the statements right away. Otherwise they are loaded later, because both gather
    	// methods call initialize before they run.
    	if (autoInit)
    	{
    		initialize();
    	}
    }

    public TheCollector(int gatherType)
    {
    	// Only records the gather type. Statements load on the first gather.
    	setGatherType(gatherType);
    }
    
    private static InputStream getInputStream(URL url)
    {
        // Tries the given URL first, then statement_config.xml through the context class loader as
        // a bare name, with a leading slash, under META-INF/ and under /META-INF/. The first
        // stream that is not null wins, and null comes back if none is found. Each "loading"
        // message prints even when that lookup found nothing, and exceptions are swallowed so the
        // next variant is still tried.
        InputStream is = null;
        
        if (url != null)
        {
            try
            {
                is = url.openStream();
                System.out.println("loading "+url);
            }
            catch (Exception ex)
            {
            }
        }
        
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String filename = "statement_config.xml";

        File f = new File(".");
        // Prints the working directory, which helps when the relative lookups below fail.
        System.out.println(f.getAbsolutePath());
        
        if (is == null)
        {
            try
            {
                is = classLoader.getResourceAsStream(filename);
                System.out.println("loading "+filename);
            }
            catch (Exception ex)
            {
            }
        }

        if (is == null)
        {
            try
            {
                is = classLoader.getResourceAsStream("/"+filename);
                System.out.println("loading /"+filename);
            }
            catch (Exception ex)
            {
            }
        }
        
        if (is == null)
        {
            try
            {
                is = classLoader.getResourceAsStream("META-INF/"+filename);
                System.out.println("loading META-INF/"+filename);
            }
            catch (Exception ex)
            {
            }
        }
        
        if (is == null)
        {
            try
            {
                is = classLoader.getResourceAsStream("/META-INF/"+filename);
                System.out.println("loading /META-INF/"+filename);
            }
            catch (Exception ex)
            {
            }
        }
        
        return is;
    }
	
	public static String getDefaultLanguage(HttpServletRequest request)
	{
        // Resolution order is the session attribute default_language, then the global
        // DEFAULT_LANGUAGE, then "EN". request.getSession() creates a session when the request has
        // none.
        if (request != null)
        {
            Object lang = request.getSession().getAttribute("default_language");
            if (lang != null)
            {
                return lang.toString();
            }
        }
        String lang = (String)GlobalVariable.getVariable("DEFAULT_LANGUAGE");
        if (lang != null)
        {
            return lang;
        }
        
		return "EN";
	}
    
    public static void main(String[] args)
    {
    	// Command-line entry. With -xml, -xsl and -o it transforms files. With -section it gathers
    	// that section and can then run a lookup for -value. Otherwise it runs a built-in demo
    	// transform. It always ends with System.exit(0), even after an exception.
    	try
    	{
    		TheCollector collector = new TheCollector();
    		System.out.println("collectoring ...");
    		
    		if (args.length > 0)
    		{
    			String xmlfile = null;
    			String xslfile = null;
    			String outfile = null;
    			String section = null;
    			String avalue = null;
    			String afilter = null;
    			String afields = null;
    			String apath = null;
    			boolean toText = false;
    			boolean collecting = false;
    			boolean searching = false;
    			// Each option that takes a value reads the next argument. That value is then
    			// examined as a flag on the following pass, where it matches nothing unless it
    			// equals a flag name.
    			for (int i = 0, isz=args.length; i<isz; i++)
    			{
    				String para = args[i];
    				if (para.equalsIgnoreCase("-xml"))
    				{
    					if (args.length > i+1)
    					{
    						xmlfile = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-xsl"))
    				{
    					if (args.length > i+1)
    					{
    						xslfile = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-o"))
    				{
    					if (args.length > i+1)
    					{
    						outfile = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-section"))
    				{
    					if (args.length > i+1)
    					{
    						section = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-value"))
    				{
    					if (args.length > i+1)
    					{
    						avalue = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-filter"))
    				{
    					if (args.length > i+1)
    					{
    						afilter = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-fields"))
    				{
    					if (args.length > i+1)
    					{
    						afields = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-path"))
    				{
    					if (args.length > i+1)
    					{
    						apath = args[i+1];
    					}
    				}
    				else if (para.equalsIgnoreCase("-text"))
    				{
    					toText = true;
    				}
    				else if (para.equalsIgnoreCase("-collect"))
    				{
    					collecting = true;
    				}
    				else if (para.equalsIgnoreCase("-search"))
    				{
    					searching = true;
    				}
    			}
    			
    			if ((xmlfile != null) && (xslfile != null) &&
    				(outfile != null))
    			{
	    			System.out.println("save file as : "+outfile);
		    		FileOutputStream fos = new FileOutputStream(outfile);
	    			
	    			collector.transform(xmlfile, xslfile, fos);
	    			
	    			fos.close();
    			}
    			else if (section != null)
    			{
    				// Calls gatheringData directly, so the query finishes on this thread and
    				// ResultManager already holds the section when it is printed below. gatherData
    				// would only queue the request.
    				collector.gatheringData(section);
    				System.out.println(section+" = "+ResultManager.get(section));
    				Object object = ResultManager.getObject(section);
    				if (object instanceof BeanSchema)
    				{
    					System.out.println(((BeanSchema)object).toJSONData(section));
    				}
    				else if (object instanceof RecordList)
    				{
    					System.out.println(((RecordList)object).toJSON(section));
    				}
    				System.out.println("OBJECT = "+object);
    				
	    			if (avalue != null)
	    			{
	    				TheFilter f = null;
	    				// -filter and -fields must both be given to build an ad-hoc filter.
	    				// Otherwise f stays null, and the lookup methods fall back to the
	    				// configured filter for the section.
	    				if ((afilter != null) && (afields != null))
	    				{
	    					f = new TheFilter();
	    					f.filter = afilter;
	    					f.fields = afields;
	    					f.path = "root/row";
	    					if (apath != null)
	    					{
	    						f.path = apath;
	    					}
	    				}
	    				String str = null;
	    				// -search returns the matching records as XML from the cached collection.
	    				// -collect returns the composeXSL output (rows, or text with -text).
	    				// Without either flag, fetching runs the createXSL comma-joined form.
	    				if (searching)
	    				{
	    					RecordList records = collector.search(section, f, avalue);
	    					if (records != null) str = records.toXML();
	    				}
	    				else if (collecting)
	    				{
		    				str = collector.collecting(section, avalue, f, toText);
	    				}
	    				else
	    				{
		    				str = collector.fetching(section, avalue, f, toText);
	    				}
	    				System.out.println("========================================");
	    				System.out.println("result = "+str);
	    			}
    			}
    			else
    			{
		    		// The demo writes to the console unless -o is given, and only a
		    		// FileOutputStream is closed at the end, so System.out stays open.
		    		OutputStream fos = System.out;
		    		if (outfile != null)
		    		{
			    		System.out.println("save file as : "+outfile);
		    			fos = new FileOutputStream(outfile);
		    		}
	    			
	    			String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
	
			    	// Demo data has two rows. The stylesheet below keeps rows whose roleid starts
			    	// with R1, so the output is one row: roleid R1 with rolename "Create
			    	// Application".
			    	StringBuffer xbuf = new StringBuffer();
			    	xbuf.append(xmlHead);
			    	xbuf.append("<root>");
			    	xbuf.append("\t<row>");
			    	xbuf.append("\t\t<roleid>R1</roleid> ");
			    	xbuf.append("\t\t<rolename>Create Application</rolename> ");
			    	xbuf.append("\t</row>");
			    	xbuf.append("\t<row>");
			    	xbuf.append("\t\t<roleid>R2</roleid> ");
			    	xbuf.append("\t\t<rolename>Head Team Approve</rolename> ");
			    	xbuf.append("\t</row>");
			    	xbuf.append("</root>");
	
	    	    	String path = "root/row";
	    	    	String filter = "roleid";
		        	String value = "R1";
		        	
		        	StringBuffer buf = new StringBuffer();
		        	buf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
		        	buf.append("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">");
		        	buf.append("<xsl:template match=\"/\">");
		        	buf.append("<root>");
		        	buf.append("<xsl:for-each select=\""+path+"\">");
		        	buf.append("<xsl:if test=\"starts-with("+filter+",&quot;"+value+"&quot;)\">");
		        	
		        	buf.append("<row>");
	        		String key = "roleid";
		        	buf.append("<"+key+"><xsl:value-of select=\""+key+"\"/></"+key+">");
	        		key = "rolename";
		        	buf.append("<"+key+"><xsl:value-of select=\""+key+"\"/></"+key+">");
		        	buf.append("</row>");
		        	
		        	buf.append("</xsl:if>");
		        	buf.append("</xsl:for-each>");
		        	buf.append("</root>");
		        	buf.append("</xsl:template>");
		        	buf.append("</xsl:stylesheet>");
			        	
		        	StringBuffer ebuf = new StringBuffer();
		        	ebuf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
		        	ebuf.append("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">");
		        	ebuf.append("<xsl:template match=\"/\">");
					ebuf.append("<xsl:for-each select=\""+path+"\">");
					ebuf.append("<xsl:if test=\""+filter+" = '"+value+"'\">");
					ebuf.append("<xsl:value-of select=\""+key+"\"/>");
					ebuf.append("</xsl:if>");
					ebuf.append("</xsl:for-each>");
					ebuf.append("</xsl:template>");
					ebuf.append("</xsl:stylesheet>");
										
					String xsl = buf.toString();
			    	ByteArrayInputStream xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes());
			    	ByteArrayInputStream xslStr = new ByteArrayInputStream(xsl.getBytes());
			    	
			    	collector.transform(xmlStr, xslStr, fos);
	    			
	    			if (fos instanceof FileOutputStream)
	    			{
	    				fos.close();
	    			}
    			}
    		}
    		else
    		{
    			// Printed when no arguments are given.
    			System.out.println("USAGE: TheCollector ");
    			System.out.println("\t-xml xml-file name");
    			System.out.println("\t-xsl xsl-file name");
    			System.out.println("\t-o output file name");
    			System.out.println("\t-section section name");
    			System.out.println("\t-value value of element");
    			System.out.println("\t-filter filter name(key)");
    			System.out.println("\t-fields fields list(can seperate by comma)");
    			System.out.println("\t-path xpath ex. root/row");
    			System.out.println("\t-out demo output to the console");
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	System.exit(0);
    }

    /**
     * to check the table is included in the tables
     * @param tables
     * @param set
     * @return
     */
    private boolean isInset(String tables, String set)
    {
    	// Splits the requested tables with BeanUtility.split and returns true at the first one
    	// that util.isInset finds in the statement's tables set. A null on either side counts as
    	// no match, so that statement is skipped by the callers.
    	if ((tables != null)&&(set != null))
    	{
    		String[] ts = BeanUtility.split(tables);
    		if (ts != null)
    		{
    			for (int i = 0; i<ts.length; i++)
    			{
    				if (util.isInset(ts[i], set)) return true;
    			}
    			return false;
    		}
    	}
    	return false;
    }

    protected void addGathering(String section, String tables)
    {
        // Only enqueues the request. Nothing runs until startGathering takes it from the queue.
        synchronized(gatherlist)
        {
        	gatherlist.add(new Notable(section, tables));
        }
    }
    
    /**
     * gathering data from db by specific tables(if tables are null then everything will gather)
     * note: this gathering process will make connection and then close it
     * @param tables
     */
    protected synchronized void gatherDataByConnection(String section, String tables)
    {
    	// Holds one connection per connection section, opened lazily so that statements sharing a
    	// section reuse one connection during this run. Every connection is closed in the finally
    	// block.
    	Hashtable<String, Connection> dbhat = null;
    	try
    	{
    		// Reloads the config on every gather, so edits to statement_config.xml take effect
    		// without a restart.
    		initialize();
    		
    		Trace.info(this, "gathering data by connection ...");
    		
    		if ((agghat != null)&&(agghat.isEmpty() == false))
    		{
    			long t1 = System.currentTimeMillis();
    			
    			dbhat = new Hashtable<String, Connection>();
    			
    			Enumeration<String> enu = agghat.keys();
    			while (enu.hasMoreElements())
    			{
    				String key = enu.nextElement();
    				// A non-null section limits the run to the statement with exactly that name.
    				// The comparison is case-sensitive, unlike the filter lookups.
    				if ((section != null)&&(section.equals(key) == false)) continue;
    				
    				Aggregator agg = agghat.get(key);
    				
    				if (agg == null) continue;
    				
    				// With a table list given, a statement runs only when at least one requested
    				// table appears in its tables attribute.
    				if ((tables != null) && (isInset(tables, agg.getTables()) == false)) continue;
    				
    				KnSQL sql = agg.getKnSQL();
    				
    				String connectSection = agg.getSection();
    				
    				Trace.info(this, 
    						"gathering data (connection) section="+key+", tables="+tables+", connection="+connectSection);
    				
    				Connection connection = dbhat.get(connectSection);
    				if (connection == null)
    				{
    					long st1 = System.currentTimeMillis();
    					connection = DBConnection.getConnection(connectSection);
    					long st2 = System.currentTimeMillis();
    					
    					Trace.info(this, 
    							this+" gather create connection : "+connection+" response time "+(st2-st1));
   						
   						// A failed connection is not cached, so the next statement on the same
   						// section tries again.
   						if (connection != null)
    					{
    						dbhat.put(connectSection, connection);
    					}
    				}
    				
    				if ((connection != null)&&(sql != null))
    				{
    					Trace.info(this, 
    							"gathering data section="+key+", tables="+tables+", section="+connectSection+", connection="+connection);
    	    			
						try
						{
		    				ResultSet rs = sql.executeQuery(connection);
				    		Collection buf = new RecordList();
                            // The converter flag is read per connection section. For a section
                            // named main the key is "main_UNICODE_CONVERTER", and for an empty
                            // section it is "UNICODE_CONVERTER". The value "true" selects
                            // TO_UNICODE, any other value TO_NATIVE, and no value TO_UNKNOWN.
                            String identity = getIdentity(connectSection);
                            String unicode = (String)GlobalVariable.getVariable(identity);
				    		if (unicode != null)
				    		{
				    			if (unicode.equalsIgnoreCase("true"))
				    			{
				    				Trace.info(this, "To Unicode : "+sql);
				    				DB2XML.getResults(rs, buf, DB2XML.TO_UNICODE);
				    			}
				    			else
				    			{
				    				Trace.debug(this, "To Native : "+sql);
				    				DB2XML.getResults(rs, buf, DB2XML.TO_NATIVE);
				    			}
				    		}
				    		else
				    		{
				    			Trace.info(this, "To Unknown : "+sql);
			    				DB2XML.getResults(rs, buf, DB2XML.TO_UNKNOWN);
				    		}
					    	// Replaces the previous cache entry for this statement name with the
					    	// new rows.
					    	ResultManager.remove(key);
				    		ResultManager.put(key, buf);
						}
						catch (Exception ex)
						{
							// A failure in one statement is logged and the loop goes on to the
							// others.
							Trace.error(this, ex);
						}
    				}
    			}
    			
    			long t2 = System.currentTimeMillis();
    			Trace.info(this, "gather data response time "+(t2-t1));
    		}
    	}
    	catch (Exception ex)
    	{
    		Trace.error(this, ex);
    	}
    	finally
    	{
    		try
    		{
    	    	if (dbhat != null)
    	    	{
    	    		Enumeration en = dbhat.keys();
    	    		while (en.hasMoreElements())
    	    		{
    	    			String key = (String)en.nextElement();
    	    			Connection connection = dbhat.get(key);
    	    			if (connection != null)
    	    			{
    	    				// Close failures are ignored one at a time, so one bad connection does
    	    				// not keep the rest open.
    	    				try
    	    				{
    	    					connection.close();
    	    				}
    	    				catch (Exception ex)
    	    				{
    	    				}
    	    			}
    	    		}
    	    	}
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
    		finally
    		{
    			if (dbhat != null)
    			{
	    			dbhat.clear();
    			}
    			dbhat = null;
    		}
    	}
    }

    /**
     * gathering data from db by specific tables(if tables are null then everything will gather)
     * note: this gathering process will delegate by transportor
     * @param tables
     */
    protected synchronized void gatherDataByTransport(String section, String tables)
    {
    	// Same selection by section and tables as gatherDataByConnection. The query is not run on
    	// a local connection; it is wrapped in a BeanCustomLookup and handed to TheTransportor.
    	try
    	{
    		initialize();
    		
    		Trace.info(this, "gathering data by transport ...");
    		
    		if ((agghat != null)&&(agghat.isEmpty() == false))
    		{
    			long t1 = System.currentTimeMillis();
    			
    			Enumeration enu = agghat.keys();
    			while (enu.hasMoreElements())
    			{
    				String key = (String)enu.nextElement();
    				if ((section != null)&&(section.equals(key) == false)) continue;
    				
    				Aggregator agg = agghat.get(key);
    				
    				if (agg == null) continue;
    				
    				if ((tables != null) && (isInset(tables, agg.getTables()) == false)) continue;
    				
    				KnSQL sql = agg.getKnSQL();
    				
    				String connectSection = agg.getSection();
    				
    				if (sql != null)
    				{
    					Trace.info(this, "gathering data (transport) section="+key+", tables="+tables+", connection="+connectSection);
    	    			
						try
						{
					    	BeanCustomLookup bean = new BeanCustomLookup(sql);
					    	
							// Describes the call to the transport layer: action "collect", the
							// statement's connection section, program "collector", and the OS user
							// name taken from the user.name system property.
							GlobalBean global = new GlobalBean();
					    	global.setFsAction("collect");
					    	global.setFsSection(connectSection);
					    	global.setFsProg("collector");
					    	global.setFsVar("fsUser", System.getProperty("user.name"));
					    	
					    	TheTransportor.transport(global, bean);
					    	
					    	// Builds a RecordList whose schemas come from the bean's schema list,
					    	// with one row per returned BeanSchema taken from its datas().
					    	String[] schemas = BeanUtility.split(bean.getSchemas());
					    	Collection list = new RecordList(schemas);
					    	Enumeration en = bean.elements();
					    	while ((en != null)&&en.hasMoreElements())
					    	{
					            BeanSchema bc = (BeanSchema)en.nextElement();
					            if (bc != null)
					            {
					                list.add(bc.datas());
					            }
					    	}
					    	
					    	// Replaces the cached rows for this statement name, as the connection
					    	// path does.
					    	ResultManager.remove(key);
					    	ResultManager.put(key, list);
					   }
                       catch (Exception ex)
                       {
                           Trace.error(this, ex);
                       }
    				}
    			}
    			
    			long t2 = System.currentTimeMillis();
    			Trace.info(this, "gather data response time "+(t2-t1));
    		}
    	}
    	catch (Exception ex)
    	{
    		Trace.error(this, ex);
    	}
    }
    
    protected Thread getGathering()
    {
        // Removes the head of the queue and wraps it in a new Gathering thread without starting
        // it. Returns null when the queue is empty.
        Thread result = null;
        synchronized(gatherlist)
        {
            if (gatherlist.size() > 0)
            {
                Notable nt = gatherlist.removeFirst();
                if (nt != null)
                {
                    result = new Gathering(nt);
                }
            }
        }
        return result;
    }

    protected com.fs.bean.misc.KnSQL getStatement(Element root,
    		TheFilter filter)
    {
    	// Walks only the direct children of a statement element. Each sql element's text is
    	// appended in document order, each param element sets a named parameter, and a filter
    	// element initialises the given TheFilter.
    	com.fs.bean.misc.KnSQL result = new com.fs.bean.misc.KnSQL();
    	
    	NodeList children = root.getChildNodes();
    	for (int i = 0; i<children.getLength(); i++)
    	{
    		Node child = children.item(i);
    		if (child.getNodeType() == Node.ELEMENT_NODE)
    		{
    			if (child.getNodeName().equals("sql"))
    			{
    				String sql = child.getFirstChild().getNodeValue();
    				result.append(sql);
    			}
    			else if (child.getNodeName().equals("param"))
    			{
    				Element elm = (Element)child;
    				String name = elm.getAttribute("name");
    				String value = elm.getAttribute("value");
    				// "#date", "#time" and "#timestamp", in any case, become the current time when
    				// the config is parsed, not when the query runs. The value changes only on the
    				// next initialize.
    				if ("#date".equalsIgnoreCase(value))
    				{
    					result.setParameter(name, new java.sql.Date(System.currentTimeMillis()));
    				}
    				else if ("#time".equalsIgnoreCase(value))
    				{
    					result.setParameter(name, new Time(System.currentTimeMillis()));
    				}
    				else if ("#timestamp".equalsIgnoreCase(value))
    				{
    					result.setParameter(name, new Timestamp(System.currentTimeMillis()));
    				}
    				else
    				{
    					result.setParameter(name, value);
    				}
    			}
    			else if (child.getNodeName().equals("filter"))
    			{
        			if (filter != null)
        			{
        				filter.init((Element)child);
        			}
    			}
    		}
    	}
    	
    	return result;
    }
    
    protected void initialize()
    {
		// Looks up the config through the statement.config system property. A directory means
		// statement_config.xml inside it, and an existing file is used as is. An unset or missing
		// path falls back to the classpath search in getInputStream.
		String filename = "statement_config.xml";
		String propname = "statement.config";
		String filedir = System.getProperty(propname);

		try
		{
			boolean found = false;

			if (filedir != null)
			{
				File f = new File(filedir);
				if (f.exists())
				{
					if (f.isDirectory())
					{
						String fullfilename = filedir+System.getProperty("file.separator")+filename;
						System.out.println("loading "+fullfilename);
						load(new FileInputStream(fullfilename));
						found = true;
					}
					else
					{
						System.out.println("loading "+filedir);
						load(new FileInputStream(filedir));
						found = true;
					}
				}
			}
			
			if (found == false)
			{
				// Also printed when the property is set but names a path that does not exist.
				System.out.println("Warning! property '"+propname+"' is unspecified");
				load(getInputStream(null));
			}
		}
		catch (Exception ex)
		{
			// Failures are only printed. When no file is found or parsing fails before
			// initStatements runs, the maps from the previous load stay in place.
			ex.printStackTrace();
		}
    }
    
    protected void initStatements(Element root)
    {
        // Both maps are replaced, not cleared. filhat is static, so every instance sees the new
        // filters.
        agghat = new Hashtable<String, Aggregator>();
        filhat = new Hashtable<String, TheFilter>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i<children.getLength(); i++)
        {
            Node child = children.item(i);
            if ((child.getNodeType() == Node.ELEMENT_NODE)&&
                (child.getNodeName().equals("statement")))
            {
                Element element = (Element)child;
                
                String name = element.getAttribute("name");
                String connection = element.getAttribute("connection");
                // The connection attribute falls back to the older section attribute, and to ""
                // when both are blank.
                if ((connection == null)||(connection.trim().length() <= 0))
                {
                	connection = element.getAttribute("section");
                }
                String tables = element.getAttribute("tables");
                
                Trace.debug(this, "init statement name="+name+", connection="+connection+", tables="+tables);
                
                TheFilter filter = new TheFilter();
                com.fs.bean.misc.KnSQL knsql = getStatement(element, filter);
                String sql = knsql.getSQL();
                // Statements with blank SQL are dropped. A later statement with the same name
                // overwrites an earlier one. Names that differ only in case share one filhat
                // entry, while agghat keeps both.
                if ((sql != null)&&(sql.trim().length() > 0))
                {
                    if ((connection == null)||(connection.trim().length() <= 0))
                    {
                        connection = "";
                    }
                    agghat.put(name, new Aggregator(knsql, connection, tables));
                    filhat.put(name.toUpperCase(), filter);
                }
            }
        }
    }

    protected void sendResponse(HttpServletResponse response, String text)
    {
        // Adds an XML declaration unless the text is blank, and sets Expires to now so that
        // clients do not reuse the reply. With DISPLAY_COLLECTION_CONVERTER set to "true" or "1"
        // the text is converted nativeToUnicode; any other value converts unicodeToNative, and no
        // value leaves the text unchanged. The output stream is closed afterwards.
        try
        {
	    	String header = "";
	    	if (text.trim().equals("") == false)
	    	{
	        	header = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
	    	}
        	response.setDateHeader("Expires", System.currentTimeMillis());	
            String converter = (String)GlobalVariable.getVariable("DISPLAY_COLLECTION_CONVERTER");
            if (converter != null)
            {
            	if (converter.equalsIgnoreCase("true")||converter.equals("1"))
            	{
            		response.getOutputStream().println(header+BeanUtility.nativeToUnicode(text));
            	}
            	else
            	{
            		response.getOutputStream().println(header+BeanUtility.unicodeToNative(text));
            	}
            }
            else
            {
            	response.getOutputStream().println(header+text);
            }
            response.getOutputStream().flush();
            response.getOutputStream().close();
        }
        catch (Exception ex)
        {
            Trace.error(this, ex);
        }
    }
    
    protected void startGathering(boolean newthreading)
    {
        // With false, nothing starts while the previous gathering thread is alive. That thread's
        // finally block calls startGathering(true), which takes the request just queued.
        if (newthreading == false)
        {
        	if (currentThread != null)
        	{
        		if (currentThread.isAlive()) return;
        	}
        }

        currentThread = getGathering();
        if (currentThread != null)
        {
            currentThread.start();
        }
    }

    protected void transformService(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException
    {
    	// Default charset for the Content-Type header, used when CHARSET_ENCODING is not set.
    	String charset = "windows-874";
    	
    	Object charencoding = GlobalVariable.getVariable("CHARSET_ENCODING");
    	if (charencoding != null)
    	{
    		charset = charencoding.toString();
    	}
    	response.setContentType("text/xml; charset="+charset);
    	
    	// When CHARACTER_ENCODING is non-empty, it is also set as the response character encoding.
    	charencoding = GlobalVariable.getVariable("CHARACTER_ENCODING");
        if (charencoding != null)
        {
        	if (charencoding.toString().length() > 0)
    	    {
        	    response.setCharacterEncoding(charencoding.toString());
    	    }
        }
    	
    	String type = request.getParameter("typing");
    	String section = request.getParameter("section");
    	String value = request.getParameter("value");
    	String filter = request.getParameter("filter");
    	String fields = request.getParameter("fields");
    	String path = request.getParameter("path");
    	String lang = request.getParameter("language");
    	String tables = request.getParameter("tables");
    	
    	// Request attributes act as fallbacks for missing parameters, so a forwarding servlet can
    	// pass the language, section, value, filter, fields, path and xml values.
    	if (lang == null)
    	{
    		lang = (String)request.getAttribute("language");
    	}
    	
    	if (section == null)
    	{
    		section = (String)request.getAttribute("section");
    	}
    	
    	Trace.info("typing="+type+", section="+section+
			", language="+lang+", value="+value+", tables="+tables);

    	// Lookup mode applies when a section is known and typing is empty. Command mode applies
    	// when typing is given and is handled after this block.
    	if ((section != null)&&((type == null)||(type.trim().length() <= 0)))
    	{
    		// An xml request attribute overrides the cached text for the section.
    		String xml = (String)request.getAttribute("xml");
    		if (xml == null)
    		{
    			xml = (String)ResultManager.get(section);
    		}
    		
    		if (xml != null)
    		{
    			if (value == null)
    			{
    				value = (String)request.getAttribute("value");
    			}
    			
    			// A missing value becomes "", which toArray turns into [""]. A blank value sets no
    			// condition on the first filter key, so the lookup returns every row.
    			if (value == null)
    			{
    				value = "";
    			}
    			
    			if (value != null)
    			{
    				if (filter == null)
    				{
    					filter = (String)request.getAttribute("filter");
    				}
    				if (fields == null)
    				{
    					fields = (String)request.getAttribute("fields");
    				}
    				if (path == null)
    				{
    					path = (String)request.getAttribute("path");
    				}

    				// Rows are expected at root/row unless a path is given.
    				if (path == null) path = "root/row";
    				
    				TheFilter theFilter = null;
    				// An ad-hoc filter needs both filter and fields. Otherwise the filter
    				// configured for the upper-cased section is used.
    				if ((filter == null) || (fields == null))
    				{
    					if (filhat != null)
    					{
    						theFilter = filhat.get(section.toUpperCase());
    					}
    				}
    				else
    				{
    					theFilter = new TheFilter();
    					theFilter.filter = filter;
    					theFilter.fields = fields;
    				}
    				
    				if (theFilter == null)
    				{
    					StringBuffer buf = new StringBuffer();
    					buf.append("<root type=\"error\">");
    					buf.append("<body>The filter is not specified</body>");
    					buf.append("</root>");
    					sendResponse(response, buf.toString());
    					return;
    				}
    				
		            // When theFilter came from filhat, this sets the path on the shared instance,
		            // so later lookups of the same section see this path too.
		            theFilter.path = path;

		            StringBuffer xbuf = new StringBuffer();
    				// Cached text without "?xml" is treated as a fragment of rows and wrapped in a
    				// declaration and a root element. For example "<row>…</row><row>…</row>"
    				// becomes "<?xml …?><root><row>…</row><row>…</row></root>", which matches the
    				// default path root/row.
    				if (xml.indexOf("?xml") < 0)
    				{
    					String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
    					xbuf.append(xmlHead);
    					xbuf.append("<root>");
    					xbuf.append(xml);
        				xbuf.append("</root>");
    				}
    				else
    				{
    					xbuf.append(xml);
    				}
    				
    				if (lang == null)
    				{
    					lang = getDefaultLanguage(request);
    				}
    				
    				Object transformstyle = GlobalVariable.getVariable("TRANSFORM_PROCESS_STYLE");
    				// In raw mode the stylesheet is skipped: search filters the cached collection
    				// directly and its toXML output is written inside a root element. The
    				// declaration uses TRANSFORM_ENCODING, defaulting to UTF-8, and
    				// BYTES_COLLECTION_ENCODING chooses the byte encoding of the body.
    				if ((transformstyle != null)&&"raw".equalsIgnoreCase(transformstyle.toString()))
    				{
    					try
    					{
	    					String encoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
		    				if ((encoding == null)||(encoding.length() <= 0))
		    				{
		    					encoding = "UTF-8";
		    				}
    						String[] values = (value == null)?null:toArray(value);
		    				RecordList result = search((Collection)ResultManager.getObject(section), theFilter, lang, values);
		    				if ((result != null)&&(result.size() > 0))
		    				{
			    				String xmlStr = result.toXML();
			    				String bencoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");
		
		    					response.getOutputStream().println("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
		    					response.getOutputStream().println("<root>");
			    				if ((bencoding != null)&&(bencoding.trim().equals("") == false))
			    				{
			    					response.getOutputStream().write(xmlStr.getBytes(bencoding));
			    				}
			    				else
			    				{
			    					response.getOutputStream().write(xmlStr.getBytes());
			    				}
			    				response.getOutputStream().println("</root>");
		    				}
		    				else
		    				{
		    					// No matching rows still produces a well-formed empty root.
		    					response.getOutputStream().println("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
		    					response.getOutputStream().println("<root>");
		    					response.getOutputStream().println("</root>");
		    				}
    					}
    					catch (Exception ex)
    					{
                            Trace.error(this, ex);
                            StringBuffer buf = new StringBuffer();
                            buf.append("<root type=\"error\">");
                            buf.append("<body>"+BeanUtility.preserveXML(ex.getMessage())+"</body>");
                            buf.append("</root>");
                            sendResponse(response, buf.toString());
                            return;
    					}
    				}
    				else
    				{
			            // An xsl request attribute replaces the generated stylesheet. composeXSL
			            // keeps rows whose filter fields start with the given values.
			            String xsl = (String)request.getAttribute("xsl");
			            
			            if (xsl == null)
			            {
			            	xsl = composeXSL(section, value, theFilter, lang);
			            }
			
		            	ByteArrayInputStream xmlStr = null;
			            // Byte conversion rules, shared by collecting, fetching and transformXML:
			            // a BYTES_COLLECTION_CONVERTER of "true" converts nativeToUnicode, any
			            // other value converts unicodeToNative, and no value leaves the text as
			            // is. A non-blank BYTES_COLLECTION_ENCODING chooses the charset; otherwise
			            // the platform default is used.
			            String converter = (String)GlobalVariable.getVariable("BYTES_COLLECTION_CONVERTER"); 
			            String encoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");  
		            	if ((encoding != null)&&(encoding.trim().equals("") == false))
		            	{
				            if (converter != null)
				            {    		
			            		if (converter.equalsIgnoreCase("true"))
			            		{
				               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes(encoding));
			            		}
			            		else
			            		{
				               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes(encoding));
			            		}
			            	}
			            	else
			            	{
			                	xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes(encoding));
			            	}
		            	}
		            	else
		            	{
				            if (converter != null)
				            {    		
			            		if (converter.equalsIgnoreCase("true"))
			            		{
				               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes());
			            		}
			            		else
			            		{
				               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes());
			            		}
			            	}
			            	else
			            	{
			                	xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes());
			            	}
		            	}
			            ByteArrayInputStream xslStr = new ByteArrayInputStream(xsl.getBytes());
			            try
			            {
			            	// The transform writes straight into the response in XML mode. On
			            	// failure, the error document below is sent to the same stream.
			            	transform(xmlStr, xslStr, response.getOutputStream());  
			            }
			            catch (Exception ex)
			            {
                            Trace.error(this, ex);
                            StringBuffer buf = new StringBuffer();
                            buf.append("<root type=\"error\">");
                            buf.append("<body>"+BeanUtility.preserveXML(ex.getMessage())+"</body>");
                            buf.append("</root>");
    			            sendResponse(response, buf.toString());
    			            return;
			            } 
    				}
    				// Lookup mode always ends here, so the command handling below runs only when
    				// lookup did not apply or no text was cached.
    				return;
    			}
    		}
    	}
    	
    	// A null typing here means there was no section or nothing cached for it.
    	if (type == null)
    	{
            StringBuffer buf = new StringBuffer();
            buf.append("<message type=\"none\">");
            buf.append("<body>Unknown request</body>");
            buf.append("</message>");
            sendResponse(response, buf.toString());
    	}
    	else if (type.equals("reset"))
    	{
    		// Runs on the request thread but only queues a full gather, so "ok" is sent before the
    		// data is refreshed.
    		run();

            StringBuffer buf = new StringBuffer();
            buf.append("<message type=\"reset\">");
            buf.append("<body>ok</body>");
            buf.append("</message>");
            sendResponse(response, buf.toString());
    	}
    	else if (type.equals("resetdata"))
    	{
    		// resetdata and resetdatas behave the same. Both reload the config and queue a gather
    		// for the given section and tables, then answer before it finishes.
    		initialize();
    		gatherData(section, tables);

            StringBuffer buf = new StringBuffer();
            buf.append("<message type=\"resetdata\">");
            buf.append("<body>ok</body>");
            buf.append("</message>");
            sendResponse(response, buf.toString());
    	}
    	else if (type.equals("resetdatas"))
    	{
    		initialize();
    		gatherData(section, tables);

            StringBuffer buf = new StringBuffer();
            buf.append("<message type=\"resetdatas\">");
            buf.append("<body>ok</body>");
            buf.append("</message>");
            sendResponse(response, buf.toString());
    	}
        else
        {
            StringBuffer buf = new StringBuffer();
            buf.append("<message type=\"none\">");
            buf.append("<body>Unknown request or source not found</body>");
            buf.append("</message>");
            sendResponse(response, buf.toString());
        }
    }

    public String collecting(String section, String value)
    	throws Exception
    {
    	// Convenience overloads default to the configured filter, text output (toText true), the
    	// default language and the generated stylesheet.
    	return collecting(section, value, null);
    }

    public String collecting(String section, String value,
    			String key, String fields, String path)
    	throws Exception
    {
    	// Builds an ad-hoc filter from key, fields and path.
    	TheFilter filter = new TheFilter();
    	filter.fields = fields;
    	filter.filter = key;
    	filter.path = path;
    	return collecting(section, value, filter);
    }

    /**
     * collecting value with orders follow fields
     * @param section
     * @param value
     * @param theFilter
     * @return
     * @throws Exception
     */
    public String collecting(String section, String value, TheFilter theFilter)
		throws Exception
    {
    	return collecting(section, value, theFilter, true);
    }

    public String collecting(String section, String value, TheFilter theFilter, boolean toText)
    	throws Exception
    {
    	return collecting(section, value, theFilter, toText, getDefaultLanguage(null));
    }

    public String collecting(String section, String value, TheFilter theFilter, boolean toText, String lang)
		throws Exception
    {
    	return collecting(section, value, theFilter, toText, lang, null);
    }

    public String collecting(String section, String value, TheFilter theFilter, boolean toText, String lang, String xsl)
		throws Exception
    {
		// Returns null when section is null or nothing is cached for it. The comma-separated value
		// is split by toArray only after the cache check.
		if (section == null) return null;
		
        String xml = (String)ResultManager.get(section);
        if (xml != null)
        {
            String[] values = (value == null)?null:toArray(value);
            return collecting(section, values, theFilter, toText, lang, xsl);
        }
        return null;
    }

    public String collecting(String section, String[] values)
		throws Exception
    {
    	return collecting(section, values, null);
    }

    public String collecting(String section, String[] values,
			String key, String fields, String path)
		throws Exception
    {
    	TheFilter filter = new TheFilter();
    	filter.fields = fields;
    	filter.filter = key;
    	filter.path = path;
    	return collecting(section, values, filter);
    }

    public String collecting(String section, String[] values, TheFilter theFilter)
    	throws Exception
    {
    	return collecting(section, values, theFilter, true);
    }

    public String collecting(String section, String[] values, TheFilter theFilter, boolean toText)
    	throws Exception
    {
    	return collecting(section, values, theFilter, toText, getDefaultLanguage(null));
    }

    public String collecting(String section, String[] values, TheFilter theFilter, boolean toText, String lang)
    	throws Exception
    {
    	return collecting(section, values, theFilter, toText, lang, null);
    }

    /**
     * collecting value with orders follow fields
     * @param section
     * @param values
     * @param theFilter
     * @param lang
     * @return
     * @throws Exception
     */
    public String collecting(String section, String[] values, TheFilter theFilter, boolean toText, String lang, String xsl)
		throws Exception
    {
		// Returns null when there is no cached text or no filter can be found. Otherwise it
		// returns the transform output, decoded with the platform default charset.
		if (section == null) return null;

		String xml = (String)ResultManager.get(section);
        if (xml != null)
        {
            if (theFilter == null)
            {
                // Falls back to the filter configured for the section, matched by upper-cased
                // name.
                theFilter = filhat.get(section.toUpperCase());
            }

            if (theFilter == null)
            {   
                return null;
            }

			Object transformstyle = GlobalVariable.getVariable("TRANSFORM_PROCESS_STYLE");
			// Raw mode returns the filtered records as XML text. It does not throw: errors come
			// back as a root element with type "error" and the escaped message.
			if ((transformstyle != null)&&"raw".equalsIgnoreCase(transformstyle.toString()))
			{
		    	try
		    	{
					String encoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
					if ((encoding == null)||(encoding.length() <= 0))
					{
						encoding = "UTF-8";
					}
    				RecordList result = search((Collection)ResultManager.getObject(section), theFilter, lang, values);
    				if ((result != null)&&(result.size() > 0))
    				{
	    				StringBuilder buf = new StringBuilder();
	    				String xmlStr = result.toXML();
	    				String bencoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");

						buf.append("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
	    				buf.append("<root>");
	    				if ((bencoding != null)&&(bencoding.trim().equals("") == false))
	    				{
		    				// Encodes and decodes with the same charset, so characters that
		    				// charset cannot represent are replaced while the rest pass through
		    				// unchanged.
		    				buf.append(new String(xmlStr.getBytes(bencoding), bencoding));
	    				}
	    				else
	    				{
		    				buf.append(xmlStr);
	    				}
	    				buf.append("</root>");
	    				return buf.toString();
    				}
    				else
    				{
    					StringBuilder buf = new StringBuilder();
    					buf.append("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
    					buf.append("<root>");
    					buf.append("</root>");
    					return buf.toString();
    				}
		    	}
                catch (Exception ex)
                {
                    Trace.error(this, ex);
                    StringBuilder buf = new StringBuilder();
                    buf.append("<root type=\"error\">");
                    buf.append("<body>"+BeanUtility.preserveXML(ex.getMessage())+"</body>");
                    buf.append("</root>");
                    return buf.toString();
                }
			}

			StringBuffer xbuf = new StringBuffer();
			if (xml.indexOf("?xml") < 0)
			{
				String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
				xbuf.append(xmlHead);
				xbuf.append("<root>");
				xbuf.append(xml);
				xbuf.append("</root>");
			}
			else
			{
				xbuf.append(xml);
			}
			
            if ((xsl == null)||(xsl.trim().length() == 0))
            {
            	// Only a null or blank xsl argument triggers a generated stylesheet. composeXSL
            	// matches by prefix and writes one row element per match.
            	xsl = composeXSL(section, values, theFilter, lang);
            }

        	ByteArrayInputStream xmlStr = null;
            String converter = (String)GlobalVariable.getVariable("BYTES_COLLECTION_CONVERTER"); 
            String encoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");  
        	if ((encoding != null)&&(encoding.trim().equals("") == false))
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes(encoding));
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes(encoding));
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes(encoding));
	            }
        	}
        	else
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes());
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes());
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes());
	            }
            }
            
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ByteArrayInputStream xslStr = new ByteArrayInputStream(xsl.getBytes());
            // With toText the text serializer writes only the result's text content; otherwise the
            // XML serializer is used.
            transform(xmlStr, xslStr, bout, toText);
            return bout.toString();
        }
        return null;
    }

    public String composeXSL(String section, String value)
    {
    	return composeXSL(section, value, null);
    }

    public String composeXSL(String section, String value, TheFilter filter)
    {
    	return composeXSL(section, value, filter, null);
    }

    public String composeXSL(String section, String value, TheFilter filter, String lang)
    {
    	// A comma-separated value is split with toArray so that each piece lines up with one
    	// filter key.
    	String[] values = (value == null)?null:toArray(value);
    	return composeXSL(section, values, filter, lang);
    }

    public String composeXSL(String section, String[] values)
    {
    	return composeXSL(section, values, null);
    }

    public String composeXSL(String section, String[] values, TheFilter filter)
    {
    	return composeXSL(section, values, filter, null);
    }

    public String composeXSL(String section, String[] values, TheFilter filter, String lang)
    {
        // Without an explicit filter, the filter configured for the upper-cased section is used.
        // transformXML passes a null section, so only its own filter counts.
        if ((filter == null)&&(section != null)&&(filhat != null))
        {
            filter = filhat.get(section.toUpperCase());
        }

        // Returns null when no filter exists, or when the filter lacks either its key list or its
        // field list.
        if (filter == null) return null;
        
        if ((filter.filter == null)||(filter.fields == null)) return null;

        String path = filter.path;
        if (path == null)
        {
            path = "root/row";
        }
        
        // buf2 collects one closing xsl:if for each condition opened below, and is appended after
        // the row so the conditions nest and must all hold. For filter roleid, fields
        // roleid,rolename and values ["R1"], each row whose roleid starts with R1 becomes
        // <row><roleid>…</roleid><rolename>…</rolename></row>.
        StringBuffer buf2 = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
        buf.append("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">");
        buf.append("<xsl:template match=\"/\">");
        buf.append("<root>");
        // The path is written as name tests on its steps, escaped for the attribute, and the
        // for-each runs once per row element under it.
        buf.append("<xsl:for-each select=\""+BeanUtility.preserveXML(xpathPath(path))+"\">");
        
        String filters = filter.filter;
        String fields = filter.fields;
        
        if (lang != null)
        {
        	// A language-specific field list from getFields(lang) replaces the default list when
        	// there is one.
        	String langfields = filter.getFields(lang);
        	if (langfields != null)
        	{
        		fields = langfields;
        	}
        }

        StringTokenizer ftoken = new StringTokenizer(filters, ",");
        int idx = 0;
        while (ftoken.hasMoreTokens())
        {
            String fkey = ftoken.nextToken();
            // Values pair with filter keys by position. Keys beyond the end of values use the
            // filter's own value for that key.
            String value = filter.getValue(fkey);
            if ((values != null)&&(idx < values.length))
            {
                value = values[idx];
            }
            // A blank value or "*" sets no condition for that key. So values [""] or ["*"] on a
            // single key select every row under the path.
            if ((value != null)&&(value.trim().length() > 0))
            {
            	if (value.equals("*") == false)
            	{
            		value = BeanUtility.preserveXML(xpathLiteral(value));
		        	// The filter key and the value go through preserveXML before being put into
		        	// the attribute. The key is written as a name test and the value as a complete
		        	// XPath string literal.
		        	buf.append("<xsl:if test=\"starts-with("+BeanUtility.preserveXML(xpathPath(fkey))+","+value+")\">");
		        	buf2.append("</xsl:if>");
            	}
            }
            idx++;
        }

        buf.append("<row>");
        StringTokenizer token = new StringTokenizer(fields, ",");
        while (token.hasMoreTokens())
        {
            String name = token.nextToken();
            // The field name is used as the output element name and, through xpathPath, as a name
            // test for its value.
            String key = BeanUtility.preserveXML(name);
            buf.append("<"+key+"><xsl:value-of select=\""+BeanUtility.preserveXML(xpathPath(name))+"\"/></"+key+">");
        }
        buf.append("</row>");

        buf.append(buf2.toString());
        
        buf.append("</xsl:for-each>");
        buf.append("</root>");
        buf.append("</xsl:template>");
        buf.append("</xsl:stylesheet>");
        
        return buf.toString();
    }
    
    // Each step of a slash-separated path of names becomes a name test on a string literal, so
    // the names are matched as text and never read as XPath. Empty steps keep "/" and "//".
    private static String xpathPath(String path)
    {
        StringBuilder sb = new StringBuilder();
        String[] steps = path.split("/", -1);
        for (int i = 0; i < steps.length; i++)
        {
            if (i > 0) sb.append("/");
            if (steps[i].trim().length() > 0) sb.append("*[name()="+xpathLiteral(steps[i].trim())+"]");
        }
        return sb.toString();
    }

    private static String xpathLiteral(String value)
    {
        // A value without double quotes is wrapped in double quotes, and a value without single
        // quotes in single quotes. A value holding both is split on double quotes and rebuilt with
        // concat: a"b'c becomes concat("a",'"',"b'c").
        if (value.indexOf('"') < 0) return "\""+value+"\"";
        if (value.indexOf('\'') < 0) return "'"+value+"'";
        StringBuilder sb = new StringBuilder("concat(");
        String[] parts = value.split("\"", -1);
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0) sb.append(",'\"',");
            sb.append("\"").append(parts[i]).append("\"");
        }
        sb.append(")");
        return sb.toString();
    }

    public Map createMapInstance()
    {
    	// Creates a map of the class set by setDefaultMapClass. When none is set or creating it
    	// fails, the stack trace is printed and a HashMap is returned.
    	try
    	{
    		return (Map)getDefaultMapClass().newInstance();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return new HashMap();
    }
    
    public String createXSL(String section, String value)
    {
    	return createXSL(section, value, null);
    }

    public String createXSL(String section, String value, TheFilter filter)
    {
    	return createXSL(section, value, filter, null);
    }

    public String createXSL(String section, String value, TheFilter filter, String lang)
    {
    	String[] values = (value == null)?null:toArray(value);
    	return createXSL(section, values, filter, lang);
    }

    public String createXSL(String section, String[] values)
    {
    	return createXSL(section, values, null);
    }

    public String createXSL(String section, String[] values, TheFilter filter)
    {
    	return createXSL(section, values, filter, null);
    }

    /**
     * Same filter and value resolution as composeXSL, but the stylesheet writes no root and no row
     * elements. Each matching row's fields come out as text joined by commas, so filter roleid =
     * R1 with fields roleid,rolename gives "R1,Create Application". Text from several matching
     * rows follows on with no separator.
     */
    public String createXSL(String section, String[] values, TheFilter filter, String lang)
    {
        if ((filter == null)&&(section != null)&&(filhat != null))
        {
            filter = filhat.get(section.toUpperCase());
        }

        if (filter == null) return null;
        
        if ((filter.filter == null)||(filter.fields == null)) return null;

        String path = filter.path;
        if (path == null)
        {
            path = "root/row";
        }
        
        StringBuffer buf2 = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
        buf.append("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">");
        buf.append("<xsl:template match=\"/\">");
        buf.append("<xsl:for-each select=\""+BeanUtility.preserveXML(xpathPath(path))+"\">");
        
        String filters = filter.filter;
        String fields = filter.fields;

        if (lang != null)
        {
        	String langfields = filter.getFields(lang);
        	if (langfields != null)
        	{
        		fields = langfields;
        	}
        }

        StringTokenizer ftoken = new StringTokenizer(filters, ",");
        int idx = 0;
        while (ftoken.hasMoreTokens())
        {
            String fkey = ftoken.nextToken();
            String value = filter.getValue(fkey);
            if ((values != null)&&(idx < values.length))
            {
                value = values[idx];
            }
            if ((value != null)&&(value.length() > 0))
            {
            	if (value.equals("*") == false)
            	{
            		value = BeanUtility.preserveXML(xpathLiteral(value));
		        	// Unlike composeXSL, this version uses exact equality against a string literal and
		        	// does not trim the value before the blank check, so " " is treated as a real
		        	// filter value.
		        	buf.append("<xsl:if test=\""+BeanUtility.preserveXML(xpathPath(fkey))+" = "+value+"\">");
		        	buf2.append("</xsl:if>");
            	}
            }
            idx++;
        }

        // The comma is literal text between xsl:value-of elements, so it separates fields only
        // within one row.
        String comma = "";
        StringTokenizer token = new StringTokenizer(fields, ",");
        while (token.hasMoreTokens())
        {
            String key = BeanUtility.preserveXML(xpathPath(token.nextToken()));
            buf.append(comma);
            buf.append("<xsl:value-of select=\""+key+"\"/>");
            comma = ",";
        }

        buf.append(buf2.toString());
        
        buf.append("</xsl:for-each>");
        buf.append("</xsl:template>");
        buf.append("</xsl:stylesheet>");
        return buf.toString();
    }

    public String fetching(String section, String value)
			throws Exception
	{
    	return fetching(section, value, null);
	}

    public String fetching(String section, String value,
    			String key, String fields, String path)
		throws Exception
    {
    	TheFilter filter = new TheFilter();
    	filter.fields = fields;
    	filter.filter = key;
    	filter.path = path;
    	return fetching(section, value, filter);
    }

    public String fetching(String section, String value, TheFilter theFilter)
		throws Exception
    {
    	// Convenience overloads default to XML serialization (toText false), the default language,
    	// and the stylesheet from createXSL.
    	return fetching(section, value, theFilter, false);
    }

    public String fetching(String section, String value, TheFilter theFilter, boolean toText)
    	throws Exception
    {
    	return fetching(section, value, theFilter, toText, getDefaultLanguage(null));
    }

    public String fetching(String section, String value, TheFilter theFilter, boolean toText, String lang)
    	throws Exception
    {
    	return fetching(section, value, theFilter, toText, lang, null);
    }

    public String fetching(String section, String value, TheFilter theFilter, boolean toText, String lang, String xsl)
		throws Exception
    {
		// Returns null when section is null or nothing is cached. The value string is split with
		// toArray.
		if (section == null) return null;
		
        String xml = (String)ResultManager.get(section);
        if (xml != null)
        {
            String[] values = (value == null)?null:toArray(value);
            return fetching(section, values, theFilter, toText, lang, xsl);
        }
        return null;
    }

    public String fetching(String section, String[] values)
			throws Exception
	{
    	return fetching(section, values, null);
	}

    public String fetching(String section, String[] values,
			String key, String fields, String path)
		throws Exception
    {
    	TheFilter filter = new TheFilter();
    	filter.fields = fields;
    	filter.filter = key;
    	filter.path = path;
    	return fetching(section, values, filter);
    }

    public String fetching(String section, String[] values, TheFilter theFilter)
    	throws Exception
    {
    	return fetching(section, values, theFilter, false);
    }

    public String fetching(String section, String[] values, TheFilter theFilter, boolean toText)
		throws Exception
    {
    	return fetching(section, values, theFilter, toText, getDefaultLanguage(null));
    }
    
    public String fetching(String section, String[] values, TheFilter theFilter, boolean toText, String lang)
		throws Exception
    {
    	return fetching(section, values, theFilter, toText, lang, null);
    }
    
    public String fetching(String section, String[] values, TheFilter theFilter, boolean toText, String lang, String xsl)
		throws Exception
    {
		// Same flow as the array form of collecting, including the raw mode, except that it uses
		// createXSL's exact-match, comma-joined stylesheet and strips the first output line.
		if (section == null) return null;

		String xml = (String)ResultManager.get(section);
        if (xml != null)
        {
            if (theFilter == null)
            {
                theFilter = filhat.get(section.toUpperCase());
            }
            
            if (theFilter == null)
            {
                return null;
            }

			Object transformstyle = GlobalVariable.getVariable("TRANSFORM_PROCESS_STYLE");
			if ((transformstyle != null)&&"raw".equalsIgnoreCase(transformstyle.toString()))
			{
		    	try
		    	{
					String encoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
					if ((encoding == null)||(encoding.length() <= 0))
					{
						encoding = "UTF-8";
					}
    				RecordList result = search((Collection)ResultManager.getObject(section), theFilter, lang, values);
    				if ((result != null)&&(result.size() > 0))
    				{
	    				StringBuilder buf = new StringBuilder();
	    				String xmlStr = result.toXML();
	    				String bencoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");

						buf.append("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
	    				buf.append("<root>");
	    				if ((bencoding != null)&&(bencoding.trim().equals("") == false))
	    				{
		    				buf.append(new String(xmlStr.getBytes(bencoding), bencoding));
	    				}
	    				else
	    				{
		    				buf.append(xmlStr);
	    				}
	    				buf.append("</root>");
	    				return buf.toString();
    				}
    				else
    				{
    					StringBuilder buf = new StringBuilder();
    					buf.append("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
    					buf.append("<root>");
    					buf.append("</root>");
    					return buf.toString();
    				}
		    	}
                catch (Exception ex)
                {
                    Trace.error(this, ex);
                    StringBuilder buf = new StringBuilder();
                    buf.append("<root type=\"error\">");
                    buf.append("<body>"+BeanUtility.preserveXML(ex.getMessage())+"</body>");
                    buf.append("</root>");
                    return buf.toString();
                }
			}

			StringBuffer xbuf = new StringBuffer();
			if (xml.indexOf("?xml") < 0)
			{
				String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
				xbuf.append(xmlHead);
				xbuf.append("<root>");
				xbuf.append(xml);
				xbuf.append("</root>");
			}
			else
			{
				xbuf.append(xml);
			}
			
            if ((xsl == null)||(xsl.trim().length() == 0))
            {
                // Only a null or blank xsl argument triggers createXSL.
                xsl = createXSL(section, values, theFilter, lang);
            }

        	ByteArrayInputStream xmlStr = null;
            String converter = (String)GlobalVariable.getVariable("BYTES_COLLECTION_CONVERTER"); 
            String encoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");  
        	if ((encoding != null)&&(encoding.trim().equals("") == false))
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes(encoding));
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes(encoding));
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes(encoding));
	            }
        	}
        	else
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes());
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes());
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes());
	            }
            }

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ByteArrayInputStream xslStr = new ByteArrayInputStream(xsl.getBytes());
            transform(xmlStr, xslStr, bout, toText);
            String result = bout.toString();
            // drop the first line (the xml declaration)
            int idx = result.indexOf("\n");
            // Output with no newline, or with one at index zero, is returned unchanged.
            if (idx > 0)
            {
            	result = result.substring(idx+1);
            }
            return result;
        }
        return null;
    }

    public String fetchVersion()
    {
        return TheCollector.class+"=$Revision: TSO-20120214-153040 $\n";
    }

	/**
	 * gathering data from db by tables(if tables are null then everything will gather)
	 */
    public synchronized void gatherData()
    {
        // Queues a gather of every statement with no table filter.
        gatherData(null, null);
    }
    
    public synchronized void gatherData(String section)
    {
        gatherData(section, null);
    }
    
    public synchronized void gatherData(String section, String tables)
    {
        // Only queues and possibly starts a thread, so this returns before the data is loaded. It
        // is synchronized on the same collector that a running Gathering thread holds during its
        // query, so the call can wait until that query ends.
        addGathering(section, tables);
        startGathering(false);
    }

	/**
	 * gathering data from db by tables(if tables are null then everything will gather)
	 * @param tables
	 */
    public synchronized void gatherDataByTables(String tables)
    {
        // Gathers every statement whose tables attribute names at least one of the given tables.
        gatherData(null, tables);
    }

    public String gathering(String section, String value)
			throws Exception
	{
    	return gathering(section, value, null);
	}

    public String gathering(String section, String value,
    			String key, String fields, String path)
		throws Exception
    {
    	// Builds an ad-hoc filter. The path field is not read by the DOM lookup below.
    	TheFilter filter = new TheFilter();
    	filter.fields = fields;
    	filter.filter = key;
    	filter.path = path;
    	return gathering(section, value, filter);
    }

    public String gathering(String section, String value, TheFilter theFilter)
    	throws Exception
    {
    	return gathering(section, value, theFilter, false);
    }
    
    /**
     * DOM lookup that returns the first matching row's field values joined by commas, or "" when
     * nothing matches. It returns null when there is no cached text or no filter.
     */
    public String gathering(String section, String value, TheFilter theFilter, boolean ignoreCase)
		throws Exception
    {
		if (section == null) return null;

		String xml = (String)ResultManager.get(section);
        if (xml != null)
        {
            if (value == null)
            {
                value = "";
            }

            if (value != null)
            {
                if (theFilter == null)
                {
                    theFilter = filhat.get(section.toUpperCase());
                }
                
                if (theFilter == null)
                {
                    return null;
                }

				StringBuffer xbuf = new StringBuffer();
				if (xml.indexOf("?xml") < 0)
				{
					String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
					xbuf.append(xmlHead);
					xbuf.append("<root>");
					xbuf.append(xml);
					xbuf.append("</root>");
				}
				else
				{
					xbuf.append(xml);
				}
                
                StringBuffer result = new StringBuffer();

				String comma = "";
				
				Document doc = null;
				// TRANSFORM_ENCODING, when non-empty, is the byte encoding for parsing. Otherwise
				// the instance's encoding field is used.
				String tfencoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
				if ((tfencoding != null)&&(tfencoding.equals("") == false))
				{
					doc = loadXML(xbuf.toString(), tfencoding);
				}
				else
				{
					doc = loadXML(xbuf.toString());
				}
				if (doc != null)
				{
					// Each field starts out mapped to its own name, so a field missing from the
					// matched row comes out as that name. With fields roleid,rolename,x and the
					// row R2, the result is "R2,Head Team Approve,x".
					Hashtable fhat = new Hashtable();
					StringTokenizer token = new StringTokenizer(theFilter.fields, ",");
					String[] fields = new String[token.countTokens()];
					int idx = 0;
					while (token.hasMoreTokens())
					{
						String key = token.nextToken();
						fhat.put(key, key);
						fields[idx] = key;
						idx++;
					}

					// Matches elements named by the filter key anywhere in the document, whatever
					// their depth.
					NodeList list = doc.getElementsByTagName(theFilter.filter);
					
					if (list != null)
					{
						int isz = list.getLength();
						for (int i = 0; i<isz; i++)
						{
							Node node = list.item(i);
              				
              				if (node != null)
              				{
              					// getNodeValue is null for an element, so the match normally comes
              					// from the element's first child text. With ignoreCase the
              					// comparison ignores letter case.
              					boolean equal = ignoreCase?value.equalsIgnoreCase(node.getNodeValue()):value.equals(node.getNodeValue());
              		
              					if (equal == false)
              					{
              						Node first = node.getFirstChild();
              						if (first != null)
              						{
              							equal = ignoreCase?value.equalsIgnoreCase(first.getNodeValue()):value.equals(first.getNodeValue());
              						}
              					}
              		
              					if (equal)
              					{
              						Node parent = node.getParentNode();
              						NodeList childs = parent.getChildNodes();
              						int jsz = childs.getLength();
              						for (int j = 0; j<jsz; j++)
              						{
              							Node child = childs.item(j);
              							// Matches only while the map still holds the field's own
              							// name. Once the first sibling with that name has stored
              							// its text, later siblings with the same name no longer
              							// replace it.
              							if (child.getNodeName().equals(fhat.get(child.getNodeName())))
              							{
              								Node subchild = child.getFirstChild();
              								if ((subchild != null)&&(subchild.getNodeValue() != null))
              								{
              									fhat.remove(child.getNodeName());
              									fhat.put(child.getNodeName(), subchild.getNodeValue());
              								}
              							}
              						}
              		
              						for (int k = 0; k<fields.length; k++)
              						{
              							result.append(comma);
              							result.append(fhat.get(fields[k]));
              							comma = ",";
              						}
              						// Stops at the first matching element, so later matches are
              						// ignored.
              						break;
              					}
              				}
						}
					}
				}
                return result.toString();
            }
        }
        return null;
    }
    
    /**
     * gathering data of the section from db, by connection or by transportor
     * depending on the GATHER_BY_CONNECTION setting
     * @param section
     */
    public synchronized void gatheringData(String section)
    {
        gatheringData(section, null);
    }    
    
    public synchronized void gatheringData(String section, String tables)
    {
    	// GATHER_BY_CONNECTION equal to "true", in any case, selects direct JDBC connections. Any
    	// other value, or none, goes through TheTransportor. Both run synchronously on the calling
    	// thread.
    	Object gatherby = GlobalVariable.getVariable("GATHER_BY_CONNECTION");
    	if ((gatherby != null)&&("true".equalsIgnoreCase(gatherby.toString())))
    	{
    		gatherDataByConnection(section, tables);
    	}
    	else
    	{
    		gatherDataByTransport(section, tables);
    	}
    }
    
    /**
     * gathering data from db by tables(if tables are null then everything will gather)
     * @param tables
     */
    public synchronized void gatheringDataByTables(String tables)
    {
        gatheringData(null, tables);
    }
    
    public Hashtable<String, Aggregator> getAggregators()
    {
    	return agghat;
    }
    
    public Class getDefaultMapClass()
    {
    	return defaultMapInstanceClassName;
    }
    
    public String getEncoding()
    {
    	return encoding;
    }

    public TheFilter getFilter(String section)
    {
    	if (section == null) return null;
    	if (filhat == null) return null;
    	return filhat.get(section.toUpperCase());
    }

    public Hashtable<String, TheFilter> getFilters()
    {
    	return filhat;
    }
    
	public int getGatherType()
	{
		return this.gatherType;
	}
	
	public String getIdentity(String key)
	{
        // For example "main" gives "main_UNICODE_CONVERTER", and a null or blank key gives
        // "UNICODE_CONVERTER". gatherDataByConnection reads this global to pick the result
        // conversion.
        if ((key == null)||(key.trim().equals("")))
        {  
            return "UNICODE_CONVERTER";
        }

        return key+"_UNICODE_CONVERTER";
	}
    
    public String getRootTag()
    {
    	return this.rootTag;
    }

    public KnSQL getStatement(String section)
    {
    	// Looks up by exact statement name. Returns null when nothing has been loaded or the name
    	// is unknown.
    	if (section == null) return null;
    	
    	if (agghat == null) return null;
    	
    	Aggregator agg = agghat.get(section);
    	
    	return (agg == null)?null:agg.getKnSQL();
    }
    
    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);
        
        Trace.info(this, this.getClass().getName()+" servlet initialize ...");
        Trace.info(this, getServletContext().getRealPath(""));

        // Starts a background thread whose run queues a full gather, so init returns without
        // waiting for data.
        start();
    }
    
    public void load()
    {
    	initialize();
    }

    public void load(InputStream is)
    	throws Exception
    {
    	// A null stream is ignored and the current maps stay in place. On a successful parse,
    	// initStatements replaces both maps.
    	if (is == null) return;
    	
    	DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory(); 
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
		try
		{
			db = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException("Error creating document builder", e);
		}
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		initStatements(root);
    }

    public Document loadXML(String xml)
	    throws Exception
	{
		return loadXML(xml, getEncoding());
	}

	public Document loadXML(String xml, String encoding)
		throws Exception
	{
		// Null or empty text gives null, not an empty document.
		if (xml == null) return null;
		if (xml.equals("")) return null;

		DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
		dbf.setNamespaceAware(true);

		DocumentBuilder db = null;
		try
		{
			db = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException pce)
		{
			System.err.println(pce);
		}

		db.setErrorHandler(new DOMErrorHandler(new PrintWriter(
				new OutputStreamWriter(System.err), true)));

		Document doc = null;
		try
		{
			System.out.println(db);
			ByteArrayInputStream is = null;
			// The text is turned into bytes with this charset, while the parser decodes according
			// to the document's own XML declaration, so the two should agree.
			if ((encoding != null)&&(encoding.trim().equals("") == false))
			{
				is = new ByteArrayInputStream(xml.getBytes(encoding));
			}
			else
			{
				is = new ByteArrayInputStream(xml.getBytes());
			}
			doc = db.parse(is);
			return doc;
		}
		catch (SAXException se)
		{
			throw se;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	public void run()
    {
        // Both gather types lead to the same full gather.
        if (getGatherType() == GATHER_ALL)
        {
            gatherData();
        }
        else if (getGatherType() == GATHER_DATA)
        {
            gatherData();
        }
    }
    
    public RecordList search(Collection datasource, TheFilter theFilter, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return search(datasource, theFilter, values);
	}

	public RecordList search(Collection datasource, TheFilter filter, String lang, String[] values)
		throws Exception
	{
        // Always returns a RecordList, empty when datasource is null.
        RecordList result = new RecordList();
		if (datasource != null)
        {
            String filters = null;
            String fields = null;
            
            if (filter != null)
            {
                filters = filter.filter;
                fields = filter.fields;

                // A language-specific field list replaces the default one when the filter has one,
                // and it becomes the result's schema list.
                if (lang != null)
                {
                	String langfields = filter.getFields(lang);
                	if (langfields != null)
                	{
                		fields = langfields;
                	}
                }
            }
            
            ArrayList templist = new ArrayList();
            ArrayList list = new ArrayList();
            list.addAll(datasource);

            // Each filter key narrows the list left by the previous key, keeping only Map rows
            // whose value for that key, as a string, starts with the given value. The keys are
            // therefore combined with AND. For rows R1 and R2, value "R" keeps both and "R1" keeps
            // one. Non-Map elements are dropped at the first key that sets a condition.
            if (filters != null)
            {
                StringTokenizer ftoken = new StringTokenizer(filters, ",");
                int idx = 0;
                while (ftoken.hasMoreTokens())
                {
                    String fkey = ftoken.nextToken();
                    String value = filter.getValue(fkey);
                    if ((values != null)&&(idx < values.length))
                    {
                        value = values[idx];
                    }
                    if ((value != null)&&(value.trim().length() > 0))
                    {
                    	// "*" keeps the current list unchanged, like a blank value.
                    	if (value.equals("*") == false)
                    	{
	                        for (Object object : list)
	                        {
	                            if (object instanceof Map)
	                            {
	                                Map map = (Map)object;
	                                Object data = map.get(fkey);
	                                if ((data != null)&&data.toString().startsWith(value))
	                                {
	                                    templist.add(map);
	                                }
	                            }
	                        }
	                        list = templist;
	                        templist = new ArrayList();
                    	}
                    	else
                    	{
		                    templist.addAll(list);
	                        list = templist;
	                        templist = new ArrayList();
                    	}
                    }
                    idx++;
                }
            }
            
			// With no filter the schemas are null and every element of the datasource is returned.
			result.setSchemas((fields == null)?null:toArray(fields));

            result.addAll(list);
        }
		return result;
	}
	
	public RecordList search(Collection datasource, TheFilter theFilter, String[] values)
		throws Exception
	{
    	return search(datasource, theFilter, getDefaultLanguage(null), values);
	}
	
	public RecordList search(String section, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return search(section, getFilter(section), request, values);
	}
	
	public RecordList search(String section, HttpServletRequest request, String[] values)
		throws Exception
	{
	    return search(section, getFilter(section), request, values);
	}
	
	public RecordList search(String section, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return search(section, getFilter(section), values);
	}

	public RecordList search(String section, String language, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return search(section, getFilter(section), language, values);
	}
	
	public RecordList search(String section, String language, String[] values)
			throws Exception
	{
		return search(section, getFilter(section), language, values);
	}
	
	public RecordList search(String section, String[] values)
			throws Exception
	{
		return search(section, getFilter(section), values);
	}

	public RecordList search(String section, TheFilter theFilter, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return search(section, theFilter, request, values);
	}
	
	public RecordList search(String section, TheFilter theFilter, HttpServletRequest request, String[] values)
		throws Exception
	{
		// Returns null when section is null or nothing is cached. The language comes from the
		// request's session, the global default, or "EN".
		if (section == null) return null;

		Collection datasource = (Collection)ResultManager.getObject(section);
		if (datasource != null)
		{
	    	return search(datasource, theFilter, getDefaultLanguage(request), values);
		}
		return null;
	}
	
	public RecordList search(String section, TheFilter theFilter, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return search(section, theFilter, values);
	}
	
	public RecordList search(String section, TheFilter theFilter, String language, String[] values)
		throws Exception
	{
		// Returns null when section is null or nothing is cached under it.
		if (section == null) return null;

		Collection datasource = (Collection)ResultManager.getObject(section);
		if (datasource != null)
		{
			return search(datasource, theFilter, language, values);
		}
		return null;
	}

	public RecordList search(String section, TheFilter theFilter, String[] values)
		throws Exception
	{
		return search(section, theFilter, (HttpServletRequest)null, values);
	}
	
	public Map searching(Collection datasource, TheFilter theFilter, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return searching(datasource, theFilter, values);
	}

	public Map searching(Collection datasource, TheFilter filter, String lang, String[] values)
		throws Exception
	{
		// Turns the search result into a map from each row's value under filter.getFilter() to its
		// value for the first field of the language's field list. With fields rolename,roleid, the
		// row R1 maps R1 to "Create Application". A later row with the same key overwrites an
		// earlier one.
		RecordList list = search(datasource, filter, lang, values);
		if (list != null)
		{
			// The map class, and so its ordering, comes from createMapInstance.
			Map map = createMapInstance();
			int isz = list.size();
			for (int i = 0; i < isz; i++)
			{
				Map m = (Map)list.get(i);
				if (m != null)
				{
					String key = (String)m.get(filter.getFilter());
					String[] fields = filter.getFields(lang).split(",");
					if ((fields != null)&&(fields.length > 0))
					{
						String value = (String)m.get(fields[0]);
						map.put(key, value);
					}
				}
			}
			return map;
		}
		return null;
	}
	
	public Map searching(Collection datasource, TheFilter theFilter, String[] values)
		throws Exception
	{
    	return searching(datasource, theFilter, getDefaultLanguage(null), values);
	}
	
	public Map searching(String section, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return searching(section, getFilter(section), request, values);
	}
	
	public Map searching(String section, HttpServletRequest request, String[] values)
		throws Exception
	{
	    return searching(section, getFilter(section), request, values);
	}
	
	public Map searching(String section, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return searching(section, getFilter(section), values);
	}

	public Map searching(String section, String language, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return searching(section, getFilter(section), language, values);
	}
	
	public Map searching(String section, String language, String[] values)
			throws Exception
	{
		return searching(section, getFilter(section), language, values);
	}
	
	public Map searching(String section, String[] values)
			throws Exception
	{
		return searching(section, getFilter(section), values);
	}

	public Map searching(String section, TheFilter theFilter, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return searching(section, theFilter, request, values);
	}
	
	public Map searching(String section, TheFilter theFilter, HttpServletRequest request, String[] values)
		throws Exception
	{
		// Same reduction as the collection version, with the language taken from the request.
		RecordList list = search(section, theFilter, request, values);
		if (list != null)
		{
	    	String lang = getDefaultLanguage(request);
			Map map = createMapInstance();
			int isz = list.size();
			for (int i = 0; i < isz; i++)
			{
				Map m = (Map)list.get(i);
				if (m != null)
				{
					String key = (String)m.get(theFilter.getFilter());
					String[] fields = theFilter.getFields(lang).split(",");
					if ((fields != null)&&(fields.length > 0))
					{
						String value = (String)m.get(fields[0]);
						map.put(key, value);
					}
				}
			}
			return map;
		}
		return null;
	}
	
	public Map searching(String section, TheFilter theFilter, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return searching(section, theFilter, values);
	}
	
	public Map searching(String section, TheFilter theFilter, String language, String[] values)
		throws Exception
	{
		// Same reduction as the collection version, with an explicit language.
		RecordList list = search(section, theFilter, language, values);
		if (list != null)
		{
			Map map = createMapInstance();
			int isz = list.size();
			for (int i = 0; i < isz; i++)
			{
				Map m = (Map)list.get(i);
				if (m != null)
				{
					String key = (String)m.get(theFilter.getFilter());
					String[] fields = theFilter.getFields(language).split(",");
					if ((fields != null)&&(fields.length > 0))
					{
						String value = (String)m.get(fields[0]);
						map.put(key, value);
					}
				}
			}
			return map;
		}
		return null;
	}

	public Map searching(String section, TheFilter theFilter, String[] values)
		throws Exception
	{
		return searching(section, theFilter, (HttpServletRequest)null, values);
	}
	
	/**
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response)
		throws ServletException, IOException
	{
		// Every HTTP method goes to transformService, because overriding this service method
		// bypasses the doGet and doPost dispatch.
		transformService(request, response);
	}
    
    public void setDefaultMapClass(Class clazz)
    {
    	// Used by createMapInstance. Set it to choose the map type that searching returns.
    	defaultMapInstanceClassName = clazz;
    }
    
    public void setEncoding(String encoding)
    {
    	this.encoding = encoding;
    }

	public void setGatherType(int gatherType)
	{
		this.gatherType = gatherType;
	}
    
    public void setRootTag(String tag)
    {
    	this.rootTag = tag;
    }

	public void start()
	{
		// Each call starts a new thread running run, which queues a full gather.
		Thread t = new Thread(this, "TheCollector");
		t.start();
	}

	public String[] toArray(String source)
	{
		// Splits on every comma without trimming and keeps empty pieces: "a,,b" gives
		// ["a","","b"], "a," gives ["a",""], "" gives [""], and null gives null. An empty piece
		// puts no condition on its filter key.
		if (source != null)
		{
			Vector vector = new Vector();
			int idx = source.indexOf(",");
			while (true)
			{
				if (idx >= 0)
				{
					String value = source.substring(0, idx);
					vector.addElement(value);
					source = source.substring(idx+1);
				}

				idx = source.indexOf(",");
				if (idx < 0) break;
			}
			vector.addElement(source);
			
			String[] result = new String[vector.size()];
			vector.toArray(result);
			return result;
		}
		return null;
	}
    
    public OutputStream transform(InputStream xmlParam, InputStream xslParam, OutputStream out)
        throws Exception
    {
    	return transform(xmlParam, xslParam, out, false);
    }

    public OutputStream transform(InputStream xmlParam, InputStream xslParam, OutputStream out, boolean toText)
    	throws Exception
    {
    	// toText selects the text serializer, which writes only text content; otherwise the XML
    	// serializer is used.
    	if (toText)
    	{
    		return transformToText(xmlParam, xslParam, out);
    	}
    	else
    	{
    		return transformToXML(xmlParam, xslParam, out);
    	}
    }

	public OutputStream transform(String xmlParam, String xslParam, OutputStream out)
		throws Exception
	{
		return transform(xmlParam, xslParam, out, false);
	}

	public OutputStream transform(String xmlParam, String xslParam, OutputStream out, boolean toText)
		throws Exception
	{
		// Here the strings are file paths. If either is null, nothing is written and out is
		// returned as given.
		if ((xmlParam != null)&&(xslParam != null))
		{
			if (toText)
			{
				return transformToText(new FileInputStream(xmlParam), new FileInputStream(xslParam), out);
			}
			else
			{
				return transformToXML(new FileInputStream(xmlParam), new FileInputStream(xslParam), out);
			}
		}
		return out;
	}

	public String transformToJSON(Collection datasource, TheFilter theFilter, String value)
			throws Exception
	{
		String[] values = (value == null)?null:toArray(value);
		return transformToJSON(datasource, theFilter, values);
	}

	public String transformToJSON(Collection datasource, TheFilter filter, String lang, String[] values)
		throws Exception
	{
		// Serializes the key-to-first-field map under the root tag. When there is no map, "{}" is
		// returned.
		Map map = searching(datasource, filter, lang, values);
		if (map != null)
		{
			return JSONUtility.parseJSON(map, getRootTag());
		}
		return "{}";
	}
	
	public String transformToJSON(Collection datasource, TheFilter theFilter, String[] values)
		throws Exception
	{
    	return transformToJSON(datasource, theFilter, getDefaultLanguage(null), values);
	}
	
	public String transformToJSON(String section, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return transformToJSON(section, getFilter(section), request, values);
	}
	
	public String transformToJSON(String section, HttpServletRequest request, String[] values)
		throws Exception
	{
	    return transformToJSON(section, getFilter(section), request, values);
	}
	
	public String transformToJSON(String section, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return transformToJSON(section, getFilter(section), values);
	}

	public String transformToJSON(String section, String language, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return transformToJSON(section, getFilter(section), language, values);

	}
	
	public String transformToJSON(String section, String language, String[] values)
			throws Exception
	{
		return transformToJSON(section, getFilter(section), language, values);

	}

	public String transformToJSON(String section, String[] values)
			throws Exception
	{
		return transformToJSON(section, getFilter(section), values);
	}

	public String transformToJSON(String section, TheFilter theFilter, HttpServletRequest request, String value)
			throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
	    return transformToJSON(section, theFilter, request, values);
	}
	
	public String transformToJSON(String section, TheFilter theFilter, HttpServletRequest request, String[] values)
		throws Exception
	{
		// Returns "{}" when the section has nothing cached, because searching then returns null.
		Map map = searching(section, theFilter, request, values);
		if (map != null)
		{
			return JSONUtility.parseJSON(map, getRootTag());
		}
		return "{}";
	}
	
	public String transformToJSON(String section, TheFilter theFilter, String value)
		throws Exception
	{
	    String[] values = (value == null)?null:toArray(value);
		return transformToJSON(section, theFilter, values);

	}

	public String transformToJSON(String section, TheFilter theFilter, String language, String[] values)
		throws Exception
	{
		// Returns "{}" when the section has nothing cached.
		Map map = searching(section, theFilter, language, values);
		if (map != null)
		{
			return JSONUtility.parseJSON(map, getRootTag());
		}
		return "{}";
	}
	
	public String transformToJSON(String section, TheFilter theFilter, String[] values)
		throws Exception
	{
		return transformToJSON(section, theFilter, (HttpServletRequest)null, values);

	}

	public OutputStream transformToText(InputStream xmlParam, InputStream xslParam, OutputStream out)
		throws Exception
	{
		// If either input is null, nothing is written. A null out is replaced by a new
		// ByteArrayOutputStream, which is returned so that the caller can read it.
		if ((xmlParam != null)&&(xslParam != null))
		{
	    	long st1 = System.currentTimeMillis();
	
			if (out == null)
			{
		    	out = new ByteArrayOutputStream();
			}
	
			Source xsltSrc = new StreamSource(xslParam);
			TransformerFactory  factory = TransformerFactory.newInstance();
			System.out.println("transformer factory : "+factory);
			// A new factory and transformer are built from the stylesheet stream on every call.
			// The transform result goes through a SAXResult into the text serializer.
			Transformer transformer = factory.newTransformer(xsltSrc);
			SerializerToText driver = new SerializerToText();
			Properties props = new Properties();
			// TRANSFORM_ENCODING, when non-blank, sets the serializer's output encoding.
			String encoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
			if ((encoding != null)&&(encoding.trim().equals("") == false))
	    	{
				props.setProperty("encoding", encoding);
	    	}
			driver.init(out, props);
			
			Source src = new StreamSource(xmlParam);
			Result res = new SAXResult(driver);
			transformer.transform(src, res);	    
	
			long st2 = System.currentTimeMillis();
			Trace.info(this, "transform response : "+(st2-st1)+" msecs.");
		}
		return out;
	}

	public OutputStream transformToXML(InputStream xmlParam, InputStream xslParam, OutputStream out)
		throws Exception
	{
		// Same as transformToText, but with the XML serializer, so markup and the declaration are
		// written.
		if ((xmlParam != null)&&(xslParam != null))
		{
	    	long st1 = System.currentTimeMillis();
	
			if (out == null)
			{
		    	out = new ByteArrayOutputStream();
			}
	
			Source xsltSrc = new StreamSource(xslParam);
			TransformerFactory  factory = TransformerFactory.newInstance();
			System.out.println("transformer factory : "+factory);
			Transformer transformer = factory.newTransformer(xsltSrc);
			SerializerToXML driver = new SerializerToXML();
			Properties props = new Properties();
			String encoding = (String)GlobalVariable.getVariable("TRANSFORM_ENCODING");
			if ((encoding != null)&&(encoding.trim().equals("") == false))
	    	{
				props.setProperty("encoding", encoding);
	    	}
			driver.init(out, props);
			
			Source src = new StreamSource(xmlParam);
			Result res = new SAXResult(driver);
			transformer.transform(src, res);	    
	
			long st2 = System.currentTimeMillis();
			Trace.info(this, "transform response : "+(st2-st1)+" msecs.");
		}
		return out;
	}

	public void transformXML(String xml, String value, TheFilter theFilter,
			boolean toText, OutputStream output)
		throws Exception
	{
		transformXML(xml, value, theFilter, toText, output, getDefaultLanguage(null), null);
	}

	public void transformXML(String xml, String value, TheFilter theFilter,
			boolean toText, OutputStream output, String lang)
		throws Exception
	{
		transformXML(xml, value, theFilter, toText, output, lang, null);
	}
	
	public void transformXML(String xml, String value, TheFilter theFilter,
			boolean toText, OutputStream output, String lang, String xsl)
		throws Exception
	{
        // A null filter or null output returns silently, without writing anything.
        if (theFilter == null)
        {
            return;
        }
        
        if (output == null) return;
        
		if (xml != null)
		{
			String[] values = (value == null)?null:toArray(value);
			transformXML(xml, values, theFilter, toText, output, lang, xsl);
		}
	}
	
	public void transformXML(String xml, String value, TheFilter theFilter, OutputStream output)
		throws Exception
	{
		transformXML(xml, value, theFilter, false, output, getDefaultLanguage(null), null);
	}

	public void transformXML(String xml, String value, TheFilter theFilter, OutputStream output, String lang)
		throws Exception
	{
		transformXML(xml, value, theFilter, false, output, lang, null);
	}
	
	public void transformXML(String xml, String[] values, TheFilter theFilter,
			boolean toText, OutputStream output)
		throws Exception
	{
		transformXML(xml, values, theFilter, toText, output, getDefaultLanguage(null), null);
	}

	public void transformXML(String xml, String[] values, TheFilter theFilter,
			boolean toText, OutputStream output, String lang)
		throws Exception
	{
		transformXML(xml, values, theFilter, toText, output, lang, null);
	}
	
	public void transformXML(String xml, String[] values, TheFilter theFilter,
			boolean toText, OutputStream output, String lang, String xsl)
		throws Exception
	{
        if (theFilter == null)
        {
            return;
        }
        
        if (output == null) return;
        
		if (xml != null)
		{
			// Applies the fragment wrapping and byte conversion rules of the lookup methods to
			// caller-supplied XML. It then writes the transform into the caller's stream.
			StringBuffer xbuf = new StringBuffer();
			if (xml.indexOf("?xml") < 0)
			{
				String xmlHead = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
				xbuf.append(xmlHead);
				xbuf.append("<root>");
				xbuf.append(xml);
				xbuf.append("</root>");
			}
			else
			{
				xbuf.append(xml);
			}
				
            if ((xsl == null)||(xsl.trim().length() == 0))
            {
            	// Passes a null section so that only the given filter is used. composeXSL returns
            	// null when the filter lacks its key list or field list.
            	xsl = composeXSL(null, values, theFilter, lang);
            }

        	ByteArrayInputStream xmlStr = null;
            String converter = (String)GlobalVariable.getVariable("BYTES_COLLECTION_CONVERTER"); 
            String encoding = (String)GlobalVariable.getVariable("BYTES_COLLECTION_ENCODING");  
        	if ((encoding != null)&&(encoding.trim().equals("") == false))
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes(encoding));
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes(encoding));
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes(encoding));
	            }
        	}
        	else
        	{
	            if (converter != null)
	            {    		
            		if (converter.equalsIgnoreCase("true"))
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.nativeToUnicode(xbuf.toString()).getBytes());
            		}
            		else
            		{
	               	   	xmlStr = new ByteArrayInputStream(BeanUtility.unicodeToNative(xbuf.toString()).getBytes());
            		}
	            }
	            else
	            {
	                xmlStr = new ByteArrayInputStream(xbuf.toString().getBytes());
	            }
            }
            
            ByteArrayInputStream xslStr = new ByteArrayInputStream(xsl.getBytes());
            transform(xmlStr, xslStr, output, toText);
		}
	}
	
	public void transformXML(String xml, String[] values, TheFilter theFilter, OutputStream output)
		throws Exception
	{
		transformXML(xml, values, theFilter, false, output, getDefaultLanguage(null), null);
	}

	public void transformXML(String xml, String[] values, TheFilter theFilter, OutputStream output, String lang)
		throws Exception
	{
		transformXML(xml, values, theFilter, false, output, lang, null);
	}

}
