package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Map;

/**
 * ExampleData is the BeanData for the sample table.
 * 
 * @see BeanData
 */
public class ExampleData extends BeanData {
    /**
     * Initialize the bean.
     */
    protected void initialize() {
        super.initialize();
        // The table must be set before the columns are declared and mapped, since queries are
        // built from it.
        setTable("sample");
        addSchema("fieldchar", Types.CHAR);
        addSchema("fielddecimal", Types.DECIMAL);
        addSchema("fielddate", Types.DATE);
        addSchema("fieldtime", Types.TIME);
        // fieldinteger is stored as BIGINT because its getter and setter use long.
        addSchema("fieldinteger", Types.BIGINT);
        addSchema("fieldvarchar", Types.VARCHAR);
        addSchema("fieldflag", Types.CHAR);
        addSchema("fieldbox", Types.VARCHAR);
        addSchema("fieldtext", Types.VARCHAR);
        // mapping map to table column
        map("fieldvarchar", "fieldvarchar");
        map("fieldflag", "fieldflag");
        map("fieldtext", "fieldtext");
        map("fieldchar", "fieldchar");
        map("fieldbox", "fieldbox");
        map("fielddecimal", "fielddecimal");
        map("fieldinteger", "fieldinteger");
        map("fieldtime", "fieldtime");
        map("fielddate", "fielddate");

    }

    /**
     * To get class version.
     * 
     * @return java.lang.String version.
     */
    public String fetchVersion() {
        String version = super.fetchVersion()
                         + ExampleData.class + "=$Revision$\n";
        return version;
    }

    /**
     * Get char field.
     * 
     * @return java.lang.String
     */
    public String getFieldchar() {
        return getString("fieldchar");
    }

    /**
     * Set char field.
     */
    public void setFieldchar(String newFieldchar) {
        setMember("fieldchar", newFieldchar);
    }

    /**
     * Get decimal field.
     * 
     * @return java.math.BigDecimal
     */
    public BigDecimal getFielddecimal() {
        return getBigDecimal("fielddecimal");
    }

    /**
     * Set decimal field.
     */
    public void setFielddecimal(BigDecimal newFielddecimal) {
        setMember("fielddecimal", newFielddecimal);
    }

    /**
     * Get date field.
     * 
     * @return java.sql.Date
     */
    public Date getFielddate() {
        return getDate("fielddate");
    }

    /**
     * Set date field.
     */
    public void setFielddate(Date newFielddate) {
        setMember("fielddate", newFielddate);
    }

    /**
     * Get time field.
     * 
     * @return java.sql.Time
     */
    public Time getFieldtime() {
        return getTime("fieldtime");
    }

    /**
     * Set time field.
     */
    public void setFieldtime(Time newFieldtime) {
        setMember("fieldtime", newFieldtime);
    }

    /**
     * Get integer field.
     * 
     * @return long
     */
    public long getFieldinteger() {
        return getLong("fieldinteger");
    }

    /**
     * Set integer field.
     */
    public void setFieldinteger(long newFieldinteger) {
        setMember("fieldinteger", newFieldinteger);
    }

    /**
     * Get varchar field.
     * 
     * @return java.lang.String
     */
    public String getFieldvarchar() {
        return getString("fieldvarchar");
    }

    /**
     * Set varchar field.
     */
    public void setFieldvarchar(String newFieldvarchar) {
        setMember("fieldvarchar", newFieldvarchar);
    }

    /**
     * Get flag field.
     * 
     * @return java.lang.String
     */
    public String getFieldflag() {
        return getString("fieldflag");
    }

    /**
     * Set flag field.
     */
    public void setFieldflag(String newFieldflag) {
        setMember("fieldflag", newFieldflag);
    }

    /**
     * Get box field.
     * 
     * @return java.lang.String
     */
    public String getFieldbox() {
        return getString("fieldbox");
    }

    /**
     * Set box field.
     */
    public void setFieldbox(String newFieldbox) {
        setMember("fieldbox", newFieldbox);
    }

    /**
     * Get text field.
     * 
     * @return java.lang.String
     */
    public String getFieldtext() {
        return getString("fieldtext");
    }

    /**
     * Set text field.
     */
    public void setFieldtext(String newFieldtext) {
        setMember("fieldtext", newFieldtext);
    }

    /***
     * obtain. Will obtain member data from a source schema. An empty flag defaults to "0".
     * 
     * @return boolean
     * @see com.fs.bean.ctrl.BeanData
     */
    public boolean obtain(BeanSchemaInterface source) throws Exception {
        // A null source skips the field copy and leaves all handling to the parent.
        if (source == null)
            return super.obtain(source);
        setFieldchar(source.getFieldByName(mapper("fieldchar")).asString());
        setFielddecimal(source.getFieldByName(mapper("fielddecimal"))
                        .asBigDecimal());
        setFielddate(source.getFieldByName(mapper("fielddate")).asDate());
        setFieldtime(source.getFieldByName(mapper("fieldtime")).asTime());
        setFieldinteger(source.getFieldByName(mapper("fieldinteger")).asLong());
        setFieldvarchar(source.getFieldByName(mapper("fieldvarchar"))
                        .asString());
        setFieldflag(source.getFieldByName(mapper("fieldflag")).asString());
        setFieldbox(source.getFieldByName(mapper("fieldbox")).asString());
        setFieldtext(source.getFieldByName(mapper("fieldtext")).asString());
        // An empty or null flag is stored as "0", so the flag column never gets an empty value
        // from obtain.
        if (getFieldflag() == null || getFieldflag().length() <= 0)
            setFieldflag("0");
        System.out.println("obtain fielddate = " + getFielddate());
        System.out.println(toString());
        return super.obtain(source);
    }

    /**
     * Fetch data back from result set to internal bean.
     * 
     * @param rs
     *            java.sql.ResultSet
     * @return void
     */
    public void fetchResult(ResultSet rs) throws SQLException {
        // The parent reads its own columns first; then each field of this table is read by column
        // name.
        super.fetchResult(rs);
        setFieldchar(rs.getString("fieldchar"));
        // The decimal is read as a string and converted, not read with getBigDecimal.
        setFielddecimal(stringToBigDecimal(rs.getString("fielddecimal")));
        setFielddate(rs.getDate("fielddate"));
        setFieldtime(rs.getTime("fieldtime"));
        // getLong gives 0 for a SQL NULL, so a null integer column reads back as 0.
        setFieldinteger(rs.getLong("fieldinteger"));
        setFieldvarchar(rs.getString("fieldvarchar"));
        setFieldflag(rs.getString("fieldflag"));
        setFieldbox(rs.getString("fieldbox"));
        setFieldtext(rs.getString("fieldtext"));
    }

    /**
     * Assign parameters for a statement or prepare statement. Please see
     * com.fs.bean.misc.ExecuteStatement.setParameter
     */
    protected void assignParameters(ExecuteStatement sql) throws Exception {
        // A null statement adds no parameters.
        if (sql == null)
            return;
        sql.setParameter("fieldchar", getFieldchar());
        sql.setParameter("fielddecimal", getFielddecimal());
        sql.setParameter("fielddate", getFielddate());
        sql.setParameter("fieldtime", getFieldtime());
        sql.setParameter("fieldinteger", getFieldinteger());
        sql.setParameter("fieldvarchar", getFieldvarchar());
        sql.setParameter("fieldflag", getFieldflag());
        sql.setParameter("fieldbox", getFieldbox());
        sql.setParameter("fieldtext", getFieldtext());
    }

    /**
     * Insert the data.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return the number of affected rows.
     */
    public int insert(Connection connection1, Connection connection2,
                      Connection connection3, Map gsvar) throws Exception {
        ExecuteStatement sql = createQueryForInsert(connection1);
        assignParameters(sql);
        return sql.executeUpdate(connection1);
    }

    /**
     * Delete the data.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return the number of affected rows.
     */
    public int delete(Connection connection1, Connection connection2,
                      Connection connection3, Map gsvar) throws Exception {
        // The key must be set before the delete query is built, since the WHERE clause is built
        // from it; only fieldchar is bound.
        setKeyField("fieldchar");
        ExecuteStatement sql = createQueryForDelete(connection1);
        sql.setParameter("fieldchar", getFieldchar());
        return sql.executeUpdate(connection1);
    }

    /**
     * Update the data.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return the number of affected rows.
     */
    public int update(Connection connection1, Connection connection2,
                      Connection connection3, Map gsvar) throws Exception {
        // The key is set before the update query is built so the row is chosen by fieldchar.
        setKeyField("fieldchar");
        ExecuteStatement sql = createQueryForUpdate(connection1);
        assignParameters(sql);
        return sql.executeUpdate(connection1);
    }

    /**
     * Retrieve the data.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return 1 if found data. 0 for not found.
     */
    public int retrieve(Connection connection1, Connection connection2,
                        Connection connection3, Map gsvar) throws Exception {
        // The key is set first so the query selects by fieldchar; the loop reads at most one row
        // and then breaks, so the result is 0 or 1.
        setKeyField("fieldchar");
        ExecuteStatement sql = createQueryForRetrieve(connection1);
        int result = 0;
        ResultSet rs = sql.executeQuery(connection1);
        while (rs.next()) {
            result++;
            fetchResult(rs);
            break;
        }
        // The result set is closed before return in every normal path; an exception from
        // fetchResult leaves it open.
        close(rs);
        return result;
    }

    /**
     * Validate the data for insert. true for data is valid. Invalid data throws an exception.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return boolean.
     */
    public boolean validateInsert(Connection connection1,
                                  Connection connection2,
                                  Connection connection3, Map gsvar)
        throws Exception {
        // example code of validation fieldchar.
        if (getFieldchar() == null || getFieldchar().trim().equals(""))
            throw new SQLException("Fieldchar is unspecified", "fieldchar",
                                   -2008);
        return true; // ok, fieldchar is valid
    }

    /**
     * Validate the data for update. true for data is valid. false for invalidity.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return boolean.
     */
    public boolean validateUpdate(Connection connection1,
                                  Connection connection2,
                                  Connection connection3, Map gsvar)
        throws Exception {
        return true; // ok, all data is valid by default
    }

    /**
     * Validate the data for delete. true for data is valid. false for invalidity.
     * 
     * @param connection1
     *            java.sql.Connection
     * @return boolean.
     */
    public boolean validateDelete(Connection connection1,
                                  Connection connection2,
                                  Connection connection3, Map gsvar)
        throws Exception {
        return true; // ok, all data is valid by default
    }

    /**
     * <p>
     * Collect the data.
     * </p>
     * 
     * @param connection1
     *            java.sql.Connection
     * @return # of rows if found data. 0 for not found.
     */
    public int collect(Connection connection1, Connection connection2,
                       Connection connection3, Map gsvar) throws Exception {
        // Old child rows are removed first so repeated collects do not pile up results.
        removeAlls();
        ExecuteStatement sql = createQueryForCollect(connection1);
        int result = 0;
        ResultSet rs = sql.executeQuery(connection1);
        ExampleData data;
        while (rs.next()) {
            result++;
            // Each row goes into a new child bean; the result counts rows added, for example 3
            // rows give 3 children.
            data = new ExampleData();
            data.fetchResult(rs);
            this.add(data);
        }
        close(rs);
        return result;
    }

    /**
     * <p>
     * Set the table for bean data.
     * </p>
     * 
     * @return void
     */
    public void setTable(String table) {
        super.setTable(table);
    }

    /**
     * Sample the data. for testing purpose. not for real using.
     * 
     * @return void
     */
    private void sample() {
        setFieldchar("TSO");
        setFielddecimal(new BigDecimal("1000"));
        setFielddate(new Date(System.currentTimeMillis()));
        setFieldtime(new Time(System.currentTimeMillis()));
        setFieldinteger(2000);
        setFieldvarchar("T");
        setFieldflag("1");
        setFieldbox("0");
        setFieldtext("testing");
    }

    /**
     * Sample the data with null values. for testing purpose. not for real using.
     * 
     * @return void
     */
    private void sampleNull() {
        setKeyField("fieldchar");
        setFieldchar("TSO");
        setFielddecimal(null);
        setFielddate(null);
        setFieldtime(null);
        setFieldvarchar(null);
        setFieldflag(null);
        setFieldbox(null);
        setFieldtext(null);
    }

    /**
     * for testing, An entry method.
     * 
     * @param args
     *            java.lang.String[]
     * @return void
     */
    public static void main(String[] args) {
        boolean istran = false, isstm = false;
        try {
            // global setting
            GlobalBean global = new GlobalBean();
            global.setFsProg("sample");
            global.setFsVar("fsUser", "tso");
            global.setFsAction("retrieve");
            ExampleData data = new ExampleData();
            // The preset values are set before the options are read, so -key replaces the preset
            // key and -testnull clears all fields and sets new ones.
            data.sample(); // sample the data by system or from inputs
            if (args.length > 0) {
                String arg;
                for (int i = 0, isz = args.length; i < isz; i++) {
                    arg = args[i];
                    if (arg.equalsIgnoreCase("-ms")) {
                        if (args.length > i + 1)
                            global.setFsSection(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-u")) {
                        if (args.length > i + 1)
                            global.setFsVar("fsUser", args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-p")) {
                        if (args.length > i + 1)
                            global.setFsProg(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-act")) {
                        if (args.length > i + 1)
                            global.setFsAction(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-key")) {
                        if (args.length > i + 1)
                            data.setFieldchar(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-tran")) {
                        istran = true;
                    }
                    else if (arg.equalsIgnoreCase("-stm")) {
                        isstm = true;
                    }
                    else if (arg.equalsIgnoreCase("-testnull")) {
                        // reset clears the preset values before the null sample; sampleNull does
                        // not set fieldinteger.
                        data.reset();
                        data.sampleNull(); // sample the data by system or from
                        // inputs
                    }
                }
                // execute some tests.
                long st1 = System.currentTimeMillis();
                // The "retain" action only copies the bean and prints both copies; it never opens
                // a connection.
                if ("retain".equals(global.getFsAction())) {
                    ExampleData data1 = new ExampleData();
                    data1.retain(data);
                    System.out.println("data = " + data);
                    System.out.println("retain = " + data1);
                    return;
                }
                Connection connection;
                // -stm takes the batch path; it is checked before -tran, so it wins when both are
                // given.
                if (isstm) {
                    connection = getNewConnection(global.getFsSection(), false);
                    PreparedStatement stm = data.prepareInsertStatement(connection);
                    data.init(global);
                    // Ten rows are queued with keys "0" to "9"; every other field keeps its preset
                    // value.
                    for (int i = 0; i < 10; i++) {
                        data.setFieldchar(String.valueOf(i));
                       data.assignInsertParameters(stm);
                        stm.addBatch();
                    }
                    // The printed count is the number of statements in the batch, not the sum of
                    // the row counts each returned.
                    int[] counts = stm.executeBatch();
                    long st2 = System.currentTimeMillis();
                    System.out.println("effected " + counts.length
                                       + " rows. response time " + (st2 - st1)
                                       + " msecs.");
                    return;
                }
                if (istran) {
                    TheTransportor.transport(global, data);
                    long st2 = System.currentTimeMillis();
                    int iet = data.effectedTransactions();
                    System.out.println("effected " + iet
                                       + " rows. response time " + (st2 - st1)
                                       + " msecs.");
                    return;
                }
                else {
                    connection = getNewConnection(global.getFsSection(), false);
                    data.init(global);
                    // The same connection is passed for all three connection arguments, and the
                    // map argument is null.
                    int ier = data.execute(connection, connection, connection,
                                           null);
                    System.out.println("effected " + ier + " rows.");
                }
                // Rows from a collect action are held as child elements and printed here.
                Enumeration en = data.childElements();
                if (en != null)
                    while (en.hasMoreElements())
                        System.out.println(en.nextElement());
            }
            else {
                System.out.println("USAGE : " + ExampleData.class);
                System.out.println("\t-ms\tprivate db section");
                System.out
                .println("\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
                System.out.println("\t-key key field value");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // SQL errors also print their vendor error code, such as -2008 from validateInsert
            // when the key is missing.
            if (ex instanceof SQLException) {
                System.out.println("ERROR CODE : "
                                   + ((SQLException) ex).getErrorCode());
            }
        }
    }
}
