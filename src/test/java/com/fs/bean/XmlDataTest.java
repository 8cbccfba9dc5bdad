/*
 * Covers XML documents stored by category in the xml table, the program tree that TreeData builds
 * from several categories plus the user's own document, and GroupData turning a menu into rights
 * rows in tgp with audit rows in ladm. Tests run the mains in their own JVM as well as the beans
 * in process. Categories starting with T6B mark the rows each test clears first.
 */
package com.fs.bean;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.util.GlobalBean;
import com.fs.dom.DOMReader;
import com.fs.dom.DOMSaver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stored XML documents (table xml), the program tree built from them, and group rights (tgp, ladm).
 */
public class XmlDataTest {
	/**
	 * A two-level menu used as file input: one category item holding two program items.
	 */
	static final String DOC = "<item id=\"c1\" text=\"Cat One\"><item id=\"p1\" text=\"Prog1\" itemname=\"prg1\"/>"
			+ "<item id=\"p2\" text=\"Prog2\" itemname=\"prg2\"/></item>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void schema() throws Exception {
		Db.connect().close();
	}

	private static int count(String sql) throws Exception {
		try (Connection c = Db.connect()) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Writes cat.xml into this test's temporary folder, with an XML declaration ahead of DOC.
	 */
	private String file() throws Exception {
		File f = tmp.newFile("cat.xml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOC).getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void xmlDataStoresAndTreeDataBuilds() throws Exception {
		Db.sql("delete from xml where category in ('T6BCAT1','t6bnouser')");
		String out = Tool.run("com.fs.bean.XMLData", "-f", file(), "-c", "T6BCAT1");
		// Storing the file gives 11 rows in xml for the category, the same count the transport run
		// expects below.
		assertTrue(out, out.contains("effected 11 rows."));
		assertEquals(11, count("select count(*) from xml where category='T6BCAT1'"));
		out = Tool.run("com.fs.bean.XMLData", "-c", "T6BCAT1");
		// Reading the document back prints each element's attributes in name order, not in DOC's
		// order.
		assertTrue(out, out.contains("<item id=\"p2\" itemname=\"prg2\" text=\"Prog2\"></item>"));
		// The empty entry and the unknown T6BNONE in the list are skipped. The tree sits under a
		// root item with id 0 titled Programs, and each top item of a category gets a group
		// attribute naming it.
		out = Tool.run("com.fs.bean.TreeData", "-c", "T6BCAT1,,T6BNONE", "-u", "t6bnouser");
		assertTrue(out, out.contains("effected 1 rows."));
		assertTrue(out, out.contains("<item id=\"0\" text=\"Programs\">\n<item group=\"T6BCAT1\" id=\"c1\" text=\"Cat One\">"));
		assertTrue(out, out.trim().endsWith("</item>\n</item>"));
	}

	@Test
	public void treeKeepsGroupAndAddsUserDocument() throws Exception {
		GlobalBean g = new GlobalBean();
		g.setFsVar("fsUser", "t6buser");
		TreeData d = new TreeData();
		d.init(g);
		try (Connection c = Db.connect()) {
			DOMSaver saver = new DOMSaver();
			// Each document is deleted before it is saved so reruns do not add to the stored rows.
			saver.deleteDocument("T6BCAT3", c);
			saver.saveDocument("T6BCAT3", new DOMReader().parseXML("<item group=\"Own\" id=\"g\"/>"), c);
			saver.deleteDocument("t6buser", c);
			saver.saveDocument("t6buser", new DOMReader().parseXML("<item id=\"mine\" text=\"Mine\"/>"), c);
			// With no categories set, retrieve returns 0; with T6BCAT3 it returns 2, covering the
			// category document and the user's document.
			assertEquals(0, d.retrieve(c));
			d.setCategories("T6BCAT3");
			d.setTitle("Menu");
			assertEquals(2, d.retrieve(c));
		}
		String xml = d.getXml();
		assertTrue(xml, xml.contains("<item id=\"0\" text=\"Menu\">"));
		// An item that already has a group attribute keeps it instead of getting the category
		// name.
		assertTrue(xml, xml.contains("group=\"Own\""));
		// The user's own items follow the category items in the tree.
		assertTrue(xml, xml.indexOf("id=\"mine\"") > xml.indexOf("id=\"g\""));
	}

	@Test
	public void xmlBeanAndTreeBeanThroughTransport() throws Exception {
		Db.sql("delete from xml where category='T6BCAT2'");
		String out = Tool.run("com.fs.bean.XMLBean", "-f", file(), "-c", "T6BCAT2", "-u", "t6b", "-p", "t6bp");
		assertTrue(out, out.contains("effected 11 rows."));
		assertEquals(11, count("select count(*) from xml where category='T6BCAT2'"));
		out = Tool.run("com.fs.bean.XMLBean", "-c", "T6BCAT2", "-u", "t6b", "-p", "t6bp");
		assertTrue(out, out.contains("effected 1 rows."));
		// Through the transport the XML arrives as escaped text, with angle brackets and quotes as
		// entities.
		assertTrue(out, out.contains("&lt;item id=&quot;p1&quot; itemname=&quot;prg1&quot;"));
		out = Tool.run("com.fs.bean.TreeBean", "-c", "T6BCAT2", "-u", "t6b", "-p", "t6bp");
		assertTrue(out, out.contains("effected 1 rows."));
		assertTrue(out, out.contains("&lt;item group=&quot;T6BCAT2&quot; id=&quot;c1&quot;"));
	}

	@Test
	public void groupDataAuditsMenu() throws Exception {
		Db.sql("delete from ladm where process='tso001' and contents like 'group=TSOTEST,%'");
		String out = Tool.run("com.fs.bean.GroupData");
		// GroupData's main takes no arguments and writes seven audit rows for group TSOTEST under
		// owner tso; row 6 is checked in full for its rights text.
		assertTrue(out, out.contains("effected 7 rows."));
		assertEquals(7, count("select count(*) from ladm where owner='tso' and action='A' and contents like 'group=TSOTEST,%'"));
		assertEquals(1, count("select count(*) from ladm where seqno=6 and contents="
				+ "'group=TSOTEST,title=TFS003,progid=tfs003,insert=false,update=true,delete=true,retrieve=true'"));
	}

	@Test
	public void groupRightsMergeDuplicatePrograms() throws Exception {
		Db.sql("delete from tgp where groupid='T6BG'");
		GlobalBean g = new GlobalBean();
		g.setFsAction("insert");
		GroupData d = new GroupData();
		d.init(g);
		d.setGroup("T6BG");
		// t6ba appears twice and is merged into one row per program. A flag is set when any item
		// for the program sets it, and a missing attribute counts as set. So t6ba gives 1011 and
		// t6bb, with only retrieve false, gives 1110.
		d.setXmltext("<item id=\"r\"><item itemname=\"t6ba\" insert=\"false\" update=\"0\"/>"
				+ "<item itemname=\"t6ba\" insert=\"true\" update=\"false\" delete=\"false\"/><item itemname=\"t6bb\" retrieve=\"false\"/></item>");
		try (Connection c = Db.connect()) {
			assertEquals(2, d.insert(c));
			ResultSet rs = c.createStatement().executeQuery(
					"select progid,insertflag,updateflag,deleteflag,retrieveflag from tgp where groupid='T6BG' order by progid");
			StringBuilder b = new StringBuilder();
			while (rs.next())
				b.append(rs.getString(1)).append(rs.getString(2)).append(rs.getString(3)).append(rs.getString(4)).append(rs.getString(5)).append(';');
			assertEquals("t6ba1011;t6bb1110;", b.toString());
			// Delete removes both rights rows, and the count below shows the group leaves no
			// document in xml.
			assertEquals(2, d.delete(c));
		}
		assertEquals(0, count("select count(*) from xml where category='T6BG'"));
	}
}
