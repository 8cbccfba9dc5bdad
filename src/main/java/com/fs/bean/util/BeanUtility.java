package com.fs.bean.util;

import com.fs.bean.misc.DB2XML;
import com.fs.dom.DOMReader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * <p><strong>BeanUtility</strong></p>
 *
 * Text helpers for beans: native/Unicode conversion by culture, XML and message escaping,
 * comma lists and parsing of numbers and dates. Every member is static; the public constructor
 * lets callers hold an instance.
 */
public class BeanUtility implements Serializable {

	public BeanUtility() {
	}

	/** Native data to Unicode with the CULTURE_LANGUAGE setting (default TH). */
	public static String nativeToUnicode(String str) {
		// The variable is cast to String, so a non-String CULTURE_LANGUAGE value throws
		// ClassCastException.
		return DOMReader.convert(str, DOMReader.UNICODE, (String)GlobalVariable.getVariable("CULTURE_LANGUAGE", "TH"));
	}

	/** Unicode to native data with the CULTURE_LANGUAGE setting (default TH). */
	public static String unicodeToNative(String str) {
		return DOMReader.convert(str, DOMReader.NATIVE, (String)GlobalVariable.getVariable("CULTURE_LANGUAGE", "TH"));
	}

	/** Escapes &amp; &lt; &gt; &quot; and &apos; for XML text, see DB2XML.preserveXML. */
	public static String preserveXML(String str) {
		return DB2XML.preserveXML(str);
	}

	/** Removes thousands separators, "1,234.5" becomes "1234.5". */
	public static String removeCommaText(String str) {
		if (str == null) return null;
		// Every comma is dropped wherever it stands, so "1,2" gives "12".
		return str.replace(",", "");
	}

	/**
	 * Makes a message safe inside a double-quoted script string such as alert("..."):
	 * backslash and quote are escaped, line breaks become \n.
	 */
	public static String parseMessage(String str) {
		if (str == null) return null;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Each char is escaped once, so a backslash added here is never escaped again.
			// Carriage returns are dropped, so "\r\n" becomes a single \n.
			if (ch == '\\') buf.append("\\\\");
			else if (ch == '"') buf.append("\\\"");
			else if (ch == '\n') buf.append("\\n");
			else if (ch != '\r') buf.append(ch);
		}
		return buf.toString();
	}

	/**
	 * Fills the placeholders {0}..{n} of the message with the arguments. A null message gives
	 * the default.
	 */
	public static String replaceMessage(String msg, String[] args, String def) {
		if (msg == null) return def;
		if (args == null) return msg;
		for (int i = 0; i < args.length; i++) {
			// Each placeholder is replaced everywhere it occurs, and a null argument becomes
			// empty. "{0} of {1}" with {"3","5"} gives "3 of 5". Placeholders past the last
			// argument stay in the text.
			msg = msg.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return msg;
	}

	/** Splits a comma list into trimmed items; null or blank gives null. */
	public static String[] split(String str) {
		// Blank text gives null here, not an empty array.
		if (str == null || str.trim().length() <= 0) return null;
		return split(str, ",");
	}

	/** Splits the text at any of the delimiter chars into trimmed items; null gives null. */
	public static String[] split(String str, String delim) {
		if (str == null) return null;
		// StringTokenizer skips empty tokens, so "a,,b" gives two items. Items are trimmed after
		// tokenizing, so "a, ,b" gives "a", "" and "b".
		StringTokenizer st = new StringTokenizer(str, delim);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = st.nextToken().trim();
		}
		return result;
	}

	/** Joins the values with commas; null gives null. */
	public static String merge(String[] values) {
		if (values == null) return null;
		// A null element is written as "null".
		return String.join(",", values);
	}

	/** True when the value, trimmed and ignoring case, is an item of the comma list. */
	public static boolean isInset(String value, String set) {
		if (value == null || set == null) return false;
		StringTokenizer st = new StringTokenizer(set, ",");
		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equalsIgnoreCase(value.trim())) return true;
		}
		return false;
	}

	/** Calendar of the default locale, see BeanFormat.getCalendar. */
	public static Calendar getCalendar() {
		return BeanFormat.getCalendar();
	}

	/** Number text, commas allowed; null when blank or not a number. */
	public static BigDecimal parseBigDecimal(String str) {
		if (str == null || str.trim().length() <= 0) return null;
		try {
			// Commas are removed before trimming and parsing, so " 1,234.50 " gives 1234.50.
			return new BigDecimal(removeCommaText(str).trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/** Date of dd/MM/yyyy or yyyy-MM-dd; null when unparsable. */
	public static java.sql.Date parseSQLDate(String str) {
		java.util.Date date = parseDate(str);
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/** Time of HH:mm:ss; null when unparsable. */
	public static java.sql.Time parseTime(String str) {
		java.util.Date date = parse(str, BeanFormat.HMSPICTURE);
		return date == null ? null : new java.sql.Time(date.getTime());
	}

	/** Timestamp of dd/MM/yyyy HH:mm:ss or yyyy-MM-dd HH:mm:ss[.f]; null when unparsable. */
	public static java.sql.Timestamp parseTimestamp(String str) {
		if (str == null) return null;
		try {
			// Timestamp.valueOf is tried first for the yyyy-mm-dd hh:mm:ss[.f] form. Its
			// IllegalArgumentException falls through to the dd/MM/yyyy pattern.
			return java.sql.Timestamp.valueOf(str.trim());
		} catch (IllegalArgumentException ex) {
		}
		java.util.Date date = parse(str, BeanFormat.DMY_HMSPICTURE);
		return date == null ? null : new java.sql.Timestamp(date.getTime());
	}

	/** Date of dd/MM/yyyy or yyyy-MM-dd; null when unparsable. */
	public static java.util.Date parseDate(String str) {
		java.util.Date date = parse(str, BeanFormat.DMYPICTURE);
		if (date != null || str == null) return date;
		try {
			// Wrapped in a plain java.util.Date, so both date forms return the same type.
			return new java.util.Date(java.sql.Date.valueOf(str.trim()).getTime());
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	/* strict parse of the whole text with the calendar of getCalendar, null on failure */
	private static java.util.Date parse(String str, String picture) {
		if (str == null) return null;
		str = str.trim();
		SimpleDateFormat format = new SimpleDateFormat(picture);
		format.setCalendar(getCalendar());
		// Not lenient, so "31/02/2020" is rejected instead of rolling over into March.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		java.util.Date date = format.parse(str, pos);
		// Parsing stops at the first unmatched char without an error. Checking the index against
		// the length rejects trailing text such as "01/02/2020x".
		return pos.getIndex() == str.length() ? date : null;
	}
}
