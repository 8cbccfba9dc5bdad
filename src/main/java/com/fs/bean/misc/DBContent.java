package com.fs.bean.misc;

import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A content row kept by a ConnectionAdapter and written to the database at commit.
 *
 * @see ConnectionAdapter#addContent(DBContent)
 */
public abstract class DBContent extends VersionAdapter {
	/**
	 * A subclass is filled through the setters, then execute runs it at commit on the connection
	 * it is given.
	 */
	public DBContent() {
		super();
	}
	/**
	 * Writes the content on the given connection and returns the row count.
	 */
	public abstract int execute(Connection connection) throws SQLException;
	public abstract String getOwner();
	public abstract void setContent(String content);
	public abstract void setLogging(boolean logging);
	public abstract void setOwner(String owner);
	public abstract void setProcess(String process);
	public abstract void setSeqno(int seqno);
	public abstract void setTime(long time);
}
