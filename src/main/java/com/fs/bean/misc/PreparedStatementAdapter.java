/*
 * Puts a driver PreparedStatement behind the tracking, counting and logging of StatementAdapter.
 * Each parameterless execute first passes the stored SQL to DBTracker.track. Then account bumps
 * the query or update counter of a ConnectionAdapter and may queue a DBContentLogger row, and only
 * after that is the driver called. A finally block reports the elapsed time when
 * RESPONSE_STATEMENT is set, even if the driver threw. executeQuery wraps the driver's result set
 * in a ResultSetAdapter tied to this adapter, while parameter setters, batching and metadata calls
 * go straight to the wrapped statement.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

/**
 * Wraps a JDBC PreparedStatement and delegates every call to it. The parameterless execute
 * methods track, count and log the SQL the statement was prepared with, the same way
 * StatementAdapter does for SQL passed as an argument.
 */
public class PreparedStatementAdapter extends StatementAdapter implements PreparedStatement {
	/**
	 * The wrapped statement is kept here as a PreparedStatement so that the parameter methods can
	 * be reached.
	 */
	private PreparedStatement stm = null;
	/**
	 * JDBC offers no standard getter for a prepared statement's SQL, so the text is kept here for
	 * DBTracker and for the fallback log content.
	 */
	private String sql = null;

	/**
	 * sm must not be null, because the delegating methods dereference stm without a check. aSql
	 * should be the text sm was prepared with, or tracking and logging will show other SQL.
	 */
	public PreparedStatementAdapter(Connection aConnection, PreparedStatement sm, String aSql, Properties p) {
		super(aConnection, sm, p);
		stm = sm;
		sql = aSql;
	}

	/**
	 * Also installs a key alter hook, which is handed to every result set executeQuery returns.
	 */
	public PreparedStatementAdapter(Connection aConnection, PreparedStatement sm, String aSql, Properties p, AlterKeyInterface apAlter) {
		super(aConnection, sm, p, apAlter);
		stm = sm;
		sql = aSql;
	}

	@Override
	public void addBatch() throws SQLException {
		// Adds the current parameter set to the driver's batch; nothing here counts, tracks or
		// logs it.
		stm.addBatch();
	}

	@Override
	public void clearParameters() throws SQLException {
		// Clears only the driver's bound values; the sql field is untouched, so later tracking
		// still uses the same text.
		stm.clearParameters();
	}

	/**
	 * Counts the statement on its ConnectionAdapter and, when STATEMENT_QUERY_LOGGING or
	 * STATEMENT_UPDATE_LOGGING is "true", adds its content row, as the execute*(String) methods do.
	 * The XML set by KnSQL carries the parameter values; without it only the prepared SQL, with its
	 * placeholders, is logged.
	 */
	private void account(boolean query) {
		// Only a ConnectionAdapter is counted or logged; with any other connection account does
		// nothing.
		if(connection!=null && connection instanceof ConnectionAdapter) {
			ConnectionAdapter _c=(ConnectionAdapter)connection;
			if(query) {
				_c.increaseQueryCounter();
			} else {
				_c.increaseUpdateCounter();
			}
			// The flag is read on every call, so a change takes effect at the next execution. Only
			// the text true, ignoring case and outer spaces, enables logging: " TRUE " does and
			// "yes" does not.
			String _use=(String)GlobalVariable.getVariable(query ? "STATEMENT_QUERY_LOGGING" : "STATEMENT_UPDATE_LOGGING");
			if(_use!=null && _use.trim().equalsIgnoreCase("true")) {
				DBContent _db=new DBContentLogger();
				String _s=getXml();
				if(_s==null) {
					_s=composeContent(sql);
				}
				// Without properties, the row's owner and process stay unset. With properties, a
				// missing accessor or program key gives null.
				if(_c.getProperties()!=null) {
					_db.setOwner(_c.getProperties().getProperty("accessor"));
					_db.setProcess(_c.getProperties().getProperty("program"));
				}
				_db.setContent(_s);
				_c.addContent(_db);
			}
		}
	}

	@Override
	public boolean execute() throws SQLException {
		// Tracking runs before the start time is taken and outside the try, so its cost is not in
		// the reported response time, and the finally block does not run if it throws.
		DBTracker.track(sql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			// Counted as an update and logged before the driver call, like execute(String).
			account(false);
			return stm.execute();
		} finally {
			// Any non-null RESPONSE_STATEMENT value turns timing on, even the text false, unlike
			// the logging flags, which require true.
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				// This is elapsed wall-clock time: with st1 = 1000 and st2 = 1250, the warning
				// reads execute response time 250 msec.
				Trace.warning(this, "execute response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		DBTracker.track(sql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			// account runs before the driver call, so a query that fails is still counted and,
			// with logging on, still leaves a content row.
			account(true);
			// The result set is wrapped with this adapter as its statement and with the key alter
			// hook held by the superclass, so callers of this method get the wrapper rather than
			// the driver's own result set.
			return new ResultSetAdapter(this, stm.executeQuery(), getAlterKeyInterface());
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				// Each execute path uses its own message text, so the log shows which of the three
				// methods ran.
				Trace.warning(this, "execute query response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		DBTracker.track(sql, getProperties());
		long st1=System.currentTimeMillis();
		try {
			account(false);
			return stm.executeUpdate();
		} finally {
			if(GlobalVariable.getVariable("RESPONSE_STATEMENT")!=null) {
				long st2=System.currentTimeMillis();
				Trace.warning(this, "execute statement response time "+(st2-st1)+" msec.");
			}
		}
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// This comes from the driver unchanged; JDBC lets a driver return null here before the
		// statement has run.
		return stm.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return stm.getParameterMetaData();
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		// Like every setter below, this forwards the 1-based parameter index and the value
		// unchanged, so index and type checks are the driver's.
		stm.setArray(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		stm.setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		stm.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		stm.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		stm.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		stm.setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		stm.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		stm.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		stm.setBlob(parameterIndex, x);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		stm.setBlob(parameterIndex, inputStream);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		stm.setBlob(parameterIndex, inputStream, length);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		stm.setBoolean(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		stm.setByte(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		stm.setBytes(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		stm.setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		stm.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		stm.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		stm.setClob(parameterIndex, x);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		stm.setClob(parameterIndex, reader);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		stm.setClob(parameterIndex, reader, length);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		stm.setDate(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		stm.setDate(parameterIndex, x, cal);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		stm.setDouble(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		stm.setFloat(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		// Bound values do not pass through account, which logs only the XML from getXml or the
		// content built from the prepared SQL.
		stm.setInt(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		stm.setLong(parameterIndex, x);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		stm.setNCharacterStream(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		stm.setNCharacterStream(parameterIndex, value, length);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		stm.setNClob(parameterIndex, value);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		stm.setNClob(parameterIndex, reader);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		stm.setNClob(parameterIndex, reader, length);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		stm.setNString(parameterIndex, value);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType is a java.sql.Types code such as Types.VARCHAR, which the driver uses to send a
		// typed NULL.
		stm.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		stm.setNull(parameterIndex, sqlType, typeName);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		stm.setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		stm.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// scaleOrLength is the number of digits after the decimal point for DECIMAL and NUMERIC
		// targets, and the data length for stream or reader values.
		stm.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		stm.setRef(parameterIndex, x);
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		stm.setRowId(parameterIndex, x);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		stm.setSQLXML(parameterIndex, xmlObject);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		stm.setShort(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		stm.setString(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		stm.setTime(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		// The driver uses the time zone of cal to build the value instead of the JVM default.
		stm.setTime(parameterIndex, x, cal);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		stm.setTimestamp(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		stm.setTimestamp(parameterIndex, x, cal);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		stm.setURL(parameterIndex, x);
	}

	@Override
	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// JDBC deprecates this method; it is forwarded unchanged, so whether it works is left to
		// the driver.
		stm.setUnicodeStream(parameterIndex, x, length);
	}
}
