/*
 * Loads one user's sign-on record and the user's group and product lists into a keyed bean, and
 * can also copy the same fields from another schema bean. initialize registers each field with its
 * column type and the external name it maps to. fetchResult and obtain fill the fields from a
 * query row or from a bean. retrieve runs three queries in order against the same connection. main
 * is a command-line harness that fills a GlobalBean from flags and runs retrieve either through
 * TheTransportor or over a direct connection.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class SignonData extends BeanData {
/**
 * Creates a new SignonData object.
 */
public SignonData() {
	super();
}

/**
 * Copies the columns of the current row. userename and usertname are first set from their own
 * columns, then replaced at the end by name and surname joined with two spaces, with a null part
 * taken as empty, so userename "Lee" with a null useresurname becomes "Lee  ".
 */
public void fetchResult(ResultSet rs) throws SQLException {
	super.fetchResult(rs);

	setUserid(rs.getString("userid"));
	setUserename(rs.getString("userename"));
	setUsertname(rs.getString("usertname"));
	setUserpassword(rs.getString("userpassword"));
	setUserbranch(rs.getString("userbranch"));
	setEmail(rs.getString("email"));
	String ename = rs.getString("userename");
	if(ename == null)
		ename = "";
	String esurname = rs.getString("useresurname");
	if(esurname == null)
		esurname = "";
	String tname = rs.getString("usertname");
	if(tname == null)
		tname = "";
	String tsurname = rs.getString("usertsurname");
	if(tsurname == null)
		tsurname = "";
	setUserename(ename + "  " + esurname);
	setUsertname(tname + "  " + tsurname);
	setAuthlevel(rs.getString("authlevel"));
	setAdminflag(rs.getString("adminflag"));
    setActiveflag(rs.getString("activeflag"));
    setLockflag(rs.getString("lockflag"));
}

public String fetchVersion() {
	return super.fetchVersion() + SignonData.class + "=$Revision: 1.2 $\n";
}

public String getActiveflag() {
	return getString("activeflag");
}

public String getAdminflag() {
	return getString("adminflag");
}

public String getAuthlevel() {
	return getString("authlevel");
}

public String getEmail() {
	return getString("email");
}

public String getGroups() {
	return getString("groups");
}

public String getLockflag() {
	return getString("lockflag");
}

public Date getLogondate() {
	return getDate("logondate");
}

public String getProducts() {
	return getString("products");
}

public String getProjects() {
	return getString("projects");
}

public String getUserbranch() {
	return getString("userbranch");
}

public String getUserename() {
	return getString("userename");
}

public String getUserid() {
	return getString("userid");
}

public String getUserpassword() {
	return getString("userpassword");
}

public String getUsertname() {
	return getString("usertname");
}

/**
 * Registers each field with its SQL type and, through map, the external field name that obtain
 * looks up with mapper; userid, for example, is read from a field named user.
 */
protected void initialize() {
	super.initialize();
	
	setTable("tus");
	addSchema("userid", Types.VARCHAR);
	addSchema("userename", Types.VARCHAR);
	addSchema("userpassword", Types.VARCHAR);
	addSchema("userbranch", Types.VARCHAR);

	map("userename", "name");
	map("userid", "user");
	map("userpassword", "password");
	map("userbranch", "branch");
	map("logondate", "logondate");
	
	addSchema("groups", Types.VARCHAR);
	addSchema("authlevel", Types.VARCHAR);
	addSchema("adminflag", Types.VARCHAR);
	addSchema("activeflag", Types.VARCHAR);
	addSchema("lockflag", Types.VARCHAR);
	addSchema("products", Types.VARCHAR);
	addSchema("projects", Types.VARCHAR);
	
	map("groups", "groups");
	map("authlevel", "authlevel");
	map("adminflag", "adminflag");
	map("activeflag", "activeflag");
	map("lockflag", "lockflag");
	map("products", "products");
	map("projects", "projects");
	
	addSchema("email", Types.VARCHAR);
	map("email", "email");
}

/**
 * With a null bean only the superclass handles it. Otherwise each field is read by its mapped name
 * and converted with asString or asDate before the superclass obtain runs.
 */
public boolean obtain(BeanSchemaInterface bean) throws Exception {
	if (bean == null)
		return super.obtain(bean);

	setUserid(bean.getFieldByName(mapper("userid")).asString());
	setUserename(bean.getFieldByName(mapper("userename")).asString());
	setUsertname(bean.getFieldByName(mapper("usertname")).asString());
	setUserpassword(bean.getFieldByName(mapper("userpassword")).asString());
	setUserbranch(bean.getFieldByName(mapper("userbranch")).asString());
	setEmail(bean.getFieldByName(mapper("email")).asString());
	setLogondate(bean.getFieldByName(mapper("logondate")).asDate());
	return super.obtain(bean);
}

/**
 * Returns 1 when a tus row matches the current userid and 0 otherwise. The group and product
 * lookups run only after a match, so on a miss groups, products and projects keep their earlier
 * values.
 */
public int retrieve(Connection connection) throws Exception {
	KnSQL sql = new KnSQL(this);

	sql.append("select * from tus where ");
	sql.append("userid=?userid ");
	sql.setParameter("userid",getUserid());
	int result = 0;
	ResultSet rs = sql.executeQuery(connection);
	// Only the first matching row is read; the break stops the loop after one row, so result is
	// never above 1.
	while (rs.next()) {
		result++;
		fetchResult(rs);
		break;
	}
	close(rs);

	if (result > 0) {
		StringBuffer buf = new StringBuffer();
		sql.clear();
		sql.append("select * from tusg where userid = ?userid ");
		sql.setParameter("userid",getUserid());
		rs = sql.executeQuery(connection);
		// Builds a comma list of group ids, skipping null or blank ones. A comma is added only
		// once the buffer holds a value, so ids G1, blank, G2 give "G1,G2".
		while (rs.next()) {
			String gid = rs.getString("groupid");
			if(gid != null && !gid.trim().equals("")) {
				if(!buf.toString().equals(""))
					buf.append(",");
				buf.append(gid);
			}
		}
		close(rs);
		setGroups(buf.toString());

		// retrieving the user url access mapping
		buf = new StringBuffer();
		StringBuffer abuf = new StringBuffer();

		sql.clear();
		// Each joined row feeds two lists: url values go to products and product values go to
		// projects, each skipping null or blank entries. Rows (P1, u1) and (P2, null) give
		// products "u1" and projects "P1,P2".
		sql.append("select tpr.product,tpr.url from tpr,tusp ");
		sql.append("where tpr.product=tusp.product ");
		sql.append("and tusp.userid = ?userid ");
		sql.setParameter("userid",getUserid());
		rs = sql.executeQuery(connection);
		while (rs.next()) {
			String url = rs.getString("url");
			if(url != null && !url.trim().equals("")) {
				if(!buf.toString().equals(""))
					buf.append(",");
				buf.append(url);
			}
			String product = rs.getString("product");
			if(product != null && !product.trim().equals("")) {
				if(!abuf.toString().equals(""))
					abuf.append(",");
				abuf.append(product);
			}
		}
		setProducts(buf.toString());
		setProjects(abuf.toString());
		close(rs);
	}
	
	return result;
}

public void setActiveflag(String newActiveflag) {
	setMember("activeflag", newActiveflag);
}

public void setAdminflag(String newAdminflag) {
	setMember("adminflag", newAdminflag);
}

public void setAuthlevel(String newAuthlevel) {
	setMember("authlevel", newAuthlevel);
}

public void setEmail(String newEmail) {
	setMember("email", newEmail);
}

public void setGroups(String newGroups) {
	setMember("groups", newGroups);
}

public void setLockflag(String newLockflag) {
	setMember("lockflag", newLockflag);
}

public void setLogondate(Date newLogondate) {
	setMember("logondate", newLogondate);
}

public void setProducts(String newProducts) {
	setMember("products", newProducts);
}

public void setProjects(String newProjects) {
	setMember("projects", newProjects);
}

public void setUserbranch(String newUserbranch) {
	setMember("userbranch", newUserbranch);
}

public void setUserename(String newUserename) {
	setMember("userename", newUserename);
}

public void setUserid(String newUserid) {
	setMember("userid", newUserid);
}

public void setUserpassword(String newUserpassword) {
	setMember("userpassword", newUserpassword);
}

public void setUsertname(String newUsertname) {
	setMember("usertname", newUsertname);
}

/**
 * With no arguments it only prints usage. Otherwise the user id defaults to tso and the action to
 * retrieve until flags change them.
 */
public static void main(String[] args) {
	boolean transport = false;

try {

	if(args.length > 0) {

		String user = "tso";
        GlobalBean fsGlobal = new GlobalBean();

        fsGlobal.setFsProg("signon");
        fsGlobal.setFsVar("fsUser", user);
		fsGlobal.setFsAction("retrieve");

        SignonData dat = new SignonData();
		dat.setUserid(user);

		// Each flag reads its value from the next argument when there is one. The loop does not
		// skip that value, so it is also examined as a possible flag.
		for (int i = 0, isz = args.length; i < isz; i++) {
			String para = args[i];
			if (para.equalsIgnoreCase("-ms")) {
				if (args.length > i + 1)
                    fsGlobal.setFsSection(args[i + 1]);
			} else if (para.equalsIgnoreCase("-u")) {
				if (args.length > i + 1) {
					fsGlobal.setFsVar("fsUser", args[i + 1]);
					dat.setUserid(args[i + 1]);
				}
			} else if (para.equalsIgnoreCase("-p")) {
				if (args.length > i + 1)
					fsGlobal.setFsProg(args[i + 1]);
			} else if (para.equalsIgnoreCase("-act")) {
				if (args.length > i + 1)
					fsGlobal.setFsAction(args[i + 1]);
			} else if(para.equalsIgnoreCase("-tran")) {
			    transport = true;
			}
		}

			long st1 = System.currentTimeMillis();

			// -tran sends the bean through TheTransportor and reports effectedTransactions.
			// Without it the bean is initialized from the GlobalBean and retrieve runs on a new
			// connection for the chosen section.
			if(transport) {
				TheTransportor.transport(fsGlobal, dat);

				long st2 = System.currentTimeMillis();

				int rows = dat.effectedTransactions();

				System.out.println("effected " + rows + " rows. response time " + (st2-st1) + " msecs.");

			} else {
				dat.init(fsGlobal);
		
				Connection conn = getNewConnection(fsGlobal.getFsSection(), false);
			
				int rows;

				rows = dat.retrieve(conn);

				long st2 = System.currentTimeMillis();

				System.out.println("effected " + rows + " rows. response time " + (st2-st1) + " msecs.");
			}

			// display

			System.out.println(dat);

	} else {
		System.out.println("USAGE : " + SignonData.class);
		System.out.println("\t-ms main section via global_config.xml");
		System.out.println("\t-u user id");
		System.out.println("\t-p program id");
	}

	} catch (Exception ex) {
		ex.printStackTrace();

		// SQL failures also print the vendor error code from getErrorCode.
		if(ex instanceof SQLException)
			System.out.println("ERROR CODE = " + ((SQLException) ex).getErrorCode());
	}
	
}
}
