/*
 * Converts JDBC query results into XML text or into maps from column name to string value. Every
 * entry point runs each column through the same steps: take the label over the name, rename
 * "(expression)" columns to expression0, expression1 and so on, optionally lowercase, format by
 * type from a caller's table or fixed defaults, optionally convert the character set, escape XML
 * characters, then trim. collectResult, fetchResult and scrapeResult read only the current row,
 * while getResults and getResultSet advance the cursor themselves and return "result", "none" or
 * "error". main connects through DriverManager and prints a query or table as XML.
 */
package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Keeps no instance state. Every converter is static, so an instance is only needed to report
 * version text through fetchVersion. The three TO_ codes choose an optional character conversion,
 * which BeanUtility performs after a value has been formatted.
 */
public class DB2XML extends VersionAdapter implements Serializable {

    /**
     * These are the codes for the convertType argument. TO_NATIVE and TO_UNICODE each select one
     * BeanUtility conversion. Any other value, including TO_UNKNOWN, leaves the text unconverted.
     * The methods compare against these static fields at the moment of each call.
     */
    public static int TO_UNKNOWN = -1;
    public static int TO_NATIVE = 0;
    public static int TO_UNICODE = 1;

    /**
     * Has nothing to initialise, because the class holds no fields apart from the static
     * conversion codes.
     */
    public DB2XML() {
    }

    /**
     * Collecting result of a SQL statement to a treemap. Each element in the
     * treemap represents column-name and column-value.
     *
     * @param rs
     * @return
     * @throws java.lang.Exception
     */
    public static TreeMap collectResult(ResultSet rs) throws Exception {
        // Passes a null format table, so every column gets the default formatting and no character
        // conversion. Column names are lowercased because the overload chain ends with ignoreCase
        // true.
        return collectResult(rs, null);
    }

    /**
     * Collecting result of a SQL statement to a treemap. Each element in the
     * treemap represents column-name and column-value.
     *
     * @param rs
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static TreeMap collectResult(ResultSet rs, int convertType) throws Exception {
        // Uses default formatting for every column and applies only the requested character
        // conversion. Names are lowercased, as in the other short overloads.
        return collectResult(rs, null, convertType);
    }

    /**
     * Collecting result of a SQL statement to a treemap. Each element in the
     * treemap represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @return
     * @throws java.lang.Exception
     */
    public static TreeMap collectResult(ResultSet rs, Hashtable ft) throws Exception {
        // Formats the columns named in ft and leaves the text in the character set the driver
        // returned.
        return collectResult(rs, ft, TO_UNKNOWN);
    }

    /**
     * Collecting result of a SQL statement to a treemap. Each element in the
     * treemap represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static TreeMap collectResult(ResultSet rs, Hashtable ft, int convertType) throws Exception {
        // Lowercases column names before they are looked up in ft, so keys in ft must be lowercase
        // to match. For example, a column labelled AMOUNT is found only under "amount".
        return collectResult(rs, ft, convertType, true);
    }

    /**
     * Collecting result of a SQL statement to a treemap. Each element in the
     * treemap represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @param ignoreCase
     * @return
     * @throws java.lang.Exception
     */
    public static TreeMap collectResult(ResultSet rs, Hashtable ft, int convertType, boolean ignoreCase) throws Exception {
        // Reads only the row the cursor is on now and never calls next, so the caller must first
        // position rs, for example after rs.next() returned true. The result is a TreeMap, so keys
        // come back in natural string order rather than column order, and a repeated name keeps
        // the value of its last column. A null rs gives an empty map.
        TreeMap result = new TreeMap();

        if ((rs != null) && (result != null)) {
            // One calendar and one set of date symbols are shared by every date, time and
            // timestamp formatter built for this row. All values are therefore rendered in that
            // calendar's time zone, not the JVM default.
            Calendar calendar = BeanUtility.getCalendar();

            DateFormatSymbols syms = new DateFormatSymbols();
            // Short month names are fixed to English abbreviations. A pattern such as dd-MMM-yyyy
            // therefore prints Jan to Dec whatever the default locale is, while long month names
            // still follow the locale.
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            ResultSetMetaData met = rs.getMetaData();
            int colcount = met.getColumnCount();
            // Counts the "(expression)" columns in this row. It starts at zero, so the first such
            // column becomes expression0 and the next expression1.
            int exp = 0;

            // JDBC column indexes start at 1, so the loop runs from 1 up to and including the
            // column count.
            for (int i = 1; i <= colcount; i++) {
                int coltype = met.getColumnType(i);
                String colname = met.getColumnName(i);

                String label = met.getColumnLabel(i);
                // Uses the label when it is non-blank and differs from the name. SELECT cust_no AS
                // id therefore gives the key id, while a blank label or one equal to the name
                // keeps the name.
                if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                    colname = label;
                }

                // Renames columns reported as "(expression)", in any letter case, so that several
                // of them get distinct keys. The counter moves on only when a column matches, so
                // the columns (expression), total, (expression) become expression0, total,
                // expression1.
                if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                    colname = "expression".concat(String.valueOf(exp));
                    exp++;
                }

                String colvalue = null;

                // Lowercasing comes after label selection and renaming, so both the map key and
                // the ft lookup use the lowercased name. With ignoreCase false the key keeps the
                // driver's case, and ft must match that case exactly.
                if (ignoreCase) {
                    colname = colname.toLowerCase();
                }

                boolean found = false;

                // ft maps a column name to either a FormatInterface or a pattern String. When ft
                // is null or has no entry for the column, found stays false and the defaults below
                // apply. An ft value of any other type fails the String cast with
                // ClassCastException, which propagates to the caller.
                if (ft != null) {
                    Object object = ft.get(colname);

                    if (object != null) {
                        found = true;

                        // A FormatInterface receives the typed column value through formatObject.
                        // Its returned string still goes through conversion, escaping, the
                        // null-to-empty step and trimming below.
                        if (object instanceof FormatInterface) {
                            colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                        } else {
                            String format = (String) object;

                            // An empty pattern marks the column as found but uses the raw
                            // getString text. Date and time columns named this way therefore skip
                            // the default yyyy-MM-dd style patterns as well.
                            if ((format == null) || (format.equals(""))) {
                                colvalue = rs.getString(i);
                            } else {
                                // A pattern is used only for numeric, date, time and timestamp
                                // columns. For any other JDBC type the pattern is ignored and
                                // getString supplies the text.
                                switch (coltype) {
                                    case Types.DOUBLE:
                                    case Types.DECIMAL:
                                    case Types.FLOAT:
                                    case Types.REAL:
                                    case Types.NUMERIC: {
                                        // The number is read as a double and formatted with the
                                        // pattern, so 1234.5 with #,##0.00 gives 1,234.50.
                                        // getDouble returns 0 for SQL NULL, so a null amount
                                        // prints as 0.00 rather than empty. DECIMAL and NUMERIC
                                        // values pass through double precision on this path.
                                        DecimalFormat fm4 = new DecimalFormat(format);
                                        double adouble = rs.getDouble(i);
                                        colvalue = fm4.format(adouble);
                                        break;
                                    }
                                    case Types.DATE: {
                                        // A user pattern for DATE columns. A pattern
                                        // SimpleDateFormat cannot parse throws
                                        // IllegalArgumentException, which is not caught in this
                                        // method and reaches the caller.
                                        SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);

                                        // A NULL date leaves colvalue null. It becomes the empty
                                        // string after escaping.
                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        // The time formatter gets the shared calendar and time
                                        // zone but not the English month symbols.
                                        SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }

                                    case Types.TIMESTAMP: {
                                        // Timestamps are formatted as java.util.Date values, so
                                        // even with the S pattern letter at most milliseconds
                                        // appear. The extra nanosecond digits of the Timestamp are
                                        // not printed.
                                        SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);
                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // These defaults apply when ft has no entry for the column. Numeric columns are
                // not listed here, so without a pattern they use getString and keep whatever text
                // the driver returns, for example 12.50 or 12.5.
                if (!found) {
                    switch (coltype) {
                        case Types.DATE: {
                            // The default date form is four-digit year, month and day joined by
                            // hyphens. Because it is numeric, the English month symbols set on it
                            // have no visible effect.
                            SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                            fm1.setTimeZone(calendar.getTimeZone());
                            fm1.setDateFormatSymbols(syms);
                            fm1.setCalendar(calendar);
                            java.sql.Date adate = rs.getDate(i);

                            if (adate != null) {
                                colvalue = fm1.format(adate);
                            }
                            break;
                        }
                        case Types.TIME: {
                            SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                            fm2.setTimeZone(calendar.getTimeZone());
                            fm2.setCalendar(calendar);
                            java.sql.Time atime = rs.getTime(i);

                            if (atime != null) {
                                colvalue = fm2.format(atime);
                            }
                            break;
                        }
                        case Types.TIMESTAMP: {
                            // The default timestamp pattern has no fraction of a second, so a time
                            // of 14:05:09.750 prints its time part as 14:05:09.
                            SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            fm3.setTimeZone(calendar.getTimeZone());
                            fm3.setDateFormatSymbols(syms);
                            fm3.setCalendar(calendar);
                            java.sql.Timestamp astamp = rs.getTimestamp(i);
                            if (astamp != null) {
                                colvalue = fm3.format(astamp);
                            }
                            break;
                        }
                        default: {
                            colvalue = rs.getString(i);
                            break;
                        }
                    }
                }

                // In this method the conversion runs after formatting and before escaping, so
                // BeanUtility sees the unescaped text. A null colvalue is passed to it as well,
                // and what it returns is handled by the null check below.
                if (convertType == TO_NATIVE) {
                    colvalue = BeanUtility.unicodeToNative(colvalue);
                } else if (convertType == TO_UNICODE) {
                    colvalue = BeanUtility.nativeToUnicode(colvalue);
                }

                // Escaping turns ' " < > & into entities, so a stored value such as a<b becomes
                // a&lt;b. Values in maps are escaped too, not only values written to XML.
                colvalue = preserveXML(colvalue);

                // A NULL column, or a NULL date that skipped formatting, is stored as the empty
                // string, so no map value is ever null.
                if (colvalue == null) {
                    colvalue = "";
                }

                // Trimming drops leading and trailing blanks, so a CHAR(5) value "AB   " is stored
                // as "AB". A value made only of spaces becomes "".
                result.put(colname, colvalue.trim());
            }

            return result;
        }

        return result;
    }

    /**
     * Collecting result of a SQL statement to a string. The result are tagged
     * in the XML format.
     *
     * @param rs
     * @return
     * @throws java.lang.Exception
     */
    public static String fetchResult(ResultSet rs) throws Exception {
        return fetchResult(rs, null);
    }

    /**
     * Collecting result of a SQL statement to a string. The result are tagged
     * in the XML format.
     *
     * @param rs
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static String fetchResult(ResultSet rs, int convertType) throws Exception {
        return fetchResult(rs, null, convertType);
    }

    /**
     * Collecting result of a SQL statement to a string. The result are tagged
     * in the XML format.
     *
     * @param rs
     * @param ft
     * @return
     * @throws java.lang.Exception
     */
    public static String fetchResult(ResultSet rs, Hashtable ft) throws Exception {
        return fetchResult(rs, ft, TO_UNKNOWN);
    }

    /**
     * Collecting result of a SQL statement to a string. The result are tagged
     * in the XML format.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static String fetchResult(ResultSet rs, Hashtable ft, int convertType) throws Exception {
        return fetchResult(rs, ft, convertType, true);
    }

    /**
     * Collecting result of a SQL statement to a string. The result are tagged
     * in the XML format.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @param ignoreCase
     * @return
     * @throws java.lang.Exception
     */
    public static String fetchResult(ResultSet rs, Hashtable ft, int convertType, boolean ignoreCase) throws Exception {
        // Runs the same column pipeline as collectResult but appends each column as
        // <name>value</name> plus a newline, in column order and with no row wrapper. The caller
        // supplies the wrapper, as main does with <row>. It reads only the current row, never
        // advances rs, emits an element for each repeated name, and returns "" for a null rs.
        StringBuilder result = new StringBuilder();

        if ((rs != null) && (result != null)) {
            Calendar calendar = BeanUtility.getCalendar();

            DateFormatSymbols syms = new DateFormatSymbols();
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            // Metadata is read per call. The caller may pass the same rs for many rows, and each
            // call repeats this lookup.
            ResultSetMetaData met = rs.getMetaData();
            int colcount = met.getColumnCount();
            int exp = 0;

            for (int i = 1; i <= colcount; i++) {
                int coltype = met.getColumnType(i);
                String colname = met.getColumnName(i);

                String label = met.getColumnLabel(i);
                // Tag names come straight from the label or the column name. Only values go
                // through preserveXML, so the name is written into the tag exactly as the driver
                // reports it.
                if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                    colname = label;
                }

                // Renamed expression columns become tags such as <expression0> and <expression1>,
                // numbered within this one call.
                if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                    colname = "expression".concat(String.valueOf(exp));
                    exp++;
                }

                String colvalue = null;

                // With ignoreCase true every tag is lowercase, so a column CUSTNO is written as
                // <custno>...</custno>.
                if (ignoreCase) {
                    colname = colname.toLowerCase();
                }

                boolean found = false;

                if (ft != null) {
                    Object object = ft.get(colname);

                    if (object != null) {
                        found = true;

                        if (object instanceof FormatInterface) {
                            colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                        } else {
                            String format = (String) object;

                            // An empty pattern writes the driver's own text, so a DATE column is
                            // then written in whatever form getString gives.
                            if ((format == null) || (format.equals(""))) {
                                colvalue = rs.getString(i);
                            } else {
                                switch (coltype) {
                                    case Types.DOUBLE:
                                    case Types.DECIMAL:
                                    case Types.FLOAT:
                                    case Types.REAL:
                                    case Types.NUMERIC: {
                                        // DecimalFormat(String) uses the default locale's
                                        // separators. With the pattern 0.### the value 2.50 is
                                        // written as 2.5, and a NULL number as 0.
                                        DecimalFormat fm4 = new DecimalFormat(format);
                                        double adouble = rs.getDouble(i);
                                        colvalue = fm4.format(adouble);
                                        break;
                                    }
                                    case Types.DATE: {
                                        // The date formatter is built anew for every column that
                                        // needs one. It is never stored, so concurrent calls do
                                        // not share formatter state.
                                        SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);

                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }

                                    case Types.TIMESTAMP: {
                                        SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);

                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (!found) {
                    switch (coltype) {
                        case Types.DATE: {
                            SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                            fm1.setTimeZone(calendar.getTimeZone());
                            fm1.setDateFormatSymbols(syms);
                            fm1.setCalendar(calendar);
                            java.sql.Date adate = rs.getDate(i);

                            if (adate != null) {
                                colvalue = fm1.format(adate);
                            }
                            break;
                        }
                        case Types.TIME: {
                            SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                            fm2.setTimeZone(calendar.getTimeZone());
                            fm2.setCalendar(calendar);
                            java.sql.Time atime = rs.getTime(i);
                            if (atime != null) {
                                colvalue = fm2.format(atime);
                            }
                            break;
                        }
                        case Types.TIMESTAMP: {
                            SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            fm3.setTimeZone(calendar.getTimeZone());
                            fm3.setDateFormatSymbols(syms);
                            fm3.setCalendar(calendar);
                            java.sql.Timestamp astamp = rs.getTimestamp(i);
                            if (astamp != null) {
                                colvalue = fm3.format(astamp);
                            }
                            break;
                        }
                        default: {
                            colvalue = rs.getString(i);
                            break;
                        }
                    }
                }

                // Converting before escaping means BeanUtility never sees entity text such as
                // &amp;, only the characters themselves.
                if (convertType == TO_NATIVE) {
                    colvalue = BeanUtility.unicodeToNative(colvalue);
                } else if (convertType == TO_UNICODE) {
                    colvalue = BeanUtility.nativeToUnicode(colvalue);
                }

                // Escaping keeps the element well-formed, so the value a<b&c is written as
                // <col>a&lt;b&amp;c</col>.
                colvalue = preserveXML(colvalue);

                if (colvalue == null) {
                    colvalue = "";
                }

                // Each column element ends with a newline, so a row of three columns gives three
                // lines with no enclosing element.
                result.append("<").append(colname).append(">").
                        append(colvalue.trim()).append("</").
                        append(colname).
                        append(">\n");
            }
        }

        return result.toString();
    }

    @Override
    public String fetchVersion() {
        // Adds a line naming this class and its revision marker after the text from the parent's
        // fetchVersion.
        return (new StringBuilder()).append(super.fetchVersion()).append(DB2XML.class).append("=$Revision: 1.15 $\n").toString();
    }

    /*
    Utility to generate instance of Map.
     */
    public static Map getMapInstance() throws Exception {
        // The map class comes from the system property collector.class, which is read on every
        // call and defaults to LinkedHashMap so keys keep column order. The named class must
        // implement Map and have a public no-argument constructor. Otherwise Class.forName,
        // newInstance or the cast throws, and getResults turns that into an "error" return.
        String collectorClass = System.getProperty("collector.class", "java.util.LinkedHashMap");
        Class clazz = Class.forName(collectorClass);
        return (Map) clazz.newInstance();
    }

    /**
     * Column i as the FormatInterface gets it: numbers as a Double, dates and times as their
     * java.sql types, and any other type as text.
     */
    private static String formatObject(FormatInterface fi, ResultSet rs, int i, int coltype) throws java.sql.SQLException {
        switch (coltype) {
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.NUMERIC:
                // getDouble returns 0 for SQL NULL, so a NULL number reaches the formatter as
                // Double 0.0. NULL dates, times, timestamps and strings reach it as null, and the
                // formatter must handle that.
                return fi.formatObject(new Double(rs.getDouble(i)));
            case Types.DATE:
                return fi.formatObject(rs.getDate(i));
            case Types.TIME:
                return fi.formatObject(rs.getTime(i));
            case Types.TIMESTAMP:
                return fi.formatObject(rs.getTimestamp(i));
            default:
                return fi.formatObject(rs.getString(i));
        }
    }

    public static String getResults(ResultSet rs, StringBuffer result) {
        // Writes every remaining row as XML into result, using row as the element name, with no
        // format table and no conversion.
        return getResults(rs, result, "row");
    }

    public static String getResults(ResultSet rs, StringBuffer result, int convertType) {
        // Uses the row element and no format table, and applies only the chosen character
        // conversion.
        return getResults(rs, result, "row", null, convertType);
    }

    public static String getResults(ResultSet rs, StringBuffer result, String rowTag) {
        // Uses the caller's element name for each row, with default formatting for all columns.
        return getResults(rs, result, rowTag, null);
    }

    public static String getResults(ResultSet rs, StringBuffer result, String rowTag, Hashtable ft) {
        // Applies the format table and leaves the text unconverted.
        return getResults(rs, result, rowTag, ft, TO_UNKNOWN);
    }

    public static String getResults(ResultSet rs, StringBuffer result, String rowTag, Hashtable ft, int convertType) {
        // Lowercases column names before the lookup in ft and before they are written as tag
        // names.
        return getResults(rs, result, rowTag, ft, convertType, true);
    }

    /**
     * Consumes the cursor from its current position to the end, so rows the caller has already
     * read are skipped, and leaves rs open for the caller to close. It returns "result" once a row
     * is written, "none" with a Record not found element when there are no rows, and "error" with
     * the exception message when anything fails. Text appended before a failure stays in result,
     * ahead of the error element.
     */
    public static String getResults(ResultSet rs, StringBuffer result, String rowTag, Hashtable ft, int convertType, boolean ignoreCase) {
        String msgtype = "error";

        if ((rs != null) && (result != null)) {
            // A null or blank rowTag falls back to row, so a rowTag of " " produces <row>
            // elements.
            if ((rowTag == null) || (rowTag.trim().equals(""))) {
                rowTag = "row";
            }
            Calendar calendar = BeanUtility.getCalendar();

            DateFormatSymbols syms = new DateFormatSymbols();
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            try {
                // The first row is written apart from the rest, because whether next() succeeds
                // here decides between "result" and "none". Its element and columns are complete
                // before the loop over later rows starts.
                if (rs.next()) {
                    msgtype = "result";
                    // Metadata is fetched once, after the first next(). The type, name and label
                    // for each index are looked up again for every row, but they do not change.
                    ResultSetMetaData met = rs.getMetaData();
                    int colcount = met.getColumnCount();
                    // The opening tag is followed by a space and a newline, giving "<row> \n". The
                    // same form is used for every row.
                    result.append("<").append(rowTag).append("> \n");

                    // Starts the expression numbering for the first row. Later rows reset it so
                    // that each row gets the same names.
                    int exp = 0;

                    for (int i = 1; i <= colcount; i++) {
                        int coltype = met.getColumnType(i);
                        String colname = met.getColumnName(i);

                        String label = met.getColumnLabel(i);
                        if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                            colname = label;
                        }

                        if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                            colname = "expression".concat(String.valueOf(exp));
                            exp++;
                        }

                        String colvalue = null;

                        if (ignoreCase) {
                            colname = colname.toLowerCase();
                        }

                        boolean found = false;

                        if (ft != null) {
                            // The lookup uses the final, possibly lowercased name, so an entry
                            // keyed by the original column name is missed when a label or
                            // "(expression)" renaming replaced it.
                            Object object = ft.get(colname);

                            if (object != null) {
                                found = true;

                                if (object instanceof FormatInterface) {
                                    colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                } else {
                                    String format = (String) object;

                                    if ((format == null) || (format.equals(""))) {
                                        colvalue = rs.getString(i);
                                    } else {
                                        switch (coltype) {
                                            case Types.DOUBLE:
                                            case Types.DECIMAL:
                                            case Types.FLOAT:
                                            case Types.REAL:
                                            case Types.NUMERIC: {
                                                DecimalFormat fm4 = new DecimalFormat(format);
                                                double adouble = rs.getDouble(i);
                                                colvalue = fm4.format(adouble);
                                                break;
                                            }
                                            case Types.DATE: {
                                                SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                fm1.setTimeZone(calendar.getTimeZone());
                                                fm1.setDateFormatSymbols(syms);
                                                fm1.setCalendar(calendar);
                                                java.sql.Date adate = rs.getDate(i);

                                                if (adate != null) {
                                                    colvalue = fm1.format(adate);
                                                }
                                                break;
                                            }
                                            case Types.TIME: {
                                                SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                fm2.setTimeZone(calendar.getTimeZone());
                                                fm2.setCalendar(calendar);
                                                java.sql.Time atime = rs.getTime(i);
                                                if (atime != null) {
                                                    colvalue = fm2.format(atime);
                                                }
                                                break;
                                            }
                                            case Types.TIMESTAMP: {
                                                SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                fm3.setTimeZone(calendar.getTimeZone());
                                                fm3.setDateFormatSymbols(syms);
                                                fm3.setCalendar(calendar);
                                                java.sql.Timestamp astamp = rs.getTimestamp(i);

                                                if (astamp != null) {
                                                    colvalue = fm3.format(astamp);
                                                }
                                                break;
                                            }
                                            default: {
                                                colvalue = rs.getString(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!found) {
                            switch (coltype) {
                                case Types.DATE: {
                                    SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                    fm1.setTimeZone(calendar.getTimeZone());
                                    fm1.setDateFormatSymbols(syms);
                                    fm1.setCalendar(calendar);
                                    java.sql.Date adate = rs.getDate(i);
                                    if (adate != null) {
                                        colvalue = fm1.format(adate);
                                    }
                                    break;
                                }
                                case Types.TIME: {
                                    SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                    fm2.setTimeZone(calendar.getTimeZone());
                                    fm2.setCalendar(calendar);
                                    java.sql.Time atime = rs.getTime(i);
                                    if (atime != null) {
                                        colvalue = fm2.format(atime);
                                    }
                                    break;
                                }
                                case Types.TIMESTAMP: {
                                    SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    fm3.setTimeZone(calendar.getTimeZone());
                                    fm3.setDateFormatSymbols(syms);
                                    fm3.setCalendar(calendar);
                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                    if (astamp != null) {
                                        colvalue = fm3.format(astamp);
                                    }
                                    break;
                                }
                                default: {
                                    colvalue = rs.getString(i);
                                    break;
                                }
                            }
                        }

                        // On the first row the conversion comes before escaping, so BeanUtility
                        // receives the raw text. Later rows do the reverse, as noted below.
                        if (convertType == TO_NATIVE) {
                            colvalue = BeanUtility.unicodeToNative(colvalue);
                        } else if (convertType == TO_UNICODE) {
                            colvalue = BeanUtility.nativeToUnicode(colvalue);
                        }

                        colvalue = preserveXML(colvalue);

                        if (colvalue == null) {
                            colvalue = "";
                        }

                        // First-row columns each end with a newline, while later rows separate
                        // columns with a space.
                        result.append("<").append(colname).append(">").
                                append(colvalue.trim()).append("</").
                                append(colname).
                                append(">\n");
                    }
                    // The first row's closing tag ends with a space and a newline. Later rows
                    // close with a newline only.
                    result.append("</").append(rowTag).append("> \n");

                    // Each further row repeats the whole column pipeline, building new formatters
                    // for each column of each row.
                    while (rs.next()) {
                        result.append("<").append(rowTag).append("> \n");

                        // Resetting the counter makes expression columns get the same names on
                        // every row as on the first.
                        exp = 0;

                        // Later rows apply the same "(expression)" renaming and typed
                        // FormatInterface input as the first row. They escape before conversion
                        // and separate column tags with spaces instead of newlines.
                        for (int i = 1; i <= colcount; i++) {
                            int coltype = met.getColumnType(i);

                            String colname = met.getColumnName(i);

                            String label = met.getColumnLabel(i);
                            if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                                colname = label;
                            }

                            if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                                colname = "expression".concat(String.valueOf(exp));
                                exp++;
                            }

                            String colvalue = null;

                            if (ignoreCase) {
                                colname = colname.toLowerCase();
                            }
                            boolean found = false;

                            if (ft != null) {
                                Object object = ft.get(colname);

                                if (object != null) {
                                    found = true;
                                    if (object instanceof FormatInterface) {
                                        colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                    } else {
                                        String format = (String) object;

                                        if ((format == null) || (format.equals(""))) {
                                            colvalue = rs.getString(i);
                                        } else {
                                            switch (coltype) {
                                                case Types.DOUBLE:
                                                case Types.DECIMAL:
                                                case Types.FLOAT:
                                                case Types.REAL:
                                                case Types.NUMERIC: {
                                                    DecimalFormat fm4 = new DecimalFormat(format);
                                                    double adouble = rs.getDouble(i);
                                                    colvalue = fm4.format(adouble);
                                                    break;
                                                }
                                                case Types.DATE: {
                                                    SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                    fm1.setTimeZone(calendar.getTimeZone());
                                                    fm1.setDateFormatSymbols(syms);
                                                    fm1.setCalendar(calendar);
                                                    java.sql.Date adate = rs.getDate(i);
                                                    if (adate != null) {
                                                        colvalue = fm1.format(adate);
                                                    }
                                                    break;
                                                }
                                                case Types.TIME: {
                                                    SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                    fm2.setTimeZone(calendar.getTimeZone());
                                                    fm2.setCalendar(calendar);
                                                    java.sql.Time atime = rs.getTime(i);
                                                    if (atime != null) {
                                                        colvalue = fm2.format(atime);
                                                    }
                                                    break;
                                                }
                                                case Types.TIMESTAMP: {
                                                    SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                    fm3.setTimeZone(calendar.getTimeZone());
                                                    fm3.setDateFormatSymbols(syms);
                                                    fm3.setCalendar(calendar);
                                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                                    if (astamp != null) {
                                                        colvalue = fm3.format(astamp);
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    colvalue = rs.getString(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (!found) {
                                switch (coltype) {
                                    case Types.DATE: {
                                        SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);
                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }
                                    case Types.TIMESTAMP: {
                                        SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);
                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }

                            colvalue = preserveXML(colvalue);

                            if (convertType == TO_NATIVE) {
                                colvalue = BeanUtility.unicodeToNative(colvalue);
                            } else if (convertType == TO_UNICODE) {
                                colvalue = BeanUtility.nativeToUnicode(colvalue);
                            }

                            if (colvalue == null) {
                                colvalue = "";
                            }

                            result.append("<").append(colname).append(">").
                                    append(colvalue.trim()).append("</").
                                    append(colname).append("> ");
                        }

                        // Each later row ends with a newline after its closing tag, so every row
                        // after the first takes one line.
                        result.append("</").append(rowTag).append(">\n");
                    }

                    // Returning here skips the none and error branches. msgtype is "result" at
                    // this point.
                    return msgtype;
                } else {
                    // With no rows at all it appends a placeholder element and no trailing
                    // newline: <row><item></item><body>Record not found</body></row>, using the
                    // caller's rowTag.
                    msgtype = "none";
                    result.append("<").append(rowTag).append("><item></item><body>Record not found</body></").append(rowTag).append(">");
                }
            } catch (Exception ex) {
                // A SQLException or a formatting failure is logged through Trace and is not
                // rethrown. The body carries getMessage(), and a null message is appended by
                // StringBuffer as the text null.
                Trace.error(null, ex);
                msgtype = "error";
                result.append("<").append(rowTag).append("><item></item><body>").
                        append(ex.getMessage()).append("</body></").append(rowTag).append(">");
            }
        } else if (result != null) {
            // When rs is null but result exists, an error element is appended and msgtype stays
            // "error". When result itself is null, nothing is written.
            result.append("<").append(rowTag).append("><item></item><body>ResultSet null error</body></").append(rowTag).append(">");
        }
        return msgtype;
    }

    public static String getResults(ResultSet rs, StringBuffer result, Hashtable ft) {
        // Uses row as the element name together with the caller's format table.
        return getResults(rs, result, "row", ft);
    }

    public static String getResults(ResultSet rs, Collection result) {
        // Collects every remaining row as a Map in result, with no format table and no conversion.
        // The null picks the Hashtable overload, because null cannot be passed as an int.
        return getResults(rs, result, null);
    }

    public static String getResults(ResultSet rs, Collection result, int convertType) {
        return getResults(rs, result, null, convertType);
    }

    public static String getResults(ResultSet rs, Collection result, Hashtable ft) {
        return getResults(rs, result, ft, TO_UNKNOWN);
    }

    public static String getResults(ResultSet rs, Collection result, Hashtable ft, int convertType) {
        return getResults(rs, result, ft, convertType, true);
    }

    /**
     * Adds one Map per remaining row to result, in cursor order, with keys and values built by the
     * same rules as collectResult. It returns "result" after at least one map, and "none" with
     * result untouched when there are no rows. Any exception is logged and gives "error", and maps
     * added before the failure stay in result. Nothing is written to report none or error, and rs
     * is left open.
     */
    public static String getResults(ResultSet rs, Collection result, Hashtable ft, int convertType, boolean ignoreCase) {
        String msgtype = "error";
        if ((rs != null) && (result != null)) {
            Calendar calendar = BeanUtility.getCalendar();

            DateFormatSymbols syms = new DateFormatSymbols();
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            try {
                if (rs.next()) {
                    msgtype = "result";

                    // The first map is created only once a row is known to exist, so an empty
                    // cursor adds nothing. A bad collector.class fails here and is reported as
                    // "error".
                    Map map = getMapInstance();
                    ResultSetMetaData met = rs.getMetaData();
                    int colcount = met.getColumnCount();
                    int exp = 0;

                    for (int i = 1; i <= colcount; i++) {
                        int coltype = met.getColumnType(i);
                        String colname = met.getColumnName(i);

                        String label = met.getColumnLabel(i);
                        if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                            colname = label;
                        }

                        if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                            colname = "expression".concat(String.valueOf(exp));
                            exp++;
                        }

                        String colvalue = null;

                        if (ignoreCase) {
                            colname = colname.toLowerCase();
                        }

                        boolean found = false;

                        if (ft != null) {
                            Object object = ft.get(colname);

                            if (object != null) {
                                found = true;

                                if (object instanceof FormatInterface) {
                                    colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                } else {
                                    String format = (String) object;

                                    if ((format == null) || (format.equals(""))) {
                                        colvalue = rs.getString(i);
                                    } else {
                                        switch (coltype) {
                                            case Types.DOUBLE:
                                            case Types.DECIMAL:
                                            case Types.FLOAT:
                                            case Types.REAL:
                                            case Types.NUMERIC: {
                                                DecimalFormat fm4 = new DecimalFormat(format);
                                                double adouble = rs.getDouble(i);
                                                colvalue = fm4.format(adouble);
                                                break;
                                            }
                                            case Types.DATE: {
                                                SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                fm1.setTimeZone(calendar.getTimeZone());
                                                fm1.setDateFormatSymbols(syms);
                                                fm1.setCalendar(calendar);
                                                java.sql.Date adate = rs.getDate(i);

                                                if (adate != null) {
                                                    colvalue = fm1.format(adate);
                                                }
                                                break;
                                            }
                                            case Types.TIME: {
                                                SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                fm2.setTimeZone(calendar.getTimeZone());
                                                fm2.setCalendar(calendar);
                                                java.sql.Time atime = rs.getTime(i);
                                                if (atime != null) {
                                                    colvalue = fm2.format(atime);
                                                }
                                                break;
                                            }

                                            case Types.TIMESTAMP: {
                                                SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                fm3.setTimeZone(calendar.getTimeZone());
                                                fm3.setDateFormatSymbols(syms);
                                                fm3.setCalendar(calendar);
                                                java.sql.Timestamp astamp = rs.getTimestamp(i);

                                                if (astamp != null) {
                                                    colvalue = fm3.format(astamp);
                                                }
                                                break;
                                            }
                                            default: {
                                                colvalue = rs.getString(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!found) {
                            switch (coltype) {
                                case Types.DATE: {
                                    SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                    fm1.setTimeZone(calendar.getTimeZone());
                                    fm1.setDateFormatSymbols(syms);
                                    fm1.setCalendar(calendar);
                                    java.sql.Date adate = rs.getDate(i);

                                    if (adate != null) {
                                        colvalue = fm1.format(adate);
                                    }
                                    break;
                                }
                                case Types.TIME: {
                                    SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                    fm2.setTimeZone(calendar.getTimeZone());
                                    fm2.setCalendar(calendar);
                                    java.sql.Time atime = rs.getTime(i);
                                    if (atime != null) {
                                        colvalue = fm2.format(atime);
                                    }
                                    break;
                                }
                                case Types.TIMESTAMP: {
                                    SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    fm3.setTimeZone(calendar.getTimeZone());
                                    fm3.setDateFormatSymbols(syms);
                                    fm3.setCalendar(calendar);
                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                    if (astamp != null) {
                                        colvalue = fm3.format(astamp);
                                    }
                                    break;
                                }
                                default: {
                                    colvalue = rs.getString(i);
                                    break;
                                }
                            }
                        }

                        if (convertType == TO_NATIVE) {
                            colvalue = BeanUtility.unicodeToNative(colvalue);
                        } else if (convertType == TO_UNICODE) {
                            colvalue = BeanUtility.nativeToUnicode(colvalue);
                        }

                        colvalue = preserveXML(colvalue);

                        if (colvalue == null) {
                            colvalue = "";
                        }

                        // With the default LinkedHashMap the entries keep column order. A repeated
                        // name overwrites the earlier value but keeps its first position.
                        map.put(colname, colvalue.trim());
                    }

                    // The map is added whole. Each row's map is a new object, so later rows never
                    // change it.
                    result.add(map);

                    while (rs.next()) {
                        // A fresh map per row keeps the elements of result distinct. Reusing one
                        // map would make every element the same object, holding the last row.
                        map = getMapInstance();
                        exp = 0;

                        // Later rows apply the same "(expression)" renaming and typed
                        // FormatInterface input as the first row, so keys match across maps.
                        for (int i = 1; i <= colcount; i++) {
                            int coltype = met.getColumnType(i);

                            String colname = met.getColumnName(i);

                            String label = met.getColumnLabel(i);
                            if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                                colname = label;
                            }

                            if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                                colname = "expression".concat(String.valueOf(exp));
                                exp++;
                            }

                            String colvalue = null;

                            if (ignoreCase) {
                                colname = colname.toLowerCase();
                            }
                            boolean found = false;

                            if (ft != null) {
                                Object object = ft.get(colname);

                                if (object != null) {
                                    found = true;
                                    if (object instanceof FormatInterface) {
                                        colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                    } else {
                                        String format = (String) object;

                                        if ((format == null) || (format.equals(""))) {
                                            colvalue = rs.getString(i);
                                        } else {
                                            switch (coltype) {
                                                case Types.DOUBLE:
                                                case Types.DECIMAL:
                                                case Types.FLOAT:
                                                case Types.REAL:
                                                case Types.NUMERIC: {
                                                    DecimalFormat fm4 = new DecimalFormat(format);
                                                    double adouble = rs.getDouble(i);
                                                    colvalue = fm4.format(adouble);
                                                    break;
                                                }
                                                case Types.DATE: {
                                                    SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                    fm1.setTimeZone(calendar.getTimeZone());
                                                    fm1.setDateFormatSymbols(syms);
                                                    fm1.setCalendar(calendar);
                                                    java.sql.Date adate = rs.getDate(i);
                                                    if (adate != null) {
                                                        colvalue = fm1.format(adate);
                                                    }
                                                    break;
                                                }
                                                case Types.TIME: {
                                                    SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                    fm2.setTimeZone(calendar.getTimeZone());
                                                    fm2.setCalendar(calendar);
                                                    java.sql.Time atime = rs.getTime(i);
                                                    if (atime != null) {
                                                        colvalue = fm2.format(atime);
                                                    }
                                                    break;
                                                }
                                                case Types.TIMESTAMP: {
                                                    SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                    fm3.setTimeZone(calendar.getTimeZone());
                                                    fm3.setDateFormatSymbols(syms);
                                                    fm3.setCalendar(calendar);
                                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                                    if (astamp != null) {
                                                        colvalue = fm3.format(astamp);
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    colvalue = rs.getString(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (!found) {
                                switch (coltype) {
                                    case Types.DATE: {
                                        SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);
                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }
                                    case Types.TIMESTAMP: {
                                        SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);
                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }

                            // Later rows escape before converting, the reverse of the first row.
                            // BeanUtility therefore sees entity text such as &amp; here instead of
                            // the raw &.
                            colvalue = preserveXML(colvalue);

                            if (convertType == TO_NATIVE) {
                                colvalue = BeanUtility.unicodeToNative(colvalue);
                            } else if (convertType == TO_UNICODE) {
                                colvalue = BeanUtility.nativeToUnicode(colvalue);
                            }

                            if (colvalue == null) {
                                colvalue = "";
                            }

                            map.put(colname, colvalue.trim());
                        }

                        result.add(map);
                    }

                    // Returning here leaves msgtype as "result". The caller finds one map per row
                    // in result.
                    return msgtype;
                } else {
                    // An empty cursor gives "none" and leaves the collection unchanged.
                    msgtype = "none";
                }
            } catch (Exception ex) {
                // The exception is logged and does not propagate. The caller learns of it only
                // through the "error" return.
                Trace.error(null, ex);
                msgtype = "error";
            }
        }
        return msgtype;
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @return
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result) {
        // Runs sql and writes every row as XML using the element name row, with no format table
        // and no conversion.
        return getResultSet(conn, sql, result, "row");
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @param rowTag
     * @return
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result, String rowTag) {
        // Uses the caller's element name, with default formatting for every column.
        return getResultSet(conn, sql, result, rowTag, null);
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @param rowTag
     * @param ft
     * @return the message type - result, none or error
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result, String rowTag, Hashtable ft) {
        // Applies the format table and leaves the text in the character set the driver returned.
        return getResultSet(conn, sql, result, rowTag, ft, TO_UNKNOWN);
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @param rowTag
     * @param ft
     * @return the message type - result, none or error
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result, String rowTag, Hashtable ft, int convertType) {
        // Lowercases names before the ft lookup and before they are written as tags.
        return getResultSet(conn, sql, result, rowTag, ft, convertType, true);
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @param rowTag
     * @param ft
     * @param ignoreCase
     * @return the message type - result, none or error
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result, String rowTag, Hashtable ft, int convertType, boolean ignoreCase) {
        // Runs sql as a prepared statement with no parameters and writes every row as XML into
        // result. It returns "result", "none" or "error". The statement and result set are
        // closed before it returns.
        String msgtype = "error";
        // Needs a non-null connection, a non-empty sql and a non-null buffer. Otherwise nothing is
        // executed, and if result exists a SQL null error element is appended with msgtype
        // "error".
        if ((conn != null) && (sql != null) && (!sql.equals("")) && (result != null)) {
            if ((rowTag == null) || (rowTag.trim().equals(""))) {
                rowTag = "row";
            }

            Calendar calendar = BeanUtility.getCalendar();
            DateFormatSymbols syms = new DateFormatSymbols();
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            java.sql.PreparedStatement ps = null;
            try {
                // The SQL text is prepared as given and executed with no parameters bound, so it
                // must be a complete query. A statement with ? placeholders fails at executeQuery
                // and is reported as "error".
                ps = conn.prepareStatement(sql);
                java.sql.ResultSet rs = ps.executeQuery();

                // The first row is handled apart from the rest, as in getResults, so that an empty
                // query can be reported as "none" with the Record not found element.
                if (rs.next()) {
                    msgtype = "result";
                    ResultSetMetaData met = rs.getMetaData();
                    int colcount = met.getColumnCount();
                    result.append("<").append(rowTag).append("> \n");

                    int exp = 0;

                    for (int i = 1; i <= colcount; i++) {
                        int coltype = met.getColumnType(i);
                        String colname = met.getColumnName(i);

                        String label = met.getColumnLabel(i);
                        if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                            colname = label;
                        }

                        if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                            colname = "expression".concat(String.valueOf(exp));
                            exp++;
                        }

                        String colvalue = null;

                        if (ignoreCase) {
                            colname = colname.toLowerCase();
                        }

                        boolean found = false;
                        if (ft != null) {
                            Object object = ft.get(colname);
                            if (object != null) {
                                found = true;
                                if (object instanceof FormatInterface) {
                                    colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                } else {
                                    String format = (String) object;

                                    if ((format == null) || (format.equals(""))) {
                                        colvalue = rs.getString(i);
                                    } else {
                                        switch (coltype) {
                                            case Types.DOUBLE:
                                            case Types.DECIMAL:
                                            case Types.FLOAT:
                                            case Types.REAL:
                                            case Types.NUMERIC: {
                                                DecimalFormat fm4 = new DecimalFormat(format);
                                                double adouble = rs.getDouble(i);
                                                colvalue = fm4.format(adouble);
                                                break;
                                            }
                                            case Types.DATE: {
                                                SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                fm1.setTimeZone(calendar.getTimeZone());
                                                fm1.setDateFormatSymbols(syms);
                                                fm1.setCalendar(calendar);
                                                java.sql.Date adate = rs.getDate(i);

                                                if (adate != null) {
                                                    colvalue = fm1.format(adate);
                                                }
                                                break;
                                            }
                                            case Types.TIME: {
                                                SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                fm2.setTimeZone(calendar.getTimeZone());
                                                fm2.setCalendar(calendar);
                                                java.sql.Time atime = rs.getTime(i);
                                                if (atime != null) {
                                                    colvalue = fm2.format(atime);
                                                }
                                                break;
                                            }

                                            case Types.TIMESTAMP: {
                                                SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                fm3.setTimeZone(calendar.getTimeZone());
                                                fm3.setDateFormatSymbols(syms);
                                                fm3.setCalendar(calendar);
                                                java.sql.Timestamp astamp = rs.getTimestamp(i);
                                                if (astamp != null) {
                                                    colvalue = fm3.format(astamp);
                                                }
                                                break;
                                            }

                                            default: {
                                                colvalue = rs.getString(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!found) {
                            switch (coltype) {
                                case Types.DATE: {
                                    SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                    fm1.setTimeZone(calendar.getTimeZone());
                                    fm1.setDateFormatSymbols(syms);
                                    fm1.setCalendar(calendar);
                                    java.sql.Date adate = rs.getDate(i);
                                    if (adate != null) {
                                        colvalue = fm1.format(adate);
                                    }
                                    break;
                                }
                                case Types.TIME: {
                                    SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                    fm2.setTimeZone(calendar.getTimeZone());
                                    fm2.setCalendar(calendar);
                                    java.sql.Time atime = rs.getTime(i);
                                    if (atime != null) {
                                        colvalue = fm2.format(atime);
                                    }
                                    break;
                                }
                                case Types.TIMESTAMP: {
                                    SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    fm3.setTimeZone(calendar.getTimeZone());
                                    fm3.setDateFormatSymbols(syms);
                                    fm3.setCalendar(calendar);
                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                    if (astamp != null) {
                                        colvalue = fm3.format(astamp);
                                    }
                                    break;
                                }
                                default: {
                                    colvalue = rs.getString(i);
                                    break;
                                }
                            }
                        }

                        // Here both the first row and later rows convert before escaping, so
                        // BeanUtility always sees the raw text.
                        if (convertType == TO_NATIVE) {
                            colvalue = BeanUtility.unicodeToNative(colvalue);
                        } else if (convertType == TO_UNICODE) {
                            colvalue = BeanUtility.nativeToUnicode(colvalue);
                        }

                        colvalue = preserveXML(colvalue);

                        if (colvalue == null) {
                            colvalue = "";
                        }

                        result.append("<").append(colname).append(">").
                                append(colvalue.trim()).append("</").append(colname).
                                append(">\n");
                    }
                    // The first row's closing tag ends with a newline only, while its opening tag
                    // has a space before the newline.
                    result.append("</").append(rowTag).append(">\n");

                    // The remaining rows are read from the same result set until next() returns
                    // false. Each row is written on one line, with its columns separated by
                    // spaces.
                    while (rs.next()) {
                        result.append("<").append(rowTag).append("> \n");
                        // Resetting the counter gives expression columns the same names in every
                        // row element.
                        exp = 0;

                        for (int i = 1; i <= colcount; i++) {
                            int coltype = met.getColumnType(i);
                            // Rows after the first in the XML stream go through this loop, which
                            // applies the same "(expression)" renaming as the first row.
                            String colname = met.getColumnName(i);

                            String label = met.getColumnLabel(i);
                            if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                                colname = label;
                            }

                            if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                                colname = "expression".concat(String.valueOf(exp));
                                exp++;
                            }

                            String colvalue = null;

                            if (ignoreCase) {
                                colname = colname.toLowerCase();
                            }

                            boolean found = false;

                            if (ft != null) {
                                Object object = ft.get(colname);

                                if (object != null) {
                                    found = true;
                                    // On rows after the first, a FormatInterface receives a
                                    // Double, Date, Time or Timestamp for those types, as on the
                                    // first row.
                                    if (object instanceof FormatInterface) {
                                        colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                                    } else {
                                        String format = (String) object;

                                        if ((format == null) || (format.equals(""))) {
                                            colvalue = rs.getString(i);
                                        } else {
                                            switch (coltype) {
                                                case Types.DOUBLE:
                                                case Types.DECIMAL:
                                                case Types.FLOAT:
                                                case Types.REAL:
                                                case Types.NUMERIC: {
                                                    DecimalFormat fm4 = new DecimalFormat(format);
                                                    double adouble = rs.getDouble(i);
                                                    colvalue = fm4.format(adouble);
                                                    break;
                                                }
                                                case Types.DATE: {
                                                    SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                                    fm1.setTimeZone(calendar.getTimeZone());
                                                    fm1.setDateFormatSymbols(syms);
                                                    fm1.setCalendar(calendar);
                                                    java.sql.Date adate = rs.getDate(i);

                                                    if (adate != null) {
                                                        colvalue = fm1.format(adate);
                                                    }
                                                    break;
                                                }
                                                case Types.TIME: {
                                                    SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                                    fm2.setTimeZone(calendar.getTimeZone());
                                                    fm2.setCalendar(calendar);
                                                    java.sql.Time atime = rs.getTime(i);
                                                    if (atime != null) {
                                                        colvalue = fm2.format(atime);
                                                    }
                                                    break;
                                                }
                                                case Types.TIMESTAMP: {
                                                    SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                                    fm3.setTimeZone(calendar.getTimeZone());
                                                    fm3.setDateFormatSymbols(syms);
                                                    fm3.setCalendar(calendar);
                                                    java.sql.Timestamp astamp = rs.getTimestamp(i);
                                                    if (astamp != null) {
                                                        colvalue = fm3.format(astamp);
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    colvalue = rs.getString(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (!found) {
                                switch (coltype) {
                                    case Types.DATE: {
                                        SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);
                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }
                                    case Types.TIMESTAMP: {
                                        SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);
                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }

                            if (convertType == TO_NATIVE) {
                                colvalue = BeanUtility.unicodeToNative(colvalue);
                            } else if (convertType == TO_UNICODE) {
                                colvalue = BeanUtility.nativeToUnicode(colvalue);
                            }

                            colvalue = preserveXML(colvalue);

                            if (colvalue == null) {
                                colvalue = "";
                            }

                            result.append("<").append(colname).append(">").
                                    append(colvalue.trim()).append("</").append(colname).
                                    append("> ");
                        }

                        result.append("</").append(rowTag).append(">\n");
                    }

                    // Returning from inside the try still runs the finally block, so the statement
                    // is closed on success too.
                    return msgtype;
                } else {
                    msgtype = "none";
                    result.append("<").append(rowTag).append("><item></item><body>Record not found</body></").append(rowTag).append(">");
                }
            } catch (Exception ex) {
                // The failure is logged and turned into an error element carrying the exception
                // message. Row elements already written stay in result before it.
                Trace.error(null, ex);
                msgtype = "error";
                result.append("<").append(rowTag).append("><item></item><body>").
                        append(ex.getMessage()).
                        append("</body></").
                        append(rowTag).append(">");
            } finally {
                // ps is null when prepareStatement itself failed. Exceptions from close are
                // swallowed so that they cannot replace msgtype. The connection is never closed
                // here, because it belongs to the caller.
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (result != null) {
            // This element covers a null connection, a null sql and an empty sql string alike.
            result.append("<").append(rowTag).append("><item></item><body>SQL null error</body></").append(rowTag).append(">");
        }

        return msgtype;
    }

    /**
     * Get the result in the XML format from a SQL string.
     *
     * @param conn
     * @param sql
     * @param result
     * @param ft
     * @return the message type - result, none or error
     */
    public static String getResultSet(Connection conn, String sql, StringBuffer result, Hashtable ft) {
        // Uses row as the element name with the caller's format table.
        return getResultSet(conn, sql, result, "row", ft);
    }

    /**
     * Command-line export. It reads the options, fills any gaps from GlobalVariable, loads the
     * driver, runs either -sql or select * from the -t table, and prints the rows inside <root>,
     * to -out or to standard output. With no arguments it does nothing.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            String url = null;
            String user = null;
            String password = null;
            String driver = null;
            String table = null;
            String sql = null;
            String outfile = null;

            int isz = args.length;

            // Each flag takes the next argument as its value. That value is scanned as a flag on
            // the next pass but is usually unrecognised and ignored, so -t orders -out o.xml sets
            // the table to orders and the output file to o.xml. Flags match in any case except -?.
            // A repeated flag keeps its last value, and a final flag with no value leaves its
            // field unset.
            for (int i = 0; i < isz; i++) {
                String para = args[i];
                if (para.equalsIgnoreCase("-url")) {
                    if (args.length > (i + 1)) {
                        url = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-u")) {
                    if (args.length > (i + 1)) {
                        user = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-p")) {
                    if (args.length > (i + 1)) {
                        password = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-d")) {
                    if (args.length > (i + 1)) {
                        driver = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-t")) {
                    if (args.length > (i + 1)) {
                        table = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-sql")) {
                    if (args.length > (i + 1)) {
                        sql = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-out")) {
                    if (args.length > (i + 1)) {
                        outfile = args[i + 1];
                    }
                } else if (para.equals("-?")) {
                    // Prints the option list and ends the JVM with status 0 before any connection
                    // is made.
                    usage();
                    System.exit(0);
                }
            }

            try {
                if (user == null) {
                    // Each missing option is read from the GlobalVariable keys USER, PASSWORD, URL
                    // and DRIVER, and the value is cast to String.
                    user = (String) GlobalVariable.getVariable("USER");
                }
                if (password == null) {
                    password = (String) GlobalVariable.getVariable("PASSWORD");
                }
                if (url == null) {
                    url = (String) GlobalVariable.getVariable("URL");
                }
                if (driver == null) {
                    driver = (String) GlobalVariable.getVariable("DRIVER");
                }

                // The checks run in the order driver, user, password, url. Only the first missing
                // value is reported, and the program then ends without connecting.
                if (driver == null) {
                    System.out.println("Driver name is not specified");
                } else if (user == null) {
                    System.out.println("User is not specified");
                } else if (password == null) {
                    System.out.println("Password is not defined");
                } else if (url == null) {
                    System.out.println("URL is not specified");
                } else {

                    System.out.println((new StringBuilder()).append("loading driver ").append(driver).toString());
                    // Class.forName loads the driver class before DriverManager is asked for a
                    // connection.
                    Class.forName(driver);
                    System.out.println("create connection ...");
                    Connection conn = DriverManager.getConnection(url, user, password);

                    ResultSet rs = null;

                    // -sql wins over -t when both are given. With neither, rs stays null and
                    // nothing is written.
                    if (sql != null) {
                        Statement stm = conn.createStatement();
                        rs = stm.executeQuery(sql);
                    } else if (table != null) {
                        Statement stm = conn.createStatement();
                        rs = stm.executeQuery((new StringBuilder()).append("select * from ").append(table).toString());
                    }

                    if (rs != null) {
                        // The format table is empty but not null, so fetchResult finds no entries,
                        // uses the defaults for every column and lowercases the names.
                        Hashtable fmhat = new Hashtable();
                        PrintStream ps = System.out;

                        if (outfile != null) {
                            System.out.println((new StringBuilder()).append("saving ").append(outfile).toString());
                            FileOutputStream fo = new FileOutputStream(outfile);
                            // With -out the rows are written to the file in GlobalVariable's
                            // encoding. Without it they go to System.out.
                            ps = new PrintStream(fo, false, GlobalVariable.getEncoding());
                        }

                        // The XML declaration names GlobalVariable's encoding, which the file is
                        // written in.
                        ps.println((new StringBuilder()).append("<?xml version=\"1.0\" encoding=\"").append(GlobalVariable.getEncoding()).append("\"?>").toString());
                        ps.println("<root>");
                        System.out.println("fetching result ...");
                        int rows = 0;
                        // main moves the cursor itself and calls fetchResult once per row, because
                        // fetchResult reads only the current row. Each row prints <row>, the
                        // column lines, an extra blank line from println after fetchResult's
                        // trailing newline, and then </row>.
                        while (rs.next()) {
                            ps.println("<row>");
                            ps.println(DB2XML.fetchResult(rs, fmhat));
                            ps.println("</row>");
                            // Counts the rows written, which the summary line reports after the
                            // document is closed.
                            rows++;
                        }
                        ps.println("</root>");
                        ps.close();
                        System.out.println((new StringBuilder()).append("obtain ").append(rows).append(" rows.").toString());
                    }
                }
            } catch (Exception ex) {
                // Any failure after argument parsing, from driver loading to writing, prints a
                // stack trace and lets main return normally.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Escapes the five XML special characters. Tokens are split with the delimiters kept, so "a&b"
     * becomes "a&amp;b". Null input returns null.
     */
    public static String parseXML(String item) {
        if (item == null) {
            return item;
        }
        StringBuffer buf = new StringBuffer();
        // With returnDelims true each special character comes back as its own one-character token,
        // and runs of other text come back whole. For example, it's <ok> splits into it, ', s , <,
        // ok and >. Text that is already escaped is escaped again, so &lt; becomes &amp;lt;.
        StringTokenizer token = new StringTokenizer(item, "'\"><&", true);
        while (token.hasMoreTokens()) {
            String key = token.nextToken();
            if (key.equals("'")) {
                buf.append("&apos;");
            } else if (key.equals("\"")) {
                buf.append("&quot;");
            } else if (key.equals(">")) {
                buf.append("&gt;");
            } else if (key.equals("<")) {
                buf.append("&lt;");
            } else if (key.equals("&")) {
                buf.append("&amp;");
            } else {
                buf.append(key);
            }
        }
        // buf is empty only when item was empty, and in that case item itself is returned.
        if (!(buf.toString().equals(""))) {
            return buf.toString();
        } else {
            return item;
        }
    }

    /**
     * To preserve data in the XML format.
     *
     * @param item
     * @return
     */
    public static String preserveXML(String item) {
        // Uses the same algorithm and gives the same output as parseXML. This is the escape the
        // result converters apply to every column value. A null value stays null here, and the
        // callers turn it into the empty string.
        if (item == null) {
            return item;
        }
        StringBuffer buf = new StringBuffer();
        // The delimiters are the single quote, the double quote, >, < and &. So R&D 'x' becomes
        // R&amp;D &apos;x&apos;.
        StringTokenizer token = new StringTokenizer(item, "'\"><&", true);
        while (token.hasMoreTokens()) {
            String key = token.nextToken();
            if (key.equals("'")) {
                buf.append("&apos;");
            } else if (key.equals("\"")) {
                buf.append("&quot;");
            } else if (key.equals(">")) {
                buf.append("&gt;");
            } else if (key.equals("<")) {
                buf.append("&lt;");
            } else if (key.equals("&")) {
                buf.append("&amp;");
            } else {
                buf.append(key);
            }
        }
        if (!(buf.toString().equals(""))) {
            return buf.toString();
        } else {
            return item;
        }
    }

    /**
     * Collecting result of a SQL statement to a hashtable. Each element in the
     * hashtable represents column-name and column-value.
     *
     * @param rs
     * @return
     * @throws java.lang.Exception
     */
    public static Hashtable scrapeResult(ResultSet rs) throws Exception {
        // Reads the current row with default formatting and no conversion, lowercasing the keys.
        return scrapeResult(rs, null);
    }

    /**
     * Collecting result of a SQL statement to a hashtable. Each element in the
     * hashtable represents column-name and column-value.
     *
     * @param rs
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static Hashtable scrapeResult(ResultSet rs, int convertType) throws Exception {
        // Uses default formatting for every column, with only the chosen character conversion
        // applied.
        return scrapeResult(rs, null, convertType);
    }

    /**
     * Collecting result of a SQL statement to a hashtable. Each element in the
     * hashtable represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @return
     * @throws java.lang.Exception
     */
    public static Hashtable scrapeResult(ResultSet rs, Hashtable ft) throws Exception {
        // Applies the format table and leaves the text unconverted.
        return scrapeResult(rs, ft, TO_UNKNOWN);
    }

    /**
     * Collecting result of a SQL statement to a hashtable. Each element in the
     * hashtable represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @return
     * @throws java.lang.Exception
     */
    public static Hashtable scrapeResult(ResultSet rs, Hashtable ft, int convertType) throws Exception {
        // Lowercases names before they are used as keys and looked up in ft.
        return scrapeResult(rs, ft, convertType, true);
    }

    /**
     * Collecting result of a SQL statement to a hashtable. Each element in the
     * hashtable represents column-name and column-value.
     *
     * @param rs
     * @param ft
     * @param convertType
     * @param ignoreCase
     * @return
     * @throws java.lang.Exception
     */
    public static Hashtable scrapeResult(ResultSet rs, Hashtable ft, int convertType, boolean ignoreCase) throws Exception {
        // Runs the same single-row pipeline as collectResult but stores the values in a Hashtable,
        // so key order is unspecified. Values are never null, which Hashtable requires, because
        // null is turned into the empty string before put. It reads only the current row and does
        // not advance rs. A null rs gives an empty Hashtable.
        Hashtable result = new Hashtable();

        if ((rs != null) && (result != null)) {
            Calendar calendar = BeanUtility.getCalendar();

            DateFormatSymbols syms = new DateFormatSymbols();
            syms.setShortMonths(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});

            ResultSetMetaData met = rs.getMetaData();
            int colcount = met.getColumnCount();
            int exp = 0;

            for (int i = 1; i <= colcount; i++) {
                int coltype = met.getColumnType(i);
                String colname = met.getColumnName(i);

                String label = met.getColumnLabel(i);
                // A label that differs from the name becomes the key, so SELECT qty AS quantity is
                // stored under quantity, or under QUANTITY when ignoreCase is false and the driver
                // reports upper case.
                if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
                    colname = label;
                }

                // Expression columns are numbered from zero within this call, so two unnamed
                // computed columns are stored as expression0 and expression1.
                if ((colname != null) && colname.equalsIgnoreCase("(expression)")) {
                    colname = "expression".concat(String.valueOf(exp));
                    exp++;
                }

                String colvalue = null;

                if (ignoreCase) {
                    colname = colname.toLowerCase();
                }

                boolean found = false;

                if (ft != null) {
                    Object object = ft.get(colname);

                    if (object != null) {
                        found = true;

                        if (object instanceof FormatInterface) {
                            colvalue = formatObject((FormatInterface) object, rs, i, coltype);
                        } else {
                            String format = (String) object;

                            if ((format == null) || (format.equals(""))) {
                                colvalue = rs.getString(i);
                            } else {
                                switch (coltype) {
                                    case Types.DOUBLE:
                                    case Types.DECIMAL:
                                    case Types.FLOAT:
                                    case Types.REAL:
                                    case Types.NUMERIC: {
                                        // A NULL number formatted with a pattern such as 0.00 is
                                        // stored as 0.00, because getDouble yields 0. Without an
                                        // ft entry the same NULL would be stored as "".
                                        DecimalFormat fm4 = new DecimalFormat(format);
                                        double adouble = rs.getDouble(i);
                                        colvalue = fm4.format(adouble);
                                        break;
                                    }
                                    case Types.DATE: {
                                        SimpleDateFormat fm1 = new SimpleDateFormat(format);
                                        fm1.setTimeZone(calendar.getTimeZone());
                                        fm1.setDateFormatSymbols(syms);
                                        fm1.setCalendar(calendar);
                                        java.sql.Date adate = rs.getDate(i);

                                        if (adate != null) {
                                            colvalue = fm1.format(adate);
                                        }
                                        break;
                                    }
                                    case Types.TIME: {
                                        SimpleDateFormat fm2 = new SimpleDateFormat(format);
                                        fm2.setTimeZone(calendar.getTimeZone());
                                        fm2.setCalendar(calendar);
                                        java.sql.Time atime = rs.getTime(i);
                                        if (atime != null) {
                                            colvalue = fm2.format(atime);
                                        }
                                        break;
                                    }

                                    case Types.TIMESTAMP: {
                                        SimpleDateFormat fm3 = new SimpleDateFormat(format);
                                        fm3.setTimeZone(calendar.getTimeZone());
                                        fm3.setDateFormatSymbols(syms);
                                        fm3.setCalendar(calendar);
                                        java.sql.Timestamp astamp = rs.getTimestamp(i);

                                        if (astamp != null) {
                                            colvalue = fm3.format(astamp);
                                        }
                                        break;
                                    }
                                    default: {
                                        colvalue = rs.getString(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Without an ft entry, only date, time and timestamp columns get fixed patterns.
                // All other types, numbers included, keep the driver's getString text.
                if (!found) {
                    switch (coltype) {
                        case Types.DATE: {
                            SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                            fm1.setTimeZone(calendar.getTimeZone());
                            fm1.setDateFormatSymbols(syms);
                            fm1.setCalendar(calendar);
                            java.sql.Date adate = rs.getDate(i);

                            if (adate != null) {
                                colvalue = fm1.format(adate);
                            }
                            break;
                        }
                        case Types.TIME: {
                            SimpleDateFormat fm2 = new SimpleDateFormat("HH:mm:ss");
                            fm2.setTimeZone(calendar.getTimeZone());
                            fm2.setCalendar(calendar);
                            java.sql.Time atime = rs.getTime(i);

                            if (atime != null) {
                                colvalue = fm2.format(atime);
                            }
                            break;
                        }
                        case Types.TIMESTAMP: {
                            SimpleDateFormat fm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            fm3.setTimeZone(calendar.getTimeZone());
                            fm3.setDateFormatSymbols(syms);
                            fm3.setCalendar(calendar);
                            java.sql.Timestamp astamp = rs.getTimestamp(i);
                            if (astamp != null) {
                                colvalue = fm3.format(astamp);
                            }
                            break;
                        }
                        default: {
                            colvalue = rs.getString(i);
                            break;
                        }
                    }
                }

                if (convertType == TO_NATIVE) {
                    colvalue = BeanUtility.unicodeToNative(colvalue);
                } else if (convertType == TO_UNICODE) {
                    colvalue = BeanUtility.nativeToUnicode(colvalue);
                }

                // Values stored in the Hashtable are escaped too, so a value with & is stored as
                // &amp;.
                colvalue = preserveXML(colvalue);

                if (colvalue == null) {
                    colvalue = "";
                }

                // A repeated column name replaces the earlier value, so only the last such column
                // survives in the table.
                result.put(colname, colvalue.trim());
            }

            return result;
        }

        return result;
    }

    /**
     * Show usage.
     *
     */
    public static void usage() {
        // Prints the class name, then one tab-indented line for each option that main reads.
        System.out.println((new StringBuilder()).append("USAGE : ").append(DB2XML.class).toString());
        System.out.println("\t-url URL");
        System.out.println("\t-d driver");
        System.out.println("\t-u user");
        System.out.println("\t-p password");
        System.out.println("\t-t table-name");
        System.out.println("\t-sql SQL statement");
        System.out.println("\t-out out-file-name");
    }

}
