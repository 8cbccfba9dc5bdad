/*
 * Stores XML documents keyed by a category name through the DOM helpers, using the bean's category
 * and xml members as input and output. Insert parses the xml text and saves it under the category,
 * and update deletes the category's stored document before saving the parsed text. Retrieve loads
 * the stored document and writes it back into xml as text, and delete removes it. Each of these
 * returns 0 without using the connection when the category is null or blank. The main method is a
 * command-line tool that calls update or retrieve on a connection from DBConnection.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalBean;
import com.fs.dom.DOMReader;
import com.fs.dom.DOMSaver;
import com.fs.dom.DOMWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class XMLData extends BeanData {
  public int delete(Connection conn) throws Exception {
    if((getCategory() != null) && !getCategory().trim().equals("")) {
      DOMSaver saver = new DOMSaver(this);
      return saver.deleteDocument(getCategory(), conn);
    }
    return 0;
  }
  /**
   * Adds no columns of its own; the xml member is filled by retrieve rather than from a result
   * set.
   */
  public void fetchResult(ResultSet rs) throws SQLException {
    super.fetchResult(rs);
  }
  public String fetchVersion() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.fetchVersion());
    buf.append(XMLData.class);
    buf.append("=$Revision: 1.2 $\n");
    return buf.toString();
  }
  public String getCategory() {
    return getString("category");
  }
  public String getXml() {
    return getString("xml");
  }
  protected void initialize() {
    super.initialize();

    // Besides the table name, both members are declared as VARCHAR and mapped to names equal to
    // their own.
    setTable("xml");

    addSchema("category", Types.VARCHAR);
    addSchema("xml", Types.VARCHAR);

    map("category", "category");
    map("xml", "xml");
  }
  public int insert(Connection conn) throws Exception {
    if((getCategory() != null) && !getCategory().trim().equals("")) {
      DOMReader   reader = new DOMReader();
      DOMSaver saver = new DOMSaver();
      return saver.saveDocument(getCategory(), reader.parseXML(getXml()), conn);
    }
    return 0;
  }
  /**
   * Starts the application.
   */
  public static void main(String[] args) {
    try {
      if(args.length > 0) {
        String category = "TSOTEST";
        String user = "tso";
        String progid = "tso001";
        String xmlfile = null;

        // Flag handling matches XMLBean's tool: flags are case-insensitive, the next argument is
        // the value, and a flag in last position keeps its default.
        for(int i=0,isz=args.length;i<isz;i++){
          String para = args[i];
          if(para.equalsIgnoreCase("-f")) {
            if(args.length > i+1)
              xmlfile = args[i+1];
          } else if(para.equalsIgnoreCase("-c")) {
            if(args.length > i+1)
              category = args[i+1];
          } else if(para.equalsIgnoreCase("-u")) {
            if(args.length > i+1)
              user = args[i+1];
          } else if(para.equalsIgnoreCase("-p")) {
            if(args.length > i+1)
              progid = args[i+1];
          }
        }

        GlobalBean gb = new GlobalBean();
        gb.setFsProg(progid);
        gb.setFsVar("fsUser", user);

        if(xmlfile != null) {
          StringBuffer buf = new StringBuffer();
          File file = new File(xmlfile);
          if(file.exists()) { 
            FileInputStream    fin = new FileInputStream(file);
            BufferedReader      br = new BufferedReader(new InputStreamReader(fin));
            String line = br.readLine();
            while(line!=null) {
              buf.append(line);
              buf.append("\n");
              line = br.readLine();
            }
            br.close();
          } else {
            System.out.println(xmlfile + " does not existing");
            return;
          }

          XMLData xd = new XMLData();
          // The bean is initialized with the global bean carrying the program id and user before
          // its members are set.
          xd.init(gb);
          xd.setCategory(category);
          xd.setXml(buf.toString());

          // Unlike XMLBean's tool, this one calls the data methods on a database connection
          // directly and has no System.exit call at its end.
          Connection conn = DBConnection.getConnection();
          int rows = xd.update(conn);
          System.out.println("effected " + rows + " rows.");
        } else {
          XMLData xd = new XMLData();
          xd.init(gb);
          xd.setCategory(category);

          Connection conn = DBConnection.getConnection();
          int rows = xd.retrieve(conn);
          System.out.println("effected " + rows + " rows.");
          System.out.println(xd.getXml());
        }
      } else {
        System.out.println("USAGE : " + XMLData.class);
        System.out.println("\t-f xml file name");
        System.out.println("\t-c category name");
        System.out.println("\t-u user id");
        System.out.println("\t-p program id");
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  public boolean obtain(BeanSchemaInterface bean) throws Exception {
    if(bean == null)
      return super.obtain(bean);

    // Each member is read from the source bean under the name mapper gives for it, and only then
    // does the superclass step run.
    setCategory(bean.getFieldByName(mapper("category")).asString());
    setXml(bean.getFieldByName(mapper("xml")).asString());

    return super.obtain(bean);
  }
  public int retrieve(Connection conn) throws Exception {
    if((getCategory() != null) && !getCategory().trim().equals("")) {
      StringWriter sw = new StringWriter();
      DOMWriter writer = new DOMWriter(this);
      DOMSaver saver = new DOMSaver(this);
      // The document loaded for the category is serialized into a StringWriter, and that text
      // becomes the xml member.
      writer.writeContent(saver.loadDocument(getCategory(), conn), sw);
      setXml(sw.toString());
      // The count is 1 for any non-blank category; it is not taken from the load.
      return 1;
    }
    return 0;
  }
  public void setCategory(String cat) {
    setMember("category", cat);
  }
  public void setXml(String xml) {
    setMember("xml", xml);
  }
  public int update(Connection conn) throws Exception {
    if((getCategory() != null) && !getCategory().trim().equals("")) {
      DOMReader   reader = new DOMReader(this);
      DOMSaver saver = new DOMSaver(this);
          // The delete runs first and its count is overwritten by the save's, so the caller sees
          // only the number saved.
          int    rows = saver.deleteDocument(getCategory(), conn);
      rows = saver.saveDocument(getCategory(), reader.parseXML(getXml()), conn);
      return rows;
    }
    return 0;
  }
}
