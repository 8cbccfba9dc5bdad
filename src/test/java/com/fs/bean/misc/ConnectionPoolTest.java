/*
 * Tests the connection pools read from the configuration and the console programs built on them.
 * DBConnection.getConnection hands out ConnectionAdapters tagged with their section, and close
 * sends each one back to its pool, which must stay within MAXCONNECTION. Separate tests cover the
 * dbcp back end (return, evict, reset, failed borrow), expiry and validation in ConnectionPool,
 * concurrent borrow, return and clear, and sections that have no pool or are unknown. The last
 * tests run JQuery, JPool and JDBTrack through Tool and check their printed output.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection pools (section POOL, MAXCONNECTION 2 in the test global_config.xml) and the consoles built on them.
 */
public class ConnectionPoolTest {
	@BeforeClass
	public static void rows() throws Exception {
		Db.connect().close();
		// Two T4P rows give a fixed count of 2 for every pooled query below.
		Db.sql("delete from tso where mktid='T4P'", "insert into tso values ('T4P','A',1,1,null),('T4P','B',2,2,null)");
	}

	@Test
	public void pooledConnectionsGoBackToTheirPool() throws Exception {
		// Eight rounds are more than the two connections the pool may hold, so returned
		// connections must be reused or dropped.
		for (int i = 0; i < 8; i++) {
			Connection conn = DBConnection.getConnection("POOL");
			assertTrue(conn instanceof ConnectionAdapter);
			assertEquals("POOL", ((ConnectionAdapter) conn).getSection());
			assertEquals("mysql", GlobalConfig.getDataSource(conn));
			try (ResultSet rs = conn.createStatement().executeQuery("select count(*) from tso where mktid='T4P'")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
			// close gives the adapter back to its pool.
			conn.close();
			assertTrue(DBConnection.getPool("POOL").size() <= 2);
		}
		// A returned connection may reach the pool later, so this polls for up to 50 × 100 ms = 5
		// s.
		for (int i = 0; i < 50 && DBConnection.getPool("POOL").size() == 0; i++) Thread.sleep(100);
		int size = DBConnection.getPool("POOL").size();
		assertTrue("pool size " + size, size > 0 && size <= 2);
		assertTrue(DBConnection.getPools().containsKey("POOL"));
		assertNull(DBConnection.getPool(""));
	}

	@Test
	public void dbcpReturnLeavesNoClosedConnectionIdle() throws Exception {
		com.fs.bean.dbcp.DBConnectionPool pool = new com.fs.bean.dbcp.DBConnectionPool(null, "POOL", 2, 2000, 2);
		try {
			// After one borrow and return the pool must hold at least one idle connection.
			pool.returnObject(pool.getConnection());
			int idle = pool.getNumIdle();
			assertTrue("idle " + idle, idle > 0);
			pool.setTestWhileIdle(true);
			// With testWhileIdle on, evict checks every idle connection, so an unchanged idle
			// count shows that none of them was closed.
			pool.evict();
			assertEquals("every idle connection is still open", idle, pool.getNumIdle());
		} finally {
			pool.close();
		}
	}

	@Test
	public void dbcpResetThatCannotConnectKeepsTheOldPool() throws Exception {
		assertNotNull(com.fs.bean.dbcp.DBConnection.getPool("POOL"));
		String url = (String) GlobalVariable.getVariable("POOL_URL");
		// Port 1 on the local host refuses connections, so the reset cannot build a new pool.
		GlobalVariable.setVariable("POOL_URL", "jdbc:mysql://127.0.0.1:1/stock");
		try {
			com.fs.bean.dbcp.DBConnection.reset("POOL");
		} finally {
			// The real URL is put back even if reset throws.
			GlobalVariable.setVariable("POOL_URL", url);
		}
		// The old pool still serves after the failed reset.
		Connection conn = com.fs.bean.dbcp.DBConnection.getConnection("POOL");
		try (ResultSet rs = conn.createStatement().executeQuery("select count(*) from tso where mktid='T4P'")) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		}
		com.fs.bean.dbcp.DBConnection.returning(conn, "POOL");
	}

	@Test
	public void dbcpBorrowFromAnUnreachableDatabaseReportsIt() throws Exception {
		// This section exists only through this global variable, and its URL points at a closed
		// port.
		GlobalVariable.setVariable("T4DOWN_URL", "jdbc:mysql://127.0.0.1:1/stock");
		com.fs.bean.dbcp.DBConnectionPool pool = new com.fs.bean.dbcp.DBConnectionPool(null, "T4DOWN", 1, 1000, 1);
		try {
			pool.getConnection();
			fail();
		} catch (java.sql.SQLException ex) {
			// The driver's own message reaches the caller unwrapped.
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Communications link failure"));
		} finally {
			GlobalVariable.removeVariable("T4DOWN_URL");
			pool.close();
		}
	}

	@Test
	public void expiredPooledConnectionIsClosedOnBorrow() throws Exception {
		GlobalVariable.setVariable("T4V_VALIDATE_CONNECTION", "true");
		ConnectionPool pool = new ConnectionPool(null, "T4V", 2, 100, 2);
		// The factory is given the pool and is not kept; addObject below depends on it.
		new ConnectionFactory(new ConnectionManager(Db.URL, "fs", "fs", "com.mysql.jdbc.Driver", "T4V"), pool, true, 2);
		try {
			pool.addObject();
			ConnectionAdapter idle = (ConnectionAdapter) pool.iterator().next();
			// expire marks the idle connection as past its age, and the 5 ms sleep lets that time
			// elapse before the borrow.
			pool.expire();
			Thread.sleep(5);
			Connection conn = pool.getConnection();
			// A validated borrow must replace the expired connection and close it, not hand it
			// out.
			assertNotSame(idle, conn);
			assertTrue("the expired connection is closed", idle.isClosed());
			pool.returnObject(conn);
		} finally {
			GlobalVariable.removeVariable("T4V_VALIDATE_CONNECTION");
			pool.close();
		}
	}

	@Test
	public void concurrentReturnsKeepEveryConnection() throws Exception {
		String[] keys = {"T4R_REUSECONNECTION", "T4R_MAXIMIZE_POOL", "CONNECTION_SILO"};
		// REUSECONNECTION and MAXIMIZE_POOL are set to true and CONNECTION_SILO to false.
		for (String key : keys) GlobalVariable.setVariable(key, key.startsWith("C") ? "false" : "true");
		final ConnectionPool pool = new ConnectionPool(null, "T4R", -1, 100, -1);
		final Thread returner = new Thread() {
			public void run() {
				try {
					pool.returnObject(new ConnectionAdapter(null, "T4R", null));
				} catch (Exception ex) {
				}
			}
		};
		new ConnectionFactory(null, pool, true, 2) {
			// Every connection passes validation, so none is dropped while borrowing.
			public boolean validateObject(Object object) {
				return true;
			}

			// Destroying the first connection during clear starts the returner, which puts a
			// connection back while clear is still walking the pool. The join waits for up to 200
			// ms.
			public void destroyObject(Object object) throws Exception {
				// a connection comes back while clear walks the pool
				if (returner.getState() == Thread.State.NEW) {
					returner.start();
					returner.join(200);
				}
			}
		};
		try {
			for (int i = 0; i < 1000; i++) pool.addObject(new ConnectionAdapter(null, "T4R", null));
			final java.util.List<Throwable> errors = java.util.Collections.synchronizedList(new java.util.ArrayList<Throwable>());
			Thread[] threads = new Thread[5];
			for (int t = 0; t < threads.length; t++) {
				// Thread 0 borrows 1000 connections and the other four threads each return 1000.
				final boolean borrower = t == 0;
				threads[t] = new Thread() {
					public void run() {
						try {
							for (int i = 0; i < 1000; i++) {
								if (borrower) assertNotNull(pool.borrowObject());
								else pool.returnObject(new ConnectionAdapter(null, "T4R", null));
							}
						} catch (Throwable ex) {
							errors.add(ex);
						}
					}
				};
			}
			for (Thread thread : threads) thread.start();
			for (Thread thread : threads) thread.join();
			assertEquals(errors.toString(), 0, errors.size());
			// 1000 seeded plus 4 × 1000 returned minus 1000 borrowed leaves 4000.
			assertEquals(1000 + 4 * 1000 - 1000, pool.size());
			Thread clearing = new Thread() {
				public void run() {
					pool.clear();
				}
			};
			clearing.start();
			// Clear runs on its own thread with a 10 s bound, so a clear that never ends fails the
			// assertion instead of stalling the run.
			clearing.join(10000);
			assertFalse("clear ends", clearing.isAlive());
			returner.join(10000);
			// Clear empties the pool, and only the connection the returner added during the clear
			// is left.
			assertEquals(1, pool.size());
		} finally {
			for (String key : keys) GlobalVariable.removeVariable(key);
		}
	}

	@Test
	public void unpooledSectionsAndUnknownNames() throws Exception {
		Connection plain = DBConnection.getConnection();
		assertEquals("mysql", GlobalConfig.getDataSource(plain));
		plain.close();
		// The release can happen later, so this polls for up to 5 s until the connection reports
		// closed.
		for (int i = 0; i < 50 && !plain.isClosed(); i++) Thread.sleep(100);
		assertTrue("a connection of a section without a pool is closed on release", plain.isClosed());
		try {
			DBConnection.getConnection("T4NONE");
			fail();
		} catch (java.sql.SQLException ex) {
			// A section with no driver fails with this exact message.
			assertEquals("Undefined driver for \"T4NONE\"", ex.getMessage());
		}
		String[] keys = {"T4LATE_DRIVER", "T4LATE_URL", "T4LATE_MAXCONNECTION"};
		GlobalVariable.setVariable(keys[0], "com.mysql.jdbc.Driver");
		GlobalVariable.setVariable(keys[1], Db.URL);
		GlobalVariable.setVariable(keys[2], "2");
		try {
			DBConnection.getConnection("T4LATE");
			// These variables are set after the pools were built, so T4LATE gets no pool.
			fail("pools are built only at class load");
		} catch (java.sql.SQLException ex) {
			assertEquals("Database pool name 'T4LATE' is unrecognized", ex.getMessage());
		} finally {
			for (String key : keys) GlobalVariable.removeVariable(key);
		}
	}

	@Test
	public void dbcpAndHikariBackEnds() throws Exception {
		String sql = "select count(*) from tso where mktid='T4P'";
		// -Ddb.pool chooses the back end. Splitting on the returning line and subtracting one
		// counts the returns, which must equal the -c count.
		String out = Tool.run("-Ddb.pool=dbcp", "JQuery", "-pool", "-section", "POOL", "-c", "2", "-sql", sql);
		assertTrue(out, out.contains("Interval : 30000, total : 2, success : 2, error : 0, fail : 0"));
		assertEquals(out, 2, out.split("returning connection \\(POOL\\) : com.fs.bean.misc.ConnectionAdapter@\\w+\\[connection=jdbc:mysql://127.0.0.1:3306/stock, UserName=fs@localhost, MySQL Connector/J,section=POOL,").length - 1);
		assertTrue(out, out.contains("com.fs.bean.dbcp.DBConnectionPool"));
		out = Tool.run("-Ddb.pool=hikari", "JQuery", "-pool", "-section", "POOL", "-c", "3", "-sql", sql);
		assertTrue(out, out.contains("Interval : 30000, total : 3, success : 3, error : 0, fail : 0"));
		// Under the hikari back end, each adapter wraps a HikariProxyConnection.
		assertEquals(out, 3, out.split("returning connection \\(POOL\\) : com.fs.bean.misc.ConnectionAdapter@\\w+\\[connection=HikariProxyConnection").length - 1);
	}

	@Test
	public void loadTestWithPlainConnections() throws Exception {
		String out = Tool.run("JQuery", "-u", "fs", "-p", "fs", "-url", Db.URL, "-c", "3", "-dbu", "t4-");
		// Each of the three runs prints one response-time line and one stopping line.
		assertEquals(out, 3, out.split("execute response time : \\d+ msecs.").length - 1);
		assertEquals(out, 3, out.split("stopping LoadThread : ").length - 1);
		assertTrue(out, out.contains("Finished all threads, processor="));
		assertTrue(out, out.contains("Interval : 30000, total : 3, success : 3, error : 0, fail : 0, max timer : "));
		// a select whose column is named like "update" is still a query
		out = Tool.run("JQuery", "-u", "fs", "-p", "fs", "-url", Db.URL, "-c", "1", "-sql", "select share as lastupdate from tso where mktid='T4P'");
		assertTrue(out, out.contains("total : 1, success : 1, error : 0, fail : 0"));
	}

	@Test
	public void pooledConsole() throws Exception {
		// "bye" ends the console, so the second "show pool" never runs, which is why "pool size =
		// " is counted once below.
		String out = Tool.input("show pool\nselect share from tso where mktid='T4P' order by share\nshow silo\nshow tso\nbye\nshow pool\n",
				"JPool", "-section", "POOL");
		assertTrue(out, out.contains("SQL>pool size = "));
		assertTrue(out, out.contains("SQL>share\t\nA\t\nB\t\nTotal 2 record(s)"));
		assertTrue(out, out.matches("(?s).*SQL>silo size = [1-9].*"));
		assertTrue(out, out.contains("\ttso\tunit\t3\tDECIMAL\t"));
		assertEquals(out, 1, out.split("pool size = ").length - 1);
		// The error for an unknown section is printed rather than thrown.
		out = Tool.run("JPool", "-section", "T4NONE", "-sql", "select 1");
		assertTrue(out, out.contains("Undefined driver for \"T4NONE\""));
	}

	@Test
	public void connectionTracker() throws Exception {
		String out = Tool.run("JDBTrack", "-pool", "-section", "POOL", "-trx", "4", "-sql", "select * from tso where mktid='T4P'");
		// With -trx 4 the tracker prints four numbered lines, each naming a pooled adapter of
		// section POOL.
		assertEquals(out, 4, out.split("\n#\\d\\.com\\.fs\\.bean\\.misc\\.ConnectionAdapter@\\w+\\[[^\n]*section=POOL[^\n]* - com.fs.bean.misc.ConnectionAdapter\n").length - 1);
		assertTrue(out, out.matches("(?s).*Total execute query \\(4\\), response time \\d+, create \\d+, execute \\d+, close \\d+\nSQL>.*"));
		out = Tool.input("update tso set unit = unit where mktid='T4P'\nquit\n", "JDBTrack", "-driver", "com.mysql.jdbc.Driver", "-url", Db.URL,
				"-user", "fs", "-password", "fs", "-trx", "2");
		// Without -pool the tracker uses the driver's own connection class, not the adapter.
		assertTrue(out, out.contains("#1.com.mysql.cj.jdbc.ConnectionImpl@"));
		assertTrue(out, out.contains("Total execute update (2), response time "));
	}
}
