/*
 * Keeps string properties in a Hashtable and writes them into an XML document loaded from a file
 * or a classpath resource. A document must be loaded first with open or openResource. On write or
 * saveAs, createElement merges every stored property into that document as a tag of the same name,
 * and then DOMWriter writes the document to the stream. getProperty reads only the Hashtable,
 * never the loaded document. main opens the document named by -f, sets two fixed properties, and
 * saves to the -s target if one is given.
 */
package com.fs.bean.setup;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * XML Setup.
 *
 */
public class XMLFile extends VersionAdapter implements Serializable {

	/**
	 * @param args java.lang.String[]
	 */
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				boolean openAsResource = false;
				String asfile = null;
				XMLFile config = new XMLFile();
				int i = 0;
				for (int c=args.length; i<c; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-f")) { 
						if (args.length > i+1) {
							config.setFilename(args[i+1]);
						}		
					}
					else if (para.equalsIgnoreCase("-s")) { 
						if (args.length > i+1) {
							asfile = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-rs")) {
						openAsResource = true;
					}
				}
				// With -rs, a missing resource leaves no document loaded, so the save below throws
				// "Document do not opened".
				if (openAsResource)
					config.openResource();
				else
					config.open();
				// Thai : char encoding
				config.setProperty("LANGUAGE_ENCODING", "windows-874");
				config.setProperty("TSO_KEY", "TSO");
				// The properties reach the document only at this point, because saveAs merges them
				// in before writing.
				if (asfile != null) config.saveAs(asfile);
			}
			else {
				System.out.println("USAGE : " + XMLFile.class);
				System.out.println("\t-f input file");
				System.out.println("\t-s save as file");
				System.out.println("\t-rs open as resource");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes each map entry into the document: updates the text of an
	 * existing tag or appends a new tag to the document element.
	 */
	protected void createElement(Map map, Document doc) throws Exception {
		// The Hashtable is non-null from construction and is only cleared in finalize, so this
		// guard matters only after finalization.
		if (hat == null) return;
		if (doc == null) return;
		for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
			Object key = it.next();
			Object value = map.get(key);
			boolean find = false;
			// if exist : replace the text of the tag
			NodeList list = doc.getElementsByTagName(key.toString());
			// Only the first element with a matching tag name is considered, wherever it sits in
			// the tree.
			if (list != null && list.getLength() > 0) {
				Node node = list.item(0);
				if (node != null && node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					node = node.getFirstChild();
					if (node != null && node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
						Text text = (org.w3c.dom.Text)node;
						text.setNodeValue(value.toString());
						find = true;
					}
				}
			}
			// else : create tag
			if (!find) {
				// This branch also runs when the first matching element exists but its first child
				// is not text. For example, an empty <A/> keeps its place and a second <A>x</A> is
				// appended under the root element.
				Node node = doc.createElement(key.toString());
				org.w3c.dom.Text text = doc.createTextNode(value.toString());
				node.appendChild(text);
				doc.getDocumentElement().appendChild(node);
			}
		}
	}

	protected void finalize() throws Throwable {
		if (hat != null) hat.clear();
		hat = null;
		filename = null;
		doc = null;
		writer = null;
		super.finalize();
	}

	public Enumeration elements() {
		return hat.elements();
	}

	public String fetchVersion() {
		return super.fetchVersion() + XMLFile.class + "=$Revision: 1.1 $\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String getFilename() {
		return this.filename;
	}
	/**
	 * @return java.lang.String
	 */
	public String getProperty(String key) {
		// Returns null for a key that was never set.
		return (String)hat.get(key);
	}
	/**
	 * @return com.fs.dom.DOMWriter
	 */
	public DOMWriter getWriter() {
		// The writer is created on first use and then reused, for both loading and writing.
		if (writer == null) writer = new DOMWriter();
		return writer;
	}

	public Enumeration keys() {
		return hat.keys();
	}
	/**
	 * @return org.w3c.dom.Document
	 * @exception java.lang.Exception if the document cannot be loaded
	 */
	public Document loadXML(InputStream in) throws Exception {
		return getWriter().loadXML(in);
	}

	public void open() throws Exception {
		open(getFilename());
	}

	public void open(String filename) throws Exception {
		doc = loadXML(new FileInputStream(filename));		
	}

	public URL openResource() throws Exception {
		return openResource(getFilename());
	}

	public URL openResource(String filename) throws Exception {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		URL url = classLoader.getResource(filename);
		// If the resource is not found, the method returns null and keeps any previously loaded
		// document.
		if (url != null) {
			doc = loadXML(url.openStream());
		}
			
		return url;
	}

	public void saveAs(URL url) throws Exception {
		if (url == null) return;	
		System.out.println("save as " + url);
		// Writes to the URL's path component as a local file.
		write(new FileOutputStream(url.getFile()));
	}

	public void saveAs(String asfilename) throws Exception {
		System.out.println("save as " + asfilename);
		write(new FileOutputStream(asfilename));
	}
	/**
	 * @param newLookupKeyFilename java.lang.String
	 */
	public void setFilename(String newLookupKeyFilename) {
		this.filename = newLookupKeyFilename;
	}

	public void setProperty(String key, String value) {
		if (key == null) return;
		// A Hashtable rejects null values, so a null is stored as an empty string. A null key is
		// ignored.
		if (value == null) value = "";
		hat.put(key, value);
	}

	public void write() throws Exception {
		write(new FileOutputStream(getFilename()));
	}

	public void write(OutputStream out) throws Exception {
		if (out == null) return;
		if (doc == null)
			throw new Exception("Document do not opened");
		// The merge changes the loaded document itself, so repeated writes carry the accumulated
		// tags and values.
		createElement(hat, doc);
		getWriter().setOutputStream(out);
		getWriter().write(doc);
	}
	
	private Hashtable hat = new Hashtable();
	private String filename = null;
	private Document doc = null;
	private DOMWriter writer = null;
}
