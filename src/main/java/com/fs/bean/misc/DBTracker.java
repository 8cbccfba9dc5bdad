/*
 * Appends SQL statements, one per line, to a shared trace file that is opened once in append mode
 * and kept open. open() builds the path from DBTRACE_PATH and DBTRACE_FILE, keeping "dbtrace.log"
 * when no file name is set, and track opens it lazily on first use. Each line reads
 * millis|yyyy-MM-dd HH:mm:ss|properties|sql.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * track SQL statement to log file
 */
public class DBTracker extends VersionAdapter implements Serializable
{

  private static String  filename  = "dbtrace.log";
  private static PrintStream ps = null;

  private static SimpleDateFormat dateform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private DBTracker() {}

  public String fetchVersion()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.fetchVersion())
      .append(DBTracker.class).append("=$Revision: 1.0 $\n");
    return(sb.toString());
  }

  public static void open()
  {
    String tracepath = (String)GlobalVariable.getVariable("DBTRACE_PATH");
    if(tracepath == null) tracepath = "";
    String tracefile = (String)GlobalVariable.getVariable("DBTRACE_FILE");
    if(tracefile != null && !tracefile.trim().equals("")) filename = tracefile;
    open(tracepath + filename);
  }

  public static void open(String filename)
  {
    // Once a stream exists, later calls do nothing even with another name; a failed open leaves ps
    // null, so the next track tries again.
    if(ps == null)
    {
      FileOutputStream fileoutput = null;
      try
      {
        fileoutput = new FileOutputStream(filename, true);
        ps = new PrintStream(fileoutput);
        System.out.println(filename + " opened ...");
      } catch(FileNotFoundException ex) {
        ex.printStackTrace();
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public static void track(String sql)
  {
    track(sql, null);
  }

  public static void track(String sql, Properties props)
  {
    if(sql == null) return;
    String trace = (String)GlobalVariable.getVariable("DBTRACE");
    // Only DBTRACE set to "false" in any case turns tracing off; an unset variable leaves it on.
    if(trace != null && trace.equalsIgnoreCase("false")) return;

    if(ps == null)
    {
      open();
    }
    long curtime = System.currentTimeMillis();
    String stamp;
    // SimpleDateFormat is not thread-safe, so the shared formatter is locked while it formats.
    synchronized(dateform) { stamp = dateform.format(new Date(curtime)); }
    if(ps != null) ps.println(curtime + "|" + stamp + "|" + props + "|" + sql);
  }
}
