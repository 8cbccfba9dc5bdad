/*
 * Delegates most JDBC ResultSet calls to a wrapped result set, and returns null, false or zero, or
 * does nothing, when that result set is null. Column names given to name-based methods pass
 * through alterKey, which can hand them to an optional AlterKeyInterface together with a dialect
 * string. The dialect is looked up once in a constructor from a statement's connection.
 * Index-based calls go straight through unchanged. Strings from getString come back trimmed, and
 * for the CRATE dialect BigDecimal reads are taken as strings and parsed by stringToBigDecimal.
 * close drops the renamer, and both typed getObject forms always throw.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/***
 * Wraps a ResultSet and renames column keys through an AlterKeyInterface.
 */
public class ResultSetAdapter extends VersionAdapter implements ResultSet {
	/**
	 * The wrapped result set that calls are delegated to. When it is null, the delegating methods
	 * return null, false or zero, and updates, cursor moves and close do nothing.
	 */
	private ResultSet rs = null;
	/**
	 * Statement supplied by the two- and three-argument constructors. getStatement prefers it to
	 * the result set's own statement, and those constructors read the dialect from its connection.
	 */
	private Statement stm = null;
	/**
	 * Optional renamer for column names; while it is null, alterKey hands every name back
	 * unchanged. close and finalize clear it, and setAlterKeyInterface can replace it at any time.
	 */
	private AlterKeyInterface alterInterface = null;
	/**
	 * Data source name looked up once in a constructor and never refreshed. It is passed with each
	 * name to the renamer and decides the CRATE path in getBigDecimal. It stays null if the lookup
	 * throws or no statement is available.
	 */
	private String dialect = null;

	/**
	 * Name-based updates translate the column name through alterKey with the stored dialect before
	 * delegating; with no wrapped result set, the update is silently dropped.
	 */
	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateRef(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateClob(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateBlob(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateArray(alterKey(columnName, dialect), x);
	}

	/**
	 * Returns null when nothing is wrapped, which a caller cannot tell apart from a SQL NULL in
	 * the column.
	 */
	@Override
	public URL getURL(String columnName) throws SQLException {
		return rs == null ? null : rs.getURL(alterKey(columnName, dialect));
	}
	
	/**
	 * Index-based variants skip alterKey, since the renamer works on names only, so column
	 * positions pass through unchanged.
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateRef(columnIndex, x);		
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateClob(columnIndex, x);
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateBlob(columnIndex, x);		
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		if (rs == null) {
			return;
		}

		rs.updateArray(columnIndex, x);
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getURL(columnIndex);
	}	
	
	/**
	 * Reads the dialect through the result set's own statement and connection. Any exception there
	 * is swallowed and leaves the dialect null, which turns off the CRATE path and gives the
	 * renamer a null dialect. stm stays null here, so getStatement falls back to rs.getStatement.
	 */
	public ResultSetAdapter(ResultSet resultSet) {
		rs = resultSet;
		try {
			if (rs != null && rs.getStatement() != null)
				dialect = GlobalConfig.getDataSource(rs.getStatement()
						.getConnection());
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the dialect from the given statement's connection, not from the result set. With a
	 * null statement no lookup happens, and the dialect stays null even if the result set has a
	 * statement of its own. Lookup failures are swallowed.
	 */
	public ResultSetAdapter(Statement statement, ResultSet resultSet) {
		stm = statement;
		rs = resultSet;
		try {
			if (stm != null)
				dialect = GlobalConfig.getDataSource(stm.getConnection());
		} catch (Exception e) {
		}
	}

	/**
	 * Same dialect lookup as the two-argument constructor, but with a renamer installed from the
	 * start, so the very first name-based call is already translated.
	 */
	public ResultSetAdapter(Statement statement, ResultSet resultSet,
			AlterKeyInterface alterInterface) {
		stm = statement;
		rs = resultSet;
		this.alterInterface = alterInterface;
		try {
			if (stm != null)
				dialect = GlobalConfig.getDataSource(stm.getConnection());
		} catch (Exception e) {
		}
	}

	/**
	 * Converts text read on the CRATE path: null stays null, empty or whitespace-only text becomes
	 * zero, and other text goes to the BigDecimal constructor untrimmed. Example: "3.50" gives
	 * 3.50 with scale 2, and "   " gives 0. " 3.50" throws NumberFormatException, because only the
	 * emptiness test trims.
	 */
	public static BigDecimal stringToBigDecimal(String values) {
		if (values == null)
			return null;
		if (values.trim().length() <= 0)
			return new BigDecimal(0);
		return new BigDecimal(values);
	}
	
	/**
	 * 
	 * @param dialect
	 *            the dialect name
	 * @return true if crate db
	 */
	public static boolean isCRATE(String dialect) {
		// Compares ignoring case, so any casing of the CRATE name matches. A null dialect, as left
		// by a failed constructor lookup, gives false.
		return GlobalConfig.CRATE.equalsIgnoreCase(dialect);
	}

	/**
	 * Alter key used in rs.get and rs.set
	 */
	public String alterKey(AlterEvent event) {
		// A null event yields null rather than an exception.
		if (event == null)
			return null;
		// With a renamer installed, the whole event, including its own dialect, goes to it.
		// Otherwise the two-argument overload returns the event's key unchanged, so the stored
		// dialect field plays no part in this method.
		if (getAlterKeyInterface() != null) {
			return getAlterKeyInterface().alterKey(event);
		}
		return alterKey(event.getKey(), event.getDialect());
	}

	public String alterKey(String keyField, String dialect) {
		// Builds a fresh AlterEvent on every call, and whatever the renamer returns is passed on
		// as the column name. Example: with no renamer, alterKey("NAME", d) returns "NAME" for any
		// d.
		if (getAlterKeyInterface() != null) {
			return getAlterKeyInterface().alterKey(
					new AlterEvent(keyField, dialect));
		}
		return keyField;
	}

	public boolean absolute(int row) throws SQLException {
		// Cursor moves report false when nothing is wrapped, just as a move past either end of a
		// real result set would.
		return rs == null ? false : rs.absolute(row);
	}

	public void afterLast() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.afterLast();
	}

	public void beforeFirst() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.beforeFirst();
	}

	public void cancelRowUpdates() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.clearWarnings();
	}

	/**
	 * Closes the wrapped set and then drops the renamer, so any name-based call made afterwards
	 * reaches the closed set untranslated. With a null result set it returns before clearing
	 * anything. The statement is not closed here.
	 */
	public void close() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.close();
		alterInterface = null;
	}

	public void deleteRow() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.deleteRow();
	}

	@Override
	public String fetchVersion() {
		// Appends this class's revision line to the superclass's report. Concatenating the Class
		// object adds its toString form: the word class followed by the qualified name.
		return super.fetchVersion()
				+ ResultSetAdapter.class + "=$Revision: 1.3 $\n";
	}


	@Override
	protected void finalize() throws Throwable {
		// Only drops references; nothing is closed here, so the wrapped result set still needs
		// close.
		rs = null;
		alterInterface = null;
		stm = null;
		super.finalize();
	}

	public int findColumn(String columnName) throws SQLException {
		// Returns 0 when nothing is wrapped, and 0 is not a valid JDBC column index, since indexes
		// start at 1. The name is translated first, so the index found is that of the renamed
		// column.
		return rs == null ? 0 : rs.findColumn(alterKey(columnName, dialect));
	}

	public boolean first() throws SQLException {
		return rs == null ? false : rs.first();
	}

	public AlterKeyInterface getAlterKeyInterface() {
		return alterInterface;
	}

	public Array getArray(int i) throws SQLException {
		return rs == null ? null : rs.getArray(i);
	}

	public Array getArray(String columnName) throws SQLException {
		return rs == null ? null : rs.getArray(alterKey(columnName, dialect));
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getAsciiStream(columnIndex);
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return rs == null ? null : rs.getAsciiStream(alterKey(columnName, dialect));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// For the CRATE dialect the value is read as a string and parsed by stringToBigDecimal, so
		// blank text becomes zero instead of reaching the driver's decimal conversion. Other
		// dialects use the driver's getBigDecimal.
		return rs == null ? null : isCRATE(dialect) ? stringToBigDecimal(rs.getString(columnIndex)) : rs.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// On the CRATE path the scale argument is ignored: the parsed value keeps the scale of its
		// text, so "1.5" requested with scale 3 still returns 1.5.
		return rs == null ? null : isCRATE(dialect) ? stringToBigDecimal(rs.getString(columnIndex)) : rs.getBigDecimal(columnIndex, scale);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		// On the CRATE path the column name reaches getString as given, without alterKey; only the
		// driver branch translates it.
		return rs == null ? null : isCRATE(dialect) ? stringToBigDecimal(rs.getString(columnName)) : rs.getBigDecimal(alterKey(columnName, dialect));
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		// Same branching as the one-argument name form: the CRATE branch uses the raw name and
		// ignores the scale, while the other branch translates the name and passes the scale on.
		return rs == null ? null : isCRATE(dialect) ? stringToBigDecimal(rs.getString(columnName)) : rs.getBigDecimal(alterKey(columnName, dialect),
				scale);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getBinaryStream(columnIndex);
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return rs == null ? null : rs.getBinaryStream(alterKey(columnName, dialect));
	}

	public Blob getBlob(int i) throws SQLException {
		return rs == null ? null : rs.getBlob(i);
	}

	public Blob getBlob(String columnName) throws SQLException {
		return rs == null ? null : rs.getBlob(alterKey(columnName, dialect));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		// Primitive getters return false or zero when nothing is wrapped, the same values JDBC
		// gives for SQL NULL, while wasNull then reports false.
		return rs == null ? false : rs.getBoolean(columnIndex);
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return rs == null ? false : rs.getBoolean(alterKey(columnName, dialect));
	}

	public byte getByte(int columnIndex) throws SQLException {
		return rs == null ? (byte) 0 : rs.getByte(columnIndex);
	}

	public byte getByte(String columnName) throws SQLException {
		return rs == null ? (byte) 0 : rs.getByte(alterKey(columnName, dialect));
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getBytes(columnIndex);
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return rs == null ? null : rs.getBytes(alterKey(columnName, dialect));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return rs == null ? null : rs.getCharacterStream(alterKey(columnName, dialect));
	}

	public Clob getClob(int i) throws SQLException {
		return rs == null ? null : rs.getClob(i);
	}

	public Clob getClob(String columnName) throws SQLException {
		return rs == null ? null : rs.getClob(alterKey(columnName, dialect));
	}

	/**
	 * Zero matches neither JDBC concurrency constant, so a caller testing for CONCUR_READ_ONLY or
	 * CONCUR_UPDATABLE sees neither when nothing is wrapped.
	 */
	public int getConcurrency() throws SQLException {
		return rs == null ? 0 : rs.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return rs == null ? null : rs.getCursorName();
	}

	public Date getDate(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getDate(columnIndex);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs == null ? null : rs.getDate(columnIndex, cal);
	}

	public Date getDate(String columnName) throws SQLException {
		return rs == null ? null : rs.getDate(alterKey(columnName, dialect));
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return rs == null ? null : rs.getDate(alterKey(columnName, dialect), cal);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return rs == null ? 0 : rs.getDouble(columnIndex);
	}

	public double getDouble(String columnName) throws SQLException {
		return rs == null ? 0 : rs.getDouble(alterKey(columnName, dialect));
	}

	/**
	 * Zero matches none of FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN.
	 */
	public int getFetchDirection() throws SQLException {
		return rs == null ? 0 : rs.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return rs == null ? 0 : rs.getFetchSize();
	}

	public float getFloat(int columnIndex) throws SQLException {
		return rs == null ? 0f : rs.getFloat(columnIndex);
	}

	public float getFloat(String columnName) throws SQLException {
		return rs == null ? 0f : rs.getFloat(alterKey(columnName, dialect));
	}

	public int getInt(int columnIndex) throws SQLException {
		return rs == null ? 0 : rs.getInt(columnIndex);
	}

	public int getInt(String columnName) throws SQLException {
		return rs == null ? 0 : rs.getInt(alterKey(columnName, dialect));
	}

	public long getLong(int columnIndex) throws SQLException {
		return rs == null ? 0 : rs.getLong(columnIndex);
	}

	public long getLong(String columnName) throws SQLException {
		return rs == null ? 0 : rs.getLong(alterKey(columnName, dialect));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs == null ? null : rs.getMetaData();
	}

	/**
	 * The object is returned as the driver produced it; unlike getString, string values are not
	 * trimmed here.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getObject(columnIndex);
	}

	/**
	 * The raw type map goes to the driver unchanged; only the name-based form below translates
	 * anything, and only the column name.
	 */
	public Object getObject(int i, Map map) throws SQLException {
		return rs == null ? null : rs.getObject(i, map);
	}

	public Object getObject(String columnName) throws SQLException {
		return rs == null ? null : rs.getObject(alterKey(columnName, dialect));
	}

	public Object getObject(String columnName, Map map) throws SQLException {
		return rs == null ? null : rs.getObject(alterKey(columnName, dialect), map);
	}

	public Ref getRef(int i) throws SQLException {
		return rs == null ? null : rs.getRef(i);
	}

	public Ref getRef(String columnName) throws SQLException {
		return rs == null ? null : rs.getRef(alterKey(columnName, dialect));
	}

	/**
	 * Zero is JDBC's value for no current row, so an adapter with nothing wrapped looks like a
	 * cursor that is not on a row.
	 */
	public int getRow() throws SQLException {
		return rs == null ? 0 : rs.getRow();
	}

	public short getShort(int columnIndex) throws SQLException {
		return rs == null ? (short) 0 : rs.getShort(columnIndex);
	}

	public short getShort(String columnName) throws SQLException {
		return rs == null ? (short) 0 : rs.getShort(alterKey(columnName, dialect));
	}

	public Statement getStatement() throws SQLException {
		// Prefers the statement given to a constructor. The one-argument constructor leaves it
		// null, so the result set's own statement is returned instead, and with neither the result
		// is null.
		return stm == null ? (rs == null ? null : rs.getStatement()) : stm;
	}

	public String getString(int columnIndex) throws SQLException {
		if (rs == null) {
			return null;
		}
		// Leading and trailing whitespace is removed, so a padded CHAR(10) value "abc       "
		// comes back as "abc". Null stays null, and wasNull still reflects this underlying read.
		String result = rs.getString(columnIndex);
		if (result != null) {
			result = result.trim();
		}
		return result;
	}

	public String getString(String columnName) throws SQLException {
		if (rs == null) {
			return null;
		}
		// Same trimming as the index form, applied to the value of the translated column.
		String result = rs.getString(alterKey(columnName, dialect));
		if (result != null) {
			result = result.trim();
		}
		return result;
	}

	public Time getTime(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getTime(columnIndex);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return rs == null ? null : rs.getTime(columnIndex, cal);
	}

	public Time getTime(String columnName) throws SQLException {
		return rs == null ? null : rs.getTime(alterKey(columnName, dialect));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return rs == null ? null : rs.getTime(alterKey(columnName, dialect), cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getTimestamp(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return rs == null ? null : rs.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return rs == null ? null : rs.getTimestamp(alterKey(columnName, dialect));
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return rs == null ? null : rs.getTimestamp(alterKey(columnName, dialect), cal);
	}

	/**
	 * Zero matches none of the TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE
	 * constants.
	 */
	public int getType() throws SQLException {
		return rs == null ? 0 : rs.getType();
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getUnicodeStream(columnIndex);
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return rs == null ? null : rs.getUnicodeStream(alterKey(columnName, dialect));
	}

	public SQLWarning getWarnings() throws SQLException {
		return rs == null ? null : rs.getWarnings();
	}

	/**
	 * Row-changing operations do nothing when nothing is wrapped, so a caller cannot tell a
	 * skipped insert from a completed one.
	 */
	public void insertRow() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return rs == null ? false : rs.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return rs == null ? false : rs.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		return rs == null ? false : rs.isFirst();
	}

	public boolean isLast() throws SQLException {
		return rs == null ? false : rs.isLast();
	}

	public boolean last() throws SQLException {
		return rs == null ? false : rs.last();
	}

	public void moveToCurrentRow() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.moveToCurrentRow();
	}

	/**
	 * A later insertRow goes to the same wrapped set, so the updates made in between must use
	 * names the renamer maps to that set's columns.
	 */
	public void moveToInsertRow() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.moveToInsertRow();
	}

	/**
	 * Returns false when nothing is wrapped, so a while-next loop over such an adapter ends at
	 * once.
	 */
	public boolean next() throws SQLException {
		return rs == null ? false : rs.next();
	}

	public boolean previous() throws SQLException {
		return rs == null ? false : rs.previous();
	}

	public void refreshRow() throws SQLException {
		if (rs == null) {
			return;
		}
		rs.refreshRow();
	}

	public boolean relative(int rows) throws SQLException {
		return rs == null ? false : rs.relative(rows);
	}

	public boolean rowDeleted() throws SQLException {
		return rs == null ? false : rs.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return rs == null ? false : rs.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return rs == null ? false : rs.rowUpdated();
	}

	/**
	 * Set AlterKeyInterface.
	 */
	public void setAlterKeyInterface(AlterKeyInterface alterInterface) {
		// Takes effect on the next name-based call, and null turns translation off. alterKey reads
		// the renamer through getAlterKeyInterface, so a subclass overriding that getter changes
		// which renamer is used.
		this.alterInterface = alterInterface;
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (rs == null) {
			return;
		}
		// With a wrapped set the hint goes straight to the driver; without one it is silently
		// ignored, and getFetchDirection then reports 0.
		rs.setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.setFetchSize(rows);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		if (rs == null) {
			return;
		}
		// Int-length stream updates translate the name like every other name-based update; the
		// long-length and length-less overloads further down do the same.
		rs.updateAsciiStream(alterKey(columnName, dialect), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBigDecimal(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBigDecimal(alterKey(columnName, dialect), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(alterKey(columnName, dialect), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBoolean(columnIndex, x);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBoolean(alterKey(columnName, dialect), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateByte(columnIndex, x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateByte(alterKey(columnName, dialect), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBytes(columnIndex, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBytes(alterKey(columnName, dialect), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(alterKey(columnName, dialect), reader, length);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateDate(columnIndex, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateDate(alterKey(columnName, dialect), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateDouble(columnIndex, x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateDouble(alterKey(columnName, dialect), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateFloat(columnIndex, x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateFloat(alterKey(columnName, dialect), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateInt(columnIndex, x);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateInt(alterKey(columnName, dialect), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateLong(columnIndex, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateLong(alterKey(columnName, dialect), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNull(columnIndex);
	}

	public void updateNull(String columnName) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNull(alterKey(columnName, dialect));
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateObject(columnIndex, x);
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		if (rs == null) {
			return;
		}
		// The scale is handed to the driver unchanged; the adapter applies no rounding of its own.
		rs.updateObject(columnIndex, x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateObject(alterKey(columnName, dialect), x);
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateObject(alterKey(columnName, dialect), x, scale);
	}

	public void updateRow() throws SQLException {
		if (rs == null) {
			return;
		}
		// Pushes the pending changes, made by index or by translated name, into the wrapped set's
		// current row.
		rs.updateRow();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateShort(columnIndex, x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateShort(alterKey(columnName, dialect), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateString(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateString(alterKey(columnName, dialect), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateTime(columnIndex, x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateTime(alterKey(columnName, dialect), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateTimestamp(columnIndex, x);
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateTimestamp(alterKey(columnName, dialect), x);
	}

	public boolean wasNull() throws SQLException {
		// Reports false when nothing is wrapped. Otherwise it refers to the last read on the
		// wrapped set, and CRATE BigDecimal reads count, since they go through getString.
		return rs == null ? false : rs.wasNull();
	}

	@Override
	public int getHoldability() throws SQLException {
		// Zero matches neither HOLD_CURSORS_OVER_COMMIT nor CLOSE_CURSORS_AT_COMMIT.
		return rs == null ? 0 : rs.getHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// With nothing wrapped, the adapter reports itself open, although no operation will reach
		// a result set.
		return rs == null ? false : rs.isClosed();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Delegates straight to the wrapped set, so unwrap and isWrapperFor are answered by the
		// inner set, not by this adapter.
		return rs == null ? null : rs.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return rs == null ? false : rs.isWrapperFor(iface);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getNCharacterStream(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(String columnName) throws SQLException {
		return rs == null ? null : rs.getNCharacterStream(alterKey(columnName, dialect));
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getNClob(columnIndex);
	}

	@Override
	public NClob getNClob(String columnName) throws SQLException {
		return rs == null ? null : rs.getNClob(alterKey(columnName, dialect));
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		// Unlike getString, N-string reads are not trimmed, so padded values keep their spaces.
		return rs == null ? null : rs.getNString(columnIndex);
	}

	@Override
	public String getNString(String columnName) throws SQLException {
		return rs == null ? null : rs.getNString(alterKey(columnName, dialect));
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getRowId(columnIndex);
	}

	@Override
	public RowId getRowId(String columnName) throws SQLException {
		return rs == null ? null : rs.getRowId(alterKey(columnName, dialect));
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return rs == null ? null : rs.getSQLXML(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(String columnName) throws SQLException {
		return rs == null ? null : rs.getSQLXML(alterKey(columnName, dialect));
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		if (rs == null) {
			return;
		}
		// Length-less JDBC 4 stream updates follow the same rule: the name is translated, and the
		// stream goes to the driver unread.
		rs.updateAsciiStream(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateAsciiStream(alterKey(columnName, dialect), x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBinaryStream(alterKey(columnName, dialect), x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateCharacterStream(alterKey(columnName, dialect), x, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNCharacterStream(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNCharacterStream(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNCharacterStream(alterKey(columnName, dialect), x, length);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBlob(columnIndex, inputStream);
	}

	/**
	 * Streams and readers pass through untouched; the adapter does not read, buffer or close them,
	 * and that stays with the caller and the driver.
	 */
	@Override
	public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBlob(alterKey(columnName, dialect), inputStream);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateBlob(alterKey(columnName, dialect), inputStream, length);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateClob(columnIndex, reader);
	}

	@Override
	public void updateClob(String columnName, Reader reader) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateClob(alterKey(columnName, dialect), reader);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateClob(columnIndex, reader, length);
	}

	@Override
	public void updateClob(String columnName, Reader reader, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateClob(alterKey(columnName, dialect), reader, length);
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNClob(columnIndex, nClob);
	}

	@Override
	public void updateNClob(String columnName, NClob nClob) throws SQLException {
		if (rs == null) {
			return;
		}
		// NClob updates by name use the translated column name, like the Clob forms above.
		rs.updateNClob(alterKey(columnName, dialect), nClob);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(String columnName, Reader reader) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNClob(alterKey(columnName, dialect), reader);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNClob(alterKey(columnName, dialect), reader, length);
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNString(columnIndex, nString);
	}

	@Override
	public void updateNString(String columnName, String nString) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateNString(alterKey(columnName, dialect), nString);
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateRowId(columnIndex, x);
	}

	@Override
	public void updateRowId(String columnName, RowId x) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateRowId(alterKey(columnName, dialect), x);
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateSQLXML(columnIndex, xmlObject);
	}

	@Override
	public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
		if (rs == null) {
			return;
		}
		rs.updateSQLXML(alterKey(columnName, dialect), xmlObject);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// The typed read is refused with a SQLException even when a result set is wrapped, and
		// before any null check.
		throw new SQLException("Not supported this functional");
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException {
		// The name form is refused the same way, and its name is never passed to alterKey.
		throw new SQLException("Not supported this functional");
	}

}
