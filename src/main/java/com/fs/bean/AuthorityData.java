/*
 * Data bean for table taf with columns dealer, fldname and authlevel, offering collect, retrieve,
 * insert, update and delete against a JDBC connection. initialize names the table, declares the
 * column types and pairs each column with an AuthorityBean member name: dealer with agent and
 * fldname with authname. obtain uses those pairs to copy values from another schema bean. Queries
 * go through KnSQL with named ?parameters, while update and delete build a BeanTable keyed on
 * fldname plus dealer. fetchResult unpacks rows read back, either into this bean or into the child
 * beans that collect adds.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * AuthorityData defines for data-bean of authorize list.
 */
public class AuthorityData extends BeanData {
    /**
     * Collect all data.
     * @param connection java.sql.Connection
     * @return int
     * @exception java.lang.Exception
     */
    public int collect(Connection connection) throws Exception {
        // Children from an earlier collect are removed first, so repeated calls do not pile up
        // rows.
        removeAlls();
        // create sql statement.
        KnSQL sql = new KnSQL(this);
        sql.append("select * from taf");
        int result = 0;
        ResultSet rs = sql.executeQuery(connection);
        // Each row becomes a new AuthorityData added as a child. The return value is the number of
        // rows read, which is zero for an empty table.
        while(rs.next()) {
            result ++;
            AuthorityData aAuthorityData = new AuthorityData();
            aAuthorityData.fetchResult(rs);
            add(aAuthorityData);
        }
        close(rs);
        return result;
    }
    /**
     *  Delete data from beans.
     * @return int
     * @param connection java.sql.Connection
     */
    public int delete(Connection connection) throws Exception {
        BeanTable bt = new BeanTable(this);
        // The values come from this bean itself, so its current dealer and fldname select the
        // rows.
        bt.obtain(this);
        // Rows match on both fldname and dealer.
        bt.setKeyField("fldname");
        bt.setKeyField("dealer");
        return bt.delete(connection);
    }
    /**
     * Fetch data from database to bean.
     * @param rs java.sql.ResultSet
     * @exception java.sql.SQLException
     */
    public void fetchResult(ResultSet rs) throws SQLException {
        // The parent reads its own columns first. The three columns are then read by name, so a
        // result set without them fails with SQLException.
        super.fetchResult(rs);
        setDealer(rs.getString("dealer"));
        setFldname(rs.getString("fldname"));
        setAuthlevel(rs.getString("authlevel"));
    }
    public String fetchVersion() {
        return super.fetchVersion()
            + AuthorityData.class + "=$Revision: 1.4 $\n";
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getAuthlevel() {
        return getString("authlevel");
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getDealer() {
        return getString("dealer");
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getFldname() {
        return getString("fldname");
    }
    /**
     * Initializes schema of beans.
     */
    protected void initialize() {
        super.initialize();
        setTable("taf");
        addSchema("dealer", Types.VARCHAR);
        addSchema("fldname", Types.VARCHAR);
        addSchema("authlevel", Types.CHAR);
        // mapping
        map("authlevel", "authlevel");
        map("fldname", "authname");
        map("dealer", "agent");
    }
    /**
     *  Insert data into beans.
     * @return int
     * @param connection java.sql.Connection
     */
    public int insert(Connection connection) throws Exception {
        KnSQL sql = new KnSQL(this);
        sql.append("insert into taf(");
        sql.append("dealer");
        sql.append(",");
        sql.append("fldname");
        sql.append(",");
        sql.append("authlevel");
        sql.append(") ");
        // Each ?name placeholder is bound by the setParameter call with the same name, so renaming
        // a column means changing both.
        sql.append("values(?dealer,?fldname,?authlevel) ");
        sql.setParameter("dealer", getDealer());
        sql.setParameter("fldname", getFldname());
        sql.setParameter("authlevel", getAuthlevel());
        return sql.executeUpdate(connection);
    }
    /**
     * Obtain data from bean.
     * @param bean com.fs.bean.gener.BeanSchemaInterface
     * @exception java.lang.Exception
     */
    public boolean obtain(BeanSchemaInterface bean)
        throws Exception {
        // With no source bean, nothing is copied and the parent decides the result.
        if (bean == null) {
            return super.obtain(bean);
        }
        // need mapper
        setDealer(bean.getFieldByName(
            mapper("dealer")).asString());
        setFldname(bean.getFieldByName(
            mapper("fldname")).asString());
        setAuthlevel(bean.getFieldByName(
            mapper("authlevel")).asString());
        return super.obtain(bean);
    }
    /**
     * Retrieve data.
     * @return int
     * @param connection java.sql.Connection
     */
    public int retrieve(Connection connection) throws Exception {
        // create sql statement
        KnSQL sql = new KnSQL(this);
        sql.append("select * from taf where ");
        // The trailing space keeps the optional dealer clause from running into the parameter
        // name.
        sql.append("fldname=?fldname ");
        sql.setParameter("fldname",
            getFldname());
        // filter by dealer when given
        if ( (getDealer() != null)
            && (!getDealer().trim().equals("")) ) {
            sql.append("and dealer=?dealer");
            sql.setParameter("dealer",
                getDealer());
        }
        // execute
        int result = 0;
        ResultSet rs = sql.executeQuery(connection);
        // Only the first matching row is loaded into this bean, so the result is 0 or 1 even when
        // several dealers share the fldname.
        if (rs.next()) {
            result ++;
            fetchResult(rs);
        }
        close(rs);
        return result;
    }
    public static void main(String[] args) {
        try {
            // check args
            if (args.length > 0) {
                // create data bean.
                AuthorityData e =
                    new AuthorityData();
                // default.
                e.setFldname("ASSIGNER");
                e.setAuthlevel("3");
                e.setDealer("tso");
                System.out.println(
                    "--------- toXML ----------");
                System.out.println(e.toXML());
                System.out.println(
                    "--------- toXMLData ----------");
                System.out.println(e.toXMLData());
                StringBuffer buf = new StringBuffer();
                buf.append("<datas>");
                buf.append("<dealer>sampleagent</dealer>");
                buf.append(
                    "<fldname>APPROVER</fldname>");
                buf.append("<authlevel>9</authlevel>");
                buf.append("</datas>");
                // The fragment uses the column names dealer, fldname and authlevel as element
                // names and is loaded over the defaults set above.
                e.loadXML(buf.toString());
                System.out.println(
                    "--------- toXML ----------");
                System.out.println(e.toXML());
                System.out.println(
                    "--------- toXMLData ----------");
                System.out.println(e.toXMLData());
            } else {
                // help
                System.out.println(
                    "USAGE : " + AuthorityData.class);
                System.out.println(
                    "\t-ms\tprivate db section");
                System.out.println(
                    "\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
                System.out.println(
                    "\t-dealer\tagent or dealer");
                System.out.println(
                    "\t-field\tfield name");
                System.out.println(
                    "\t-level\tauthorize level");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // For database errors, the vendor error code is printed after the stack trace.
            if (ex instanceof SQLException) {
                System.out.println(
                    "ERROR CODE : "
                        + ((SQLException) ex)
                            .getErrorCode());
            }
        }
    }
    /**
     * @param newAuthlevel java.lang.String
     */
    public void setAuthlevel(java.lang.String newAuthlevel) {
        setMember("authlevel", newAuthlevel);
    }
    /**
     * @param newDealer java.lang.String
     */
    public void setDealer(java.lang.String newDealer) {
        setMember("dealer", newDealer);
    }
    /**
     * @param newFldname java.lang.String
     */
    public void setFldname(java.lang.String newFldname) {
        setMember("fldname", newFldname);
    }
    /**
     *  Update data to beans.
     * @return int
     * @param connection java.sql.Connection
     */
    public int update(Connection connection) throws Exception {
        BeanTable bt = new BeanTable(this);
        // Key fields are set after obtain, and the returned count is whatever BeanTable.update
        // reports.
        bt.obtain(this);
        // Rows match on both fldname and dealer.
        bt.setKeyField("fldname");
        bt.setKeyField("dealer");
        return bt.update(connection);
    }
}
