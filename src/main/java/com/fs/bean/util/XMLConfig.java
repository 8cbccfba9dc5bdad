package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <B>Description</B><br>
 * this does allow to use xml config files instead of regular properties files.
 * <p>
 * the xml formatter is like follows :
 * <pre style="padding-left:30px;color:darkgreen;">
 * &lt;CONFIG&gt;
 * 	&lt;section name="_NAME_" type="_TYPE_"&gt;
 * 		&lt;item name="_PKEY_" value="_PVALUE_" /&gt;
 * 		&lt;item name="_PKEY_"&gt;
 * 			&lt;name&gt;_PKEY_&lt;/name&gt;
 * 			&lt;value&gt;_PVALUE_&lt;/value&gt;
 * 		&lt;/item&gt;
 * 		more items ...
 * 	&lt;/section&gt;
 * 	more sections ...
 * &lt;/CONFIG&gt;
 * </PRE>
 * <p>
 * param section name, key name, value or value of attribute 'name', or
 * 		'value' of the node.<br>
 * param type type and initialized value : integer, string or other natural
 * 		type.<br>
 * <p>
 * type 'integer' indicates use new Integer(_PKEY_) as a map key; otherwise
 * 		by default, use _PKEY_ itself.<br>
 * <p>
 * set the property of 'xml.config' and declare a xml config file to load
 * 		at mo.<br>
 * <p>
 * use method 'getConfig(String pKey)' to retrieve a configure map with a
 * 		certain unique section's name of 'pKey'.<p>
 * <p>
 * use with section name to retrieve the map, then the value of it.<br>
 * <pre style="padding-left:30px;color:darkgreen;">
 * Map map = (Map) getConfig("_NAME_");
 * map.get("_PKEY_");
 * </pre>
 * <p>
 * there has a keyword of "INTERNAL_RELOAD".<br>
 * if config contains this key and value of true, means the config will
 * 		be reloaded after each getConfig() method being called.<br>
 * so after each change of config file, you only need to do nothing but getConfig().<br>
 * <p>
 * if not reload at mo, you can do it a time by calling method of reload().<br>
 * <p>
 * cool! eh?<br>
 * @category class
 */
public class XMLConfig
		extends VersionAdapter
		implements Serializable {

	/**
	 * Shared by every caller and filled by the static block, reload() and setConfig(). Keys are
	 * section names upper-cased, so "mySection" and "MYSECTION" end up in one entry.
	 */
	private static Hashtable globalConfigs = new Hashtable();

	/**
	 * Holds the sections loaded by create()/load() for this instance only. getConfigure() looks
	 * here first and then falls back to the global table.
	 */
	private Hashtable instanceConfigs = new Hashtable();

	static {
		// Runs once when the class loads, so the global table is filled before any getConfig()
		// call. Failures are printed and swallowed, so the class still loads and the table just
		// stays empty.
		reload();
	}

	/**
	 * Instances come only from create(), which always returns one, even when no file was found and
	 * nothing was loaded.
	 */
	private XMLConfig() {
		// nop
	}

/*--------------------------------------------------------
 * start of protected methods
 *------------------------------------------------------*/
	/**
	 * get a Map of i.e. java.util.Properties with all the children
	 *  of a certain pNode.<br>
	 * @param pNode
	 * @return
	 * @category method
	 */
	protected static Map getMap(Element pNode, String pType) {
		// Only item elements that are direct children count. Text and comment nodes between them
		// are skipped.
		OrderedProperties result = new OrderedProperties();
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child == null || child.getNodeType() != Node.ELEMENT_NODE) {
				// only elements statement
				continue;
			}

			if (!child.getNodeName().equals("item")) {
				continue;
			}

			Element elm = (Element) child;
			// A missing attribute gives "" here, not null, so an item with no name is stored under
			// the empty key.
			String name = elm.getAttribute("name");
			String value = elm.getAttribute("value");
			// special properties of child elements
			NodeList echildrens = elm.getChildNodes();
			// A nested name or value element overrides the attribute of the same name. If both
			// occur, the last one in document order wins.
			for (int j = 0; j < echildrens.getLength(); j++) {
				Node echild = echildrens.item(j);
				if (echild == null || echild.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				if (echild.getNodeName().equals("name")) {
					// An empty nested element has no first child, so the attribute value (or "")
					// is kept.
					if (echild.getFirstChild() != null) {
						name = echild.getFirstChild().getNodeValue();
					}
				} else if (echild.getNodeName().equals("value")) {
					if (echild.getFirstChild() != null) {
						value = echild.getFirstChild().getNodeValue();
					}
				}
			}

			// Both are never null after getAttribute, so every item element is stored.
			if (name != null && value != null) {
				// With type "integer" a name such as "12" becomes the key Integer 12, so lookups
				// must pass an Integer. A name that is not a number throws NumberFormatException,
				// which aborts the whole load in the caller's catch.
				if (pType != null && pType.equalsIgnoreCase("integer")) {
					result.put(new Integer(name), value);
				} else {
					// A duplicate name replaces the earlier value.
					result.put(name, value);
				}
			}
		}
		return result;
	}

	/**
	 * init configuration.
	 * @param pNode
	 * @category method
	 */
	protected static void initConfig(Element pNode) {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct section children of the root are read. Nested sections are ignored.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("section")) {
					Element element = (Element) child;
					String name = element.getAttribute("name");
					String type = element.getAttribute("type");
					// getAttribute returns "" rather than null, so a section with no name is
					// stored under the key "".
					if (name != null) {
						setConfig(name, XMLConfig.getMap(element, type));
					}
				}
			}
		}
	}

	/**
	 * set a global configuration value under the upper-cased key.
	 * @param pKey
	 * @param pValue
	 * @category method
	 */
	protected static void setConfig(String pKey, Object pValue) {
		// Null keys and values are ignored silently instead of being stored.
		if (pKey != null && pValue != null) {
			pKey = pKey.toUpperCase();
			// A later section with the same name, compared case-insensitively, replaces the
			// earlier map as a whole. Maps are not merged.
			globalConfigs.put(pKey, pValue);
		}
	}

/*--------------------------------------------------------
 * end of protected methods
 *------------------------------------------------------*/

/*--------------------------------------------------------
 * start of public methods
 *------------------------------------------------------*/
	/**
	 * create instance of xml config with a http servlet request.
	 * @param pRequest
	 * @return
	 * @category method
	 */
	public static XMLConfig create(HttpServletRequest pRequest) {
		// Creating a session is a side effect of this call. getRealPath may return null, for
		// example inside an unpacked archive, and the path then starts with "null".
		String realpath = pRequest.getSession().getServletContext().getRealPath("");
		String path = realpath + File.separator + "WEB-INF" + File.separator + "classes";
		return XMLConfig.create(path);
	}

	/**
	 * create instance of xml config with a xml file or a pre-folder.
	 * @param pPath
	 * @return
	 * @category method
	 */
	public static XMLConfig create(String pPath) {
		XMLConfig result = new XMLConfig();
		try {
			// A null or blank path returns an empty instance and skips any lookup.
			if (pPath != null && pPath.trim().length() > 0) {
				String filename = "xml_config.xml";
				File f = new File(pPath);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = f.getAbsolutePath() + File.separator + filename;
						System.out.println("loading " + fullfilename);
						File file = new File(fullfilename);
						// The search order is <dir>/xml_config.xml, then
						// <dir>/META-INF/xml_config.xml. Only the first file that exists is
						// loaded.
						if (!file.exists()) {
							fullfilename = f.getAbsolutePath() + File.separator + "META-INF"
									+ File.separator + filename;
							System.out.println("loading " + fullfilename);
							file = new File(fullfilename);
						}
						if (file.exists()) {
							// The stream is never closed here. load() does not close it either.
							result.load(new FileInputStream(file));
						}
					} else {
						System.out.println("loading " + pPath);
						result.load(new FileInputStream(f));
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return result;
	}

	/**
	 * get value of specified pKey.
	 * @param pKey
	 * @return
	 * @category method
	 */
	public static Object getConfig(String pKey) {
		if (pKey == null) {
			return null;
		}

		// The flag is read as a Boolean object. getMap only stores String values, so a section
		// named INTERNAL_RELOAD holds a Map and is ignored here. The
		// flag takes effect only when setConfig() stores a Boolean.
		Object bool = globalConfigs.get("INTERNAL_RELOAD");
		if (bool instanceof Boolean && ((Boolean) bool).booleanValue()) {
			// When the flag is on, every lookup reparses the file. Sections removed from the file
			// stay in the table because reload() only adds or replaces entries.
			XMLConfig.reload();
		}

		// Lookups are case-insensitive because setConfig() stores keys upper-cased.
		return globalConfigs.get(pKey.toUpperCase());
	}

	public static void reload() {
		String filename = "xml_config.xml";
		String propname = "xml.config";
		String filedir = System.getProperty(propname);
		try {
			boolean found = false;
			// The system property may name a directory, which gets xml_config.xml appended, or the
			// file itself.
			if (filedir != null) {
				File f = new File(filedir);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = filedir + System.getProperty("file.separator")
								+ filename;
						System.out.println("loading " + fullfilename);
						// If the directory has no xml_config.xml, the constructor throws. That
						// skips the classpath fallback because the catch sits outside the found
						// check.
						XMLConfig.reload(new FileInputStream(fullfilename));
						found = true;
					} else {
						System.out.println("loading " + filedir);
						XMLConfig.reload(new FileInputStream(filedir));
						found = true;
					}
				}
			}

			// Falls back to the classpath search. A null stream is a no-op in reload(InputStream).
			if (!found) {
				System.out.println("Warning! property '" + propname + "' is unspecified");
				XMLConfig.reload(GlobalHandler.getInputStream(filename, null));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public static void reload(InputStream is) {
		// A missing resource is a no-op, not an error.
		if (is == null) return;

		try {
			DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return;
			}
			// do not resolve external entities or DTDs
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			// Adds or replaces sections in the global table without clearing it first.
			XMLConfig.initConfig(root);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * init configuration.
	 * @param pNode
	 * @category method
	 */
	protected void initConfigure(Element pNode) {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("section")) {
					Element element = (Element) child;
					String name = element.getAttribute("name");
					String type = element.getAttribute("type");
					if (name != null) {
						// Same parsing as initConfig, but results go to this instance's table.
						setConfigure(name, XMLConfig.getMap(element, type));
					}
				}
			}
		}
	}

	/**
	 * set an instance configuration value under the upper-cased key.
	 * @param pKey
	 * @param pValue
	 * @category method
	 */
	protected void setConfigure(String pKey, Object pValue) {
		if (pKey != null && pValue != null) {
			pKey = pKey.toUpperCase();
			instanceConfigs.put(pKey, pValue);
		}
	}

	public String fetchVersion() {
		StringBuffer buffer = new StringBuffer(super.fetchVersion());
		buffer.append(XMLConfig.class);
		buffer.append("=$Revision: FS-20170802-113000 $\n");
		return buffer.toString();
	}

	public Object getConfigure(String pKey) {
		if (pKey == null) {
			return null;
		}

		// Instance values shadow global ones with the same key. The fallback also triggers
		// INTERNAL_RELOAD handling in getConfig().
		Object result = instanceConfigs.get(pKey.toUpperCase());
		if (result == null) {
			result = XMLConfig.getConfig(pKey);
		}
		return result;
	}

	public void load(InputStream is) {
		if (is == null) return;

		try {
			DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return;
			}
			// do not resolve external entities or DTDs
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			initConfigure(root);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
/*--------------------------------------------------------
 * end of public methods
 *------------------------------------------------------*/

}
