/*
 * Wraps a JDBC Statement and passes most calls straight to it, while the execute methods add
 * tracking and timing. Each SQL string goes to DBTracker.track with this adapter's properties. The
 * call is timed, and a warning with the elapsed milliseconds is traced whenever the global
 * "RESPONSE_STATEMENT" variable is set. The one-argument execute, executeQuery and executeUpdate
 * also bump counters on a ConnectionAdapter and can hand it a DBContentLogger record, built from
 * the preset xml or from the SQL wrapped by composeContent. Query results come back as
 * ResultSetAdapter objects that carry this adapter and its alter key interface.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.XMLInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * The delegate passed to a constructor is used without a null check, so every delegating method
 * throws NullPointerException if it is null.
 */
public class StatementAdapter extends VersionAdapter implements XMLInterface, Statement {
	/**
	 * Used only to reach ConnectionAdapter counters and content logging; getConnection answers
	 * from the delegate instead.
	 */
	protected Connection connection = null;
	private Statement stm = null;
	/**
	 * Passed with every SQL string to DBTracker.track; null when the two-argument constructor is
	 * used.
	 */
	private Properties props = null;
	/**
	 * When non-null, this text is logged in place of the SQL wrapped by composeContent.
	 */
	private String xml = null;
	/**
	 * The adapter's own flag, reported by isClosed; it is never read from the driver.
	 */
	private boolean closed = false;
	/**
	 * Handed to each ResultSetAdapter built here and dropped by close.
	 */
	private AlterKeyInterface alterInterface = null;

	@Override
	public int getResultSetHoldability() throws SQLException {
		return stm.getResultSetHoldability();
	}
	
	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return stm.getMoreResults(current);
	}

	@Override
	public int executeUpdate(String aSql, int index) throws SQLException {
		// Tracking runs before the clock starts, so it is not in the measured time. The finally
		// block reports even when the driver throws: a start of 1000 and an end of 1250 trace "250
		// msec.".
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.executeUpdate(aSql, index);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute statement response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public boolean execute(String aSql, int index) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.execute(aSql, index);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute response time "+(st2-st1)+" msec.");
			}
		}
	}

	/**
	 * Like the other key-returning variants, this neither bumps ConnectionAdapter counters nor
	 * writes content logs.
	 */
	@Override
	public int executeUpdate(String aSql, int[] indexs) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.executeUpdate(aSql, indexs);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute statement response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public boolean execute(String aSql, int[] indexs) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.execute(aSql, indexs);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute response time "+(st2-st1)+" msec.");
			}
		}
	}
	
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return stm.getGeneratedKeys();
	}
	
	@Override
	public int executeUpdate(String aSql, String[] params) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.executeUpdate(aSql, params);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute statement response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public boolean execute(String aSql, String[] params) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			return stm.execute(aSql, params);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute response time "+(st2-st1)+" msec.");
			}
		}
	}

	/**
	 * Properties and alter key interface stay null with this constructor.
	 */
	public StatementAdapter(Connection aConnection, Statement sm) {
		connection = aConnection;
		stm = sm;
	}

	public StatementAdapter(Connection aConnection, Statement sm, Properties p) {
		connection = aConnection;
		stm = sm;
		props = p;
	}

	public StatementAdapter(Connection aConnection, Statement sm, Properties p, AlterKeyInterface apAlter) {
		connection = aConnection;
		stm = sm;
		props = p;
		alterInterface = apAlter;
	}

	@Override
	public void addBatch(String aSQL) throws SQLException {
		stm.addBatch(aSQL);
	}

	@Override
	public void cancel() throws SQLException {
		stm.cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		stm.clearBatch();
	}

	@Override
	public void clearWarnings() throws SQLException {
		stm.clearWarnings();
	}

	/**
	 * The flag is set and the alter interface dropped before the delegate closes, so both hold
	 * even if the driver's close throws.
	 */
	@Override
	public void close() throws SQLException {
		setClosed(true);
		alterInterface = null;
		stm.close();
	}
	
	/**
	 * For example, "select 1" becomes "<sql><stm>select 1</stm></sql>", with the text appended as
	 * is. Null input gives null.
	 */
	protected String composeContent(String pContent) {
		if(pContent==null)
			return null;

		return new StringBuilder("<sql><stm>").append(pContent).append("</stm></sql>").toString();
	}

	@Override
	public boolean execute(String aSql) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			// Counting and logging happen only when the connection is a ConnectionAdapter. Any
			// other connection just executes.
			if(connection!=null && connection instanceof ConnectionAdapter) {
				ConnectionAdapter _c=(ConnectionAdapter)connection;
				// Incremented before the SQL runs, so attempts that throw are counted too.
				_c.increaseUpdateCounter();
				// Logging is on only when the value trims to "true" in any case, so " TRUE "
				// enables it and "yes" does not.
				String _use=(String)GlobalVariable.getVariable("STATEMENT_UPDATE_LOGGING");
				if(_use!=null && _use.trim().equalsIgnoreCase("true")) {
					DBContent _db=null;
					// A fresh record is made for each call.
					if(_db==null) _db=new DBContentLogger();
					// A preset xml string takes priority over the raw SQL.
					String _s=getXml();
					if(_s==null) {
						_s=composeContent(aSql);
					}
					// Owner and process come from the connection's "accessor" and "program"
					// properties; if those are absent, or the connection has none, the values are null.
					if(_c.getProperties()!=null) {
						_db.setOwner(_c.getProperties().getProperty("accessor"));
						_db.setProcess(_c.getProperties().getProperty("program"));
					}
                    _db.setContent(_s);
					// The record reaches the connection before the statement runs, so it is logged
					// even if execution fails.
					_c.addContent(_db);
				}
			}
			return stm.execute(aSql);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// A whole batch counts as one update, whatever its size. There is no tracking or logging
		// here because there is no SQL string.
		if(connection!=null && connection instanceof ConnectionAdapter) {
			ConnectionAdapter _c=(ConnectionAdapter)connection;
			_c.increaseUpdateCounter();
		}
		long st1=System.currentTimeMillis();
		try {
			return stm.executeBatch();
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute batch response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public ResultSet executeQuery(String aSql) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			if(connection!=null && connection instanceof ConnectionAdapter) {
				ConnectionAdapter _c=(ConnectionAdapter)connection;
				_c.increaseQueryCounter();
				// Queries use their own switch and the query counter, separate from updates.
				String _use=(String)GlobalVariable.getVariable("STATEMENT_QUERY_LOGGING");
				if(_use!=null && _use.trim().equalsIgnoreCase("true")) {
					DBContent _db=null;
					if(_db==null) _db=new DBContentLogger();
					String _s=getXml();
					if(_s==null) {
						_s=composeContent(aSql);
					}
					if(_c.getProperties()!=null) {
						_db.setOwner(_c.getProperties().getProperty("accessor"));
						_db.setProcess(_c.getProperties().getProperty("program"));
					}
                    _db.setContent(_s);
					_c.addContent(_db);
				}
			}
			// The result is wrapped so later reads can reach this statement and its alter key
			// interface.
			return new ResultSetAdapter(this, stm.executeQuery(aSql), getAlterKeyInterface());
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute query response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public int executeUpdate(String aSql) throws SQLException {
		DBTracker.track(aSql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			if(connection!=null && connection instanceof ConnectionAdapter) {
				ConnectionAdapter _c=(ConnectionAdapter)connection;
				_c.increaseUpdateCounter();
				// Follows the same counting and logging steps as execute(String).
				String _use=(String)GlobalVariable.getVariable("STATEMENT_UPDATE_LOGGING");
				if(_use!=null && _use.trim().equalsIgnoreCase("true")) {
					DBContent _db=null;
					if(_db==null) _db=new DBContentLogger();
					String _s=getXml();
					if(_s==null) {
						_s=composeContent(aSql);
					}
					if(_c.getProperties()!=null) {
						_db.setOwner(_c.getProperties().getProperty("accessor"));
						_db.setProcess(_c.getProperties().getProperty("program"));
					}
                    _db.setContent(_s);
					_c.addContent(_db);
				}
			}
			return stm.executeUpdate(aSql);
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute statement response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public String fetchVersion() {
		// Appends this class's revision line to the parent's version text.
		return new StringBuilder().append(super.fetchVersion()).append(StatementAdapter.class).append("=$Revision: 1.3 $\n").toString();
	}

	/**
	 * Only drops references. The delegate statement is not closed here.
	 */
	@Override
	protected void finalize() throws Throwable {
		connection = null;
		stm = null;
		props = null;
		alterInterface = null;
		super.finalize();
	}
	
	public AlterKeyInterface getAlterKeyInterface() {
		return alterInterface;
	}

	/**
	 * Returns the driver's connection, which need not be the object held in the connection field.
	 */
	public Connection getConnection() throws SQLException {
		return stm.getConnection();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return stm.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return stm.getFetchSize();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return stm.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return stm.getMaxRows();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return stm.getMoreResults();
	}

	public Properties getProperties() {
		return props;
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return stm.getQueryTimeout();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		// Returns null when the driver has no result set; otherwise the result is wrapped.
		ResultSet _rs=stm.getResultSet();
		if(_rs==null)
			return null;
		return new ResultSetAdapter(this, _rs, getAlterKeyInterface());
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return stm.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return stm.getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return stm.getUpdateCount();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return stm.getWarnings();
	}

	public String getXml() {
		return xml;
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reflects only close and setClosed. A delegate closed by other means is not shown here.
		return closed;
	}

	/**
	 * JVM starting node
	 * 
	 * @param pArgument
	 *            the start argument list
	 */
	public static void main(String pArgument[]) {
		try {
			// Opens a connection through DBConnection, wraps a statement and prints it. The
			// Properties built below are only printed.
			Connection conn = DBConnection.getConnection();
			Statement stm = conn.createStatement();
			StatementAdapter sta = new StatementAdapter(conn, stm);
			System.out.println(sta);
			Properties p = new Properties();
			p.put("driver", "com.mysql.jdbc.Driver");
			p.put("user", "root");
			p.put("url", "jdbc:mysql://127.0.0.1:3306/jspp");
			System.out.println(p);
			System.out.println(stm.getConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Affects result sets created after this call, not ones already returned.
	 */
	public void setAlterKeyInterface(AlterKeyInterface ap) {
		alterInterface = ap;
	}

	/**
	 * Changes only the flag; the delegate stays open.
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		stm.setCursorName(name);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		stm.setEscapeProcessing(enable);
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		stm.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		stm.setFetchSize(rows);
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		stm.setMaxFieldSize(max);
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		stm.setMaxRows(max);
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		stm.setQueryTimeout(seconds);
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		stm.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return stm.isCloseOnCompletion();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return stm.isPoolable();
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		stm.setPoolable(poolable);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping and isWrapperFor are answered by the driver's statement, not by this adapter.
		return stm.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return stm.isWrapperFor(iface);
	}
	
    /**
     * The value stays set and is logged by every later logged execute until it is replaced.
     */
    public void setXml(String xml) {
        this.xml=xml;
    }
}
