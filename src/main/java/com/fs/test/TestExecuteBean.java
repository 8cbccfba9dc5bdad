/*
 * Runs one stored-procedure call through the transport layer. A GlobalBean carries the section,
 * program, user and action, and an ExecuteBean holds the SQL with its named status parameter.
 * Command-line flags may override the section, action or SQL text, and after transport the bean is
 * printed as text and as JSON.
 */
package com.fs.test;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

public class TestExecuteBean {
	public TestExecuteBean() {
	}
	public static void main (String[] args) {
	try {
	 int status = 1;
	 // Create global bean
 	 GlobalBean fsGlobal = new GlobalBean ();
	 fsGlobal.setFsSection ("EXIM");
	 fsGlobal.setFsProg ("tso001");
	 fsGlobal.setFsVar ("fsUser", "testuser");
	 fsGlobal.setFsAction ("collect");
	 // create execute bean
	 ExecuteBean fsExecuteBean = new ExecuteBean ();
	 KnSQL sql = fsExecuteBean.getKnSQL ();
	 sql.clear ();
	 sql.append ("{call MyProc(?status)}");
	 sql.setParameter ("status", status);
	 int isz = args.length;
	 // Each flag takes the following argument only if one exists, so a trailing flag with no value
	 // is ignored; the value itself is still checked as a flag on the next pass.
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
	 System.out.println (fsExecuteBean);
	 System.out.println (fsExecuteBean.toJSON ());
	 } catch (Exception ex) {
	 ex.printStackTrace ();
	 }
	 }
}
