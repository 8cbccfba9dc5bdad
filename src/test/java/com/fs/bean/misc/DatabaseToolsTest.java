/*
 * Runs the database command-line tools against the test database through Tool.run and checks both
 * their printed output and the rows they leave, read back with Db.column. rows seeds three tso
 * rows under market T4 before any test; most tests read them, and namedParameterSql changes the
 * price of two. Tests that write to other tables clear, drop or key their own rows first, so a
 * rerun finds the same counts.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;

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
 * The database mains, each run in its own JVM against the test database.
 */
public class DatabaseToolsTest {
	/**
	 * Driver, URL, user and password options, appended to BeanSetup's own arguments by cat.
	 */
	static final String[] DB = {"-d", "com.mysql.jdbc.Driver", "-url", Db.URL, "-u", "fs", "-p", "fs"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void rows() throws Exception {
		Db.connect().close();
		// Deleting first lets a rerun start from the same three rows; their units 5, 50 and 500
		// drive the unit filters below, and CCC has no date.
		Db.sql("delete from tso where mktid='T4'",
				"insert into tso values ('T4','AAA',10.5,5,'2024-01-02'),('T4','BBB',20,50,'2024-01-03'),('T4','CCC',30,500,null)");
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void namedParameterSql() throws Exception {
		// ?m and ?u are named parameters filled from the -pr name=value pairs; with unit > 10 only
		// BBB and CCC remain.
		String out = Tool.run("com.fs.bean.misc.KnSQL", "-ms", "REFDB", "-sql",
				"select share from tso where mktid = ?m and unit > ?u order by share", "-pr", "m=T4", "-pr", "u=10");
		assertTrue(out, out.contains("share=BBB\nshare=CCC\n"));
		assertFalse(out, out.contains("share=AAA"));
		// -us prints the SQL with each value quoted in place; the pairs may come before or after
		// -sql, and no matching row gives "not found".
		out = Tool.run("com.fs.bean.misc.KnSQL", "-us", "-pr", "m=T4", "-sql", "select share from tso where mktid = ?m and share = ?s", "-pr", "s=ZZZ");
		assertTrue(out, out.contains("select share from tso where mktid = 'T4' and share = 'ZZZ'"));
		assertTrue(out, out.contains("not found"));
		// Updates AAA and BBB only; CCC is excluded, so the price 30.00 that tableAndQueryToXml
		// expects holds in any test order.
		out = Tool.run("com.fs.bean.misc.KnSQL", "-test", "update", "-sql", "update tso set price = ?p where mktid = ?m and share <> 'CCC'", "-pr", "p=11", "-pr", "m=T4");
		assertTrue(out, out.contains("effected 2 rows."));
		assertEquals("[11.00, 11.00, 30.00]", Db.column("select price from tso where mktid='T4' order by share").toString());
	}

	@Test
	public void statementModeAddsTheFilterOnce() throws Exception {
		KnSQL sql = new KnSQL();
		sql.setUsingStatement(true);
		sql.append("select share from tso where mktid = ?m");
		sql.setParameter("m", "T4");
		// The filter adds text at execution only: both runs return the same rows and the stored
		// SQL is unchanged afterwards, so the text is never appended twice.
		sql.addFilter(parent -> " and unit > 10 order by share");
		try (Connection c = Db.connect()) {
			for (int i = 0; i < 2; i++) {
				ResultSet rs = sql.executeQuery(c);
				List<String> shares = new ArrayList<String>();
				while (rs.next()) shares.add(rs.getString(1));
				assertEquals("[BBB, CCC]", shares.toString());
			}
		}
		assertEquals("select share from tso where mktid = ?m", sql.getSQL());
	}

	@Test
	public void scrollableQueryStepsBack() throws Exception {
		String out = Tool.run("com.fs.bean.misc.KnQuery", "tso where mktid='T4' order by share");
		List<String> shares = new ArrayList<String>();
		for (String line : out.split("\n")) if (line.startsWith("share=")) shares.add(line.substring(6));
		// The tool reads forward through the three rows and then the last one again, hence CCC
		// twice.
		assertEquals("[AAA, BBB, CCC, CCC]", shares.toString());
	}

	@Test
	public void tableAndQueryToXml() throws Exception {
		File xml = new File(tmp.getRoot(), "o.xml");
		String out = Tool.run("com.fs.bean.misc.DB2XML", "-sql", "select share, unit from tso where mktid='T4' order by share", "-out", xml.getPath());
		assertTrue(out, out.contains("saving " + xml.getPath()));
		assertTrue(out, out.contains("obtain 3 rows."));
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// The unit column prints with two decimals, 5.00.
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n<row>\n<share>AAA</share>\n<unit>5.00</unit>"));
		// Splitting on <row> gives one piece more than the number of rows.
		assertEquals(3, text.split("<row>").length - 1);
		out = Tool.run("com.fs.bean.misc.DB2XML", "-t", "tso where mktid='T4' and share='CCC'", "-url", Db.URL);
		// A null date comes out as an empty element.
		assertTrue(out, out.contains("<mktid>T4</mktid>\n<share>CCC</share>\n<price>30.00</price>\n<unit>500.00</unit>\n<effdate></effdate>"));
	}

	@Test
	public void namedQueriesFromSpringAndSqlConfig() throws Exception {
		String beans = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">\n<beans>\n"
				+ "<bean id=\"t4.list\" class=\"com.fs.bean.misc.KnSQL\"><property name=\"SQL\" value=\"select * from tso\"/></bean>\n"
				+ "<bean id=\"t4.list.mysql\" class=\"com.fs.bean.misc.KnSQL\"><property name=\"SQL\" value=\"select * from tso limit 5\"/></bean>\n</beans>\n";
		// Both beans files hold the same two queries; query.config names their folder, and
		// sql.config later names the folder of sql_config.xml.
		write("query_config.xml", beans);
		write("mine.xml", beans);
		write("sql_config.xml", "<root><t4><other>select 1</other><other.mysql>select 2</other.mysql></t4></root>");
		String dir = "-Dquery.config=" + tmp.getRoot();
		String out = Tool.run(dir, "com.fs.bean.misc.QueryFactory", "-file", "mine.xml", "-name", "t4.list");
		assertTrue(out, out.contains("sql = select * from tso\n"));
		out = Tool.run(dir, "-Dsql.config=" + tmp.getRoot(), "com.fs.bean.misc.QueryManager", "-section", "REFDB", "-root", "t4", "-alter", "list");
		// For section REFDB the .mysql variant of a name is chosen over the plain one, both in the
		// beans file and in sql_config.
		assertTrue(out, out.contains("sql = select * from tso limit 5"));
		out = Tool.run(dir, "-Dsql.config=" + tmp.getRoot(), "com.fs.bean.misc.QueryManager", "-section", "REFDB", "-root", "t4", "-alter", "other");
		assertTrue(out, out.contains("sql = select 2"));
	}

	@Test
	public void changeLogDemoWritesOldAndNewRow() throws Exception {
		// coalesce gives 0 when no row exists for today, so the expected sequence is max + 1, e.g.
		// 1 on an empty day.
		List<String> max = Db.column("select coalesce(max(logseqno),0) from ldemo where logeditdate = curdate()");
		int seq = Integer.parseInt(max.get(0)) + 1;
		Tool.run("com.fs.bean.misc.DBLog", "REFDB");
		// The demo writes the old row with flag 1 and the new one with flag 0; ordering by flag
		// descending puts the old row first.
		assertEquals("[1:A:B:C, 0:X:Y:Z]", Db.column("select concat_ws(':',logoldflag,field1,field2,field3) from ldemo where logprogname='demo001'"
				+ " and loguserid='demo' and logaction='U' and logseqno=? order by logoldflag desc", seq).toString());
	}

	@Test
	public void contentLoggerDemoWritesOneRow() throws Exception {
		String where = " from lms where owner='tso' and process='tso001' and contents='select * from tuser'";
		// Clearing the matching rows first makes the count after one run exactly 1.
		Db.sql("delete" + where);
		String out = Tool.run("com.fs.bean.misc.DBContentLogger", "-ms", "LOGGER");
		assertTrue(out, out.contains("create connection respose time"));
		assertEquals("[1]", Db.column("select count(*)" + where).toString());
	}

	@Test
	public void sqlConsole() throws Exception {
		String out = Tool.run("JQL", "-driver", "com.mysql.jdbc.Driver", "-url", Db.URL, "-user", "fs", "-password", "fs", "-adapter",
				"-sql", "select share, unit as qty from tso where mktid='T4' order by share");
		assertTrue(out, out.contains("Get connection usage"));
		// Each column is followed by a tab, header first, then rows, then a record count; with
		// -sql the console runs once and prints no prompt.
		assertTrue(out, out.contains("share\tqty\t\nAAA\t5.00\t\nBBB\t50.00\t\nCCC\t500.00\t\nTotal 3 record(s)"));
		assertFalse(out, out.contains("SQL>"));
		out = Tool.run("JQL", "-url", Db.URL, "-user", "fs", "-password", "fs", "-sql",
				"select a.share, b.share as lastupdate, b.share from tso a join tso b on b.mktid = a.mktid and b.share > a.share where a.mktid='T4' and a.share='AAA' order by b.share");
		assertTrue(out, out.contains("share\tlastupdate\tshare\t\nAAA\tBBB\tBBB\t\nAAA\tCCC\tCCC\t\nTotal 2 record(s)"));
		// Tool.input feeds these lines to standard input; -row 2 pauses after two rows, the empty
		// line answers that pause, and the show after exit is never read.
		out = Tool.input("show\nshow tso\nselect share from tso where mktid='T4' order by share\n\nupdate tso set unit=unit where mktid='T4'\nexit\nshow\n",
				"JQL", "-url", Db.URL, "-user", "fs", "-password", "fs", "-row", "2");
		// One header means the table list was printed only once.
		assertEquals(out, 2, out.split("\tTABLE_TYPE\t").length);
		assertTrue(out, out.matches("(?s).*\tldemo\tTABLE\t.*\ttso\tTABLE\t.*"));
		// The column list shows the JDBC type codes, 12 for VARCHAR and 91 for DATE.
		assertTrue(out, out.matches("(?s).*\ttso\tmktid\t12\tVARCHAR\t50\t.*\ttso\teffdate\t91\tDATE\t.*"));
		assertTrue(out, out.contains("share\t\nAAA\t\nBBB\t\npress ENTER key to continue or Q to break ...CCC\t\nTotal 3 record(s)"));
		assertTrue(out, out.contains("Effected 3 record(s)"));
		// A prompt precedes each of the five commands read (show, show tso, select, update, exit),
		// so removing five four-character prompts shortens the text by 20.
		assertEquals(out, 5 * 4, out.length() - out.replace("SQL>", "").length());
	}

	@Test
	public void documentStoredAndRebuilt() throws Exception {
		// A root element with one attribute and two child elements, each with one attribute and
		// text.
		File in = write("in.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<menu id=\"m1\"><item name=\"a\">First</item><item name=\"b\">Second</item></menu>\n");
		Db.sql("delete from xml where category='T4CAT'");
		String out = Tool.run("com.fs.dom.DOMSaver", "-c", "T4CAT", "-f", in.getPath());
		assertTrue(out, out.contains("effected 6 rows."));
		// Each element and each attribute takes its own row, numbered in document order with its
		// parent's node number: the id attribute (2) hangs under menu (1), name a (4) under its
		// item (3).
		assertEquals("[1:0:menu::, 2:1:menu:id:m1, 3:1:item::First, 4:3:item:name:a, 5:1:item::Second, 6:5:item:name:b]",
				Db.column("select concat_ws(':',node,parent,tag,coalesce(attribute,''),coalesce(content,'')) from xml where category='T4CAT' order by node").toString());
		// Without -f the tool rebuilds the stored document and prints it indented.
		out = Tool.run("com.fs.dom.DOMSaver", "-c", "T4CAT");
		assertTrue(out, out.contains("<menu id=\"m1\">\n\t<item name=\"a\">First</item>\n\t<item name=\"b\">Second</item>\n</menu>"));
		// -a d removes all six rows of the category.
		out = Tool.run("com.fs.dom.DOMSaver", "-c", "T4CAT", "-a", "d");
		assertTrue(out, out.contains("effected 6 records."));
		assertEquals("[0]", Db.column("select count(*) from xml where category='T4CAT'").toString());
	}

	@Test
	public void scriptRunnerSkipsCommentsAndErrors() throws Exception {
		// #skip to #unskip hides one failing insert, and a # after a statement starts a comment.
		File script = write("s.sql", "drop table if exists t4setup;\ncreate table t4setup (id int,\n name varchar(20));\n"
				+ "#skip\ninsert into t4nosuch values (1);\n#unskip\ninsert into t4setup values (1, 'one');\n"
				+ "insert into t4setup values (2, 'two'); # a comment line is never run\n"
				+ "insert into t4nosuch values (3);\ninsert into t4setup values (4, 'four');\n");
		String out = Tool.run(cat(new String[]{"com.fs.bean.setup.BeanSetup", "-f", script.getPath()}, DB));
		// Expected afterwards: one transaction reported, the missing-table error printed, and only
		// row 1 in the table.
		assertTrue(out, out.contains("execute 1 transactions."));
		assertTrue(out, out.contains("t4nosuch' doesn't exist"));
		assertEquals("[1:one]", Db.column("select concat(id,':',name) from t4setup").toString());
		// Dropping the table lets later runs start without it.
		Db.sql("drop table t4setup");
	}

	/**
	 * Returns a new array holding a's items followed by b's.
	 */
	static String[] cat(String[] a, String[] b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
