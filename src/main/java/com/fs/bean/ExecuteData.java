/*
 * Executes the KnSQL statement carried by a bean instead of SQL generated from the bean's schema.
 * When knsql is set, every query factory returns it as is. delete and retrieve run it directly,
 * and update runs whatever createQueryForUpdate returns. Otherwise each call falls back to
 * EntityData. obtain takes the statement from element 0 of the incoming bean's list, which is
 * where ExecuteBean puts it. fetchResult builds the column map and, when the metadata has no
 * fields, the schema from the result set itself. beforeQuery lets a semicolon-separated script run
 * its leading statements as updates before the final query. main drives a run either through
 * TheTransportor or over a direct connection.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class ExecuteData extends EntityData {

    /**
     * execute sql
     */
    private KnSQL knsql;

    /**
     * constructor
     * 
     */
    public ExecuteData() {
        super();

        // Null means "use inherited SQL generation"; getKnSQL, setKnSQL or obtain make it
        // non-null.
        knsql = null;
    }

    /**
     * @param args
     */
    public static void main(final String[] args) {

        // Set by -tran. Without it, main opens its own connection and calls execute directly.
        boolean transport = false;

        try {
            if (args.length > 0) {

                String filename = null;

                ExecuteData e = new ExecuteData();

                // getKnSQL lazily creates the statement, so it is non-null here.
                KnSQL knsql = e.getKnSQL();
                knsql.setSQL("select * from tso where mktid=?mktid ");
                knsql.setParameter("mktid", "TSO");

                GlobalBean fsGlobalBean = new GlobalBean();
                fsGlobalBean.setFsSection("LOGON");
                fsGlobalBean.setFsProg("qry001");
                fsGlobalBean.setFsVar("fsUser", "tso");
                fsGlobalBean.setFsAction("collect");

                int isz = args.length;
                for (int i = 0; i < isz; i++) {

                    String para = args[i];
                    if (para.equalsIgnoreCase("-ms")) {
                        if (args.length > i + 1) {
                            fsGlobalBean.setFsSection(args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-action")) {
                        if (args.length > i + 1) {
                            fsGlobalBean.setFsAction(args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-sql")) {
                        if (args.length > i + 1) {
                            e.getKnSQL().setSQL(args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-f")) {
                        if (args.length > i + 1) {
                            filename = args[i + 1];
                        }
                    }

                    else if (para.equalsIgnoreCase("-mkt")) {
                        if (args.length > i + 1) {
                            knsql.setParameter("mktid", args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-prm")) {
                        if (args.length > i + 1) {
                            String prm = args[i + 1];
                            int idx = prm.indexOf("=");

                            String key = prm.substring(0, idx);
                            String value = prm.substring(idx + 1);

                            knsql.setParameter(key, value);
                        }
                    }

                    else if (para.equalsIgnoreCase("-tran")) {
                        transport = true;
                    }
                }

                // A readable file replaces the SQL, joining lines with a space each; a missing
                // file keeps the SQL already set.
                if (filename != null) {
                    // read file

                    File f = new File(filename);
                    if (f.exists() == true) {
                        knsql.clear();

                        FileInputStream fis = new FileInputStream(f);
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(fis));

                        String line = br.readLine();
                        while (line != null) {
                            knsql.append(line + " ");

                            line = br.readLine();
                        }

                        br.close();
                    }
                }

                long st1 = System.currentTimeMillis();
                if (transport == true) {

                    TheTransportor.transport(fsGlobalBean, e);

                    long st2 = System.currentTimeMillis();

                    int rows = e.effectedTransactions();
                    System.out.println("effected " + rows
                            + " rows. response time " + (st2 - st1)
                            + " msecs.");
                } else {
                    // Direct path: the bean is initialised with the same GlobalBean, and execute
                    // returns the row count that is printed.
                    Connection connection = EntityData.getNewConnection(
                            fsGlobalBean.getFsSection(), false);

                    e.init(fsGlobalBean);
                    int rows = e.execute(connection);

                    long st2 = System.currentTimeMillis();

                    System.out.println("effected " + rows
                            + " rows. response time " + (st2 - st1)
                            + " msecs.");
                }

                System.out.println(e);

                // Returned rows are printed one per child element after the bean itself.
                Enumeration en = e.childElements();
                if (en != null) {
                    while (en.hasMoreElements()) {
                        System.out.println(en.nextElement());
                    }
                }

                System.out.println("===========================");
                System.out.println(e.toXMLDatas("row"));
                System.out.println("===========================");

                System.out.println(e.toJSONData());
            } else {
                System.out.println("USAGE : " + ExecuteData.class);
                System.out.println("\t-ms\tprivate db section");
                System.out
                        .println("\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
                System.out.println("\t-sql sql statement");
                System.out.println("\t-f sql snippet file");
                System.out.println("\t-prm paramter (key=value)");
            }
        } catch (final Exception ex) {
            ex.printStackTrace();

            // For a SQLException, the vendor error code is printed in addition to the stack trace.
            if (ex instanceof SQLException) {
                System.out.println("ERROR CODE : "
                        + ((SQLException) ex).getErrorCode());
            }
        }
    }

    /**
     * before query
     * 
     * @param connection
     * @param statement
     * @throws Exception
     */
    @Override
    protected void beforeQuery(final Connection connection,
            final ExecuteStatement statement) throws Exception {

        // With no statement there is nothing to prepare.
        if (statement == null) {
            return;
        } else {
            // The SQL is split on every ';' and blank pieces are dropped. With several pieces,
            // each one except the last is set on the statement and run with executeUpdate, in
            // order. The loop then stops with the last piece left as the statement's SQL, for the
            // caller's executeQuery. For example, "delete from t; insert into t values(1); select
            // * from t;" gives three pieces: the first two run as updates and the select remains.
            // A single piece leaves the statement untouched.
            String sql[] = statement.getSQL().split(";");

            Vector<String> vec = new Vector<String>();

            int isz = sql.length;
            for (int i = 0; i < isz; i++) {
                if (sql[i].trim().length() > 0) {
                    vec.add(sql[i]);
                }
            }

            if (vec.size() > 1) {
                int isz1 = vec.size();
                for (int i = 0; i < isz1; i++) {
                    statement.setSQL(vec.elementAt(i));

                    if (i == isz1 - 1) {
                        break;
                    } else {
                        statement.executeUpdate(connection);
                    }
                }
            }
        }
    }

    /**
     * finalize
     * 
     */
    @Override
    protected void finalize() throws Throwable {

        dispose();

        super.finalize();
    }

    /**
     * create query
     * 
     * @param connection
     * @param fields
     * @param where
     * @return ExecuteStatement
     * @throws Exception
     */
    @Override
    public ExecuteStatement createQuery(final String section,
            final Connection connection, final String fields, final String where)
            throws Exception {

        // The carried statement is returned whatever fields and where are passed.
        if (knsql != null) {
            return knsql;
        } else {
            return super.createQuery(section, connection, fields, where);
        }
    }

    /**
     * create query for delete
     * 
     * @param connection
     * @throws Exception
     */
    @Override
    public ExecuteStatement createQueryForDelete(final String section,
            final Connection connection) throws Exception {

        if (knsql != null) {
            return knsql;
        } else {
            return super.createQueryForDelete(section, connection);
        }
    }

    /**
     * create query for insert
     * 
     * @param connection
     * @throws Exception
     */
    @Override
    public ExecuteStatement createQueryForInsert(final String section,
            final Connection connection) throws Exception {

        if (knsql != null) {
            return knsql;
        } else {
            return super.createQueryForInsert(section, connection);
        }
    }

    /**
     * create query for update
     * 
     * @param connection
     * @param tag
     * @throws Exception
     */
    @Override
    public ExecuteStatement createQueryForUpdate(final String section,
            final Connection connection, final boolean tag) throws Exception {

        if (knsql != null) {
            return knsql;
        } else {
            return super.createQueryForUpdate(section, connection, tag);
        }
    }

    /**
     * delete
     * 
     * @param connection
     * @return int
     * @throws Exception
     */
    @Override
    public int delete(final Connection connection) throws Exception {

        // The beforeUpdate hook runs before the carried statement is executed as an update.
        if (knsql != null) {
            beforeUpdate(connection, knsql);

            return knsql.executeUpdate(connection);
        } else {
            return super.delete(connection);
        }
    }

    /**
     * dispose
     * 
     */
    @Override
    public void dispose() {

        this.knsql = null;

        super.dispose();
    }

    /**
     * fetch result
     * 
     * @param rs
     * @throws SQLException
     */
    @Override
    public void fetchResult(final ResultSet rs) throws SQLException {

        // The column map is filled only while maphat is empty, so only the first fetched row
        // builds it.
        if ((maphat == null) || maphat.isEmpty()) {
            BeanMetaData meta = (BeanMetaData) getMetaData();
            boolean empty = meta.isEmpty();

            ResultSetMetaData met = rs.getMetaData();

            int isz = met.getColumnCount();
            for (int i = 0; i < isz; i++) {
                // A non-blank label that differs from the column name wins, and the result is
                // lower-cased. For example, "select MKTID as Market" stores "market".
                String colname = met.getColumnName(i + 1);
                String label = met.getColumnLabel(i + 1);

                if (label != null) {
                    if (label.trim().length() > 0) {
                        if (colname.equals(label) == false) {
                            colname = label;
                        }
                    }
                }
                colname = colname.toLowerCase();

                maphat.put(colname, colname);

                // Schema entries with JDBC type codes are added only when the bean metadata had no
                // fields before this fetch.
                if (empty == true) {
                    addSchema(colname, met.getColumnType(i + 1));
                }
            }
        }

        // The base class then reads the row's values using the map just built.
        super.fetchResult(rs);
    }

    /**
     * fetch version
     * 
     * @return String
     */
    @Override
    public String fetchVersion() {

        StringBuffer sb = new StringBuffer();

        sb.append(super.fetchVersion());
        sb.append(ExecuteData.class).append("=$Revision$\n");

        return sb.toString();
    }

    /**
     * get knsql
     * 
     * @return KnSQL
     */
    public KnSQL getKnSQL() {

        // Created on first use with this bean as owner, so later calls share one statement.
        if (knsql == null) {
            knsql = new KnSQL(this);
        }

        return knsql;
    }

    /**
     * obtain
     * 
     * @param bean
     * @return boolean
     * @throws Exception
     */
    @Override
    public boolean obtain(final BeanSchemaInterface bean)
            throws Exception {

        // A null bean goes straight to the base class without touching knsql.
        if (bean == null) {
            return super.obtain(bean);
        }

        if (bean.list() != null) {
            if (bean.list().size() > 0) {
                Object object = bean.list().get(0);
                // Only a KnSQL at index 0 replaces knsql; any other first element leaves the
                // current statement in place.
                if (object instanceof KnSQL) {
                    knsql = (KnSQL) object;
                }
            }
        }

        return super.obtain(bean);
    }

    /**
     * retrieve
     * 
     * @param connection
     * @return int
     * @throws Exception
     */
    @Override
    public int retrieve(final Connection connection) throws Exception {

        // Only the first row is fetched, so the result is 0 or 1. The result set is closed on both
        // paths.
        int result = 0;
        ResultSet rs = null;

        if (knsql != null) {
            beforeQuery(connection, knsql);

            rs = knsql.executeQuery(connection);
        } else {
            ExecuteStatement stmt = createQueryForRetrieve(connection);

            beforeQuery(connection, stmt);

            rs = stmt.executeQuery(connection);
        }

        if (rs != null) {
            if (rs.next() == true) {
                result++;

                fetchResult(rs);
            }
        }

        close(rs);

        return result;
    }

    /**
     * set knsql
     * 
     * @param sql
     */
    public void setKnSQL(final KnSQL sql) {
        // Passing null restores the inherited SQL generation in every overridden method.
        this.knsql = sql;
    }

    /**
     * update
     * 
     * @param connection
     * @param tag
     * @return int
     * @throws Exception
     */
    @Override
    public int update(final Connection connection, final boolean tag)
            throws Exception {

        // When knsql is set, createQueryForUpdate returns it, so the tag only matters in the
        // inherited path.
        ExecuteStatement stmt = createQueryForUpdate(connection, tag);

        beforeUpdate(connection, stmt);

        return stmt.executeUpdate(connection);
    }
}
