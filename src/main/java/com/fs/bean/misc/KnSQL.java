package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.ScriptParser;
import com.fs.bean.xml.XMLBeanInterface;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.XMLInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

/**
 * KnSQL holds a sql statement with its parameters and executes it. The usage
 * of the KnSQL is to create the entity of the KnSQL then append the sql
 * statement and set the parameters.The parameter can name the parameter or
 * index of the parameter with prefix is "?" or sign for example "select * from
 * tablename where keyname = ?keyname" or "select * from tablename where
 * keyname = ? order by name" then execute to get the result set or execute
 * update.
 * 
 */
public class KnSQL extends VersionAdapter implements ExecuteStatement,
		IndexParserInterface, XMLBeanInterface, Cloneable,
		Serializable {

	public static int UNKNOWN_GENERATED_KEYS = -9;
	public static int TO_UNKNOWN = -1;
	public static int TO_NATIVE = 0;
	public static int TO_UNICODE = 1;

	private StringBuffer SQL = null;
	private Map<String, KeyPair<Integer, Integer>> outmap = null;
	private Map<Integer, Integer> outlist = null;
	private Vector namelist = new Vector();
	private Vector paralist = new Vector();
	private Vector servlist = new Vector();
	private Vector orderlist = new Vector();
	private Vector ordprmlist = new Vector();
	private boolean logging = true;

	private boolean compile = false;
	private boolean autoclose = false;
	private FilterStatement filter = null;
	private String dialect = null;
	private transient Statement statement = null;
	private int converter = TO_UNKNOWN;
	private boolean debugging = true;
	private boolean usingStatement = false;
	private String dateFormat = null;
	private String timeFormat = null;
	private String timestampFormat = null;
	private SimpleDateFormat dateFormater = null;
	private SimpleDateFormat timestampFormater = null;
	private SimpleDateFormat timeFormater = null;

	private int effectedTransactions = -1;

	/**
	 * constructs a KnSQL
	 */
	public KnSQL() {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer();
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param length
	 *            the length of the sql this int value is to be set.
	 * 
	 * @see java.lang.StringBuffer#StringBuffer(int)
	 */
	public KnSQL(int length) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer(length);
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param parent
	 *            the parent object to be set.
	 */
	public KnSQL(Object parent) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer();

		if (parent instanceof RelatableInterface)
			setRelatable((RelatableInterface) parent);
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param parent
	 *            the parent object to be set.
	 * @param text
	 *            sql text
	 */
	public KnSQL(Object parent, String text) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer(text);

		if (parent instanceof RelatableInterface)
			setRelatable((RelatableInterface) parent);
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param parent
	 *            the parent object.
	 */
	public KnSQL(RelatableInterface parent) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer();

		setRelatable(parent);
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param parent
	 *            the parent object to be set.
	 * @param text
	 *            sql text
	 */
	public KnSQL(RelatableInterface parent, String text) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer(text);

		setRelatable(parent);
	}

	/**
	 * constructs a KnSQL
	 * 
	 * @param text
	 *            the text of sql.
	 */
	public KnSQL(String text) {
		super();
		String forcer = System.getProperty("force.converter");
		if (forcer != null && !forcer.equals("")) {
			if (forcer.equalsIgnoreCase("true"))
				converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false"))
				converter = TO_NATIVE;
			else
				try {
					converter = Integer.parseInt(forcer);
				} catch (Exception ex) {
				}
		}

		SQL = new StringBuffer(text == null ? "" : text);
	}

	private static void testAutoGenerated(String[] args, KnSQL sql,
			Connection conn) throws Exception {

		sql.append("insert into UserRoles(RoleType_ID,RoleName,Description,IsActived) ");
		sql.append("values(?roletypeid,?rolename,?description,?isactived)");
		sql.setParameter("isactived", Boolean.TRUE);
		int rows = sql.executeUpdate(conn, Statement.RETURN_GENERATED_KEYS);
		System.out.println("effected " + rows + " rows.");
		System.out.println("generate key = " + sql.getGeneratedKey());
		Statement stmt = sql.getStatement();
		if (stmt != null) {
			ResultSet rs = stmt.getGeneratedKeys();
			if (rs != null) {
				ResultSetMetaData met = rs.getMetaData();
				while (rs.next()) {
					if (met != null) {
						int isz = met.getColumnCount();
						for (int i = 1; i <= isz; i++) {
							String colname = met.getColumnName(i);
							System.out.println(colname + "="
									+ rs.getString(colname));
						}
					}
				}
			}
		}
	}

	private static void testCallProcecure(String[] args, KnSQL sql,
			Connection conn) throws Exception {
		boolean found = false;
		ResultSet rs = sql.executeProcedure(conn);
		ResultSetMetaData met = rs.getMetaData();
		while (rs.next()) {
			found = true;
			int isz = met.getColumnCount();
			for (int i = 1; i <= isz; i++) {
				String colname = met.getColumnName(i);
				System.out.println(colname + "=" + rs.getString(i));
			}
		}

		if (!found) {
			System.out.println("not found");
		}
	}

	private static void testCallStore(String[] args, KnSQL sql, Connection conn)
			throws Exception {
		boolean found = false;

		sql.append("{call sp_Departments_Ins(?deptid, ?deptname, ?deptnameth, ?deptnamecn, ?isactived)}");
		sql.setParameter("isactived", Boolean.TRUE);
		sql.registerOutParameter(1, Types.INTEGER);
		sql.registerOutParameter("deptid", Types.INTEGER);

		CallableStatement rs = sql.executeStore(conn);

		if (rs != null) {
			System.out.println("effect = " + sql.getEffectedTransactions());
			found = true;
			ResultSetMetaData met = rs.getMetaData();
			if (met != null) {
				System.out.println("meta column count = "
						+ met.getColumnCount());
				int isz = met.getColumnCount();
				for (int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					System.out.println(colname + "=" + rs.getString(i));
				}
			}
			System.out.println("result = " + rs.getInt(1));
			System.out.println("result = " + rs.getInt("deptid"));
		}
		if (!found) {
			System.out.println("not found");
		}
	}

	private static void testOutStore(String[] args, KnSQL sql, Connection conn)
			throws Exception {
		boolean found = false;

		int id = -1;
		String desc = "Testing";
		String name = null;
		for (int i = 0; i < args.length; i++) {
			String param = args[i];
			if (param.equals("-id")) {
				if (args.length > i + 1)
					id = Integer.parseInt(args[i + 1]);
			} else if (param.equals("-name")) {
				if (args.length > i + 1)
					name = args[i + 1];
			} else if (param.equals("-desc")) {
				if (args.length > i + 1)
					desc = args[i + 1];

			}
		}
		String sessionId = UUID.randomUUID().toString();
		String query = "{call sp_UserRoles_IntOrUpd(?sessionId, ?roleId, ?roleTypeId, ?roleName, ?roleNameTh, ?roleNameCn, ?description, ?isActived)}";
		sql.append(query);
		sql.setParameter("sessionId", sessionId);
		if (id > 0)
			sql.setParameter("roleId", id);
		sql.setParameter("roleTypeId", 2);
		if (name != null)
			sql.setParameter("roleName", name);
		sql.setParameter("roleNameTh", null);
		sql.setParameter("roleNameCn", null);
		sql.setParameter("description", desc);
		sql.setParameter("isActived", true);
		sql.registerOutParameter(2, Types.INTEGER);
		sql.registerOutParameter("roleId", Types.INTEGER);

		CallableStatement rs = sql.executeStore(conn);

		if (rs != null) {
			System.out.println("effect = " + sql.getEffectedTransactions());
			found = true;
			ResultSetMetaData met = rs.getMetaData();
			if (met != null) {
				int isz = met.getColumnCount();
				for (int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					System.out.println(colname + "=" + rs.getString(i));
				}
			}
			System.out.println("result = " + rs.getInt(2));
			System.out.println("result = " + rs.getInt("roleId"));
		}
		if (!found) {
			System.out.println("not found");
		}
	}

	private static void testParamArray(String[] args, KnSQL sql, Connection conn)
			throws Exception {
		boolean found = false;

		sql.append("select * from tprg where progtype = ?progtype and progid in (?progid) and systems = ?systems ");
		sql.setParameter("progid", new String[] { "tfse001", "tfse002",
				"tfse003" });
		sql.setParameter("progtype", "E");
		sql.setParameter("systems", "F");
		ResultSet rs = sql.executeQuery(conn);
		ResultSetMetaData met = rs.getMetaData();
		while (rs.next()) {
			found = true;
			int isz = met.getColumnCount();
			for (int i = 1; i <= isz; i++) {
				String colname = met.getColumnName(i);
				System.out.println(colname + "=" + rs.getString(i));
			}
		}

		if (!found) {
			System.out.println("not found");
		}
	}

	/**
	 * main test method
	 * 
	 * @param args
	 *            array of parameters passed to the application via the
	 *            command line.
	 */
	public static void main(String[] args) {
		try {
			boolean found = false;
			String testing = "";
			String section = null;
			KnSQL sql = new KnSQL();
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					String param = args[i];
					if (param.equals("-us")) {
						sql.setUsingStatement(true);
					} else if (param.equals("-ms")) {
						if (args.length > i + 1)
							section = args[i + 1];
					} else if (param.equals("-test")) {
						if (args.length > i + 1)
							testing = args[i + 1];
					} else if (param.equals("-sql")) {
						if (args.length > i + 1)
							sql.append(args[i + 1]);
					} else if (param.equalsIgnoreCase("-pr")) {
						if (args.length > i + 1) {
							String paramName = args[i + 1];
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								sql.setParameter(name, value);
							}
						}
					}
				}
			}

			Connection conn = DBConnection.getConnection(section);
			if ("procedure".equals(testing)) {
				testCallProcecure(args, sql, conn);
				return;
			} else if ("store".equals(testing)) {
				testCallStore(args, sql, conn);
				return;
			} else if ("array".equals(testing)) {
				testParamArray(args, sql, conn);
				return;
			} else if ("autogen".equals(testing)) {
				testAutoGenerated(args, sql, conn);
				return;
			} else if ("testout".equals(testing)) {
				testOutStore(args, sql, conn);
				return;
			} else if ("update".equals(testing)) {
				int rows = sql.executeUpdate(conn);
				System.out.println("effected " + rows + " rows.");
				return;
			}

			ResultSet rs = sql.executeQuery(conn);
			ResultSetMetaData met = rs.getMetaData();
			while (rs.next()) {
				found = true;
				int isz = met.getColumnCount();
				for (int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					System.out.println(colname + "=" + rs.getString(i));
				}
			}

			if (!found) {
				System.out.println("not found");
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			if (ex instanceof SQLException) {
				System.out.println("ERROR CODE : "
						+ ((SQLException) ex).getErrorCode());
			}
		}
	}

	/**
	 * Escapes single quotes for use inside a sql string literal.
	 * 
	 * @param text
	 *            the text to be quoted.
	 * @return String the escaped text, null when text is null.
	 */
	private static String quoteText(String text) {
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Reads a stream parameter into memory, so that the logging and the
	 * statement can each read it again from the start; a file stream or reader
	 * cannot be reset.
	 * 
	 * @param parameter
	 *            the parameter to be set.
	 * @return Object the parameter, a stream one read into memory.
	 */
	private static Object rereadable(Object parameter) {
		try {
			if (parameter instanceof InputStream)
				return new ByteArrayInputStream(((InputStream) parameter)
						.readAllBytes());
			if (parameter instanceof Reader) {
				StringWriter text = new StringWriter();
				((Reader) parameter).transferTo(text);
				return new StringReader(text.toString());
			}
		} catch (IOException ex) {
			// kept as given: reading it when the statement runs fails the same way
		}
		return parameter;
	}

	private void printingParameters(String description) {

		Object level = GlobalVariable.getVariable("SQL_LEVEL");
		boolean debugLevel = level != null
				&& "DEBUG".equalsIgnoreCase(level.toString());

		if (debugLevel) {
			Trace.debug(this, description);
		} else {
			Trace.info(this, description);
		}

		int sz = paralist.size();
		Object object = null;
		for (int i = 0; i < sz; i++) {
			object = paralist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader)
					object = getStream((Reader) object);
				if (object instanceof InputStream)
					object = getStream((InputStream) object);
			} catch (Exception ex) {
			}

			StringBuilder buf = new StringBuilder();
			if (object instanceof Object[]) {
				buf.append("(");
				Object[] paras = (Object[]) object;
				for (int j = 0; j < paras.length; j++) {
					if (j > 0) {
						buf.append(",");
					}
					buf.append(paras[j]);
				}

				buf.append(")");
			}

			if (debugLevel) {
				Trace.debug(this, new StringBuilder().append(namelist.elementAt(
						i)).append("=").append(object).append(buf).toString());
			} else {
				Trace.info(this, namelist.elementAt(i) + "=" + object + buf);
			}
		}

		int sz1 = orderlist.size();
		for (int i = 0; i < sz1; i++) {
			object = ordprmlist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader)
					object = getStream((Reader) object);
				if (object instanceof InputStream)
					object = getStream((InputStream) object);
			} catch (Exception ex) {
			}

			StringBuilder buf = new StringBuilder();

			if (object instanceof Object[]) {
				buf.append("(");
				Object[] paras = (Object[]) object;
				for (int j = 0; j < paras.length; j++) {
					if (j > 0) {
						buf.append(",");
					}
					buf.append(paras[j]);
				}

				buf.append(")");
			}

			if (debugLevel) {
				Trace.debug(this, new StringBuilder().append(orderlist
						.elementAt(i)).append("=").append(object).append(buf)
						.toString());
			} else {
				Trace.info(this, orderlist.elementAt(i) + "=" + object + buf);
			}
		}
	}

	protected void checkConnection(Connection connection) throws SQLException {
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter ca = (ConnectionAdapter) connection;
			if (ca.isClosed()) {
				throw new SQLException("Connection is closed");
			}
		}
	}

	/**
	 * finalize this entity.
	 * 
	 * @throws Throwable
	 *             exception when finalize this entity. {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Gets a connection to database, none by default.
	 * 
	 * @return Connection a connection to database.
	 */
	protected Connection getConnection() {
		return null;
	}

	/**
	 * Gets the stream as string.
	 * 
	 * @param stream
	 *            the stream to be get.
	 * @return String stream stringify format.
	 * @exception Exception
	 *                if get stream error.
	 */
	protected String getStream(InputStream stream) throws Exception {
		if (stream == null)
			return null;

		StringBuffer buf = new StringBuffer();
		stream.mark(0);
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		int ch = br.read();
		while (ch != -1) {
			buf.append((char) ch);
			ch = br.read();
		}
		stream.reset();

		return buf.toString();
	}

	/**
	 * Gets the reader stream as string.
	 * 
	 * @param reader
	 *            the reader stream to be get.
	 * @return String reader stream stringify format.
	 * @exception Exception
	 *                if get reader stream error.
	 */
	protected String getStream(Reader reader) throws Exception {
		if (reader == null)
			return null;

		StringBuffer buf = new StringBuffer();
		reader.mark(0);
		BufferedReader br = new BufferedReader(reader);
		int ch = br.read();
		while (ch != -1) {
			buf.append((char) ch);
			ch = br.read();
		}
		reader.reset();

		return buf.toString();
	}

	/**
	 * parsing the sql statement string.
	 * 
	 * @param text
	 *            parsing the sql statement string.
	 * @return String text after parsing
	 */
	protected String parseScript(String text) {
		if (text == null)
			return text;

		Map mapVars = new HashMap();
		for (int i = 0; i < namelist.size(); i++) {
			Object key = namelist.elementAt(i);
			Object value = paralist.elementAt(i);

			mapVars.put(key, value == null ? "" : value);
		}

		try {
			Object result = ScriptParser.translateVariables(text, mapVars);
			if (result == null)
				return text;
			else
				return result.toString();
		} catch (Exception ex) {
			return text;
		}
	}

	/**
	 * Registers the parameters in CallableStatement object that are to be used
	 * for call stored procedure or function.
	 * 
	 * @param statement
	 *            CallableStatement object that are to be registered to use.
	 * @exception SQLException
	 *                when register parameters error.
	 */
	protected void registerOutParameters(CallableStatement statement)
			throws SQLException {
		if (outlist != null) {
			Iterator<Integer> it = outlist.keySet().iterator();
			while (it.hasNext()) {
				Integer paramIndex = it.next();
				Integer sqlType = outlist.get(paramIndex);
				Trace.info(this, "out parameter : " + paramIndex.toString()
						+ "=" + sqlType);
				if (sqlType != null) {
					statement.registerOutParameter(paramIndex.intValue(),
							sqlType.intValue());
				}
			}
		}

		if (outmap != null) {
			int sz = servlist.size();
			String paramName = null;
			KeyPair<Integer, Integer> key = null;
			for (int i = 0; i < sz; i++) {
				paramName = (String) servlist.elementAt(i);
				if (paramName != null) {
					key = outmap.get(paramName);
					if (key != null) {
						statement.registerOutParameter(i + 1, key.getKey()
								.intValue());
						key.setValue(Integer.valueOf(i + 1));
						Trace.info(this, "out parameter : " + paramName + "="
								+ key);
					}
				}
			}

			if (statement instanceof CallableStatementAdapter) {
				CallableStatementAdapter ps = (CallableStatementAdapter) statement;
				ps.setIndexParserInterface(this);
			}
		}
	}

	/**
	 * Releases of the Statement.
	 * 
	 * @param statement
	 *            the Statement object to be release.
	 */
	protected void releaseStatement(Statement statement) {
	}

	/**
	 * Sets the effected transaction, when execute update statement or execute
	 * function or store procedure object.
	 * 
	 * @param rows
	 *            the updated rows.
	 */
	protected void setEffectedTransactions(int rows) {
		effectedTransactions = rows;
	}

	/**
	 * Sets the Statement object.
	 * 
	 * @param statement
	 *            the Statement object to be set.
	 */
	protected void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * translate the sql statement string after parsing. The generate of sql
	 * statement to binding the parameter to that sql statement.
	 * 
	 * @param SQL
	 *            the sql statement to be translate string.
	 * @param forNull
	 *            set for the string parameter is null set to null object.
	 * @return StringBuffer a new sql statement string after parse.
	 * @exception SQLException
	 *                if parameter not found.
	 */
	protected StringBuffer translateStatement(String SQL, boolean forNull)
			throws SQLException {
		StringBuffer buf = new StringBuffer();

		if (SQL != null) {
			int sz = servlist.size();
			String paramname = null;
			Object parameter = null;
			int idx = -1;
			for (int i = 0; i < sz; i++) {
				paramname = (String) servlist.elementAt(i);
				parameter = getParamByName(paramname);
				idx = SQL.indexOf("?");
				if (idx > 0) {
					buf.append(SQL.substring(0, idx));
					SQL = SQL.substring(idx + 1);
				}

				if (parameter == null)
					buf.append("NULL");
				else if (parameter instanceof String) {
					if (forNull && ((String) parameter).equals("")) {
						buf.append("NULL");
					} else {
						if (getConverter() == TO_NATIVE) {
							buf.append("'");
							buf.append(quoteText(BeanUtility
									.unicodeToNative((String) parameter)));
							buf.append("'");
						} else if (getConverter() == TO_UNICODE) {
							buf.append("'");
							buf.append(quoteText(BeanUtility
									.nativeToUnicode((String) parameter)));
							buf.append("'");
						} else {
							buf.append("'");
							buf.append(quoteText((String) parameter));
							buf.append("'");
						}
					}
				} else if (parameter instanceof Integer)
					buf.append(((Integer) parameter).intValue());
				else if (parameter instanceof Double)
					buf.append(((Double) parameter).doubleValue());
				else if (parameter instanceof Float)
					buf.append(((Float) parameter).floatValue());
				else if (parameter instanceof Long)
					buf.append(((Long) parameter).longValue());
				else if (parameter instanceof Short)
					buf.append(((Short) parameter).shortValue());
				else if (parameter instanceof BigDecimal)
					buf.append((BigDecimal) parameter);
				else if (parameter instanceof BigInteger)
					buf.append(((BigInteger) parameter).longValue());
				else if (parameter instanceof Date) {
					buf.append("'");
					buf.append(getDateFormater().format((Date) parameter));
					buf.append("'");
				} else if (parameter instanceof Time) {
					buf.append("'");
					buf.append(getTimeFormater().format((Time) parameter));
					buf.append("'");
				} else if (parameter instanceof Timestamp) {
					buf.append("'");
					buf.append(getTimestampFormater().format(
							(Timestamp) parameter));
					buf.append("'");
				} else if (parameter instanceof Boolean)
					buf.append(((Boolean) parameter).booleanValue());
				else if (parameter instanceof Byte)
					buf.append(((Byte) parameter).byteValue());
			}

			int sz1 = orderlist.size();
			for (int i = 0; i < sz1; i++) {
				parameter = ordprmlist.elementAt(i);
				idx = SQL.indexOf("?");
				if (idx > 0) {
					buf.append(SQL.substring(0, idx));
					SQL = SQL.substring(idx + 1);
				}

				if (parameter == null)
					buf.append("NULL");
				else if (parameter instanceof String) {
					if (forNull && ((String) parameter).equals("")) {
						buf.append("NULL");
					} else {
						if (getConverter() == TO_NATIVE) {
							buf.append("'");
							buf.append(quoteText(BeanUtility
									.unicodeToNative((String) parameter)));
							buf.append("'");
						} else if (getConverter() == TO_UNICODE) {
							buf.append("'");
							buf.append(quoteText(BeanUtility
									.nativeToUnicode((String) parameter)));
							buf.append("'");
						} else {
							buf.append("'");
							buf.append(quoteText((String) parameter));
							buf.append("'");
						}
					}
				} else if (parameter instanceof Integer)
					buf.append(((Integer) parameter).intValue());
				else if (parameter instanceof Double)
					buf.append(((Double) parameter).doubleValue());
				else if (parameter instanceof Float)
					buf.append(((Float) parameter).floatValue());
				else if (parameter instanceof Long)
					buf.append(((Long) parameter).longValue());
				else if (parameter instanceof Short)
					buf.append(((Short) parameter).shortValue());
				else if (parameter instanceof BigDecimal)
					buf.append((BigDecimal) parameter);
				else if (parameter instanceof BigInteger)
					buf.append(((BigInteger) parameter).longValue());
				else if (parameter instanceof Date) {
					buf.append("'");
					buf.append(getDateFormater().format((Date) parameter));
					buf.append("'");
				} else if (parameter instanceof Time) {
					buf.append("'");
					buf.append(getTimeFormater().format((Time) parameter));
					buf.append("'");
				} else if (parameter instanceof Timestamp) {
					buf.append("'");
					buf.append(getTimestampFormater().format(
							(Timestamp) parameter));
					buf.append("'");
				} else if (parameter instanceof Boolean)
					buf.append(((Boolean) parameter).booleanValue());
				else if (parameter instanceof Byte)
					buf.append(((Byte) parameter).byteValue());
			}

			buf.append(SQL);

			return buf;
		}

		return buf;
	}

	/**
	 * Appends a sql clause to the current sql. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#add(java.lang.String)
	 */
	public ExecuteStatement add(String statement) {
		SQL.append(statement);
		return this;
	}

	/**
	 * Appends filter for one sql.
	 * 
	 * @param filter
	 *            for one sql.
	 * @see FilterStatement
	 */
	public void addFilter(FilterStatement filter) {
		this.filter = filter;
	}

	/**
	 * Appends a sql clause to the current sql. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#append(java.lang.String)
	 */
	public void append(String statement) {
		SQL.append(statement);
	}

	/**
	 * Obtains the parameters of the this object and assign to the
	 * PreparedStatement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#assignParameter(java.sql.PreparedStatement)
	 */
	public void assignParameter(PreparedStatement pSQL) throws SQLException {
		assignParameter(pSQL, false);
	}

	/**
	 * Obtains the parameters of the this object and assign to the
	 * PreparedStatement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#assignParameter(java.sql.PreparedStatement)
	 */
	public void assignParameter(PreparedStatement pSQL, boolean forNull)
			throws SQLException {
		if (pSQL == null)
			return;

		try {
			pSQL.clearParameters();
		} catch (Exception ex) {
		}

		if (pSQL instanceof XMLInterface) {
			XMLInterface xml = (XMLInterface) pSQL;
			xml.setXml(toXML());
		}

		int sz = servlist.size();
		String paramname = null;
		Object parameter = null;
		int length = 0;
		String str = null;
		for (int i = 0; i < sz; i++) {
			paramname = (String) servlist.elementAt(i);
			parameter = getParamByName(paramname);
			if (parameter == null) {
				pSQL.setNull(i + 1, Types.VARCHAR);
			} else if (parameter instanceof String) {
				if (forNull && ((String) parameter).equals("")) {
					pSQL.setNull(i + 1, Types.VARCHAR);
				} else {
					if (getConverter() == TO_NATIVE)
						pSQL.setString(i + 1, BeanUtility
								.unicodeToNative((String) parameter));
					else if (getConverter() == TO_UNICODE)
						pSQL.setString(i + 1, BeanUtility
								.nativeToUnicode((String) parameter));
					else
						pSQL.setString(i + 1, (String) parameter);
				}
			} else if (parameter instanceof Integer)
				pSQL.setInt(i + 1, ((Integer) parameter).intValue());
			else if (parameter instanceof Double)
				pSQL.setDouble(i + 1, ((Double) parameter).doubleValue());
			else if (parameter instanceof Float)
				pSQL.setFloat(i + 1, ((Float) parameter).floatValue());
			else if (parameter instanceof Long)
				pSQL.setLong(i + 1, ((Long) parameter).longValue());
			else if (parameter instanceof Short)
				pSQL.setShort(i + 1, ((Short) parameter).shortValue());
			else if (parameter instanceof BigDecimal) {
				// Crate connections get the decimal as double
				if (GlobalConfig.isCRATE(pSQL.getConnection())) {
					pSQL.setDouble(i + 1, ((BigDecimal) parameter)
							.doubleValue());
				} else {
					pSQL.setBigDecimal(i + 1, (BigDecimal) parameter);
				}
			} else if (parameter instanceof BigInteger)
				pSQL.setLong(i + 1, ((BigInteger) parameter).longValue());
			else if (parameter instanceof Date)
				pSQL.setDate(i + 1, (Date) parameter);
			else if (parameter instanceof Time)
				pSQL.setTime(i + 1, (Time) parameter);
			else if (parameter instanceof Timestamp)
				pSQL.setTimestamp(i + 1, (Timestamp) parameter);
			else if (parameter instanceof Boolean)
				pSQL.setBoolean(i + 1, ((Boolean) parameter).booleanValue());
			else if (parameter instanceof Byte)
				pSQL.setByte(i + 1, ((Byte) parameter).byteValue());
			else if (parameter instanceof Blob)
				pSQL.setBlob(i + 1, (Blob) parameter);
			else if (parameter instanceof Clob)
				pSQL.setClob(i + 1, (Clob) parameter);
			else if (parameter instanceof byte[])
				pSQL.setBytes(i + 1, (byte[]) parameter);
			else if (parameter instanceof Reader) {
				str = null;
				length = 0;
				try {
					str = getStream((Reader) parameter);
					if (str != null) {
						length = str.length();
						if (getConverter() == TO_NATIVE)
							parameter = new StringReader(BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE)
							parameter = new StringReader(BeanUtility
									.nativeToUnicode(str));
					}
				} catch (Exception ex) {
					throw new SQLException(ex.getMessage());
				}
				try {
					pSQL.setCharacterStream(i + 1, (Reader) parameter, length);
				} catch (Throwable ex) {
					try {
						if (str != null)
							pSQL.setBytes(i + 1, str.getBytes());
						else
							pSQL.setNull(i + 1, Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE)
							pSQL.setString(i + 1, BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == KnSQL.TO_UNICODE)
							pSQL.setString(i + 1, BeanUtility
									.nativeToUnicode(str));
						else
							pSQL.setString(i + 1, str);
					}
				}
			} else if (parameter instanceof InputStream) {
				str = null;
				length = 0;
				try {
					str = getStream((InputStream) parameter);
					if (str != null) {
						length = str.getBytes().length;
					}
				} catch (Exception ex) {
					throw new SQLException(ex.getMessage());
				}
				try {
					pSQL.setBinaryStream(i + 1, (InputStream) parameter,
							length);
				} catch (Throwable ex) {
					try {
						if (str != null)
							pSQL.setBytes(i + 1, str.getBytes());
						else
							pSQL.setNull(i + 1, Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE)
							pSQL.setString(i + 1, BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == KnSQL.TO_UNICODE)
							pSQL.setString(i + 1, BeanUtility
									.nativeToUnicode(str));
						else
							pSQL.setString(i + 1, str);
					}
				}
			} else {
				pSQL.setObject(i + 1, parameter);
			}
		}

		Integer seqno = null;
		int sz1 = orderlist.size();
		for (int i = 0; i < sz1; i++) {
			seqno = (Integer) orderlist.elementAt(i);
			parameter = ordprmlist.elementAt(i);

			if (parameter == null) {
				pSQL.setNull(seqno.intValue(), Types.VARCHAR);
			} else if (parameter instanceof String) {
				if (forNull && ((String) parameter).equals("")) {
					pSQL.setNull(seqno.intValue(), Types.VARCHAR);
				} else {
					if (getConverter() == TO_NATIVE)
						pSQL.setString(seqno, BeanUtility
								.unicodeToNative((String) parameter));
					else if (getConverter() == TO_UNICODE)
						pSQL.setString(seqno, BeanUtility
								.nativeToUnicode((String) parameter));
					else
						pSQL.setString(seqno, (String) parameter);
				}
			} else if (parameter instanceof Integer)
				pSQL.setInt(seqno, ((Integer) parameter).intValue());
			else if (parameter instanceof Double)
				pSQL.setDouble(seqno, ((Double) parameter).doubleValue());
			else if (parameter instanceof Float)
				pSQL.setFloat(seqno, ((Float) parameter).floatValue());
			else if (parameter instanceof Long)
				pSQL.setLong(seqno, ((Long) parameter).longValue());
			else if (parameter instanceof Short)
				pSQL.setShort(seqno, ((Short) parameter).shortValue());
			else if (parameter instanceof BigDecimal) {
				// Crate connections get the decimal as double
				if (GlobalConfig.isCRATE(pSQL.getConnection())) {
					pSQL.setDouble(seqno, ((BigDecimal) parameter)
							.doubleValue());
				} else {
					pSQL.setBigDecimal(seqno, (BigDecimal) parameter);
				}
			} else if (parameter instanceof BigInteger)
				pSQL.setLong(seqno, ((BigInteger) parameter).longValue());
			else if (parameter instanceof Date)
				pSQL.setDate(seqno.intValue(), (Date) parameter);
			else if (parameter instanceof Time)
				pSQL.setTime(seqno.intValue(), (Time) parameter);
			else if (parameter instanceof Timestamp)
				pSQL.setTimestamp(seqno.intValue(), (Timestamp) parameter);
			else if (parameter instanceof Boolean)
				pSQL.setBoolean(seqno, ((Boolean) parameter).booleanValue());
			else if (parameter instanceof Byte)
				pSQL.setByte(seqno, ((Byte) parameter).byteValue());
			else if (parameter instanceof Blob)
				pSQL.setBlob(seqno.intValue(), (Blob) parameter);
			else if (parameter instanceof Clob)
				pSQL.setClob(seqno.intValue(), (Clob) parameter);
			else if (parameter instanceof byte[])
				pSQL.setBytes(seqno, (byte[]) parameter);
			else if (parameter instanceof Reader) {
				str = null;
				length = 0;
				try {
					str = getStream((Reader) parameter);
					if (str != null) {
						length = str.length();
						if (getConverter() == TO_NATIVE)
							parameter = new StringReader(BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE)
							parameter = new StringReader(BeanUtility
									.nativeToUnicode(str));
					}
				} catch (Exception ex) {
					throw new SQLException(ex.getMessage());
				}
				try {
					pSQL.setCharacterStream(seqno.intValue(),
							(Reader) parameter, length);
				} catch (Throwable ex) {
					try {
						if (str != null)
							pSQL.setBytes(seqno, str.getBytes());
						else
							pSQL.setNull(seqno.intValue(), Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE)
							pSQL.setString(seqno, BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == KnSQL.TO_UNICODE)
							pSQL.setString(seqno, BeanUtility
									.nativeToUnicode(str));
						else
							pSQL.setString(seqno, str);
					}
				}
			} else if (parameter instanceof InputStream) {
				str = null;
				length = 0;
				try {
					str = getStream((InputStream) parameter);
					if (str != null) {
						length = str.getBytes().length;
					}
				} catch (Exception ex) {
					throw new SQLException(ex.getMessage());
				}
				try {
					pSQL.setBinaryStream(seqno.intValue(),
							(InputStream) parameter, length);
				} catch (Throwable ex) {
					try {
						if (str != null)
							pSQL.setBytes(seqno, str.getBytes());
						else
							pSQL.setNull(seqno.intValue(), Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE)
							pSQL.setString(seqno, BeanUtility
									.unicodeToNative(str));
						else if (getConverter() == KnSQL.TO_UNICODE)
							pSQL.setString(seqno, BeanUtility
									.nativeToUnicode(str));
						else
							pSQL.setString(seqno, str);
					}
				}
			} else {
				pSQL.setObject(seqno.intValue(), parameter);
			}
		}
	}

	/**
	 * Clear all parameter and the sql statement object. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#clear()
	 */
	public void clear() {
		SQL = new StringBuffer();
		clearParameters();
		setCompile(false);
	}

	/**
	 * Clear parameters. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#clearParameters()
	 */
	public void clearParameters() {
		if (paralist != null)
			paralist.removeAllElements();
		if (namelist != null)
			namelist.removeAllElements();
		if (orderlist != null)
			orderlist.removeAllElements();
		if (ordprmlist != null)
			ordprmlist.removeAllElements();
		if (outlist != null)
			outlist.clear();
		if (outmap != null)
			outmap.clear();
	}

	/**
	 * Clones the object. {@inheritDoc}
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			KnSQL aobject = (KnSQL) super.clone();
			aobject.filter = filter;
			aobject.SQL = new StringBuffer(SQL.toString());

			if (namelist != null)
				aobject.namelist = (Vector) namelist.clone();
			if (paralist != null)
				aobject.paralist = (Vector) paralist.clone();
			if (servlist != null)
				aobject.servlist = (Vector) servlist.clone();
			if (orderlist != null)
				aobject.orderlist = (Vector) orderlist.clone();
			if (ordprmlist != null)
				aobject.ordprmlist = (Vector) ordprmlist.clone();

			return aobject;
		} catch (CloneNotSupportedException ex) {
			Trace.error(this, ex);
		}

		return null;
	}

	/**
	 * Closes the sql. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#close()
	 */
	public void close() {
	}

	/**
	 * create a callable statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#createCallableStatement(java.sql.Connection)
	 */
	public CallableStatement createCallableStatement(Connection connection)
			throws SQLException {
		return connection.prepareCall(getExactlySQL());
	}

	/**
	 * create a prepared statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#createPreparedStatement(java.sql.Connection)
	 */
	public PreparedStatement createPreparedStatement(Connection connection)
			throws SQLException {
		return connection.prepareStatement(getExactlySQL());
	}

	/**
	 * create an auto-generated statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#createPreparedStatement(java.sql.Connection)
	 */
	public PreparedStatement createPreparedStatement(Connection connection,
			int autoGeneratedKeys) throws SQLException {
		return UNKNOWN_GENERATED_KEYS == autoGeneratedKeys ? createPreparedStatement(connection)
				: connection.prepareStatement(getExactlySQL(),
						autoGeneratedKeys);
	}

	/**
	 * create a statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#createStatement(java.sql.Connection)
	 */
	public Statement createStatement(Connection connection) throws SQLException {
		return connection.createStatement();
	}

	/**
	 * create a statement for non-transaction. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#createStatement(java.util.Map)
	 */
	public void createStatement(Map transientVar) throws Exception {
	}

	/**
	 * Dispose the object. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#dispose()
	 */
	@Override
	public void dispose() {
		clear();
		close();

		statement = null;
		SQL = null;
		filter = null;
		namelist = null;
		paralist = null;
		servlist = null;
		orderlist = null;
		ordprmlist = null;
		outlist = null;
		outmap = null;
		super.dispose();
	}

	/**
	 * Executes the procedure object or function object and returns the
	 * ResultSet if exists such as select statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeProcedure(java.sql.Connection)
	 */
	public ResultSet executeProcedure(Connection connection)
			throws SQLException {
		return executeProcedure(connection, false);
	}

	/**
	 * Executes the procedure object or function object and returns the
	 * ResultSet if exists such as select statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeProcedure(java.sql.Connection)
	 */
	public ResultSet executeProcedure(Connection connection, boolean forNull)
			throws SQLException {
		if (connection == null)
			return null;

		checkConnection(connection);
		setEffectedTransactions(0);
		String sql = SQL.toString();
		if (sql.trim().equals("")) {
			throw new SQLException("SQL statement is undefined", "SQL", -9119);
		}

		// create filters
		String filterstr = filter == null ? null : filter.createFilters(this);

		SQL.append(filterstr == null ? "" : filterstr);

		try {
			Trace.debug(this, "executeProcedure:" + connection);
			printSQL();
			printParameter();

			if (isUsingStatement()
					&& (namelist.size() > 0 || orderlist.size() > 0)) {
				String exactsql = getExactlySQL();
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(exactsql, "\n");

				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}

				buf = translateStatement(buf.toString(), forNull);
				CallableStatement stmt = createCallableStatement(connection);
				setStatement(stmt);
				assignParameter(stmt, forNull);
				registerOutParameters(stmt);
				Trace.info(this, buf);
				return stmt.executeQuery();
			} else if (namelist.size() > 0 || orderlist.size() > 0) {
				String verify = (String) GlobalVariable
						.getVariable("VERIFY_CONVERTER");
				if (verify != null && verify.equalsIgnoreCase("true"))
					verifyConverter(connection);
				else {
					verify = System.getProperty("verify.converter");
					if (verify != null && !verify.equals(""))
						verifyConverter(connection);
				}

				boolean compiled = isCompile();

				if (System.getProperty("sql.uncompiled") != null)
					compiled = false;

				PreparedStatement pSQL = null;
				if (getStatement() instanceof PreparedStatement) {
					pSQL = (PreparedStatement) getStatement();
				}

				if (pSQL instanceof StatementAdapter
						&& ((StatementAdapter) pSQL).isClosed())
					pSQL = null;

				if (!compiled) {
					pSQL = createCallableStatement(connection);
					releaseStatement(getStatement());
				} else if (pSQL == null) {
					pSQL = createCallableStatement(connection);
				}

				setStatement(pSQL);
				assignParameter(pSQL, forNull);
				registerOutParameters((CallableStatement) pSQL);
				return pSQL.executeQuery();
			} else {
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(sql
						+ (filterstr == null ? "" : filterstr), "\n");
				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}
				CallableStatement stmt = createCallableStatement(connection);
				setStatement(stmt);
				registerOutParameters(stmt);
				return stmt.executeQuery();
			}
		} finally {
			if (filterstr != null) {
				SQL.setLength(0);
				SQL.append(sql);
			}
		}
	}

	/**
	 * Executes the sql statement for SELECT and returns the ResultSet if exists
	 * such as select statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeQuery(java.sql.Connection)
	 */
	public ResultSet executeQuery(Connection connection) throws SQLException {
		return executeQuery(connection, false);
	}

	/**
	 * Executes the sql statement for SELECT and returns the ResultSet if exists
	 * such as select statement. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeQuery(java.sql.Connection)
	 */
	public ResultSet executeQuery(Connection connection, boolean forNull)
			throws SQLException {
		if (connection == null)
			return null;

		checkConnection(connection);
		setEffectedTransactions(0);
		String sql = SQL.toString();
		if (sql.trim().equals("")) {
			throw new SQLException("SQL statement is undefined", "SQL", -9119);
		}

		// create filters
		String filterstr = filter == null ? null : filter.createFilters(this);

		SQL.append(filterstr == null ? "" : filterstr);

		try {
			Trace.debug(this, "executeQuery:" + connection);
			printSQL();
			printParameter();

			if (isUsingStatement()
					&& (namelist.size() > 0 || orderlist.size() > 0)) {
				String exactsql = getExactlySQL();
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(exactsql, "\n");

				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}

				buf = translateStatement(buf.toString(), forNull);
				Statement stmt = createStatement(connection);
				setStatement(stmt);
				Trace.info(this, buf);
				return stmt.executeQuery(buf.toString());
			} else if (namelist.size() > 0 || orderlist.size() > 0) {
				String verify = (String) GlobalVariable
						.getVariable("VERIFY_CONVERTER");
				if (verify != null && verify.equalsIgnoreCase("true"))
					verifyConverter(connection);
				else {
					verify = System.getProperty("verify.converter");
					if (verify != null && !verify.equals(""))
						verifyConverter(connection);
				}

				boolean compiled = isCompile();
				if (System.getProperty("sql.uncompiled") != null)
					compiled = false;

				PreparedStatement pSQL = null;
				if (getStatement() instanceof PreparedStatement)
					pSQL = (PreparedStatement) getStatement();

				if (pSQL instanceof StatementAdapter
						&& ((StatementAdapter) pSQL).isClosed())
					pSQL = null;

				if (!compiled) {
					pSQL = createPreparedStatement(connection,
							UNKNOWN_GENERATED_KEYS);
					releaseStatement(getStatement());
				} else if (pSQL == null)
					pSQL = createPreparedStatement(connection,
							UNKNOWN_GENERATED_KEYS);

				setStatement(pSQL);

				assignParameter(pSQL, forNull);

				return pSQL.executeQuery();
			} else {
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(sql
						+ (filterstr == null ? "" : filterstr), "\n");
				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}
				Statement stmt = createStatement(connection);
				setStatement(stmt);
				return stmt.executeQuery(buf.toString());
			}
		} finally {
			if (filterstr != null) {
				SQL.setLength(0);
				SQL.append(sql);
			}
		}
	}

	/**
	 * Executes the store procedure object or function object and returns the
	 * CallableStatement that was executed. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeStore(java.sql.Connection)
	 */
	public CallableStatement executeStore(Connection connection)
			throws SQLException {
		return executeStore(connection, true);
	}

	/**
	 * Executes the store procedure object or function object and returns the
	 * CallableStatement that was executed. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeStore(java.sql.Connection)
	 */
	public CallableStatement executeStore(Connection connection, boolean forNull)
			throws SQLException {
		if (connection == null)
			return null;

		checkConnection(connection);
		setEffectedTransactions(0);
		String sql = SQL.toString();
		if (sql.trim().length() <= 0)
			return null;

		// create filters
		String filterstr = filter == null ? null : filter.createFilters(this);

		SQL.append(filterstr == null ? "" : filterstr);

		try {
			Trace.debug(this, "executeStore:" + connection);
			printSQL();
			printParameter();

			if (isUsingStatement()
					&& (namelist.size() > 0 || orderlist.size() > 0)) {
				String exactsql = getExactlySQL();
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(exactsql, "\n");
				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}

				buf = translateStatement(buf.toString(), forNull);
				CallableStatement stmt = createCallableStatement(connection);
				setStatement(stmt);
				assignParameter(stmt, forNull);
				registerOutParameters(stmt);
				Trace.info(this, buf);
				setEffectedTransactions(stmt.executeUpdate());
				return stmt;
			} else if (namelist.size() > 0 || orderlist.size() > 0) {
				String verify = (String) GlobalVariable
						.getVariable("VERIFY_CONVERTER");
				if (verify != null && verify.equalsIgnoreCase("true"))
					verifyConverter(connection);
				else {
					verify = System.getProperty("verify.converter");
					if (verify != null && !verify.equals(""))
						verifyConverter(connection);
				}

				boolean compiled = isCompile();
				if (System.getProperty("sql.uncompiled") != null)
					compiled = false;

				PreparedStatement pSQL = null;
				if (getStatement() instanceof PreparedStatement) {
					pSQL = (PreparedStatement) getStatement();
				}

				if (pSQL instanceof StatementAdapter
						&& ((StatementAdapter) pSQL).isClosed())
					pSQL = null;

				if (!compiled) {
					pSQL = createCallableStatement(connection);
					releaseStatement(getStatement());
				} else if (pSQL == null) {
					pSQL = createCallableStatement(connection);
				}

				setStatement(pSQL);
				assignParameter(pSQL, forNull);
				registerOutParameters((CallableStatement) pSQL);
				setEffectedTransactions(pSQL.executeUpdate());

				return (CallableStatement) pSQL;
			} else {
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(sql
						+ (filterstr == null ? "" : filterstr), "\n");
				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}
				CallableStatement stmt = createCallableStatement(connection);
				setStatement(stmt);
				registerOutParameters(stmt);
				setEffectedTransactions(stmt.executeUpdate());
				return stmt;
			}
		} finally {
			if (filterstr != null) {
				SQL.setLength(0);
				SQL.append(sql);
			}
		}
	}

	/**
	 * Executes the sql statement for insert, update or delete from database and
	 * returns the row count that effected. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeUpdate(java.sql.Connection)
	 */
	public int executeUpdate(Connection connection) throws SQLException {
		return executeUpdate(connection, UNKNOWN_GENERATED_KEYS, true);
	}

	/**
	 * Executes the sql statement for insert, update or delete from database and
	 * returns the row count that effected. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeUpdate(java.sql.Connection)
	 */
	public int executeUpdate(Connection connection, boolean forNull)
			throws SQLException {
		return executeUpdate(connection, UNKNOWN_GENERATED_KEYS, forNull);
	}

	/**
	 * Executes the sql statement for insert, update or delete from database and
	 * returns the row count that effected. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeUpdate(java.sql.Connection)
	 */
	public int executeUpdate(Connection connection, int autoGeneratedKeys)
			throws SQLException {
		return executeUpdate(connection, autoGeneratedKeys, true);
	}

	/**
	 * Executes the sql statement for insert, update or delete from database and
	 * returns the row count that effected. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#executeUpdate(java.sql.Connection)
	 */
	public int executeUpdate(Connection connection, int autoGeneratedKeys,
			boolean forNull) throws SQLException {
		if (connection == null)
			return 0;

		checkConnection(connection);
		setEffectedTransactions(0);
		String sql = SQL.toString();
		if (sql.trim().length() <= 0)
			return 0;

		// create filters
		String filterstr = filter == null ? null : filter.createFilters(this);

		SQL.append(filterstr == null ? "" : filterstr);

		int result = 0;
		try {
			Trace.debug(this, "executeUpdate:" + connection);
			printSQL();
			printParameter();

			if (isUsingStatement()
					&& (namelist.size() > 0 || orderlist.size() > 0)) {
				String exactsql = getExactlySQL();
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(exactsql, "\n");

				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}

				buf = translateStatement(buf.toString(), forNull);
				Statement stmt = createStatement(connection);
				setStatement(stmt);
				Trace.info(this, buf);

				result = (UNKNOWN_GENERATED_KEYS == autoGeneratedKeys ? stmt
						.executeUpdate(buf.toString()) : stmt.executeUpdate(buf
						.toString(), autoGeneratedKeys));
			} else if (namelist.size() > 0 || orderlist.size() > 0) {
				String verify = (String) GlobalVariable
						.getVariable("VERIFY_CONVERTER");
				if (verify != null && verify.equalsIgnoreCase("true"))
					verifyConverter(connection);
				else {
					verify = System.getProperty("verify.converter");
					if (verify != null && !verify.equals(""))
						verifyConverter(connection);
				}

				boolean compiled = isCompile();
				if (System.getProperty("sql.uncompiled") != null)
					compiled = false;

				PreparedStatement pSQL = null;
				if (getStatement() instanceof PreparedStatement)
					pSQL = (PreparedStatement) getStatement();

				if (pSQL instanceof StatementAdapter
						&& ((StatementAdapter) pSQL).isClosed())
					pSQL = null;

				if (!compiled) {
					pSQL = createPreparedStatement(connection,
							autoGeneratedKeys);
					releaseStatement(getStatement());
				} else if (pSQL == null)
					pSQL = createPreparedStatement(connection,
							autoGeneratedKeys);

				setStatement(pSQL);
				assignParameter(pSQL, forNull);
				result = pSQL.executeUpdate();
			} else {
				StringBuffer buf = new StringBuffer();
				StringTokenizer token = new StringTokenizer(sql
						+ (filterstr == null ? "" : filterstr), "\n");

				while (token.hasMoreTokens()) {
					buf.append(token.nextToken());
				}

				Statement stmt = createStatement(connection);
				setStatement(stmt);
				result = (UNKNOWN_GENERATED_KEYS == autoGeneratedKeys ? stmt
						.executeUpdate(buf.toString()) : stmt.executeUpdate(buf
						.toString(), autoGeneratedKeys));
			}
		} finally {
			if (filterstr != null) {
				SQL.setLength(0);
				SQL.append(sql);
			}
		}

		setEffectedTransactions(result);
		return result;
	}

	/**
	 * fetching for retrieve the versioning of this class.
	 * 
	 * @return String retrieve the versioning of this class.
	 */
	@Override
	public String fetchVersion() {
		return new StringBuilder().append(super.fetchVersion()).append(
				KnSQL.class).append("=$Revision: 1.10 $\n").toString();
	}

	/**
	 * Gets the converter mode.
	 * 
	 * @return integer the converter mode.
	 */
	public int getConverter() {
		return converter;
	}

	/**
	 * Gets the date format.
	 * 
	 * @return String the date format.
	 */
	public String getDateFormat() {
		if (dateFormat == null)
			dateFormat = "yyyy-MM-dd";
		return dateFormat;
	}

	/**
	 * Gets the date formatter.
	 * 
	 * @return SimpleDateFormat the date formatter.
	 */
	public SimpleDateFormat getDateFormater() {
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat(getDateFormat());
			Calendar calendar = Calendar.getInstance(Locale.US);
			dateFormater.setTimeZone(calendar.getTimeZone());
			dateFormater.setCalendar(calendar);
		}
		return dateFormater;
	}

	/**
	 * Gets Dialect of Database.
	 * 
	 * @return String dialect of database
	 */
	public String getDialect() {
		return dialect;
	}

	/**
	 * Gets the row count that effected. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#getEffectedTransactions()
	 */
	public int getEffectedTransactions() {
		return effectedTransactions;
	}

	/**
	 * Gets the exactly SQL.
	 * 
	 * @return String the exactly SQL.
	 */
	public String getExactlySQL() {
		String sqlstr = parseScript(SQL.toString());
		StringBuilder buf = new StringBuilder();

		servlist.removeAllElements();
		StringTokenizer token = new StringTokenizer(sqlstr, "?) ,\n", true);
		while (token.hasMoreTokens()) {
			String element = token.nextToken();

			if (element.equals("?")) {
				buf.append(element);

				if (token.hasMoreTokens()) {
					String item = token.nextToken();
					if (item.equals(" ") || item.equals(")")
							|| item.equals(",") || item.equals("\n")) {
						buf.append(item);
					} else {
						boolean found = false;
						String paramname = item.toLowerCase();

						try {
							Object param = getParamByName(paramname);
							if (param != null && param instanceof Object[]) {
								found = true;
								Object[] params = (Object[]) param;
								for (int i = 0; i < params.length; i++) {
									servlist.addElement(new StringBuilder(
											paramname).append("_").append(i)
											.toString());
									setParameter(new StringBuilder(paramname)
											.append("_").append(i).toString(),
											params[i]);

									if (i > 0) {
										buf.append(",?");
									}
								}
							}
						} catch (Exception ex) {
						}

						if (!found) {
							servlist.addElement(paramname);
						}
					}
				}
			} else
				buf.append(element);
		}

		return buf.toString();
	}

	/**
	 * Gets the GeneratedKeys when in auto-generated mode.
	 * 
	 * @return long the auto-generated key, -1 when there is none.
	 * @see com.fs.bean.misc.ExecuteStatement#getGeneratedKey()
	 */
	public long getGeneratedKey() throws SQLException {
		Statement stmt = getStatement();
		if (stmt != null) {
			ResultSet rs = stmt.getGeneratedKeys();
			if (rs != null) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
		}

		return -1L;
	}

	/**
	 * Gets the content of this entity with returns as Vector. The first
	 * element in Vector, is the SQL statement string. The second element in
	 * Vector, is the named parameters. The third element in Vector, is the
	 * index parameters. The fourth and fifth elements are the parameter names
	 * and the parameter indexes.
	 * 
	 * @return Vector of the SQL statement, named parameters, index
	 *         parameters, parameter names and parameter indexes.
	 */
	public Object getObject() {
		Vector vector = new Vector();
		vector.addElement(SQL.toString());
		vector.addElement(paralist);
		vector.addElement(ordprmlist);
		vector.addElement(namelist);
		vector.addElement(orderlist);

		return vector;
	}

	/**
	 * Gets the parameter object by parameter name. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#getParamByName(java.lang.String)
	 */
	public Object getParamByName(String paramname) throws SQLException {
		if (paramname == null)
			throw new SQLException("Parameter is null");

		for (int i = 0; i < namelist.size(); i++) {
			String itemname = (String) namelist.elementAt(i);
			if (itemname != null && itemname.equalsIgnoreCase(paramname)) {
				return paralist.elementAt(i);
			}
		}

		if (outmap != null) {
			KeyPair<Integer, Integer> value = outmap.get(paramname);
			if (value != null)
				return null;
		}

		throw new SQLException("Parameter '".concat(paramname).concat(
				"' not found"));
	}

	/**
	 * Gets parameter names.
	 * 
	 * @return array of string that is parameter names.
	 */
	public String[] getParameterNames() {
		this.getExactlySQL();
		String[] result = new String[servlist.size()];

		int isz = servlist.size();
		for (int i = 0; i < isz; i++) {
			result[i] = (String) servlist.elementAt(i);
		}

		return result;
	}

	/**
	 * Gets the parameters in SQL.
	 * 
	 * @return String the parameters in SQL.
	 */
	public String getParameters() {
		StringBuilder buf = new StringBuilder();
		int sz = paralist.size();
		Object object = null;
		for (int i = 0; i < sz; i++) {
			object = paralist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader)
					object = getStream((Reader) object);
				if (object instanceof InputStream)
					object = getStream((InputStream) object);
			} catch (Exception ex) {
			}

			buf.append(namelist.elementAt(i)).append("=").append(object).append(
					"\n");
		}

		int sz1 = orderlist.size();
		for (int i = 0; i < sz1; i++) {
			object = ordprmlist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader)
					object = getStream((Reader) object);
				if (object instanceof InputStream)
					object = getStream((InputStream) object);
			} catch (Exception ex) {
			}

			buf.append(orderlist.elementAt(i)).append("=").append(object)
					.append("\n");
		}

		return buf.toString();
	}

	/**
	 * Gets the orginal SQL.
	 * 
	 * @return String the sql to be get.
	 */
	public String getSQL() {
		return SQL.toString();
	}

	/**
	 * Gets the statement that implemented in sql object.
	 * 
	 * @return Statement the Statement that implemented in sql object.
	 */
	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * Gets the time format.
	 * 
	 * @return String the time format.
	 */
	public String getTimeFormat() {
		if (timeFormat == null)
			timeFormat = "HH:mm:ss";
		return timeFormat;
	}

	/**
	 * Gets the time formatter.
	 * 
	 * @return SimpleDateFormat the time formatter.
	 */
	public SimpleDateFormat getTimeFormater() {
		if (timeFormater == null) {
			timeFormater = new SimpleDateFormat(getTimeFormat());
			Calendar calendar = Calendar.getInstance(Locale.US);
			timeFormater.setTimeZone(calendar.getTimeZone());
			timeFormater.setCalendar(calendar);
		}
		return timeFormater;
	}

	/**
	 * Gets the timestamp format.
	 * 
	 * @return String the timestamp format.
	 */
	public String getTimestampFormat() {
		if (timestampFormat == null)
			timestampFormat = "yyyy-MM-dd HH:mm:ss";
		return timestampFormat;
	}

	/**
	 * Gets the timestamp formatter.
	 * 
	 * @return SimpleDateFormat the timestamp formatter.
	 */
	public SimpleDateFormat getTimestampFormater() {
		if (timestampFormater == null) {
			timestampFormater = new SimpleDateFormat(getTimestampFormat());
			Calendar calendar = Calendar.getInstance(Locale.US);
			timestampFormater.setTimeZone(calendar.getTimeZone());
			timestampFormater.setCalendar(calendar);
		}
		return timestampFormater;
	}

	/**
	 * check for Auto-closed.
	 * 
	 * @return boolean return true for Auto-closed, otherwise return false.
	 */
	public boolean isAutoClosed() {
		return autoclose;
	}

	/**
	 * check for Compiled sql.
	 * 
	 * @return boolean return true for compiled, otherwise return false.
	 */
	public boolean isCompile() {
		return compile;
	}

	/**
	 * check for debugging.
	 * 
	 * @return boolean return true for debugging, otherwise return false.
	 */
	public boolean isDebugging() {
		return debugging;
	}

	/**
	 * check for Log.
	 * 
	 * @return boolean return true for Logging, otherwise return false.
	 */
	public boolean isLogging() {
		return logging;
	}

	/**
	 * check for Using Statement.
	 * 
	 * @return boolean return true for Statement, otherwise return false.
	 */
	public boolean isUsingStatement() {
		return usingStatement;
	}

	/**
	 * Obtains the parameters from another KnSQL object.
	 * 
	 * @param knsql
	 *            the parameters to be obtained.
	 */
	public void obtainParameters(KnSQL knsql) {
		if (knsql == null)
			return;

		namelist.addAll(knsql.namelist);
		paralist.addAll(knsql.paralist);

		orderlist.addAll(knsql.orderlist);
		ordprmlist.addAll(knsql.ordprmlist);
	}

	/**
	 * Parsing theindexer by parameter type and value.
	 * 
	 * @param index
	 *            the indexer to be parse.
	 * @return integer the parsing the indexer by parameter type and value.
	 */
	public int parseIndexer(IndexParser index) {
		if (index != null) {
			if (outmap != null) {
				String name = index.getIndexName();
				if (name != null) {
					KeyPair<Integer, Integer> key = outmap.get(name
							.toLowerCase());
					Trace.debug(this, "index=" + index + ", key=" + key);
					if (key != null) {
						Integer value = key.getValue();
						if (value != null)
							return value.intValue();
					}
				}
			}
			return index.getIndex();
		}
		return -1;
	}

	/**
	 * Prints the parameters in log information.
	 */
	public void printParameter() {
		printParameter("Parameters");
	}

	/**
	 * Prints the parameter on stream.
	 * 
	 * @param out
	 *            the stream.
	 */
	public void printParameter(PrintStream out) {
		int sz = paralist.size();
		Object object = null;
		for (int i = 0; i < sz; i++) {
			object = paralist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader) {
					object = getStream((Reader) object);
					continue;
				}
				if (object instanceof InputStream) {
					object = getStream((InputStream) object);
					continue;
				}
			} catch (Exception ex) {
			}
			out.println(namelist.elementAt(i) + "=" + object);
		}

		int sz1 = orderlist.size();
		for (int i = 0; i < sz1; i++) {
			object = ordprmlist.elementAt(i);
			if (object instanceof byte[])
				object = new String((byte[]) object);
			try {
				if (object instanceof Reader) {
					object = getStream((Reader) object);
					continue;
				}
				if (object instanceof InputStream) {
					object = getStream((InputStream) object);
					continue;
				}
			} catch (Exception ex) {
			}
			out.println(orderlist.elementAt(i) + "=" + object);
		}
	}

	/**
	 * Prints the parameter in log information.
	 * 
	 * @param description
	 *            the description name
	 */
	public void printParameter(String description) {
		if (isDebugging()) {
			printingParameters(description);
		} else {
			Object tracing = GlobalVariable.getVariable("TRACE_SQL");
			if (tracing != null && "true".equalsIgnoreCase(tracing.toString())) {
				printingParameters(description);
			}
		}
	}

	/**
	 * Prints the SQL in log information.
	 */
	public void printSQL() {
		printSQL("SQL");
	}

	/**
	 * Prints the SQL on stream.
	 * 
	 * @param out
	 *            the stream.
	 */
	public void printSQL(PrintStream out) {
		out.println(SQL);
	}

	/**
	 * Prints the SQL in log information.
	 * 
	 * @param description
	 *            the description name
	 */
	public void printSQL(String description) {
		if (isDebugging()) {
			Object level = GlobalVariable.getVariable("SQL_LEVEL");
			if (level != null && "DEBUG".equalsIgnoreCase(level.toString())) {
				Trace.debug(this, description);
				Trace.debug(this, SQL);
			} else {
				Trace.info(this, description);
				Trace.info(this, SQL);
			}
		} else {
			Object tracing = GlobalVariable.getVariable("TRACE_SQL");
			if (tracing != null && "true".equalsIgnoreCase(tracing.toString())) {
				Object level = GlobalVariable.getVariable("SQL_LEVEL");
				if (level != null
						&& "DEBUG".equalsIgnoreCase(level.toString())) {
					Trace.debug(this, description);
					Trace.debug(this, SQL);
				} else {
					Trace.info(this, description);
					Trace.info(this, SQL);
				}
			}
		}
	}

	/**
	 * Prints the SQL on in log information.
	 * 
	 * @param description
	 *            the description name.
	 * @param sqlstr
	 *            the sql to be print.
	 */
	public void printSQL(String description, String sqlstr) {
		if (isDebugging()) {
			Object level = GlobalVariable.getVariable("SQL_LEVEL");
			if (level != null && "DEBUG".equalsIgnoreCase(level.toString())) {
				Trace.debug(this, description);
				Trace.debug(this, sqlstr);
			} else {
				Trace.info(this, description);
				Trace.info(this, sqlstr);
			}
		} else {
			Object tracing = GlobalVariable.getVariable("TRACE_SQL");
			if (tracing != null && "true".equalsIgnoreCase(tracing.toString())) {
				Object level = GlobalVariable.getVariable("SQL_LEVEL");
				if (level != null
						&& "DEBUG".equalsIgnoreCase(level.toString())) {
					Trace.debug(this, description);
					Trace.debug(this, sqlstr);
				} else {
					Trace.info(this, description);
					Trace.info(this, sqlstr);
				}
			}
		}
	}

	/**
	 * Registers the parameter when being used for call stored procedure or
	 * function. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#registerOutParameter(int, int)
	 */
	public void registerOutParameter(int index, int value) throws SQLException {
		if (index < 0)
			return;

		if (outlist == null)
			outlist = new TreeMap<Integer, Integer>();

		outlist.remove(Integer.valueOf(index));
		outlist.put(index, value);
	}

	/**
	 * Registers the parameter when being used for call stored procedure or
	 * function. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#registerOutParameter(java.lang.String,
	 *      int)
	 */
	public void registerOutParameter(String name, int value) throws SQLException {
		if (name == null || name.trim().length() <= 0)
			return;

		if (outmap == null)
			outmap = new HashMap<String, KeyPair<Integer, Integer>>();

		name = name.toLowerCase();
		outmap.remove(name);
		outmap
				.put(name, new KeyPair<Integer, Integer>(Integer.valueOf(value)));
	}

	/**
	 * Sets the auto-closed. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setAutoClosed(boolean)
	 */
	public void setAutoClosed(boolean closed) {
		autoclose = closed;
	}

	/**
	 * Sets the compiled sql flag.
	 * 
	 * @param compile
	 *            true to reuse the compiled statement.
	 */
	public void setCompile(boolean compile) {
		this.compile = compile;
	}

	/**
	 * Sets the converter mode.
	 * 
	 * @param converter
	 */
	public void setConverter(int converter) {
		this.converter = converter;
	}

	/**
	 * Sets the date format.
	 * 
	 * @param dateFormat
	 *            the format of date.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Sets the datetime formatter.
	 * 
	 * @param dateFormater
	 *            the datetime formatter.
	 */
	public void setDateFormater(SimpleDateFormat dateFormater) {
		this.dateFormater = dateFormater;
	}

	/**
	 * Sets the debugging. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setDebugging(boolean)
	 */
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
	}

	/**
	 * Set database dialect.
	 * 
	 * @param dialect
	 *            the dialect to be set.
	 */
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	/**
	 * Sets the logging. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setLogging(boolean)
	 */
	public void setLogging(boolean log) {
		logging = log;
	}

	/**
	 * Set parameters from an Object. The object must be an vector object
	 * contains sql statement string and named parameters and index parameters.
	 * The first index in the vector is the sql statement string. The second
	 * index in the vector is the named parameters. The third index in the
	 * vector is the index parameters. The fourth and fifth indexes are the
	 * parameter names and the parameter indexes.
	 * 
	 * @param object
	 */
	public void setObject(Object object) {
		if (object instanceof Vector) {
			Vector vector = (Vector) object;
			int sz = vector.size();
			if (sz > 0)
				SQL = new StringBuffer((String) vector.elementAt(0));
			if (sz > 1)
				paralist = (Vector) vector.elementAt(1);
			if (sz > 2)
				ordprmlist = (Vector) vector.elementAt(2);
			if (sz > 3)
				namelist = (Vector) vector.elementAt(3);
			if (sz > 4)
				orderlist = (Vector) vector.elementAt(4);
		}
	}

	/**
	 * Sets boolean value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, boolean)
	 */
	public void setParameter(int index, boolean parameter) {
		setParameter(index, new Boolean(parameter));
	}

	/**
	 * Sets double value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, double)
	 */
	public void setParameter(int index, double parameter) {
		setParameter(index, new Double(parameter));
	}

	/**
	 * Sets float value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, float)
	 */
	public void setParameter(int index, float parameter) {
		setParameter(index, new Float(parameter));
	}

	/**
	 * Sets integer value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, int)
	 */
	public void setParameter(int index, int parameter) {
		setParameter(index, new Integer(parameter));
	}

	/**
	 * Sets long value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, long)
	 */
	public void setParameter(int index, long parameter) {
		setParameter(index, new Long(parameter));
	}

	/**
	 * Sets object to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int,
	 *      java.lang.Object)
	 */
	public void setParameter(int index, Object parameter) {
		if (index < 0)
			return;
		parameter = rereadable(parameter);

		boolean found = false;
		int sz = orderlist.size();
		Integer item = null;
		for (int i = 0; i < sz; i++) {
			item = (Integer) orderlist.elementAt(i);
			if (item.intValue() == index) {
				found = true;
				ordprmlist.setElementAt(parameter, i);
				break;
			}
		}

		if (!found) {
			orderlist.addElement(new Integer(index));
			ordprmlist.addElement(parameter);
		}
	}

	/**
	 * Sets short value to the order parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(int, short)
	 */
	public void setParameter(int index, short parameter) {
		setParameter(index, new Short(parameter));
	}

	/**
	 * Sets boolean value to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      boolean)
	 */
	public void setParameter(String paramname, boolean parameter) {
		setParameter(paramname, new Boolean(parameter));
	}

	/**
	 * Sets double value to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      double)
	 */
	public void setParameter(String paramname, double parameter) {
		setParameter(paramname, new Double(parameter));
	}

	/**
	 * Sets float to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      float)
	 */
	public void setParameter(String paramname, float parameter) {
		setParameter(paramname, new Float(parameter));
	}

	/**
	 * Sets integer value to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      int)
	 */
	public void setParameter(String paramname, int parameter) {
		setParameter(paramname, new Integer(parameter));
	}

	/**
	 * Sets long value to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      long)
	 */
	public void setParameter(String paramname, long parameter) {
		setParameter(paramname, new Long(parameter));
	}

	/**
	 * Sets object to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setParameter(String paramname, Object parameter) {
		parameter = rereadable(parameter);
		if (namelist.contains(paramname.toLowerCase())) {
			int sz = namelist.size();
			String name = null;
			for (int i = 0; i < sz; i++) {
				name = (String) namelist.elementAt(i);
				if (name != null && name.equalsIgnoreCase(paramname))
					paralist.setElementAt(parameter, i);
			}
		} else {
			namelist.addElement(paramname.toLowerCase());
			paralist.addElement(parameter);
		}
	}

	/**
	 * Sets short value to the named parameter. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setParameter(java.lang.String,
	 *      short)
	 */
	public void setParameter(String paramname, short parameter) {
		setParameter(paramname, new Short(parameter));
	}

	/**
	 * Sets the SQL. {@inheritDoc}
	 * 
	 * @see com.fs.bean.misc.ExecuteStatement#setSQL(java.lang.String)
	 */
	public void setSQL(String sql) {
		SQL = new StringBuffer(sql == null ? "" : sql);
	}

	/**
	 * Sets the time format.
	 * 
	 * @param timeFormat
	 *            the format before set.
	 */
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Sets the time formatter.
	 * 
	 * @param timeFormater
	 *            the formatter before set.
	 */
	public void setTimeFormater(SimpleDateFormat timeFormater) {
		this.timeFormater = timeFormater;
	}

	/**
	 * Sets the timestamp format.
	 * 
	 * @param timestampFormat
	 *            the format before set.
	 */
	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	/**
	 * Sets the timestamp formatter.
	 * 
	 * @param timestampFormater
	 *            the formatter before set.
	 */
	public void setTimestampFormater(SimpleDateFormat timestampFormater) {
		this.timestampFormater = timestampFormater;
	}

	/**
	 * Sets the using statement for execute update or execute query.
	 * 
	 * @param usingStatement
	 *            the usingStatement to set
	 */
	public void setUsingStatement(boolean usingStatement) {
		this.usingStatement = usingStatement;
	}

	/**
	 * Displays the sql statement after parsing to string format.
	 * 
	 * @return String the string text after parsing.
	 */
	@Override
	public String toString() {
		return super.toString() + "[" + getExactlySQL() + "]";
	}

	/**
	 * Output the content in XML format.
	 * 
	 * @return String the content in XML format.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<sql>");
		buf.append("<stm>").append(SQL.toString()).append("</stm>");

		int isz = namelist.size();
		Object name = null;
		Object para = null;
		for (int i = 0; i < isz; i++) {
			name = namelist.elementAt(i);
			para = paralist.elementAt(i);
			if (name != null) {
				if (para instanceof byte[])
					para = new String((byte[]) para);
				try {
					if (para instanceof Reader)
						para = getStream((Reader) para);
					if (para instanceof InputStream)
						para = getStream((InputStream) para);
				} catch (Exception ex) {
				}
				buf.append("<param name=\"").append(name).append("\" value=\"")
						.append(
								para == null ? "" : DB2XML.preserveXML(para
										.toString())).append("\"/>");
			}
		}

		int isz1 = orderlist.size();
		for (int i = 0; i < isz1; i++) {
			name = orderlist.elementAt(i);
			para = ordprmlist.elementAt(i);
			if (name != null) {
				if (para instanceof byte[])
					para = new String((byte[]) para);
				try {
					if (para instanceof Reader)
						para = getStream((Reader) para);
					if (para instanceof InputStream)
						para = getStream((InputStream) para);
				} catch (Exception ex) {
				}
				buf.append("<param name=\"").append(name).append("\" value=\"")
						.append(
								para == null ? "" : DB2XML.preserveXML(para
										.toString())).append("\"/>");
			}
		}

		buf.append("</sql>");

		return buf.toString();
	}

	/**
	 * Verify that is the database supporting converter between Unicode and
	 * ASCII.
	 * 
	 * @param connection
	 *            Connection object to be verify converter for.
	 * 
	 */
	public void verifyConverter(Connection connection) {
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter ca = (ConnectionAdapter) connection;
			String section = ca.getSection();
			if (section != null && !section.trim().equals(""))
				section = section.concat("_UNICODE");
			else
				section = "CONVERT_UNICODE";

			String unicode = (String) GlobalVariable.getVariable(section);
			if (unicode != null) {
				if (unicode.equalsIgnoreCase("true")) {
					setConverter(KnSQL.TO_UNICODE);
				} else {
					setConverter(KnSQL.TO_NATIVE);
				}
			}
		}
	}
}
