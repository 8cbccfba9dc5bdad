/*
 * Represents a lookup request as a bean whose sql, xml, type, more, chapter and schemas values are
 * held as schema members. A KnSQL object carries statement parameters, and a formater map sits
 * beside it; both are added to the inherited list() at construction. The setParameter overloads
 * box primitives and pass them to the KnSQL by position or by name. main is a command-line driver
 * that fills a GlobalBean, runs the bean through TheTransportor and prints the results in several
 * formats.
 */
package com.fs.bean.lookup;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.XMLInterface;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class BeanCustomLookup extends BeanSchema implements BeanLookupInterface, XMLInterface {

	/**
	 * Receives every setParameter call; when none is supplied, it is created with this bean as its
	 * argument.
	 */
	private KnSQL knsql = null;
	/**
	 * Exposed through getFormater; here it is only created and added to list().
	 */
	private Hashtable formater = null;

	public BeanCustomLookup() {
		this((KnSQL) null);
	}

	/**
	 * knsql and formater are added to list() in that order, after each is made non-null.
	 */
	public BeanCustomLookup(KnSQL knSQL) {
		knsql = knSQL;
		if (knsql == null) {
			knsql = new KnSQL(this);
		}
		if (formater == null) {
			formater = new Hashtable();
		}
		list().add(knsql);
		list().add(formater);
	}

	/**
	 * The statement goes only into the KnSQL; the sql member stays unset until setSQL is called.
	 */
	public BeanCustomLookup(String sql) {
		this(new KnSQL(sql));
	}

	public static void main(String[] args) {
		try {
			// With no arguments, only usage is printed; any argument at all, even an unknown one,
			// runs the lookup.
			if (args.length > 0) {
				GlobalBean global = new GlobalBean();
				global.setFsSection("LOGON");
				global.setFsProg("lookup");
				global.setFsVar("fsUser", "testuser");
				global.setFsAction("collect");
				// Default statement used when -sql is not given.
				String sql = "select * from tus ";
				int isz = args.length;
				// Each flag takes the next argument as its value, and a flag in last position is
				// ignored. Values are scanned as flags too, so a value spelled like a flag is also
				// read as one.
				for (int i = 0; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-ms")) {
						if (args.length > i + 1) {
							global.setFsSection(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-action")) {
						if (args.length > i + 1) {
							global.setFsAction(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-sql")) {
						if (args.length > i + 1) {
							sql = args[i + 1];
						}
					}
				}
				// setSQL stores the statement and clears the KnSQL before transport.
				BeanCustomLookup bean = new BeanCustomLookup();
				bean.setSQL(sql);
				TheTransportor.transport(global, bean);
				System.out.println(bean.getXML());
				System.out.println("counter=" + bean.effectedTransactions());
				System.out.println("more=" + bean.getMore());
				Enumeration els = bean.elements();
				if (els != null)
					while (els.hasMoreElements()) {
						BeanSchema bs = (BeanSchema) els.nextElement();
						System.out.println(bs);
					}
				System.out.println("---------------------------");
				System.out.println(bean.toJSON());
				System.out.println("---------------------------");
				System.out.println(bean.toJSONData("root"));
				System.out.println("---------------------------");
				System.out.println(bean.toXMLDatas());
			} else {
				System.out.println("USAGE : " + BeanCustomLookup.class);
				System.out.println("\t-ms\tprivate db section");
				System.out.println("\t-action action mode to be done ex. retrieve,collect");
				System.out.println("\t-sql sql statement");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Exits with status 0 even after a printed exception.
		System.exit(0);
	}

	/**
	 * Drops the helper references before the superclass finalizer runs.
	 */
	protected void finalize() throws Throwable {
		knsql = null;
		formater = null;
		super.finalize();
	}

	/**
	 * Registers six named members, all with type code 12 except chapter with 4, then calls
	 * collectClass with this class.
	 */
	protected void initialize() {
		super.initialize();
		addSchema("sql", 12);
		addSchema("xml", 12);
		addSchema("type", 12);
		addSchema("more", 12);
		addSchema("chapter", 4);
		addSchema("schemas", 12);
		collectClass(BeanCustomLookup.class);
	}

	/**
	 * Appends this class name and its revision tag to the parent's version text, one line per
	 * class.
	 */
	public String fetchVersion() {
		return super.fetchVersion() + BeanCustomLookup.class + "=$Revision: 1.3 $\n";
	}

	public String getChapter() {
		return getMember("chapter");
	}

	public Map getFormater() {
		return formater;
	}

	public String getMore() {
		return getMember("more");
	}

	public String getSchemas() {
		return getMember("schemas");
	}

	public String getSQL() {
		return getMember("sql");
	}

	public String getType() {
		return getMember("type");
	}

	/**
	 * getXml and getXML both read the same xml member, just as setXml and setXML both write it.
	 */
	public String getXml() {
		return getMember("xml");
	}

	public String getXML() {
		return getMember("xml");
	}

	public void setChapter(String newChapter) {
		setMember("chapter", newChapter);
	}

	public void setMore(String newMore) {
		setMember("more", newMore);
	}

	/**
	 * Each primitive overload boxes the value and delegates to the Object form, which forwards to
	 * knsql by index.
	 */
	public void setParameter(int index, boolean parameter) {
		setParameter(index, new Boolean(parameter));
	}

	public void setParameter(int index, double parameter) {
		setParameter(index, new Double(parameter));
	}

	public void setParameter(int index, float parameter) {
		setParameter(index, new Float(parameter));
	}

	public void setParameter(int index, int parameter) {
		setParameter(index, new Integer(parameter));
	}

	public void setParameter(int index, long parameter) {
		setParameter(index, new Long(parameter));
	}

	public void setParameter(int index, Object parameter) {
		knsql.setParameter(index, parameter);
	}

	public void setParameter(int index, short parameter) {
		setParameter(index, new Short(parameter));
	}

	/**
	 * The name-based overloads box the same way and forward to knsql by parameter name.
	 */
	public void setParameter(String paramname, boolean parameter) {
		setParameter(paramname, new Boolean(parameter));
	}

	public void setParameter(String paramname, double parameter) {
		setParameter(paramname, new Double(parameter));
	}

	public void setParameter(String paramname, float parameter) {
		setParameter(paramname, new Float(parameter));
	}

	public void setParameter(String paramname, int parameter) {
		setParameter(paramname, new Integer(parameter));
	}

	public void setParameter(String paramname, long parameter) {
		setParameter(paramname, new Long(parameter));
	}

	public void setParameter(String paramname, Object parameter) {
		knsql.setParameter(paramname, parameter);
	}

	public void setParameter(String paramname, short parameter) {
		setParameter(paramname, new Short(parameter));
	}

	public void setSchemas(String newSchemas) {
		setMember("schemas", newSchemas);
	}

	/**
	 * Every call clears knsql after storing the statement, so any setParameter calls made before
	 * setSQL meet that clear.
	 */
	public void setSQL(String newSQL) {
		setMember("sql", newSQL);
		knsql.clear();
	}

	public void setType(String newType) {
		setMember("type", newType);
	}

	public void setXml(String newXML) {
		setMember("xml", newXML);
	}

	public void setXML(String newXML) {
		setMember("xml", newXML);
	}

}
