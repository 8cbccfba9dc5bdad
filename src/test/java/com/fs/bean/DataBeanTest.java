/*
 * Runs the data beans against the shared test database in two ways. Most tests start a bean's main
 * in its own JVM through Tool.run, then check the printed summary and the rows left behind with
 * one(). The later tests call BeanData methods such as init, validate, execute and logging in
 * process, or pass beans through TheTransportor. Each test works only on rows with its own marker
 * keys (T6A, T6L, T6AEB and so on) and deletes them first, so a rerun starts from the same state.
 */
package com.fs.bean;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.util.GlobalBean;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data beans against the test database: the mains run as a user runs them, then the
 * action dispatch, validation and collecting they rest on, in process.
 */
public class DataBeanTest {
	/**
	 * Gives each test a fresh folder for the SQL and JSON files the mains read or write; JUnit
	 * removes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the first column of the first row, or null when the query finds nothing, so
	 * assertNull can prove that a row is gone.
	 */
	private static String one(String sql) throws Exception {
		List<String> rows = Db.column(sql);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Builds the GlobalBean that a bean is initialised with: section REFDB, program and user t6a,
	 * and the given action name, which execute and the transporter dispatch on.
	 */
	private static GlobalBean global(String action) {
		GlobalBean g = new GlobalBean();
		g.setFsSection("REFDB");
		g.setFsProg("t6a");
		g.setFsVar("fsUser", "t6a");
		g.setFsAction(action);
		return g;
	}

	/**
	 * Leaves exactly two T6A rows in tso, S1 with unit 100 and S2 with unit 200, so later counts
	 * of 2 and the value 101 after the update hold on every run; the positional insert needs tso's
	 * five columns in this order.
	 */
	private static void tso() throws Exception {
		Db.sql("delete from tso where mktid='T6A'",
				"insert into tso values('T6A','S1',10.5,100,'2024-01-02'),('T6A','S2',20,200,'2024-02-03')");
	}

	@Test
	public void entityDataRunsTheChosenAction() throws Exception {
		// Removes OROS first so the insert acts on an absent row and "effected 1 rows." holds; the
		// main takes only section and action, so the row's values come from EntityData itself.
		Db.sql("delete from tso where mktid='TASSUN' and share='OROS'");
		// With no arguments the main prints only its usage line.
		assertTrue(Tool.run("com.fs.bean.EntityData").contains("USAGE : class com.fs.bean.EntityData"));
		String out = Tool.run("com.fs.bean.EntityData", "-ms", "REFDB", "-action", "insert");
		assertTrue(out, out.contains("inserting ....") && out.contains("effected 1 rows."));
		assertEquals("1200.00", one("select price from tso where mktid='TASSUN' and share='OROS'"));
		out = Tool.run("com.fs.bean.EntityData", "-ms", "REFDB", "-action", "collect");
		assertTrue(out, out.contains("collecting ....") && out.contains("share=OROS"));
		out = Tool.run("com.fs.bean.EntityData", "-ms", "REFDB", "-action", "delete");
		assertTrue(out, out.contains("deleting ....") && out.contains("effected 1 rows."));
		assertNull(one("select share from tso where mktid='TASSUN' and share='OROS'"));
	}

	@Test
	public void exampleDataDirectBatchAndTransport() throws Exception {
		// Clears the single-key row and the ten rows keyed '0' to '9' that the -stm run inserts.
		Db.sql("delete from sample where fieldchar in ('T6AX','0','1','2','3','4','5','6','7','8','9')");
		String out = Tool.run("com.fs.bean.ExampleData", "-ms", "REFDB", "-act", "insert", "-key", "T6AX");
		assertTrue(out, out.contains("effected 1 rows."));
		assertEquals("2000", one("select fieldinteger from sample where fieldchar='T6AX'"));
		// With -stm and no -key one run inserts ten rows, and the summary line adds a response
		// time after the count.
		out = Tool.run("com.fs.bean.ExampleData", "-ms", "REFDB", "-act", "insert", "-stm");
		assertTrue(out, out.contains("effected 10 rows. response time"));
		assertEquals("10", one("select count(*) from sample where fieldchar in ('0','1','2','3','4','5','6','7','8','9')"));
		// With -tran the summary also carries a response time; the delete must remove the one T6AX
		// row.
		out = Tool.run("com.fs.bean.ExampleData", "-ms", "REFDB", "-act", "delete", "-key", "T6AX", "-tran");
		assertTrue(out, out.contains("effected 1 rows. response time"));
		assertNull(one("select fieldchar from sample where fieldchar='T6AX'"));
	}

	@Test
	public void testingTableAndData() throws Exception {
		// Drops testing so the create action starts clean; the result is checked by counting its
		// ten columns in information_schema.
		Db.sql("drop table if exists testing");
		String out = Tool.run("com.fs.test.TestingTable", "-ms", "REFDB", "-t", "testing", "-act", "create");
		assertTrue(out, out.contains("CREATE TABLE testing (") && out.contains("credit DECIMAL(20,2)"));
		assertEquals("10", one("select count(*) from information_schema.columns where table_schema='stock' and table_name='testing'"));
		out = Tool.run("com.fs.test.TestingData", "-ms", "REFDB", "-act", "insert", "-key", "7", "-name", "Ann", "-credit", "50");
		assertTrue(out, out.contains("effected 1 rows."));
		out = Tool.run("com.fs.test.TestingData", "-ms", "REFDB", "-act", "update", "-key", "7", "-name", "Bob", "-tran");
		assertTrue(out, out.contains("effected 1 rows. response time"));
		out = Tool.run("com.fs.test.TestingData", "-ms", "REFDB", "-act", "retrieve", "-key", "7");
		assertTrue(out, out.contains("name=Bob, id=7, credit=1000.00"));
		// Collect effects exactly 1 row because the table was just created and holds only key 7.
		out = Tool.run("com.fs.test.TestingData", "-ms", "REFDB", "-act", "collect");
		assertTrue(out, out.contains("effected 1 rows.") && out.contains("name=Bob"));
		out = Tool.run("com.fs.test.TestingTable", "-ms", "REFDB", "-t", "testing", "-act", "read");
		assertTrue(out, out.contains("read schema table (testing) 10 columns."));
		Tool.run("com.fs.test.TestingTable", "-ms", "REFDB", "-t", "testing", "-act", "drop");
		assertEquals("0", one("select count(*) from information_schema.tables where table_schema='stock' and table_name='testing'"));
	}

	@Test
	public void executeDataPrintsRowsAsXmlAndJson() throws Exception {
		tso();
		// ?m is a named parameter bound by -prm m=T6A; the same two rows are printed once as XML,
		// one row element per row named after the class, and once as JSON.
		String out = Tool.run("com.fs.bean.ExecuteData", "-ms", "REFDB", "-action", "collect",
				"-sql", "select share,price from tso where mktid=?m order by share", "-prm", "m=T6A");
		assertTrue(out, out.contains("effected 2 rows."));
		assertTrue(out, out.contains("<row class=\"com.fs.bean.ExecuteData\">") && out.contains("<share>S1</share>\n"));
		assertTrue(out, out.contains("{\"com.fs.bean.ExecuteData\":[{") && out.contains("\"share\":\"S2\""));
		// a statement over two lines of a file
		File sql = new File(tmp.getRoot(), "two.sql");
		// The statement is split over two lines and must run as one. It has no where clause, so
		// the expected count is read from the whole tso table.
		Files.write(sql.toPath(), "select share, price\nfrom tso\n".getBytes());
		out = Tool.run("com.fs.bean.ExecuteData", "-ms", "REFDB", "-action", "collect", "-f", sql.getPath());
		assertTrue(out, out.contains("effected " + one("select count(*) from tso") + " rows.") && out.contains("<share>S1</share>\n"));
		// An update reports its update count; S1's unit goes from 100 to 101.
		out = Tool.run("com.fs.bean.ExecuteData", "-ms", "REFDB", "-action", "update", "-sql", "update tso set unit=unit+1 where mktid='T6A'");
		assertTrue(out, out.contains("effected 2 rows."));
		assertEquals("101.00", one("select unit from tso where mktid='T6A' and share='S1'"));
	}

	@Test
	public void jsonDataWritesOneObjectPerRow() throws Exception {
		tso();
		File f = new File(tmp.getRoot(), "out.json");
		String out = Tool.run("com.fs.bean.JSONData", "-ms", "REFDB", "-sql", "select share,unit from tso where mktid=?m order by share",
				"-prm", "m=T6A", "-f", f.getPath());
		assertTrue(out, out.contains("effected 2 rows."));
		List<String> rows = new ArrayList<String>();
		// Keeps only non-blank lines, each of which must be one JSON object for one row.
		for (String s : Files.readAllLines(f.toPath())) if (s.trim().length() > 0) rows.add(s);
		assertEquals(2, rows.size());
		// The pattern accepts both orders of the two keys, since field order in the object is not
		// fixed; unit prints with two decimals.
		assertTrue(rows.get(0), rows.get(0).matches("\\{\"(share\":\"S1\",\"unit\":100.00|unit\":100.00,\"share\":\"S1\")\\}"));
	}

	@Test
	public void executeBeanTransportsInProcess() throws Exception {
		tso();
		// Here -prm is a bare value bound to ?mktid, unlike the name=value form ExecuteData takes;
		// rows print as cell elements under a rows element carrying trxs="2".
		String out = Tool.run("com.fs.bean.ExecuteBean", "-ms", "REFDB", "-action", "collect",
				"-sql", "select share from tso where mktid=?mktid order by share", "-prm", "T6A");
		assertTrue(out, out.contains("effected 2 rows."));
		assertTrue(out, out.contains("<rows trxs=\"2\"><row class=\"com.fs.bean.ExecuteData\" id=\"1\"><cell>S1</cell></row>"));
		assertTrue(out, out.contains("{\"transactions\":\"2\""));
	}

	@Test
	public void entityBeanRetrievesThroughTransport() throws Exception {
		// The TAS row is put in directly because EntityBean's main takes no arguments; its effdate
		// 2024-03-04 must print as 04/03/2024.
		Db.sql("delete from tas where mktid='TASSUN' and share='OROS'",
				"insert into tas values('TASSUN','OROS','TSO',89500,'2024-03-04')");
		String out = Tool.run("com.fs.bean.EntityBean");
		assertTrue(out, out.contains("effected 1 rows.") && out.contains("effdate : 04/03/2024"));
	}

	@Test
	public void exampleBeanInsertsThroughTransport() throws Exception {
		Db.sql("delete from sample where fieldchar='T6AEB'");
		String out = Tool.run("com.fs.bean.ExampleBean", "-ms", "REFDB", "-act", "insert", "-key", "T6AEB");
		assertTrue(out, out.contains("effected 1 rows."));
		assertEquals("2016-05-05 12350.00", one("select concat(fielddate,' ',fielddecimal) from sample where fieldchar='T6AEB'"));
		// Repeating the insert with the same key must fail; the transport reports the database
		// error as BeanRemoteException with 1062 shown in its text.
		out = Tool.run("com.fs.bean.ExampleBean", "-ms", "REFDB", "-act", "insert", "-key", "T6AEB");
		assertTrue(out, out.contains("BeanRemoteException: Duplicate entry 'T6AEB'") && out.contains("[1062]"));
	}

	/** execute() picks insert, update, retrieve, collect, delete or process by the action's code. */
	@Test
	public void executeDispatchesOnActionCode() throws Exception {
		tso();
		try (Connection conn = BeanData.getNewConnection("REFDB", false)) {
			// Describes three of tso's columns by hand, with mktid and share as key fields, so
			// that execute can address the single S3 row.
			EntityData d = new EntityData();
			d.setTable("tso");
			d.addSchema("mktid", Types.VARCHAR);
			d.addSchema("share", Types.VARCHAR);
			d.addSchema("price", Types.DECIMAL);
			d.setKeyField("mktid");
			d.setKeyField("share");
			d.setString("mktid", "T6A");
			d.setString("share", "S3");
			d.setBigDecimal("price", new java.math.BigDecimal("7"));
			// "save" must act as an insert of S3 with price 7, once validate has passed.
			d.init(global("save"));
			assertTrue(d.validate(conn));
			assertEquals(1, d.execute(conn));
			d.setBigDecimal("price", new java.math.BigDecimal("8"));
			// "edit" must act as an update, changing the price from 7 to 8 in one row.
			d.init(global("edit"));
			assertEquals(1, d.execute(conn));
			assertEquals("8.00", one("select price from tso where mktid='T6A' and share='S3'"));
			// Clears price so that a result of 8.00 proves the retrieve reloaded it from the row.
			d.setBigDecimal("price", null);
			d.init(global("select"));
			assertEquals(1, d.execute(conn));
			assertEquals("8.00", d.getBigDecimal("price").toString());
			// "show" is expected to do nothing and return 0.
			d.init(global("show"));
			assertEquals(0, d.execute(conn));
			d.init(global("collect"));
			int all = Integer.parseInt(one("select count(*) from tso"));
			// The four-argument form of collect must return and hold every row of tso, even though
			// mktid and share are set. The expected count is therefore read from the table just
			// before.
			assertEquals(all, d.execute(conn, conn, conn, null));
			assertEquals(all, d.size());
			// "erase" deletes S3; running it again finds no row and returns 0.
			d.init(global("erase"));
			assertEquals(1, d.execute(conn));
			assertEquals(0, d.execute(conn));
			// With no GlobalBean, execute is expected to return 0 rather than throw.
			d.init(null);
			assertEquals(0, d.execute(conn));
			// createEnquiry takes a column list and a where clause; after the erase only the two
			// rows from tso() match.
			Collection<BeanData> rows = d.createEnquiry(conn, "*", " where mktid='T6A'").executeEnquiry(conn);
			assertEquals(2, rows.size());
		}
	}

	/** logging(conn, "A") writes the bean's row to its log table l<table> with the next sequence number. */
	@Test
	public void beanLoggingWritesLogRows() throws Exception {
		// Recreates ltso on each run so the sequence starts at 1; log columns come first, followed
		// by the bean's three data columns.
		Db.sql("drop table if exists ltso", "create table ltso (logsysdate datetime, logeditdate date, loguserid varchar(50),"
				+ " logprogname varchar(50), logaction char(1), logseqno int, logoldflag char(1), loguserbranch varchar(20),"
				+ " mktid varchar(20), share varchar(20), price decimal(16,2))");
		try (Connection conn = BeanData.getNewConnection("REFDB", false)) {
			EntityData d = new EntityData();
			d.setTable("tso");
			d.addSchema("mktid", Types.VARCHAR);
			d.addSchema("share", Types.VARCHAR);
			d.addSchema("price", Types.DECIMAL);
			d.setString("mktid", "T6L");
			d.setString("share", "S1");
			d.setBigDecimal("price", new java.math.BigDecimal("5"));
			d.init(global("insert"));
			assertEquals(1, d.logging(conn, "A"));
			// A second call appends another row rather than replacing the first, giving seqno 2,
			// as the group_concat below shows: A,1,… then A,2,….
			assertEquals(1, d.logging(conn, "A"));
		}
		assertEquals("A,1,T6L,5.00|A,2,T6L,5.00", one("select group_concat(concat_ws(',',logaction,logseqno,mktid,price) order by logseqno separator '|') from ltso"));
	}

	/** Validation and SQL failures come back from the transport as BeanRemoteException with their code. */
	@Test
	public void validationAndFailuresThroughTransport() throws Exception {
		Db.sql("delete from sample where fieldchar in ('T6AV')");
		ExampleData data = new ExampleData();
		// A single-space key passes the one-argument validate, but the four-argument form must
		// reject it with error code -2008.
		data.setFieldchar(" ");
		data.init(global("insert"));
		try (Connection conn = BeanData.getNewConnection("REFDB", false)) {
			assertTrue(data.validate(conn));
			data.validate(conn, conn, conn, null);
			fail("blank key passed");
		} catch (SQLException ex) {
			assertEquals(-2008, ex.getErrorCode());
		}
		try {
			// The transporter must reject the same blank key, carrying -2008 over into
			// BeanRemoteException.getCode.
			TheTransportor.transport(global("insert"), data);
			fail("blank key passed");
		} catch (BeanRemoteException ex) {
			assertEquals(-2008, ex.getCode());
		}
		data.setFieldchar("T6AV");
		// With a real key the transport inserts one row and reports the count on the same object
		// through effectedTransactions.
		TheTransportor.transport(global("insert"), data);
		assertEquals(1, data.effectedTransactions());
		try {
			TheTransportor.transport(global("insert"), data);
			fail("duplicate passed");
		} catch (BeanRemoteException ex) {
			assertEquals(1062, ex.getCode());
		}
		ExampleData none = new ExampleData();
		none.setFieldchar("T6A-NONE");
		// Retrieving an absent key is not an error; it only leaves effectedTransactions at 0.
		TheTransportor.transport(global("retrieve"), none);
		assertEquals(0, none.effectedTransactions());
	}

	/** The schema path maps ExampleBean to ExampleData and brings rows back as elements. */
	@Test
	public void schemaTransportCollectsElements() throws Exception {
		Db.sql("delete from sample where fieldchar in ('T6AC1','T6AC2')",
				"insert into sample(fieldchar,fielddecimal,fieldinteger) values('T6AC1',1234.5,7),('T6AC2',2,8)");
		ExampleBean bean = new ExampleBean();
		TheTransportor.transport(global("collect"), bean);
		List<String> keys = new ArrayList<String>();
		String dec = null;
		// Each element is an ExampleBean copy of one row; every one counted by
		// effectedTransactions must be enumerated.
		for (Enumeration<?> en = bean.elements(); en.hasMoreElements();) {
			ExampleBean b = (ExampleBean) en.nextElement();
			keys.add(b.getFieldchar());
			if ("T6AC1".equals(b.getFieldchar())) dec = b.getFielddecimal();
		}
		assertEquals(bean.effectedTransactions(), keys.size());
		assertTrue(keys.toString(), keys.contains("T6AC1") && keys.contains("T6AC2"));
		// The decimal comes back as formatted text: 1234.5 becomes "1,234.50".
		assertEquals("1,234.50", dec);
		ExampleBean one = new ExampleBean();
		one.setFieldchar("T6AC2");
		TheTransportor.transport(global("retrieve"), one);
		// Retrieve fills the bean found by its key, turning the integer 8 into the string "8".
		assertEquals("8", one.getFieldinteger());
	}

	@Test
	public void customBeanReadsSchemaWithKeys() throws Exception {
		CustomBean bean = new CustomBean();
		try (Connection conn = Db.connect()) {
			// readSchema takes column names, types and key fields from the live tso table.
			bean.readSchema(conn, "tso");
		}
		assertEquals(5, bean.getSchema().getColumnCount());
		assertEquals("mktid", bean.getSchema().getColumnName(1));
		// Column indexes start at 1, so index 3 is price.
		assertEquals(Types.DECIMAL, bean.getSchema().getColumnType(3));
		assertTrue(bean.getSchema().isKeyField("mktid") && bean.getSchema().isKeyField("share"));
		assertFalse(bean.getSchema().isKeyField("price"));
	}
}
