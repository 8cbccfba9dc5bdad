/*
 * Exposes key/value pairs from global_mapping.properties through getProperty, loaded when the
 * class initializes and again whenever reload() is called. reload() takes the file from the
 * global.mapping system property, as a file path or a directory, and otherwise searches the
 * classpath through getInputStream. Unlike the XML-based loaders, each load replaces the whole
 * property set.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class GlobalMapping extends VersionAdapter {

    /**
     * Stays empty until a reload finds a file.
     */
    private static Properties prop = new Properties();
    static {
        reload();
    }

    public String fetchVersion() {
        return super.fetchVersion()
                + GlobalMapping.class
                + "=$Revision: 1.1 $\n";
    }
    
    /**
     * Searches the context class loader for global_mapping.properties, /global_mapping.properties
     * and then the META-INF variants, returning the first stream found or null; reload() always
     * passes a null URL.
     */
    private static InputStream getInputStream(URL url) {
        InputStream is = null;
        if (url != null) {
            try {
                is = url.openStream();
                System.out.println("loading ".concat("" + url));
            } catch (Exception ex) {
            }
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String filename = "global_mapping.properties";
        if (is == null)
            try {
                is = classLoader.getResourceAsStream(filename);
                System.out.println("loading ".concat(filename));
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader.getResourceAsStream("/".concat(filename));
                System.out.println("loading /".concat(filename));
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader.getResourceAsStream("META-INF/".concat(filename));
                System.out.println("loading META-INF/".concat(filename));
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader.getResourceAsStream("/META-INF/"
                        .concat(filename));
                System.out.println("loading /META-INF/".concat(filename));
            } catch (Exception ignoree) {
            }
        return is;
    }
    
    public static String getProperty(String key) {
        return prop.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        return prop.getProperty(key, defaultValue);
    }

    public static void reload() {
    	String filename = "global_mapping.properties";
    	String propname = "global.mapping";
    	String filedir = System.getProperty(propname);
        try {
            boolean found = false;
	        if (filedir != null) {
	        	File f = new File(filedir);
	        	if (f.exists()) {
	        		if (f.isDirectory()) {
	        			String fullfilename = filedir.concat(System.getProperty("file.separator")).concat(filename);
	        			System.out.println("loading ".concat(fullfilename));
	        			reload(new FileInputStream(fullfilename));
	        			found = true;
	        		}
	        		else {
	        			System.out.println("loading ".concat(filedir));
	        			reload(new FileInputStream(filedir));
	        			found = true;
	        		}
	        	}
	        }
	        // Used when the property is unset or names a missing path; a directory without the
	        // file instead throws, and the exception is only printed.
	        if (!found) {
				System.out.println("Warning! property '".concat(propname).concat("' is unspecified"));
				reload(getInputStream(null));
	        }
        } catch (Exception ex) {
        	System.out.println(ex.getMessage());
        }
    }

    public static void reload(InputStream is) {
        if (is == null) return;
        try {
            // Clearing before load means a stream that fails mid-parse leaves only the entries
            // read so far; Properties.load reads the stream as ISO-8859-1.
            prop.clear();
            prop.load(is);          
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }	    
}
