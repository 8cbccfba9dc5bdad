/*
 * Wraps a JDBC CallableStatement so OUT parameters can be read by name or by position, with every
 * other call forwarded to the wrapped statement. A named getter first asks parseIndexParameter for
 * a position. If an IndexParserInterface is set and maps the name to 0 or above, the call is
 * rerouted to this class's index getter; otherwise the driver's own by-name getter runs. Named
 * setters and registerOutParameter are never rerouted. The indexer is the only mutable state:
 * setIndexParserInterface sets it, close clears it, and no constructor sets it.
 */
package com.fs.bean.misc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * CallableStatement wrapper. Named getters are first resolved to a
 * parameter index through an optional IndexParserInterface; string
 * results are trimmed.
 */
public
class	CallableStatementAdapter extends PreparedStatementAdapter implements CallableStatement
{


/**
 * Every named getter below follows this pattern. It wraps the name in a new IndexParser and treats
 * a non-negative result as a parameter position for the index overload. A negative result,
 * including the -1 returned when no indexer is set, falls back to the driver's lookup by name.
 */
public byte getByte(String name) throws SQLException {
 int index;
    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getByte(index) );

 return	stm.getByte(name);
}
public double getDouble(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getDouble(index) );

 return	stm.getDouble(name);
}
public float getFloat(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getFloat(index) );

 return	stm.getFloat(name);
}
/**
 * Rerouting to getInt(int) means a resolved name also produces the debug trace logged there.
 */
public int getInt(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getInt(index) );

 return	stm.getInt(name);
}
public long getLong(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getLong(index) );

 return	stm.getLong(name);
}
public short getShort(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getShort(index) );

 return	stm.getShort(name);
}
public boolean getBoolean(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getBoolean(index) );

 return	stm.getBoolean(name);
}
public byte[] getBytes(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getBytes(index) );

 return	stm.getBytes(name);
}

/**
 * Named setters go straight to the wrapped statement under the given name. The indexer plays no
 * part in binding inputs; it only changes how values are read back.
 */
public void setByte(String name, byte x) throws SQLException {
 stm.setByte(name, x);
}
public void setDouble(String name, double x) throws SQLException {
 stm.setDouble(name, x);
}
public void setFloat(String name, float x) throws SQLException {
 stm.setFloat(name, x);
}
public void setInt(String name, int x) throws SQLException {
	stm.setInt(name, x);
}
public void setNull(String name, int x) throws SQLException {
	stm.setNull(name, x);
}
public void setLong(String name, long x) throws SQLException {
	stm.setLong(name, x);
}
public void setShort(String name, short x) throws SQLException {
	stm.setShort(name, x);
}
public void setBoolean(String name, boolean x) throws SQLException {
	stm.setBoolean(name, x);
}
public void setBytes(String name, byte[] x) throws SQLException {
	stm.setBytes(name, x);
}
/**
 * The trailing int is forwarded unchanged as the third argument of the driver's method, whatever
 * its name here.
 */
public void setAsciiStream(String name, InputStream in, int parameterIndex)
			throws SQLException {
	stm.setAsciiStream(name, in, parameterIndex);
}
public void setBinaryStream(String name, InputStream in, int parameterIndex)
			throws SQLException {
	stm.setBinaryStream(name, in, parameterIndex);
}

public void setCharacterStream(String name, Reader reader, int parameterIndex)
			throws SQLException {
	stm.setCharacterStream(name, reader, parameterIndex);
}

public Object getObject(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getObject(index) );

 return	stm.getObject(name);
}
public void setObject(String name, Object x) throws SQLException {
	stm.setObject(name, x);
}
public void setObject(String name, Object x, int parameterIndex)
			throws SQLException {
	stm.setObject(name, x, parameterIndex);
}
public void setObject(String name, Object x, int parameterIndex, int sqlType)
			throws SQLException {
	stm.setObject(name, x, parameterIndex, sqlType);
}
/**
 * Both routes trim: the index route through getString(int) and the name route here. A SQL NULL
 * stays null on either route.
 */
public String getString(String name) throws SQLException {
 String result;
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getString(index) );

    result = stm.getString(name);
    if(result != null) result = result.trim();

 return	result;
}
/**
 * Forwarded unchanged, in argument order. Unlike the getters, these never consult the indexer, so
 * a name is registered exactly as given even when an indexer would map it to a position.
 */
public void registerOutParameter(String typeName, int parameterIndex)
			throws SQLException {
	stm.registerOutParameter(typeName, parameterIndex);
}
public void registerOutParameter(String typeName, int sqlType, int parameterIndex)
			throws SQLException {
	stm.registerOutParameter(typeName, sqlType, parameterIndex);
}


/**
 * Index form of getURL, which the named form below reroutes to.
 */
public URL getURL(int parameterIndex) throws SQLException {
	return	stm.getURL(parameterIndex);
}
public URL getURL(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getURL(index) );

 return	stm.getURL(name);
}
public void setURL(String name, URL x) throws SQLException {
	stm.setURL(name, x);
}
public void setString(String name, String x) throws SQLException {
	stm.setString(name, x);
}
public BigDecimal getBigDecimal(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getBigDecimal(index) );

 return	stm.getBigDecimal(name);
}
public void setBigDecimal(String name, BigDecimal x)
		throws SQLException {
	stm.setBigDecimal(name, x);
}


public Array getArray(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getArray(index) );

 return	stm.getArray(name);
}
public Blob getBlob(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getBlob(index) );

 return	stm.getBlob(name);
}
public Clob getClob(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getClob(index) );

 return	stm.getClob(name);
}
/**
 * The Calendar variants further down carry cal across the reroute, so the same calendar applies
 * whether the name resolves to a position or not.
 */
public Date getDate(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getDate(index) );

 return	stm.getDate(name);
}
public void setDate(String name, Date x)
		throws SQLException {
	stm.setDate(name, x);
}
public Ref getRef(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getRef(index) );

 return	stm.getRef(name);
}
public Time getTime(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getTime(index) );

 return	stm.getTime(name);
}
public void setTime(String name, Time x)
		throws SQLException {
	stm.setTime(name, x);
}
public Timestamp getTimestamp(String name)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getTimestamp(index) );

 return	stm.getTimestamp(name);
}
public void setTimestamp(String name, Timestamp x)
		throws SQLException {
	stm.setTimestamp(name, x);
}
public void setDate(String name, Date x, Calendar cal)
		throws SQLException {
	stm.setDate(name, x, cal);
}
public void setTime(String name, Time x, Calendar cal)
		throws SQLException {
	stm.setTime(name, x, cal);
}
public void setTimestamp(String name, Timestamp x, Calendar cal)
		throws SQLException {
	stm.setTimestamp(name, x, cal);
}
public Timestamp getTimestamp(String name, Calendar cal)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getTimestamp(index, cal) );

 return	stm.getTimestamp(name, cal);
}
public Time getTime(String name, Calendar cal)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getTime(index, cal) );

 return	stm.getTime(name, cal);
}
public Date getDate(String name, Calendar cal)
		throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getDate(index, cal) );

 return	stm.getDate(name, cal);
}
public void registerOutParameter(String typeName, int parameterIndex, String sqlType)
		throws SQLException {
	stm.registerOutParameter(typeName, parameterIndex, sqlType);
}
public void setNull(String name,int parameterIndex, String typeName)
		throws SQLException {
	stm.setNull(name, parameterIndex, typeName);
}
/**
 * The type map travels with the reroute, so both routes read with the same map.
 */
public Object getObject(String name, Map map) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getObject(index, map) );

 return	stm.getObject(name, map);
}

public Reader getCharacterStream(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getCharacterStream(index) );

 return	stm.getCharacterStream(name);
}
public Reader getNCharacterStream(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getNCharacterStream(index) );

 return	stm.getNCharacterStream(name);
}
public NClob getNClob(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getNClob(index) );

 return	stm.getNClob(name);
}
/**
 * getNString(int) does not trim, so, unlike getString, an N-string value keeps its padding on both
 * routes.
 */
public String getNString(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getNString(index) );

 return	stm.getNString(name);
}
public RowId getRowId(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getRowId(index) );

 return	stm.getRowId(name);
}
public SQLXML getSQLXML(String name) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getSQLXML(index) );

 return	stm.getSQLXML(name);
}
/**
 * The requested Class is kept across the reroute, so the driver converts to the same type whether
 * the value is found by name or by position.
 */
public <T> T getObject(String name, Class<T> type) throws SQLException {
 int index;

    index = parseIndexParameter(new IndexParser(name));
    if(index >= 0) return( getObject(index, type) );

 return	stm.getObject(name, type);
}
public void setAsciiStream(String name, InputStream x) throws SQLException {
	stm.setAsciiStream(name, x);
}
public void setAsciiStream(String name, InputStream x, long length) throws SQLException {
	stm.setAsciiStream(name, x, length);
}
public void setBinaryStream(String name, InputStream x) throws SQLException {
	stm.setBinaryStream(name, x);
}
public void setBinaryStream(String name, InputStream x, long length) throws SQLException {
	stm.setBinaryStream(name, x, length);
}
public void setCharacterStream(String name, Reader reader) throws SQLException {
	stm.setCharacterStream(name, reader);
}
public void setCharacterStream(String name, Reader reader, long length) throws SQLException {
	stm.setCharacterStream(name, reader, length);
}
public void setNCharacterStream(String name, Reader value) throws SQLException {
	stm.setNCharacterStream(name, value);
}
public void setNCharacterStream(String name, Reader value, long length) throws SQLException {
	stm.setNCharacterStream(name, value, length);
}
public void setBlob(String name, Blob x) throws SQLException {
	stm.setBlob(name, x);
}
public void setBlob(String name, InputStream inputStream) throws SQLException {
	stm.setBlob(name, inputStream);
}
public void setBlob(String name, InputStream inputStream, long length) throws SQLException {
	stm.setBlob(name, inputStream, length);
}
public void setClob(String name, Clob x) throws SQLException {
	stm.setClob(name, x);
}
public void setClob(String name, Reader reader) throws SQLException {
	stm.setClob(name, reader);
}
public void setClob(String name, Reader reader, long length) throws SQLException {
	stm.setClob(name, reader, length);
}
public void setNClob(String name, NClob value) throws SQLException {
	stm.setNClob(name, value);
}
public void setNClob(String name, Reader reader) throws SQLException {
	stm.setNClob(name, reader);
}
public void setNClob(String name, Reader reader, long length) throws SQLException {
	stm.setNClob(name, reader, length);
}
public void setNString(String name, String value) throws SQLException {
	stm.setNString(name, value);
}
public void setRowId(String name, RowId x) throws SQLException {
	stm.setRowId(name, x);
}
public void setSQLXML(String name, SQLXML xmlObject) throws SQLException {
	stm.setSQLXML(name, xmlObject);
}

/**
 * The wrapped statement, also handed to the superclass. Every forwarding method here reads this
 * field, so it must be set before any getter or setter runs.
 */
private	CallableStatement	stm	= null;
/**
 * Optional name-to-position mapper. While it is null, parseIndexParameter returns -1 and every
 * named getter uses the driver's by-name lookup.
 */
private	IndexParserInterface	indexer	= null;

/**
 * Delegates with a null sysmap and no AlterKeyInterface.
 */
public
  CallableStatementAdapter(Connection connection, CallableStatement stm, String sql)
  {
   this(connection, stm, sql, null);
  }


/**
 * Installs no AlterKeyInterface here, and, like every constructor, leaves indexer null until
 * setIndexParserInterface is called.
 */
public
  CallableStatementAdapter(Connection connection, CallableStatement stm, String sql, Properties sysmap)
  {

    super(connection, stm, sql, sysmap);

    this.stm = stm;

  }


/**
 * Same as the four-argument constructor, then installs akip through the inherited
 * setAlterKeyInterface, which the other two constructors never call.
 */
public
  CallableStatementAdapter(Connection connection, CallableStatement stm, String sql, Properties sysmap, AlterKeyInterface akip)
  {

    super(connection, stm, sql, sysmap);

    this.stm = stm;
    setAlterKeyInterface(akip);

  }


/**
 * The indexer is dropped before the superclass closes, so any later named getter goes straight to
 * the driver by name.
 */
public void close() throws SQLException {

    indexer = null;

 super.close();
}


public String fetchVersion()
{
    return new StringBuilder().append(super.fetchVersion()).append(CallableStatementAdapter.class).append("=$Revision: 1.2 $\n").toString();
}


/**
 * Drops both references before the superclass's finalizer runs.
 */
protected void finalize() throws Throwable {
	indexer = null;
	stm = null;
	super.finalize();
}


/**
 * Index getters from here on pass the same position straight to the wrapped statement; only getInt
 * and getString add behaviour.
 */
public Array getArray(int i) throws SQLException
{
	return stm.getArray(i);
}

public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
{
	return stm.getBigDecimal(parameterIndex);
}

/**
 * Forwards the scale variant unchanged. The named getBigDecimal reroutes only to the one-argument
 * form, so no scale applies on that path.
 */
public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
{
	return stm.getBigDecimal(parameterIndex, scale);
}

public Blob getBlob(int i) throws SQLException
{
	return stm.getBlob(i);
}

public boolean getBoolean(int parameterIndex) throws SQLException
{
	return stm.getBoolean(parameterIndex);
}

public byte getByte(int parameterIndex) throws SQLException
{
	return stm.getByte(parameterIndex);
}

public byte[] getBytes(int parameterIndex) throws SQLException
{
	return stm.getBytes(parameterIndex);
}

public Clob getClob(int i) throws SQLException
{
	return stm.getClob(i);
}

public Date getDate(int parameterIndex) throws SQLException
{
	return stm.getDate(parameterIndex);
}

public Date getDate(int parameterIndex, Calendar cal) throws SQLException
{
	return stm.getDate(parameterIndex, cal);
}

public double getDouble(int parameterIndex) throws SQLException
{
	return stm.getDouble(parameterIndex);
}

public float getFloat(int parameterIndex) throws SQLException
{
	return stm.getFloat(parameterIndex);
}

/**
 * The only index getter that logs: it writes the position through Trace.debug on every call before
 * reading it.
 */
public int getInt(int parameterIndex) throws SQLException {
	Trace.debug(this, " parameter index = " + parameterIndex);
	return stm.getInt(parameterIndex);
}

public long getLong(int parameterIndex) throws SQLException
{
	return stm.getLong(parameterIndex);
}

public Object getObject(int parameterIndex) throws SQLException
{
	return stm.getObject(parameterIndex);
}

public Object getObject(int i, Map map) throws SQLException
{
	return stm.getObject(i, map);
}

public Ref getRef(int i) throws SQLException
{
	return stm.getRef(i);
}

public short getShort(int parameterIndex) throws SQLException
{
	return stm.getShort(parameterIndex);
}

/**
 * Trims leading and trailing whitespace from non-null values, so a CHAR(6) value "ABC   " is
 * returned as "ABC". This is the only index getter that changes the driver's result.
 */
public String getString(int parameterIndex) throws SQLException {
 String result;

    result = stm.getString(parameterIndex);
    if(result != null) result = result.trim();

 return	result;
}

public Time getTime(int parameterIndex) throws SQLException
{
	return stm.getTime(parameterIndex);
}

public Time getTime(int parameterIndex, Calendar cal) throws SQLException
{
	return stm.getTime(parameterIndex, cal);
}

public Timestamp getTimestamp(int parameterIndex) throws SQLException
{
	return stm.getTimestamp(parameterIndex);
}

public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
{
	return stm.getTimestamp(parameterIndex, cal);
}

public Reader getCharacterStream(int parameterIndex) throws SQLException
{
	return stm.getCharacterStream(parameterIndex);
}

public Reader getNCharacterStream(int parameterIndex) throws SQLException
{
	return stm.getNCharacterStream(parameterIndex);
}

public NClob getNClob(int parameterIndex) throws SQLException
{
	return stm.getNClob(parameterIndex);
}

public String getNString(int parameterIndex) throws SQLException
{
	return stm.getNString(parameterIndex);
}

public RowId getRowId(int parameterIndex) throws SQLException
{
	return stm.getRowId(parameterIndex);
}

public SQLXML getSQLXML(int parameterIndex) throws SQLException
{
	return stm.getSQLXML(parameterIndex);
}

public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
{
	return stm.getObject(parameterIndex, type);
}

/**
 * Builds an adapter around a null statement and empty SQL and prints it, without calling any
 * getter or setter.
 */
public static void main(String args[])
{
	try {
	CallableStatement stm = null;

		CallableStatementAdapter sta = new CallableStatementAdapter(null, stm, "");
		System.out.println(sta);
	} catch(Exception ex) { ex.printStackTrace(); }
}

/**
 * Index-based registerOutParameter, like wasNull below, is a straight pass-through. wasNull
 * reports on whatever the wrapped statement last read, including reads made through the rerouted
 * named getters.
 */
public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
{
	stm.registerOutParameter(parameterIndex, sqlType);
}

public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
{
	stm.registerOutParameter(parameterIndex, sqlType, scale);
}

public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException
{
	stm.registerOutParameter(paramIndex, sqlType, typeName);
}

public boolean wasNull() throws SQLException
{
	return stm.wasNull();
}

/**
 * Installs the name mapper, or removes it when given null; the change applies from the next named
 * getter call.
 */
public void setIndexParserInterface(IndexParserInterface ipip) {
	indexer = ipip;
}

public IndexParserInterface getIndexParserInterface() {
 return	indexer;
}

/**
 * Returns the indexer's answer unchanged, so the mapper alone decides what counts as resolved. A
 * result of 0 or above reroutes to an index getter, and anything negative keeps the by-name path.
 * Because the method is protected, a subclass can override it to change resolution for all named
 * getters at once.
 */
protected int parseIndexParameter(IndexParser slash) {
	if(indexer != null) return( indexer.parseIndexer(slash) );
 return	-1;
}

}
