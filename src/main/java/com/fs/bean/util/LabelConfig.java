/*
 * Loads label XML files into a process-wide cache keyed by file name, then language, then element
 * name, and answers label lookups from that cache. An instance holds a file name, an optional path
 * and a default language. load and reload find the file through getInputStream, parse it with
 * load(InputStream) and initConfig, and put the result in the static table fhat, so every instance
 * using the same file name shares one set of labels. The static getLabel falls back from the
 * requested language to "EN" and then to default_label.xml, and toXML and toJSON render the cached
 * tables.
 */
package com.fs.bean.util;

import com.fs.bean.misc.Trace;
import com.fs.dom.DOMReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p><strong>LabelConfig</strong></p>
 *
 * this class control default label from xml file
 */
public class LabelConfig implements Serializable {
	//----------------------------------------------------------------------
	// Attributes
	//----------------------------------------------------------------------
	/* Default Label file */
	private static final String DEFAULT_LABEL_FILE = "default_label.xml";
	/* End of  Line Character */
	private static final String LF = System.getProperty("line.separator");
	/* Hashtable of FileName */
	private static Hashtable fhat = new Hashtable();

	//----------------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------------
	// pathName
	private String pathName = null;
	// XML file name
	private String fileName = null;
	// store text in unicode
	private boolean unicodeFlag = false;
	// store text in native
	private boolean nativeFlag = true;
	// main Language
	private String language = null;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	public LabelConfig() {
		super();
	}

	public LabelConfig(String filename) {
		this();
		setFileName(filename);
	}

	public LabelConfig(String filename, String language) {
		this(filename);
		setLanguage(language);
	}

	//----------------------------------------------------------------------
	// Public static methods
	//----------------------------------------------------------------------
	/* get Config Hashtable from XML FileName */
	public static Hashtable getConfig(String fileName) {
		// Hashtable.get throws NullPointerException on a null key, so null is answered here; a
		// file that has not been loaded yet also yields null.
		if(fileName == null)
			return null;
		return (Hashtable)fhat.get(fileName);
	}

	/* get Config from XML FileName and Language */
	public static Hashtable getConfig(String fileName, String language) {
		// Both guards keep null keys away from the two Hashtable lookups below.
		if(fileName == null)
			return null;
		if(language == null)
			return null;
		Hashtable fileHat = (Hashtable)fhat.get(fileName);
		if(fileHat != null)
			return (Hashtable)fileHat.get(language);
		return null;
	}

	/* create default Label object */
	public static LabelConfig getDefaultLabelConfig() {
		// Each call builds and loads a new instance, but load does not parse again once the file
		// name is cached, so repeated calls reuse the shared table.
		return getInstance(DEFAULT_LABEL_FILE);
	}

	/* load Config XML File */
	public static LabelConfig getInstance(String filename) {
		LabelConfig config = new LabelConfig(filename);
		config.load();
		return config;
	}

	/* load Config XML File */
	public static LabelConfig getInstance(String filename, String language) {
		LabelConfig config = new LabelConfig(filename, language);
		config.load();
		return config;
	}

	/* static getLabel method */
	public static String getLabel(String key, String language, String fileName) {
		if(key == null)
			return null;
		// A null or blank language becomes "EN", the same key load assigns to config elements
		// without a language attribute.
		if((language == null) || (language.trim().equals("")))
			language = "EN";
		if((fileName != null)) {
			String result = null;
			Hashtable fileHat = (Hashtable)fhat.get(fileName);
			if(fileHat != null) {
				Hashtable langHat = (Hashtable)fileHat.get(language);
				if(langHat == null)
					langHat = (Hashtable)fileHat.get("EN");
				if(langHat != null) {
					result = (String)langHat.get(key);
					if(result != null) {
						// With the default flags initConfig stores values in native form, so every
						// read converts them back to Unicode.
						result = nativeToUnicode(result);
						return result;
					}
				}
			}
		}
		// Not found, or no file name given, so the key is retried in default_label.xml; that
		// lookup comes back here with the default name, and this check then stops the recursion
		// with null.
		if(!DEFAULT_LABEL_FILE.equalsIgnoreCase(fileName))
			return getDefaultLabelConfig().getLabel(key, language);
		return null;
	}

	/* for execution */
	public static void main(String args[]) {
		try {
			// Arguments are file name, language, label id and path, in that order; all but the
			// first are optional.
			if(args.length > 0) {
				String lang = null;
				String id = null;
				String path = null;
				if(args.length > 1)
					lang = args[1];
				if(args.length > 2)
					id = args[2];
				if(args.length > 3)
					path = args[3];
				String filename = args[0];
				LabelConfig lb = new LabelConfig(filename);
				// The path must be set before load, because getInputStream reads it while
				// searching for the file.
				if(path != null)
					lb.setPathName(path);
				lb.load();
				if(id != null) {
					// display label
					System.out.println(id + "=" + lb.getLabel(id, lang));
				}
				// display config labels
				System.out.println(lb.toXML(lang));
				System.out.println(lb.toJSON(lang));
			} else {
				System.out.println("USAGE : " + LabelConfig.class + " xml-label-file [language] [label-id]");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/* get Native to Unicode function */
	public static String nativeToUnicode(String str) {
		// Setting LABEL_NATIVE_TO_UNICODE to "false", in any case, turns conversion off and
		// returns the text unchanged.
		Object n2u = GlobalVariable.getVariable("LABEL_NATIVE_TO_UNICODE");
		if((n2u != null) && (n2u.toString().equalsIgnoreCase("false")))
			return str;
		// "TH" is passed as the default culture; TH uses MS874 conversion, VN uses UTF-8 decoding,
		// and any other culture also falls back to MS874.
		String culture = (String)GlobalVariable.getVariable("CULTURE_LANGUAGE", "TH");
		if(culture != null) {
			if(culture.equalsIgnoreCase("TH"))
				return UnicodeUtility.ms874ToUnicode(str);
			else if(culture.equalsIgnoreCase("VN"))
				return UnicodeUtility.decodeUTF8(str);
		}
		return UnicodeUtility.ms874ToUnicode(str);
	}

	/* get Unicode to Native function */
	public static String unicodeToNative(String str) {
		// The same switch and culture rules as nativeToUnicode, applied in the opposite direction.
		Object u2n = GlobalVariable.getVariable("LABEL_UNICODE_TO_NATIVE");
		if((u2n != null) && (u2n.toString().equalsIgnoreCase("false")))
			return str;
		String culture = (String)GlobalVariable.getVariable("CULTURE_LANGUAGE", "TH");
		if(culture != null) {
			if(culture.equalsIgnoreCase("TH"))
				return UnicodeUtility.unicodeToMS874(str);
			else if(culture.equalsIgnoreCase("VN"))
				return UnicodeUtility.encodeUTF8(str);
		}
		return UnicodeUtility.unicodeToMS874(str);
	}

	//----------------------------------------------------------------------
	// Private methods
	//----------------------------------------------------------------------
	/* compose File Name with xml extension */
	private String composeFileName(String filename) {
		// ".xml" is appended only when the name has no dot or starts with one: "menu" becomes
		// "menu.xml", "menu.xml" is kept, ".labels" becomes ".labels.xml".
		if((filename != null) && (filename.indexOf(".") <= 0))
			filename += ".xml";
		return filename;
	}

	/* get InputStream from URL, file system or Classloader */
	private InputStream getInputStream(java.net.URL url) {
		// A URL stream is opened first but not returned yet; the file-system candidates below win
		// over it, and the classloader lookups run only while no URL stream was opened.
		InputStream is = null;
		if(url != null) {
			try {
				is = url.openStream();
				System.out.println("loading " + url);
			} catch(Exception e){}
		}
		// A null file name ends the search with null.
		if(getFileName() == null)
			return null;
		java.lang.ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// loading from file name as given
		String filename = getFileName();
		try {
			// First candidate is the file name as given, relative to the working directory.
			File f = new File(filename);
			if(f.exists() && !f.isDirectory()) {
				return new FileInputStream(f);
			}
		}
		catch(Exception e) {}
		// GlobalVariable.LABEL_PATH
		String dir = (String)GlobalVariable.getVariable("LABEL_PATH");
		if((dir != null) && (dir.trim().length() > 0)) {
			// A separator is added only when missing, so "/opt/labels" and "/opt/labels/" both
			// lead to "/opt/labels/menu.xml".
			if(dir.charAt(dir.length()-1) != File.separatorChar)
				dir += File.separator;
			String fullfilename = dir + getFileName();
			try {
				File f = new File(fullfilename);
				if(f.exists() && !f.isDirectory()) {
					return new FileInputStream(f);
				}
			}
			catch(Exception e) {}
		}
		// pathName
		dir = getPathName();
		if((dir != null) && (dir.trim().length() > 0)) {
			if(dir.charAt(dir.length()-1) != File.separatorChar)
				dir += File.separator;
			// filename is reassigned here, so when pathName is set the classloader lookups below
			// use the path-prefixed name rather than the plain one.
			filename = dir + getFileName();
			try {
				File f = new File(filename);
				if(f.exists() && !f.isDirectory()) {
					return new FileInputStream(f);
				}
			}
			catch(Exception e) {}
		}
		if(is == null) {
			// Resource names are tried as given, with a leading slash, under META-INF/ and under
			// /META-INF/, stopping at the first hit.
			try {
				is = classLoader.getResourceAsStream(filename);
			}
			catch(Exception e) {}
		}
		if(is == null)
		try {
		  is = classLoader.getResourceAsStream("/" + filename);
		}
		catch(Exception e) {}
		if(is == null)
		try {
		  is = classLoader.getResourceAsStream("META-INF/" + filename);
		}
		catch(Exception e) {}
		if(is == null)
		try {
		  is = classLoader.getResourceAsStream("/META-INF/" + filename);
		}
		catch(Exception e) {}
		if(is == null) {
			// The last try uses a folder named after the part before the first dot, e.g.
			// "menu.xml" becomes "META-INF/menu/menu.xml".
			String foldername = filename;
			int idx = foldername.indexOf(".");
			if(idx > 0)
				foldername = foldername.substring(0, idx);
			try {
			  is = classLoader.getResourceAsStream("META-INF/" + foldername + "/" + filename);
			}
			catch(Exception e) {}
			if(is == null)
			try {
			  is = classLoader.getResourceAsStream("/META-INF/" + foldername + "/" + filename);
			}
			catch(Exception e) {}
		}
		return is;
	}

	/* clear resources */
	protected void finalize() throws Throwable {
		pathName = null;
		fileName = null;
		language = null;
		super.finalize();
	}

	/* init config for language */
	protected void initConfig(Element root, String language, Hashtable langHat) {
		// Each element child of root becomes one entry, keyed by its tag name and holding its
		// first child's node value, or "" when it has none.
		NodeList children = root.getChildNodes();
		Hashtable hat = new Hashtable();
		// The new table is registered before it is filled, so a second config element with the
		// same language replaces the first one's table.
		langHat.put(language, hat);
		for(int i=0;i<children.getLength();i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				String value = null;
				if(child.getFirstChild() != null)
					value = child.getFirstChild().getNodeValue();
				if(value == null) value = "";
				// nativeFlag starts true, so values are stored in native form; unicodeFlag is
				// consulted only when nativeFlag is false.
				if(nativeFlag) {
					value = unicodeToNative(value);
				} else
				if(unicodeFlag) {
					value = nativeToUnicode(value);
				}
				// A repeated tag name overwrites the earlier value.
				hat.put(child.getNodeName(), value);
			}
		}
	}

	/* load XML config file from InputStream */
	protected Hashtable load(InputStream is) throws Exception {
		if(is == null)
			return null;
		boolean found = false;
		Hashtable result = new Hashtable();
		DOMReader dom = new DOMReader();
		Document doc = dom.parseXML(is);
		Element root = doc.getDocumentElement();
		NodeList children = root.getChildNodes();
		for(int i=0;i<children.getLength();i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				// Each config child of root describes one language, and a missing or empty
				// language attribute counts as "EN".
				if(child.getNodeName().equals("config")) {
					found = true;
					String language = ((Element) child).getAttribute("language");
					if(language == null || language.length() == 0) language = "EN";
					initConfig((Element)child, language, result);
				}
			}
		}
		// Files without config elements are read flat: the root's own children form the EN table,
		// e.g. <labels><title>X</title></labels> gives {EN={title=X}}.
		if(!found)
			initConfig(root, "EN", result);
		return result;
	}

	//----------------------------------------------------------------------
	// Public methods (Getter and Setter)
	//----------------------------------------------------------------------
	/* get Config Hashtable */
	public Hashtable getConfig() {
		// Reads the shared cache, so it stays null until some instance has loaded this file name.
		return getConfig(getFileName());
	}

	/* get File Name */
	public String getFileName() {
		return fileName;
	}

	/* get Label by id and main Language */
	public String getLabel(String key) {
		return getLabel(key, getLanguage());
	}

	/* get Label by id and Language */
	public String getLabel(String key, String language) {
		// Delegates to the static lookup, so the EN and default-file fallbacks apply to instance
		// calls too.
		return getLabel(key, language, getFileName());
	}

	/* get current Language */
	public String getLanguage() {
		return language;
	}

	/* get Path Name */
	public String getPathName() {
		return pathName;
	}

	/* get Text by id and main Language */
	public String getText(String key) {
		return getText(key, null, getLanguage());
	}

	/* get Text by id and main Language */
	public String getText(String key, String defaultText) {
		return getText(key, defaultText, getLanguage());
	}

	/* get Text by id, defaultText and main Language */
	public String getText(String key, String defaultText, String language) {
		// defaultText is returned only when the lookup, fallbacks included, finds nothing.
		String result = getLabel(key, language, getFileName());
		if(result != null)
			return result;
		return defaultText;
	}

	/* load XML config file from xml file */
	public void load() {
		// forceReload is false, so a file name already cached is not parsed again; reload() forces
		// a fresh parse.
		reload(getInputStream(null), false);
	}

	/* load XML config file from URL */
	public void load(java.net.URL url) {
		reload(getInputStream(url), false);
	}

	/* load XML config file from xml file */
	public void load(String filename) {
		// setFileName runs composeFileName, so "menu" loads "menu.xml".
		setFileName(filename);
		load();
	}

	/* load XML config file from xml file with language specify */
	public void load(String filename, String language) {
		setFileName(filename);
		setLanguage(language);
		load();
	}

	/* load from File */
	public String loadFromFile(String filename, String encoding) {
		// Reads the whole file line by line and joins the lines with "\n" whatever the original
		// endings; a null encoding uses the platform default charset, and a missing file gives "".
		StringBuilder result = new StringBuilder();
		try {
			File f = new File(filename);
			if(f.exists()) {
				BufferedReader br = null;
				if(encoding == null)
					br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				else
					br = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
				String line = br.readLine();
				while(line != null) {
					result.append(line);
					result.append("\n");
					line = br.readLine();
				}
				br.close();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}

	/* reload XML config file from xml file */
	public void reload() {
		reload(getInputStream(null), true);
	}

	/* reload XML config file from InputStream */
	public void reload(InputStream is) {
		reload(is, true);
	}

	/* reload XML config file from InputStream */
	public void reload(InputStream is, boolean forceReload) {
		// A file that could not be found leaves the cache unchanged.
		if(is == null)
			return;
		try {
			if(getFileName() == null)
				return;
			// Without forceReload an existing cache entry is kept and the stream is only closed.
			if(!forceReload && (fhat.get(getFileName()) != null))
				return;
			// Parsing happens before the old entry is removed, so a parse error jumps to the catch
			// and the previous labels stay cached.
			Hashtable hat = load(is);
			fhat.remove(getFileName());
			fhat.put(getFileName(), hat);
		}
		catch(Exception ex) {
			Trace.error(ex);
		}
		finally {
			// The finally block closes the stream on every path inside try, including the early
			// returns.
			try { is.close(); } catch(Exception e) {}
		}
	}

	/* set File Name ; composeFileName first */
	public void setFileName(String fileName) {
		this.fileName = composeFileName(fileName);
	}

	/* set new Language ; didn't load config */
	public void setLanguage(String language) {
		// Only the default lookup language changes; all languages of the file are already cached,
		// so nothing needs reloading.
		this.language = language;
	}

	/* set Path Name */
	public void setPathName(String pathname) {
		pathName = pathname;
	}

	/* convert to JSON */
	public String toJSON() {
		return toJSON(true);
	}

	/* convert to JSON */
	public String toJSON(boolean construct) {
		return toJSON(null, construct);
	}

	/* convert to JSON with specify language */
	public String toJSON(String language) {
		return toJSON(language, true);
	}

	/* convert to JSON with specify language */
	public String toJSON(String language, boolean construct) {
		StringBuilder buf = new StringBuilder();
		// construct false leaves out the braces so the output can be embedded in a larger JSON
		// object.
		buf.append(construct? "{" : ""); buf.append(LF);
		int index = 0;
		Hashtable langhat = getConfig();
		if(langhat != null) {
			Enumeration en = langhat.keys();
			while(en.hasMoreElements()) {
				String lang = (String)en.nextElement();
				Hashtable hat = (Hashtable)langhat.get(lang);
				if(hat != null) {
					// A null language includes every cached language; otherwise only an exact,
					// case-sensitive match is written.
					if((language != null) && !lang.equals(language))
						continue;
					// Commas go between entries only, e.g. two languages give "{", the first
					// block, ",", the second block, "}"; order follows Hashtable enumeration, not
					// the file.
					if(index > 0) { buf.append(","); buf.append(LF); }
					index++;
					buf.append(JSONUtility.parseJSON(hat, lang, false));
				}
			}
		}
		if(index > 0) buf.append(LF);
		buf.append(construct? "}" : ""); buf.append(LF);
		return buf.toString();
	}

	/* convert to XML string */
	public String toXML() {
		return toXML(null);
	}

	/* convert to XML string by language*/
	public String toXML(String language) {
		StringBuilder buf = new StringBuilder();
		Hashtable langhat = getConfig();
		if(langhat != null) {
			// Nothing is written, not even the header, when the file is not cached, so the result
			// is then "".
			buf.append("<?xml version=\"1.0\" encoding=\"").append(GlobalVariable.getEncoding()).append("\"?>").append(LF);
			buf.append("<configs>").append(LF);
			Enumeration en = langhat.keys();
			while(en.hasMoreElements()) {
				String lang = (String)en.nextElement();
				Hashtable hat = (Hashtable)langhat.get(lang);
				if(hat != null) {
					if((language != null) && !lang.equals(language))
					continue;
					buf.append("\t").append("<config language=\"").append(lang).append("\">").append(LF);
					Enumeration ens = hat.keys();
					while(ens.hasMoreElements()) {
						String key = (String)ens.nextElement();
						String value = (String)hat.get(key);
						// Values are escaped with preserveXML and converted back to Unicode,
						// undoing the native form used in the cache.
						buf.append("\t\t").append("<").append(key).append(">")
						   .append(nativeToUnicode(BeanUtility.preserveXML(value))).append("</").append(key).append(">").append(LF);
					}
					buf.append("\t").append("</config>").append(LF);
				}
			}
			buf.append("</configs>").append(LF);
		}
		return buf.toString();
	}
}
