/*
 * Builds, for one user, a map from group id to a Hashtable of program id to PermitItem, each item
 * collecting that group's permission name/value pairs for that program. load first reads two XML
 * fragments cached in ResultManager. The user's groups go into a scratch table, then group items
 * are filed into the caller's map, filtered by those groups. When that yields no groups, or
 * throws, the same map is filled from a join of tusg and tpperm. getItem turns one XML element
 * into an item and initItem files it.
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public
class PermitItemReader extends PermitItemAdapter
			implements Serializable
{
public
  PermitItemReader()
  {
  }


public
  String	fetchVersion()
  {
    return	new StringBuilder()
		.append(super.fetchVersion())
		.append(PermitItemReader.class)
		.append("=$Revision: 1.1 $\n")
		.toString();
  }


/**
 * Takes the text of the groupid, progid, permname and permvalue children and skips other nodes. A
 * tag with no text child leaves its value null, and a repeated tag keeps its last value. addPermit
 * is called once even when action or permit stayed null, and a new item is always returned.
 */
protected
  PermitItem
		getItem(Element root) {
 PermitItem item	= new PermitItem();
 String		action	= null;
 String		permit	= null;

  NodeList children = root.getChildNodes();

  for(int i=0; i<children.getLength(); i++)
    {
     Node child = children.item(i);
     if(child.getNodeType() == Node.ELEMENT_NODE)
       {
        if(child.getNodeName().equals("groupid")) {
	  if(child.getFirstChild() != null)
		item.setGroupid(child.getFirstChild().getNodeValue());
	}
        else if(child.getNodeName().equals("progid")) {
	  if(child.getFirstChild() != null)
		item.setProgid(child.getFirstChild().getNodeValue());
	}
        else if(child.getNodeName().equals("permname")) {
	  if(child.getFirstChild() != null)
		action = child.getFirstChild().getNodeValue();
	}
        else if(child.getNodeName().equals("permvalue")) {
	  if(child.getFirstChild() != null)
		permit = child.getFirstChild().getNodeValue();
	}
      }
    }

  item.addPermit(action, permit);

 return	item;
  }


/**
 * Stores the item only when some key of group equals its group id, so a null group stores nothing.
 * The per-group table is created on first use, and an item without a program id is dropped. For a
 * second ADMIN/tfs001 element, its permits() are handed to the stored item's obtain instead of
 * replacing that item.
 */
protected
  void		initItem(Element root, Map group, Map map)
  {
   PermitItem item	= getItem(root);

   if(group != null && item != null)
     {
      Iterator it = group.keySet().iterator();

      while(it.hasNext())
	{
	 String groupId = (String) it.next();
	 if(groupId.equals(item.getGroupid()))
	   {
	    Hashtable phat = (Hashtable) map.get(groupId);
	    if(phat == null) {
		phat = new Hashtable();
		map.put(groupId, phat);
	    }

	    if(item.getProgid() != null) {
	    PermitItem pit = (PermitItem)
					phat.get(item.getProgid());
		if(pit == null)
		   phat.put(item.getProgid(), item);
		else   pit.obtain(item.permits());
	    }
	   }
	}
     }
  }


public
  void		load(String id, String site, Map grpmap) throws Exception {
 Connection	conn;
 KnSQL		sql;
 ResultSet	rs;

 // Any exception in this cached-XML stage is printed and swallowed. Control then reaches the SQL
 // query below, which adds to whatever grpmap already holds.
 try {
Hashtable usghat = new Hashtable();
 String  xml = (String) ResultManager.get("UserGroupInfo");
 if(xml != null) {
// The declared encoding and the getBytes charset come from the same call, so the parser reads the
// bytes as they were written. The added root lets several cached row elements parse as one
// document.
String xmlHead	= "<?xml version=\"1.0\" encoding=\"".concat(
			GlobalVariable.getEncoding()).concat("\"?>");
 StringBuilder   xbuf   = new StringBuilder();
    xbuf.append(xmlHead);
    xbuf.append("<root>");
    xbuf.append(xml);
    xbuf.append("</root>");

    load(new ByteArrayInputStream(xbuf.toString().getBytes(GlobalVariable.getEncoding())), id, null, usghat);
 }
 // With no group found for the user, or no GroupItemInfo cached, control falls through to the
 // database query.
 if(usghat.isEmpty() == false) {
    xml = (String) ResultManager.get("GroupItemInfo");
    if(xml != null) {
String xmlHead	= "<?xml version=\"1.0\" encoding=\"".concat(
			GlobalVariable.getEncoding()).concat("\"?>");
 StringBuilder   xbuf   = new StringBuilder();
    xbuf.append(xmlHead);
    xbuf.append("<root>");
    xbuf.append(xml);
    xbuf.append("</root>");

       // The groups found above act as the filter for initItem, and returning here skips the
       // database.
       load(new ByteArrayInputStream(xbuf.toString().getBytes(GlobalVariable.getEncoding())), id, usghat, grpmap);
       return;
    }
 }
 }catch(Exception ex){ ex.printStackTrace(); }

  conn = getConnection();
  try {

  // tpperm : user group access rights
  sql = new KnSQL(this);
  sql.append("select tpperm.* from tusg,tpperm ");
  // the user id is bound as a parameter, not written into the SQL text
  sql.append("where tusg.userid=?userid ");
  sql.setParameter("userid", id);
  sql.append("and tusg.groupid = tpperm.groupid ");
  sql.append("order by progid ");

  rs = sql.executeQuery(conn);
  try {

    // Each row adds one permit, creating the group table and the item the first time each is seen.
    // Rows ADMIN/tfs001/A and ADMIN/tfs001/B therefore give one item with two addPermit calls.
    while(rs.next()) {
     String gid	= rs.getString("groupid");
     String pid	= rs.getString("progid");
     String action	= rs.getString("permname");
     String permit	= rs.getString("permvalue");

     Hashtable phat = (Hashtable) grpmap.get(gid);
     if(phat == null) {
	phat = new Hashtable();
	grpmap.put(gid, phat);
     }

     PermitItem item = (PermitItem) phat.get(pid);
     if(item == null) {
	item = new PermitItem();
	item.setGroupid(gid);
	item.setProgid(pid);

	phat.put(pid, item);
     }

     item.addPermit(action, permit);
    }
  } finally {
    rs.close();
  }
  } finally {
    release();
  }
  }


/**
 * Runs TheCollector, then loads user demo's permissions into an empty HashMap and prints it.
 */
public static
  void		main(String args[])
  {
    try {
StringBuilder buf1 = new StringBuilder();
StringBuilder buf2 = new StringBuilder();

	buf1.append("<row><groupid>ADMIN</groupid>");
	buf1.append("<userid>demo</userid></row>");
	buf1.append("<row><groupid>TESTER</groupid>");
	buf1.append("<userid>demo</userid></row>");

	buf2.append("<row><groupid>ADMIN</groupid>");
	buf2.append("<progid>tfs001</progid>");
	buf2.append("<insertflag>1</insertflag>");
	buf2.append("<updateflag>1</updateflag>");
	buf2.append("<deleteflag>1</deleteflag>");
	buf2.append("<retrieveflag>1</retrieveflag>");
	buf2.append("</row>");

	buf2.append("<row><groupid>ADMIN</groupid>");
	buf2.append("<progid>tfs002</progid>");
	buf2.append("<insertflag>1</insertflag>");
	buf2.append("<updateflag>1</updateflag>");
	buf2.append("<deleteflag>1</deleteflag>");
	buf2.append("<retrieveflag>1</retrieveflag>");
	buf2.append("</row>");

	buf2.append("<row><groupid>TESTER</groupid>");
	buf2.append("<progid>tfs003</progid>");
	buf2.append("<insertflag>1</insertflag>");
	buf2.append("<updateflag>1</updateflag>");
	buf2.append("<deleteflag>1</deleteflag>");
	buf2.append("<retrieveflag>1</retrieveflag>");
	buf2.append("</row>");

TheCollector col = new TheCollector(); col.run();
PermitItemReader it = new PermitItemReader();
Map gmap = new HashMap();
	it.load("demo", null, gmap);

System.out.println(new StringBuilder().append("gmap = ").append(gmap).toString());
    } catch(Exception ex){ ex.printStackTrace(); }

  }

}
