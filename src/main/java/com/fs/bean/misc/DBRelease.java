/*
 * Returns one connection to its section's pool on its own thread at maximum priority, so
 * DBPool.release can return at once. run calls DBConnection.returning repeatedly, printing each
 * exception, until a call completes without throwing, then clears its connection and section
 * references and stops its own thread.
 */
package com.fs.bean.misc;

import com.fs.dev.bean.ThreadAdapter;
import com.fs.interfaces.VersionInterface;

import java.sql.Connection;

/**
 * Release connection to pool use separate thread
 */
public class DBRelease extends ThreadAdapter implements VersionInterface {
	private Connection connection = null;
	private String section = null;

	public DBRelease(Connection connection, String section) {
		super("DBRelease-Thread");
		this.connection = connection;
		this.section = section;
		setPriority(Thread.MAX_PRIORITY);
	}

	protected void finalize() throws Throwable {
		connection = null;
		section = null;
		super.finalize();
	}

	public String fetchVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append(DBRelease.class).append("=$Revision: 1.2 $\n");
		return (sb.toString());
	}

	/**
	 * release connection to pool, retrying until it succeeds
	 */
	public void run()
	{
		boolean success = false;

		while(!success)
		{
			try
			{
				DBConnection.returning(connection, section);
				success = true;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		connection = null;
		section = null;
		interrupt();
		stop();
	}
}
