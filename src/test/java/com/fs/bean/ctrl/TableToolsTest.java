/*
 * Exercises the generic table bean and the DDL tools against a live database reached through Db,
 * whose tables sit in the schema stock. Each test first deletes or drops the rows and tables it
 * uses, so reruns start from the same state. The demo mains run in child JVMs through Tool.run,
 * while the rule tests call BeanTable, SchemaTable and TemporaryTable directly on one connection
 * from Db.connect. The columns helper counts a table's columns in information_schema, so "0" shows
 * a table is gone or, being temporary, never listed there.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

/**
 * The generic table bean and the DDL tools: the demo mains, then the rules of BeanTable,
 * SchemaTable and TemporaryTable on one connection.
 */
public class TableToolsTest {

	/**
	 * Gives the first row of a one-column result, or null when nothing matches, so asserts can
	 * tell a missing row apart from an empty value.
	 */
	private static String one(String sql, Object... params) throws Exception {
		List<String> rows = Db.column(sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The count arrives as text, so asserts compare it with "17", "3" or "0"; only the stock
	 * schema is searched.
	 */
	private static String columns(String table) throws Exception {
		return one("select count(*) from information_schema.columns where table_schema='stock' and table_name=?", table);
	}

	@Test
	public void beanTableDemo() throws Exception {
		// Clears the demo's row first so its own delete finds nothing and reports 0 rows before it
		// inserts, updates and retrieves one.
		Db.sql("delete from tas where mktid='TOUCH' and share='BT'");
		String out = Tool.run("com.fs.bean.ctrl.BeanTable");
		for (String s : new String[] { "delete effected 0 rows.", "insert effected 1 rows.", "update effected 1 rows.", "retrieve effected 1 rows." })
			assertTrue(out, out.contains(s));
		// The demo leaves its row behind; reading bond and value back shows that the update
		// reached the table.
		assertEquals("TOS 55000.00", one("select concat(bond,' ',value) from tas where mktid='TOUCH' and share='BT'"));
	}

	@Test
	public void schemaTableCreatesReadsAndDrops() throws Exception {
		// Dropped first so the create step never meets an existing table.
		Db.sql("drop table if exists touch");
		String out = Tool.run("com.fs.bean.ctrl.SchemaTable", "-ms", "REFDB", "-action", "create");
		// Only the start of the printed DDL is checked; the column count from information_schema
		// confirms all 17 columns were made.
		assertTrue(out, out.contains("CREATE TABLE touch (\n\tF1 BIGINT(10) ,\n\tF2 CHAR(20) ,"));
		assertEquals("17", columns("touch"));
		out = Tool.run("com.fs.bean.ctrl.SchemaTable", "-ms", "REFDB", "-action", "read");
		assertTrue(out, out.contains("read schema table (touch) 17 columns."));
		Tool.run("com.fs.bean.ctrl.SchemaTable", "-ms", "REFDB", "-action", "drop");
		assertEquals("0", columns("touch"));
	}

	@Test
	public void temporaryTableMain() throws Exception {
		// A temporary table belongs to the child JVM's connection, so after the run nothing is
		// left and information_schema never lists it.
		String out = Tool.run("com.fs.bean.ctrl.TemporaryTable", "-ms", "REFDB", "-t", "t6a_tmp", "-a", "create");
		assertTrue(out, out.contains("CREATE TEMPORARY TABLE IF NOT EXISTS t6a_tmp (\n\tF1 BIGINT(10) ,"));
		// Without -a the main prints both the create and the drop statements.
		out = Tool.run("com.fs.bean.ctrl.TemporaryTable", "-ms", "REFDB", "-t", "t6a_tmp");
		assertTrue(out, out.contains("CREATE TEMPORARY TABLE") && out.contains("DROP TABLE IF EXISTS t6a_tmp"));
		assertEquals("0", columns("t6a_tmp"));
	}

	/** Keyless beans never touch rows, calculated fields stay out of the SQL, nullable updates write nulls. */
	@Test
	public void beanTableRules() throws Exception {
		Db.sql("delete from tas where mktid='T6A'");
		try (Connection conn = Db.connect()) {
			// No key field is set yet, so insert writes the row but delete, update and retrieve
			// must each affect 0 rows.
			BeanTable t = new BeanTable("tas");
			t.addSchema("mktid", Types.VARCHAR);
			t.addSchema("share", Types.VARCHAR);
			t.addSchema("bond", Types.VARCHAR);
			t.addSchema("value", Types.DECIMAL);
			t.addSchema("unit", Types.DECIMAL, true);
			t.setString("mktid", "T6A");
			t.setString("share", "B1");
			t.setString("bond", "BD");
			t.setBigDecimal("value", new BigDecimal(5));
			t.setBigDecimal("unit", new BigDecimal(9));
			assertEquals(1, t.insert(conn));
			assertEquals(0, t.delete(conn));
			assertEquals(0, t.update(conn));
			assertEquals(0, t.retrieve(conn));
			t.setKeyField("mktid");
			t.setKeyField("share");
			// While nullable is off a null field is left out of the update, so bond keeps BD and
			// only value changes, read back with two decimals as 6.00.
			t.setString("bond", null);
			t.setBigDecimal("value", new BigDecimal(6));
			assertEquals(1, t.update(conn));
			assertEquals("BD 6.00", one("select concat(bond,' ',value) from tas where mktid='T6A'"));
			t.setBigDecimal("value", new BigDecimal(7));
			// Preparing the statement and binding the bean's current values are separate calls;
			// executing the pair writes 7 to the keyed row.
			try (PreparedStatement ps = t.prepareUpdateStatement(conn, true)) {
				t.assignUpdateParameters(ps);
				assertEquals(1, ps.executeUpdate());
			}
			assertEquals("BD 7.00", one("select concat(bond,' ',value) from tas where mktid='T6A'"));
			t.setBigDecimal("value", new BigDecimal(6));
			// With nullable on, the same kind of update writes bond as NULL.
			t.setNullable(true);
			assertEquals(1, t.update(conn));
			assertNull(one("select bond from tas where mktid='T6A'"));
			// value is cleared so retrieve must fill it again from the row, which returns it with
			// scale 2 as 6.00.
			t.setBigDecimal("value", null);
			assertEquals(1, t.retrieve(conn));
			assertEquals(new BigDecimal("6.00"), t.getBigDecimal("value"));
			// unit was marked calculated when added, and after retrieve it still holds the 9 set
			// earlier.
			assertEquals(new BigDecimal(9), t.getBigDecimal("unit"));
			// collect reads every row of tas, not only the keyed one, and the bean's size must
			// equal that count.
			int rows = t.collect(conn);
			assertEquals(one("select count(*) from tas"), String.valueOf(rows));
			assertEquals(rows, t.size());
			// Removing the row by its keys leaves no test data behind.
			assertEquals(1, t.delete(conn));
		}
	}

	/** Without key fields the generated delete and update statements touch no row. */
	@Test
	public void keylessStatementsTouchNoRow() throws Exception {
		try (Connection conn = Db.connect()) {
			// A temporary table lives only on this connection and is gone once it closes, so no
			// cleanup is needed.
			conn.createStatement().executeUpdate("create temporary table t6a_keyless (k varchar(10), v decimal(5))");
			conn.createStatement().executeUpdate("insert into t6a_keyless values ('a',1),('b',2)");
			BeanTable t = new BeanTable("t6a_keyless");
			t.addSchema("k", Types.VARCHAR);
			t.addSchema("v", Types.DECIMAL);
			t.setString("k", "a");
			t.setBigDecimal("v", new BigDecimal(9));
			// Update and delete statements built for a bean with no key field must change nothing;
			// the count of 2 and the sum of 3 afterwards confirm both rows are untouched.
			assertEquals(0, t.createQueryForUpdate(conn).executeUpdate(conn));
			assertEquals(0, t.createQueryForDelete(conn).executeUpdate(conn));
			java.sql.ResultSet rs = conn.createStatement().executeQuery("select count(*), sum(v) from t6a_keyless");
			assertTrue(rs.next());
			assertEquals("2 3", rs.getInt(1) + " " + rs.getInt(2));
		}
	}

	@Test
	public void schemaTableRules() throws Exception {
		Db.sql("drop table if exists t6a_schema");
		try (Connection conn = Db.connect()) {
			SchemaTable s = new SchemaTable("t6a_schema");
			// id is given size 11, scale 0, a default "0" and two flags, yet the expected DDL
			// shows it only as INT(11).
			s.addSchema("id", Types.INTEGER, 11, 0, false, "0", true);
			s.addSchema("name", Types.VARCHAR, 20);
			s.addSchema("credit", Types.DECIMAL, 12, 2);
			assertEquals("CREATE TABLE t6a_schema (\n\tid INT(11) ,\n\tname VARCHAR(20) ,\n\tcredit DECIMAL(12,2) )", s.parse(conn));
			assertEquals("t6a_schema", s.create(conn));
			assertEquals("3", columns("t6a_schema"));
			SchemaTable r = new SchemaTable();
			// Of the listed names only share and mktid are columns of tas, and the metadata keeps
			// just those two, in the order given.
			assertEquals(5, r.read(conn, "tas", "share,nothing,mktid"));
			assertEquals(2, r.getMetaData().getColumnCount());
			assertEquals("share", r.getMetaData().getColumnName(1));
			assertEquals("mktid", r.getMetaData().getColumnName(2));
			s.drop(conn);
			assertEquals("0", columns("t6a_schema"));
			try {
				// A SchemaTable built without a name refuses to drop and says so in its message.
				new SchemaTable().drop(conn);
				fail("no table name");
			} catch (Exception ex) {
				assertEquals("Table name is not specified", ex.getMessage());
			}
		}
	}

	/** A temporary table lives on its connection only: created, filled, read back, dropped. */
	@Test
	public void temporaryTableRules() throws Exception {
		try (Connection conn = Db.connect()) {
			TemporaryTable t = new TemporaryTable("t6a_tmp");
			t.addSchema("F1", Types.BIGINT, 10);
			t.addSchema("F2", Types.VARCHAR, 20);
			assertEquals("t6a_tmp", t.create(conn));
			conn.createStatement().executeUpdate("insert into t6a_tmp values(1,'a')");
			// Even while it exists and holds a row, the temporary table does not appear in
			// information_schema.
			assertEquals("0", columns("t6a_tmp"));
			TemporaryTable r = new TemporaryTable();
			// A null column list reads every column, here two, and F1 keeps its BIGINT type.
			assertEquals(2, r.read(conn, "t6a_tmp", (String) null));
			assertEquals(Types.BIGINT, r.getMetaData().getColumnType(1));
			t.drop(conn);
			try {
				// After the drop, selecting from the table must fail with the server error code
				// checked below.
				conn.createStatement().executeQuery("select * from t6a_tmp");
				fail("still there");
			} catch (java.sql.SQLException ex) {
				assertEquals(1146, ex.getErrorCode());
			}
			try {
				// A TemporaryTable that has not created its table refuses to drop it, even when it
				// was given a name.
				new TemporaryTable("x").drop(conn);
				fail("dropped without create");
			} catch (Exception ex) {
				assertEquals("Temporary table name is not specified", ex.getMessage());
			}
		}
	}
}
