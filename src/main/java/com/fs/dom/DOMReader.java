/*
 * Parses XML from a stream or string into a DOM document and reduces it to nested Hashtable and
 * Vector structures. The parse path is parseXML: a namespace-aware builder with external entity
 * loading turned off where supported, an error handler that turns errors into exceptions, and then
 * DecryptTool run on the document unless the "disdecrypt" system property is set. loadXML stores
 * the parsed document in doc and hands its root to extractContent, which resets hash and calls
 * readContent, the recursive walker. Every attribute and text value passes through convert, using
 * the instance's converter and culture. getElementsByTagName queries the stored doc, so it returns
 * results only after a loadXML call.
 */
package com.fs.dom;

import com.fs.bean.util.THashtable;
import com.fs.bean.util.UnicodeUtility;
import com.fs.dev.encrypt.DecryptTool;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance keeps the last loaded document and root map, and each load replaces them. depth,
 * converter, culture and encoding are set through setters and shape how later loads read and
 * convert data.
 */
public class DOMReader extends VersionAdapter implements Serializable {

    /**
     * These are the entity forms that cleanup leaves as they are. The array is public and not
     * final, so changing its contents changes both isReserved and cleanup.
     */
    public static String[] XML_RESERVED = {"&amp;","&apos;","&quot;","&lt;","&gt;"};
    /**
     * Charset of the writers that wrap System.err for parser messages and System.out in main.
     */
    static final String outputEncoding = "UTF-8";

    /**
     * Modes for convert. NONE, like any value other than 0 or 1, returns the text unchanged.
     */
    public final static int NONE       = -1;
    public final static int UNICODE    = 0;
    public final static int NATIVE     = 1;

	/**
	 * Nesting levels that extractContent passes to readContent. At 0 the root's children are
	 * flattened into hash and the returned list stays empty.
	 */
	private int         depth      = 0;

    private Document 	doc 	   = null;
    /**
     * Map filled for the root element by extractContent and returned by reference from
     * getRootAttributes. Each extractContent call replaces it with a new map.
     */
    protected Hashtable hash       = new THashtable();;

    /**
     * When non-blank, loadXML(String) and parseXML(String) encode the string to bytes in this
     * charset before parsing.
     */
    private String      encoding  = null;
    /**
     * With the defaults NATIVE and "TH", every extracted value goes through
     * UnicodeUtility.unicodeToMS874 unless a setter changes them.
     */
    private int         converter = NATIVE;      //0 - 1
    private String      culture   = "TH";

    /**
     * Errors and fatal errors stop the parse by throwing a SAXException that carries the system
     * id, line and message. Warnings are only printed to the given writer, and parsing goes on.
     */
    private static class DOMErrorHandler implements org.xml.sax.ErrorHandler {

        private PrintWriter out;
        DOMErrorHandler(PrintWriter out) {
            this.out = out;
        }
        private String getParseExceptionInfo(SAXParseException spe)
        {
            String systemId = spe.getSystemId();

            if (systemId == null) {
                systemId = "null";
            }
            return new StringBuilder("URI=").append(systemId).append(" Line=").append(spe.getLineNumber()).append(": ").append(spe.getMessage()).toString();
        }
        public void error(org.xml.sax.SAXParseException spe) throws org.xml.sax.SAXException
        {
            String message = new StringBuilder("Error: ").append(getParseExceptionInfo(spe)).toString();
            throw new SAXException(message);
        }
        public void fatalError(org.xml.sax.SAXParseException spe) throws org.xml.sax.SAXException
        {
            String message = new StringBuilder("Fatal Error: ").append(getParseExceptionInfo(spe)).toString();
            throw new SAXException(message);
        }
        /**
         * Returns normally, so the parser continues after a warning.
         */
        public void warning(org.xml.sax.SAXParseException spe) throws org.xml.sax.SAXException
        {
            out.println(new StringBuilder("Warning: ").append(getParseExceptionInfo(spe)).toString());
        }
    }


    public DOMReader() {

    }

    public DOMReader(int depth) {
        this.depth = depth;
    }

    public DOMReader(PrintWriter out) {

    }

    public DOMReader(RelatableInterface parent) {
        super(parent);
    }

    /**
     * Escapes every '&' that does not start one of the XML_RESERVED entities, so text can be
     * reparsed as XML. For example "A&B" becomes "A&amp;B", while "A&amp;B" is returned unchanged.
     * A string with no '&' is returned as the same object.
     */
    public static String cleanup(String str) {

        StringBuffer buf = null;
        String key = "&";
        // A string without '&' skips the tokenizer and is returned as the same object.
        int idx = str.indexOf(key);
        if (idx >= 0) {
            boolean fflag = false;
            // The tokenizer returns each '&' as its own token, so the loop sees the text between
            // ampersands separately. For "A&B" the tokens are "A", "&", "B".
            StringTokenizer token = new StringTokenizer(str,key,true);
            while (token.hasMoreTokens()) {
                String item = token.nextToken();
                if (fflag) {
                    fflag = false;

                    boolean reserved = false;
                    idx = item.indexOf(";");
                    // idx > 0 needs at least one character before ';', so "&;" is escaped to
                    // "&amp;;". Only the five names in XML_RESERVED count, so a numeric reference
                    // like "&#65;" also becomes "&amp;#65;".
                    if (idx > 0) {
                        String estr = item.substring(0,idx+1);
                        if (isReserved(new StringBuilder(key).append(estr).toString())) {
                            if (buf == null) buf = new StringBuffer();
                            buf.append(key);
                            reserved = true;
                        }
                    }

                    if (!reserved) {
                        if (buf == null) buf = new StringBuffer();
                        buf.append("&amp;");
                    }
                }
                // The '&' itself is never appended here. It is written on the next pass as either
                // "&" or "&amp;".
                if (item.equals(key)) {
                    fflag = true;
                    continue;
                }
                if (buf == null) buf = new StringBuffer();
                buf.append(item);
            }
            // An '&' at the end of the string has no following token, so it is escaped here. "A&"
            // becomes "A&amp;".
            if (fflag) {
                if (buf == null) buf = new StringBuffer();
                buf.append("&amp;");
            }
            return buf.toString();
        }
        return str;
    }

    /**
     * Convert String data from Unicode to MS874 or MS874 to Unicode.
     * @param converter
     *                  UNICODE : convert to unicode data
     *                  NATIVE : convert to ms874 data
     * @param culture
     *                  TH : thai culture, MS874 conversion
     *                  VN : UTF-8 encoding/decoding
     *                  other : MS874 conversion
     */

    public static final String convert(String source, int converter, String culture) {
        // A null culture, or one other than TH or VN, falls through to the MS874 conversion.
        if (converter == NATIVE) {

            if (culture != null) {
                if (culture.equalsIgnoreCase("TH")) {
                    return UnicodeUtility.unicodeToMS874(source);
                } else
                    if (culture.equalsIgnoreCase("VN")) {
                        return UnicodeUtility.encodeUTF8(source);
                    }
            }
            return UnicodeUtility.unicodeToMS874(source);

        }
        else if (converter == UNICODE) {

            if (culture != null) {
                if (culture.equalsIgnoreCase("TH")) {
                    return UnicodeUtility.ms874ToUnicode(source);
                } else
                    if (culture.equalsIgnoreCase("VN")) {
                        return UnicodeUtility.decodeUTF8(source);
                    }
            }
            return UnicodeUtility.ms874ToUnicode(source);

        }

        // Reached when converter is neither NATIVE nor UNICODE, for example NONE.
        return source;
    }

    /**
     * Builds an empty namespace-aware document with the same factory choice as parseXML. Nothing
     * is parsed here.
     */
    public static Document createDocument() throws Exception {

        DocumentBuilderFactory dbf = getDocumentBuilderFactory();

        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            throw pce;
        }

        OutputStreamWriter errorWriter = new OutputStreamWriter(System.err,outputEncoding);
        db.setErrorHandler(new DOMErrorHandler(new PrintWriter(errorWriter,true)));

        Document document = null;

        try {

            document = db.newDocument();

        }
        catch (Exception ex) {
            throw ex;
        }
        return document;
    }

    public static DocumentBuilderFactory getDocumentBuilderFactory() throws Exception {
        DocumentBuilderFactory dbf = null;
        // The Crimson factory is loaded by name through reflection, so the call throws if that
        // class is not on the classpath.
        if (isCrimson() == true) {

            // this works for Apache Crimson package
            Class clazz = Class.forName("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl");
            dbf = (DocumentBuilderFactory)clazz.newInstance();

        } else {

            // default JAXP factory
            dbf = DocumentBuilderFactory.newInstance();

        }

        return dbf;
    }

    public static boolean isCrimson() {
        // Gives true only when the "document.builder" property is "crimson", ignoring case and
        // surrounding spaces. An unset property defaults to "" and gives false.
        String builder = System.getProperty("document.builder","");
        if (builder == null || !"crimson".equalsIgnoreCase(builder.trim()))
            return false;
        else
            return true;
    }

    /**
     * Exact, case-sensitive match, so "&AMP;" is not reserved.
     */
    public static boolean isReserved(String str) {
        int isz = XML_RESERVED.length;
        for (int i=0;i<isz;i++) {
            if (str.equals(XML_RESERVED[i])) return true;
        }
        return false;
    }


    /**
     * The arguments are the XML file, an optional tag name and an optional depth. The file is
     * loaded with that depth, and if a tag is given the list is replaced by getElementsByTagName
     * results at the same depth. It then prints the root map, the list and each numbered entry.
     */
    public static void main(String[] args) {
        try {
            if (args.length > 0) {

                String infile  = args[0];
                String tagname = null;
                int    depth   = 0;

                if (args.length > 1)
                    tagname = args[1];

                // A non-numeric depth throws NumberFormatException, which the outer catch prints.
                if (args.length > 2)
                    depth = Integer.parseInt(args[2]);


                try {

                    FileInputStream file = new FileInputStream(infile);

                    DOMReader dom = new DOMReader(depth);
                    Vector vec = dom.loadXML(file);

                    if (tagname != null && tagname.length() > 0) {
                        vec = dom.getElementsByTagName(tagname,depth);
                    }

                    System.out.println(dom.getRootAttributes());
                    System.out.println(vec);

                    int     isz = vec.size();
                    for (int i=0; i<isz; i++) {
                        System.out.println(new StringBuilder().append(i).append(".").append(vec.elementAt(i)).toString());
                    }

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {

                // This branch is reached only when args is empty.
                System.out.println(new StringBuilder().append("USAGE ").append(DOMReader.class).append(" xml-file tag-name").toString());
                if (args.length <= 0) return;

                OutputStreamWriter outWriter = new OutputStreamWriter(System.out, outputEncoding);
                DOMReader aread = new DOMReader(new PrintWriter(outWriter,true));

                StringBuffer xml = null;
                xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?> ");
                xml.append("<messages>");
                xml.append("	<message code=\"001\" type=\"error\">");
                xml.append("		<body>");
                xml.append("			<english>Invalid Input</english>");
                xml.append("			<thai>input incorrect</thai>");
                xml.append("		</body>");
                xml.append("	</message>");
                xml.append("	<message code=\"002\" type=\"error\">");
                xml.append("		<body>");
                xml.append("			<english>Saving Error</english>");
                xml.append("			<thai>error save</thai>");
                xml.append("		</body>");
                xml.append("	</message>");
                xml.append("</messages>");

                aread.setDepth(2);

                xml = new StringBuffer();
                xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                xml.append("<root>");
                xml.append("	<tctl>");
                xml.append("		<row>");
                xml.append("			<custcode>001 A&amp;B</custcode>");
                xml.append("			<account>100-001</account>");
                xml.append("		</row>");
                xml.append("		<row>");
                xml.append("			<custcode>002</custcode>");
                xml.append("			<account>200-002</account>");
                xml.append("		</row>");
                xml.append("	</tctl>");
                xml.append("</root>");


                // With depth 2, the root's rows become nested tables. "&amp;" in custcode is
                // decoded by the parser to "&".
                aread.loadXML(xml.toString());
                Vector list = aread.getElementsByTagName("tctl",1);
                System.out.println(list);

                Hashtable that = (Hashtable)list.elementAt(0);
                System.out.println(that);

                Vector vec = (Vector)that.get("tctl");
                System.out.println(vec);

            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shifts each char in 0x00A1..0x00FB up by 0x0D60 into the Thai block: 0x00A1 becomes 0x0E01.
     * All other chars are kept, and null returns null.
     */
    public static String MS874ToUnicode(String str) {
        if (str == null) return null;
        StringBuffer strTemp = new StringBuffer(str);
        for (int i =0; i < str.length();i++){
            int code = strTemp.charAt(i);
            if (0x00A1 <= code && code <= 0x00FB)
                strTemp.setCharAt(i, (char)(code + (0x0E00-0x00A0)));
        }
        return strTemp.toString();
    }

    /**
     * Reverse of MS874ToUnicode. Chars in 0x0E01..0x0E5B move down by 0x0D60 (0x0E01 to 0x00A1),
     * and other chars are kept.
     */
    public static String UnicodeToMS874(String str) {
        if (str == null) return null;
        StringBuffer strTemp = new StringBuffer(str);
        for (int i =0; i < str.length();i++){
            int code = strTemp.charAt(i);
            if (0x0E01 <= code && code <= 0x0E5B)
                strTemp.setCharAt(i, (char)(code - (0x0E00-0x00A0)));
        }
        return strTemp.toString();
    }

    /**
     * Clearing hash also empties any map a caller got from getRootAttributes, because the same
     * object was returned.
     */
    protected void finalize() throws Throwable {
        if (hash != null) hash.clear();
        doc 	 = null;
        hash     = null;
        encoding = null;
        culture  = null;
        super.finalize();
    }

    /**
     * Passing false does nothing. It does not switch the mode back.
     */
    public void convertToMS874(boolean flag) {
        if (flag) setConverter(NATIVE);
    }

    public void convertToUnicode(boolean flag) {
        if (flag) setConverter(UNICODE);
    }

    public Vector extractContent(Document document) {
        if (document == null) return null;
        return extractContent(document.getDocumentElement());
    }

    /**
     * The root's attributes and the direct values reach hash (see getRootAttributes). The returned
     * list gets records only when depth is at least 1. Example at depth 0: <root
     * a="1"><x>v</x></root> gives hash {a=1, x=v} and an empty list.
     */
    public Vector extractContent(Node node) {

        if (node == null) return null;

        Vector result  = new Vector();
        this.hash = new THashtable();
        readContent(node, getDepth(), result, this.hash);

        return result;
    }

    /**
     * Appends this class and its revision tag, plus a newline, to the chain built by
     * VersionAdapter.
     */
    public String fetchVersion() {
        return new StringBuilder().append(super.fetchVersion()).append(DOMReader.class).append("=$Revision: 1.5 $").append('\n').toString();
    }

    public int getConverter() {
        return this.converter;
    }

    public String getCulture() {
        return this.culture;
    }

    public int getDepth() {
        return this.depth;
    }

    public Vector getElementsByTagName(String tagName) {

        return getElementsByTagName(tagName, 0);
    }

    /**
     * Matches elements at any level of the loaded document, in document order. It returns an empty
     * list for a null or empty tag, or before any loadXML call. The depth parameter shadows the
     * field.
     */
    public Vector getElementsByTagName(String tagName, int depth) {

        Vector result = new Vector();

        if (tagName == null || tagName.equals("") || this.doc == null) {
            return result;
        }

        NodeList nl = this.doc.getElementsByTagName(tagName);

        if (nl != null) {

            Node itemnode = null;
            int isz = nl.getLength();
            for (int i=0; i<isz; i++) {

                itemnode = nl.item(i);
                Hashtable ahat = new THashtable();// tag hashtable.

                // Each record maps the element's attributes, plus its own name to the list of its
                // child records. That put replaces any text value stored under the same name
                // during readContent.
                if (depth > 0) {
                    Vector elem = new Vector();
                    readContent(itemnode, depth, elem, ahat);
                    ahat.put(itemnode.getNodeName(), elem);
                }
                else {
                    // At level 0 readContent never adds to result, so each match gives one flat
                    // map: its attributes, each child element's first value, and its own trimmed
                    // text under its own name. A negative depth returns at once, leaving an empty
                    // map.
                    readContent(itemnode, depth, result, ahat);
                }
                result.addElement(ahat);
            }
            return result;

        }
        else {
            return result;
        }
    }

    public String getEncoding() {
        return this.encoding;
    }

    public Hashtable getRootAttributes() {
        return this.hash;
    }

    public Vector loadXML(InputStream is) throws Exception {
        return loadXML(new InputSource(is));
    }

    private Vector loadXML(InputSource is) throws Exception {

        Vector result = new Vector();

        // If parsing throws, the assignment does not happen and doc keeps the previous document.
        this.doc = parseXML(is);

        if (this.doc != null) {
            result = extractContent(this.doc.getDocumentElement());
        }

        return result;
    }

    /**
     * <code>loadXML</code>
     *
     * @param xml a <code>String</code> value
     * @return a <code>Vector</code> value
     * @exception Exception if an error occurs
     */
    public Vector loadXML(String xml) throws Exception {

        InputSource is = null;

        // Bytes use the configured encoding if one is set; otherwise the text is read as
        // characters, so whatever encoding its declaration names does not matter.
        if (getEncoding() != null && !getEncoding().trim().equals("")) {
            is = new InputSource(new ByteArrayInputStream(xml.getBytes(getEncoding())));
        }
        else {
            is = new InputSource(new StringReader(xml));
        }

        return loadXML(is);

    }

    /**
     * <code>parseXML</code>
     *
     * @param is an <code>InputStream</code> value
     * @return a <code>Document</code> value
     * @exception Exception if an error occurs
     */
    public Document parseXML(InputStream is) throws Exception {
        return parseXML(new InputSource(is));
    }

    /**
     * Each call builds a new factory and builder, so no parser state is carried between parses.
     */
    private Document parseXML(InputSource is) throws Exception {

        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        dbf.setNamespaceAware(true);

        // keep external entities and DTDs from being fetched
        try {
            // All three calls share one try, so if one feature is rejected, the ones after it are
            // not set.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException | AbstractMethodError ex) {
            // parser does not support these features
        }

        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            throw pce;
        }

        OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, outputEncoding);
        db.setErrorHandler(new DOMErrorHandler(new PrintWriter(errorWriter,true)));

        Document document = null;

        try {
            document = db.parse(is);
        }
        catch (org.xml.sax.SAXException se) {
            throw se;
        }
        catch (Exception ex) {
            throw ex;
        }

        // Any value of "disdecrypt", even an empty one, skips decryption. Otherwise decryption
        // runs before loadXML extracts content, so extracted values reflect its result. Its
        // failures are printed and the document is returned anyway.
        String disable = System.getProperty("disdecrypt");

        if (disable == null) {
            try {
                DecryptTool tool = new DecryptTool();
                tool.decrypt(document);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return document;
    }

    /**
     * <code>parseXML</code>
     *
     * @param xml a <code>String</code> value
     * @return a <code>Document</code> value
     * @exception Exception if an error occurs
     */
    public Document parseXML(String xml) throws Exception {

        // Unlike loadXML(String), this does not store the result in doc or extract content, so
        // getElementsByTagName will not see it.
        InputSource is = null;
        if (getEncoding() != null && !getEncoding().trim().equals("")) {
            is = new InputSource(new ByteArrayInputStream(xml.getBytes(getEncoding())));
        }
        else {
            is = new InputSource(new StringReader(xml));
        }

        return parseXML(is);
    }

    /**
     * <code>readContent</code>
     *
     * @param node a <code>Node</code> value
     * @param level an <code>int</code> value
     * @param alist a <code>Vector</code> value
     * @param ahash a <code>Hashtable</code> value
     */
    public void readContent(Node node, int level, Vector alist, Hashtable ahash) {

        // Fills ahash with node's attributes and text, and walks child elements down to level
        // steps. Children at level 1 or more become their own maps, and children at level 0 become
        // string values. The null and negative checks end the recursion without error.
        int isz = 0;
        int ksz = 0;

        if (node == null) return;
        if (level < 0) return;
        if (alist == null) return;
        if (ahash == null) return;

        if (node.getNodeType() == Node.ELEMENT_NODE) {
            ksz = node.getAttributes().getLength();
            for (int k=0; k<ksz; k++) {
                Node attr = node.getAttributes().item(k);
                String value = attr.getNodeValue();
                value = convert(value, getConverter(), getCulture());

                if (value == null) {
        			value = "";
    			}

                // Top-level attribute values are trimmed here, while nested records keep them
                // untrimmed (see below).
                ahash.put(attr.getNodeName(), value.trim());
            }
        }

        isz = node.getChildNodes().getLength();
        for (int i=0; i<isz; i++) {
            Node itemnode = node.getChildNodes().item(i);
            // Text is stored under node's own name, and each text child overwrites the last.
            // Whitespace between elements therefore often leaves "" under that name: in the main
            // sample, the tctl record gets "tctl" = "".
            if (itemnode.getNodeType() == Node.TEXT_NODE) {

                String value = itemnode.getNodeValue();
                value = convert(value, getConverter(), getCulture());

                if (value == null) {
        			value = "";
    			}

                ahash.put(itemnode.getParentNode().getNodeName(), value.trim());
            }
            if (itemnode.getNodeType() == Node.ELEMENT_NODE) {

                if (level >= 1) {

                    Hashtable itemhash = new THashtable();
                    // The caller has already put a Vector under each child name in ahash, so
                    // repeated children such as the two rows collect in one shared list. Only
                    // names without a list go to alist.
                    Object named = ahash.get(itemnode.getNodeName());
                    if (named instanceof Vector) ((Vector)named).addElement(itemhash);
                    else alist.addElement(itemhash);

                    if (itemnode.getNodeType() == Node.ELEMENT_NODE) {
                        ksz = itemnode.getAttributes().getLength();
                        for (int k=0; k<ksz; k++) {
                            Node attr = itemnode.getAttributes().item(k);
                            String value = attr.getNodeValue();
                            value = convert(value, getConverter(), getCulture());

                            if (value == null) {
                    			value = "";
            				}

                            // Unlike the top-level attributes, these values are not trimmed.
                            itemhash.put(attr.getNodeName(), value);
                        }
                    }

                    // Every distinct child element name gets its own list in itemhash first. The
                    // recursion adds each child record to the list under that child's name.
                    Vector elmlist = null;
                    // elmlist ends as the list of the last child element, and the recursion only
                    // uses it as a non-null alist. An element with no child elements leaves it
                    // null, so the recursion returns at once and the element's text is lost: at
                    // depth 1, <x k="1">v</x> gives only {k=1}.
                    int jsz = itemnode.getChildNodes().getLength();

                    for (int j=0; j<jsz; j++) {
                        Node elmnode = itemnode.getChildNodes().item(j);
                        if (elmnode.getNodeType() == Node.ELEMENT_NODE) {

                            elmlist = (Vector)itemhash.get(elmnode.getNodeName());
                            if (elmlist == null) {
                                elmlist = new Vector();
                                itemhash.put(elmnode.getNodeName(), elmlist);
                            }
                        }
                    }

                    readContent(itemnode, level-1, elmlist, itemhash);
                }
                else {
                    // At level 0 a child is reduced to its first child's value. This replaces any
                    // list the caller put under that name, which is how row leaves like custcode
                    // end up as strings. An empty element maps to "".
                    Node txtnode = itemnode.getFirstChild();
                    if (txtnode != null) {
                        String value = txtnode.getNodeValue();
                        value = convert(value, getConverter(), getCulture());
        				if (value == null) {
        					value = "";
        				}
                        ahash.put(itemnode.getNodeName(), value.trim());
                    }
                    else {
                        ahash.put(itemnode.getNodeName(), "");
                    }
                }
            }
        }
    }

    /**
     * Any int is accepted; values other than UNICODE and NATIVE make convert return text
     * unchanged.
     */
    public void setConverter(int convert) {
        this.converter = convert;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Only the String overloads of loadXML and parseXML read this. Streams are decoded by the
     * parser itself.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
