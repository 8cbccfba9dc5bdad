/*
 * Stores an XML DOM tree as rows of one relational table, keyed by a category string, and rebuilds
 * it from those rows. saveDocument prepares an insert and hands it to the recursive saveContent,
 * which gives every element and attribute row an id taken from a shared Counter, so each row's
 * parent id points at a row inserted earlier. loadDocument reads one category's rows ordered by id
 * and reattaches elements and attributes through a map from id to element; deleteDocument removes
 * the category's rows. main drives these from the command line, over an explicit JDBC connection
 * or the default DBConnection.
 */
package com.fs.dom;

import com.fs.bean.misc.DBConnection;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DOMSaver extends VersionAdapter implements Serializable
{

  /**
   * Mutable int tally shared through one saveContent recursion: it sums the affected-row counts,
   * and saveContent also derives each child element's id from it, so it must not be reset during a
   * save.
   */
  public class Counter
  {
    private int counter = 0;

    public Counter()
    {
      super();
    }

    public void decrease()
    {
      decrease(1);
    }

    public void decrease(int decrement)
    {
      counter -= decrement;
    }

    public int getCounter()
    {
      return counter;
    }

    public void increase()
    {
      increase(1);
    }

    public void increase(int increment)
    {
      counter += increment;
    }

    public void reset()
    {
      counter = 0;
    }

    public void setCounter(int counter)
    {
      this.counter = counter;
    }
  }

  private String category = null;

  /**
   * Table name concatenated into every insert, select and delete statement; every constructor
   * except the two taking an explicit table name sets it to xml.
   */
  private String table = null;

  public DOMSaver()
  {
    this(null, null, "xml");
  }

  public DOMSaver(RelatableInterface parent)
  {
    this(parent, null, "xml");
  }

  /**
   * The handler argument becomes the category, and the table is xml.
   */
  public DOMSaver(RelatableInterface parent, String handler)
  {
    this(parent, handler, "xml");
  }

  public DOMSaver(RelatableInterface parent, String category, String tableName)
  {
    super(parent);
    setCategory(category);
    setTable(tableName);
  }

  public DOMSaver(String handler)
  {
    this(handler, "xml");
  }

  public DOMSaver(String cat, String tableName)
  {
    super();
    setCategory(cat);
    setTable(tableName);
  }

  /**
   * Each flag takes its value from the next argument, and a flag given last leaves its value null.
   * With -f the file is parsed with the -t converter and saved under -c. Without -f but with -c,
   * the category is deleted when -a is d or delete, and otherwise loaded and written to the -s
   * file or the console.
   */
  public static void main(String[] args)
  {

    try {
      if (args.length > 0) {
        String filename = null;
        String category = null;
        String saveas = null;
        String driver = null;
        String url = null;
        String user = null;
        String password = null;
        int converter = DOMReader.NATIVE;
        String action = null;
        for (int i = 0, isz = args.length; i < isz; i++) {
          String para = args[i];
          if (para.equalsIgnoreCase("-f")) {
            if (args.length > (i + 1)) {
              filename = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-c")) {
            if (args.length > (i + 1)) {
              category = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-s")) {
            if (args.length > (i + 1)) {
              saveas = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-d")) {
            if (args.length > (i + 1)) {
              driver = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-url")) {
            if (args.length > (i + 1)) {
              url = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-u")) {
            if (args.length > (i + 1)) {
              user = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-p")) {
            if (args.length > (i + 1)) {
              password = args[i + 1];
            }
          }
          else if (para.equalsIgnoreCase("-t")) {
            if (args.length > (i + 1)) {
              converter = Integer.parseInt(args[i + 1]);
            }
          }
          else if (para.equalsIgnoreCase("-a")) {
            if (args.length > (i + 1)) {
              action = args[i + 1];
            }
          }
        }
        if (filename != null) {
          File file = new File(filename);
          if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            DOMReader reader = new DOMReader();
            reader.setConverter(converter);
            Document doc = reader.parseXML(fis);
            Connection conn = null;
            // A custom connection is opened only when driver, URL, user and password are all
            // given; if any one is missing, DBConnection is used.
            if ((user != null) && (password != null) && (driver != null) && (url != null)) {
              Class.forName(driver);
              conn = DriverManager.getConnection(url, user, password);
            }
            else {
              conn = DBConnection.getConnection();
            }
            // Auto-commit is turned off so the whole tree is inserted in one transaction, ended by
            // the commit after saveDocument; an exception skips that commit.
            conn.setAutoCommit(false);
            DOMSaver saver = new DOMSaver();
            int rows = saver.saveDocument(category, doc, conn);
            conn.commit();
            System.out.println("effected " + rows + " rows.");
          }
        }
        else if (category != null) {
          Connection conn = null;
          if ((user != null) && (password != null) && (driver != null) && (url != null)) {
            Class.forName(driver);
            conn = DriverManager.getConnection(url, user, password);
          }
          else {
            conn = DBConnection.getConnection();
          }
          DOMSaver saver = new DOMSaver();
          if ("d".equalsIgnoreCase(action) || "delete".equalsIgnoreCase(action)) {
            int rows = saver.deleteDocument(category, conn);
            System.out.println("effected " + rows + " records.");
          }
          else {
            // Nothing is printed when the category is blank, because loadDocument then returns
            // null.
            Document doc = saver.loadDocument(category, conn);
            if (doc != null) {
              DOMWriter writer = new DOMWriter();
              if (saveas != null) {
                writer.saveAs(doc, saveas);
              }
              else {
                // Converter NATIVE is forced for console output.
                writer.setConverter(DOMReader.NATIVE);
                writer.writeContent(doc.getDocumentElement(), System.out);
              }
            }
          }
        }
      }
      else {
        usage();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void usage()
  {
    System.out.println("USAGE : " + DOMSaver.class);
    System.out.println("\t-c category");
    System.out.println("\t-f input xml file");
    System.out.println("\t-s save as file name");
    System.out.println("\t-u user");
    System.out.println("\t-p password");
    System.out.println("\t-d driver ");
    System.out.println("\t-url url");
  }

  protected void finalize() throws Throwable
  {
    table = null;
    category = null;
    super.finalize();
  }

  /**
   * Stores the element as one row, each of its attributes as a further row
   * under it, then recurses into the child elements.
   */
  protected void saveContent(Node node, PreparedStatement stm, String category, int parent, int thisnode, Counter count) throws Exception
  {
    if (node == null) {
      return;
    }
    // ats stays null for the element row, and loadDocument uses a null attribute column to tell
    // element rows from attribute rows.
    String ats = null;
    String value = null;
    // keep holds the element's own id, which is the parent of its attribute rows and child
    // elements, while thisnode advances once per attribute.
    int keep = thisnode;
    // Content is stored only when the first child is a text node, and then trimmed; text that
    // follows a child element or a leading comment is not saved.
    Node first = node.getFirstChild();
    if ((first != null) && (first.getNodeType() == Node.TEXT_NODE)) {
      value = first.getNodeValue();
    }
    if (value != null) {
      value = value.trim();
    }
    stm.setString(1, category);
    stm.setInt(2, thisnode);
    stm.setInt(3, parent);
    stm.setString(4, node.getNodeName());
    stm.setString(5, ats);
    stm.setString(6, value);
    int rows = stm.executeUpdate();
    count.increase(rows);
    // Attribute rows take ids thisnode+1, thisnode+2 and so on, repeat the element's tag and put
    // the attribute name in column five; a null value is stored as an empty string.
    for (int k = 0, ksz = node.getAttributes().getLength(); k < ksz; k++) {
      Node attr = node.getAttributes().item(k);
      value = attr.getNodeValue();
      if (value == null) {
        value = "";
      }
      stm.setString(1, category);
      thisnode++;
      stm.setInt(2, thisnode);
      stm.setInt(3, keep);
      stm.setString(4, node.getNodeName());
      stm.setString(5, attr.getNodeName());
      stm.setString(6, value);
      rows = stm.executeUpdate();
      count.increase(rows);
    }
    for (int i = 0, isz = node.getChildNodes().getLength(); i < isz; i++) {
      Node child = node.getChildNodes().item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        // A child's id is the running row count plus one. Example: a root saved as id 1 with two
        // attributes inserts rows 1, 2 and 3, so its first child gets id 4 with parent 1. The ids
        // stay consecutive only while each insert reports one affected row.
        saveContent(child, stm, category, keep, count.getCounter() + 1, count);
      }
    }
  }

  /**
   * Returns the number of rows deleted, or 0 without touching the database when the category is
   * null or blank or there is no connection.
   */
  public int deleteDocument(String category, Connection connection) throws Exception
  {
    if ((category == null) || category.trim().equals("")) {
      return 0;
    }
    if (connection == null) {
      return 0;
    }
    StringBuffer sql = new StringBuffer();
    sql.append("delete from " + getTable());
    sql.append(" where category=? ");
    System.out.println(sql);
    PreparedStatement stm = connection.prepareStatement(sql.toString());
    try {
      stm.setString(1, category);
      return stm.executeUpdate();
    }
    finally {
      stm.close();
    }
  }

  public String fetchVersion()
  {
    return super.fetchVersion() + DOMReader.class + "=$Revision: 1.1 $\n";
  }

  public String getCategory()
  {
    return category;
  }

  public String getTable()
  {
    return table;
  }

  public Document loadDocument(Connection connection) throws Exception
  {
    return loadDocument(getCategory(), connection);
  }

  /**
   * Returns null for a null connection or a blank category; a category with no rows yields an
   * empty Document.
   */
  public Document loadDocument(String category, Connection connection) throws Exception
  {
    if (connection == null) {
      return null;
    }
    if ((category == null) || category.trim().equals("")) {
      return null;
    }
    Document document = DOMReader.createDocument();
    StringBuffer sql = new StringBuffer();
    sql.append("select * from " + getTable() + " where category=? ");
    // saveContent gives every row a higher id than its parent's, so sorting by node puts each
    // parent element in the map before its attributes and children are read.
    sql.append("order by node,parent ");
    System.out.println(sql);
    PreparedStatement stm = connection.prepareStatement(sql.toString());
    try {
    stm.setString(1, category);
    ResultSet rs = stm.executeQuery();
    Map map = new Hashtable<Object, Element>();
    Element root = null;
    while (rs.next()) {
      int node = rs.getInt("node");
      int parent = rs.getInt("parent");
      String tag = rs.getString("tag");
      String attr = rs.getString("attribute");
      String content = rs.getString("content");
      if (attr != null) {
        // attribute rows point at the row of their owning element
        Element parentNode = (Element) map.get(new Integer(parent));
        if (parentNode != null) {
          parentNode.setAttribute(attr, content);
        }
      }
      else {
        Element parentNode = (Element) map.get(new Integer(parent));
        Element element = document.createElement(tag);
        if (content != null) {
          Text text = document.createTextNode(content);
          element.appendChild(text);
        }
        map.put(new Integer(node), element);
        // An element whose parent id has no mapped element stays in the map but is not attached,
        // unless it is the first element row, which becomes the document root.
        if (parentNode != null) {
          parentNode.appendChild(element);
        }
        if (root == null) {
          document.appendChild(element);
          root = element;
        }
      }
    }
    rs.close();
    return document;
    }
    finally {
      stm.close();
    }
  }

  public int saveDocument(Document document, Connection connection) throws Exception
  {
    return saveDocument(getCategory(), document, connection);
  }

  /**
   * Returns the summed affected-row count, or 0 without writing when the category is blank or the
   * connection or document is null. This method does not commit.
   */
  public int saveDocument(String category, Document document, Connection connection) throws Exception
  {
    if ((category == null) || category.trim().equals("")) {
      return 0;
    }
    if (connection == null) {
      return 0;
    }
    if (document == null) {
      return 0;
    }
    Counter count = new Counter();
    StringBuffer sql = new StringBuffer();
    sql.append("insert into " + getTable() + "(category,node,parent,tag,attribute,content) ");
    sql.append("values(?,?,?,?,?,?)");
    System.out.println(sql);
    PreparedStatement stm = connection.prepareStatement(sql.toString());
    try {
      // The root gets id 1 and parent 0, an id saveContent never assigns, so nothing sits above it
      // when the rows are loaded.
      saveContent(document.getDocumentElement(), stm, category, 0, 1, count);
    }
    finally {
      stm.close();
    }
    return count.getCounter();
  }

  public void setCategory(String category)
  {
    this.category = category;
  }

  public void setTable(String tableName)
  {
    table = tableName;
  }

}
