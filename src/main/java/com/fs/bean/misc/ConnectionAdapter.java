package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

/********************************************************************************
 *  Holds the information about database connection. It has also transaction
 *  information.
 *
 ********************************************************************************/

public class ConnectionAdapter extends VersionAdapter implements Connection
{

	// database connection.
	private Connection connection = null;

	// use logging while commit ?
	private boolean logging = true;

	// creation time
	private long createtime = System.currentTimeMillis();

	// is this connecton used for release ?
	private boolean release = true; 

	// section
	private String section = null;

	// properties
	private Properties properties = null;

	// query counter
	private int queryCounter = 0;

	// update counter
	private int updateCounter = 0;
	
	// holds contents in vector.
	private Vector conlist = null;

	// prepared statement map
	private Map premap = null;

	// alter key interface
	private AlterKeyInterface alterInterface = null;

	// returning
	private boolean returning = true;

	// network timeout
	private int timeout = 9999;
	
	// connection's datasource
	private DataSource datasource = null;


	/**
	 * Passes no alter key interface. Registration in ConnectionSilo follows the same
	 * CONNECTION_SILO rule as the two-argument constructor.
	 */
	public ConnectionAdapter(Connection connection)
	{
		this(connection,null);
	}

	/**
	 * Wraps a driver connection and registers it in ConnectionSilo. Registration is skipped only
	 * when the global CONNECTION_SILO is set and its text equals "false" in any letter case. An
	 * unset variable, or any other value such as "no" or "0", still registers the adapter.
	 */
	public ConnectionAdapter(Connection connection,AlterKeyInterface aki)
	{
		this.connection = connection;
		this.alterInterface = aki;

		// check using of connection silo
		Object silo = GlobalVariable.getVariable("CONNECTION_SILO");

		// don't allow to use connection silo
		if(silo != null && "false".equalsIgnoreCase(silo.toString()))
		{
			// Only registration is skipped here. The fields are already assigned, so the adapter
			// works the same either way.
			return;
		}

		// silo connection
		ConnectionSilo.add(this);
	}

	/**
	 * Registers under the same CONNECTION_SILO rule. The section is what release passes to
	 * DBConnection.release while the release flag is on. The properties are handed to every
	 * statement adapter this connection creates.
	 */
	public ConnectionAdapter(Connection connection,String section,Properties properties)
	{
		this.connection = connection;
		this.section = section;
		this.properties = properties;

		// check using of connection silo
		Object silo = GlobalVariable.getVariable("CONNECTION_SILO");

		// don't allow to use connection silo
		if(silo != null && "false".equalsIgnoreCase(silo.toString()))
		{
			return;
		}

		// silo connection
		ConnectionSilo.add(this);
	}

	/**
	 * Also keeps the data source. getDataSource returns it until release closes the driver
	 * connection and clears it.
	 */
	public ConnectionAdapter(Connection connection,String section,Properties properties,DataSource ds)
	{
		this.connection = connection;
		this.section = section;
		this.properties = properties;
		this.datasource = ds;

		// check using of connection silo
		Object silo = GlobalVariable.getVariable("CONNECTION_SILO");

		// don't allow to use connection silo
		if(silo != null && "false".equalsIgnoreCase(silo.toString()))
		{
			return;
		}

		// silo connection
		ConnectionSilo.add(this);
	}

	/**
	 * Merges into the existing properties instead of replacing them. Keys in the argument
	 * overwrite equal keys, and other keys stay. A null argument changes nothing.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		if(properties == null)
		{
			return;
		}

		// create object
		if(this.properties == null)
		{
			this.properties = new Properties();
		}

		// get all items
		this.properties.putAll(properties);
	}

	/**
	 * The properties object is created even when the name is null. The old entry is removed before
	 * the new value is stored.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		if(this.properties == null)
		{
			this.properties = new Properties();
		}

		if(name == null)
		{
			return;
		}

		// remove it
		this.properties.remove(name);

		// set client information
		this.properties.setProperty(name,value);
	}

	public NClob createNClob() throws SQLException
	{
		return connection==null ? null : connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return connection==null ? null : connection.createSQLXML();
	}
	
	/**
	 * Decides whether commit writes a content entry. A null owner, or an unset or blank
	 * ADMINISTRATORS variable, allows every entry. Otherwise the test is a plain substring search:
	 * owner "ab" passes when the list is "xab,cd".
	 */
	protected boolean allowContent(String owner)
	{
		if(owner==null)
		{
			return true;
		}

		String s = (String)GlobalVariable.getVariable("ADMINISTRATORS");

		if(s==null || s.trim().equals(""))
		{
			return true;
		}

		if(s.indexOf(owner)>=0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Forces returning to true before release. With the release flag off, the driver connection is
	 * then closed instead of left open. With the flag on, the adapter goes to DBConnection.release
	 * as usual.
	 */
	protected void finalize() throws Throwable
	{
		setReturning(true);

		release();

		super.finalize();
	}

	public void abort(Executor executor) throws SQLException
	{

	}

	/**
	 * Null is ignored and the list is created on first use. Duplicates are kept, so the same
	 * content is executed once per occurrence on the next commit.
	 */
	public void addContent(DBContent content)
	{
		if(content==null)
		{
			return;
		}

		if(conlist==null)
		{
			conlist = new Vector();
		}

		conlist.addElement(content);
	}

	/**
	 *********************************************************************** 
	 *  Clears warnings
	 *
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void clearWarnings() throws SQLException
	{
		if(connection!=null)
		{
			connection.clearWarnings();
		}
	}

	/**
	 *********************************************************************** 
	 *  Closes methods. It releases itself.
	 *
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void close() throws SQLException
	{
		release();
	}

	/**
	 *********************************************************************** 
	 *  Commit connections.
	 *
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void commit() throws SQLException
	{
		// Contents are written through the same connection before connection.commit, so their rows
		// belong to the transaction being committed. The list is emptied afterwards, so a second
		// commit writes only the contents added since.
		if(conlist != null)
		{
			// The time is taken once, at the first entry written, so all entries of one commit
			// share it. seqno counts only written entries: with three contents where the second
			// fails allowContent, the others get 1 and 2.
			long time = 0;
			int seqno = 0;
			int size = conlist.size();
			DBContent content = null;

			for(int index=0;index<size;index++)
			{
				Object object = conlist.elementAt(index);

				if(object instanceof DBContent)
				{
					content = (DBContent)object;

					// allow writing contents
					if(isLogging()&&allowContent(content.getOwner()))
					{
						if(time==0)
						{
							time = System.currentTimeMillis();
						}

						// When logging is off, nothing in the loop runs, and entries keep whatever
						// time and seqno they had.
						content.setTime(time);

						seqno++;

						content.setSeqno(seqno);

						// don't log it
						content.setLogging(false);

						// update database
						content.execute(connection);
					}
				}
			}

			conlist.removeAllElements();
		}

		if(connection != null)
		{
			connection.commit();
		}
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return connection==null ? null : connection.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException
	{
		return connection==null ? null : connection.createBlob();
	}

	public Clob createClob() throws SQLException
	{
		return connection==null ? null : connection.createClob();
	}

	/**
	 *********************************************************************** 
	 *  Creates statement
	 *
	 *@return                Statement
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public Statement createStatement() throws SQLException
	{
		// Unlike the LOB and Array factories, which return null, statement factories throw when no
		// connection is held. The returned adapter carries this connection's properties and alter
		// key interface.
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}
		// statement with connection properties.
		return new StatementAdapter(this,connection.createStatement(),getProperties(),getAlterKeyInterface());
	}

	/**
	 *********************************************************************** 
	 *  Creates statement
	 *
	 *@param  resultSetType         ResultSet.
	 *@param  resultSetConcurrency  ResultSet.
	 *@return                       Statement
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public Statement createStatement(int resultSetType,int resultSetConcurrency)
							  throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}
		// statement with connection properties.
		return new StatementAdapter(this,connection.createStatement(resultSetType,resultSetConcurrency),getProperties(),getAlterKeyInterface());
	}

	/**
	 *********************************************************************** 
	 *  Creates statement
	 *
	 *@param  resultSetType         ResultSet.
	 *@param  resultSetConcurrency  ResultSet.
	 *@param  resultSetHoldability  ResultSet.
	 *@return                       Statement
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public Statement createStatement(int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// statement with connection properties.
		return new StatementAdapter(this,connection.createStatement(resultSetType,resultSetConcurrency,resultSetHoldability),getProperties(),getAlterKeyInterface());
	}

	/**
	 *********************************************************************** 
	 *  Creates Struct object. Always returns null.
	 *
	 *@param  typeName              type name
	 *@param  attributes            attributes
	 *@return                       null
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public Struct createStruct(String typeName,Object []attributes) throws SQLException
	{
		// Always null, whether or not a connection is held.
		return null;
	}

	public DataSource getDataSource()
	{
		return datasource;
	}

	/**
	 ***************************************************************************
	 * Version number.
	 *
	 * @return version number
	 ***************************************************************************
	 */
	 public String fetchVersion()
	 {
		 // Appends this class's revision line after the lines from VersionAdapter.
		 return super.fetchVersion() + ConnectionAdapter.class + "=$Revision: 1.6 $\n";
	 }

	/**
	 *********************************************************************** 
	 *  Returns alter key interface.
	 *@return   AlterKeyInterface
	 ***********************************************************************
	 */
	public AlterKeyInterface getAlterKeyInterface()
	{
		return this.alterInterface;
	}

	/**
	 *********************************************************************** 
	 *  Returns autocommit status.
	 *
	 *@return                boolean
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public boolean getAutoCommit() throws SQLException
	{
		// With no connection held, getters report defaults: autocommit false, closed true,
		// read-only true, holdability and isolation 0, and null for objects.
		return (connection==null?false:connection.getAutoCommit());
	}

	/**
	 *********************************************************************** 
	 *  Returns catalog
	 *
	 *@return                String
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public String getCatalog() throws SQLException
	{
		return connection == null ? null : connection.getCatalog();
	}

	/**
	 * Returns the properties.
	 * 
	 * @return
	 * @see com.fs.bean.misc.ConnectionAdapter#properties
	 */
	public Properties getClientInfo() throws SQLException
	{
		return properties;
	}

	public String getClientInfo(String name) throws SQLException
	{
		if(this.properties==null)
			return null;

		return this.properties.getProperty(name);
	}

	/**
	 ***************************************************************************
	 * Returns creates time.
	 *
	 * @return  creation time
	 ***************************************************************************
	 */
	public long getCreateTime()
	{
		return createtime;
	}

	/**
	 *********************************************************************** 
	 *  Retruns number of "query" and "update" statement executions. 
	 *
	 *@return    number of statement executions.
	 ***********************************************************************
	 */
	public int getExecuteCounter()
	{
		// This is the sum that ConnectionFactory.validateObject compares against MAX_EXECUTION.
		// Neither counter is reset anywhere in this class.
		return queryCounter + updateCounter;
	}

	/**
	 *********************************************************************** 
	 *  Returns holdability of resultset.
	 *
	 *@return                int
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public int getHoldability() throws SQLException
	{
		return connection == null ? 0 : connection.getHoldability();
	}

	/**
	 ***************************************************************************
	 * Returns meta data of connection.
	 *
	 * @return                database meta data
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return (connection==null?null:connection.getMetaData());
	}

	/**
	 ***************************************************************************
	 * Returns timeout.
	 *
	 * @return                network timeout
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public int getNetworkTimeout() throws SQLException
	{
		// The value is only stored here and never passed to the driver. It starts at 9999.
		return this.timeout;
	}

	/**
	 *********************************************************************** 
	 *  Returns properties.
	 *
	 *@return    Properties
	 ***********************************************************************
	 */
	public Properties getProperties()
	{
		return properties;
	}

	/**
	 *********************************************************************** 
	 *  Returns get count of execution query statement processed.
	 *
	 *@return    counter.
	 ***********************************************************************
	 */
	public int getQueryCounter()
	{
		return queryCounter;
	}

	/**
	 *********************************************************************** 
	 *  Returns schema
	 *
	 *@return                String
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public String getSchema() throws SQLException
	{
		// Always null. setSchema ignores its argument, so the two stay consistent.
		return null;
	}

	/**
	 ***************************************************************************
	 * Returns the section.
	 * 
	 * @return
	 * @see com.fs.bean.misc.ConnectionAdapter#section
	 ***************************************************************************
	 */
	public String getSection()
	{
		return section;
	}

	/**
	 ***************************************************************************
	 * Returns transaction isoaltion level.
	 *
	 * @return                level of isolation.
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public int getTransactionIsolation() throws SQLException
	{
		return connection == null ? 0 : connection.getTransactionIsolation();
	}

	/**
	 ***************************************************************************
	 * Returns connection map.
	 *
	 * @return                Map
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public Map getTypeMap() throws SQLException
	{
		return connection == null ? null : connection.getTypeMap();
	}

	/**
	 *********************************************************************** 
	 *  Returns update counter
	 *
	 *@return    counter.
	 ***********************************************************************
	 */
	public int getUpdateCounter()
	{
		return updateCounter;
	}

	/**
	 *********************************************************************** 
	 *  Returns warnings.
	 *
	 *@return                SQLWarning
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return connection == null ? null : connection.getWarnings();
	}

	/**
	 ***************************************************************************
	 * Increase query counter.
	 ***************************************************************************
	 */
	public void increaseQueryCounter()
	{
		// Raised only by callers. This class itself never increments the counters.
		this.queryCounter++;
	}

	/**
	 ***************************************************************************
	 * Increase update counter.
	 ***************************************************************************
	 */
	public void increaseUpdateCounter()
	{
		this.updateCounter++;
	}

	/**
	 *********************************************************************** 
	 *  Return true if connection is closed.
	 *
	 *@return                boolean
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public boolean isClosed() throws SQLException
	{
		return (connection==null?true:connection.isClosed());
	}

	/**
	 ***************************************************************************
	 * Return status of "logging" option.
	 *
	 * @return  logging
	 ***************************************************************************
	 */
	public boolean isLogging()
	{
		return this.logging;
	}

	/**
	 *********************************************************************** 
	 *  Returns status of read only option
	 *
	 *@return                boolean
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public boolean isReadOnly() throws SQLException
	{
		return (connection==null?true:connection.isReadOnly());
	}

	/**
	 ***************************************************************************
	 * Return status of "release" option.
	 *
	 * @return  release
	 ***************************************************************************
	 */
	public boolean isRelease()
	{
		return this.release;
	}

	/**
	 ***************************************************************************
	 * Return status of "returning" option.
	 *
	 * @return  returning
	 ***************************************************************************
	 */
	public boolean isReturning()
	{
		return this.returning;
	}

	/**
	 ***************************************************************************
	 * Returns state of validation.
	 *
	 * @return                boolean
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public boolean isValid(int timeout) throws SQLException
	{
		return (connection==null?true:connection.isValid(timeout));
	}

	/**
	 ***************************************************************************
	 * Returns true if the connection wraps the given interface.
	 *
	 * @return                boolean
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public boolean isWrapperFor(Class iface) throws SQLException
	{
		return connection == null ? false : connection.isWrapperFor(iface);
	}

	/**
	 ***************************************************************************
	 * Returns native sql.
	 *
	 * @return                String
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public String nativeSQL(String sql) throws SQLException
	{
		return connection == null ? null : connection.nativeSQL(sql);
	}

	/**
	 ***************************************************************************
	 * Returns callablestatement
	 *
	 * @return                CallableStatement.
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// sql and properties connection.
		return new CallableStatementAdapter(this,connection.prepareCall(sql),sql,getProperties(),getAlterKeyInterface());
	}

	/**
	 ***************************************************************************
	 * Returns callablestatement
	 *
	 * @param  resultSetType         ResultSet
	 * @param  resultSetConcurrency  ResultSet
	 * @return                       CallableStatement.
	 * @throws  SQLException         Exception
	 ***************************************************************************
	 */
	public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// sql and properties connection.
		return new CallableStatementAdapter(this,connection.prepareCall(sql,resultSetType,resultSetConcurrency),sql,getProperties(),getAlterKeyInterface());
	}

	/**
	 ***************************************************************************
	 * Returns callablestatement object.
	 *
	 * @param   sql                   query.
	 * @param   resultSetType         ResultSet.
	 * @param   resultSetConcurrency  ResultSet.
	 * @param   resultSetHoldability  ResultSet.
	 * @return  CallableStatement.
	 * @throws  SQLException      Exception
	 ***************************************************************************
	 */
	public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// sql and properties
		return new CallableStatementAdapter(this,connection.prepareCall(sql,resultSetType,resultSetConcurrency,resultSetHoldability),sql,getProperties(),getAlterKeyInterface());
	}

	/**
	 ***************************************************************************
	 * Returns prepared statement object.
	 *
	 * @param  sql              Statement
	 * @return                  PreparedStatement.
	 * @throws  SQLException  Exception Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		// Prepared statements are cached by the SQL text. While the cached adapter
		// is still open, it is returned again, so callers preparing the same SQL share one object
		// and its bound parameters. A closed one is dropped and replaced. The key is the SQL text;
		// the other prepareStatement overloads add their arguments to it, so a statement is only
		// returned again for the same options.
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// still query is not defined.
		if(sql==null)
		{
			// Null SQL is rejected before the cache is touched.
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// get prepared statement from map using sql string.
		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(sql);

		// prepared found with out close
		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(sql);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql),sql,getProperties(),getAlterKeyInterface());

		// set prepared statement into map w.r.t sql string.
		this.premap.put(sql,pstatement); 

		return pstatement;
	}

	/**
	 ***************************************************************************
	 * Returns prepared statement object.
	 *
	 * @param  sql              Statement
	 * @param  autoGeneratedKeys autokey generated
	 * @return                  PreparedStatement.
	 * @throws  SQLException  Exception Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql,int autoGeneratedKeys) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// still query is not defined.
		if(sql==null)
		{
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// the options are part of the key
		String key = sql+"\0keys="+autoGeneratedKeys;

		// get prepared statement from map using sql string.
		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(key);

		// prepared found with out close
		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(key);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql,autoGeneratedKeys),sql,getProperties(),getAlterKeyInterface());

		// set prepared statement into map w.r.t sql string.
		this.premap.put(key,pstatement); 

		return pstatement;
	}

	/**
	 ***************************************************************************
	 * Returns Prepared Statement object.
	 *
	 * @param   sql                   Statement
	 * @param   resultSetType         ResultSet.
	 * @param   resultSetConcurrency  ResultSet.
	 * @return                        PreparedStatement.
	 * @throws  SQLException      Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// still query is not defined.
		if(sql==null)
		{
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// the options are part of the key
		String key = sql+"\0type="+resultSetType+","+resultSetConcurrency;

		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(key);

		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(key);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql,resultSetType,resultSetConcurrency),sql,getProperties(),getAlterKeyInterface());

		// set in map.
		this.premap.put(key,pstatement);

		return pstatement;
	}

	/**
	 ***************************************************************************
	 * Returns Prepared Statement Object.
	 *
	 * @param   sql                   Statement
	 * @param   resultSetType         ResultSet.
	 * @param   resultSetConcurrency  ResultSet.
	 * @param   resultSetHoldability  ResultSet.
	 * @return                  PreparedStatement.
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// still query is not defined.
		if(sql==null)
		{
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// the options are part of the key
		String key = sql+"\0type="+resultSetType+","+resultSetConcurrency+","+resultSetHoldability;

		// get prepared statement using sql string.
		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(key);

		// prepared statemet found
		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(key);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability),sql,getProperties(),getAlterKeyInterface());

		// set prepared statement into map w.r.t sql string.
		this.premap.put(key,pstatement);

		return pstatement;
	}

	/**
	 ***************************************************************************
	 * Returns prepared statement.
	 *
	 * @param  sql              Statement.
	 * @param  columnIndexes    column indexes
	 * @return                  PreparedStatement
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql,int []columnIndexes) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// sql is not defined
		if(sql==null)
		{
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// the options are part of the key
		String key = sql+"\0columns="+Arrays.toString(columnIndexes);

		// get prepared statement using sql string.
		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(key);

		// prepared statemet found
		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(key);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql,columnIndexes),sql,getProperties(),getAlterKeyInterface());

		// set prepared statement into map w.r.t sql string.
		this.premap.put(key,pstatement);

		return pstatement;
	}

	/**
	 ***************************************************************************
	 * Returns prepared statement.
	 *
	 * @param   sql                   Statement
	 * @param   columnNames           column names.
	 * @return                  PreparedStatement
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public PreparedStatement prepareStatement(String sql,String []columnNames) throws SQLException
	{
		if(connection==null)
		{
			throw new SQLException("Connection is null");
		}

		// sql is not defined
		if(sql==null)
		{
			throw new SQLException("Query statement is undefined");
		}

		// create
		if(this.premap==null)
		{
			this.premap = new HashMap();
		}

		// the options are part of the key
		String key = sql+"\0names="+Arrays.toString(columnNames);

		// get prepared statement using sql string.
		PreparedStatementAdapter pstatement = (PreparedStatementAdapter)this.premap.get(key);

		// prepared statemet found
		if(pstatement != null)
		{
			// not closed
			if(!pstatement.isClosed())
				return pstatement;

			// remove it
			this.premap.remove(key);
		}

		// sql and properties
		pstatement = new PreparedStatementAdapter(this,connection.prepareStatement(sql,columnNames),sql,getProperties(),getAlterKeyInterface());

		// set prepared statement into map w.r.t sql string.
		this.premap.put(key,pstatement);

		return pstatement;
	}

	/**
	 *********************************************************************** 
	 *  Release connections.
	 *
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void release() throws SQLException
	{
		// clear it
		if(this.premap!=null)
		{
			// Clearing the cache only forgets the adapters; it does not close them.
			this.premap.clear();
		}

		// Unregisters before branching, so every path below leaves the silo.
		ConnectionSilo.remove(this);

		// release from connection pool.
		if(isRelease())
		{
			// With the release flag on, which is the default, the adapter is handed to
			// DBConnection.release under its section. The driver connection stays open and all
			// fields are kept for reuse.
			DBConnection.release(this,getSection());
			return;
		}

		// check returning
		if(!isReturning())
		{
			// With release off and returning off, nothing is closed or cleared, and the caller
			// keeps the driver connection.
			return;
		}

		// Close failures are ignored so the fields below are still cleared.
		try
		{
			if(connection!=null)
			{
				connection.close();
			}
		}
		catch(Exception ex)
		{
			// IGNORE - close exception
		}

		// After this point, getters return their null-connection defaults and the statement
		// factories throw "Connection is null".
		this.connection = null;
		this.premap = null;
		this.alterInterface = null;
		this.datasource = null;
	}

	/**
	 *********************************************************************** 
	 *  Release save point.
	 *
	 *@param  savepoint             savepoint
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		if(connection!=null)
		{
			connection.releaseSavepoint(savepoint);
		}
	}

	/**
	 *********************************************************************** 
	 *  Remove all contents from list.
	 ***********************************************************************
	 */
	public void removeAllContents()
	{
		if(conlist==null)
		{
			return;
		}

		conlist.removeAllElements();
	}
	
	/**
	 *********************************************************************** 
	 *  Remove content from list.
	 *
	 *@param  content             content object
	 ***********************************************************************
	 */
	public void removeContent(DBContent content)
	{
		if(content==null)
		{
			return;
		}

		if(conlist==null)
		{
			return;
		}

		conlist.remove(content);
	}

	/**
	 *********************************************************************** 
	 *  Remove content from list.
	 *
	 *@param index			index
	 ***********************************************************************
	 */
	public void removeContentAt(int index)
	{
		if(conlist==null)
		{
			return;
		}

		// Indexes outside 0 to size-1 are ignored instead of throwing.
		if(index<0)
		{
			return;
		}

		if(index>=conlist.size())
		{
			return;
		}

		conlist.removeElementAt(index);
	}

	/**
	 *********************************************************************** 
	 *  Rollbacks connections.
	 *
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void rollback() throws SQLException
	{
		if(connection!=null)
		{
			connection.rollback();
		}
	}

	/**
	 *********************************************************************** 
	 *  Rollbacks save point.
	 *
	 *@param  savepoint             savepoint
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void rollback(Savepoint savepoint) throws SQLException
	{
		if(connection!=null)
		{
			connection.rollback(savepoint);
		}
	}

	/**
	 *********************************************************************** 
	 *  Set alter key interface.
	 *
	 *@param  aki			alter key interface
	 ***********************************************************************
	 */
	public void setAlterKeyInterface(AlterKeyInterface aki)
	{
		this.alterInterface = aki;
	}

	/**
	 *********************************************************************** 
	 *  Sets autocommit.
	 *
	 *@param  autoCommit            
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		if(connection!=null)
		{
			connection.setAutoCommit(autoCommit);
		}
	}

	/**
	 *********************************************************************** 
	 *  Sets catalog
	 *
	 *@param  catalog             
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setCatalog(String catalog) throws SQLException
	{
		if(connection!=null)
		{
			connection.setCatalog(catalog);
		}
	}

	/**
	 ***************************************************************************
	 * Sets creation time of this adapter.
	 *
	 * @param  createtime  creation time
	 ***************************************************************************
	 */
	public void setCreateTime(long createtime)
	{
		this.createtime = createtime;
	}

	/**
	 *********************************************************************** 
	 *  Sets holdablity.
	 *
	 *@param 	holdability holdability
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setHoldability(int holdability) throws SQLException
	{
		if(connection!=null)
		{
			connection.setHoldability(holdability);
		}
	}

	/**
	 ***************************************************************************
	 * Set logging status.
	 *
	 * @param  logging  logging option.
	 ***************************************************************************
	 */
	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	/**
	 ***************************************************************************
	 * Sets network timeout.
	 *
	 * @param timeout the timeout
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public void setNetworkTimeout(int timeout) throws SQLException
	{
		// Stored only and not forwarded to the driver. The executor overload below ignores its
		// executor the same way.
		this.timeout = timeout;
	}

	public void setNetworkTimeout(Executor executor, int timeout) throws SQLException
	{
		this.timeout = timeout;
	}

	/**
	 *********************************************************************** 
	 *  Sets read only option.
	 *
	 *@param  readOnly read only option
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setReadOnly(boolean readOnly) throws SQLException
	{
		if(connection!=null)
		{
			connection.setReadOnly(readOnly);
		}
	}

	/**
	 ***************************************************************************
	 * Set release status.
	 *
	 * @param  release  release option.
	 ***************************************************************************
	 */
	public void setRelease(boolean release)
	{
		this.release = release;
	}

	/**
	 ***************************************************************************
	 * Set "returning" option.
	 *
	 * @param  returning
	 ***************************************************************************
	 */
	public void setReturning(boolean returning)
	{
		this.returning = returning;
	}

	/**
	 ***************************************************************************
	 * Sets savepoint.
	 *
	 * @return                Savepoint
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public Savepoint setSavepoint() throws SQLException
	{
		return connection==null ? null : connection.setSavepoint();
	}

	/**
	 ***************************************************************************
	 * Sets savepoint.
	 *
	 * @param  name  save point name
	 * @return  Savepoint
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public Savepoint setSavepoint(String name) throws SQLException
	{
		return connection==null ? null : connection.setSavepoint(name);
	}

	/**
	 *********************************************************************** 
	 *  Sets schema. Does nothing.
	 *
	 *@param  schema schema name.
	 *@throws  SQLException  Exception
	 ***********************************************************************
	 */
	public void setSchema(String schema) throws SQLException
	{

	}

	/**
	 ***************************************************************************
	 * Set section.
	 *
	 * @param  section  section
	 ***************************************************************************
	 */
	public void setSection(String section)
	{
		this.section = section;
	}

	/**
	 *********************************************************************** 
	 *  Sets transaction isolation level
	 *
	 *@param  level             set isolation level
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setTransactionIsolation(int level) throws SQLException
	{
		if(connection!=null)
		{
			connection.setTransactionIsolation(level);
		}
	}

	/**
	 *********************************************************************** 
	 *  Sets connection's map
	 *
	 *@param  map             connections map
	 *@throws  SQLException         Exception
	 ***********************************************************************
	 */
	public void setTypeMap(Map map) throws SQLException
	{
		if(connection!=null)
		{
			connection.setTypeMap(map);
		}
	}

	/**
	 ***************************************************************************
	 * Return string of adaptor
	 *
	 * @return  string
	 ***************************************************************************
	 */
	public String toString()
	{
		return super.toString()+"[connection="+this.connection+",section="+this.section+","+this.properties+"]";
	}

	/**
	 ***************************************************************************
	 * Unwraps the connection. Always returns null.
	 *
	 * @param iface
	 * @throws  SQLException  Exception
	 ***************************************************************************
	 */
	public Object unwrap(Class iface) throws SQLException
	{
		// Always null, even when isWrapperFor reports true.
		return null;
	}

}
