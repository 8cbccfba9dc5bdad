/*
 * Serializes a DOM tree to tab-indented XML text, and converts one XML file from the command line.
 * Two parallel recursive writeContent methods, one for a PrintStream and one for a Writer, write
 * each element. They pass attribute values and text through DOMReader.convert with the stored
 * converter and culture, then escape them with parseXML. write and writeStream put an XML
 * declaration for the configured encoding in front of that output, send both to the output stream
 * set beforehand, and close it; saveAs opens a file stream and calls write. The public
 * writeContent overloads write no declaration.
 */
package com.fs.dom;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMWriter extends VersionAdapter implements Serializable
{

  /**
   * Converter code handed, together with culture, to DOMReader.convert for every attribute value
   * and text node written.
   */
  private int converter = DOMReader.NONE;

  private String culture = "TH";

  /**
   * Charset of the writer and the name written into the XML declaration; write and writeStream
   * replace a null here with UTF-8 and store it back.
   */
  private String encoding = "UTF-8";

  /**
   * Target of write and writeStream: both return without output when it is null, and both close it
   * at the end, so it must be set again before each call.
   */
  private OutputStream output = null;

  public DOMWriter()
  {
    super();
  }

  public DOMWriter(RelatableInterface parent)
  {
    super(parent);
  }

  /**
   * -e is applied to the writer as soon as it is read. With -s the loaded tree is written with a
   * declaration in that encoding; without -s it is printed to the console with no declaration.
   */
  public static void main(String[] args)
  {
    try {
      if (args.length > 0) {
        String infile = null;
        String asfile = null;
        DOMWriter writer = new DOMWriter();
        for (int i = 0, isz = args.length; i < isz; i++) {
          String para = args[i];
          if (para.equalsIgnoreCase("-f")) {
            if (args.length > (i + 1)) {
              infile = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-s")) {
            if (args.length > (i + 1)) {
              asfile = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-e")) {
            if (args.length > (i + 1)) {
              writer.setEncoding(args[i + 1]);
            }
          }
        }
        if (infile != null) {
          Document doc = writer.loadXML(new FileInputStream(infile));
          if (asfile != null) {
            System.out.println("save as " + asfile);
            writer.setOutputStream(new FileOutputStream(asfile));
            writer.write(doc);
          }
          else {
            StringWriter sw = new StringWriter();
            writer.writeContent(doc, sw);
            System.out.println(sw);
          }
        }
      }
      else {
        System.out.println("USAGE : " + DOMWriter.class);
        System.out.println("\t-f file-name");
        System.out.println("\t-s save as");
        System.out.println("\t-e encoding");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Escapes the XML special characters of the given text.
   */
  public static String parseXML(String xml)
  {
    if (xml == null) {
      return "";
    }
    StringBuffer buf = new StringBuffer();

    // The delimiters are returned as tokens, so each special character arrives as its own token
    // and is replaced. All other text passes through unchanged. For example, a<b&c becomes
    // a&lt;b&amp;c.
    StringTokenizer token = new StringTokenizer(xml, "'\"><&", true);
    while (token.hasMoreTokens()) {
      String key = token.nextToken();
      if (key.equals("'")) {
        buf.append("&apos;");
      }
      else if (key.equals("\"")) {
        buf.append("&quot;");
      }
      else if (key.equals(">")) {
        buf.append("&gt;");
      }
      else if (key.equals("<")) {
        buf.append("&lt;");
      }
      else if (key.equals("&")) {
        buf.append("&amp;");
      }
      else {
        buf.append(key);
      }
    }
    // The buffer is empty only for empty input, in which case that input is returned unchanged.
    if (!buf.toString().equals("")) {
      return buf.toString();
    }
    return xml;

  }

  protected void finalize() throws Throwable
  {
    culture = null;
    encoding = null;
    output = null;
    super.finalize();
  }

  /**
   * Writes one element at depth level: level tabs, the start tag with its attributes converted and
   * escaped, its children one level deeper, then the end tag and a line break.
   */
  protected void writeContent(Element root, PrintStream ps, int level) throws Exception
  {
    if (root == null) {
      return;
    }
    int i, isz;
    for (i = 0; i < level; i++) {
      ps.print("\t");
    }
    ps.print("<" + root.getNodeName());
    if (root.getNodeType() == Node.ELEMENT_NODE) {
      for (int k = 0, ksz = root.getAttributes().getLength(); k < ksz; k++) {
        Node attr = root.getAttributes().item(k);
        String value = attr.getNodeValue();
        value = DOMReader.convert(value, getConverter(), getCulture());
        if (value == null) {
          value = "";
        }
        ps.print(" " + attr.getNodeName() + "=\"" + parseXML(value) + "\"");
      }
    }
    NodeList children = root.getChildNodes();
    int length = children.getLength();
    // The start tag stays open on the same line only when the element has at most one child and
    // that child has at most one child, so <a>text</a> stays on one line. For <a><b>x</b></a>, b's
    // tab follows <a> on the same line, and </a> starts a new line with no indent.
    if (length > 1) {
      ps.println(">");
    }
    else {
      Node fnode = root.getFirstChild();
      if ((fnode != null) && (fnode.getChildNodes().getLength() > 1)) {
        // The grandchild count is used for the end tag, so that tag is indented to match the line
        // break just written.
        length = fnode.getChildNodes().getLength();
        ps.println(">");
      }
      else {
        ps.print(">");
      }
    }
    level += 1;
    for (i = 0, isz = children.getLength(); i < isz; i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        writeContent((Element) child, ps, level);
      }
      else if (child.getNodeType() == Node.TEXT_NODE) {
        String value = child.getNodeValue();
        value = DOMReader.convert(value, getConverter(), getCulture());
        if (value == null) {
          value = "";
        }
        // Trimming empties whitespace-only text nodes, so indentation from the parsed source does
        // not appear beside the tabs written here.
        value = value.trim();
        ps.print(parseXML(value));
      }
      else if (child.getNodeType() == Node.COMMENT_NODE) {
        String value = child.getNodeValue();
        ps.print("<!--");
        ps.print(parseXML(value));
        ps.println("-->");
      }
    }
    if (length > 1) {
      for (i = 0; i < (level - 1); i++) {
        ps.print("\t");
      }
    }
    ps.println("</" + root.getNodeName() + ">");
  }

  /**
   * Same layout as the PrintStream version, but line breaks are written as \n rather than the
   * platform line separator that println uses.
   */
  protected void writeContent(Element root, Writer wr, int level) throws Exception
  {
    if (root == null) {
      return;
    }
    int i, isz;
    for (i = 0; i < level; i++) {
      wr.write("\t");
    }
    wr.write("<" + root.getNodeName());
    if (root.getNodeType() == Node.ELEMENT_NODE) {
      for (int k = 0, ksz = root.getAttributes().getLength(); k < ksz; k++) {
        Node attr = root.getAttributes().item(k);
        String value = attr.getNodeValue();
        value = DOMReader.convert(value, getConverter(), getCulture());
        if (value == null) {
          value = "";
        }
        wr.write(" " + attr.getNodeName() + "=\"" + parseXML(value) + "\"");
      }
    }
    NodeList children = root.getChildNodes();
    int length = children.getLength();
    if (length > 1) {
      wr.write(">");
      wr.write("\n");
    }
    else {
      Node fnode = root.getFirstChild();
      if ((fnode != null) && (fnode.getChildNodes().getLength() > 1)) {
        length = fnode.getChildNodes().getLength();
        wr.write(">");
        wr.write("\n");
      }
      else {
        wr.write(">");
      }
    }
    level += 1;
    for (i = 0, isz = children.getLength(); i < isz; i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        writeContent((Element) child, wr, level);
      }
      else if (child.getNodeType() == Node.TEXT_NODE) {
        String value = child.getNodeValue();
        value = DOMReader.convert(value, getConverter(), getCulture());
        if (value == null) {
          value = "";
        }
        value = value.trim();
        wr.write(parseXML(value));
      }
      else if (child.getNodeType() == Node.COMMENT_NODE) {
        String value = child.getNodeValue();
        wr.write("<!--");
        wr.write(parseXML(value));
        wr.write("-->");
        wr.write("\n");
      }
    }
    if (length > 1) {
      for (i = 0; i < (level - 1); i++) {
        wr.write("\t");
      }
    }
    wr.write("</" + root.getNodeName() + ">");
    wr.write("\n");
  }

  public String fetchVersion()
  {
    return super.fetchVersion() + DOMWriter.class + "=$Revision: 1.4 $\n";
  }

  public int getConverter()
  {
    return converter;
  }

  public String getCulture()
  {
    return culture;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public OutputStream getOutputStream()
  {
    return output;
  }

  public Document loadXML(InputStream is) throws Exception
  {
    DOMReader reader = new DOMReader();
    return reader.parseXML(is);
  }

  public Document loadXML(String xml) throws Exception
  {
    if (xml == null) {
      return null;
    }
    // The string is read as characters, so whatever encoding its declaration names does not
    // matter.
    return new DOMReader().parseXML(xml);
  }

  /**
   * Replaces the stored output stream with a new file stream, which write closes when it finishes.
   */
  public void saveAs(Document document, String filename) throws Exception
  {
    System.out.println("save as " + filename);
    FileOutputStream fos = new FileOutputStream(filename);
    setOutputStream(fos);
    write(document);

  }

  public void setConverter(int convert)
  {
    converter = convert;
  }

  public void setCulture(String culture)
  {
    this.culture = culture;
  }

  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  public void setOutputStream(OutputStream output)
  {
    this.output = output;
  }

  /**
   * Wraps the output stream in a buffered writer for the encoding, writes the declaration and then
   * the tree from depth 0, and closes the writer, which also closes the stream. A blank encoding
   * falls back to the platform default charset, and an unknown name makes the OutputStreamWriter
   * constructor throw.
   */
  public void write(Document document) throws Exception
  {
    if (getOutputStream() == null) {
      return;
    }
    if (document == null) {
      throw new Exception("Document is null");
    }
    if (encoding == null) {
      encoding = "UTF-8";
    }
    BufferedWriter wr = null;
    if ((encoding != null) && !encoding.trim().equals("")) {
      wr = new BufferedWriter(new OutputStreamWriter(getOutputStream(), encoding));
    }
    else {
      wr = new BufferedWriter(new OutputStreamWriter(getOutputStream()));
    }
    wr.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
    Element root = document.getDocumentElement();
    writeContent(root, wr, 0);
    wr.close();
  }

  /**
   * Writes from the document element at depth 0 with no declaration and leaves the stream open; a
   * null document throws.
   */
  public void writeContent(Document document, PrintStream ps) throws Exception
  {
    if (document == null) {
      throw new Exception("Document is null");
    }
    Element root = document.getDocumentElement();
    writeContent(root, ps, 0);
  }

  public void writeContent(Document document, Writer wr) throws Exception
  {
    if (document == null) {
      throw new Exception("Document is null");
    }
    Element root = document.getDocumentElement();
    writeContent(root, wr, 0);
  }

  public void writeContent(Element root, PrintStream ps) throws Exception
  {
    writeContent(root, ps, 0);
  }

  public void writeContent(Element root, Writer wr) throws Exception
  {
    writeContent(root, wr, 0);
  }

  /**
   * PrintStream counterpart of write, with println line breaks. A non-blank encoding the platform
   * does not know makes the PrintStream constructor throw, and closing the PrintStream also closes
   * the output stream.
   */
  public void writeStream(Document document) throws Exception
  {
    if (getOutputStream() == null) {
      return;
    }
    if (document == null) {
      throw new Exception("Document is null");
    }
    if (encoding == null) {
      encoding = "UTF-8";
    }
    PrintStream ps = !encoding.trim().equals("") ? new PrintStream(getOutputStream(), false, encoding)
        : new PrintStream(getOutputStream());
    ps.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    Element root = document.getDocumentElement();
    writeContent(root, ps, 0);
    ps.close();
  }
}
