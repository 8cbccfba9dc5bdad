/*
 * Rewrites text values carried by a ReformEvent according to the event's SQL type and field name.
 * Fields named in the reform list always have commas stripped; numeric types are stripped when
 * either separator flag is on, and other non-date types only when the comma flag is on.
 * Thai-language DATE values have their year moved by 543 when the FORCE_REFORM global is true. A
 * shared instance is built once at class initialization, reading the two FORCE_REMOVE globals in
 * its constructor, and the setters change its flags afterwards.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Types;
import java.util.regex.Pattern;

public class BeanReform extends VersionAdapter implements ReformAdapter {

    public static final String LANGUAGE_THAI = "TH";
    public static final String LANGUAGE_ENGLISH = "EN";

    /**
     * Built when the class is initialized, so it sees the global variables only as they are at
     * that moment.
     */
    private static final BeanReform reformer = new BeanReform();

    private boolean removeDecimalSeparator;
    private boolean removeCommaSeparator;

    /**
     * Field names whose values always have commas removed, matched ignoring case; null means none.
     */
    private String[] reformFieldNames;

    public BeanReform() {
        this.removeDecimalSeparator = false;
        this.removeCommaSeparator = false;
        this.reformFieldNames = null;
        initialize();
    }

    public static BeanReform getInstance() {
        return reformer;
    }

    private void initialize() {

        Object val;

        // Only text equal to "true" ignoring case turns a flag on; a missing variable leaves the
        // default false.
        val = GlobalVariable.getVariable("FORCE_REMOVE_DECIMAL_SEPARATOR");
        if (val != null) {
            setRemoveDecimalSeparator(Boolean.parseBoolean(val.toString()));
        }

        val = GlobalVariable.getVariable("FORCE_REMOVE_COMMA_SEPARATOR");
        if (val != null) {
            setRemoveCommaSeparator(Boolean.parseBoolean(val.toString()));
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    
    /**
     * A null fieldName never matches, since equalsIgnoreCase(null) is false.
     */
    protected boolean isReformField(String fieldName) {
        
        if (reformFieldNames != null) {
            for (String name : reformFieldNames) {
                if ((name != null) && (name.equalsIgnoreCase(fieldName)) ) {
                    return true;            
                }
            }
        }
        
        return false;
    }
    
    @Override
    public void dispose() {
        this.reformFieldNames = null;
        super.dispose();  
    }
    
    @Override
    public String fetchVersion() {
        return super.fetchVersion() + BeanReform.class + "=$Revision: FS-20151031-145000 $\n";
    }

    
    public String[] getRemoveCommaWithinFieldName() {
        return reformFieldNames;
    }
    
    public boolean isRemoveCommaSeparator() {
        return removeCommaSeparator;
    }
    
    public boolean isRemoveDecimalSeparator() {
        return removeDecimalSeparator;
    }

    public String reformValue(ReformEvent reformEvent) {

        if (reformEvent == null) {
            return null;
        }

        String result = null;

        // The field-name list takes priority over the type, so a listed DATE field has commas
        // stripped and skips the year conversion.
        if (isReformField(reformEvent.getFieldName())) {
            result = BeanUtility.removeCommaText(reformEvent.getValue());
            return result;
        }
        
        switch (reformEvent.getType()) {

            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.SMALLINT:
            case Types.TINYINT:
                // Both flags lead to the same comma removal for numeric types, so either one alone
                // is enough.
                if (isRemoveDecimalSeparator()) {
                    result = BeanUtility.removeCommaText(reformEvent.getValue());
                } else if (isRemoveCommaSeparator()) {
                    result = BeanUtility.removeCommaText(reformEvent.getValue());
                } else {
                    result = reformEvent.getValue();
                }
                break;

            case Types.TIMESTAMP:
            case Types.DATE:
                {
                    // Read on every call, so the date conversion follows the global as it changes,
                    // unlike the two separator flags fixed at construction.
                    Object force = GlobalVariable.getVariable("FORCE_REFORM");

                    if ((force != null) && ("true".equalsIgnoreCase(force.toString()))) {

                        String str = reformEvent.getValue();
                        String delim = null;
                        String year;

                        // Only DATE values with language TH are converted; a TIMESTAMP or a non-TH
                        // value is returned unchanged below.
                        if ((str != null) && (LANGUAGE_THAI.equals(reformEvent.getLanguage())) && (reformEvent.getType() == Types.DATE) ) {

                            // The first of these delimiters found, in this order, is used; indexOf
                            // > 0 ignores a delimiter at position 0.
                            if (str.indexOf("/") > 0) {
                                delim = "/";
                            } else if (str.indexOf("-") > 0) {
                                delim = "-";
                            } else if (str.indexOf(".") > 0) {
                                delim = ".";
                            } else if (str.indexOf(":") > 0) {
                                delim = ":";
                            }

                            if (delim != null) {

                                // split() takes a regular expression, so the delimiter is quoted
                                // to be matched as plain text.
                                String[] datestr = str.split(Pattern.quote(delim));

                                // Values without exactly three parts, such as "2566/01", are
                                // returned unchanged below.
                                if (datestr.length == 3) {

                                    // convert between Buddhist and Gregorian calendar years
                                    int iyear = Integer.parseInt(datestr[2]);

                                    // A forced event turns "15/01/2566" into "15/01/2023"; an
                                    // unforced one turns "15/01/2023" into "15/01/2566". A
                                    // non-numeric year throws NumberFormatException.
                                    if (reformEvent.isForced()) {
                                        iyear = iyear - 543;
                                    } else {
                                        iyear = iyear + 543;
                                    }

                                    year = Integer.toString(iyear);
                                    // Day and month parts are kept exactly as written.
                                    result = new StringBuilder()
                                    .append(datestr[0])
                                    .append(delim)
                                    .append(datestr[1])
                                    .append(delim)
                                    .append(year)
                                    .toString();

                                    return result;
                                }
                            }
                        }

                        // FORCE_REFORM is on but no conversion applied, so the value is returned
                        // as given.
                        return str;
                    }
                    
                    // FORCE_REFORM missing or not "true": dates pass through unchanged.
                    return (reformEvent == null) ? null : reformEvent.getValue();
                }

            default:
                // Non-numeric, non-date types such as VARCHAR strip commas only under the comma
                // flag; the decimal flag has no effect here.
                if (isRemoveCommaSeparator()) {
                    result = BeanUtility.removeCommaText(reformEvent.getValue());
                } else {
                    result = reformEvent.getValue();
                }
        }

        return result;
    }

    public void setRemoveCommaSeparator(boolean removeCommaSeparator) {
        this.removeCommaSeparator = removeCommaSeparator;
    }

    /**
     * Stores the given array itself, not a copy; passing no names gives an empty array, which
     * matches nothing.
     */
    public void setRemoveCommaWithinFieldName(String... fieldNames) {
        this.reformFieldNames = fieldNames;
    }

    public void setRemoveDecimalSeparator(boolean removeDecimalSeparator) {
        this.removeDecimalSeparator = removeDecimalSeparator;
    }
}
