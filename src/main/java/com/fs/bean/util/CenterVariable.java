/*
 * Holds process-wide settings in a static table keyed by upper-cased names, filled by reload()
 * from the root-element attributes of center_config.xml and read through getVariable. The static
 * initializer only creates an empty table, so lookups find nothing until reload() or setVariable
 * has run. A value whose KEY_ENCRYPT entry is "true" or "1" is encrypted by setVariable(key,
 * value) and decrypted on read. Setting INTERNAL_RELOAD to true makes every getVariable re-read
 * the configuration first.
 */
package com.fs.bean.util;

import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class CenterVariable extends VersionAdapter implements Serializable {
	/**
	 * Values are Strings, except TIMEOUT, MAXROUND and MAXCONNECTION (Integer), DB_TIMEOUT (Long)
	 * and INTERNAL_RELOAD (Boolean).
	 */
	private static Hashtable varhat;
	static {
		varhat = new Hashtable();
	}

	private CenterVariable() {	
	}

	public static Object decryptVariable(String key) {
		return decryptVariable(key, false);
	}

	/**
	 * With rawness true the stored object comes back untouched; otherwise a String is decrypted
	 * only when KEY_ENCRYPT is "true" in any case or "1". The key is used exactly as given, so
	 * direct callers must pass it upper-cased.
	 */
	public static Object decryptVariable(String key, boolean rawness) {
		if (varhat == null)
			reload();

		Object result = varhat.get(key);
		if (rawness)
			return result;
		String verifier = (String) varhat.get(key.concat("_ENCRYPT"));
		if ((result instanceof String)) {
			if (verifier != null) {

				if ((verifier.equalsIgnoreCase("true"))
						|| (verifier.equals("1"))) {
					try {
						String encryptKey = (String) varhat
								.get("ENCRYPTION_KEY");
						StringEncrypter sen = null;
						// A blank or absent ENCRYPTION_KEY selects the encrypter's no-argument
						// constructor, so reads match writes only while this entry is unchanged.
						if ((encryptKey != null)
								&& (!encryptKey.trim().equals("")))
							sen = new StringEncrypter("DES", encryptKey);
						else
							sen = new StringEncrypter();

						// If decryption throws, the stored, still-encrypted string is returned.
						result = sen.decrypt((String) result);
					} catch (Exception e) {
					}

				}

			}

		}

		return result;
	}

	/**
	 * Returns the value unchanged unless KEY_ENCRYPT is "true" or "1", and returns the plain value
	 * if encryption throws.
	 */
	public static String encryptVariable(String key, String value) {
		if (value == null)
			return null;
		String result = value;
		String verifier = (String) varhat.get(key.concat("_ENCRYPT"));
		if (verifier != null) {

			if ((verifier.equalsIgnoreCase("true"))
					|| (verifier.equals("1"))) {
				try {
					String encryptKey = (String) varhat.get("ENCRYPTION_KEY");
					StringEncrypter sen = null;
					if ((encryptKey != null) && (!encryptKey.trim().equals("")))

						sen = new StringEncrypter("DES", encryptKey);
					else
						sen = new StringEncrypter();

					result = sen.encrypt(value);
				} catch (Exception e) {
				}

			}

		}

		return result;
	}

	public String fetchVersion() {
		return super.fetchVersion()
				+ CenterVariable.class
				+ "=$Revision: 1.0 $\n";
	}

	public static String getEncoding() {
		String result = (String) getVariable("LANGUAGE_ENCODING");
		if (result == null)
			result = "TIS-620";
		return result;
	}

	/**
	 * Tries the URL, then center_config.xml, /center_config.xml, META-INF/center_config.xml and
	 * /META-INF/center_config.xml through the context class loader, stopping at the first non-null
	 * stream; null if none.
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

		String filename = "center_config.xml";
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
				is = classLoader
						.getResourceAsStream("META-INF/".concat(filename));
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

	public static Object getVariable(String key) {
		return getVariable(key, null);
	}

	public static Object getVariable(String key, String defaultValue) {
		return getVariable(key, defaultValue, false);
	}

	public static Object getVariable(String key, String defaultValue,
			boolean rawness) {
		if (key == null)
			return null;
		// Checked on every lookup, so with INTERNAL_RELOAD true each getVariable re-reads the
		// whole file.
		Boolean bool = (Boolean) varhat.get("INTERNAL_RELOAD");
		if ((bool != null) && (bool.booleanValue())) {
			reload();
		}

		// Stored keys are upper-cased, so getVariable("db_url") finds an entry loaded as db_url or
		// DB_URL.
		Object result = decryptVariable(key.toUpperCase(), rawness);
		if (result == null)
			return defaultValue;
		return result;
	}

	public static Object getVariable(String key, boolean rawness) {
		return getVariable(key, null, rawness);
	}

	public static void reload() {
		String filename = "center_config.xml";

		String propname = "center.config";
		// center.config may name the file itself or a directory holding center_config.xml.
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
						// If the directory lacks the file, FileInputStream throws before found is
						// set, and the outer catch ends the method without trying the URL or
						// classpath fallbacks.
						reload(new FileInputStream(fullfilename));
						found = true;
					} else {
						System.out.println("loading ".concat(filedir));
						reload(new FileInputStream(filedir));
						found = true;
					}

				}

			}

			// Reached when the property is unset or names a missing path; center.config.url, if it
			// parses, is tried before the classpath.
			if (!found) {
				System.out.println("Warning! property '".concat(propname)
						.concat("' is unspecified"));

				URL url = null;

				String configUrl = System.getProperty("center.config.url");
				if (configUrl != null) {
					try {
						url = new URL(configUrl);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				reload(getInputStream(url));
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Entries are merged into the existing table, so keys dropped from the file keep their old
	 * values; a null stream changes nothing.
	 */
	public static void reload(InputStream is) {
		if (is == null)
			return;
		try {
			DOMReader reader = new DOMReader();
			reader.loadXML(is);
			Hashtable hat = reader.getRootAttributes();
			System.out.println(hat);
			for (Enumeration els = hat.keys(); els.hasMoreElements();) {
				String key = (String) els.nextElement();
				String value = (String) hat.get(key);
				// Passing false stores file values as they are, so a flagged key's value must
				// already be encrypted in the file.
				setVariable(key, value, false);
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
	}

	public static void removeVariable(String key) {
		if (key != null) {
			key = key.toUpperCase();
			varhat.remove(key);
		}
	}

	public static void setVariable(String key, String value) {
		setVariable(key, value, true);
	}

	/**
	 * Null keys or values are ignored; the encrypted flag applies only to keys outside the typed
	 * set below.
	 */
	public static void setVariable(String key, String value, boolean encrypted) {
		if ((key != null) && (value != null)) {
			key = key.toUpperCase();
			if (key.equalsIgnoreCase("timeout")) {
				try {
					// A value that does not parse is dropped, leaving any earlier entry for the
					// key in place.
					varhat.put(key, new Integer(value));
				} catch (Exception ignoree) {
				}

			} else if (key.equalsIgnoreCase("maxround")) {
				try {
					varhat.put(key, new Integer(value));
				} catch (Exception ignoree) {
				}

			} else if (key.equalsIgnoreCase("maxconnection")) {
				try {
					varhat.put(key, new Integer(value));
				} catch (Exception ignoree) {
				}

			} else if (key.equalsIgnoreCase("db_timeout")) {
				try {
					varhat.put(key, new Long(value));
				} catch (Exception ignoree) {
				}

			} else if (key.equalsIgnoreCase("internal_reload")) {
				// Only "true" in any case gives true; anything else stores false.
				varhat.put(key, new Boolean(value));
			} else {
				if (encrypted) {
					value = encryptVariable(key, value);
				}
				if (value != null) {
					varhat.put(key, value);
				}
			}
		}
	}

	/**
	 * Enumerates the upper-cased keys, including any _ENCRYPT flags.
	 */
	public static Enumeration variables() {
		return varhat.keys();
	}
	
}
