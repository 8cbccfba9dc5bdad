/*
 * Holds the same three-field record as a BeanData with typed accessors: the date is kept as
 * java.sql.Date and the amount as BigDecimal, and they are read back through getString, getDate
 * and getBigDecimal. main fills one record, prints its values, sets a converter and prints each
 * serialized form. It then adds two more records with amounts 5000 and 7000 and prints the array
 * and data forms.
 */
package com.fs.test;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.ConvertAdapter;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;

public class TestData extends BeanData {
	public TestData() {
		initialize ();
	}

	/**
	 * Field names registered here must match the names used by every setter and getter below; the
	 * parent initialize runs before them.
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
		return getString ("AccountNo");
	}

	public void setTrxDate (Date date) {
		setMember ("TrxDate", date);
	}

	public Date getTrxDate () {
		return getDate ("TrxDate");
	}

	public void setAmountMake (BigDecimal amount) {
		setMember ("AmountMake", amount);
	}

	public BigDecimal getAmountMake () {
		return getBigDecimal ("AmountMake");
	}

	public static void main (String[] args) {
		try {
			TestData b = new TestData ();
			b.setAccountNo ("1-1-11111");
			b.setTrxDate (new Date (System.currentTimeMillis()));
			b.setAmountMake (new BigDecimal (12000));
			System.out.println ("account = " + b.getAccountNo ());
			System.out.println ("trxdate = " + b.getTrxDate ());
			System.out.println ("amount = " + b.getAmountMake ());
			// The converter is set after the plain accessor prints and before every serialized
			// output.
			b.setConvertInterface (new ConvertAdapter (false));
			System.out.println ("json = " + b.toJSON ());
			System.out.println ("xml = " + b.toXML ());
			System.out.println ("meta = " + b.getMetaData ());
			System.out.println ("xmldata = " + b.xmlData ());
			System.out.println ("jsondata = " + b.jsonData ());
			TestData c = new TestData ();
			c.setAccountNo ("1-1-11111");
			c.setTrxDate (new Date (System.currentTimeMillis()));
			c.setAmountMake (new BigDecimal (5000));
			b.add (c);
			TestData c1 = new TestData ();
			c1.setAccountNo ("1-1-11111");
			c1.setTrxDate (new Date (System.currentTimeMillis()));
			c1.setAmountMake (new BigDecimal (7000));
			b.add (c1);
			System.out.println ("json array : " + b.toJSONArray ());
			System.out.println ("xml data : " + b.toXMLData ());
			System.out.println ("json data : " + b.toJSONData ());
		} catch (Exception ex) {
			ex.printStackTrace ();
		}
	}

}
