/*
 * Hands out running numbers kept in three counter tables (trn, ttrn, tmax), each keyed by run
 * type, effective date and branch. It also reads the database server's clock and loads holiday
 * dates into an EnsureInterface. Each generator runs the same steps on the caller's connection: a
 * no-op update to learn whether the counter row exists, a select of the current value, then an
 * update or an insert that moves the counter on. No commit is issued here, so the caller's
 * transaction settings decide when the new counter value becomes visible. The class keeps no
 * fields; all state lives in the database or in GlobalVariable settings, and main is a
 * command-line harness around the generators.
 */
package com.fs.dev.library;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.lookup.BeanCustomLookup;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.EnsureInterface;
import com.fs.interfaces.EnsureStoreInterface;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class TheLibrary extends VersionAdapter implements EnsureStoreInterface, Serializable {

	public TheLibrary() {
		super();
	}

	/**
	 * Stores the relatable through the inherited setter; ensureStore later passes this object as
	 * the relatable of its lookup bean.
	 */
	public TheLibrary(RelatableInterface relatable) {
		super();
		setRelatable(relatable);
	}

	/**
	 * With pool set, the connection comes straight from DBConnection for the section. Otherwise
	 * the driver, user, password and URL are read from GlobalVariable, and a new DriverManager
	 * connection is wrapped in a ConnectionAdapter.
	 */
	public static Connection getNewConnection(String section, boolean pool) throws Exception {
		if (pool) {
			return DBConnection.getConnection(section);
		}

		String user, password, url, driver;

		// Keys take the section as a prefix: section "VACATION" reads VACATION_USER, while a null
		// or empty section reads plain USER.
		user = (String) GlobalVariable.getVariable((section == null || section.length() <= 0 ? "" : section + "_") + "USER");
		password = (String) GlobalVariable.getVariable((section == null || section.length() <= 0 ? "" : section + "_") + "PASSWORD");
		url = (String) GlobalVariable.getVariable((section == null || section.length() <= 0 ? "" : section + "_") + "URL");

		driver = (String) GlobalVariable.getVariable((section == null || section.length() <= 0 ? "" : section + "_") + "DRIVER");
		// The driver is checked first, then user, password and URL, so the first missing setting
		// is the one reported.
		if (driver == null)
			throw new SQLException("Driver name is not specified (" + section + ")");
		if (user == null)
			throw new SQLException("User is not specified (" + section + ")");
		if (password == null)
			throw new SQLException("Password is not defined (" + section + ")");
		if (url == null)
			throw new SQLException("URL is not specified (" + section + ")");

		Class.forName(driver);
		// Only driver, user and URL go into the properties that are traced and handed to the
		// adapter; the password is passed to DriverManager alone.
		Properties props = new Properties();
		props.put("driver", driver);
		props.put("user", user);
		props.put("url", url);

		Trace.info(props);

		ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url,
				user, password), section, props);
		adapter.setRelease(false);
		return adapter;
	}

	/**
	 * With no arguments it prints usage; otherwise it connects with the given driver, URL and
	 * user, then runs one generator or prints the server timestamp. Any exception is printed
	 * rather than rethrown.
	 */
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				String driver = null;
				String url = null;
				String user = null;
				String password = null;
				boolean running = false;
				boolean taxing = false;
				boolean maxing = false;
				String runtype = "TS";
				String branch = "00";
				boolean timestamp = false;
				Date date = new Date(System.currentTimeMillis());

				int argCount = args.length;
				// A flag that takes a value reads the next argument, but the loop does not skip
				// past it, so that value is also tested as a flag.
				for (int i = 0; i < argCount; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-d")) {
						if (args.length > (i + 1)) {
							driver = args[(i + 1)];
						}
					} else if (para.equalsIgnoreCase("-url")) {
						if (args.length > (i + 1)) {
							url = args[(i + 1)];
						}
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i + 1)) {
							user = args[(i + 1)];
						}
					} else if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i + 1)) {
							password = args[(i + 1)];
						}
					} else if (para.equals("-run")) {
						running = true;
					} else if (para.equals("-max")) {
						maxing = true;
					} else if (para.equals("-tax")) {
						taxing = true;
					} else if (para.equalsIgnoreCase("-t")) {
						if (args.length > (i + 1))
							runtype = args[i + 1];
					} else if (para.equalsIgnoreCase("-b")) {
						if (args.length > (i + 1))
							branch = args[i + 1];
					} else if (para.equalsIgnoreCase("-date")) {
						if (args.length > (i + 1))
							date = Date.valueOf(args[i + 1]);
					} else if (para.equals("-timestamp")) {
						timestamp = true;
					}
				}

				if (driver == null)
					throw new Exception("Driver is not specified");
				if (url == null)
					throw new Exception("URL is not specified");
				if (user == null)
					throw new Exception("User is undefined");

				String runno = null;
				Class.forName(driver);
				Connection conn = DriverManager.getConnection(url, user, password);
				TheLibrary lib = new TheLibrary();
				// The timestamp switch prints the server time and returns before any counter is
				// touched.
				if (timestamp) {
					System.out.println("current timestamp : "
							+ lib.getServerTimestamp(conn));
					return;
				}
				// Only one generator runs, in the order run, tax, max; with none of them set,
				// runno stays null and null is printed.
				if (running) {
					runno = lib.genRunning(conn, runtype, branch, date);
				} else if (taxing) {
					runno = lib.genTaxRunning(conn, runtype, branch, date);
				} else if (maxing) {
					runno = lib.genTMAX(conn, date, runtype, branch, 1);
				}

				System.out.println("Generate running of " + runtype + "-" + branch
						+ "-" + date + " = " + runno);
			} else {
				System.out.println("USAGE : " + TheLibrary.class);
				System.out.println("\t-d\tdriver");
				System.out.println("\t-url\turl");
				System.out.println("\t-u\tuser");
				System.out.println("\t-p\tpassword");
				System.out.println("\t-run\tgen running(trn) test");
				System.out.println("\t-max\tgen max running(tmax) test");
				System.out.println("\t-tax\tgen tax(ttrn) test");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds skip to a numeric string and left-pads the sum with zeros to five digits; for example
	 * "00042" with skip 2 gives 44 and returns "00044". A sum longer than five digits is returned
	 * unpadded and untruncated.
	 */
	private String incRunno(String runno, int skip) {

		int no = Integer.parseInt(runno) + skip;

		int len = Integer.toString(no).length();

		String result = "";

		for (int i = len; i < 5; i++)

			result = result.concat("0");

		result = result.concat(Integer.toString(no));

		return result;

	}

	// Encodes a number as a 6-character string; values above 999999 use a letter (A-Z) as the leading character.
	private String intTo5Str(int num) {
		// The lead value 0 to 9 maps to characters '0' to '9' (plus 48), and 10 to 35 maps to 'A'
		// to 'Z' (plus 55). So the largest value encoded is 3599999 ("Z99999"); anything above
		// that returns null.
		int i = num / 100000;
		if (i > 35)
			return null;
		else if (i > 9) {
			i = i + 55;
		} else
			i = i + 48;
		// Taking num modulo 100000 leaves the low five digits whatever the lead value. For
		// example, 1000006 becomes 6.
		num = num % 100000;
		String aStr = String.valueOf((char) i);
		int j, divisor, limit, x = 0;
		String tmp = "9999", tmp1 = "100000";
		char digit;
		// Each pass writes one of the four high places of the five-digit remainder. A zero is
		// written while the number is too short to reach that place; after the first real digit, x
		// keeps pace with the written places. Example: 1005 gives "0", then '1', then "0" and "0"
		// as x moves to 3.
		for (j = 4; j > 0; j--) {
			divisor = Integer.parseInt(tmp1.substring(0, j + 2));
			limit = Integer.parseInt(tmp.substring(0, j));
			if ((num % divisor) > limit) {
				digit = Integer.toString(num).charAt(x);
				aStr = aStr.concat(String.valueOf(digit));
				x++;
			} else {
				aStr = aStr.concat("0");
				if (x > 0)
					x = x + 1;
			}
		}
		// The units digit is always appended last, so 1005 ends as "01005" after the lead
		// character.
		aStr = aStr.concat(Integer.toString(num % 10));
		return aStr;
	}

	/**
	 * Acts only when the util has no holiday map yet. Dates come either from a direct connection
	 * or from a lookup bean sent through TheTransportor, and are handed over with assignHoliday.
	 */
	public void ensureStore(EnsureInterface util) {
		Map hDate = util.getHolidayMap();
		if (hDate == null)
			try {
				// VACATION_BY_CONNECTION set to "true" selects the direct path; VACATION_POOL set
				// to "true" takes that connection from the pool.
				Object vacation = GlobalVariable.getVariable("VACATION_BY_CONNECTION");
				if (vacation != null
						&& "true".equalsIgnoreCase(vacation.toString())) {
					Object pool = GlobalVariable.getVariable("VACATION_POOL");
					boolean pooled = (pool != null && "true".equalsIgnoreCase(pool.toString()));
					Connection connection = getNewConnection("VACATION", pooled);
					if (connection != null) {
						Hashtable hat = util.collectHolidayDate(connection.createStatement());
						util.assignHoliday(hat);
						// The connection is closed only after assignHoliday has returned.
						connection.close();
					}
					connection = null;
				} else {
					// A missing or blank VACATION_SQL falls back to selecting holidaydate from
					// thd.
					String sql = (String) GlobalVariable.getVariable("VACATION_SQL");
					if (sql == null || sql.trim().length() <= 0)
						sql = "select holidaydate from thd";
					BeanCustomLookup bean = new BeanCustomLookup(new KnSQL(sql));
					bean.setRelatable(this);
					GlobalBean global = new GlobalBean();
					global.setFsAction("collect");
					global.setFsSection("VACATION");
					global.setFsProg("utility");
					// The lookup runs as the operating-system user that started the JVM.
					global.setFsVar("fsUser",
							System.getProperty("user.name"));
					TheTransportor.transport(global, bean);
					Iterator it = bean.iteratorElements();
					if (it != null) {
						// Every column value of every returned element becomes a key with an
						// empty-string value, so a date that appears more than once is kept once.
						Hashtable hat = new Hashtable();
						while (it.hasNext()) {
							BeanCustomLookup e = (BeanCustomLookup) it.next();
							if (e != null) {
								Map dhat = e.datas();
								if (dhat != null) {
									for (Iterator ite = dhat.values()
											.iterator(); ite.hasNext();)
										hat.put(ite.next(), "");
								}
							}
						}
						util.assignHoliday(hat);
					}
				}
			} catch (Exception ex) {
				// Failures are printed and swallowed, so the util is left without a holiday map
				// and ensureStore can be called again.
				ex.printStackTrace();
			}
	}

	@Override
	public String fetchVersion() {
		return TheLibrary.class + "=$Revision: 1.1 $\n";
	}

	/*
	 * Generate common running no.
	 */
	public String genRunning(Connection conn, String runtype, String branch,
			Date kndate) throws Exception {
		// A skip of 1 reserves exactly one number.
		return genRunning(conn, runtype, branch, kndate, 1);
	}

	/**
	 * Generate common running no. (with skip parameter)
	 */
	public String genRunning(Connection conn, String runtype, String branch,
			Date kndate, int skip) throws Exception {
		String running = "";
		String headoffice = "00";
		// Update TRN
		StringBuffer sql = new StringBuffer("update trn set runno=runno ");
		sql.append(" where runtype = ? ");
		sql.append("   and effdate = ? ");
		// The branch argument is not used here; every call reads and writes the head-office row
		// "00".
		sql.append("   and branch = '" + headoffice + "'");
		PreparedStatement ps1 = conn.prepareStatement(sql.toString());
		ps1.setString(1, runtype);
		ps1.setDate(2, kndate);
		int execrow = ps1.executeUpdate();
		if (execrow > 0) {
			// Select RunNo. From TRN
			sql = new StringBuffer("select runno from trn ");
			sql.append(" where runtype = ? ");
			sql.append(" and effdate = ? ");
			sql.append(" and branch = '" + headoffice + "'");
			PreparedStatement ps2 = conn.prepareStatement(sql.toString());
			ps2.setString(1, runtype);
			ps2.setDate(2, kndate);
			ResultSet rs = ps2.executeQuery();
			if (rs.next()) {
				// The stored number plus one is returned, and the stored number then advances by
				// skip. The result must fit in five digits, so
				// 99999 is the last usable value.
				int runno = rs.getInt("runno") + 1;

				if (runno > 99999)
					throw new Exception("Running number is overflow");

				int index = Integer.toString(runno).length();
				for (int i = index; i < 5; i++)
					running = running.concat("0");
				running = running.concat(Integer.toString(runno));
			} else
				running = running.concat("00001");
			// Update running no.
			sql = new StringBuffer("update trn set runno=");
			// The stored value becomes running plus skip minus one, so skip numbers are reserved
			// and trn holds the last one handed out. Example: stored 41 with skip 3 returns
			// "00042" and stores "00044", so the next call returns "00045".
			sql.append("'").append(incRunno(running, (skip - 1))).append("'");
			sql.append(" where runtype = ? ");
			sql.append(" and effdate = ? ");
			sql.append(" and branch = '" + headoffice + "'");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			ps3.setString(1, runtype);
			ps3.setDate(2, kndate);
			execrow = ps3.executeUpdate();
		} else {
			// The first number of a new day is "00001", and the row is created with 1 plus skip
			// minus one, e.g. "00003" for skip 3.
			running = running.concat("00001");
			// Insert New Row to TRN And setting running no.
			sql = new StringBuffer("insert into trn (runtype,effdate,branch,runno) ");
			sql.append("values (?,?,'");
			sql.append(headoffice).append("','").append(
					incRunno(running, (skip - 1))).append("')");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			ps3.setString(1, runtype);
			ps3.setDate(2, kndate);
			execrow = ps3.executeUpdate();
		}
		return running;
	}

	/*
	 * Generate tax running no.
	 */
	public String genTaxRunning(Connection conn, String runtype, String branch,
			Date kndate) throws Exception {
		return genTaxRunning(conn, runtype, branch, kndate, false);
	}

	/**
	 * With genbybranch false it counts on the head-office row as an eight-digit number. With
	 * genbybranch true it counts per branch as the branch code followed by a six-character
	 * intTo5Str value. Unlike genRunning, it always advances by exactly one.
	 */
	public String genTaxRunning(Connection conn, String runtype, String branch,
			Date kndate, boolean genbybranch) throws Exception {
		String running = "";
		String headoffice = "00";
		// Update TTRN
		StringBuffer sql = new StringBuffer("update ttrn set runno=runno ");
		sql.append(" where runtype = ? ");
		sql.append(" and effdate = ? ");
		if (genbybranch)
			sql.append(" and branch = ? ");
		else
			sql.append(" and branch = '" + headoffice + "'");
		PreparedStatement ps1 = conn.prepareStatement(sql.toString());
		ps1.setString(1, runtype);
		ps1.setDate(2, kndate);
		if (genbybranch)
			ps1.setString(3, branch);
		int execrow = ps1.executeUpdate();
		if (execrow > 0) {
			// Select RunNo. From TTRN
			sql = new StringBuffer("select runno from ttrn ");
			sql.append(" where runtype = ? ");
			sql.append(" and effdate = ? ");
			if (genbybranch)
				sql.append("and branch = ? ");
			else
				sql.append("and branch = '" + headoffice + "'");
			PreparedStatement ps2 = conn.prepareStatement(sql.toString());
			ps2.setString(1, runtype);
			ps2.setDate(2, kndate);
			if (genbybranch)
				ps2.setString(3, branch);
			ResultSet rs = ps2.executeQuery();
			if (rs.next()) {
				// For example, stored 123 returns and stores "00000124"; no upper limit is checked
				// on this path.
				if (!genbybranch) {
					int runno = rs.getInt("runno") + 1;
					int index = Integer.toString(runno).length();
					for (int i = index; i < 8; i++)
						running = running.concat("0");
					running = running.concat(Integer.toString(runno));
				} else {
					// The first two characters of the stored value are taken as the branch code. A
					// letter in third place adds (letter minus 55) times 100000, so "01A00006"
					// decodes to 1000006 and the next value, 1000007, becomes "01A00007".
					String dbrunno = rs.getString("runno");
					int runno;
					if (dbrunno.charAt(2) >= 'A')
						runno = ((dbrunno.substring(2).charAt(0) - 55) * 100000 + (Integer.parseInt(dbrunno.substring(3)) + 1));
					else
						runno = Integer.parseInt((rs.getString("runno")
								.substring(2))) + 1;

					String tmp;
					// Past "Z99999" the encoder returns null, and the marker "EEEEEEEE" is both
					// stored and returned.
					if ((tmp = intTo5Str(runno)) != null)
						running = running.concat(branch).concat(tmp);
					else
						running = "EEEEEEEE";

				}
			} else if (genbybranch)
				running = running.concat(branch).concat("000001");
			else
				running = running.concat("00000001");
			// Update running no.
			sql = new StringBuffer("update ttrn set runno=?");
			sql.append(" where runtype = ? ");
			sql.append(" and effdate = ? ");
			if (genbybranch)
				sql.append(" and branch = ? ");
			else
				sql.append(" and branch = '" + headoffice + "'");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			// The stored value equals the value returned, so ttrn always holds the last number
			// handed out.
			ps3.setString(1, running);
			ps3.setString(2, runtype);
			ps3.setDate(3, kndate);
			if (genbybranch)
				ps3.setString(4, branch);
			execrow = ps3.executeUpdate();
		} else {

			if (genbybranch)
				running = running.concat(branch).concat("000001");
			else
				running = running.concat("00000001");
			// Insert New Row to TTRN
			sql = new StringBuffer("insert into ttrn (runtype,effdate,branch,runno) ");
			sql.append("values (?,?,?,?)");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			ps3.setString(1, runtype);
			ps3.setDate(2, kndate);
			if (genbybranch)
				ps3.setString(3, branch);
			else
				ps3.setString(3, headoffice);
			ps3.setString(4, running);
			execrow = ps3.executeUpdate();
		}
		return running;
	}

	/*
	 * Generate max of running no.
	 */
	public String genTMAX(Connection conn, Date date, String runtype,
			String branch, int defrunno) throws Exception {
		return genTMAX(conn, date, runtype, branch, defrunno, 1);
	}

	/*
	 * Generate max of running no. (with skip parameter)
	 */
	public String genTMAX(Connection conn, Date date, String runtype,
			String branch, int defrunno, int skip) throws Exception {
		// Returns the stored value as-is and advances it by skip, so tmax holds the next number to
		// hand out, unlike trn and ttrn. Example: stored 7 with skip 2 returns "7" and stores 9.
		if (skip <= 0)
			throw new Exception("Skip value can not less or equal zero!!");
		String runno = null;
		// Update max
		StringBuffer sql = new StringBuffer("update tmax set runno=runno ");
		sql.append(" where runtype = ? ");
		sql.append(" and branch = ? ");
		sql.append(" and effdate = ?");
		PreparedStatement ps1 = conn.prepareStatement(sql.toString());
		ps1.setString(1, runtype);
		ps1.setString(2, branch);
		ps1.setDate(3, date);
		// The row count is ignored here; whether the select finds a row decides between update and
		// insert.
		ps1.executeUpdate();
		// Select runno
		sql = new StringBuffer("select runno from tmax ");
		sql.append(" where runtype = ? ");
		sql.append(" and branch = ? ");
		sql.append(" and effdate = ?");
		PreparedStatement ps2 = conn.prepareStatement(sql.toString());
		ps2.setString(1, runtype);
		ps2.setString(2, branch);
		ps2.setDate(3, date);
		ResultSet rs = ps2.executeQuery();
		if (rs.next()) {
			// The value is returned without padding, and it must parse as an int for the update
			// below.
			runno = rs.getString(1);
			// Update running no.
			sql = new StringBuffer("update tmax set runno = ");
			sql.append((Integer.parseInt(runno) + skip));
			sql.append(" where runtype = ? ");
			sql.append(" and branch = ? ");
			sql.append(" and effdate = ?");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			ps3.setString(1, runtype);
			ps3.setString(2, branch);
			ps3.setDate(3, date);
			ps3.executeUpdate();
		} else {
			// For a new key defrunno is returned, and defrunno plus skip is inserted as the next
			// value.
			runno = Integer.toString(defrunno);
			// Insert New Row to TMAX
			sql = new StringBuffer("insert into tmax (runtype,effdate,branch,runno) ");
			sql.append("values ");
			sql.append("(?,?,?,");
			sql.append((defrunno + skip));
			sql.append(")");
			PreparedStatement ps3 = conn.prepareStatement(sql.toString());
			ps3.setString(1, runtype);
			ps3.setDate(2, date);
			ps3.setString(3, branch);
			ps3.executeUpdate();
		}
		return runno;
	}

	public Calendar getServerCalendar(Connection connection) throws Exception {
		Calendar result = null;
		Timestamp timestamp = getServerTimestamp(connection);
		if (timestamp != null) {
			// The calendar uses the JVM's default time zone; Locale.US only fixes its locale
			// settings.
			result = Calendar.getInstance(Locale.US);
			result.setTime(timestamp);
			return result;
		}
		return result;
	}

	public Date getServerDate(Connection connection) throws Exception {
		Calendar calendar = getServerCalendar(connection);
		if (calendar != null) {
			// The full millisecond value is kept, so the time-of-day is not cleared from the
			// returned java.sql.Date.
			return new Date(calendar.getTime().getTime());
		}
		return null;
	}

	/**
	 * Like getServerDate, this wraps the full millisecond value; the date part is not cleared from
	 * the returned Time.
	 */
	public Time getServerTime(Connection connection) throws Exception {
		Calendar calendar = getServerCalendar(connection);
		if (calendar != null) {
			return new Time(calendar.getTime().getTime());
		}
		return null;
	}

	public Timestamp getServerTimestamp(Connection connection) throws Exception {
		Timestamp result = null;
		StringBuffer sql = new StringBuffer(//$NON-NLS-1$
				"select current as now from systables"); //$NON-NLS-1$
		// The dialect name comes first from GlobalConfig for this connection, then from the
		// db.source system property, then from the SQL_GET_TIMESTAMP variable.
		String dbs = GlobalConfig.getDataSource(connection);
		if (dbs == null) {
			dbs = System.getProperty("db.source");
		}
		if (dbs == null) {
			dbs = (String) GlobalVariable.getVariable("SQL_GET_TIMESTAMP");
		}
		// A name matching none of the known constants, or a null one, keeps the systables query
		// set above.
		if (GlobalConfig.MYSQL.equals(dbs) || GlobalConfig.SQLSERVER.equals(dbs)) {
			sql = new StringBuffer(//$NON-NLS-1$
					"select current_timestamp as now"); //$NON-NLS-1$
		} else if (GlobalConfig.DB2.equals(dbs)) {
			sql = new StringBuffer(//$NON-NLS-1$
					"select current_timestamp as now from sysibm.sysdummy1"); //$NON-NLS-1$
		} else if (GlobalConfig.ORACLE.equals(dbs)) {
			sql = new StringBuffer(//$NON-NLS-1$
					"select current_timestamp as now from dual"); //$NON-NLS-1$
		}
		Statement stm = connection.createStatement();
		ResultSet rs = stm.executeQuery(sql.toString());
		// Only the first column of the first row is read; with no rows the result stays null, and
		// getServerCalendar, getServerDate and getServerTime then return null as well.
		if (rs.next()) {
			result = rs.getTimestamp(1);
		}
		rs.close();
		return result;
	}
}
