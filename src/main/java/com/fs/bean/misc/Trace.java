/*
 * Routes debug, info, warning and error messages to standard output and to an SLF4J logger, each
 * level gated by its own static switch. The switches start with defaults, are overridden once from
 * global variables when the class loads, and can be changed later by the setters. Each level
 * method builds a bracketed prefix from the optional related object via getInfo and picks a logger
 * via getLogger. Throwables take a separate path that prints the stack trace and logs it with that
 * prefix. traceOn and traceOff redirect System.out and System.err to an appended file and back,
 * sharing the stream fields.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to display user defined message.
 * slf4j is used to write the log.
 */
public class Trace {
	/**
	 * Default trace file name; traceOn() overwrites it with a non-blank TRACE_FILE, and the new
	 * value is kept for later calls.
	 */
	private static String filename = "trace.log";
	/**
	 * File stream opened by the first successful traceOn call and reused by every later one;
	 * nothing here closes it.
	 */
	private static PrintStream ps = null;
	/**
	 * System.out as it was at the latest traceOn call; traceOff restores it to both out and err,
	 * and leaves them alone while it is null.
	 */
	private static PrintStream Output = null; // original system output
	private static boolean debugMode = true;
	private static boolean warningMode = true;
	private static boolean errorMode = true;
	private static boolean infoMode = true;
	/**
	 * Only the level tag such as "DEBUG: " depends on this flag, and it is off by default, unlike
	 * the other switches.
	 */
	private static boolean headerMode = false;
	private static boolean consoleMode = true;
	/**
	 * When false, getInfo returns an empty prefix for every message.
	 */
	private static boolean classMode = true;
	/**
	 * Gates every SLF4J call, for all levels; console output is gated separately by consoleMode.
	 */
	private static boolean log4jMode = true;

	static {
		// A failure while reading the variables, such as a non-string value failing the cast, is
		// swallowed, leaving that switch and all later ones at their defaults.
		try {
			if (validSystem()) {
				String mode = (String) GlobalVariable.getVariable("DEBUG_MODE");
				// A missing or blank value keeps the default; "1", "on" or "true" (the words
				// case-insensitive) turns the switch on, and any other text, for example "yes",
				// turns it off.
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					debugMode = true;
				} else {
					debugMode = false;
				}
				mode = (String) GlobalVariable.getVariable("WARNING_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					warningMode = true;
				} else {
					warningMode = false;
				}
				mode = (String) GlobalVariable.getVariable("ERROR_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					errorMode = true;
				} else {
					errorMode = false;
				}
				mode = (String) GlobalVariable.getVariable("INFO_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					infoMode = true;
				} else {
					infoMode = false;
				}
				mode = (String) GlobalVariable.getVariable("HEADER_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					headerMode = true;
				} else {
					headerMode = false;
				}
				mode = (String) GlobalVariable.getVariable("CONSOLE_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					consoleMode = true;
				} else {
					consoleMode = false;
				}
				mode = (String) GlobalVariable.getVariable("CLASS_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					classMode = true;
				} else {
					classMode = false;
				}
				// The logger switch is read from LOGGER_MODE, not from a key matching its field
				// name.
				mode = (String) GlobalVariable.getVariable("LOGGER_MODE");
				if (mode == null || mode.trim().equals("")) {
				} else if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
					log4jMode = true;
				} else {
					log4jMode = false;
				}
			}
		} catch (Throwable ex) {
		}
	}

	private Trace() {
	}

	/**
	 * 
	 * @param object
	 *            name
	 */
	public static void debug(Object object) {
		// A null related object gives no prefix and the logger of this class.
		debug(null, object);
	}

	/**
	 * 
	 * @param inspectable
	 *            relate object
	 * @param object
	 *            name
	 */
	public static void debug(Object inspectable, Object object) {
		// Under an applet-style runtime the level switches are bypassed and only the raw message
		// is printed.
		if (!validSystem()) {
			System.out.println(object);
			return;
		}
		if (debugMode) {
			// A throwable always gets its stack trace on System.out, even with console mode off,
			// and is then logged with only the prefix as its message; the early return keeps it
			// from also being printed as text.
			if (object instanceof Throwable) {
				((Throwable) object).printStackTrace(System.out);
				if (Trace.log4jMode) {
					try {
						getLogger(inspectable).debug(getInfo(inspectable), (Throwable) object);
					} catch (Throwable ex) {
						// Logging failures are printed, never thrown, so a broken logger cannot
						// interrupt the caller.
						ex.printStackTrace(System.out);
					}
				}
				return;
			}
			if (consoleMode) {
				// Example: with header mode and class mode on, related object "abc" (a String) and
				// message 42 print "DEBUG: [java.lang.String] 42".
				System.out.println((Trace.headerMode ? "DEBUG: " : "") + getInfo(inspectable) + object);
			}
			if (Trace.log4jMode) {
				try {
					// getInfo is evaluated a second time here, so a TraceInterface or
					// RelatableInterface related object is queried once for each output.
					getLogger(inspectable).debug(getInfo(inspectable) + object);
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * 
	 * @param object
	 *            name
	 */
	public static void error(Object object) {
		error(null, object);
	}

	/**
	 * 
	 * @param inspectable
	 *            relate object
	 * @param object
	 *            name
	 */
	public static void error(Object inspectable, Object object) {
		if (!validSystem()) {
			System.out.println(object);
			return;
		}
		if (errorMode) {
			if (object instanceof Throwable) {
				((Throwable) object).printStackTrace(System.out);
				if (Trace.log4jMode) {
					try {
						getLogger(inspectable).error(getInfo(inspectable), (Throwable) object);
					} catch (Throwable ex) {
						ex.printStackTrace(System.out);
					}
				}
				// For a SQLException the vendor error code is logged as a second error entry; code
				// 5 gives "ERROR CODE : 5".
				if (object instanceof SQLException && Trace.log4jMode) {
					try {
						getLogger(inspectable).error("ERROR CODE : " + ((SQLException) object).getErrorCode());
					} catch (Throwable ex) {
						ex.printStackTrace(System.out);
					}
				}
				return;
			}
			if (consoleMode) {
				System.out.println((Trace.headerMode ? "ERROR: " : "") + getInfo(inspectable) + object);
			}
			if (Trace.log4jMode) {
				try {
					getLogger(inspectable).error(getInfo(inspectable) + object);
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * 
	 * @return The detail information about java bean.
	 */
	public String fetchVersion() {
		return Trace.class + "=$Revision: 1.6 $\n";
	}

	/**
	 * Builds the bracketed source tag. TraceInterface is checked before RelatableInterface, so an
	 * object implementing both uses its own info, and a null info falls back to the class name.
	 */
	private static String getInfo(Object object) {
		if (!classMode) {
			return "";
		}
		if (object != null) {
			if (object instanceof TraceInterface) {
				String info = ((TraceInterface) object).getInfo();
				return "[" + (info == null ? object.getClass().getName() : info) + "] ";
			} else if (object instanceof RelatableInterface) {
				RelatableInterface relation = (RelatableInterface) object;
				// Falls back from getRelatable to getName and then to the class name: relatable
				// null and name "orders" give "[orders] ".
				String relatable = (relation.getRelatable() == null ? relation.getName() : relation.getRelatable());
				return "[" + (relatable == null ? relation.getClass().getName() : relatable) + "] ";
			} else {
				return "[" + object.getClass().getName() + "] ";
			}
		}
		return "";
	}

	/**
	 * Resolves the logger name in the same order as getInfo for related objects, but a String is
	 * used as the logger name itself, while getInfo tags it as java.lang.String. TraceInterface is
	 * not consulted here, so an object implementing only that interface gets a logger named after
	 * its class.
	 */
	private static Logger getLogger(Object object) {
		if (object == null) {
			return LoggerFactory.getLogger(Trace.class);
		}
		if (object instanceof RelatableInterface) {
			RelatableInterface relation = (RelatableInterface) object;
			String relatable = (relation.getRelatable() == null ? relation.getName() : relation.getRelatable());
			return LoggerFactory.getLogger(relatable == null ? relation.getClass().getName() : relatable);
		}
		if (object instanceof String) {
			return LoggerFactory.getLogger(object.toString());
		}
		return LoggerFactory.getLogger(object.getClass().getName());
	}

	/**
	 * 
	 * @param object
	 *            name
	 */
	public static void info(Object object) {
		info(null, object);
	}

	/**
	 * 
	 * @param inspectable
	 *            relate object
	 * @param object
	 *            name
	 */
	public static void info(Object inspectable, Object object) {
		if (!validSystem()) {
			System.out.println(object);
			return;
		}
		if (infoMode) {
			// Same throwable path as debug, logged at info level.
			if (object instanceof Throwable) {
				((Throwable) object).printStackTrace(System.out);
				if (Trace.log4jMode) {
					try {
						getLogger(inspectable).info(getInfo(inspectable), (Throwable) object);
					} catch (Throwable ex) {
						ex.printStackTrace(System.out);
					}
				}
				return;
			}
			if (consoleMode) {
				System.out.println((Trace.headerMode ? "INFO: " : "") + getInfo(inspectable) + object);
			}
			if (Trace.log4jMode) {
				try {
					getLogger(inspectable).info(getInfo(inspectable) + object);
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}

	}

	/**
	 * Set class mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setClassMode(boolean mode) {
		classMode = mode;
	}

	/**
	 * Set console mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setConsoleMode(boolean mode) {
		consoleMode = mode;
	}

	/**
	 * Set debug mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	/**
	 * Set error mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setErrorMode(boolean mode) {
		errorMode = mode;
	}

	/**
	 * Set header mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setHeaderMode(boolean mode) {
		headerMode = mode;
	}

	/**
	 * Set info mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setInfoMode(boolean mode) {
		infoMode = mode;
	}

	/**
	 * Set logger mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setLoggerMode(boolean mode) {
		// Turns every SLF4J call off or on; console output is controlled separately by
		// setConsoleMode.
		log4jMode = mode;
	}

	/**
	 * Set warning mode is on or off.
	 * 
	 * @param mode
	 */
	public static void setWarningMode(boolean mode) {
		warningMode = mode;
	}

	/**
	 * switch the console message to original output stream.
	 * 
	 */
	public static void traceOff() {
		// Without a prior traceOn the streams are left as they are, and the "trace off" line goes
		// to whatever System.out currently is.
		if (Output != null) {
			System.setOut(Output);
			System.setErr(Output);
		}
		System.out.println("trace off");
	}

	/**
	 * switch the console message to a file stream.
	 * 
	 */
	public static void traceOn() {
		// TRACE_PATH is joined to the file name with no separator, so it must end with one:
		// "logs/" and "trace.log" give "logs/trace.log".
		String tracepath = (String) GlobalVariable.getVariable("TRACE_PATH");
		if (tracepath == null) {
			tracepath = "";
		}
		final String tracefile = (String) GlobalVariable.getVariable("TRACE_FILE");
		if (tracefile != null && !tracefile.trim().equals("")) {
			filename = tracefile;
		}
		traceOn(tracepath + filename);
	}

	/**
	 * switch the console message to a file stream.
	 * 
	 */
	public static void traceOn(String filename) {
		// The notice is written before the redirect, so it still reaches the current output.
		System.out.println("trace on");
		Output = System.out;
		// Only the first successful call opens a file; a later call with another name still
		// redirects to the stream already open and ignores the name.
		if (ps == null) {
			FileOutputStream fileoutput = null;
			try {
				// Opened in append mode, so earlier trace content is kept.
				fileoutput = new FileOutputStream(filename, true);
				ps = new PrintStream(fileoutput);
				System.out.println(filename + " opened ...");
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// If opening failed, ps stays null and output stays where it was.
		if (ps != null) {
			System.setOut(ps);
			System.setErr(ps);
		}
	}

	/**
	 * check the runtime is not applet
	 */
	private static boolean validSystem() {
		// Any one of the three applet properties being set, with any value, marks the runtime as
		// not valid.
		if (System.getProperty("os.name.applet") != null) {
			return false;
		} else if (System.getProperty("os.version.applet") != null) {
			return false;
		} else if (System.getProperty("java.version.applet") != null) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param object
	 *            name
	 */
	public static void warning(Object object) {
		warning(null, object);
	}

	/**
	 * 
	 * @param inspectable
	 *            relate object
	 * @param object
	 *            name
	 */
	public static void warning(Object inspectable, Object object) {
		if (!validSystem()) {
			System.out.println(object);
			return;
		}
		if (warningMode) {
			if (object instanceof Throwable) {
				((Throwable) object).printStackTrace(System.out);
				if (Trace.log4jMode) {
					try {
						getLogger(inspectable).warn(getInfo(inspectable), (Throwable) object);
					} catch (Throwable ex) {
						ex.printStackTrace(System.out);
					}
				}
				return;
			}
			if (consoleMode) {
				System.out.println((Trace.headerMode ? "WARNING: " : "") + getInfo(inspectable) + object);
			}
			if (Trace.log4jMode) {
				try {
					getLogger(inspectable).warn(getInfo(inspectable) + object);
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * Exercises each level with the first argument or a default message, without a related object,
	 * so no prefix is added.
	 */
	public static void main(String[] args) {
		String msg = "Hello World";
		if (args.length > 0) {
			msg = args[0];
		}
		System.out.println(">>DEBUG Mode");
		Trace.debug(msg);
		System.out.println(">>INFO Mode");
		Trace.info(msg);
		System.out.println(">>WARNIG Mode");
		Trace.warning(msg);
		System.out.println(">>ERROR Mode");
		Trace.error(msg);
	}
}
