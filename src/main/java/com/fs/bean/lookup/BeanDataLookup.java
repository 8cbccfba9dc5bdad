/*
 * Runs the SQL text held in the "sql" member and turns the rows either into child BeanDataLookup
 * entries (collect) or into row XML stored in "xml" (retrieve). A KnSQL and a Hashtable can be
 * handed in through obtain from the source bean's list; otherwise the KnSQL is built from getSQL
 * on the first query and kept for later calls. Both query methods stop after "chapter" rows when
 * chapter is positive, store the column names in "schemas" and set "more" when that limit was
 * reached.
 */
package com.fs.bean.lookup;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DB2XML;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class BeanDataLookup extends BeanData {
	private Hashtable fmhat = null;
	private KnSQL knsql = null;

	public BeanDataLookup() {
		super();
	}

	public BeanDataLookup(BeanSchema schema) {
		super(schema);
	}

	/**
	 * Joins the result set's column names with commas, so columns ID and NAME give "ID,NAME"; a
	 * null result set gives an empty string.
	 */
	protected String createSchemas(ResultSet rs) throws Exception {
		StringBuffer buf = new StringBuffer();
		if (rs != null) {
			ResultSetMetaData met = rs.getMetaData();
			int isz = met.getColumnCount();
			for (int i = 0; i < isz; i++) {
				String colname = met.getColumnName(i + 1);
				if (buf.length() > 0)
					buf.append(",");
				buf.append(colname);
			}
		}
		return buf.toString();
	}

	protected void finalize() throws Throwable {
		if (fmhat != null)
			fmhat.clear();
		knsql = null;
		fmhat = null;
		super.finalize();
	}

	protected void initialize() {
		super.initialize();
		// Maps each member name to itself; obtain later resolves "chapter" and "sql" through
		// mapper.
		map("sql", "sql");
		map("xml", "xml");
		map("more", "more");
		map("chapter", "chapter");
		map("type", "type");
		map("schemas", "schemas");
	}

	public int collect(Connection connection) throws SQLException {
		// With no KnSQL yet and blank SQL, returns 0 without using the connection; an existing
		// KnSQL only has its text replaced when sql is non-null.
		if (knsql == null) {
			if (getSQL() == null || getSQL().trim().equals(""))
				return 0;
			knsql = new KnSQL(this);
			knsql.append(getSQL());
		} else if (getSQL() != null)
			knsql.setSQL(getSQL());
		int counter = getChapter();
		boolean exitflag = false;
		int result = 0;
		ResultSet rs = knsql.executeQuery(connection);
		StringBuffer buf = new StringBuffer();
		try {
			setSchemas(createSchemas(rs));
			// rs.next() is tested before exitflag, so with chapter 3 the third row sets exitflag
			// and one more next() call is still made before the loop ends.
			while (rs.next() && !exitflag) {
				result++;
				Hashtable hat = DB2XML.scrapeResult(rs, fmhat);
				// A row whose scraped table is empty adds no child but still counts toward result
				// and the chapter limit.
				if (!hat.isEmpty()) {
					BeanDataLookup data = new BeanDataLookup();
					Enumeration els = hat.keys();
					while (els.hasMoreElements()) {
						String key = (String) els.nextElement();
						String value = (String) hat.get(key);
						if (key != null) {
							// Each child maps its own column keys before setMember stores the
							// string values.
							data.map(key, key);
							data.setMember(key, value);
						}
					}
					add(data);
				}
				if (counter > 0 && result >= counter)
					exitflag = true;
			}
			setXML(buf.toString());
			setMore(exitflag);
			return result;
		} catch (Exception ex) {
			// Any failure, including from DB2XML, is rethrown as SQLException carrying only the
			// message, and the finally block closes rs in every case.
			throw new SQLException(ex.getMessage());
		} finally {
			close(rs);
		}
	}

	public String fetchVersion() {
		return super.fetchVersion() + BeanDataLookup.class + "=$Revision: 1.3 $\n";
	}

	public int getChapter() {
		return getInt("chapter");
	}

	public boolean getMore() {
		return getBoolean("more");
	}

	public String getSchemas() {
		return getString("schemas");
	}

	public String getSQL() {
		return getString("sql");
	}

	public String getType() {
		return getString("type");
	}

	public String getXML() {
		return getString("xml");
	}

	/**
	 * A null bean goes straight to super.obtain. List element 0 is taken as the reusable KnSQL and
	 * element 1 as fmhat only when their types match; otherwise the earlier values stay.
	 */
	public boolean obtain(BeanSchemaInterface bean) throws Exception {
		if (bean == null)
			return super.obtain(bean);
		setChapter(bean.getFieldByName(mapper("chapter")).asInt());
		setSQL(bean.getFieldByName(mapper("sql")).asString());
		if (bean.list() != null) {
			if (bean.list().size() > 0) {
				Object object = bean.list().get(0);
				if (object instanceof KnSQL)
					knsql = (KnSQL) object;
			}
			if (bean.list().size() > 1) {
				Object object = bean.list().get(1);
				if (object instanceof Hashtable)
					fmhat = (Hashtable) object;
			}
		}
		return super.obtain(bean);
	}

	/**
	 * Same flow as collect, but each row is written as "<row>\n", the DB2XML text and "</row>\n"
	 * into one buffer saved as xml.
	 */
	public int retrieve(Connection connection) throws SQLException {
		System.out.println("knsql=" + knsql);
		if (knsql == null) {
			if (getSQL() == null || getSQL().trim().equals(""))
				return 0;
			knsql = new KnSQL(this);
			knsql.append(getSQL());
		} else if (getSQL() != null)
			knsql.setSQL(getSQL());
		int counter = getChapter();
		boolean exitflag = false;
		int result = 0;
		ResultSet rs = knsql.executeQuery(connection);
		StringBuffer buf = new StringBuffer();
		try {
			setSchemas(createSchemas(rs));
			while (rs.next() && !exitflag) {
				result++;
				buf.append("<row>\n");
				buf.append(DB2XML.fetchResult(rs, fmhat));
				buf.append("</row>\n");
				if (counter > 0 && result >= counter)
					exitflag = true;
			}
			setXML(buf.toString());
			setMore(exitflag);
			return result;
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		} finally {
			close(rs);
		}
	}

	public void setChapter(int newChapter) {
		setMember("chapter", newChapter);
	}

	public void setMore(boolean newMore) {
		setMember("more", newMore);
	}

	public void setSchemas(String newSchemas) {
		setMember("schemas", newSchemas);
	}

	public void setSQL(String newSQL) {
		setMember("sql", newSQL);
	}

	public void setType(String newType) {
		setMember("type", newType);
	}

	public void setXML(String newXML) {
		setMember("xml", newXML);
	}

}
