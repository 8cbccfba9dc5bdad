/*
 * Checks sign-on data built from the user tables: SignonData run as a main and in process,
 * ChangePasswordData storing an encrypted password, and UserInfoBean applying a password through
 * projects listed in a prog_config.xml found on the context class loader. Before each test the t6b
 * rows are replaced with one user t6bu. That user belongs to groups G1, G2 and a blank one, and is
 * linked to product T6BP1, which has a URL, and T6BP2, which has none.
 */
package com.fs.bean;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.misc.PasswordEncrypt;
import com.fs.bean.util.GlobalBean;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sign-on data from tus/tusg/tpr/tusp, the password change and the per-project user info run.
 */
public class SignonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void schema() throws Exception {
		// Opens and closes a connection only so Db loads the schema before the @Before inserts
		// run.
		Db.connect().close();
	}

	@Before
	public void rows() throws Exception {
		Db.sql("delete from tus where userid like 't6b%'", "delete from tusg where userid like 't6b%'",
				"delete from tusp where userid like 't6b%'", "delete from tpr where product like 'T6B%'",
				"insert into tus(userid,userpassword,userename,useresurname,usertname,usertsurname,userbranch,email,authlevel,adminflag,activeflag,lockflag)"
						+ " values('t6bu','pw','Ann',null,'Tn','Ts','00','a@x','1','0','1','0')",
				"insert into tusg values('t6bu','G1'),('t6bu',''),('t6bu','G2')",
				"insert into tpr values('T6BP1','http://u1','1'),('T6BP2','','0')",
				"insert into tusp values('t6bu','T6BP1'),('t6bu','T6BP2')");
	}

	@Test
	public void signonDataMain() throws Exception {
		String out = Tool.run("com.fs.bean.SignonData", "-ms", "LOGON", "-u", "t6bu");
		assertTrue(out, out.contains("effected 1 rows."));
		// The blank group and the empty product URL are left out of the lists, and each list ends
		// with a comma.
		assertTrue(out, out.contains("groups=G1,G2,"));
		assertTrue(out, out.contains("products=http://u1,"));
		assertTrue(out, out.contains("projects=T6BP1,T6BP2,"));
		// The null surname prints as empty, which leaves two spaces before the comma.
		assertTrue(out, out.contains("userename=Ann  ,"));
		assertTrue(out, out.contains("usertname=Tn  Ts"));
		assertTrue(Tool.run("com.fs.bean.SignonData").contains("USAGE : class com.fs.bean.SignonData"));
	}

	@Test
	public void unknownUserLoadsNothing() throws Exception {
		GlobalBean g = new GlobalBean();
		g.setFsAction("retrieve");
		SignonData d = new SignonData();
		d.init(g);
		d.setUserid("t6bnobody");
		try (Connection c = Db.connect()) {
			// An unknown user retrieves 0 rows and leaves groups and projects null rather than
			// empty.
			assertEquals(0, d.retrieve(c));
		}
		assertNull(d.getGroups());
		assertNull(d.getProjects());
	}

	@Test
	public void changePasswordStoresEncrypted() throws Exception {
		GlobalBean g = new GlobalBean();
		g.setFsAction("update");
		g.setFsVar("fsUser", "t6bu");
		AuthorizeBean form = new AuthorizeBean();
		form.setUser("t6bu");
		form.setPassword("n3w");
		ChangePasswordData d = new ChangePasswordData();
		d.init(g);
		d.obtain(form);
		try (Connection c = Db.connect()) {
			assertTrue(d.validate(c));
			assertEquals(1, d.execute(c));
			ResultSet rs = c.createStatement().executeQuery("select userpassword from tus where userid='t6bu'");
			rs.next();
			// The stored text must equal a fresh PasswordEncrypt result for "n3w", so this check
			// needs the encryption to give the same output each time.
			assertEquals(new PasswordEncrypt().encrypt("n3w"), rs.getString(1));
			assertNotEquals("n3w", rs.getString(1));
			// A blank userid fails validation with -2008, the same code a blank key gets in the
			// data beans.
			d.setUserid(" ");
			try {
				d.validate(c);
				fail("blank userid updated");
			} catch (SQLException ex) {
				assertEquals(-2008, ex.getErrorCode());
			}
		}
	}

	@Test
	public void userInfoRunsListedProjects() throws Exception {
		String out = Tool.run("com.fs.bean.UserInfoBean");
		assertFalse(out, out.contains("Exception"));
		File dir = tmp.newFolder("cp");
		String db = "DRIVER=\"com.mysql.jdbc.Driver\" URL=\"" + Db.URL + "\" USER=\"fs\" PASSWORD=\"fs\"";
		// P1 points at the test database; P2 names a driver class that cannot be loaded.
		Files.write(new File(dir, "prog_config.xml").toPath(), ("<config><BLUE100><project id=\"P1\" " + db
				+ "/><project id=\"P2\" DRIVER=\"no.such.Driver\"/></BLUE100></config>").getBytes(StandardCharsets.UTF_8));
		GlobalBean g = new GlobalBean();
		g.setFsAction("update");
		ChangePasswordData d = new ChangePasswordData();
		d.setUserid("t6bu");
		d.setUserpassword("viaP1");
		UserInfoBean info = new UserInfoBean(d, "BLUE100");
		info.init(g);
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Adds the temporary folder to the thread's context class loader so prog_config.xml can be
		// found there; the finally block puts the old loader back for later tests.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
		try {
			// With no projects chosen nothing is updated and 0 comes back. Choosing P1 gives one
			// update, and the password is stored as the plain text given.
			assertEquals(0, info.execute());
			info.setProjects("P1");
			assertEquals(1, info.execute());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		try (Connection c = Db.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select userpassword from tus where userid='t6bu'");
			rs.next();
			assertEquals("viaP1", rs.getString(1));
		}
	}
}
