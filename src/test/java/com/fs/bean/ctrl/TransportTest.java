/*
 * Sends beans through TheTransportor in this JVM, with a GlobalBean carrying the action, section
 * and user, and checks rows affected, returned error codes, trigger events and tracking. Rows in
 * taf, sample and tus marked with t6b values are seeded once before all tests and deleted first,
 * so reruns stay repeatable. Some checks run mains in child JVMs via Tool.run, one of them with an
 * edited copy of the test configuration that writes a tracker file into the temporary folder.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.AuthorityData;
import com.fs.bean.ExecuteBean;
import com.fs.bean.SignonData;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.lookup.BeanCustomLookup;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.util.GlobalBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In-process transport (TheTransportor → RemoteBeanService) with the bean mappers, its errors,
 * trigger listeners and tracking.
 */
public class TransportTest {
	/** A form bean without a &lt;Bean&gt;Mapper class. */
	public static class Unmapped extends BeanSchema {
	}

	/**
	 * Holds the edited configuration and the tracker file it names.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void rows() throws Exception {
		Db.connect().close();
		// Each insert is preceded by a delete of the same marker rows, so running the class again
		// does not duplicate them.
		Db.sql("delete from taf where dealer='t6bd'", "insert into taf values('t6bd','T6BF1','5'),('t6bd','T6BF2','9')",
				"delete from sample where fieldchar='t6bx'",
				"insert into sample(fieldchar,fielddecimal,fieldtext) values('t6bx',1234.5,'t6b text')",
				"delete from tus where userid='t6bt'", "insert into tus(userid,userename) values('t6bt','Tom')");
	}

	@Test
	public void authorityBeanCollectsThroughMapper() throws Exception {
		String out = Tool.run("com.fs.bean.AuthorityBean");
		// The expected count is read from taf itself, so rows left by other tests do not break the
		// check.
		int rows;
		try (Connection c = Db.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from taf");
			rs.next();
			rows = rs.getInt(1);
		}
		assertTrue(out, out.contains("<datas><authlevel>9</authlevel><authname>APPROVER</authname><agent></agent></datas>"));
		assertTrue(out, out.contains("effected " + rows + " rows."));
		// The seeded rows come back with authlevel from authlevel, fldname as authname and dealer
		// as agent.
		assertTrue(out, out.contains("={authlevel=5, authname=T6BF1, agent=t6bd}"));
		assertTrue(out, out.contains("={authlevel=9, authname=T6BF2, agent=t6bd}"));
	}

	@Test
	public void authorityUpdateKeepsOtherDealersRows() throws Exception {
		// Two dealers share fldname T6BF3; updating by dealer and fldname must change one row and
		// leave the other dealer's level at 5.
		Db.sql("delete from taf where fldname='T6BF3'", "insert into taf values('t6be','T6BF3','5'),('t6bf','T6BF3','5')");
		AuthorityData data = new AuthorityData();
		data.setDealer("t6be");
		data.setFldname("T6BF3");
		data.setAuthlevel("7");
		try (Connection c = Db.connect()) {
			assertEquals(1, data.update(c));
		}
		assertEquals(List.of("t6be=7", "t6bf=5"), Db.column("select concat(dealer,'=',authlevel) from taf where fldname=? order by dealer", "T6BF3"));
	}

	@Test
	public void testExecuteMains() throws Exception {
		String out = Tool.run("com.fs.test.TestExecuteData", "-sql", "select * from sample where fieldchar='t6bx'");
		// fielddecimal is printed with a thousands separator and four decimals.
		assertTrue(out, out.contains("fielddecimal=1,234.5000"));
		assertTrue(out, out.contains("fieldtext=t6b text"));
		out = Tool.run("com.fs.test.TestExecuteBean", "-sql", "select fieldtext from sample where fieldchar='t6bx'");
		assertTrue(out, out.contains("{\"transactions\":\"1\",\"com.fs.bean.ExecuteData\":[{\"fieldtext\":\"t6b text\"}]}"));
		// Without -sql the main runs a statement of its own, reported as one transaction with
		// status 1.
		out = Tool.run("com.fs.test.TestExecuteBean");
		assertTrue(out, out.contains("{\"transactions\":\"1\",\"com.fs.bean.ExecuteData\":[{\"status\":\"1\"}]}"));
	}

	@Test
	public void transportErrorsComeBackAsExceptions() throws Exception {
		GlobalBean g = new GlobalBean();
		g.setFsAction("collect");
		g.setFsSection("REFDB");
		g.setFsVar("fsUser", "t6b");
		try {
			// A bean without a mapper class comes back as a BeanRemoteException carrying a code,
			// not as a raw exception.
			TheTransportor.transport(g, new Unmapped());
			fail("no mapper");
		} catch (BeanRemoteException ex) {
			assertEquals(-2017, ex.getCode());
		}
		ExecuteBean bean = new ExecuteBean();
		// The SQL buffer is cleared before the append so only the missing-table query runs; the
		// database's own error code is passed through.
		bean.getKnSQL().clear();
		bean.getKnSQL().append("select * from t6b_missing");
		try {
			TheTransportor.transport(g, bean);
			fail("missing table");
		} catch (BeanRemoteException ex) {
			assertEquals(1146, ex.getCode());
		}
	}

	@Test
	public void lookupBeanTransportedTwice() throws Exception {
		GlobalBean g = new GlobalBean();
		g.setFsAction("collect");
		g.setFsSection("LOGON");
		g.setFsVar("fsUser", "t6b");
		BeanCustomLookup bean = new BeanCustomLookup();
		bean.setSQL("select userename from tus where userid='t6bt'");
		// A collect and then a retrieve on the same bean each report one transaction, so the count
		// is per transport and does not add up.
		TheTransportor.transport(g, bean);
		assertEquals(1, bean.effectedTransactions());
		g.setFsAction("retrieve");
		TheTransportor.transport(g, bean);
		assertEquals(1, bean.effectedTransactions());
		// The value comes back inside escaped XML, with the tag brackets written as entities.
		assertTrue(bean.getXML(), bean.getXML().contains("userename&gt;Tom&lt;"));
	}

	@Test
	public void triggerListenerNotified() throws Exception {
		List<TriggerEvent> events = new ArrayList<TriggerEvent>();
		TriggerListener listener = events::add;
		GlobalBean g = new GlobalBean();
		g.setFsAction("retrieve");
		g.setFsSection("LOGON");
		g.setFsVar("fsUser", "t6bt");
		SignonData d = new SignonData();
		d.setUserid("t6bt");
		// The manager is static, so the listener is removed in finally to keep it from seeing
		// transports in later tests.
		TriggerManager.addTriggerListener(listener);
		try {
			TheTransportor.transport(g, d);
		} finally {
			TriggerManager.removeTriggerListener(listener);
		}
		assertEquals(1, d.effectedTransactions());
		// The user name keeps two trailing spaces as returned.
		assertEquals("Tom  ", d.getUserename());
		assertEquals(1, events.size());
		assertSame(d, events.get(0).getSource());
		assertEquals("retrieve", events.get(0).getAction());
		assertEquals("LOGON", events.get(0).getSection());
		// After removal a second transport adds no event.
		TheTransportor.transport(g, d);
		assertEquals(1, events.size());
	}

	@Test
	public void signonTransportIsTrackedAndAudited() throws Exception {
		Db.sql("delete from tul where progid='t6bprog'");
		String cfg = new String(Files.readAllBytes(new File("src/test/resources/global_config.xml").toPath()), StandardCharsets.UTF_8);
		File dir = tmp.getRoot();
		// Replaces the AUDIT_LOGGING attribute with a tracker path and file in the temporary
		// folder and drops TRACKER="false".
		cfg = cfg.replace("AUDIT_LOGGING=\"false\"", "TRACKER_PATH=\"" + dir.getPath() + "/\" TRACKER_FILE=\"trk.log\"")
				.replace("TRACKER=\"false\"", "");
		File f = new File(dir, "global_config.xml");
		Files.write(f.toPath(), cfg.getBytes(StandardCharsets.UTF_8));
		String out = Tool.run("-Dglobal.config=" + f, "com.fs.bean.SignonData", "-ms", "LOGON", "-u", "t6bt", "-p", "t6bprog", "-tran");
		assertTrue(out, out.contains("effected 1 rows."));
		assertTrue(out, out.contains("userid=t6bt"));
		String line = new String(Files.readAllBytes(new File(dir, "trk.log").toPath()), StandardCharsets.UTF_8);
		// The tracker line holds a sequence number, a date and time, the user, the program, the
		// action and null, separated by bars.
		assertTrue(line, line.matches("\\d+\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|t6bt\\|t6bprog\\|retrieve\\|null\\s*"));
		try (Connection c = Db.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select seqno,userid,action from tul where progid='t6bprog'");
			assertTrue(rs.next());
			// The audit row in tul must carry the same sequence number as the tracker line's first
			// field, tying the two records together.
			assertEquals(line.substring(0, line.indexOf('|')), rs.getString(1));
			assertEquals("t6bt", rs.getString(2));
			assertEquals("retrieve", rs.getString(3));
		}
	}
}
