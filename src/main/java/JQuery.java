/*
 * Load-tests a database by running one SQL statement concurrently from many worker objects and
 * then printing a summary. main parses flags, builds one LoadThread per requested load with the
 * same SQL and connection settings, registers each in the shared vector, and submits it to a fixed
 * pool sized to the load count. It waits for the pool to terminate before calling finished. Each
 * LoadThread opens its own connection (from a DBConnection section or through DriverManager),
 * executes the statement once and records its connection, execution and total times plus finished
 * and errored flags. finished aggregates these, counting a run as a success only if it did not
 * error and took less than the interval.
 */
import com.fs.bean.misc.DBConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JQuery {

    /**
     * This is a non-static inner class, so it is created through an enclosing JQuery instance. It
     * is handed to an executor as a Runnable, so run executes on a pool thread, while getName
     * still returns the name given here.
     */
    public class LoadThread
        extends Thread {
        private String url = null;
        private String user = null;
        private String password = null;
        private String driver = null;
        private String sql = null;
        private String section = null;
        /**
         * When true, connections come from the DBConnection section and the url, user, password
         * and driver are ignored.
         */
        private boolean pooling = false;
        /**
         * All three durations are in milliseconds and stay 0 until the matching step completes.
         */
        private long timer = 0L;
        private long createtime = 0L;
        private long executetime = 0L;
        private boolean finished = false;
        private boolean errored = false;
        public LoadThread(int index,String user,String password,String driver,String url,String section,boolean pooling) {
            super("LoadThread");
            this.user = user;
            this.password = password;
            this.driver = driver;
            this.url = url;
            this.section = section;
            this.pooling = pooling;
        }

        /**
         * createtime is recorded in the finally block, so it is set even when opening the
         * connection fails.
         */
        public Connection getConnection() throws Exception {
            long st1 = System.currentTimeMillis();
            try {
                if (pooling)
                    return DBConnection.getConnection(section);
                else {
                    Class.forName(driver);
                    return DriverManager.getConnection(url,user,password);
                }
            } finally {
                long st2 = System.currentTimeMillis();
                createtime = st2 - st1;
            }
        }

        public void run() {
            finished = false;
            errored = false;
            // The same select substring check as JQL, except that a statement starting with
            // insert, update or delete forces executeUpdate.
            // setQuery must be called before run, or run throws NullPointerException.
            boolean query = sql.toLowerCase().indexOf("select") >= 0;
            if (query && (sql.trim().toLowerCase().startsWith("insert") || sql.trim().toLowerCase().startsWith("update") || sql.trim().toLowerCase().startsWith("delete")))
                query = false;
            // st1 is taken before the connection is opened, so timer covers connecting, executing
            // and closing.
            long st1 = System.currentTimeMillis();
            Connection connection = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("");
                format.format(new Date());
                connection = getConnection();
                // st3 is taken after the connection is obtained, so executetime excludes
                // connection setup.
                long st3 = System.currentTimeMillis();
                Statement stm = connection.createStatement();
                // The query's result set is not read; only the time to execute is measured.
                if (query)
                    stm.executeQuery(sql);
                else
                    stm.executeUpdate(sql);
                long ct2 = System.currentTimeMillis();
                executetime = ct2 - st3;
                System.out.println(new StringBuilder().append("execute response time : ").append(executetime).append(" msecs.").toString());
            }
            catch (Exception ex) {
                // If the failure comes before execution finishes, executetime stays 0, but timer
                // is still set below.
                errored = true;
                ex.printStackTrace();
                System.out.println(new StringBuilder().append(getName()).append(" : error : ").append(ex.getMessage()).toString());
            } finally {
                if (connection != null) {
                    // Exceptions from close are swallowed, so they never mark the run as errored.
                    try {
                        connection.close();
                    } catch (Exception ex) {
                    }
                }
            }
            long st2 = System.currentTimeMillis();
            timer = st2 - st1;
            // finished is set after timer, so finished() sees the final total time.
            finished = true;
            System.out.println(new StringBuilder().append("stopping ").append(getName()).append(" : ").append(timer).toString());
            stop();
        }
        public long getCreateTime() {
            return createtime;
        }
        public long getExecuteTime() {
            return executetime;
        }
        public long getTimer() {
            return timer;
        }
        public boolean isFinished() {
            return finished;
        }
        public boolean isErrored() {
            return errored;
        }
        public void setQuery(String query) {
            this.sql = query;
        }
    }

    /**
     * Holds every registered LoadThread in submission order; finished reads all of them.
     */
    private Vector vector = new Vector();
    /**
     * The default success threshold is 30000 ms, that is 30 seconds.
     */
    private long interval = 30000L;

    /**
     * If any load is unfinished, nothing is printed. Otherwise the errored runs count as errors,
     * non-errored runs under the interval as successes, and the rest as failures. For example, 100
     * loads with 3 errors and 5 slow runs print success 92, error 3, fail 5. The max timer and the
     * totals include errored runs.
     */
    public void finished() {
        boolean allDone = true;
        for(int i = 0, isz = vector.size(); i < isz; i++) {
            LoadThread t = (LoadThread) vector.elementAt(i);
            if (t != null && !t.isFinished()) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            long sumcreate = 0L;
            long sumexecute = 0L;
            long maxtimer = 0L;
            int amounts = 0;
            int errors = 0;
            LoadThread t;
            int size = vector.size();
            for(int i = 0; i < size; i++) {
                t = (LoadThread) vector.elementAt(i);
                if (t != null) {
                    sumcreate += t.getCreateTime();
                    sumexecute += t.getExecuteTime();
                    if (!t.isErrored()) {
                        // The comparison is strict, so with an interval of 30000 a run timed at
                        // exactly 30000 counts as a failure.
                        if (interval > t.getTimer())
                            amounts++;
                    } else
                        errors++;
                    if (maxtimer < t.getTimer())
                        maxtimer = t.getTimer();
                }
            }
            System.out.println(new StringBuilder().append("Interval : ")
                                     .append(interval)
                                     .append(", total : ")
                                     .append(size)
                                     .append(", success : ")
                                     .append(amounts)
                                     .append(", error : ")
                                     .append(errors)
                                     .append(", fail : ")
                                     .append(size - errors - amounts)
                                     .append(", max timer : ")
                                     .append(maxtimer)
                                     .append(", total create : ")
                                     .append(sumcreate)
                                     .append(", total execute : ")
                                     .append(sumexecute)
                                     .toString());
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Null loads are ignored, so the vector holds only real loads.
     */
    public void addLoad(LoadThread loader) {
        if (loader == null)
            return;
        vector.addElement(loader);
    }

    public static void main(String[] args) {
        try {
            String url      = "jdbc:mysql://127.0.0.1:3306/refdb";
            String user     = "root";
            String password = "root";
            String driver   = "com.mysql.jdbc.Driver";
            String sql      = null;
            String dbuser   = "user-";
            String section  = "REFDB";
            boolean pooling = false;
            // Each setting above is the default used when its flag is absent.
            int counter = 100;
            JQuery test = new JQuery();
            if (args.length > 0) {
                for(int i = 0, isz = args.length; i < isz; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-u")) {
                        if (args.length > i + 1)
                            user = args[i + 1];
                    } else if (para.equalsIgnoreCase("-p")) {
                        if (args.length > i + 1)
                            password = args[i + 1];
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > i + 1)
                            driver = args[i + 1];
                    } else if (para.equalsIgnoreCase("-url")) {
                        if (args.length > i + 1)
                            url = args[i + 1];
                    } else if (para.equalsIgnoreCase("-c")) {
                        if (args.length > i + 1)
                            counter = Integer.parseInt(args[i + 1]);
                    } else if (para.equalsIgnoreCase("-t")) {
                        if (args.length > i + 1)
                            test.setInterval(Long.parseLong(args[i + 1]));
                    } else if (para.equalsIgnoreCase("-sql")) {
                        if (args.length > i + 1)
                            sql = args[i + 1];
                    } else if (para.equalsIgnoreCase("-dbu")) {
                        if (args.length > i + 1)
                            dbuser = args[i + 1];
                    } else if (para.equalsIgnoreCase("-pool")) {
                        // -pool takes no value; a following true or false is skipped as an unknown
                        // flag.
                        pooling = true;
                    } else if (para.equalsIgnoreCase("-section")) {
                        if (args.length > i + 1)
                            section = args[i + 1];
                    }
                }
                if (sql == null)
                    sql = new StringBuilder().append("select * from tuser where username='").append(dbuser).append("1'").toString();
                int processor = Runtime.getRuntime().availableProcessors();
                // The pool size equals the load count, so every load gets its own thread and all
                // can run at once. A count of 0 or less makes newFixedThreadPool throw
                // IllegalArgumentException.
                ExecutorService executor = Executors.newFixedThreadPool(counter);
                LoadThread loader = null;
                for(int i = 0; i < counter; i++) {
                    loader = test.new LoadThread(i + 1,user,password,driver,url,section,pooling);
                    loader.setQuery(sql);
                    // Each load is registered before it is submitted, so finished sees every one
                    // of them.
                    test.addLoad(loader);
                    executor.execute(loader);
                }
                // shutdown accepts no new tasks but lets the submitted ones run; the loop then
                // polls isTerminated without sleeping until all have returned.
                executor.shutdown();
                while (!executor.isTerminated()) {
                }
                System.out.println(new StringBuilder().append("Finished all threads, processor=").append(processor).toString());
                // Called only after the pool has terminated, so each load's run has ended before
                // the summary.
                test.finished();
            } else {
                System.out.println(new StringBuilder().append("USAGE : ").append(JQuery.class).toString());
                System.out.println("\t-u user");
                System.out.println("\t-p password");
                System.out.println("\t-d driver");
                System.out.println("\t-url url");
                System.out.println("\t-c counter");
                System.out.println("\t-t timer");
                System.out.println("\t-dbu db user");
                System.out.println("\t-section db-section-name");
                System.out.println("\t-pool pooling (true/false)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
