package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.AlterEvent;
import com.fs.bean.misc.AlterKeyInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.QueryConfig;
import com.fs.bean.misc.QueryFactory;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The Beandata process is used to processing the data in the database associated with the columns
 * stored inside bean. It provides methods to create schema of the data, to perform CRUD actions such as retrieve, insert, delete,
 * update, process and other actions (@see QueryConfig
 * , {@link com.fs.bean.misc.QueryFactory}, {@link com.fs.bean.misc.KnSQL}), to create connection ({@link #getNewConnection(String)
 * }, {@link #getNewConnection(String, boolean)}) to do process.
 */
public class BeanDataProcess extends BeanDataControl
    implements AlterKeyInterface {
  private BeanFilterListener listener = null;

  private Map<String, String> keys = new Hashtable<String, String>(); // list of the primary key fields
  private transient Map<String, Object> transientVar = null; // transient variables
  private transient Map<String, ExecuteStatement> sqlmap = new Hashtable<String, ExecuteStatement>();
  private transient QueryConfig qryconfig = null; // the query config used for caching sql statement
  private AlterKeyInterface alterInterface = null;
  private transient boolean updateNotNull = false; // notNull of the last prepareUpdateStatement

    public BeanDataProcess() {
    super();
  }
  
  public BeanDataProcess(RelatableInterface parent) {
	    super(parent);
	  }

  /**
   * Return the user name of current account
   *
   * @return String
   */
  public static String getCurrentUser() {
    return System.getProperty("user.name");
  }

  /**
   * Create and return a new, non-pooled database connection named section which is never
   * released by the adapter
   *
   * @param section String
   * @throws Exception
   * @return Connection
   */
  public static Connection getNewConnection(String section) throws Exception {
    return getNewConnection(section, false);
  }

  /**
   * Create and return a new database connection named section. If pool is true the connection
   * is taken from the connection pool, otherwise a new connection is opened from the
   * section's settings and is never released by the adapter
   *
   * @param section String
   * @param pool - use connection pool
   * @throws Exception
   * @return Connection
   */
  public static Connection getNewConnection(String section, boolean pool) throws Exception {
    if (pool) {
      return DBConnection.getConnection(section);
    }

    // Settings keys are "<section>_USER" and so on, or just "USER" when section is null or empty.
    // For example, section "db" reads "db_USER", "db_PASSWORD", "db_URL" and "db_DRIVER".
    String user = (String) GlobalVariable.getVariable( (section == null || section.length() <= 0 ?
        "" : section.concat("_")).concat("USER"));
    String password = (String) GlobalVariable.getVariable( (section == null || section.length() <= 0 ?
        "" : section.concat("_")).concat("PASSWORD"));
    String url = (String) GlobalVariable.getVariable( (section == null || section.length() <= 0 ?
        "" : section.concat("_")).concat("URL"));
    String driver = (String) GlobalVariable.getVariable( (section == null || section.length() <= 0 ?
        "" : section.concat("_")).concat("DRIVER"));

    // When section is null, concat(section) itself throws NullPointerException, so a null section
    // with a missing setting never reaches this SQLException.
    if (driver == null)
      throw new SQLException("Driver name is not specified (".concat(section).concat(")"));
    if (user == null)
      throw new SQLException("User is not specified (".concat(section).concat(")"));
    if (password == null)
      throw new SQLException("Password is not defined (".concat(section).concat(")"));
    if (url == null)
      throw new SQLException("URL is not specified (".concat(section).concat(")"));

    // Loads the driver class by name so older JDBC drivers register with DriverManager before the
    // connection is opened.
    Class.forName(driver);

    // The password is left out of these properties, so it does not appear in the Trace output.
    Properties p = new Properties();
    p.put("driver", driver);
    p.put("user", user);
    p.put("url", url);

    Trace.info(p);
    ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url, user,
        password), section, p);
    // setRelease(false) marks this direct connection as not handed back to a pool; the caller is
    // responsible for closing it.
    adapter.setRelease(false);
    return adapter;
  }

  ExecuteStatement fetchQuery(String key) {
    if (key == null) {
      return null;
    }
    // Entries in sqlmap are taken to be KnSQL. A different ExecuteStatement stored under this key
    // would throw ClassCastException here.
    KnSQL result = (KnSQL) sqlmap.get(key);
    if (result != null) {
      // A clone is returned so the caller can set parameters without changing the cached copy held
      // in sqlmap.
      return (KnSQL) result.clone();
    }
    return result;
  }

  ExecuteStatement fetchQuery(String rootKey, Connection connection, ExecuteStatement sql) {
    String alterKey = GlobalConfig.getDataSource(connection);

    // The lookup key is rootKey alone when the connection has no data source; otherwise it is
    // "rootKey.dialect", and rootKey is passed as well.
    ExecuteStatement result = getQueryConfig().getStatement(getClass().getName(),
        alterKey == null ? rootKey : rootKey.concat(".").concat(alterKey), rootKey, sql);

    if (result instanceof KnSQL) {
      ( (KnSQL) result).setDialect(alterKey);
    }
    return result;
  }

  ExecuteStatement fetchQuery(String clazz, String datasource, String action) {
    // The key is built as "class.datasource.action" with datasource and action in lower case,
    // matching how prepareQuery stores its entries. A null part becomes an empty segment, for
    // example "a.B..".
    String key = clazz + "." + (datasource == null ? "" : datasource.toLowerCase()) + "." +
        (action == null ? "" : action.toLowerCase());

    ExecuteStatement result = fetchQuery(key);
    // Falls back to the GENERAL dialect entry, with the action part built as in the first key.
    if (result == null && !GlobalConfig.GENERAL.equals(datasource)) result = fetchQuery(clazz + "." + GlobalConfig.GENERAL + "." + (action == null ? "" : action.toLowerCase()));

    return result;
  }

  ExecuteStatement getExecuteStatementInterface(Class clazz, String section, Connection connection) throws
      Exception {
    String rootKey = clazz.getName() + "." + section;
    String alterKey = GlobalConfig.getDataSource(connection);

    // Fetch by {clazz}.[{dialect}].{section}
    ExecuteStatement result = fetchQuery(clazz.getName(), alterKey, section);
    if (result != null) {
      return result;
    }

    QueryFactory factory = new QueryFactory(this);
    result = factory.getExecuteStatementInterface(alterKey == null ? rootKey :
                                                  rootKey + "." + alterKey, rootKey);
    if (result instanceof KnSQL) {
      ( (KnSQL) result).setDialect(alterKey);
    }

    return result;
  }

  /**
   * Append a new field into bean's schema with field as the field in schema.
   *
   * @param field BeanField
   */
  protected void addSchema(BeanField field) {
    meta.addField(field);
  }

  /**
   * Append a new field into bean's schema with field name as field and its
   * type as type.
   *
   * @param field String
   * @param type int
   */
  protected void addSchema(String field, int type) {
    meta.addField(field, type);
  }

  /**
   * Append a new field into bean's schema with field name as field and its
   * type as type. If the field is calculate-able field, then calculate its value when calling
   * <code>getXXX(...)</code>.
   *
   * @param field String
   * @param type int
   * @param calField boolean
   */
  protected void addSchema(String field, int type, boolean calField) {
    meta.addField(field, type, calField);
  }

  /**
   * Append a new field into bean's schema with field name as field and its
   * type as type and the label of it as label
   *
   * @param field String
   * @param type int
   * @param label String
   */
  protected void addSchema(String field, int type, String label) {
    meta.addField(field, type, label);
  }

  /**
   * Append a new field into bean's schema with field name as field and its
   * type as type and the label of it as label. If the field is calculate-able field, then calculate its value when calling
   * <code>getXXX(...)</code>.
   *
   * @param field String
   * @param type int
   * @param label String
   * @param calField boolean
   */
  protected void addSchema(String field, int type, String label, boolean calField) {
    meta.addField(field, type, label, calField);
  }

  /**
   * Append a new field into bean's schema with field name as field and its
   * type as type and the label of it as label. If the field is calculate-able field, then calculate its value when calling
   * <code>getXXX(...)</code>. If the field is a key field then, this field is registered as key.
   *
   * @param field String
   * @param type int
   * @param label String
   * @param calField boolean
   * @param keyField boolean
   */
  protected void addSchema(String field, int type, String label, boolean calField,
                           boolean keyField) {
    meta.addField(field, type, label, calField, keyField);
    if (keyField) {
      setKeyField(field);
    }
  }

  /**
   * The default method to query the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #collect(Connection, Connection, Connection, java.util.Map) collect(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int collect(Connection connection) throws Exception {
    return 0;
  }

  /**
   * Create the sql instance by replacing all the substitute parameter with value assign ed
   * to the Bean in general version.
   *
   * @param sql ExecuteStatement
   * @param action String
   * @throws Exception
   * @return KnSQL
   */
  protected ExecuteStatement createStatement(ExecuteStatement sql, String action) throws
      Exception {
    if (sql == null) {
      return sql;
    }
    // The bean and the action go into the shared transient map, which the statement reads when it
    // fills its values. These two entries overwrite any earlier ones with the same names.
    getTransient().put("beandata", this);
    // String.valueOf turns a null action into the text "null" rather than leaving a null in the
    // map.
    getTransient().put("action", String.valueOf(action));
    sql.createStatement(getTransient());
    return sql;
  }

  /**
   * The default method to delete the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #delete(Connection, Connection, Connection, java.util.Map) delete(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int delete(Connection connection) throws Exception {
    return 0;
  }

  /**
   * Relies on finalization to release resources. dispose nulls meta and keys, so the bean cannot
   * be used after it runs.
   */
  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }

  /**
   * Fire the {@link BeanFilterListener #filterBean(BeanEvent) adapter.beanFilter}, if no BeanFilterListener was bound to
   * it, then the {@link BeanFilterAdapter} is used as the default filter.
   *
   * @see BeanFilterAdapter
   * @param source Object
   * @param id String
   * @return String
   */
  protected String fireFilter(Object source, String id) {
    if (source == null)
      return "";
    // Falls back to the shared default adapter on first use, and keeps it for later calls until
    // setFilter or clear changes it.
    if (listener == null)
      listener = BeanFilterAdapter.getInstance();
    return listener.filterBean(new BeanEvent(source, id));
  }

  /**
   * Return the default query config with default source as
   * <preformat> new com.fs.bean.misc.QueryConfig(getClassName().concat(".xml"))</preformat>
   *
   * @see #getQueryConfig()
   * @return QueryConfig
   */
  protected QueryConfig getDefaultQueryConfig() {
    return new QueryConfig(getClassName().concat(".xml"));
  }

  /**
   * Return the valid column name with colname as column field name and label as column
   * label. If the data is labeled and the label is not empty and differs from colname, then
   * the label is returned, otherwise colname.
   *
   * @param colname String
   * @param label String
   * @return String
   */
  protected String getValidColumnLabel(String colname, String label) {
    // The label is used only when labeling is on and the label is non-blank and differs from the
    // name. For example, name "emp_id" with label "id" gives "id", and a blank label gives
    // "emp_id".
    if (isDataLabeled() && label != null && label.trim().length() > 0 && !colname.equals(label))
      colname = label;
    return colname;
  }

  /**
   * The default method to store the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #insert(Connection, Connection, Connection, java.util.Map) insert(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int insert(Connection connection) throws Exception {
    return 0;
  }

  /**
   * Return whether column is calculate-able field. if so, the field's value is supposed to be
   * calculate when calling <code>getXXX(...)</code>operation will return true, else return
   * false.
   *
   * @param fieldName String
   * @return boolean
   */
  protected boolean isCalField(String fieldName) {
    try {
      // Any failure from meta, such as an unknown field, is printed and treated as not calculated,
      // so that column is written to SQL.
      return meta.isCalField(fieldName);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * The default method to process the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #process(Connection, Connection, Connection, java.util.Map, String) process(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int process(Connection connection, String action) throws Exception {
    return 0;
  }

  /**
   * The default method to get the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #retrieve(Connection, Connection, Connection, java.util.Map) retrieve(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int retrieve(Connection connection) throws Exception {
    return 0;
  }

  /**
   * The default method to update the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #update(Connection, Connection, Connection, java.util.Map) update(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int update(Connection connection) throws Exception {
    return 0;
  }

  /**
   * The default method to valid the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #validateDelete(Connection, Connection, Connection, java.util.Map) validateDelete(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return boolean return true to perform the delete action successfully, false to stop delete action.
   */
  protected boolean validateDelete(Connection connection) throws Exception {
    return true;
  }

  /**
   * The default method to valid the data for inserting into database, just to override it to implement your code. This method is
   * automatically called
   * from
   * {@link #validateInsert(Connection, Connection, Connection, java.util.Map) validateInsert(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return boolean return true to perform the insert action successfully, false to stop insert action.
   */
  protected boolean validateInsert(Connection connection) throws Exception {
    return true;
  }

  /**
   * The default method to valid the data for updating into database, just to override it to implement your code. This method is
   * automatically called
   * from
   * {@link #validateUpdate(Connection, Connection, Connection, java.util.Map) validateUpdate(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return boolean return true to perform the update action successfully, false to stop update action.
   */
  protected boolean validateUpdate(Connection connection) throws Exception {
    return true;
  }

  /**
   * The default method to verify the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #verify(Connection, Connection, Connection, java.util.Map) verify(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  protected int verify(Connection connection) throws Exception {
    return 0;
  }

  /**
   * Alter the key by its dialect. If an AlterKeyInterface is set it handles the event, otherwise
   * {@link #alterKey(String, String)} is called with the key and dialect of the AlterEvent.
   *
   * @param event AlterEvent
   * @return String
   */
  public String alterKey(AlterEvent event) {
    if (event == null) {
      return null;
    }

    // A set AlterKeyInterface takes over key altering completely; otherwise the key is altered
    // through alterKey(String, String).
    if (getAlterKeyInterface() != null) {
      return getAlterKeyInterface().alterKey(event);
    }

    return alterKey(event.getKey(), event.getDialect());
  }

  /**
   * Alter the key by its dialect. If an AlterKeyInterface is set it handles the key, otherwise
   * the key is returned unchanged.
   *
   * @param keyField String
   * @param dialect String
   * @return String
   */
  public String alterKey(String keyField, String dialect) {
    // setAlterKeyInterface rejects this bean, so this call cannot come back to the bean itself and
    // recurse.
    if (getAlterKeyInterface() != null) {
      return getAlterKeyInterface().alterKey(new AlterEvent(keyField, dialect));
    }

    return keyField;
  }

  /**
   * Assign all the column data which was inital by
   * {@link com.fs.bean.ctrl.BeanDataControl BeanDataControl} to insert statement, get the field and its value by {@link #getMetaData()}, and
   * {@link #getMember(java.lang.String)} and pass the value to the specified statement.
   *
   * @param pSQL the statement to insert into database.
   * @throws Exception if any error occurred.
   */
  public void assignInsertParameters(PreparedStatement pSQL) throws Exception {
    if (pSQL == null)
      return;

    int idx = 0;
    ResultSetMetaData met = getMetaData();
    int isz = met.getColumnCount();
    for (int i = 0; i < isz; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      // Calculated fields are left out of both the column list and the values list, so idx counts
      // only stored columns. It follows the "?" order that prepareInsertStatement writes.
      if (isCalField(colname))
        continue;
      idx++;
      Object parameter = getMember(colname);

      if (parameter == null) {
        // A null is always bound as VARCHAR whatever the real column type is.
        pSQL.setNull(idx, Types.VARCHAR);
      }
      else if (parameter instanceof String) {
        pSQL.setString(idx, (String) parameter);
      }
      else if (parameter instanceof Integer) {
        pSQL.setInt(idx, ( (Integer) parameter).intValue());
      }
      else if (parameter instanceof Double) {
        pSQL.setDouble(idx, ( (Double) parameter).doubleValue());
      }
      else if (parameter instanceof Float) {
        pSQL.setFloat(idx, ( (Float) parameter).floatValue());
      }
      else if (parameter instanceof Long) {
        pSQL.setLong(idx, ( (Long) parameter).longValue());
      }
      else if (parameter instanceof Short) {
        pSQL.setShort(idx, ( (Short) parameter).shortValue());
      }
      else if (parameter instanceof BigDecimal) {
        pSQL.setBigDecimal(idx, (BigDecimal) parameter);
      }
      else if (parameter instanceof BigInteger) {
        // longValue keeps only the low 64 bits, so a BigInteger beyond the long range is bound as
        // a different number.
        pSQL.setLong(idx, ( (BigInteger) parameter).longValue());
      }
      else if (parameter instanceof java.sql.Date) {
        pSQL.setDate(idx, (java.sql.Date) parameter);
      }
      else if (parameter instanceof java.sql.Time) {
        pSQL.setTime(idx, (java.sql.Time) parameter);
      }
      else if (parameter instanceof java.sql.Timestamp) {
        pSQL.setTimestamp(idx, (java.sql.Timestamp) parameter);
      }
      else if (parameter instanceof Boolean) {
        pSQL.setBoolean(idx, ( (Boolean) parameter).booleanValue());
      }
      else if (parameter instanceof Byte) {
        pSQL.setByte(idx, ( (Byte) parameter).byteValue());
      }
      else if (parameter instanceof Blob) {
        pSQL.setBlob(idx, (Blob) parameter);
      }
      else if (parameter instanceof Clob) {
        pSQL.setClob(idx, (Clob) parameter);
      }
      else if (parameter instanceof byte[]) {
        pSQL.setBytes(idx, (byte[]) parameter);
      }
      else {
        // Any type not listed above goes to the driver through setObject, and the driver decides
        // how to convert it.
        pSQL.setObject(idx, parameter);
      }
    }
  }

  /**
   * Assign all the column data which was inital by
   * {@link com.fs.bean.ctrl.BeanDataControl BeanDataControl} to update statement, get the field and its value by {@link #getMetaData()}, and
   * {@link #getMember(java.lang.String)} and pass the value to the specified statement. The difference between this method with the
   * {@link #assignInsertParameters(java.sql.PreparedStatement) assignInsertParameters(PreparedStatement)} is that the values
   * which are not in keys are assigned first as the set clause, and then the non-null values in keys are assigned as the where condition.
   *
   * @param pSQL the statement to insert into database.
   * @throws Exception if any error occurred.
   */
  public void assignUpdateParameters(PreparedStatement pSQL) throws Exception {
    if (pSQL == null)
      return;

    int idx = 0;
    ResultSetMetaData met = getMetaData();
    int isz = met.getColumnCount();
    for (int i = 0; i < isz; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));

      // Set-clause pass: key and calculated columns are skipped here, and null values are skipped
      // too when prepareUpdateStatement left them out with notNull.
      if (keys().containsKey(colname) || isCalField(colname))
        continue;
      Object parameter = getMember(colname);
      if (updateNotNull && parameter == null)
        continue;
      idx++;

      if (parameter == null) {
        pSQL.setNull(idx, Types.VARCHAR);
      }
      else if (parameter instanceof String) {
        pSQL.setString(idx, (String) parameter);
      }
      else if (parameter instanceof Integer) {
        pSQL.setInt(idx, ( (Integer) parameter).intValue());
      }
      else if (parameter instanceof Double) {
        pSQL.setDouble(idx, ( (Double) parameter).doubleValue());
      }
      else if (parameter instanceof Float) {
        pSQL.setFloat(idx, ( (Float) parameter).floatValue());
      }
      else if (parameter instanceof Long) {
        pSQL.setLong(idx, ( (Long) parameter).longValue());
      }
      else if (parameter instanceof Short) {
        pSQL.setShort(idx, ( (Short) parameter).shortValue());
      }
      else if (parameter instanceof BigDecimal) {
        pSQL.setBigDecimal(idx, (BigDecimal) parameter);
      }
      else if (parameter instanceof BigInteger) {
        pSQL.setLong(idx, ( (BigInteger) parameter).longValue());
      }
      else if (parameter instanceof java.sql.Date) {
        pSQL.setDate(idx, (java.sql.Date) parameter);
      }
      else if (parameter instanceof java.sql.Time) {
        pSQL.setTime(idx, (java.sql.Time) parameter);
      }
      else if (parameter instanceof java.sql.Timestamp) {
        pSQL.setTimestamp(idx, (java.sql.Timestamp) parameter);
      }
      else if (parameter instanceof Boolean) {
        pSQL.setBoolean(idx, ( (Boolean) parameter).booleanValue());
      }
      else if (parameter instanceof Byte) {
        pSQL.setByte(idx, ( (Byte) parameter).byteValue());
      }
      else if (parameter instanceof Blob) {
        pSQL.setBlob(idx, (Blob) parameter);
      }
      else if (parameter instanceof Clob) {
        pSQL.setClob(idx, (Clob) parameter);
      }
      else if (parameter instanceof byte[]) {
        pSQL.setBytes(idx, (byte[]) parameter);
      }
      else {
        pSQL.setObject(idx, parameter);
      }
    }

    // Where-clause pass: it runs after the set values so the key values follow them in placeholder
    // order. For example, columns a, b plus key id bind as 1=a, 2=b, 3=id.
    int isz1 = met.getColumnCount();
    for (int i = 0; i < isz1; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      
      if (!keys().containsKey(colname)) continue;
      
      Object parameter = getMember(colname);
      // A null key takes no placeholder because the statement text compares it with "is null".
      // This skip must match the text built by prepareUpdateStatement.
      if (parameter == null) {
        continue;
      }
      idx++;
      if (parameter instanceof String) {
        pSQL.setString(idx, (String) parameter);
      }
      else if (parameter instanceof Integer) {
        pSQL.setInt(idx, ( (Integer) parameter).intValue());
      }
      else if (parameter instanceof Double) {
        pSQL.setDouble(idx, ( (Double) parameter).doubleValue());
      }
      else if (parameter instanceof Float) {
        pSQL.setFloat(idx, ( (Float) parameter).floatValue());
      }
      else if (parameter instanceof Long) {
        pSQL.setLong(idx, ( (Long) parameter).longValue());
      }
      else if (parameter instanceof Short) {
        pSQL.setShort(idx, ( (Short) parameter).shortValue());
      }
      else if (parameter instanceof BigDecimal) {
        pSQL.setBigDecimal(idx, (BigDecimal) parameter);
      }
      else if (parameter instanceof BigInteger) {
        pSQL.setLong(idx, ( (BigInteger) parameter).longValue());
      }
      else if (parameter instanceof java.sql.Date) {
        pSQL.setDate(idx, (java.sql.Date) parameter);
      }
      else if (parameter instanceof java.sql.Time) {
        pSQL.setTime(idx, (java.sql.Time) parameter);
      }
      else if (parameter instanceof java.sql.Timestamp) {
        pSQL.setTimestamp(idx, (java.sql.Timestamp) parameter);
      }
      else if (parameter instanceof Boolean) {
        pSQL.setBoolean(idx, ( (Boolean) parameter).booleanValue());
      }
      else if (parameter instanceof Byte) {
        pSQL.setByte(idx, ( (Byte) parameter).byteValue());
      }
      else if (parameter instanceof Blob) {
        pSQL.setBlob(idx, (Blob) parameter);
      }
      else if (parameter instanceof Clob) {
        pSQL.setClob(idx, (Clob) parameter);
      }
      else if (parameter instanceof byte[]) {
        pSQL.setBytes(idx, (byte[]) parameter);
      }
      else {
        pSQL.setObject(idx, parameter);
      }
    }
  }

  /**
   * Clear the data, schema, keys and cached statements of this bean and reset the listener,
   * transient variables and query config.
   */
  @Override
  public void clear() {
    super.clear();
    meta.clear();
    keys.clear();
    sqlmap.clear();
    listener = null;
    transientVar = null;
    qryconfig = null;
  }

  /**
   * Close the statement used by resultSet if any, and the resultSet itself.
   *
   * @param rs the resultSet to close
   */
  public void close(ResultSet rs) {
    if (rs != null) {
      try {
        // The statement is closed before the result set. If reaching or closing it fails, the
        // result set is still closed once and the method returns.
        Statement stm = rs.getStatement();
        if (stm != null) {
          stm.close();
        }
      }
      catch (Throwable e) {
        try {
          rs.close();
          return;
        }
        catch (Throwable e1) {
          return;
        }
      }

      try {
        rs.close();
      }
      catch (Throwable e) {}
    }
  }

  /**
   * The method to query the data from database. This method will invoke
   * {@link #collect(Connection) collect(privateConnection)} with privateConnection.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int collect(Connection privateConnection, Connection centerConnection,
                     Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return collect(privateConnection);
  }

  /**
   * Create the query statement with the where clause based on the key fields and their values.
   * Key fields with null value are compared with "is null".
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br>alterKey(String, String)<br><code>createQuery(connection, "*", where)</code>
   * </code>
   *
   * @param connection the data connection for this query.
   * @throws Exception if any error occurred
   * @return KnSQL the prepared sql statement with appended the where clause based on key fields.
   */
  public ExecuteStatement createQuery(Connection connection) throws Exception {
    String dialect = GlobalConfig.getDataSource(connection);

    StringBuilder buf = new StringBuilder();
    String seperator = " where ";

    // Key order follows the Hashtable's iteration order, so the order of the where terms may
    // differ from the order the keys were set in.
    Iterator<String> it = keys().keySet().iterator();

    while (it.hasNext()) {
      String key = it.next();
      // Blank key names are skipped, so no empty "and" term is written.
      if (key == null || key.trim().equals("")) {
        continue;
      }

      buf.append(seperator);
      Object param = getMember(key);

      String alterkey = alterKey(key, dialect);
      if (param == null) {
        buf.append(alterkey).append(" is null");
      }
      else {
        // Writes "col=?key": the column name may be changed by alterKey, while the "?name" marker
        // keeps the raw key name for the value lookup.
        buf.append(alterkey).append("=?").append(key);
      }

      seperator = " and ";
    }

    // This builds the clause text only; the key values are not passed here and are set from the
    // column loop in createQuery.
    return createQuery(connection, "*", buf.toString());
  }

  /**
   * Create the sql statement for query performance with the columns specified in the variable
   * fields.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery(connection, fields, null)</code>
   * </code>
   *
   * @param connection Connection
   * @param fields String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQuery(Connection connection, String fields) throws Exception {
    return createQuery(connection, fields , null);
  }

  /**
   * Create the sql statement to query the data with the given fields and where clause.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery("query", connection, fields, filter)</code>
   * </code>
   *
   * @param connection Connection
   * @param fields String
   * @param filter String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQuery(Connection connection, String fields, String filter) throws Exception {
    return createQuery("query", connection, fields, filter);
  }

  /**
   * Create the sql statement for query performance with all columns and the name as section.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery(section, connection, "*")</code>
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQuery(String section, Connection connection) throws Exception {
    return createQuery(section , connection, "*");
  }

  /**
   * Create the sql statement for query performance with the columns specified in the variable
   * fields and the name as section.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery(section, connection, fields, null)</code>
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @param fields String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQuery(String section, Connection connection, String fields) throws Exception {
    return createQuery(section, connection, fields, null);
  }

  /**
   * Create the sql statement for query performance with the columns specified in the variable
   * fields and the name as section.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery(section, connection, fields, filter, getTable())</code>
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @param fields String
   * @param filter String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQuery(String section, Connection connection, String fields, String filter) throws Exception {
    return createQuery(section, connection, fields, filter, getTable());
  }

  /**
   * Create the sql statement for query performance with the columns specified in the variable
   * field and the name as section.
   *
   * @param section String
   * @param connection Connection
   * @param fields String
   * @param filter String
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQuery(String section, Connection connection, String fields,
                                 String filter, String tableName) throws Exception {
    ResultSetMetaData met = getMetaData();

    // A statement found for this section, either cached or from config, is used instead of
    // generated SQL; it only receives the column values as parameters.
    ExecuteStatement sql = getExecuteStatementInterface(getClass(), section, connection);
    if (sql != null) {
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (isCalField(colname)) {
          continue;
        }
        // The column values are all set as parameters, so any "?name" in a configured statement
        // can be filled in.
        sql.setParameter(colname, getMember(colname));
      }
      return createStatement(sql, section);
    }

    String dialect = GlobalConfig.getDataSource(connection);
    String seperator = "";
    
    sql = new KnSQL(this);
    sql.append("select ");

    // When fields are given, they are written into the select list as they are, with no alterKey
    // applied.
    if (fields != null && fields.trim().length() > 0) {
      sql.append(fields);
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (isCalField(colname)) {
          continue;
        }
        sql.setParameter(colname, getMember(colname));
      }
    }
    else if (met != null && met.getColumnCount() > 0) {
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (!isCalField(colname)) {
          String alterkey = alterKey(colname, dialect);

          sql.append(seperator);
          sql.append(alterkey);
          seperator = ",";

          sql.setParameter(colname, getMember(colname));
        }
      }
    }
    else {
      // Falls back to "*" only when there is no metadata or it has no columns.
      sql.append("*");
    }

    sql.append(" from ");
    sql.append(tableName);
    // The filter is added right after the table name, so it has to bring its own leading " where
    // ".
    sql.append(filter == null ? "" : filter);
    
    // The built SQL is passed as the default, so a config entry for this section and dialect can
    // replace it.
    return createStatement(fetchQuery(section, connection, sql), section);
  }

  /**
   * Create the sql statement to collect the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery("collect", connection)</code>
   * </code>
   *
   * @see #createQuery(String, Connection)
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQueryForCollect(Connection connection) throws Exception {
    return createQuery("collect", connection);
  }

  /**
   * Create the sql statement to collect the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQuery("collect", connection, "*", null, tableName)</code>
   * </code>
   *
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQueryForCollect(Connection connection, String tableName) throws Exception {
    return createQuery("collect", connection, "*", null, tableName);
  }

  /**
   * Create the sql statement to delete the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForDelete("delete", connection)</code>
   * </code>
   *
   * @see #createQueryForDelete(String, Connection)
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForDelete(Connection connection) throws Exception {
    return createQueryForDelete("delete", connection);
  }

  /**
   * Create the sql statement to delete the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForDelete("delete", connection, tableName)</code>
   * </code>
   *
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQueryForDelete(Connection connection, String tableName) throws Exception {
    return createQueryForDelete("delete", connection, tableName);
  }

  /**
   * Create the sql statement to delete the data from database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForDelete(section, connection, getTable())</code>
   * </code>
   *
   * @see #createQueryForDelete(String, Connection, String)
   * @param section String
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForDelete(String section, Connection connection) throws
      Exception {
    return createQueryForDelete(section, connection, getTable());
  }

  /**
   * Generate the sql statement for delete
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform:<br><ul><li>retrieve the keys, the name of keys and the value of them for
   * generating the deleted statement</li><li>create the delete string
   * with the keys found in the bean</li><li>besure to check every key with the value which is null, different operator will be
   * generated; if value is not null, '=?' operator will be generated, and, build the final sql
   * string, leave post parameters untouched</li></ul> Then: go back to caller
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForDelete(String section, Connection connection,
                                            String tableName) throws Exception {
    ExecuteStatement sql = getExecuteStatementInterface(getClass(), section, connection);
    if (sql != null) {
      ResultSetMetaData met = getMetaData();
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (isCalField(colname)) {
          continue;
        }
        sql.setParameter(colname, getMember(colname));
      }
      return createStatement(sql, section);
    }

    String dialect = GlobalConfig.getDataSource(connection);
    
    String seperator = " where ";

    sql = new KnSQL(this);
    sql.append("delete from ");
    sql.append(tableName);

    Iterator<String> it = keys().keySet().iterator();

    while (it.hasNext()) {
      String key = it.next();
      if (key == null || key.trim().equals("")) {
        continue;
      }

      sql.append(seperator);
      Object param = getMember(key);

      String alterkey = alterKey(key, dialect);
      if (param == null) {
        sql.append(alterkey);
        sql.append(" is null");
      }
      else {
        sql.append(alterkey);
        sql.append("=?");
        sql.append(key);

        // Only non-null keys are set as parameters; null keys are written as "is null".
        sql.setParameter(key, param);
      }

      seperator = " and ";
    }
    // With no usable keys there is no where clause, so the text is emptied and the statement
    // deletes nothing instead of every row.
    if (seperator.equals(" where ")) {
      sql.setSQL("");
    }

    return createStatement(fetchQuery(section, connection, sql), section);
  }

  /**
   * Create the sql statement to save the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForInsert("insert", connection)</code>
   * </code>
   *
   * @see #createQueryForInsert(String, Connection)
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForInsert(Connection connection) throws Exception {
    return createQueryForInsert("insert", connection);
  }

  /**
   * Create the sql statement to save the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForInsert("insert", connection, tableName)</code>
   * </code>
   *
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForInsert(Connection connection, String tableName) throws
      Exception {
    return createQueryForInsert("insert", connection, tableName);
  }

  /**
   * Create the sql statement to insert the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForInsert(section, connection, getTable())</code>
   * </code>
   *
   * @see #createQueryForInsert(String, Connection, String)
   * @param section String
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForInsert(String section, Connection connection) throws
      Exception {
    return createQueryForInsert(section, connection, getTable());
  }

  /**
   * Generate the sql statement for insert data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform:<br><ul><li>retrieve the fields and their values for generating the
   * inserted statement</li><li>create the insert string with the non calculated fields found in the bean</li><li>build the
   * final sql string, leave post parameters untouched</li></ul> Then: go back to caller
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForInsert(String section, Connection connection,
                                            String tableName) throws Exception {
    ResultSetMetaData met = getMetaData();

    ExecuteStatement sql = getExecuteStatementInterface(getClass(), section, connection);
    if (sql != null) {
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (isCalField(colname)) {
          continue;
        }
        sql.setParameter(colname, getMember(colname));
      }
      return createStatement(sql, section);
    }

    String dialect = GlobalConfig.getDataSource(connection);
    
    String seperator = "";

    sql = new KnSQL(this);
    sql.append("insert into ");
    sql.append(tableName);
    
    sql.append("(");

    int isz = met.getColumnCount();
    for (int i = 0; i < isz; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      if (isCalField(colname)) {
        continue;
      }

      sql.append(seperator);
      sql.append(alterKey(colname, dialect));
      
      seperator = ",";
    }

    sql.append(") values(");
    // The separator is reset so the values list starts without a leading comma.
    seperator = "";

    int isz1 = met.getColumnCount();
    for (int i = 0; i < isz1; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      if (isCalField(colname)) {
        continue;
      }
      
      sql.append(seperator);
      sql.append("?");
      // The "?name" markers go in the same column order as the column list, which keeps columns
      // and values matched.
      sql.append(colname);

      sql.setParameter(colname, getMember(colname));
      seperator = ",";
    }

    sql.append(")");

    return createStatement(fetchQuery(section, connection, sql), section);
  }

  /**
   * Create the sql statement to query the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForRetrieve(connection, getTable())</code>
   * </code>
   *
   * @see #createQueryForRetrieve(Connection, String)
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQueryForRetrieve(Connection connection) throws Exception {
    return createQueryForRetrieve(connection, getTable());
  }

  /**
   * Create the sql statement for the primary keys and the name of tableName.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><code>createQuery("retrieve", connection, "*", where, tableName)</code>
   * </code>
   *
   * @see #createQuery(String, Connection, String, String, String)
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return KnSQL
   */
  public ExecuteStatement createQueryForRetrieve(Connection connection, String tableName) throws
      Exception {
    String dialect = GlobalConfig.getDataSource(connection);

    StringBuilder buf = new StringBuilder();
    String seperator = " where ";

    Iterator<String> it = keys().keySet().iterator();

    while (it.hasNext()) {
      String key = it.next();
      if (key == null || key.trim().equals("")) {
        continue;
      }

      buf.append(seperator);
      Object param = getMember(key);
      
      String alterkey = alterKey(key, dialect);
      if (param == null) {
        buf.append(alterkey);
        buf.append(" is null");
      }
      else {
        buf.append(alterkey).append("=?").append(key);
      }

      seperator = " and ";
    }

    return createQuery("retrieve", connection, "*", buf.toString(), tableName);
  }

  /**
   * Create the sql statement to update the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForUpdate(connection, true)</code>
   * </code>
   *
   * @see #createQueryForUpdate(String, Connection, boolean)
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(Connection connection) throws Exception {
    return createQueryForUpdate(connection, true);
  }

  /**
   * Create the sql statement to update the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForUpdate("update", connection, notNull)</code>
   * </code>
   *
   * @see #createQueryForUpdate(String, Connection, boolean)
   * @param connection Connection
   * @param notNull boolean
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(Connection connection, boolean notNull) throws
      Exception {
    return createQueryForUpdate("update", connection, notNull);
  }

  /**
   * Create the sql statement to update the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForUpdate("update", connection, notNull, tableName)</code>
   * </code>
   *
   * @param connection Connection
   * @param notNull boolean
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(Connection connection, boolean notNull, String tableName) throws
      Exception {
    return createQueryForUpdate("update", connection, notNull, tableName);
  }

  /**
   * Create the sql statement to update the data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForUpdate(connection, true, tableName)</code>
   * </code>
   *
   * @see #createQueryForUpdate(String, Connection, boolean, String)
   * @param connection Connection
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(Connection connection, String tableName) throws
      Exception {
    return createQueryForUpdate(connection, true, tableName);
  }

  /**
   * Create the sql statement for updating according to the key fields' values and related to the
   * table name
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform: call<br><br><code>createQueryForUpdate(section, connection, notNull, getTable())</code>
   * </code>
   *
   * @param section String
   * @param connection Connection
   * @param notNull boolean
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(String section, Connection connection,
                                            boolean notNull) throws Exception {
    return createQueryForUpdate(section, connection, notNull, getTable());
  }

  /**
   * Generate the sql statement for update data into database.
   * <p/>
   * <code>
   * Preset:keys/meta/datahat/connection<br>Perform:<br><ul><li>if there is no data to update, return an empty statement</li>
   * <li>create the set clause with the non key, non calculated fields found in the bean; if notNull is true the fields
   * with null value are skipped</li><li>create the where clause with the key fields, key fields with null value are
   * compared with "is null"</li><li>build the final sql string, leave post parameters untouched</li></ul> Then: go back to caller
   * </code>
   *
   * @see #isDataNull()
   * @param section String
   * @param connection Connection
   * @param notNull boolean
   * @param tableName String
   * @throws Exception DataProcessException
   * @return ExecuteStatement
   */
  public ExecuteStatement createQueryForUpdate(String section, Connection connection,
                                            boolean notNull, String tableName) throws Exception {
    // When there is nothing to set, an empty KnSQL is returned instead of "update t set  where
    // ...". Callers have to check for the empty statement.
    if (isDataNull(notNull)) {
      return new KnSQL(this);
    }

    ExecuteStatement sql = getExecuteStatementInterface(getClass(), section, connection);

    if (sql != null) {
      ResultSetMetaData met = getMetaData();
      int isz = met.getColumnCount();
      for (int i = 0; i < isz; i++) {
        String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
        if (isCalField(colname)) {
          continue;
        }
        sql.setParameter(colname, getMember(colname));
      }
      return createStatement(sql, section);
    }

    String dialect = GlobalConfig.getDataSource(connection);
    String seperator = "";

    sql = new KnSQL(this);
    sql.append("update ");
    sql.append(tableName);
    
    sql.append(" set ");

    // The set clause follows the keys present in datahat, not the metadata, so only fields that
    // hold data can be updated.
    Enumeration<String> ken = datahat.keys();
    while (ken.hasMoreElements()) {
      String key = ken.nextElement();
      if (key == null || key.trim().equals("")) {
        continue;
      }
      if (!keys().containsKey(key) && !isCalField(key)) {
        String alterkey = alterKey(key, dialect);
        Object param = getMember(key);
        // With notNull, null values are left out so they keep their stored value instead of being
        // set to null.
        if (notNull && param == null) {
          continue;
        }

        sql.append(seperator);
        sql.append(alterkey);
        sql.append("=?");
        sql.append(key);
        sql.setParameter(key, param);

        seperator = ", ";
      }
    }

    seperator = " where ";

    Iterator<String> it = keys().keySet().iterator();

    while (it.hasNext()) {
      String key = it.next();
      if (key == null || key.trim().equals("")) {
        continue;
      }

      sql.append(seperator);
      Object param = getMember(key);

      String alterkey = alterKey(key, dialect);
      if (param == null) {
        sql.append(alterkey);
        sql.append(" is null");
      }
      else {
        sql.append(alterkey);
        sql.append("=?");
        sql.append(key);

        sql.setParameter(key, param);
      }

      seperator = " and ";
    }
    // As for delete: with no usable keys the update would reach every row, so it is emptied.
    if (seperator.equals(" where ")) {
      sql.setSQL("");
    }

    return createStatement(fetchQuery(section, connection, sql), section);
  }

  /**
   * The method to delete the data from database. This method will invoke
   * {@link #delete(Connection) delete(privateConnection)} with privateConnection, and the
   * return value of delete(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int delete(Connection privateConnection, Connection centerConnection,
                    Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return delete(privateConnection);
  }

  /**
   * Actions to do at the end, such as to release the resources. Does nothing by default.
   *
   * @param status int
   * @throws Exception if any error occurred
   */
  public void destroy(int status) throws Exception {}

  /**
   * Dispose all the resource maintained currently by this instance, including keys, transientVar, sqlmap, qryconfig and other, and set
   * all the instanced variable, meta, listener, etc. to null
   */
  public void dispose() {
    if (keys != null) {
      // The maps are emptied before the references are dropped, so any caller still holding one
      // sees it empty.
      keys.clear();
    }
    if (transientVar != null) {
      transientVar.clear();
    }
    if (sqlmap != null) {
      sqlmap.clear();
    }

    listener = null;
    // After dispose, meta and keys are null, and the schema and key methods throw
    // NullPointerException.
    meta = null;
    keys = null;
    transientVar = null;
    sqlmap = null;
    qryconfig = null;
    alterInterface = null;

    super.dispose();
  }

  /**
   * The default method to execute on the data from database, just to override it to implement your code. This method is
   * automatically called
   * from
   * {@link #execute(Connection, Connection, Connection, java.util.Map) execute(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   * @return int
   */
  public int execute(Connection connection) throws Exception {
    return 0;
  }

  /**
   * The method to execute on data from database. This method will invoke
   * {@link #execute(Connection) execute(privateConnection)} with privateConnection, and the
   * return value of execute(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int execute(Connection privateConnection, Connection centerConnection,
                     Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return execute(privateConnection);
  }

  /**
   * Hook to read the result information from a result set. Does nothing by default.
   *
   * @param rs ResultSet
   * @throws SQLException
   */
  public void fetchResult(ResultSet rs) throws SQLException {}

  /**
   * Fetch the schema of this bean without the calculated fields.
   *
   * @param vector Vector
   * @throws SQLException
   * @return String[]
   */
  public String[] fetchSchema(Vector<Object> vector) throws SQLException {
    return fetchSchema(vector, false);
  }

  /**
   * Fetch the field names of this bean, including the calculated fields if includeCalField. If vector is not null, the
   * value of each field converted by its column type is added to it.
   *
   * @param vector Vector
   * @param includeCalField boolean
   * @throws SQLException
   * @return String[]
   */
  public String[] fetchSchema(Vector<Object> vector, boolean includeCalField) throws
      SQLException {
    Vector<Object> flist = new Vector<Object>();
    ResultSetMetaData met = getMetaData();
    int isz = met.getColumnCount();

    for (int i = 0; i < isz; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      if (!includeCalField && isCalField(colname)) {
        continue;
      }

      int coltype = met.getColumnType(i + 1);

      if (colname != null) {
        flist.addElement(colname);

        if (vector != null) {
          try {
            switch (coltype) {
              case Types.TIMESTAMP:
                vector.addElement(getTimestamp(colname));
                break;
              case Types.VARCHAR:
              case Types.CHAR:
                vector.addElement(getString(colname));
                break;
              case Types.DECIMAL:
              case Types.NUMERIC:
                vector.addElement(getBigDecimal(colname));
                break;
              case Types.BIT:
                // BIT is returned as a Boolean and the small integer types as Integer; other types
                // not listed fall to the default and become String.
                vector.addElement(new Boolean(getBoolean(colname)));
                break;
              case Types.TINYINT:
              case Types.INTEGER:
              case Types.SMALLINT:
                vector.addElement(new Integer(getInt(colname)));
                break;
              case Types.BIGINT:
                vector.addElement(new Long(getLong(colname)));
                break;
              case Types.REAL:
              case Types.FLOAT:
                vector.addElement(new Float(getFloat(colname)));
                break;
              case Types.DOUBLE:
                vector.addElement(new Double(getDouble(colname)));
                break;
              case Types.LONGVARCHAR:
              case Types.LONGVARBINARY:
                // LONGVARCHAR and LONGVARBINARY both go through the string value, so binary data
                // depends on stringToBytes.
                vector.addElement(stringToBytes(getString(colname)));
                break;
              case Types.DATE:
                vector.addElement(getDate(colname));
                break;
              case Types.TIME:
                vector.addElement(getTime(colname));
                break;
              case Types.BLOB:
                vector.addElement(stringToStream(getString(colname)));
                break;
              case Types.CLOB:
                vector.addElement(stringToReader(getString(colname)));
                break;
              default:
                // turn everything to string
                vector.addElement(getString(colname));
            }
          }
          catch (ClassCastException ex) {
            ex.printStackTrace();
            // A cast failure carries vendor code -2005 and any other failure -2006, with the
            // column name as the SQL state.
            throw new SQLException("'" + colname + "' can not cast to expect data type [" +
                                   coltype + "]", colname, -2005);
          }
          catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException("'" + colname + "' is unrecognized [" + coltype + "]", colname,
                                   -2006);
          }
        }
      }
    }

    String result[] = new String[flist.size()];
    flist.toArray(result);

    return result;
  }

  /**
   * Return the version information of this class appended to the version of its parent.
   *
   * @return String
   */
  public String fetchVersion() {
    return new StringBuilder().append(super.fetchVersion()).append(BeanDataProcess.class).append(
        "=$Revision: 1.0 $\n").toString();
  }

  /**
   * The default method to finish the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #finish(Connection, Connection, Connection, java.util.Map) finish(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   */
  public void finish(Connection connection) throws Exception {}

  /**
   * The method to do the end of the process. This method will invoke
   * {@link #finish( Connection ) finish(privateConnection)} with the privateConnection.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception if any error occurred
   */
  public void finish(Connection privateConnection, Connection centerConnection,
                     Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    finish(privateConnection);
  }

  public AlterKeyInterface getAlterKeyInterface() {
    return alterInterface;
  }

  /**
   * Return the meta of the column at the given index.
   *
   * @return BeanFieldInterface
   */
  public BeanFieldInterface getMeta(int column) {
    return meta.getColumn(column);
  }

  /**
   * Return the meta of the column with the given name.
   *
   * @return BeanFieldInterface
   */
  public BeanFieldInterface getMeta(String columnName) {
    return meta.getColumn(columnName);
  }

  /**
   * Return instance of the QueryConfig for having the sql string, or the default one if none was set. See
   * {@link com.fs.bean.misc.QueryConfig QueryConfig}
   *
   * @return QueryConfig
   */
  public QueryConfig getQueryConfig() {
    if (qryconfig == null)
      return getDefaultQueryConfig();
    return qryconfig;
  }

  /**
   * Return the transient variable of bean, which can transfer any data during the process.
   *
   * @return Map
   */
  public Map<String, Object> getTransient() {
    if (transientVar == null)
      transientVar = new HashMap<String, Object>();
    return transientVar;
  }

  /**
   * Return whether the schema of the bean has field named schemaName.
   *
   * @param schemaName String
   * @return boolean
   */
  public boolean hasSchema(String schemaName) {
    return meta.hasField(schemaName);
  }

  /**
   * The method to store the data from database. This method will invoke
   * {@link #insert(Connection) insert(privateConnection)} with privateConnection, and the
   * return value of #insert(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int insert(Connection privateConnection, Connection centerConnection,
                    Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return insert(privateConnection);
  }

  /**
   * Return whether all the non key, non calculated fields in the data are null.
   *
   * @return boolean
   */
  public boolean isDataNull() {
    return isDataNull(true);
  }

  /**
   * Return whether there is no non key, non calculated field in the data; if notNull is true, fields
   * with null value are not counted.
   *
   * @return boolean
   */
  public boolean isDataNull(boolean notNull) {
    Enumeration<String> ken = datahat.keys();
    while (ken.hasMoreElements()) {
      String key = ken.nextElement();
      if (key == null || key.trim().equals("")) {
        continue;
      }
      // Returns at the first non-key, non-calculated field that counts. A bean whose data is
      // empty, or holds only keys and calculated fields, counts as null.
      if (!keys().containsKey(key) && !isCalField(key)) {
        Object param = getMember(key);
        if (notNull && param == null) {
          continue;
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Return the assigned key fields of the bean.
   *
   * @return Map
   */
  public Map<String, String> keys() {
    // This is the live map, not a copy, so changes made through it change the key set. It is null
    // after dispose.
    return keys;
  }

  /**
   * Create and return an insert statement according to all the column data which was inital by
   * {@link com.fs.bean.ctrl.BeanDataControl BeanDataControl}, generate the field names by
   * {@link #getMetaData()}. If the column is calculate-able field, then, the field as meta in database is ignored
   *
   * @param connection Connection
   * @throws Exception if any error occurred.
   * @return PreparedStatement
   */
  public PreparedStatement prepareInsertStatement(Connection connection) throws Exception {
    ResultSetMetaData met = getMetaData();

    StringBuilder sql = new StringBuilder();
    sql.append("insert into ");
    
    sql.append(getTable());
    sql.append("(");

    String dialect = GlobalConfig.getDataSource(connection);
    
    String seperator = "";
    int isz = met.getColumnCount();
    for (int i = 0; i < isz; i++) {
      // The statement has one "?" per non-calculated column in metadata order, as
      // assignInsertParameters expects.
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));

      if (!isCalField(colname)) {
        sql.append(seperator);
        sql.append(alterKey(colname, dialect));
        seperator = ",";
      }
    }

    sql.append(") values(");
    seperator = "";

    int isz1 = met.getColumnCount();
    for (int i = 0; i < isz1; i++) {
      String colname = getValidColumnLabel(met.getColumnName(i + 1), met.getColumnLabel(i + 1));
      if (!isCalField(colname)) {
        sql.append(seperator);
        sql.append("?");
        seperator = ",";
      }
    }

    sql.append(")");

    return connection.prepareStatement(sql.toString());
  }

  /**
   * Prepare the sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform:<br><ul><li>fetch the sql statement in the hashtable with the name
   * concated by the class name, datasource and action</li><li>find whether the found element is null, if true, return this else
   * put this into it</li></ul> Then: return this
   * </code>
   *
   * @param datasource String
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQuery(String datasource, String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), datasource, action, sql);
  }

  /**
   * Prepare the sql statement with the sql string, see {@link #prepareQuery(String, String, String, String)}.
   *
   * @param datasource String
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQuery(String datasource, String action, String sql) {
    return prepareQuery(getClass().getName(), datasource, action, sql);
  }

  /**
   * Prepare the sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform:<br><ul><li>query the element with the key concating clazz, datasource and action from the
   * hashtable, if found return it</li><li>otherwise set the dialect and relatable of sql and put it into the hashtable
   * with that key</li></ul> Then: return sql
   * </code>
   *
   * @param clazz String
   * @param datasource String
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQuery(String clazz, String datasource, String action, KnSQL sql) {
    if (clazz == null)
      clazz = getClass().getName();
    // The key is built the same way as in fetchQuery: datasource and action in lower case, with
    // null turned into an empty segment.
    String key = clazz.concat(".").concat( (datasource == null ? "" : datasource.toLowerCase()).
                                          concat(".").
                                          concat(action == null ? "" : action.toLowerCase()));
    ExecuteStatement result = sqlmap.get(key);
    // The first statement stored for a key is kept; a later call with a different sql returns the
    // cached one and ignores the new sql.
    if (result != null) {
      return result;
    }

    if (sql != null) {
      // The dialect and relatable are set only on statements that get stored; a cache hit is
      // returned unchanged.
      sql.setDialect(datasource);
      sql.setRelatable(this);

      sqlmap.put(key, sql);
    }

    return sql;
  }

  /**
   * Create sql string with the key concated class name, datasource and action and
   * containing the sql string, return this a new instance of KnSQL
   *
   * @param clazz String
   * @param datasource String
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQuery(String clazz, String datasource, String action, String sql) {
    return prepareQuery(clazz, datasource, action, new KnSQL(sql));
  }

  /**
   * Prepare the db2 sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(),
   * GlobalConfig.DB2, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForDB2(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.DB2, action, sql);
  }

  /**
   * Prepare the db2 sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(),
   * GlobalConfig.DB2, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForDB2(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.DB2, action, sql);
  }

  /**
   * Prepare the general dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(),
   * GlobalConfig.GENERAL, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForGeneral(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.GENERAL, action, sql);
  }

  /**
   * Prepare the general dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.GENERAL, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForGeneral(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.GENERAL, action, sql);
  }

  /**
   * Prepare the informix dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.INFORMIX, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForInformix(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.INFORMIX, action, sql);
  }

  /**
   * Prepare the informix dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.INFORMIX, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForInformix(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.INFORMIX, action, sql);
  }

  /**
   * Prepare the mysql dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.MYSQL, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForMySQL(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.MYSQL, action, sql);
  }

  /**
   * Prepare the mysql dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.MYSQL, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForMySQL(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.MYSQL, action, sql);
  }

  /**
   * Prepare the oracle dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.ORACLE, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForOracle(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.ORACLE, action, sql);
  }

  /**
   * Prepare the oracle dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.ORACLE, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForOracle(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.ORACLE, action, sql);
  }

  /**
   * Prepare the sqlserver dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.SQLSERVER, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql KnSQL
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForSQLServer(String action, KnSQL sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.SQLSERVER, action, sql);
  }

  /**
   * Prepare the sqlserver dialect sql statement
   * <p/>
   * <code>
   * Preset:conf<br>Perform: call<br><br><code>prepareQuery(getClass().getName(), GlobalConfig.SQLSERVER, action, sql)</code>
   * </code>
   *
   * @param action String
   * @param sql String
   * @return KnSQL
   */
  public ExecuteStatement prepareQueryForSQLServer(String action, String sql) {
    return prepareQuery(getClass().getName(), GlobalConfig.SQLSERVER, action, sql);
  }

  /**
   * Create and return an update statement according to all the column data which was inital by
   * {@link com.fs.bean.ctrl.BeanDataControl BeanDataControl}, generate the field names by
   * {@link #getMetaData()}, update sql statement based on the assigned keys of the bean, and if notNull is true, the colums will not
   * have value will be ignored. If the column is calculate-able field, then, the field is meta in database is ignored.
   * Returns null if no key field is assigned.
   *
   * @see #keys()
   * @param connection Connection
   * @param notNull boolean
   * @throws Exception if any error occurred.
   * @return PreparedStatement
   */
  public PreparedStatement prepareUpdateStatement(Connection connection, boolean notNull) throws
      Exception {
    // With no keys there would be no where clause, so the update would hit every row; null is
    // returned instead, and callers must check for it.
    if (keys().isEmpty()) {
      return null;
    }
    updateNotNull = notNull;

    ResultSetMetaData met = getMetaData();

    StringBuilder sql = new StringBuilder();
    
    String dialect = GlobalConfig.getDataSource(connection);
    String seperator = "";
    
    sql.append("update ");
    sql.append(getTable());
    sql.append(" set ");

    int isz = met.getColumnCount();
    for (int i = 0; i < isz; i++) {
      // Column names here are taken raw from getColumnName, not passed through
      // getValidColumnLabel, so with labeled data the key and calculated-field checks compare
      // against column names rather than labels.
      String colname = met.getColumnName(i + 1);

      if (keys().containsKey(colname) || isCalField(colname)) {
        continue;
      }

      String alterkey = alterKey(colname, dialect);
      Object param = getMember(colname);
      if (notNull && param == null) {
        continue;
      }
      // The set clause gets one "?" per non-key, non-calculated column whose value is kept;
      // assignUpdateParameters must bind them in this same column order before the key values.
      sql.append(seperator);
      sql.append(alterkey).append("=?");
      seperator = ", ";
    }

    seperator = " where ";
    int isz1 = met.getColumnCount();
    for (int i = 0; i < isz1; i++) {
      String colname = met.getColumnName(i + 1);
      if (!keys().containsKey(colname)) {
        continue;
      }

      sql.append(seperator);

      Object param = getMember(colname);

      String alterkey = alterKey(colname, dialect);
      // A null key becomes "is null" with no placeholder. assignUpdateParameters also skips null
      // keys, so the placeholder count and the bound values still line up.
      if (param == null) {
        sql.append(alterkey).append(" is null");
      }
      else {
        sql.append(alterkey).append("=?");
      }

      seperator = " and ";
    }

    // If every non-key column is skipped, the text ends up as "update t set  where ..." and the
    // statement fails when the connection prepares it.
    return connection.prepareStatement(sql.toString());
  }

  /**
   * The method to process the data from database. This method will invoke
   * {@link #process(Connection, String) process(privateConnection, action)} with privateConnection, and the
   * return value of process(Connection, String) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @param action String
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int process(Connection privateConnection, Connection centerConnection,
                     Connection globalConnection, Map<String, Object> transientVar, String action) throws
      Exception {
    return process(privateConnection, action);
  }

  /**
   * Does nothing by default.
   */
  public void removeAlls() {
    
  }

  /**
   * Remove the key field with the name as fieldName. If fieldName is null then do nothing
   *
   * @param fieldName String
   */
  public void removeKeyField(String fieldName) {
    if (fieldName == null)
      return;
    keys.remove(fieldName);
  }

  /**
   * Remove all the key fields from bean. If the instance of keys is null then do nothing
   */
  public void removeKeyFields() {
    if (keys == null)
      return;
    keys.clear();
  }

  /**
   * The method to get the data from database. This method will invoke
   * {@link #retrieve(Connection) retrieve(privateConnection)} with privateConnection, and the
   * return value of retrieve(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int retrieve(Connection privateConnection, Connection centerConnection,
                      Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return retrieve(privateConnection);
  }

  /**
   * Set whether all the existent fields in the meta are calculate-able fields. The values of
   * calFields will be calculated when calling <code>getXXX(...)</code>.
   *
   * @see #setCalField(String, boolean)
   * @param calField boolean
   */
  public void setAllCalFields(boolean calField) {
    try {
      if (meta != null)
        meta.setAllCalFields(calField);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Set whether all the existent fields in the meta are key fields.
   *
   * @param keyField boolean
   */
  public void setAllKeyFields(boolean keyField) {
    try {
      if (meta != null)
        meta.setAllKeyFields(keyField);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Set the alterKeyInterface of the bean, applicable for process the key parameter for each data source.
   * The bean itself is not accepted.
   *
   * @param alterInterface AlterKeyInterface
   */
  public void setAlterKeyInterface(AlterKeyInterface alterInterface) {
    // Refuses this bean itself, because alterKey would then call back into itself with no end.
    if (this == alterInterface) {
      return;
    }
    this.alterInterface = alterInterface;
  }

  /**
   * Set whether the field with name as fieldName is calculate-able field with value true or false. The field's value of calFields is supposed
   * to be calculate when calling
   * <code>getXXX(...)</code>.
   *
   * @param fieldName String
   * @param calField boolean
   */
  public void setCalField(String fieldName, boolean calField) {
    try {
      if (meta != null)
        meta.setCalField(fieldName, calField);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Set whether the fields with name as fieldNames are calculate-able or not according to calField. Null or blank
   * names are skipped, each other name is passed to
   * <code>setCalField(name, calField)</code>
   *
   * @param calField boolean
   * @param fieldNames String[]
   */
  public void setCalFields(boolean calField, String[] fieldNames) {
    if (fieldNames != null) {
      for (String name : fieldNames) {
        if (name == null || name.trim().length() <= 0)
          continue;
        setCalField(name, calField);
      }
    }
  }

  /**
   * Set the bean can mask the original sql with listener to the column data define in bean
   *
   * @see BeanFilterListener
   * @see BeanFilterAdapter
   * @param listener BeanFilterListener
   */
  public void setFilter(BeanFilterListener listener) {
    this.listener = listener;
  }

  /**
   * Set the key field with the name as fieldName in lower case, and mark the field as not
   * calculate-able.
   *
   * @param fieldName String
   */
  public void setKeyField(String fieldName) {
    if (fieldName == null) {
      return;
    }
    // Key names are stored in lower case, so a lookup with a mixed-case column name will not match
    // a key that was set in upper case.
    fieldName = fieldName.toLowerCase();
    keys.remove(fieldName);
    keys.put(fieldName, fieldName);

    // A key is never calculated, so its value is always written to SQL.
    setCalField(fieldName, false);
  }

  /**
   * Set the key fields with the name as fieldNames. Null or blank names are skipped, each other
   * name is passed to <code>setKeyField(name)</code>.
   *
   * @param fieldNames String[]
   */
  public void setKeyFields(String[] fieldNames) {
    if (fieldNames != null) {
      for (String name : fieldNames) {
        if (name == null || name.trim().length() <= 0)
          continue;
        setKeyField(name);
      }
    }
  }

  /**
   * Set the query config of the bean
   *
   * @param config QueryConfig
   */
  public void setQueryConfig(QueryConfig config) {
    qryconfig = config;
  }

  /**
   * The method to update the data from database. This method will invoke
   * {@link #update(Connection) update(privateConnection)} with privateConnection, and the
   * return value of update(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int update(Connection privateConnection, Connection centerConnection,
                    Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return update(privateConnection);
  }

  /**
   * The default method to valid the data from database, just to override it to implement your code. This method is automatically called
   * from
   * {@link #validate(Connection, Connection, Connection, java.util.Map) validate(...)} method.
   *
   * @param connection Connection
   * @throws Exception DataProcessException
   */
  public boolean validate(Connection connection) throws Exception {
    return true;
  }

  /**
   * The method to valid some data in the database. This method will invoke
   * {@link #validate(Connection) validate(privateConnection)} with privateConnection, and the
   * return value of validate(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return boolean return true to go on, false to stop the action.
   */
  public boolean validate(Connection privateConnection, Connection centerConnection,
                          Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return validate(privateConnection);
  }

  /**
   * The method to validate the data for deleting from database. This method will invoke
   * {@link #validateDelete(Connection) validateDelete(privateConnection)} with privateConnection, and the
   * return value of validateDelete(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return boolean return true to perform the delete action successfully, false to stop delete action.
   */
  public boolean validateDelete(Connection privateConnection, Connection centerConnection,
                                Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return validateDelete(privateConnection);
  }

  /**
   * The method to validate the data for inserting into database. This method will invoke
   * {@link #validateInsert(Connection) validateInsert(privateConnection)} with privateConnection, and the
   * return value of validateInsert(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return boolean return true to perform the insert action successfully, false to stop insert action.
   */
  public boolean validateInsert(Connection privateConnection, Connection centerConnection,
                                Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return validateInsert(privateConnection);
  }

  /**
   * The method to validat the data for updating into database. This method will invoke
   * {@link #validateUpdate(Connection) validateUpdate(privateConnection)} with privateConnection, and the
   * return value of validateUpdate(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return boolean return true to perform the update action successfully, false to stop update action.
   */
  public boolean validateUpdate(Connection privateConnection, Connection centerConnection,
                                Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return validateUpdate(privateConnection);
  }

  /**
   * The method to verify the data from database. This method will invoke
   * {@link #verify(Connection) verify(privateConnection)} with privateConnection, and the
   * return value of verify(Connection) as the return value of this operation.
   *
   * @param privateConnection Connection
   * @param centerConnection Connection
   * @param globalConnection Connection
   * @param transientVar Map<String, Object>
   * @throws Exception DataProcessException
   * @return int the excute result, return 0 to do nothing, 1 to tell the caller class stop to do anything else; if return -1 then
   * the persistent process is aborted.
   */
  public int verify(Connection privateConnection, Connection centerConnection,
                    Connection globalConnection, Map<String, Object> transientVar) throws
      Exception {
    return verify(privateConnection);
  }
}
