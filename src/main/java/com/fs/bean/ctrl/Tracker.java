/*
 * Appends one pipe-separated line per tracked GlobalBean to a shared file stream and, unless
 * AUDIT_LOGGING is "false", also passes the bean to a new Logger. The stream is opened lazily by
 * the first track call through open(), which builds the path from TRACKER_PATH and TRACKER_FILE;
 * once opened it stays open for the class's lifetime. Setting TRACKER to "false" keeps the file
 * closed, so only the Logger step runs. All state is static and shared by every caller.
 */
package com.fs.bean.ctrl;

import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class Tracker extends VersionAdapter implements Serializable {
    /**
     * Default file name; replaced for good once TRACKER_FILE holds a non-blank value.
     */
    private static String filename = "tracker.log";
    /**
     * Stays null until an open succeeds; every write checks it first.
     */
    private static PrintStream ps = null;
    /**
     * SimpleDateFormat is not thread-safe, which is why formatTime locks on it.
     */
    private static SimpleDateFormat dateform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Tracker() {
    }

    private static String formatTime(long time) {
        synchronized (dateform) {
            return dateform.format(new Date(time));
        }
    }

    public String fetchVersion() {
        return super.fetchVersion() + Tracker.class + "=$Revision: 1.2 $\n";
    }

    /**
     * Open.
     *
     * @see Tracker#open(String)
     */
    public static void open() {
        String trackpath = (String) GlobalVariable.getVariable("TRACKER_PATH");

        // The path is concatenated directly with the file name, so TRACKER_PATH needs its own
        // trailing separator: "logs/" gives "logs/tracker.log", while "logs" gives
        // "logstracker.log".
        trackpath = ((trackpath == null) ? "" : trackpath);

        String trackfile = (String) GlobalVariable.getVariable("TRACKER_FILE");

        // Writing the static field means later calls keep this name even if TRACKER_FILE is
        // cleared afterwards.
        if (!((trackfile == null) || trackfile.trim().equals(""))) {
            filename = trackfile;
        }

        open(trackpath.concat(filename));
    }

    /**
     * Open.
     *
     * @param filename a String object
     * @see Tracker#open
     */
    public static void open(String filename) {
        FileOutputStream fileoutput = null;

        String trace = (String) GlobalVariable.getVariable("TRACKER");
        // With tracking disabled ps stays null, so each track call comes back here and returns
        // again.
        if ((trace != null) && trace.equalsIgnoreCase("false"))
        {
            return;
        }

        // Only the first successful open takes effect; later calls with other names are ignored
        // while a stream exists.
        if (ps == null) {
            try {
                // Append mode keeps earlier records; if opening fails the error is printed, ps
                // stays null and the next track call retries.
                fileoutput = new FileOutputStream(filename, true);
                ps = new PrintStream(fileoutput);
                System.out.println(filename.concat(" opened ..."));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Trace.
     *
     * @param bean a GlobalBean object
     */
    public static void trace(GlobalBean bean) {
        // trace logs in INOUT_STYLE, while track without a style uses ACTION_STYLE.
        track(bean, Logger.INOUT_STYLE);
    }

    /**
     * Track.
     *
     * @param bean a GlobalBean object
     * @see Tracker#track(GlobalBean,int)
     */
    public static void track(GlobalBean bean) {
        track(bean, Logger.ACTION_STYLE);
    }

    /**
     * Track.
     *
     * @param bean  a GlobalBean object
     * @param style style
     * @see Tracker#track(GlobalBean,int)
     */
    public static void track(GlobalBean bean, int style) {
        Logger logger = null;
        long curtime = 0;

        if (bean == null) {
            return;
        }

        if (ps == null) {
            open();
        }

        curtime = System.currentTimeMillis();

        if (ps != null) {
            // Format: millis|yyyy-MM-dd HH:mm:ss|user|prog|action|message. Null fields are printed
            // as "null". The shared SimpleDateFormat is used under a lock on itself.
            ps.println(curtime + "|" + formatTime(curtime) +
                    "|" + bean.getFsUser() + "|" + bean.getFsProg() + "|" +
                    bean.getFsAction() + "|" + bean.getFsMessage());
        }

        // This check comes after the file write, so the tracker line is written even when audit
        // logging is off.
        Object audit = GlobalVariable.getVariable("AUDIT_LOGGING");
        if ((audit != null) && audit.toString().equalsIgnoreCase("false"))
        {
            return;
        }

        // A fresh Logger per call gets the same timestamp as the file line, so both records carry
        // matching times.
        logger = new Logger();
        logger.setCurrent(curtime);
        logger.log(bean, style);
    }

    /**
     * Track with a remark.
     *
     * @param bean   a GlobalBean object
     * @param remark a String object
     */
    public static void track(GlobalBean bean, String remark) {
        // Same flow as track(bean, style), but the remark is attached to the Logger and the style
        // is always ACTION_STYLE; the file line does not include the remark.
        Logger logger = null;
        long curtime = 0;

        if (bean == null) {
            return;
        }

        if (ps == null) {
            open();
        }

        curtime = System.currentTimeMillis();

        if (ps != null) {
            ps.println(curtime + "|" + formatTime(curtime) +
                    "|" + bean.getFsUser() + "|" + bean.getFsProg() + "|" +
                    bean.getFsAction() + "|" + bean.getFsMessage());
        }

        Object audit = GlobalVariable.getVariable("AUDIT_LOGGING");
        if ((audit != null) && audit.toString().equalsIgnoreCase("false"))
        {
            return;
        }

        logger = new Logger();
        logger.setCurrent(curtime);
        logger.setRemark(remark);
        logger.log(bean, Logger.ACTION_STYLE);
    }
}
