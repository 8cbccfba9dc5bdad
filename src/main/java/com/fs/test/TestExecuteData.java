/*
 * Collects rows through the transport layer into records of this class and prints each one.
 * mapClass tells the ExecuteBean to use this class, and the class's constructor installs a filter
 * for its fields. main sets up a GlobalBean and the query select * from sample, applies optional
 * -ms, -action and -sql overrides, transports, and then walks the bean's elements.
 */
package com.fs.test;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ExecuteData;
import com.fs.bean.ctrl.BeanEvent;
import com.fs.bean.ctrl.BeanFilterAdapter;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.util.Enumeration;

/**
 * Multiple records sample
 */
public class TestExecuteData extends ExecuteData {
public class FilterExecuteDataAdapter extends BeanFilterAdapter {
	private BeanFormat formater = new BeanFormat ();
	public String filterBean (BeanEvent evt) {
	if ("fielddecimal".equalsIgnoreCase (evt.getId ())) {
	// Formats fielddecimal with grouping and four decimals, so 1234.5 becomes 1,234.5000; the
	// source is cast to BigDecimal, so any other type throws ClassCastException. Every other id
	// goes to the default filter.
	return (formater.formatDecimal ((BigDecimal) evt.getSource (), "#,###,##0.0000"));
	}
	return (super.filterBean (evt));
	}
}
public TestExecuteData () {
	setFilter (new FilterExecuteDataAdapter ());	
}
public static void main (String[] args) {    	
	try {    
	 int status = 1;
 	 // Create global bean
 	 GlobalBean fsGlobal = new GlobalBean ();
	 fsGlobal.setFsSection ("REFDB");
	 fsGlobal.setFsProg ("tso001");
	 fsGlobal.setFsVar ("fsUser", "testuser");
	 fsGlobal.setFsAction ("collect");
	 // create execute bean
	 ExecuteBean fsExecuteBean = new ExecuteBean ();
	 // mapping to localized class 
	 fsExecuteBean.mapClass (TestExecuteData.class);
	 KnSQL sql = fsExecuteBean.getKnSQL ();
	 sql.clear ();
	 sql.append ("select * from sample");
	 sql.setParameter ("status", status);
	 int isz = args.length;
	 for (int i = 0; i < isz; i++) {
	 String para = args[i];
	 if (para.equalsIgnoreCase ("-ms")) {
	 	if (args.length > i+1)
	 	fsGlobal.setFsSection (args[i+1]);
	 } else if (para.equalsIgnoreCase ("-action")) {
	 	if (args.length > i+1)
	 	fsGlobal.setFsAction (args[i+1]);
	 } else if (para.equalsIgnoreCase ("-sql")) {
	 	if (args.length > i+1)
	 sql.setSQL (args[i+1]);
	 }
	 }
	 TheTransportor.transport (fsGlobal, fsExecuteBean);
	 // retrieve produced service beans.
	 Enumeration fsElements = fsExecuteBean.elements ();
	 // elements() is checked for null before iterating, and each element is cast to ExecuteBean.
	 if (fsElements != null) {
	 while (fsElements.hasMoreElements ()) {
	 	ExecuteBean b = (ExecuteBean) fsElements.nextElement ();
	 	System.out.println (b);
	 }	 
	 }
	 return;
	 } catch (Exception ex) {
	 ex.printStackTrace ();
	 }
}
}
