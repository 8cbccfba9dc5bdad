package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Properties;

/**************************************************************************************
 *  Connection factory for the connection pool.
 *
 **************************************************************************************/

public class ConnectionFactory extends VersionAdapter implements Serializable
{
	// connection manager.
	private ConnectionManager manager = null;

	// connection pool
	private ConnectionPool pool = null;

	// default autocommit
	private boolean defaultAutoCommit = true;
	// default transaction_isolation
	private int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;

	/**
	 * Registers itself as the pool's factory, so the pool must not be null. The defaults given
	 * here are applied to every connection that makeObject creates.
	 */
	public ConnectionFactory(ConnectionManager manager,ConnectionPool pool,boolean autoCommit,int isolation)
	{
		this.manager = manager;
		this.pool = pool;
		this.pool.setFactory(this);

		this.defaultAutoCommit = autoCommit;
		this.defaultIsolation = isolation;
	}

	public void activateObject(Object object) throws Exception
	{

	}

	/**
	 * Turning off the release flag first makes the close below shut the driver connection, instead
	 * of handing the adapter back through DBConnection.release. That holds while the adapter's
	 * returning flag is on.
	 */
	public void destroyObject(Object object) throws Exception
	{
		if(object==null)
		{
			return;
		}

		if(object instanceof ConnectionAdapter)
		{
			try
			{
				((ConnectionAdapter)object).setRelease(false);
			}
			catch(Exception ex)
			{
				// IGNORE
			}
		}

		if(object instanceof Connection)
		{
			((Connection)object).close();
		}
	}

	/**
	 ******************************************************************************
	 * Return version number.
	 *
	 * @return  version number.
	 ******************************************************************************
	 */
	public String fetchVersion()
	{
		return super.fetchVersion() + ConnectionFactory.class + "=$Revision: 1.1 $\n";
	}

	public Properties getProperties()
	{
		return this.manager.getProperties();
	}

	/**
	 * Returns the raw driver connection, not a ConnectionAdapter. The autocommit and isolation
	 * defaults are set on every new connection.
	 */
	public Object makeObject() throws Exception
	{
		Connection connection = this.manager.createConnection();

		// set autocommit
		connection.setAutoCommit(this.defaultAutoCommit);
		// set transaction isolation
		connection.setTransactionIsolation(this.defaultIsolation);

		return connection;
	}

	public void passivateObject(Object object) throws Exception
	{

	}

	public boolean validateObject(Object object)
	{
		if(object==null)
		{
			return false;
		}

		boolean active = true;

		if(object instanceof Connection)
		{
			Connection conn = (Connection)object;

			try
			{
				active = !conn.isClosed();
			}
			catch(Exception ex)
			{
				Trace.error(this,ex);
			}

			// check validity through reflection
			try
			{
				// isValid is looked up by reflection, and a timeout of 0 means no time limit under
				// JDBC. Any exception here is ignored, leaving the result from isClosed.
				Method met = Connection.class.getMethod("isValid",new Class[] {int.class});
				if(met!=null)
				{
					Boolean result = (Boolean)met.invoke(conn,new Object[] {0});
					if(!result.booleanValue())
					{
						return false;
					}
				}
			}
			catch(Exception ex)
			{
				// IGNORE
			}
		}

		if(object instanceof ConnectionAdapter)
		{
			ConnectionAdapter conn = (ConnectionAdapter)object;

			boolean validateConnection = false;

			// An empty section gives plain variable names. Section "A" gives "A_MAX_EXECUTION",
			// "A_VALIDATE_CONNECTION" and "A_DB_TIMEOUT".
			String section = this.manager.getSection();
			if(!section.equals(""))
			{
				section = section.concat("_");
			}

			int maxexec = DBConnection.MAX_EXECUTION;

			// An unset or non-numeric value falls back to DBConnection.MAX_EXECUTION.
			String maxExecution = (String)GlobalVariable.getVariable(section+"MAX_EXECUTION");
			try
			{
				maxexec = Integer.parseInt(maxExecution);
			}
			catch(Exception ex)
			{
				maxexec = DBConnection.MAX_EXECUTION;
			}

			// check execution counter.
			if(conn.getExecuteCounter()>=maxexec)
			{
				return false;
			}

			String valid = (String)GlobalVariable.getVariable(section+"VALIDATE_CONNECTION");

			// variable readed
			if(valid!=null)
			{
				// Only "true" or "on" in any case, or exactly "1", turns age and autocommit checks
				// on.
				if(valid.equalsIgnoreCase("true")||valid.equalsIgnoreCase("on")||valid.equals("1"))
				{
					validateConnection = true;
				}
			}

			// validate connection parameter from globals
			if(validateConnection)
			{
				Long dbtimeout = null;

				// allow connection timeout
				try
				{
					// Accepts either a Long or text that parses as a long. The value is compared
					// with a millisecond difference, so 600000 rejects adapters created more than
					// ten minutes ago.
					Object value = GlobalVariable.getVariable(section.concat("DB_TIMEOUT"));

					if(value!=null)
					{
						if(value instanceof Long)
						{
							dbtimeout = (Long)value;
						}
						else
						{
							long l = Long.parseLong(value.toString());

							dbtimeout = new Long(l);
						}
					}
				}
				catch(Exception ex)
				{
					// value is not defined in globals ?
				}

				// dbtimeout is not defined
				if(dbtimeout==null)
				{
					// set default value 
					dbtimeout = new Long(DBConnection.DB_TIMEOUT);
				}

				// set timeout connection.
				boolean timeover =false;

				long createtime = conn.getCreateTime();
				long current = System.currentTimeMillis();

				// The age counts from getCreateTime, which setCreateTime can move.
				if((current-createtime)>dbtimeout.longValue())
				{
					// connection time over
					timeover =true;
				}

				Trace.debug(this,"connection time over: "+timeover);

				// connection is timeover
				if(timeover)
				{
					return false;
				}

				// assume status is false
				active = false;

				// test the connection without returning it to the pool.
				try
				{
					// can not return connection to pool
					conn.setRelease(false);

					// test connection wih autocommit status.
					conn.setAutoCommit(false);
					conn.setAutoCommit(this.defaultAutoCommit);

					// can return it to pool.
					conn.setRelease(true);

					// set status true
					active = true;
				}
				catch(Exception ex)
				{
					// print error
					ex.printStackTrace();
				}

				// active is true only if the autocommit calls succeeded. A passing test leaves the
				// connection with the default autocommit and the release flag on.
				Trace.debug(this,"active connection : "+active);
			}
		}

		// ConnectionAdapter implements Connection, so an adapter goes through both checks. An
		// adapter found closed is still reported as usable when validation is off.
		return active;
	}
}
