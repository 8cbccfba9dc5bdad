/*
 * Tests the JDBC wrappers and helpers against the tso, lms and ldemo tables. ConnectionAdapter
 * hands out adapted statements and result sets, caches prepared statements by text and options,
 * renames column keys, counts queries and updates, and writes statement logs at commit. KnSQL
 * binds named parameters, arrays, streams and out parameters, DBLog numbers change-log rows
 * through a DBCounter, and PasswordEncrypt output decrypts with StringEncrypter. All tests share
 * the three T4A rows written once in rows(), and the logging flags are global variables that are
 * always removed in a finally block.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.encrypt.StringEncrypter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JDBC wrappers, named-parameter SQL, change-log counter and password encryption as the program uses them.
 */
public class AdapterTest {
	@BeforeClass
	public static void rows() throws Exception {
		// One connection is opened and closed before any setup SQL, matching the BeanServiceTest
		// note that the first connection is closed by the schema load.
		Db.connect().close();
		// Deleting before inserting lets the fixture run again on a database that still holds rows
		// from an earlier run; the tests rely on shares A, B and C under T4A.
		Db.sql("delete from tso where mktid='T4A'", "insert into tso values ('T4A','A',1,10,null),('T4A','B',2,20,null),('T4A','C',3,30,null)");
	}

	@Test
	public void countersAlterKeysAndStatementCache() throws Exception {
		// The key function turns the requested label "qty" into "unit" and passes every other key
		// through, so getString("qty") below reads the unit column.
		try (ConnectionAdapter ca = new ConnectionAdapter(Db.connect(), e -> "qty".equals(e.getKey()) ? "unit" : e.getKey())) {
			String sql = "select share, unit from tso where mktid = ? order by share";
			PreparedStatement ps = ca.prepareStatement(sql);
			assertTrue(ps instanceof PreparedStatementAdapter);
			// While a statement is open, preparing the same text again returns the cached
			// instance.
			assertSame(ps, ca.prepareStatement(sql));
			ps.setString(1, "T4A");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs instanceof ResultSetAdapter);
			assertTrue(rs.next());
			assertEquals("10.00", rs.getString("qty"));
			assertEquals("A", rs.getString("share"));
			ps.close();
			// Closing the statement removes it from the cache, so the same text now yields a new
			// statement.
			assertNotSame(ps, ca.prepareStatement(sql));
			assertEquals(3, ca.createStatement().executeUpdate("update tso set price = price + 1 where mktid = 'T4A'"));
			assertTrue(ca.createStatement().execute("select 1"));
			// One executeQuery, one executeUpdate and one execute have run, so counts of 1 and 2
			// place execute with the updates even for "select 1".
			assertEquals(1, ca.getQueryCounter());
			assertEquals(2, ca.getUpdateCounter());
			// "Aa" and "BB" share a hash code: each text keeps its own statement
			ca.prepareStatement("select 'Aa'");
			// If statements were keyed by hash code alone, this call would get the 'Aa' statement
			// and read "Aa".
			rs = ca.prepareStatement("select 'BB'").executeQuery();
			assertTrue(rs.next());
			assertEquals("BB", rs.getString(1));
		}
	}

	@Test
	public void statementCacheKeepsTheRequestedOptions() throws Exception {
		try (ConnectionAdapter ca = new ConnectionAdapter(Db.connect())) {
			String sql = "select share from tso where mktid = 'T4A' order by share";
			ca.prepareStatement(sql);
			// The cached forward-only statement for this text must not be reused here, because
			// last() needs a scroll-insensitive result set.
			ResultSet rs = ca.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery();
			assertTrue(rs.last());
			assertEquals("C", rs.getString(1));
			sql = "update tso set unit = unit where mktid = 'T4A'";
			ca.prepareStatement(sql);
			// Asking for generated keys must give a statement prepared with that flag, or
			// getGeneratedKeys would fail; this update creates no keys.
			PreparedStatement ps = ca.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
			ps.executeUpdate();
			assertFalse(ps.getGeneratedKeys().next());
		}
	}

	@Test
	public void statementLoggingWritesContentRowsAtCommit() throws Exception {
		// Removes log rows from earlier runs so the assertion after the block sees only this run's
		// three rows.
		Db.sql("delete from lms where contents like '%T4LOG%'");
		GlobalVariable.setVariable("STATEMENT_UPDATE_LOGGING", "true");
		GlobalVariable.setVariable("STATEMENT_QUERY_LOGGING", "true");
		try {
			Properties p = new Properties();
			p.setProperty("accessor", "t4user");
			p.setProperty("program", "t4prog");
			// The accessor and program properties end up in the owner and process columns of each
			// log row.
			try (ConnectionAdapter ca = new ConnectionAdapter(Db.connect(), "REFDB", p)) {
				// With auto-commit off, the logged statements wait for commit before they are
				// written.
				ca.setAutoCommit(false);
				// The marker text T4LOG is placed in the SQL so the log filter finds it, and it
				// matches none of the three shares.
				PreparedStatement ps = ca.prepareStatement("update tso set effdate = ? where mktid = 'T4A' and share <> 'T4LOG'");
				ps.setString(1, "2020-01-01");
				assertEquals(3, ps.executeUpdate());
				// This query is logged only because STATEMENT_QUERY_LOGGING is on.
				ca.createStatement().executeQuery("select 'T4LOG'").close();
				ca.commit();
				// a later commit on the same connection does not write them again
				ca.commit();
			}
			// a connection without properties (JQL -adapter) logs too, with no owner
			try (ConnectionAdapter ca = new ConnectionAdapter(Db.connect())) {
				ca.setAutoCommit(false);
				// The delete matches no row but is still logged.
				assertEquals(0, ca.createStatement().executeUpdate("delete from tso where mktid = 'T4LOG'"));
				ca.commit();
			}
		} finally {
			GlobalVariable.removeVariable("STATEMENT_UPDATE_LOGGING");
			GlobalVariable.removeVariable("STATEMENT_QUERY_LOGGING");
		}
		// Rows are sorted by contents, so delete, select and update follow in that order; only
		// three rows show that the second commit wrote nothing. The '-' marks come from coalesce
		// on null owner and process.
		assertEquals("[<sql><stm>delete from tso where mktid = 'T4LOG'</stm></sql>:-:-,"
				+ " <sql><stm>select 'T4LOG'</stm></sql>:t4user:t4prog,"
				+ " <sql><stm>update tso set effdate = ? where mktid = 'T4A' and share <> 'T4LOG'</stm></sql>:t4user:t4prog]",
				Db.column("select concat_ws(':',contents,coalesce(owner,'-'),coalesce(process,'-')) from lms where contents like '%T4LOG%' order by contents").toString());
	}

	@Test
	public void namedParametersArraysAndOutParameters() throws Exception {
		// The out parameter sits between two in parameters, so names must map to the right
		// positions; "abcd" gives 4 * 3 = 12.
		Db.sql("drop procedure if exists t4_out", "create procedure t4_out(in pname varchar(20), out plen int, in pmul int) set plen = char_length(pname) * pmul");
		try (Connection conn = DBConnection.getConnection("REFDB")) {
			KnSQL sql = new KnSQL();
			// ?m and ?m2 are separate names; the array bound to ?s fills the in list, and X
			// matches no row, so only A and C come back.
			sql.append("select share from tso where mktid = ?m and share in (?s) and unit >= ?m2 order by share");
			sql.setParameter("s", new String[] {"A", "C", "X"});
			sql.setParameter("m", "T4A");
			sql.setParameter("m2", 0);
			ResultSet rs = sql.executeQuery(conn);
			assertTrue(rs.next());
			assertEquals("A", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("C", rs.getString(1));
			assertFalse(rs.next());
			KnSQL copy = new KnSQL();
			// getObject and setObject carry the SQL and its bound values into the copy, which runs
			// the same query.
			copy.setObject(sql.getObject());
			rs = copy.executeQuery(conn);
			assertTrue(rs.next());
			assertEquals("A", rs.getString(1));
			KnSQL call = new KnSQL();
			call.append("{call t4_out(?name, ?len, ?mul)}");
			call.setParameter("name", "abcd");
			call.setParameter("mul", 3);
			call.registerOutParameter("len", Types.INTEGER);
			CallableStatement cs = call.executeStore(conn);
			assertTrue(cs instanceof CallableStatementAdapter);
			// The out value is readable both by its parameter name and by its position, 2, in the
			// call.
			assertEquals(12, cs.getInt("len"));
			assertEquals(12, cs.getInt(2));
		} finally {
			// The procedure is dropped even when an assertion fails.
			Db.sql("drop procedure t4_out");
		}
	}

	@Test
	public void fileStreamParameters() throws Exception {
		java.io.File f = java.io.File.createTempFile("t4s", ".txt");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), "T4A".getBytes());
		try (Connection conn = DBConnection.getConnection("REFDB");
				java.io.FileInputStream in = new java.io.FileInputStream(f); java.io.FileReader reader = new java.io.FileReader(f)) {
			KnSQL sql = new KnSQL();
			sql.append("select count(*) from tso where mktid = ?m and mktid = ?r");
			// The stream and the reader each bind the file's text "T4A", so both conditions hold
			// for all three rows.
			sql.setParameter("m", in);
			sql.setParameter("r", reader);
			ResultSet rs = sql.executeQuery(conn);
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
		}
	}

	@Test
	public void changeLogCounterCarriesSequenceAcrossCalls() throws Exception {
		java.sql.Date day = java.sql.Date.valueOf("2001-04-04");
		// The seeded row at sequence 6 for this date is where the counter must continue from.
		Db.sql("delete from ldemo where logeditdate = '2001-04-04'",
				"insert into ldemo (logeditdate, logprogname, logseqno) values ('2001-04-04', 't4seed', 6)");
		String[] fields = {"field1", "field2", "field3"};
		try (Connection conn = Db.connect()) {
			DBLog log = new DBLog(conn, "t4");
			// Rows 7 and 8 below show that the first call went on from the seeded 6. The final
			// value 9 is the number after the last one used, carried from the first call into the
			// second.
			DBCounter counter = new DBCounter(-1);
			for (String v : new String[] {"a", "b"}) {
				Vector[] before = {new Vector<String>(java.util.Arrays.asList(v, v, v))};
				Vector[] after = {new Vector<String>(java.util.Arrays.asList(v + "2", v + "2", v + "2"))};
				// Each call writes a before row with logoldflag 1 and an after row with logoldflag
				// 0, both under the same sequence number.
				assertTrue(log.execute("ldemo", "t4prog", day, DBLog.UPDATE_MODE, fields, before, after, new Timestamp(0), counter));
			}
			assertEquals(9, counter.getCounter());
		}
		assertEquals("[7:1:a, 7:0:a2, 8:1:b, 8:0:b2]", Db.column("select concat_ws(':',logseqno,logoldflag,field1)"
				+ " from ldemo where logprogname='t4prog' and loguserid='t4' and logeditdate='2001-04-04' order by logseqno, field1").toString());
	}

	@Test
	public void passwordEncryption() throws Exception {
		String enc = new PasswordEncrypt().encrypt("s3cret!");
		assertNotEquals("s3cret!", enc);
		// The same input gives the same output, so stored values can be compared by encrypting
		// again.
		assertEquals(enc, new PasswordEncrypt().encrypt("s3cret!"));
		assertEquals("s3cret!", new StringEncrypter().decrypt(enc));
	}
}
