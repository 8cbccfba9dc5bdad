/*
 * Holds three text fields, categories, xml and title, each registered with a display label, and
 * offers a command-line harness that requests a category tree through TheTransportor. The harness
 * sets program, user and the retrieve action on a GlobalBean, sends the bean, and prints the
 * affected count and the returned xml.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.sql.Types;

public class TreeBean extends BeanSchema {
/**
 * Creates a new TreeBean object.
 */
public TreeBean() {
	super();
}

public String fetchVersion() {
	return super.fetchVersion() + TreeBean.class + "=$Revision: 1.0 $\n";
}

public String getCategories() {
	return getMember("categories");
}

public String getTitle() {
	return getMember("title");
}

public String getXml() {
	return getMember("xml");
}

/**
 * The third argument of addSchema is the label for each field, such as XML for xml.
 */
protected void initialize() {
	super.initialize();
	
	addSchema("categories",Types.VARCHAR,"Categories");
	addSchema("xml",Types.VARCHAR,"XML");
	addSchema("title",Types.VARCHAR,"Title");
}

/**
 * Defaults are category TSOTEST, user tso and program tso001; -c, -u and -p replace them from the
 * argument that follows.
 */
public static void main(String[] args) {

	try {
		if (args.length > 0) {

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

			GlobalBean fsGlobalBean = new GlobalBean();
			fsGlobalBean.setFsProg(progid);
			fsGlobalBean.setFsVar("fsUser", user);
			fsGlobalBean.setFsAction("retrieve");

			TreeBean bean = new TreeBean();
			bean.setCategories(categories);

			TheTransportor.transport(fsGlobalBean,bean);

			int rows = bean.effectedTransactions();

			System.out.println("effected " + rows + " rows.");
			System.out.println(bean.getXml());

		} else {
			System.out.println("USAGE : " + TreeData.class);
			System.out.println("\t-c categories name ex. CATALOG1,CATALOG2");
			System.out.println("\t-u user id");
			System.out.println("\t-p program id");
		}

	} catch (Exception ex) {
		ex.printStackTrace();
	}

	// Ends the process whether or not the transport failed, after any stack trace has been
	// printed.
	System.exit(0);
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
