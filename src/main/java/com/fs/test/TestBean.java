/*
 * Builds a record with three fields, each declared by name and SQL type and stored and read back
 * as a string. main fills one record, prints its accessors and each serialized form, then adds two
 * more records to it and prints the array and data forms. The constructor calls initialize, so the
 * field names are registered before any setter runs.
 */
package com.fs.test;

import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.ConvertAdapter;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;

public class TestBean extends BeanSchema {
	public TestBean () {
		initialize ();
	}
	/**
	 * The parent initialize runs first, then each field is registered with a java.sql.Types code.
	 * The setters and getters below use the same names, so renaming a field here means renaming it
	 * in both of its accessors.
	 */
	protected void initialize () {
		super.initialize ();
		addSchema ("AccountNo", Types.VARCHAR);
		addSchema ("TrxDate", Types.DATE);
		addSchema ("AmountMake", Types.DECIMAL);
	}
	public void setAccountNo (String accountno) {
		setMember ("AccountNo", accountno);
	}
	public String getAccountNo () {
		return (getMember ("AccountNo"));
	}
	/**
	 * The date arrives as text, not a Date; main passes java.sql.Date.toString(), which yields the
	 * yyyy-mm-dd form.
	 */
	public void setTrxDate (String date) {
		setMember ("TrxDate", date);
	}
	public String getTrxDate () {
		return (getMember ("TrxDate"));
	}
	public void setAmountMake (String amount) {
		setMember ("AmountMake", amount);
	}
	public String getAmountMake () {
		return (getMember ("AmountMake"));
	}
	public static void main (String[] args) {
		try {
			TestBean b = new TestBean ();
			b.setAccountNo ("1-1-11111");
			b.setTrxDate ((new Date (System.currentTimeMillis())).toString ());
			// BigDecimal(12000).toString() gives "12000", because the scale is zero.
			b.setAmountMake ((new BigDecimal (12000)).toString ());
			b.setConvertInterface (new ConvertAdapter (false));
			System.out.println ("account = " + b.getAccountNo ());
			System.out.println ("trxdate = " + b.getTrxDate ());
			System.out.println ("amount = " + b.getAmountMake ());
			System.out.println ("json = " + b.toJSON ());
			System.out.println ("xml = " + b.toXML ());
			System.out.println ("meta = " + b.getMetaData ());
			System.out.println ("xmldata = " + b.xmlData ());
			System.out.println ("jsondata = " + b.jsonData ());
			TestBean c = new TestBean ();
			c.setAccountNo ("1-1-11111");
			c.setTrxDate ((new Date (System.currentTimeMillis())).toString ());
			c.setAmountMake ((new BigDecimal (5000)).toString ());
			// The two extra records are added only after the single-record outputs, so just the
			// last three prints are made with them in place.
			b.add (c);
			TestBean c1 = new TestBean ();
			c1.setAccountNo ("1-1-11111");
			c1.setTrxDate ((new Date (System.currentTimeMillis())).toString ());
			c1.setAmountMake ((new BigDecimal (7000)).toString ());
			b.add (c1);
			System.out.println ("json array : " + b.toJSONArray ());
			System.out.println ("xml data : " + b.toXMLData ());
			System.out.println ("json data : " + b.toJSONData ());
		} catch (Exception ex) {
			ex.printStackTrace ();
		}
	}
}
