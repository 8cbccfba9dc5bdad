/*
 * Runs one caller-supplied SQL statement through the bean transport layer and collects the rows it
 * returns. Each constructor stores a KnSQL and adds it to the bean's list(), where
 * ExecuteData.obtain picks it up as element 0 on the executing side. main is a command-line
 * driver. It builds a GlobalBean context and sets the SQL from flags or a file. It then calls
 * TheTransportor, remotely when -rmi is given, and prints the row count, XML, every returned
 * element and JSON.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * ExecuteBean
 * 
 * 
 */
public class ExecuteBean extends EntityBean {

    /**
     * execute sql
     */
    private KnSQL knsql;

    /**
     * constructor
     * 
     */
    public ExecuteBean() {
        super();

        // The field is always null at this point, so a fresh KnSQL owned by this bean is always
        // created here.
        knsql = null;
        if (knsql == null) {
            knsql = new KnSQL(this);
        }

        // The statement travels inside list() so the receiving ExecuteData can take it from index
        // 0 and run it in place of generated SQL.
        this.list().add(knsql);
    }

    /**
     * constructor
     * 
     * @param sql
     */
    public ExecuteBean(final KnSQL sql) {
        // The given KnSQL is stored and listed as is, even when null; in that case getKnSQL
        // returns null and the receiving side keeps its own SQL generation.
        this.knsql = sql;

        this.list().add(this.knsql);
    }

    /**
     * @param args
     */
    public static void main(final String[] args) {

        try {
            if (args.length > 0) {

                String remoteHost = null;
                int removeDecimal = -1;
                int removeComma = -1;
                String filename = null;

                // Default context is section LOGON with action collect; the -ms and -action flags
                // override these two values before transport.
                GlobalBean fsGlobalBean = new GlobalBean();
                fsGlobalBean.setFsSection("LOGON");
                fsGlobalBean.setFsProg("tso001");
                fsGlobalBean.setFsVar("fsUser", "tso");
                fsGlobalBean.setFsAction("collect");

                Runtime runtime = Runtime.getRuntime();
                // Free heap is sampled around construction only to print an approximate memory
                // cost of one bean.
                long mem1 = runtime.freeMemory();

                ExecuteBean fsExecuteBean = new ExecuteBean();

                long mem2 = runtime.freeMemory();
                System.out.println("before = " + mem1 + ", after = " + mem2
                        + ", usage = " + (mem1 - mem2));

                KnSQL knsql = fsExecuteBean.getKnSQL();
                // The default query binds the named parameter ?mktid to TSO; -sql replaces the
                // text and -prm rebinds only mktid.
                knsql.setSQL("select * from tso where mktid=?mktid ");
                knsql.setParameter("mktid", "TSO");

                int isz = args.length;
                // Value flags read args[i + 1] but do not advance i, so each value is also visited
                // as a possible flag on the next pass.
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
                            knsql.setSQL(args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-f")) {
                        if (args.length > i + 1) {
                            filename = args[i + 1];
                        }
                    }

                    else if (para.equalsIgnoreCase("-prm")) {
                        if (args.length > i + 1) {
                            knsql.setParameter("mktid", args[i + 1]);
                        }
                    }

                    else if (para.equalsIgnoreCase("-direct")) {
                        // -direct passes ExecuteData to mapClass and takes no value.
                        fsExecuteBean.mapClass(ExecuteData.class);
                    }

                    else if (para.equalsIgnoreCase("-remdec")) {
                        // A bare -remdec means true. A following argument that does not start with
                        // '-' is parsed with Boolean.parseBoolean, so "-remdec false" and "-remdec
                        // no" both give 0, while "-remdec -sql ..." keeps 1.
                        removeDecimal = 1;
                        if (args.length > i + 1) {
                            if (args[i + 1].charAt(0) != '-') {
                                removeDecimal = Boolean.parseBoolean(args[i + 1]) ? 1
                                        : 0;
                            }
                        }

                        // Applied to this bean now; because removeDecimal is no longer -1, the
                        // same choice is reapplied to every returned element below.
                        fsExecuteBean.getReformAdapter().setRemoveDecimalSeparator(removeDecimal == 1 ? true : false);
                    }

                    else if (para.equalsIgnoreCase("-remcom")) {
                        removeComma = 1;
                        if (args.length > i + 1) {
                            if (args[i + 1].charAt(0) != '-') {
                                removeComma = Boolean.parseBoolean(args[i + 1]) ? 1
                                        : 0;
                            }
                        }

                        fsExecuteBean.getReformAdapter().setRemoveCommaSeparator(removeComma == 1 ? true : false);
                    }

                    else if (para.equalsIgnoreCase("-remfield")) {
                        if (args.length > i + 1) {
                            // The value is a comma-separated list of field names, split into an
                            // array.
                            fsExecuteBean.getReformAdapter()
                                    .setRemoveCommaWithinFieldName(
                                            args[i + 1].split(","));
                        }
                    }

                    else if (para.equalsIgnoreCase("-rmi")) {
                        if (args.length > i + 1) {
                            remoteHost = args[i + 1];
                        }
                    }
                }

                // A readable file replaces any SQL set so far. Its lines are joined with a
                // trailing space each, so a statement may span lines. A missing file leaves the
                // current SQL unchanged.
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

                // Sends to the named host when -rmi was given, otherwise uses the default
                // transport.
                if (remoteHost != null) {
                    TheTransportor.transport(fsGlobalBean, fsExecuteBean,
                            remoteHost);
                }

                else {
                    TheTransportor.transport(fsGlobalBean, fsExecuteBean);
                }

                long st2 = System.currentTimeMillis();

                int rows = fsExecuteBean.effectedTransactions();
                System.out.println("effected " + rows + " rows. response time "
                        + (st2 - st1) + " msecs.");

                System.out.println("this : " + fsExecuteBean);

                System.out.println("===========================");
                System.out.println(fsExecuteBean.toXMLDatas("rows", "row",
                        fsExecuteBean.getDefaultConverter(), "cell", null));
                System.out.println("===========================");

                Enumeration fsElements = fsExecuteBean.elements();
                if (fsElements != null) {
                    while (fsElements.hasMoreElements()) {
                        // Every returned element is cast to ExecuteBean, which matches the class
                        // given to collectClass in initialize.
                        ExecuteBean b = (ExecuteBean) fsElements.nextElement();

                        // -1 means the flag was never given, so the element's adapter keeps its
                        // own setting.
                        if (removeComma >= 0) {
                            b.getReformAdapter().setRemoveCommaSeparator(
                                    removeComma == 1 ? true : false);
                        }

                        if (removeDecimal >= 0) {
                            b.getReformAdapter().setRemoveDecimalSeparator(
                                    removeDecimal == 1 ? true : false);
                        }

                        System.out.println(b);
                    }
                }

                System.out.println("==========================");

                System.out.println(fsExecuteBean.toJSON());
            }

            else {
                System.out.println("USAGE : " + ExecuteBean.class);
                System.out.println("\t-ms\tprivate db section");
                System.out
                        .println("\t-action action mode to be done ex. insert,update,delete,retrieve,collect");
                System.out.println("\t-sql sql statement");
                System.out.println("\t-f sql snippet file");
                System.out.println("\t-prm paramter");
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }

        // The process exits with status 0 whether or not an exception was printed.
        System.exit(0);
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
     * initialize
     * 
     */
    @Override
    protected void initialize() {

        super.initialize();

        // Base initialization runs first; ExecuteBean is then handed to collectClass, which is the
        // type main expects for each element.
        collectClass(ExecuteBean.class);
    }

    /**
     * dispose
     * 
     */
    @Override
    public void dispose() {

        // The statement reference is dropped before the base class releases its own state.
        this.knsql = null;

        super.dispose();
    }

    /**
     * fetch version
     * 
     */
    @Override
    public String fetchVersion() {

        StringBuffer sb = new StringBuffer();

        sb.append(super.fetchVersion());
        sb.append(ExecuteBean.class).append("=$Revision$\n");

        return sb.toString();
    }

    /**
     * get knsql
     * 
     * @return KnSQL
     */
    public KnSQL getKnSQL() {
        return knsql;
    }
}
