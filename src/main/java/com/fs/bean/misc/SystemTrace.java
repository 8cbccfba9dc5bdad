/*
 * Redirects standard output and error through one shared instance that writes to the original
 * standard output. Each text print is prefixed with a timestamp and the ids of registered
 * inspectables. Inspectables sit in a static list shared by all instances. A String contributes
 * itself, and an HttpSession contributes the attribute named by the instance key. Loading the
 * class installs the redirection in its static block.
 */
package com.fs.bean.misc;

import com.fs.interfaces.VersionInterface;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class SystemTrace extends PrintStream implements VersionInterface {
	/**
	 * Shared across threads, so getInfo formats under a lock on it.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the original System.out captured in the static block. If it stays null, the print,
	 * write, flush, close and checkError methods do nothing.
	 */
	private static PrintStream console = null;
	/**
	 * Created during class initialization before the static block runs. Passing null registers
	 * nothing.
	 */
	private static SystemTrace trace = new SystemTrace(null);
	/**
	 * Created lazily by addInspectable. It is static, so registrations show in the prefix of every
	 * instance.
	 */
	private static Vector vector = null;
	/**
	 * Session attribute name read in getInfo. The installed instance keeps "user".
	 */
	private String key="user";
	
	static {
		// Output and error both go to the same instance, so error text also ends up on the
		// original standard output.
		if(!(System.out instanceof SystemTrace)) {
			//Register itself as the system tracer.
			console = System.out;
			System.setOut(trace);
			System.setErr(trace);
		}
	}

    /**
     * The inspectable goes into the shared static list, not into per-instance state.
     */
    public SystemTrace(Object inspectable) {
		super(System.out);
		addInspectable(inspectable);
	}
	
	public SystemTrace(Object inspectable, String pkey) {
		super(System.out);
		key=pkey;
		addInspectable(inspectable);
	}

	/**
	 * Null is ignored, and an object already present by equals is not added twice.
	 */
	public static void addInspectable(Object inspectable) {
		if(inspectable == null) return ;
		if(vector == null) vector = new Vector();
		if(vector.contains(inspectable)) return;
		vector.addElement(inspectable);
	}

	public boolean checkError() {
		if(console != null) {
			return console.checkError();
		}
		return false;
	}

	public void close() {
		if(console != null) {
			console.close();
		}
	}

	public String fetchVersion() {
		return new StringBuilder().append(SystemTrace.class).append("=$Revision: 1.2 $\n").toString();
	}

	public void flush() {
		if (console != null) {
			console.flush();
		}
	}

	/**
	 * Builds the prefix from a copy of the list, taken under its lock, so the loop is not
	 * disturbed by concurrent registration. Types other than String and HttpSession add nothing.
	 * Exceptions from a session, such as an invalidated one, are swallowed so printing proceeds.
	 */
	protected String getInfo() {
		StringBuffer ids = null;
		if(vector != null) {
			Vector e = null;
			//Capture safely.
			synchronized(vector) {
				e = (Vector)vector.clone();	
			}
			for (int i = 0; i < e.size(); i++) {
				Object inspectable = e.elementAt(i);
				try {
					if (inspectable != null) {
						Object attr = null;
						if(inspectable instanceof String) {
							attr = inspectable.toString();
						} else if (inspectable instanceof HttpSession) {
							HttpSession hs = (HttpSession) inspectable;
							// A null key falls back to "user".
							attr = hs.getAttribute((key==null)?"user":key); //user as default.
						}
						if (attr != null) {
							if (ids == null) {
								ids = new StringBuffer();
							} else {
								ids.append(",");
							}
							ids.append(attr);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		// For example, "2000-01-01 12:00:00 alice,bob " comes before the text, or only the
		// timestamp and a space when no ids exist. The SimpleDateFormat is shared, so its use
		// is synchronized.
		String stamp;
		synchronized(format) {
			stamp = format.format(new Date());
		}
		return new StringBuilder(stamp).append(" ").append((ids == null) ? "" : new StringBuilder(ids.toString()).append(" ").toString()).toString();
	}	

    public static void main(String args[]){
        try{
            // The empty trace() call forces class initialization, so the following line already
            // goes out with the prefix.
            trace();
            System.out.println("bah bah bah");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

	/**
	 * The prefix and the characters are written by two separate console calls.
	 */
	public void print(char[] chars) {
		if(console != null) {
			console.print(getInfo());
			console.print(chars);
		}
	}

	public void print(char c) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(c).toString());
		}
	}

	public void print(double d) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(d).toString());
		}
	}

	public void print(float f) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(f).toString());
		}
	}

	public void print(int i) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(i).toString());
		}
	}

	public void print(long l) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(l).toString());
		}
	}

	public void print(Object obj) {
		if (console != null) {
			console.print(new StringBuilder(getInfo()).append(obj).toString());
		}
	}

	public void print(String s) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(s).toString());
		}
	}

	public void print(boolean b) {
		if(console != null) {
			console.print(new StringBuilder(getInfo()).append(b).toString());
		}
	}

	/**
	 * Writes only a line separator, with no prefix.
	 */
	public void println() {
		if(console != null) {
			console.println(); 
		}
	}

	public void println(char[] x) {
		if(console != null) {
			console.print(getInfo());
			console.println(x);
		}
	}

	public void println(char x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(double x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(float x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(int x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(long x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(Object x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(String x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public void println(boolean x) {
		if(console != null) {
			console.println(new StringBuilder(getInfo()).append(x).toString());
		}
	}

	public static void register(Object inspectable) {
		addInspectable(inspectable);
	}

	/**
	 * Ignores null or an empty registry. Since duplicates are never added, one removal clears the
	 * object.
	 */
	public static void removeInspectable(Object inspectable) {
		if(inspectable == null) return ;
		if(vector == null) return;
		vector.removeElement(inspectable);
	}

	public static void removeInspectables() {
		if(vector == null) return;
		vector.removeAllElements();
	}
	
	/**
	 * The empty body still triggers class initialization when called, which installs the
	 * redirection.
	 */
	public static void trace() {
    }
	
	public static void unregister(Object inspectable) {
		removeInspectable(inspectable);
	}
	
	/**
	 * Raw bytes skip the prefix and go to the console unchanged.
	 */
	public void write(byte[] buffer, int offset, int length) {
		if (console != null) {
			console.write(buffer, offset, length);
		}
	}

	public void write(int val) {
		if(console != null) { 
			console.write(val);
		}
	}
}
