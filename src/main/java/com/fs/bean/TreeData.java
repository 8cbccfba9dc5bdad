/*
 * Builds one XML tree from a comma-separated list of categories. It loads one stored document per
 * category name, plus one stored under the current user's id, and writes each inside a shared item
 * root. retrieve needs categories set and reads the user from the inherited global, so init must
 * run before it. The result goes into the xml field, and the return value counts loaded documents
 * that have child nodes. initialize and obtain tie the three fields to mapped external names, and
 * main runs retrieve over a direct connection.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMSaver;
import com.fs.dom.DOMWriter;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TreeData extends BeanData {
/**
 * Creates a new TreeData object.
 */
public TreeData() {
	super();
	
}

public void fetchResult(ResultSet rs) throws SQLException {
	super.fetchResult(rs);
}

public String fetchVersion() {
	return super.fetchVersion() + TreeData.class + "=$Revision: 1.1 $\n";
}

public String getCategories() {
	return getString("categories");
}

public String getTitle() {
	return getString("title");
}

public String getXml() {
	return getString("xml");
}

protected void initialize() {
	super.initialize();
	
	setTable("xml");
	addSchema("categories",Types.VARCHAR);
	addSchema("xml",Types.VARCHAR);
	addSchema("title",Types.VARCHAR);
	
	map("categories", "categories");
	map("xml", "xml");
	map("title", "title");
}

public static void main(String[] args) {

	try {
		if(args.length > 0) {

			String categories = "TSOTEST";
			String user = "tso";
			String progid = "tso001";

			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-c")) {
					if (args.length > i + 1)
						categories = args[i + 1];
				} else if (para.equalsIgnoreCase("-u")) {
					if (args.length > i + 1)
						user = args[i + 1];
				} else if (para.equalsIgnoreCase("-p")) {
					if (args.length > i + 1)
						progid = args[i + 1];
				}
			}

			GlobalBean gb = new GlobalBean();
			gb.setFsProg(progid);
			gb.setFsVar("fsUser", user);

			TreeData dat = new TreeData();
			dat.init(gb);
			dat.setCategories(categories);

			Connection conn = getNewConnection(gb.getFsSection(), false);

			int rows;

			rows = dat.retrieve(conn);

			System.out.println("effected " + rows + " rows.");
			System.out.println(dat.getXml());

		} else {
			System.out.println("USAGE : " + TreeData.class);
			System.out.println("\t-c categories name ex. CATALOG1,CATALOG2");
			System.out.println("\t-u user id");
			System.out.println("\t-p program id");
		}

	} catch (Exception ex) {
		ex.printStackTrace();
	}

 }

public boolean obtain(BeanSchemaInterface bean) throws Exception {
	if (bean == null)
		return super.obtain(bean);

	setCategories(bean.getFieldByName(mapper("categories")).asString());
	setXml(bean.getFieldByName(mapper("xml")).asString());
	setTitle(bean.getFieldByName(mapper("title")).asString());
	return super.obtain(bean);
}

/**
 * Returns 0 without touching xml when categories is null or blank. Example: with categories "A,B",
 * where A loads a document, B loads nothing and the user also has a document, the result is 2 and
 * xml holds both documents.
 */
public int retrieve(Connection connection) throws Exception {

	if(getCategories() == null || getCategories().trim().equals(""))
		return 0;

	int result = 0;

	String title;

	// A blank title falls back to Programs; either way the value becomes the text attribute of the
	// root item exactly as given.
	if(getTitle() == null || getTitle().trim().equals(""))
		title = "Programs";
	else
		title = getTitle();

	StringWriter sw = new StringWriter();
	sw.write("<?xml version=\"1.0\" encoding=\"" + GlobalVariable.getEncoding() + "\"?>\n");
	sw.write("<item id=\"0\" text=\"" + title + "\">\n");    

	DOMWriter writer = new DOMWriter(this);
	DOMSaver saver = new DOMSaver(this);

	StringTokenizer token = new StringTokenizer(getCategories(),",");

	while(token.hasMoreTokens()) {
		String item = token.nextToken();

		if(item.equals("")) // skip empty category names
			continue;

		Document doc = saver.loadDocument(item,connection);

		// A null document is skipped entirely. A loaded one is written even when it has no child
		// nodes, but it is counted only when it has some.
		if(doc != null) {
			if(doc.getChildNodes().getLength() > 0)
				result++;

			Element root = doc.getDocumentElement();

			// A root with no group attribute, or a blank one, is tagged with the category name it
			// was loaded under.
			if(root != null) {
				String group = root.getAttribute("group");
				if(group == null || group.trim().equals(""))
					root.setAttribute("group",item);
			}

			writer.writeContent(doc,sw);
		}
    }

	// retrieving the user specific xml file
	if(global.getFsUser() != null && !global.getFsUser().trim().equals("")) {

		// The user's own document is written after all category documents and is not given a group
		// attribute.
		Document doc = saver.loadDocument(global.getFsUser(),connection);

		if(doc != null) {
			if(doc.getChildNodes().getLength() > 0)
				result++;

			writer.writeContent(doc,sw);
		}				
	}

	// Closing the root last keeps every written document nested inside the single item element.
	sw.write("</item>\n");

	setXml(sw.toString());
	
	return result;
 }

public void setCategories(String newCategories) {
	setMember("categories", newCategories);
}

public void setTitle(String newTitle) {
	setMember("title", newTitle);
}

public void setXml(String newXml) {
	setMember("xml", newXml);
}
}
