package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Database content of audit
 *
 * @see Trace
 */
public class DBAuditLogger extends DBContent{
	/** Random tag */
	public static java.util.Random random = new java.util.Random(System.currentTimeMillis());
	
	/** Owner name */
	private String owner = null;
	/** Process name */
	private String process = null;
	/** Action name */
	private String action = null;
	/** Audit content */
	private String content = null;
	/** Transaction time */
	private long trxtime = 0L;
	/** Key id */
	private String keyid = null;
	/** Table name */
	private String tablename = "ladm";
	/** Logging status */
	private boolean logging = true;
	/** Sequence number */
	private int seqno = 0;
	
	/**
	 * Construct a DBAuditLogger and 'ladm' as table name.
	 */
	public DBAuditLogger(){
		this("ladm");
	}
	
	/**
	 * Construct a DBAuditLogger.
	 *
	 * @param tablename the table for audit
	 */
	public DBAuditLogger(String tablename){
		super();
		setTableName(tablename);
	}
	
	/**
	 * Finalize this resources
	 * 
	 * @throws Throwable Some Exception
	 */
	protected void finalize() throws Throwable{
		dispose();
		super.finalize();
	}
	
	/**
	 * Clear some resources this class
	 */
	public void dispose(){
		owner = null;
		process = null;
		action = null;
		content = null;
		keyid = null;
		tablename = null;
		
		super.dispose();
	}
	
	/**
	 * Implementation of int execute(Connection connection) 
	 * 
	 * @exception SQLException connection get the exception when attempt to write audit
	 * @see DBContent#execute(java.sql.Connection connection)
	 */
	public int execute(Connection connection) throws SQLException{
		return this.insert(connection);
	}
	
	/**
	 * Getter: action
	 *
	 * @return action
	 */
	public String getAction(){
		return this.action;
	}
	
	/**
	 * Getter: audit content
	 *
	 * @return audit content
	 */
	public String getContent() {
		return this.content;
	}
	
	/**
	 * Getter: key id
	 *
	 * @return key id
	 */
	public String getKey(){
		if (keyid == null)
			return System.currentTimeMillis() + "-" + Math.abs(random.nextLong());
		else
			return keyid;
	}
	
	/**
	 * Getter: owner
	 *
	 * @return owner
	 */
	public String getOwner(){
		return this.owner;
	}
	
	/**
	 * Getter: process
	 *
	 * @return process
	 */
	public String getProcess(){
		return this.process;
	}
	
	/**
	 * Getter: sequence number
	 *
	 * @return sequence number
	 */
	public int getSeqno(){
		return this.seqno;
	}
	
	/**
	 * Getter: table name
	 *
	 * @return table name
	 */
	public String getTableName() {
		return tablename;
	}
	
	/**
	 * Getter: transaction time
	 *
	 * @return trx time
	 */
	public long getTime(){
		return this.trxtime;
	}
	
	/**
	 * Insert to the current time.
	 *
	 * @param	connection	connection
	 * @return	the number of rows affected
	 * @exception SQLException connection get the exception when attempt to write audit
	 */
	public int insert(Connection connection) throws SQLException{
		return insert(connection, System.currentTimeMillis());
	}
	
	/**
	 * Insert to a given time.
	 *
	 * @param	connection	connection
	 * @param	curtime	the given time
	 * @return	the number of rows affected
	 * @exception SQLException connection get the exception when attempt to write audit
	 */
	public int insert(Connection connection, long curtime) throws SQLException{
		java.sql.Timestamp timestamp = new java.sql.Timestamp(curtime);
		// The table name is joined into the SQL text unescaped, since placeholders can only bind
		// values, not table names.
		StringBuilder sql = new StringBuilder("insert into ".concat(getTableName()).concat(" "));
		
		sql.append("(keyid,curtime,trxtime,edittime,owner,process,action,seqno,contents) values(?,?,?,?,?,?,?,?,?)");
		
		// The statement is closed before this method returns, whether or not the update succeeds.
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		try {
		
		ps.setString(1, this.getKey());
		// curtime is written twice, as epoch milliseconds and as a timestamp; trxtime stays 0
		// unless setTime was called.
		ps.setLong(2, curtime);
		ps.setLong(3, this.getTime());
		ps.setTimestamp(4, timestamp);
		ps.setString(5, this.getOwner());
		ps.setString(6, this.getProcess());
		ps.setString(7, this.getAction());
		ps.setInt(8, this.getSeqno());
		ps.setString(9, this.getContent());
		
		return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Get logging status.
	 *
	 * @return	logging status <i>true</i> if it will be logging
	 */
	public boolean isLogging(){
		return this.logging;
	}
	
	/**
	 * Setter: action
	 *
	 * @param	action	action
	 */
	public void setAction(String action){
		this.action = action;
	}
	
	/**
	 * Setter: content
	 *
	 * @param	content	audit content
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Setter: audit key
	 *
	 * @param	key	audit key
	 */
	public void setKey(String key){
		keyid = key;
	}
	
	/**
	 * Setter: logging status
	 *
	 * @param	log	logging status <i>true</i> to indicate it should be logging to database
	 */
	public void setLogging(boolean log){
		this.logging = log;
	}
	
	/**
	 * Setter: owner
	 *
	 * @param	owner	owner
	 */
	public void setOwner(String owner){
		this.owner = owner;
	}
	
	/**
	 * Setter: process
	 *
	 * @param	process	process
	 */
	public void setProcess(String process){
		this.process = process;
	}
	
	/**
	 * Setter: sequence number
	 *
	 * @param	seqno	sequence number
	 */
	public void setSeqno(int seqno){
		this.seqno = seqno;
	}
	
	/**
	 * Setter: table name
	 *
	 * @param	tablename	table name
	 */
	public void setTableName(String tablename) {
		this.tablename = tablename;
	}
	
	/**
	 * Setter: transaction time
	 *
	 * @param time transaction time
	 */
	public void setTime(long time){
		this.trxtime = time;
	}
}
