/*
 * Binds the table testing to a record of ten typed fields and runs insert, update, delete,
 * retrieve and collect against it over a JDBC connection. initialize registers each field's SQL
 * type and maps it to a column of the same name. fetchResult copies a result row into the fields,
 * and assignParameters binds the fields as named statement parameters. retrieve, update and delete
 * set id as the key field before the parent builds their query. main fills a sample record, reads
 * flags, and then copies the record, batches ten inserts, sends it through the transport layer, or
 * executes the action directly.
 */
package com.fs.test;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Map;

public class TestingData extends BeanData {
	/**
	 * The parent initialize runs first, then the table name is set, then each field is registered
	 * before map pairs it with a column name. obtain passes every field name through mapper, so
	 * these pairs decide which source field feeds each setter.
	 */
	protected void initialize () {
		super.initialize ();
		// Set encapsulated table.
		setTable ("testing");
		addSchema ("id", java.sql.Types.INTEGER);
		addSchema ("name", java.sql.Types.VARCHAR);
		addSchema ("surname", java.sql.Types.VARCHAR);
		addSchema ("credit", java.sql.Types.DECIMAL);
		addSchema ("effdate", java.sql.Types.DATE);
		addSchema ("efftime", java.sql.Types.TIME);
		addSchema ("curtime", java.sql.Types.TIMESTAMP);
		addSchema ("trxtime", java.sql.Types.BIGINT);
		addSchema ("age", java.sql.Types.SMALLINT);
		addSchema ("amount", java.sql.Types.FLOAT);
		map ("id", "id");
		map ("name", "name");
		map ("surname", "surname");
		map ("credit", "credit");
		map ("effdate", "effdate");
		map ("efftime", "efftime");
		map ("curtime", "curtime");
		map ("trxtime", "trxtime");
		map ("age", "age");
		map ("amount", "amount");
	}
	public String fetchVersion () {
		// Appends this class and its revision keyword to the parent's version text and ends with a
		// newline.
		return (super.fetchVersion () + TestingData.class + "=$Revision$\n");
	}
	public int getId () {
		return (getInt ("id"));
	}
	public void setId (int newId) {
		setMember ("id", newId);
	}
	public String getName () {
		return (getString ("name"));
	}
	public void setName (String newName) {
		setMember ("name", newName);
	}
	public String getSurname () {
		return (getString ("surname"));
	}
	public void setSurname (String newSurname) {
		setMember ("surname", newSurname);
	}
	public BigDecimal getCredit () {
		return (getBigDecimal ("credit"));
	}
	public void setCredit (BigDecimal newCredit) {
		setMember ("credit", newCredit);
	}
	public Date getEffdate () {
		return (getDate ("effdate"));
	}
	public void setEffdate (Date newEffdate) {
		setMember ("effdate", newEffdate);
	}
	public Time getEfftime () {
		return (getTime ("efftime"));
	}
	public void setEfftime (Time newEfftime) {
		setMember ("efftime", newEfftime);
	}
	public Timestamp getCurtime () {
		return (getTimestamp ("curtime"));
	}
	public void setCurtime (Timestamp newCurtime) {
		setMember ("curtime", newCurtime);
	}
	public long getTrxtime () {
		return (getLong ("trxtime"));
	}
	public void setTrxtime (long newTrxtime) {
		setMember ("trxtime", newTrxtime);
	}
	public int getAge () {
		return (getInt ("age"));
	}
	public void setAge (int newAge) {
		setMember ("age", newAge);
	}
	public float getAmount () {
		return (getFloat ("amount"));
	}
	public void setAmount (float newAmount) {
		setMember ("amount", newAmount);
	}

// Navigation
public boolean obtain (BeanSchemaInterface bean) throws Exception {
	// A null source skips the field copy and goes straight to the parent's obtain.
	if (bean == null)
		return (super.obtain (bean));
	// Each field is looked up in the source under its mapped name and converted with the matching
	// as-method; the filled record is printed before the parent's obtain runs.
	setId (bean.getFieldByName (mapper ("id")).asInt ());
	setName (bean.getFieldByName (mapper ("name")).asString ());
	setSurname (bean.getFieldByName (mapper ("surname")).asString ());
	setCredit (bean.getFieldByName (mapper ("credit")).asBigDecimal ());
	setEffdate (bean.getFieldByName (mapper ("effdate")).asDate ());
	setEfftime (bean.getFieldByName (mapper ("efftime")).asTime ());
	setCurtime (bean.getFieldByName (mapper ("curtime")).asTimestamp ());
	setTrxtime (bean.getFieldByName (mapper ("trxtime")).asLong ());
	setAge (bean.getFieldByName (mapper ("age")).asInt ());
	setAmount (bean.getFieldByName (mapper ("amount")).asFloat ());
	System.out.println (this);
	return (super.obtain (bean));
}

	public void fetchResult (java.sql.ResultSet rs) throws java.sql.SQLException {
		// The parent's fetchResult runs first, then each column is read by name. Under JDBC a SQL
		// NULL in the int, long or float columns comes back as 0, while the object getters return
		// null.
		super.fetchResult (rs);
		setId (rs.getInt ("id"));
		setName (rs.getString ("name"));
		setSurname (rs.getString ("surname"));
		setCredit (rs.getBigDecimal ("credit"));
		setEffdate (rs.getDate ("effdate"));
		setEfftime (rs.getTime ("efftime"));
		setCurtime (rs.getTimestamp ("curtime"));
		setTrxtime (rs.getLong ("trxtime"));
		setAge (rs.getInt ("age"));
		setAmount (rs.getFloat ("amount"));
	}
	protected void assignParameters (ExecuteStatement sql) throws Exception {
		// Returns without binding when no statement was built; otherwise each field is bound under
		// its column name, for both insert and update.
		if (sql == null) return;
		sql.setParameter ("id", getId ());
		sql.setParameter ("name", getName ());
		sql.setParameter ("surname", getSurname ());
		sql.setParameter ("credit", getCredit ());
		sql.setParameter ("effdate", getEffdate ());
		sql.setParameter ("efftime", getEfftime ());
		sql.setParameter ("curtime", getCurtime ());
		sql.setParameter ("trxtime", getTrxtime ());
		sql.setParameter ("age", getAge ());
		sql.setParameter ("amount", getAmount ());
	}
	public int insert (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception {
		// Binds every field and returns the update count from the service connection; the center
		// and log connections and the map are not used here.
		ExecuteStatement sql = createQueryForInsert (serviceConnection);
		assignParameters (sql);
		return (sql.executeUpdate (serviceConnection));
	}
	public int delete (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception {
		// id is made the key before the delete query is built, and only the id parameter is bound.
		setKeyField ("id");
		ExecuteStatement sql = createQueryForDelete (serviceConnection);
		sql.setParameter ("id", this.getId ());
		return (sql.executeUpdate (serviceConnection));
	}
	public int update (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception {
		setKeyField ("id");
		ExecuteStatement sql = createQueryForUpdate (serviceConnection);
		assignParameters (sql);
		return (sql.executeUpdate (serviceConnection));
	}
	public int retrieve (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception {
		// Reads at most one row: the loop breaks after the first, so the result is 0 or 1 even if
		// several rows match.
		setKeyField ("id");
		ExecuteStatement sql = createQueryForRetrieve (serviceConnection);
		java.sql.ResultSet rs;
		int result = 0;
		rs = sql.executeQuery (serviceConnection);
		while (rs.next ()) {
			result ++;
			fetchResult (rs);
			break;
		}
		close (rs);
		return (result);
	}
	/**
	 * Validation returns true for insert, update and delete alike.
	 */
	public boolean validateInsert (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception{
		return (true);
	}
	public boolean validateUpdate (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception{
		return (true);
	}
	public boolean validateDelete (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception{
		return (true);
	}
	public int collect (Connection serviceConnection, Connection centerConnection, Connection logConnection, Map optional) throws Exception{
		// removeAlls runs before the query, and each row becomes a new TestingData added to this
		// record. The return value is the row count, which is 0 for an empty result.
		removeAlls ();
		ExecuteStatement sql = createQueryForCollect (serviceConnection);
		java.sql.ResultSet rs;
		int result = 0;
		rs = sql.executeQuery (serviceConnection);
		while (rs.next ()) {
			result ++;
			TestingData aData = new TestingData ();
			aData.fetchResult (rs);
			add (aData);
		}
		close (rs);
		return (result);
	}
	public void setTable (String tname) {
		super.setTable (tname);
	}
	private void sample () {
	// Fills every field with fixed values or the current time: id 1000, credit 1000, age 20,
	// amount 2300.
	setId (1000);
	setName ("Jane");
	setSurname ("Doe");
	setCredit (new BigDecimal ("1000"));
	setEffdate (new Date (System.currentTimeMillis ()));
	setEfftime (new java.sql.Time (System.currentTimeMillis ()));
	setCurtime (new java.sql.Timestamp (System.currentTimeMillis ()));
	setTrxtime (System.currentTimeMillis ());
	setAge (20);
	setAmount (2300f);
	}
	private void sampleNull () {
	// Keeps id 1000 as the key and sets the object-typed fields to null; trxtime, age and amount
	// are not set here.
	setKeyField ("id");
	setId (1000);
	setName (null);
	setSurname (null);
	setCredit (null);
	setEffdate (null);
	setEfftime (null);
	setCurtime (null);
	}
	public static void main (String[] args) {
	// These flags select the run mode; if both are given, statement wins because it is checked
	// first.
	boolean transport = false;
	boolean statement = false;
	try {
	GlobalBean fsGlobalBean = new GlobalBean ();
	fsGlobalBean.setFsProg ("sample");
	fsGlobalBean.setFsVar ("fsUser", "testuser");
	fsGlobalBean.setFsAction ("retrieve");
	TestingData data = new TestingData ();
	data.sample ();
	// With no arguments, the usage text is printed instead.
	if (args.length > 0) {
	int isz = args.length;
	// Value flags read the next argument if present; non-numeric text for -key or -credit throws
	// NumberFormatException, which the outer catch prints.
	for (int i = 0; i < isz; i++) {
	String para = args[i];
	if (para.equalsIgnoreCase ("-ms")) {
	if (args.length > i+1)
	fsGlobalBean.setFsSection (args[i+1]);
	} else if (para.equalsIgnoreCase ("-u")) {
	if (args.length > i+1)
	fsGlobalBean.setFsVar ("fsUser", args[i+1]);
	} else if (para.equalsIgnoreCase ("-p")) {
	if (args.length > i+1)
	fsGlobalBean.setFsProg (args[i+1]);
	} else if (para.equalsIgnoreCase ("-act")) {
	if (args.length > i+1)
	fsGlobalBean.setFsAction (args[i+1]);
	} else if (para.equalsIgnoreCase ("-key")) {
	if (args.length > i+1)
	data.setId (Integer.parseInt (args[i+1]));
	} else if (para.equalsIgnoreCase ("-credit")) {
	if (args.length > i+1)
	data.setCredit (new BigDecimal (args[i+1]));
	} else if (para.equalsIgnoreCase ("-name")) {
	if (args.length > i+1)
	data.setName (args[i+1]);
	} else if (para.equalsIgnoreCase ("-tran")) {
	transport = true;
	} else if (para.equalsIgnoreCase ("-stm")) {
	statement = true;
	} else if (para.equalsIgnoreCase ("-testnull")) {
	// Resets the record and applies the null variant, so an earlier -key or -name is overwritten
	// with id 1000 and a null name.
	data.reset ();
	data.sampleNull ();
	}
	}
	// The timer starts after argument parsing, so the reported time covers only the chosen mode.
	long st1 = System.currentTimeMillis ();
	// Action retain copies data into a new record, prints both, and returns before any connection
	// is opened.
	if ("retain".equals (fsGlobalBean.getFsAction ()) == true) {
	TestingData ex = new TestingData ();
	ex.retain (data);
	System.out.println ("data = " + data);
	System.out.println ("retain = " + ex);
	return;
	}
	if (statement == true) {
	Connection connection = BeanData.getNewConnection (fsGlobalBean.getFsSection (), false);
	// The insert statement is prepared once and reused: the ten passes set id to 1 through 10,
	// bind the fields and add a batch entry, so rows.length is 10.
	java.sql.PreparedStatement ps = data.prepareInsertStatement (connection);
	data.init (fsGlobalBean);
	for (int i = 0; i < 10; i++) {
	data.setId (i+1);
	data.assignInsertParameters (ps);
	ps.addBatch ();
	}
	int[] rows = ps.executeBatch ();
	long st2 = System.currentTimeMillis ();
	System.out.println ("effected " + rows.length + " rows. response time " + (st2 - st1) + " msecs.");
	return;
	} else if (transport == true) {
	// After transport, effectedTransactions supplies the row count that is printed.
	TheTransportor.transport (fsGlobalBean, data);
	long st2 = System.currentTimeMillis ();
	int rows = data.effectedTransactions ();
	System.out.println ("effected " + rows + " rows. response time " + (st2 - st1) + " msecs.");
	return;
	}
	// Default mode: init receives the GlobalBean, then execute gets the same connection three
	// times and a null map.
	Connection connection = BeanData.getNewConnection (fsGlobalBean.getFsSection (), false);
	data.init (fsGlobalBean);
	int rows = data.execute (connection, connection, connection, null);
	System.out.println ("effected " + rows + " rows.");
	System.out.println ("----------------------------------------");
	System.out.println (data);
	System.out.println ("----------------------------------------");
	Enumeration en = data.childElements ();
	if (en != null) {
	while (en.hasMoreElements ()) {
	System.out.println (en.nextElement ());
	}
	}
	return;
	}
	System.out.println ("USAGE : " + TestingData.class);
	System.out.println ("\t-ms\tprivate db section");
	System.out.println ("\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
	System.out.println ("\t-key key field value");
	} catch (Exception ex) {
	ex.printStackTrace ();
	// For a SQLException, the vendor error code is printed after the stack trace.
	if (ex instanceof SQLException)
	System.out.println ("ERROR CODE : " + ((SQLException) ex).getErrorCode ());
	}
	}
}
