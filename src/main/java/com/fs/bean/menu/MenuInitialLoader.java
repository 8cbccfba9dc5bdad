/*
 * Fills a program-to-product map and a product-to-option map, taking each from an XML fragment
 * cached in ResultManager when one is present and otherwise from database tables. initialize tries
 * the two cache entries independently and records which ones succeeded. It opens a connection only
 * for the parts still missing and releases it in a finally block. main runs the collector, calls
 * initialize for the user and optional branch from the arguments, and prints the four maps.
 */
package com.fs.bean.menu;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.ResultManager;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.servlet.TheCollector;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class MenuInitialLoader extends MenuInitializerAdapter implements Serializable {

public String fetchVersion(){
	return super.fetchVersion() 
        + com.fs.bean.menu.MenuInitialLoader.class + "=$Revision: 1.4 $\n";
}
/**
 * main entrypoint - starts the part when it is run as an application
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
   // Nothing runs without at least one argument; the first is the user id and the optional second
   // is the branch.
   try {
     String user = null;
     String branch = null;
     if (args.length > 0) {
       user = args[0];
       if (args.length > 1) {
         branch = args[1];
       }
       StringBuffer buf1 = new StringBuffer();
       StringBuffer buf2 = new StringBuffer();
       buf1.append("<row><progid>tso001</progid><product>LOGON</product></row>");
       buf1.append("<row><progid>tso002</progid><product>LOGON</product></row>");
       buf2.append("<row><product>LOGON</product><url>http://localhost:8080/LOGON</url><capital>1</capital></row>");
       buf2.append("<row><product>REFERENCE</product><url>http://localhost:8080/REFERENCE</url><capital>0</capital></row>");
       TheCollector collector = new TheCollector();
       collector.run();
       MenuInitialLoader it = new MenuInitialLoader();
       Map pmap = new HashMap();
       Map jmap = new HashMap();
       Map gmap = new HashMap();
       Map rmap = new HashMap();
       it.initialize(user, branch, pmap, jmap, gmap, rmap);
       System.out.println("pmap = ".concat(String.valueOf(pmap)));
       System.out.println("jmap = ".concat(String.valueOf(jmap)));
       System.out.println("gmap = ".concat(String.valueOf(gmap)));
       System.out.println("rmap = ".concat(String.valueOf(rmap)));
     }
   } catch (Exception ex) {
     ex.printStackTrace();
   }
 }
/**
 * Loads program and product information, from cached XML when available, otherwise from the database.
 * @param id java.lang.String
 * @param branch java.lang.String
 * @param progMap java.util.Map
 * @param projMap java.util.Map
 * @param groupMap java.util.Map
 * @param roleMap java.util.Map
 * @exception java.lang.Exception The exception description.
 */
public void initialize(String id, String branch, Map progMap, Map projMap, Map groupMap, Map roleMap) throws Exception {
  // Each flag becomes true only after its cached fragment loads without an exception; a failure is
  // printed and leaves that part to the database path.
  boolean progflag = false;
  boolean prodflag = false;
  // program
  try {
    String xml = (String) ResultManager.get("ProgramInfo");
    if (xml != null) {
      // The cached fragment is wrapped in a root element with a declared encoding, and getBytes
      // uses that same charset.
      String xmlHead = "<?xml version=\"1.0\" encoding=\"".concat(GlobalVariable.getEncoding()).concat("\"?>");
      StringBuilder xbuf = new StringBuilder();
      xbuf.append(xmlHead); xbuf.append("<root>");
      xbuf.append(xml);
      xbuf.append("</root>");
      // The boolean passed to load is true for the program fragment and false for the product
      // fragment below, each filling its own map.
      load(new ByteArrayInputStream(xbuf.toString().getBytes(GlobalVariable.getEncoding())), true, progMap);
      progflag = true;
    }
  } catch (Exception ex) {ex.printStackTrace();}
  // product
  try {
    String xml = (String) ResultManager.get("ProductInfo");
    if (xml != null) {
      String xmlHead = "<?xml version=\"1.0\" encoding=\"".concat(GlobalVariable.getEncoding()).concat("\"?>");
      StringBuilder xbuf = new StringBuilder();
      xbuf.append(xmlHead); xbuf.append("<root>");
      xbuf.append(xml);
      xbuf.append("</root>");
      load(new ByteArrayInputStream(xbuf.toString().getBytes(GlobalVariable.getEncoding())), false, projMap);
      prodflag = true;
    }
  } catch (Exception ex) {ex.printStackTrace();}
  // When both caches loaded, no connection is obtained.
  if (progflag && prodflag) return ;
  Connection conn = getConnection();
  try {
  if (!progflag) {
    KnSQL sql = new KnSQL(this);
    sql.append("select progid,product from tprg");
    ResultSet rs = sql.executeQuery(conn);
    while (rs.next()) {
      String key = rs.getString("progid");
      String value = rs.getString("product");
      if (value == null) value = "";
      if (key != null) {
        // Repeated progids collect their products in row order, joined by commas: rows (tso001,
        // LOGON) and (tso001, REFERENCE) give LOGON,REFERENCE, and a null product adds an empty
        // entry such as LOGON,. Entries already in progMap are extended the same way.
        String product = (String) progMap.get(key);
        progMap.put(key, product == null ? value : product + "," + value);
      }
    }
  }
  if (!prodflag) {
    KnSQL sql = new KnSQL(this); 
    sql.append("select product,url,capital from tpr");
    ResultSet rs = sql.executeQuery(conn);
    while (rs.next()) {
      // Each product row becomes an OptionItem with key product, value url and flag capital; a
      // null url or capital is turned into an empty string.
      OptionItem item = new OptionItem();
      item.setKey(rs.getString("product"));
      item.setValue(rs.getString("url"));
      item.setFlag(rs.getString("capital"));
      if (item.getValue() == null) item.setValue("");
      if (item.getFlag() == null) item.setFlag("");
      // Rows with a null product are skipped, and a repeated product keeps the last row read.
      if (item.getKey() != null) {
        projMap.put(item.getKey(), item);
      }
    }
  }
  // release() runs even if a query throws.
  } finally {
    release();
  }
}
}
