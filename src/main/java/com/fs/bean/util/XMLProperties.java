package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * <B>Description</B><br>
 * using org.dom4j.io.SAXReader to build xml document and parser, manage
 * 		xml properties.<br>
 * @category class
 */
public class XMLProperties
		extends VersionAdapter
		implements Serializable {

	/**
	 * Default used when a constructor takes no encoding. buildDocument passes it to InputSource.
	 */
	private String encoding = "UTF-8";

	private Document document;

	/**
	 * Maps properties names to properties values. The property values are
	 * stored as strings.
	 */
	private Map propertyCache = new HashMap();

	public XMLProperties(File file)
			throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException(
				"XML properties file does not exist: " + file.getName());
		}
		if (!file.canRead()) {
			throw new IOException(
				"XML properties file must be readable: " + file.getName());
		}

		// The file is decoded with the encoding field, which defaults to UTF-8.
		Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
		buildDocument(reader);
	} // end constructor

	public XMLProperties(File file, String encoding)
			throws Exception {
		// Assigned before buildDocument so that getEncoding() returns this value during parsing.
		this.encoding = encoding;
		if (!file.exists()) {
			throw new FileNotFoundException(
				"XML properties file does not exist: " + file.getName());
		}
		if (!file.canRead()) {
			throw new IOException(
				"XML properties file must be readable: " + file.getName());
		}

		FileInputStream fis = new FileInputStream(file);
		InputStreamReader ins = null;
		if (encoding != null) {
			ins = new InputStreamReader(fis, encoding);
		} else {
			ins = new InputStreamReader(fis);
		}

		Reader reader = new BufferedReader(ins);
		buildDocument(reader);
	} // end constructor

	public XMLProperties(InputStream in)
			throws Exception {
		// Decodes with the encoding field, which defaults to UTF-8. A null stream fails here with
		// NullPointerException.
		Reader reader = new BufferedReader(new InputStreamReader(in, encoding));

		buildDocument(reader);
	} // end constructor

	public XMLProperties(InputStream in, String encoding)
			throws Exception {
		this.encoding = encoding;

		InputStreamReader ins = null;
		if (encoding != null) {
			ins = new InputStreamReader(in, encoding);
		} else {
			ins = new InputStreamReader(in);
		}

		Reader reader = new BufferedReader(ins);
		buildDocument(reader);
	} // end constructor

	public XMLProperties(InputStreamReader in)
			throws Exception {
		buildDocument(in);
	} // end constructor

	public XMLProperties(String fileName)
			throws Exception {
		this(new File(fileName));
	} // end constructor

	public XMLProperties(String fileName, String encoding)
			throws Exception {
		this(new File(fileName), encoding);
	} // end constructor

	protected static InputStream getInputStream(String filename, URL url) {
		InputStream is = null;
		// try all methods to locate file name of 'filename'.
		// try as URL version
		if (url != null) {
			try {
				is = url.openStream();
			} catch (Exception ex) {
				// ignore and continue next
			}
		}

		// The context class loader is used so resources of the calling web app are visible. A
		// thread with no context loader makes each attempt throw, which is swallowed, and null is
		// returned.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// try to read from regular classpaths
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream(filename);
			} catch (Exception ex) {
				// ignore and continue next
			}
		}

		// try to read from root
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/" + filename);
			} catch (Exception ex) {
				// ignore and continue next
			}
		}

		// try to read from META-INF
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("META-INF/" + filename);
			} catch (Exception ex) {
				// ignore and continue next
			}
		}

		// try to read from META-INF
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/META-INF/" + filename);
			} catch (Exception ex) {
				// ignore and continue next
			}
		}
		// Null when nothing matched. Callers that wrap it in a reader then fail with
		// NullPointerException.
		return is;
	}

	public static XMLProperties getInstance()
			throws Exception {
		return XMLProperties.getInstance("xml_properties.xml");
	}

	public static XMLProperties getInstance(String filename)
			throws Exception {
		// Throws NullPointerException if the resource is not on the classpath.
		return new XMLProperties(XMLProperties.getInputStream(filename, null));
	}

	public static XMLProperties getInstance(String filename, String encoding)
			throws Exception {
		if (encoding == null) {
			return new XMLProperties(new InputStreamReader(
				XMLProperties.getInputStream(filename, null)));
		}
		return new XMLProperties(
				new InputStreamReader(XMLProperties.getInputStream(filename, null), encoding));
	}

	/**
	 * @param args
	 * @category method
	 */
	public static void main(String[] args) {
		try {
			String file = null;
			String key = null;
			String attr = null;
			boolean list = false;
			boolean name = false;
			boolean map = false;
			boolean node = false;
			String encoding = null;
			// Value options take the next argument but the index is not advanced, so that value is
			// also checked as an option. The last occurrence of an option wins.
			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-f")) {
					if (args.length > i + 1) {
						file = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-key")) {
					if (args.length > i + 1) {
						key = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-attr")) {
					if (args.length > i + 1) {
						attr = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-list")) {
					list = true;
				} else if (para.equalsIgnoreCase("-name")) {
					name = true;
				} else if (para.equalsIgnoreCase("-map")) {
					map = true;
				} else if (para.equalsIgnoreCase("-node")) {
					node = true;
				} else if (para.equalsIgnoreCase("-enc")) {
					if (args.length > i + 1) {
						encoding = args[i + 1];
					}
				}
			}

			if (key == null) {
				XMLProperties.usage();
				return;
			}

			XMLProperties xml = null;
			if (file == null) {
				xml = XMLProperties.getInstance();
			} else {
				xml = new XMLProperties(file);
			}
			// This only changes the stored value. The document was already parsed, and a missing
			// -enc sets the field to null.
			xml.setEncoding(encoding);

			if (list) {
				if (node) {
					if (map) {
						// In node mode the key is treated as an XPath. Otherwise it is a
						// dot-separated path from the root.
						System.out.println("java.util.Map is : " + xml.getMapElements(key));
					}
					List nodelist = xml.selectNodes(key);
					System.out.println("node list : " + nodelist);
					if (nodelist != null) {
						for (int i = 0, isz = nodelist.size(); i < isz; i++) {
							Node n = (Node) nodelist.get(i);
							// The cast throws ClassCastException if the XPath selects attributes
							// or text.
							walkingTo((Element) n);
						}
					}
				} else {
					if (map) {
						System.out.println("java.util.Map is : " + xml.getMapProperties(key));
					}
					String[] results = null;
					if (name) {
						results = xml.getChildrenProperties(key);
					} else {
						results = xml.getProperties(key);
					}

					if (results != null) {
						System.out.println("list result is : ");
						for (int i = 0; i < results.length; i++) {
							System.out.println(results[i]);
						}
					} else {
						System.out.println("no result found");
					}
				}
			} else {
				if (attr != null) {
					System.out.println("attribute is : " + xml.getAttribute(key, attr));
				} else if (node) {
					System.out.println("result node is : " + xml.getNodeProperty(key));
				} else {
					System.out.println("result is : " + xml.getProperty(key));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

// ----------------------------------------------------------------------------
//               Public accessors and mutators.
// ----------------------------------------------------------------------------

	public static void usage() {
		System.out.println("USAGE : " + XMLProperties.class);
		System.out.println("\t-f\txml file");
		System.out.println("\t-key \tkey name");
		System.out.println("\t-attr\tget value of attribute name with key");
		System.out.println("\t-list\tresult as list");
		System.out.println("\t-name\tresult as name");
		System.out.println("\t-map\tresult as map");
		return;
	}

	public static void walkingTo(Element element) {
		if (element == null) return;
		System.out.println(element.getName() + "=" + element.getText());
		List attrs = element.attributes();
		if (attrs != null) {
			for (int i = 0, isz = attrs.size(); i < isz; i++) {
				Attribute a = (Attribute) attrs.get(i);
				System.out.println("attribute " + a.getName() + "=" + a.getStringValue());
			}
		}
		for (int i = 0, isz = element.nodeCount(); i < isz; i++) {
			Node node = element.node(i);
			if (node instanceof Element) {
				walkingTo((Element) node);
			}
		}
	}

	private void buildDocument(Reader in)
			throws Exception {
		try {
			SAXReader xmlReader = new SAXReader();
			// do not resolve external entities or DTDs
			xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputSource ins = new InputSource(in);
			// An encoding hint on a character stream is ignored by SAX, because the Reader has
			// already decoded the bytes.
			if (getEncoding() != null && getEncoding().length() > 0) {
				ins.setEncoding(getEncoding());
			}
			document = xmlReader.read(ins);
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The reader is always closed, whether parsing succeeds or fails. The caller's stream
			// is closed along with it.
			if (in != null) {
				in.close();
			}
		}
	} // end method buildDocument

// ----------------------------------------------------------------------------
//               Private helper methods.
// ----------------------------------------------------------------------------

	private String[] parsePropertyName(String name) {
		// Figure out the number of parts of the name (this indicates how deep
		// into the XML heirarchy we have to go).
		List propName = new ArrayList();
		// Use a StringTokenizer to tokenize the property name.
		StringTokenizer tokenizer = new StringTokenizer(name, ".");
		// Empty segments disappear: "a..b" gives {"a","b"}.
		while (tokenizer.hasMoreTokens()) {
			propName.add(tokenizer.nextToken());
		} // end while

		if (propName.size() > 0) {
			String[] results = new String[propName.size()];
			propName.toArray(results);
			return results;
		}
		// Null for an empty or dot-only name. Callers that index the result then throw
		// NullPointerException.
		return null;
	} // end method parsePropertyName

	/**
	 * Calls cleanup just before garbage collection.
	 */
	protected void finalize()
			throws Throwable {
		// Clears the cache and the document. The object must not be used after this.
		dispose();
		super.finalize();
	} // end method finalize

// ----------------------------------------------------------------------------
//               Overridden VersionAdapter methods.
// ----------------------------------------------------------------------------

	/**
	 * Clean up resources used by this class.
	 * @category method
	 */
	public void dispose() {
		encoding = null;
		document = null;
		if (propertyCache != null) {
			propertyCache.clear();
		}
		// After dispose(), the cached getters throw NullPointerException.
		propertyCache = null;
		super.dispose();
	} // end method dispose

	public String fetchVersion() {
		StringBuffer buffer = new StringBuffer(super.fetchVersion());

		// Reports the XMLUtility class name, not this one.
		buffer.append(XMLUtility.class);
		buffer.append("=").append("$Revision$").append("\n");

		return buffer.toString();
	} // end method fetchVersion

	/**
	 * Get the attribute of the child element within pNodeName identified by
	 * pAttributeName.<br>
	 * <br>
	 * pNodeName is a period-delimited name of child node elements of the passed
	 * object. For example, passing "foo.bar" for the pNodeName will retrieve
	 * the value of the "bar" element within the "foo" element. The results is
	 * null if no "bar" element is found.<br>
	 * @param pNodeName period-delimited node name.
	 * @param pAttributeName attribute name of the existing child node element
	 * 		within pNodeName.
	 * @return attribute found.
	 * @category method
	 */
	public String getAttribute(String pNodeName, String pAttributeName) {
		if (pNodeName == null || pAttributeName == null) return null;

		// Figure out the number of parts of the name (this indicates how deep
		// into the XML heirarchy we have to go).
		String[] propName = parsePropertyName(pNodeName);
		// Get the element of interest.
		Element element = document.getRootElement();

		for (int i = 0; i < propName.length; i++) {
			String child = propName[i];
			// element() returns only the first child with that name at each level.
			element = element.element(child);
			if (element == null) {
				// This means that the XML hierarchy did not contain the
				// specified property. In this case, no sub-properties are
				// available.
				break;
			}
		} // end for

		if (element != null) {
			return element.attributeValue(pAttributeName);
		}

		return null;
	}

	/**
	 * Get list of children element names within pNodeName.
	 * @param pNodeName
	 * @return array of element names.
	 * @category method
	 */
	public String[] getChildrenProperties(String pNodeName) {
		String[] propName = parsePropertyName(pNodeName);
		// Get the element of interest.
		Element element = document.getRootElement();
		for (int i = 0; i < propName.length; i++) {
			// Only the first match per segment is followed. Sibling elements with the same name
			// are not searched.
			element = element.element(propName[i]);
			if (element == null) {
				// This means that the XML hierarchy did not contain the
				// specified property. In this case, no sub-properties are
				// available.
				return new String[] {};
			}
		} // end for
		// Get all children of the parent.
		List children = element.elements();
		// Loop through all of the children.
		int childCount = children.size();
		// Names can repeat when children share an element name.
		String[] childrenNames = new String[childCount];
		for (int i = 0; i < childCount; i++) {
			childrenNames[i] = ((Element) children.get(i)).getName();
		} // end for
		return childrenNames;
	} // end method getChildrenProperties

	public String getEncoding() {
		return encoding;
	} // end method getEncoding

	/**
	 * @param pNode
	 * @return
	 * @category method
	 */
	public Map getMapElements(Element pNode) {
		return getMapElements(pNode, false);
	}

	/**
	 * @param pNode
	 * @return
	 * @category method
	 */
	public Map getMapElements(Element pNode, boolean pIncludeAttributes) {
		// A TreeMap orders keys alphabetically. Duplicate child names keep only the last text, and
		// a child overwrites an attribute with the same name.
		Map result = new TreeMap();
		if (pNode == null) return result;
		if (pIncludeAttributes) {
			List attrs = pNode.attributes();
			for (int i = 0, isz = attrs.size(); i < isz; i++) {
				Attribute a = (Attribute) attrs.get(i);
				result.put(a.getName(), a.getText());
			}
		}

		List children = pNode.elements();
		for (int i = 0, isz = children.size(); i < isz; i++) {
			Element e = (Element) children.get(i);
			result.put(e.getName(), e.getText());
		}
		return result;
	}

	/**
	 * @param pNodeName
	 * @return
	 * @category method
	 */
	public Map getMapElements(String pNodeName) {
		return getMapElements(pNodeName, false);
	}

	/**
	 * @param pNodeName
	 * @param pIncludeAttributes
	 * @return
	 * @category method
	 */
	public Map getMapElements(String pNodeName, boolean pIncludeAttributes) {
		// The cast throws ClassCastException if the XPath selects a non-element, such as an
		// attribute.
		return getMapElements((Element) document.selectSingleNode(pNodeName), pIncludeAttributes);
	}

	/**
	 * @param pParent
	 * @return
	 * @category method
	 */
	public Map getMapProperties(String pParent) {
		return getMapProperties(pParent, false);
	}

	/**
	 * @param pParent
	 * @param pIncludeAttributes
	 * @return
	 * @category method
	 */
	public Map getMapProperties(String pParent, boolean pIncludeAttributes) {
		String[] propName = parsePropertyName(pParent);
		// Get the element of interest.
		Element element = document.getRootElement();
		for (int i = 0; i < propName.length; i++) {
			element = element.element(propName[i]);
			if (element == null) {
				// This means that the XML hierarchy did not contain the
				// specified property. In this case, no sub-properties are
				// available.
				return new TreeMap();
			}
		} // end for

		return getMapElements(element, pIncludeAttributes);
	}

	/**
	 * Get the trimmed text of the element selected by the xpath nodeName.<br>
	 * <br>
	 * The results is null if no element is found or its text is empty.<br>
	 * <br>
	 * The results are cached for quicker reuse. However, because the property
	 * lookups are cached, properties must be changed by modifying the XML
	 * document directly and not through this API.<br>
	 * @param nodeName xpath of the node.
	 * @return value of the node.
	 * @category method
	 */
	public synchronized String getNodeProperty(String nodeName) {
		// Check the cache first.
		String value = (String) propertyCache.get(nodeName);
		// Only non-empty values are cached, so missing or blank nodes are looked up again each
		// time. The cache is shared with getProperty(), so an XPath and a dotted name that are the
		// same string share one entry.
		if (value != null) {
			return value;
		}
		// Get the element of interest.
		Element element = (Element) document.selectSingleNode(nodeName);
		if (element == null) return null;
		value = element.getTextTrim();
		if ("".equals(value)) return null;
		// Add the value to cache.
		propertyCache.put(nodeName, value);
		return value;
	}

	/**
	 * get found node's text value with node xpath.<br>
	 * @param nodeName
	 * @return value of node with name specified.
	 * @category method
	 */
	public String getNodeValue(String nodeName) {
		Node node = document.selectSingleNode(nodeName);
		if (node != null) {
			// Untrimmed and uncached, unlike getNodeProperty().
			return node.getText();
		}
		return null;
	}

	/**
	 * Returns an array of values of the child node identified by the
	 * propertyName. The actual text value of the node is returned. If no
	 * results are found, an empty array is returned.<br>
	 * <br>
	 * propertyName is a period-delimited name of child node elements of the
	 * passed object. For example, passing "foo.bar" for the propertyName will
	 * retrieve the values of the "bar" elements within the "foo" element.<br>
	 * <br>
	 * Note: text of empty content is ignored.<br>
	 * @param propertyName period-delimited name of child node element.
	 * @return array of child node values.
	 * @category method
	 */
	public String[] getProperties(String propertyName) {
		// Figure out the number of parts of the name (this indicates how deep
		// into the XML hierarchy we have to go).
		String[] propName = parsePropertyName(propertyName);
		// Get the element of interest.
		Element element = document.getRootElement();
		// Descends to the parent of the last segment. The last segment then selects all siblings
		// with that name, for example "a.b" returns the text of every b under the first a.
		for (int i = 0; i < propName.length - 1; i++) {
			element = element.element(propName[i]);
			if (element == null) {
				// This means that the XML hierarchy did not contain the
				// specified property. In this case, no sub-properties are
				// available.
				return new String[] {};
			}
		} // end for
		// Get all nodes as propertyName under the parent element.
		Iterator iter = element.elementIterator(propName[propName.length - 1]);
		List props = new ArrayList();
		while (iter.hasNext()) {
			String value = ((Element) iter.next()).getTextTrim();
			if (!"".equals(value)) {
				props.add(value); // note: text of empty content is ignored.
			}
		} // end while
		// Add the names to an array and return.
		String[] childrenNames = new String[props.size()];
		props.toArray(childrenNames);
		return childrenNames;
	} // end method getProperties

	public synchronized String getProperty(String name) {
		// Check the cache first.
		String value = (String) propertyCache.get(name);
		if (value != null) {
			return value;
		}
		// Figure out the number of parts of the name (this indicates how deep
		// into the XML heirarchy we have to go).
		String[] propName = parsePropertyName(name);
		// Get the element of interest.
		Element element = document.getRootElement();
		for (int i = 0; i < propName.length; i++) {
			// At each level only the first child with that name is followed.
			element = element.element(propName[i]);
			if (element == null) {
				// This means that the XML hierarchy did not contain the
				// specified property.
				return null;
			}
		} // end for

		value = element.getTextTrim();
		// Blank text gives null and is never cached. Changes made to the document after a value is
		// cached are not seen here.
		if ("".equals(value)) return null;
		// Add the value to cache.
		propertyCache.put(name, value);
		return value;
	} // end method getProperty

	/**
	 * delegates to dom4j's Node.<br>
	 * @param pNodeName
	 * @return
	 * @category method
	 */
	public List selectNodes(String pNodeName) {
		return document.selectNodes(pNodeName);
	}

	/**
	 * delegates to dom4j's Node.<br>
	 * @param pNodeName
	 * @return
	 * @category method
	 */
	public Node selectSingleNode(String pNodeName) {
		return document.selectSingleNode(pNodeName);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	} // end method setEncoding

}
