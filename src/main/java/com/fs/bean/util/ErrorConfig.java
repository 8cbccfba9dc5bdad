/*
 * Maps error codes to message texts read from error_config.xml, loading them when the class is
 * first used and serving them through getError. reload() locates the file, reload(InputStream)
 * parses it with a namespace-aware DOM builder, and initConfig copies each error child of the root
 * into the shared table under its upper-cased code. Each load adds or overwrites entries, so codes
 * missing from a later file keep their old text.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorConfig extends VersionAdapter implements Serializable{
	private static Hashtable varhat;
	
	static {
		varhat = new Hashtable();
		// Runs on first use of the class, so the table is filled before the first getError call.
		reload();
	}

	private ErrorConfig() {
	}

	public String fetchVersion() {
		return super.fetchVersion()
				+ ErrorConfig.class
				+ "=$Revision: 1.3 $\n";
	}

	public static String getError(String errorCode) {
		return getError(errorCode, null);
	}

	public static String getError(String errorCode, String defaultError) {
		return getError(errorCode, defaultError, null);
	}

	/**
	 * Lookup is by upper-cased code; found text goes through BeanUtility.replaceMessage when
	 * arguments are given, then BeanUtility.nativeToUnicode. With no entry and no default,
	 * getError("e42") returns "[e42] Error code not found", keeping the caller's casing.
	 */
	public static String getError(String errorCode, String defaultError,
			String[] arguments) {
		if (errorCode == null)
			return null;
		String reload = (String) varhat.get("reload");
		if ((reload != null) && (reload.equalsIgnoreCase("true"))) {
			reload();
		}

		String result = (String) varhat.get(errorCode.toUpperCase());
		if (arguments != null) {
			result = BeanUtility.replaceMessage(result, arguments, result);
		}

		if (result != null) 
			return BeanUtility.nativeToUnicode(result);
		
		if (defaultError == null)
			return "[".concat(errorCode).concat("] Error code not found");
		
		return defaultError;
	}

	protected static void initConfig(Element root) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Type 1 is an element node; only direct children of the root named error are read,
			// and the message is the text of the element's first child.
			if ((child.getNodeType() == 1)
					&& (child.getNodeName().equals("error"))) {
				Element element = (Element) child;
				
				String code = element.getAttribute("code");
				String value = element.getFirstChild().getNodeValue();
				if ((code != null) && (value != null))
					setConfig(code, value);
			}
		}
	}

	/**
	 * Prints the message for the code given as the first argument.
	 */
	public static void main(String[] args) {
		if (args.length > 0)
			System.out.println(getError(args[0]));
		else
			System.out.println("Error code is not specified");
	}

	public static void reload() {
		String filename = "error_config.xml";
		String propname = "error.config";
		// error.config may name the file or a directory holding error_config.xml; otherwise
		// GlobalHandler's classpath search is used with no URL.
		String filedir = System.getProperty(propname);
		try {
			boolean found = false;
			if (filedir != null) {
				File f = new File(filedir);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = filedir.concat(System
								.getProperty("file.separator"))
								.concat(filename);
						System.out.println("loading ".concat(fullfilename));
						reload(new FileInputStream(fullfilename));
						found = true;
					} else {
						System.out.println("loading ".concat(filedir));
						reload(new FileInputStream(filedir));
						found = true;
					}

				}

			}

			if (!found) {
				System.out.println("Warning! property '".concat(propname)
						.concat("' is unspecified"));
				reload(GlobalHandler.getInputStream(filename, null));
			}

		} catch (Exception ex) {
			// Load failures are only printed and leave the table as it was.
			System.out.println(ex.getMessage());	
		}
		
	}

	public static void reload(InputStream is) {
		if (is == null)
			return;
		try {
			DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
			dbf.setNamespaceAware(true);
			DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				// Without a builder nothing is parsed and the table is unchanged.
				return;
			}
			
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			String attr = root.getAttribute("reload");
			if (attr != null) {
				setConfig("reload", attr);
			}
			initConfig(root);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	protected static void setConfig(String key, String value) {
		if ((key != null) && (value != null)) {
			key = key.toUpperCase();
			varhat.put(key, value);
		}
	}
	
}
