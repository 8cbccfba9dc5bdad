/*
 * Exercises the running-number generators (trn, ttrn, tmax), the server time and the holiday load
 * against the database reached through Db. clean deletes every row whose run type starts with T6B,
 * so each run starts from fresh counters. Within runningNumbersPerCall each expected number
 * depends on the calls before it, so the steps cannot be reordered.
 */
package com.fs.dev.library;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.interfaces.EnsureInterface;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Running numbers (trn, ttrn, tmax), server time and the holiday store.
 */
public class TheLibraryTest {
	/**
	 * All generators are keyed by this one date, which also appears in the main's output key
	 * T6B-00-2024-02-01.
	 */
	static final Date DAY = Date.valueOf("2024-02-01");

	@BeforeClass
	public static void clean() throws Exception {
		Db.connect().close();
		Db.sql("delete from trn where runtype like 'T6B%'", "delete from ttrn where runtype like 'T6B%'",
				"delete from tmax where runtype like 'T6B%'");
	}

	private static String lib(String... mode) throws Exception {
		// Only mode[0] is used, and the mode flag after the fixed connection options selects the
		// generator.
		String[] cmd = { "com.fs.dev.library.TheLibrary", "-d", "com.mysql.jdbc.Driver", "-url", Db.URL, "-u", "fs", "-p", "fs",
				"-t", "T6B", "-date", "2024-02-01", mode[0] };
		return Tool.run(cmd);
	}

	@Test
	public void mainGeneratesAndTellsTime() throws Exception {
		// Each -run call advances the counter, so the second call gives 00002. -tax pads its
		// number to eight digits and -max prints it unpadded.
		assertTrue(lib("-run").contains("Generate running of T6B-00-2024-02-01 = 00001"));
		assertTrue(lib("-run").contains("Generate running of T6B-00-2024-02-01 = 00002"));
		assertTrue(lib("-tax").contains("Generate running of T6B-00-2024-02-01 = 00000001"));
		assertTrue(lib("-max").contains("Generate running of T6B-00-2024-02-01 = 1"));
		String out = lib("-timestamp");
		assertTrue(out, out.matches("(?s).*current timestamp : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
		assertTrue(Tool.run("com.fs.dev.library.TheLibrary").contains("USAGE : class com.fs.dev.library.TheLibrary"));
	}

	@Test
	public void runningNumbersPerCall() throws Exception {
		TheLibrary lib = new TheLibrary();
		try (Connection c = Db.connect()) {
			// The last argument takes a block of numbers: the first call returns 1 and uses 1 to
			// 3, so the next call gives 4; taking 3 again returns 5 and uses 5 to 7, so the next
			// gives 8.
			assertEquals("00001", lib.genRunning(c, "T6BS", "01", DAY, 3));
			assertEquals("00004", lib.genRunning(c, "T6BS", "01", DAY));
			assertEquals("00005", lib.genRunning(c, "T6BS", "01", DAY, 3));
			assertEquals("00008", lib.genRunning(c, "T6BS", "01", DAY));
			// The result starts with the "01" passed in, followed by a six-digit count.
			assertEquals("01000001", lib.genTaxRunning(c, "T6BB", "01", DAY, true));
			assertEquals("01000002", lib.genTaxRunning(c, "T6BB", "01", DAY, true));
			// The stored value is overwritten by hand to show that only the trailing digits are
			// counted up: 01A00005 becomes 01A00006 and 01123455 becomes 01123456.
			c.createStatement().executeUpdate("update ttrn set runno='01A00005' where runtype='T6BB'");
			assertEquals("01A00006", lib.genTaxRunning(c, "T6BB", "01", DAY, true));
			c.createStatement().executeUpdate("update ttrn set runno='01123455' where runtype='T6BB'");
			assertEquals("01123456", lib.genTaxRunning(c, "T6BB", "01", DAY, true));
			// The sequence is 5, then 15 after a skip of 10, then 16 with the default step.
			assertEquals("5", lib.genTMAX(c, DAY, "T6BM", "01", 5, 10));
			assertEquals("15", lib.genTMAX(c, DAY, "T6BM", "01", 5));
			assertEquals("16", lib.genTMAX(c, DAY, "T6BM", "01", 5));
			try {
				// A skip of zero is refused with this exact message.
				lib.genTMAX(c, DAY, "T6BM", "01", 5, 0);
				fail("skip 0");
			} catch (Exception ex) {
				assertEquals("Skip value can not less or equal zero!!", ex.getMessage());
			}
			// Five nines is the largest five-digit value, so the next number overflows instead of
			// growing a sixth digit.
			c.createStatement().executeUpdate("update trn set runno='99999' where runtype='T6BS'");
			try {
				lib.genRunning(c, "T6BS", "01", DAY);
				fail("overflow");
			} catch (Exception ex) {
				assertEquals("Running number is overflow", ex.getMessage());
			}
		}
	}

	@Test
	public void ensureStoreLoadsHolidays() throws Exception {
		// The two future holidays are deleted first so that reruns do not duplicate them.
		Db.sql("delete from thd where holidaydate in ('2031-01-01','2031-04-13')",
				"insert into thd values('2031-01-01'),('2031-04-13')");
		Map<Object, Object> got = new Hashtable<Object, Object>();
		// collectHolidayDate throws, so the test passes only if ensureStore reads thd itself and
		// hands the result to assignHoliday.
		EnsureInterface util = new EnsureInterface() {
			public Map getHolidayMap() {
				return null;
			}

			public Hashtable collectHolidayDate(Statement statement) throws SQLException {
				throw new SQLException("not by connection");
			}

			public void assignHoliday(Hashtable holidays) {
				got.putAll(holidays);
			}
		};
		new TheLibrary().ensureStore(util);
		int n = 0;
		try (Connection c = Db.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from thd");
			rs.next();
			n = rs.getInt(1);
		}
		// Every row of thd must arrive, keyed by its date string such as "2031-01-01".
		assertEquals(n, got.size());
		assertTrue(got.toString(), got.containsKey("2031-01-01") && got.containsKey("2031-04-13"));
	}
}
