/*
 * Binds a BeanData to one database table and moves rows between it and JDBC. Callers describe
 * columns with addSchema, fill values through the typed setters, which all store through
 * setMember, and mark key fields. Insert, update, delete and retrieve then build an
 * ExecuteStatement with inherited createQueryFor methods, pass it to the empty beforeUpdate or
 * beforeQuery hook that subclasses may override, and run it. Update, delete and retrieve return 0
 * without a statement while no keys are set. collect loads every matching row into fresh
 * collect-class instances, fetchResult copies one row into members by SQL type, and obtain copies
 * schema and values from another bean.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.EnquiryStatement;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.Trace;
import com.fs.interfaces.RelatableInterface;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

public class BeanTable extends BeanData{

  /**
   * Class used for the rows loaded by collect; null means collectClass() answers the runtime class
   * of this bean, so a subclass collects instances of itself.
   */
  private Class<? extends BeanData> collectionClass=null;
  /**
   * Defaults to false, so update(conn) and createQueryForUpdate(conn) pass notNull as true until
   * setNullable(true) is called.
   */
  private boolean nullable=false;

  /**
   * Construct a BeanTable
   */
  public BeanTable() {
    super();
    init();
  }

  /**
   * @param parent
   */
  public BeanTable(RelatableInterface parent) {
    super(parent);
    init();
  }

  /**
   * @param parent
   * @param table
   */
  public BeanTable(RelatableInterface parent, String table) {
    super(parent);
    // The table is set before init, which only switches data labeling off.
    setTable(table);
    init();
  }

  /**
   * Construct a BeanTable
   * 
   * @param table  Database Table Name
   */
  public BeanTable(String table) {
    super();
    setTable(table);
    init();
  }

    /**
   * @param args
   */
  public static void main(String[] args) {

    // Runs a full cycle against table tas: schema, values and two key fields are set, then the row
    // is deleted by key, inserted, updated with a new value and read back, each step printing its
    // row count.
    try{
      Connection conn=DBConnection.getConnection();
      BeanTable addrbean=new BeanTable();
      addrbean.setTable("tas");
      addrbean.addSchema("mktid",java.sql.Types.VARCHAR);
      addrbean.addSchema("share",java.sql.Types.VARCHAR);
      addrbean.addSchema("bond",java.sql.Types.VARCHAR);
      addrbean.addSchema("value",java.sql.Types.DECIMAL);
      addrbean.addSchema("unit",java.sql.Types.DECIMAL,true);
      addrbean.setString("mktid","TOUCH");
      addrbean.setString("share","BT");
      addrbean.setString("bond","TOS");
      addrbean.setBigDecimal("value",new BigDecimal(12345));
      addrbean.setBigDecimal("unit",new BigDecimal(1200));
      // Keys are set after the values but before delete, because delete, update and retrieve each
      // return 0 while keys() is empty.
      addrbean.setKeyField("mktid");
      addrbean.setKeyField("share");
      int rows=addrbean.delete(conn);
      System.out.println("delete effected "+rows+" rows.");
      rows=addrbean.insert(conn);
      System.out.println("insert effected "+rows+" rows.");
      addrbean.setBigDecimal("value",new BigDecimal(55000));
      rows=addrbean.update(conn);
      System.out.println("update effected "+rows+" rows.");
      rows=addrbean.retrieve(conn);
      System.out.println("retrieve effected "+rows+" rows.");
    }catch(Throwable ex){
    	ex.printStackTrace();
    	// For a SQLException the vendor error code is printed as well as the stack trace.
    	if(ex instanceof SQLException){
    		System.out.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
    	}
    }
  }

  /**
   * Initiate the BeanTable
   */
  private void init(){
    // With labeling off, fetchResult and obtain keep JDBC column names even where a column label
    // differs; after setDataLabeled(true), a non-blank label that differs from the name replaces
    // it.
    setDataLabeled(false);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#beforeQuery(java.sql.Connection, com.fs.bean.misc.ExecuteStatement)
   */
  protected void beforeQuery(Connection conn,ExecuteStatement statement)throws Exception{ }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#beforeUpdate(java.sql.Connection, com.fs.bean.misc.ExecuteStatement)
   */
  protected void beforeUpdate(Connection conn,ExecuteStatement statement)throws Exception{ }

  /**
   * Treat as object and implement dispose method
   * 
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    // Runs dispose when the object is finalized, clearing collectionClass before BeanData's own
    // disposal.
    dispose();
    super.finalize();
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(com.fs.bean.gener.BeanField)
   */
  public void addSchema(BeanField field){
    super.addSchema(field);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(java.lang.String, int)
   */
  public void addSchema(String schema,int type){
    super.addSchema(schema, type);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(java.lang.String, int, boolean)
   */
  public void addSchema(String schema,int type,boolean calfield){
    super.addSchema(schema, type, calfield);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(java.lang.String, int, java.lang.String)
   */
  public void addSchema(String schema,int type,String label){
    super.addSchema(schema, type, label);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(java.lang.String, int, java.lang.String, boolean)
   */
  public void addSchema(String schema,int type,String label, boolean calfield){
    super.addSchema(schema, type, label, calfield);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#addSchema(java.lang.String, int, java.lang.String, boolean, boolean)
   */
  public void addSchema(
  		String schema,
			int type,
			String label, 
			boolean calfield,
			boolean isKey
	){
    super.addSchema(schema, type, label, calfield, isKey);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.gener.BeanSchemaInterface#collect(java.sql.Connection)
   */
  public int collect(Connection conn) throws Exception {
    // Takes its class from collectClass(), so this form needs no setup beyond the table and
    // schema.
    return collect(conn, collectClass());
  }

  /**
   * Load all matching rows, one new instance of collectClass per row.
   */
  public int collect(Connection conn, Class<? extends BeanData> collectClass) throws Exception {
    // A null connection or class returns 0 before removeAlls runs, so children already held stay
    // in place.
    if(conn==null){
      return 0;
    }
    if(collectClass==null){
      return 0;
    }
    Trace.debug(this,"collection class : "+collectClass);
    int result=0;
    // removeAlls runs before the statement is built, so it takes effect even if building or
    // running the query then throws.
    removeAlls();
    ExecuteStatement stmt=createQueryForCollect(conn);
    // The hook receives the statement before it runs; the empty default here leaves it unchanged.
    beforeQuery(conn,stmt);
    ResultSet rs=stmt.executeQuery(conn);
    // result counts rows, one new child each: three matching rows give three added beans and a
    // return value of 3.
    while(rs.next()){
    	result++;
      // newInstance needs an accessible no-argument constructor in the collect class; without one
      // it throws and the loop stops.
      BeanData coll=(BeanData)collectClass.newInstance();
      // A child without its own schema shares this bean's meta data and gets a copy of its
      // mapping.
      if(coll.meta.getColumnCount()<=0){
      	// The meta object itself is shared, not copied, so changes made to that schema object
      	// through either bean are seen by both.
      	coll.meta=this.meta;
      	coll.maphat=new Hashtable<String,String>(this.maphat);
      }
      coll.fetchResult(rs);
      add(coll);
    }
    close(rs);
    return result;
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#collectClass()
   */
  public Class<? extends BeanData> collectClass() {
    return (collectionClass==null)?getClass():collectionClass;
  }
  
  /**
   * @param clazz
   */
  public void collectClass(Class<? extends BeanData> clazz){
    this.collectionClass=clazz;
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#createEnquiry(java.sql.Connection)
   */
  public EnquiryStatement createEnquiry(Connection conn) throws Exception {
    return createEnquiry(conn, collectClass(), null);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#createQueryForUpdate(java.sql.Connection)
   */
  public ExecuteStatement createQueryForUpdate(Connection conn) throws Exception {
    return createQueryForUpdate(conn, !isNullable());
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#delete(java.sql.Connection)
   */
  public int delete(Connection conn) throws Exception {
  	if(keys()==null){
  		return 0;
  	}
  	if(keys().isEmpty()){
  		return 0;
  	}
  	ExecuteStatement stmt=createQueryForDelete(conn);
  	beforeUpdate(conn,stmt);
    return stmt.executeUpdate(conn);
  }

  /**
   * Dispose all members in this BeanTable
   */
  public void dispose(){
    collectionClass=null;
    super.dispose();
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#fetchResult(java.sql.ResultSet)
   */
  public void fetchResult(ResultSet rs) throws SQLException{
    // BeanData's own fetchResult runs first; the loop below then sets members from the row through
    // the typed setters.
    super.fetchResult(rs);
    ResultSetMetaData met=getMetaData();
    // Without a schema, or with an empty one, the result set's own metadata drives the loop so
    // every returned column is copied; with a schema, only its columns are read, by name.
    if(met==null){
      met=rs.getMetaData();
    }else if(met.getColumnCount()<=0){
      met=rs.getMetaData();
    }
    int isz=met.getColumnCount();
    for(int i=0;i<isz;i++){

      // JDBC column indexes are 1-based, hence i+1 while i runs from 0.
      String colname=met.getColumnName(i+1);
      // A label replaces the column name only when labeling is on, the label is not blank and it
      // differs from the name.
      if(isDataLabeled()){
        String label=met.getColumnLabel(i+1);
        if(label!=null && label.trim().length()>0){
          if(!colname.equals(label)){
            colname=label;
          }
        }
      }

      // Calculated fields are skipped, so their current member values survive the fetch.
      if(!isCalField(colname)){
        int coltype=met.getColumnType(i+1);
        if(colname!=null){
          try{
          switch(coltype){
            // Each SQL type picks a getter; BLOB goes through streamToString, CLOB through
            // readerToString, and LONGVARBINARY and any unlisted type are read with getString.
            case java.sql.Types.BIGINT:{
              // JDBC returns 0 for an SQL NULL from getLong, getInt, getDouble and getFloat, and
              // false from getBoolean, so these members never hold null, while DECIMAL, string,
              // date and time columns keep null.
              setLong(colname,rs.getLong(colname));
              break;
            }
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:{
              setInt(colname,rs.getInt(colname));
              break;
            }
            case java.sql.Types.BLOB:{
              setString(colname,streamToString(rs, colname));
              break;
            }
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:{
              setBigDecimal(colname,rs.getBigDecimal(colname));
              break;
            }
            case java.sql.Types.BIT:{
              setBoolean(colname,rs.getBoolean(colname));
              break;
            }
            case java.sql.Types.DOUBLE:{
              setDouble(colname,rs.getDouble(colname));
              break;
            }
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:{
              setFloat(colname,rs.getFloat(colname));
              break;
            }
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:{
              setString(colname,rs.getString(colname));
              break;
            }
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.LONGVARCHAR:{
              setString(colname,rs.getString(colname));
              break;
            }
            case java.sql.Types.DATE:{
              setDate(colname,rs.getDate(colname));
              break;
            }
            case java.sql.Types.TIME:{
              setTime(colname,rs.getTime(colname));
              break;
            }
            case java.sql.Types.TIMESTAMP:{
              setTimestamp(colname,rs.getTimestamp(colname));
              break;
            }
            case java.sql.Types.CLOB:{
              setString(colname,readerToString(rs, colname));
              break;
            }
            default:{
              setString(colname,rs.getString(colname));
            }
          }
          }catch(SQLException ex){
          	// The new exception keeps only the message with the column appended, so "Invalid
          	// number" becomes "Invalid number (amount)"; the SQL state, error code and cause of
          	// the original are not carried over.
          	throw new SQLException(ex.getMessage()+" ("+colname+")");
          }
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#fetchVersion()
   */
  public String fetchVersion(){
    return super.fetchVersion()+BeanTable.class+"=$Revision: 1.4 $\n";
  }

  /**
   * @param set
   * @throws Exception
   */
  public void initNumericValue(BigDecimal set)throws Exception{
    // A missing schema or a null value leaves every member unchanged.
    if(meta==null){
      return;
    }
    if(set==null){
      return;
    }
    // Walks schema columns 1..n and sets each one whose field reports isNumeric to the same value,
    // for example BigDecimal.ZERO to reset every amount; other columns are left alone.
    int isz=meta.getColumnCount();
    for(int i=0;i<isz;i++){
      BeanFieldInterface bf=meta.getColumn(i+1);
      if(bf!=null){
        if(bf.isNumeric()){
          setBigDecimal(bf.getName(),set);
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#insert(java.sql.Connection)
   */
  public int insert(Connection conn) throws Exception {
  	// Unlike update, delete and retrieve, insert runs without checking for keys.
  	ExecuteStatement stmt=createQueryForInsert(conn);
  	beforeUpdate(conn,stmt);
    return stmt.executeUpdate(conn);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.gener.BeanSchemaInterface#isCalField(java.lang.String)
   */
  public boolean isCalField(String fieldName) {
    return super.isCalField(fieldName);
  }

  /**
   * @return the nullable
   */
  public boolean isNullable() {
    return nullable;
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#map(java.lang.String, java.lang.String)
   */
  public void map(String fieldName, String mapTo) {
    super.map(fieldName, mapTo);
  }

  /**
   * Copy the table name, meta data and values of another BeanData
   */
  public boolean obtain(BeanData bean)throws Exception{
    // A null source returns false and changes nothing.
    if(bean==null){
      return false;
    }
    this.setTable(bean.getTable());
    // The schema is cloned, while the value table is new but holds the same value objects as the
    // source; this bean's maphat mapping is left as it was.
    this.meta=(BeanMetaData)bean.meta.clone();
    datahat=new Hashtable<>();
    datahat.putAll(bean.datahat);
    return true;
  }

  /* (non-Javadoc)
   * @see com.fs.bean.gener.BeanSchemaInterface#obtain(com.fs.bean.gener.BeanSchemaInterface)
   */
  public boolean obtain(BeanSchemaInterface bean) throws Exception {
    if(bean==null){
      // A null source is passed straight to BeanData's obtain.
      return super.obtain(bean);
    }
    // This bean's own schema wins when it has columns; only when it has none, or an empty one, is
    // the source's BeanMetaData copied in and each column mapped to its own name.
    ResultSetMetaData met=getMetaData();
    if(met==null){
      met=bean.getMetaData();
      if(bean.getMetaData() instanceof BeanMetaData){
        if(meta==null){
          meta=new BeanMetaData();
        }
        meta.clear();
        meta.addAll((BeanMetaData)bean.getMetaData());
        int isz=met.getColumnCount();
        for(int i=0;i<isz;i++){
          String colname=met.getColumnName(i+1);
          if(colname!=null){
            this.map(colname,colname);
          }
        }
      }
    }else if(met.getColumnCount()<=0){
      met=bean.getMetaData();
      if(bean.getMetaData() instanceof BeanMetaData){
        if(meta==null){
          meta=new BeanMetaData();
        }
        meta.clear();
        meta.addAll((BeanMetaData)bean.getMetaData());
        int isz=met.getColumnCount();
        for(int i=0;i<isz;i++){
          String colname=met.getColumnName(i+1);
          if(colname!=null){
            this.map(colname,colname);
          }
        }
      }
    }
    // An fsTable property on the source overrides the table name.
    if(bean.getProperties()!=null){
      String table=bean.getProperties().getProperty("fsTable");
      if(table!=null){
        this.setTable(table);
      }
    }

    // Copies one value per column of met, reading from the source field named by mapper(colname)
    // when that is non-null, else by colname itself.
    if(met!=null){
      int isz=met.getColumnCount();
      for(int i=0;i<isz;i++){
        String colname=met.getColumnName(i+1);

        if(isDataLabeled()){
          String label=met.getColumnLabel(i+1);
          if(label!=null && label.trim().length()>0){
            if(!colname.equals(label)){
              colname=label;
            }
          }
        }

        int coltype=met.getColumnType(i+1);
        if(colname!=null){
          // Columns the schema flags as keys are registered through setKeyField as well.
          if(meta.isKeyField(colname)){
          	setKeyField(colname);
          }
          // BLOB has no case here, so it falls to default and is read with asString, as are BINARY
          // and VARBINARY.
          switch(coltype){
            case java.sql.Types.BIGINT:{
              setLong(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asLong());
              break;
            }
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:{
              setInt(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asInt());
              break;
            }
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:{
              setString(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asString());
              break;
            }
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:{
              setBigDecimal(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asBigDecimal());
              break;
            }
            case java.sql.Types.BIT:{
              setBoolean(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asBoolean());
              break;
            }
            case java.sql.Types.DOUBLE:{
              setDouble(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asDouble());
              break;
            }
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:{
              setFloat(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asFloat());
              break;
            }
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:{
              setString(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asString());
              break;
            }
            case java.sql.Types.LONGVARCHAR:{
              setString(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asString());
              break;
            }
            case java.sql.Types.DATE:{
              setDate(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asDate());
              break;
            }
            case java.sql.Types.TIME:{
              setTime(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asTime());
              break;
            }
            case java.sql.Types.TIMESTAMP:{
              setTimestamp(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asTimestamp());
              break;
            }
            case java.sql.Types.CLOB:{
              setString(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asString());
              break;
            }
            default:{
            	setString(colname,bean.getFieldByName(mapper(colname)==null?colname:mapper(colname)).asString());
            }
          }
        }
      }
    }
    // BeanData's obtain runs last, after all values have been set.
    return super.obtain(bean);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#retrieve(java.sql.Connection)
   */
  public int retrieve(Connection conn) throws Exception {
  	// Without keys it returns 0 and issues no query.
  	if(keys()==null){
  		return 0;
  	}
  	if(keys().isEmpty()){
  		return 0;
  	}
  	int result=0;
    ExecuteStatement stmt=createQueryForRetrieve(conn);
    beforeQuery(conn,stmt);
  	ResultSet rs=stmt.executeQuery(conn);
    // Only the first row the driver returns is fetched even if several match, so the result is 1
    // or 0; two rows sharing the key values still give 1.
    if(rs.next()){
    	result++;
  		fetchResult(rs);
  	}
  	close(rs);
    return result;
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setBigDecimal(String fieldName,BigDecimal value){
  	// Each typed setter stores through setMember; primitive arguments are boxed, so setInt("qty",
  	// 5) stores an Integer 5.
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setBigInteger(String fieldName,BigInteger value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setBoolean(String fieldName,boolean value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setByte(String fieldName,byte value){
  	setMember(fieldName, value);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#setCalField(java.lang.String, boolean)
   */
  public void setCalField(String fieldName, boolean value) {
  	super.setCalField(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setDate(String fieldName,Date value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setDouble(String fieldName,double value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setFloat(String fieldName,float value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setInt(String fieldName,int value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setLong(String fieldName,long value){
  	setMember(fieldName, value);
  }

  /**
   * @param nullable the nullable to set
   */
  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setShort(String fieldName,short value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setString(String fieldName,String value){
  	setMember(fieldName, value);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#setTable(java.lang.String)
   */
  public void setTable(String table){
    super.setTable(table);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setTime(String fieldName,Time value){
  	setMember(fieldName, value);
  }

  /**
   * Inherit from com.fs.bean.ctrl.BeanData
   * @param fieldName
   * @param value
   */
  public void setTimestamp(String fieldName,Timestamp value){
  	setMember(fieldName, value);
  }

  /* (non-Javadoc)
   * @see com.fs.bean.ctrl.BeanData#update(java.sql.Connection)
   */
  public int update(
  		Connection conn
	) throws Exception {
  	// Delegates with notNull set to !nullable, so a bean left at the default calls update(conn,
  	// true).
  	return update(conn, !isNullable());
  }

  /**
   * @param conn
   * @param notNull
   * @throws Exception
   */
  public int update(
  		Connection conn, 
			boolean notNull
	) throws Exception {
  	// Both a null and an empty key map return 0 before any statement is built.
  	if(keys()==null){
  		return 0;
  	}
  	if(keys().isEmpty()){
  		return 0;
  	}
  	ExecuteStatement stmt=createQueryForUpdate(conn, notNull);
  	beforeUpdate(conn,stmt);
    return stmt.executeUpdate(conn);
  }
}
