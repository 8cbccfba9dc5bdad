/*
 * Holds one string value and converts it on demand to numbers, booleans, SQL date and time types,
 * or unicode and native text, with BeanUtility doing the parsing and text conversion. Global
 * variables, read afresh on each call, steer the text conversions. Each object-typed result passes
 * through an optional VariableInterface together with the factor before it is returned. Primitive
 * conversions return zero when the value is null or does not parse. getInstance hands out one
 * shared instance whose value is mutable state seen by every caller.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

public class BeanConvert extends VersionAdapter implements BeanConvertInterface,
    Serializable {

    /**
     * Single shared converter; calling assign on it changes the value seen by every other user of
     * getInstance.
     */
    private static final BeanConvert converter = new BeanConvert();

    private String factor = null;
    private String value = null;
    private BeanUtility butil = null;
    /**
     * Name of the global variable that asString consults to choose a text conversion.
     */
    private String identify = "CONVERT_UNICODE";
    private VariableInterface varinterface = null;
    private String language = null;

    public BeanConvert() {
        super();
        this.butil = new BeanUtility();
    }
    public BeanConvert(final String beanValue) {
        this(beanValue, null, null);
    }
    public BeanConvert(final String beanValue, final String identify) {
        this(beanValue, identify, null);
    }
    public BeanConvert(final String beanValue, final String identify, final String factor) {
        this(beanValue, identify, factor, null);
    }
    /**
     * All shorter constructors end here; this() runs first and creates the BeanUtility that the
     * parsing conversions need.
     */
    public BeanConvert(final String beanValue, final String identify, final String factor, final String language) {
        this();
        assign(beanValue);
        identify(identify);
        setFactor(factor);
        setLanguage(language);
    }

    public static BeanConvert getInstance() {
        return converter;
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Parsing is left to BeanUtility.parseBigDecimal, and its result, even when null, is handed to
     * the VariableInterface when one is active.
     */
    public BigDecimal asBigDecimal() {
        BigDecimal result = null;
        VariableInterface vi = getVariableInterface();
        result = this.butil.parseBigDecimal(value);
        return vi == null ? result :
            (BigDecimal) vi.parseVariable(new VariableEvent(result, getFactor(), BigDecimal.class));
    }
    /**
     * Goes through BigDecimal and toBigInteger, which drops the fraction: "12.9" gives 12 and
     * "-12.9" gives -12.
     */
    public BigInteger asBigInteger() {
        BigInteger result = null;
        VariableInterface vi = getVariableInterface();
        final BigDecimal big = this.butil.parseBigDecimal(value);
        result = big == null ? null : big.toBigInteger();
        return vi == null ? result :
            (BigInteger) vi.parseVariable(new VariableEvent(result, getFactor(), BigInteger.class));
    }
    /**
     * "yes", "y" and "t" in any case, and exactly "1", are true. Anything else is true only if
     * Boolean parsing accepts it, which means "true" in any case, so "no", "0" and "" are false.
     */
    public boolean asBoolean() {
        if (value == null) {
            return false;
        } else if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y") ||
            value.equalsIgnoreCase("t") || value.equals("1")) {
            return true;
        } else {
            final Boolean bool = new Boolean(value);
            return bool.booleanValue();
        }
    }
    /**
     * Narrows the int result to a byte, so 300 becomes 44 and 128 becomes -128.
     */
    public byte asByte() {
        return (byte) asInt();
    }
    /**
     * A null value still goes to the VariableInterface with null, and its result is returned
     * instead of null; otherwise BeanUtility parses the text.
     */
    public java.sql.Date asDate() {
        java.sql.Date result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? null :
                (java.sql.Date) vi.parseVariable(new VariableEvent(null, getFactor(), java.sql.Date.class));
        }
        result = this.butil.parseSQLDate(value);
        return vi == null ? result :
            (java.sql.Date) vi.parseVariable(new VariableEvent(result, getFactor(), java.sql.Date.class));
    }
    public double asDouble() {
        if (value == null) {
            return 0d;
        } else {
            final BigDecimal big = this.butil.parseBigDecimal(value);
            if (big != null) {
                return big.doubleValue();
            } else {
                return 0d;
            }
        }
    }
    public float asFloat() {
        if (value == null) {
            return 0f;
        } else {
            final BigDecimal big = this.butil.parseBigDecimal(value);
            if (big != null) {
                return big.floatValue();
            } else {
                return 0f;
            }
        }
    }
    /**
     * Zero covers both a null value and text that does not parse; intValue truncates and keeps
     * only the low 32 bits, so "12.9" gives 12.
     */
    public int asInt() {
        if (value == null) {
            return 0;
        } else {
            final BigDecimal big = this.butil.parseBigDecimal(value);
            if (big != null) {
                return big.intValue();
            } else {
                return 0;
            }
        }
    }
    public long asLong() {
        if (value == null) {
            return 0L;
        } else {
            final BigDecimal big = this.butil.parseBigDecimal(value);
            if (big != null) {
                return big.longValue();
            } else {
                return 0L;
            }
        }
    }
    public String asNative() {
        String result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? value :
                (String) vi.parseVariable(new VariableEvent(value, getFactor(), String.class));
        }
        // FORCE_TO_NATIVE set to "false" in any case returns the value unconverted; any other or
        // missing setting converts it to native.
        Object convert = (String) GlobalVariable.getVariable("FORCE_TO_NATIVE");
        if ((convert != null) && "false".equalsIgnoreCase(convert.toString())) {
            return vi == null ? value :
                (String) vi.parseVariable(new VariableEvent(value, getFactor(), String.class));
        }
        result = BeanUtility.unicodeToNative(value);
        return vi == null ? result :
            (String) vi.parseVariable(new VariableEvent(result, getFactor(), String.class));
    }
    public short asShort() {
        if (value == null) {
            return 0;
        } else {
            final BigDecimal big = this.butil.parseBigDecimal(value);
            if (big != null) {
                return big.shortValue();
            } else {
                return 0;
            }
        }
    }
    public void assign(final String data) {
        this.value = data;
    }
    /**
     * The lookup key is the identify name, or the value of DEFAULT_CONVERT_UNICODE when that name
     * is null. The global variable under that key picks the conversion: missing or blank leaves
     * the text alone, "true" converts native to unicode, and anything else converts unicode to
     * native. A null value skips all of this and only reaches the VariableInterface.
     */
    public String asString() {
        String result = value;
        if (value != null) {
            String identifier = getIdentify();
            if (identifier == null) {
                Object defaultIdentifier = GlobalVariable.getVariable("DEFAULT_CONVERT_UNICODE");
                if (defaultIdentifier != null) {
                    identifier = defaultIdentifier.toString();
                }
            }
            Object convert = GlobalVariable.getVariable(identifier);
            if ((convert == null) || (convert.toString().trim().length() <= 0)) {
                result = value;
            } else {
                if (convert.toString().equalsIgnoreCase("true")) {
                    // this is unicode encoding
                    result = BeanUtility.nativeToUnicode(value);
                } else {
                    // this is native encoding
                    result = BeanUtility.unicodeToNative(value);
                }
            }
        }
        VariableInterface vi = getVariableInterface();
        return vi == null ? result :
            (String) vi.parseVariable(new VariableEvent(result, getFactor(), String.class));
    }
    /**
     * Always converts to native; unlike asNative, no global switch can turn this off.
     */
    public String asThaiString() {
        String result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? value :
                (String) vi.parseVariable(new VariableEvent(value, getFactor(), String.class));
        }
        result = BeanUtility.unicodeToNative(value);
        return vi == null ? result :
            (String) vi.parseVariable(new VariableEvent(result, getFactor(), String.class));
    }
    public java.sql.Time asTime() {
        java.sql.Time result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? null :
                (java.sql.Time) vi.parseVariable(new VariableEvent(null, getFactor(), java.sql.Time.class));
        }
        // Time.valueOf expects hours, minutes and seconds separated by colons, so "09:05" fails
        // and yields null.
        try {
            result = java.sql.Time.valueOf(value);
        } catch (final Exception e) {
            result = null;
        }
        return vi == null ? result :
            (java.sql.Time) vi.parseVariable(new VariableEvent(result, getFactor(), java.sql.Time.class));
    }
    public java.sql.Timestamp asTimestamp() {
        java.sql.Timestamp result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? null :
                (java.sql.Timestamp) vi.parseVariable(new VariableEvent(null, getFactor(), java.sql.Timestamp.class));
        }
        result = this.butil.parseTimestamp(value);
        return vi == null ? result :
            (java.sql.Timestamp) vi.parseVariable(new VariableEvent(result, getFactor(), java.sql.Timestamp.class));
    }
    /**
     * Unlike the other text conversions, a null value gives an empty string. The VariableInterface
     * runs before XML preservation, so its output also goes through preserveXML unless
     * PRESERVE_XML is "false".
     */
    public String asUnicode() {
        String result = null;
        VariableInterface vi = getVariableInterface();
        if (value == null) {
            return vi == null ? "" :
                (String) vi.parseVariable(new VariableEvent("", getFactor(), String.class));
        }
        Object convert = (String) GlobalVariable.getVariable("FORCE_TO_UNICODE");
        // FORCE_TO_UNICODE set to "false" skips nativeToUnicode but still applies the XML step
        // below.
        if ((convert != null) && "false".equalsIgnoreCase(convert.toString())) {
            result = vi == null ? value :
                (String) vi.parseVariable(new VariableEvent(value, getFactor(), String.class));
            Object preserver = (String) GlobalVariable.getVariable("PRESERVE_XML");
            if ((preserver != null) && "false".equalsIgnoreCase(preserver.toString())) {
                // no preserver
            } else {
                result = BeanUtility.preserveXML(result);
            }
            return result;
        }
        result = BeanUtility.nativeToUnicode(value);
        result = vi == null ? result :
            (String) vi.parseVariable(new VariableEvent(result, getFactor(), String.class));
        Object preserver = (String) GlobalVariable.getVariable("PRESERVE_XML");
        if ((preserver != null) && "false".equalsIgnoreCase(preserver.toString())) {
            // no preserver
        } else {
            result = BeanUtility.preserveXML(result);
        }
        return result;
    }
    /**
     * Clears every reference, including the BeanUtility that the parsing conversions rely on.
     */
    public void dispose() {
        factor = null;
        value = null;
        butil = null;
        identify = null;
        varinterface = null;
        language = null;
        super.dispose();
    }
    public String fetchVersion() {
        return new StringBuilder().append(super.fetchVersion()).append(BeanConvert.class).append("=$Revision: 1.6 $\n").toString();
    }
    public String getFactor() {
        return factor;
    }
    public String getIdentify() {
        return identify;
    }
    public String getLanguage() {
        return language;
    }
    public String getValue() {
        return value;
    }
    /**
     * PRESERVE_VARIABLES set to "false" disables the stored VariableInterface for every
     * conversion; the setting is checked on each call.
     */
    public VariableInterface getVariableInterface() {
        Object preserver = (String) GlobalVariable.getVariable("PRESERVE_VARIABLES");
        if ((preserver != null) && "false".equalsIgnoreCase(preserver.toString())) {
            return null;
        } else {
            return this.varinterface;
        }
    }
    public void identify(final String identifier) {
        this.identify = identifier;
    }
    /**
     * Tests only for a null reference; an empty string counts as not null.
     */
    public boolean isNull() {
        if (this.value == null) {
            return true;
        } else {
            return false;
        }
    }
    public void setFactor(final String factor) {
        this.factor = factor;
    }
    public void setIdentify(final String identifier) {
        identify(identifier);
    }
    public void setLanguage(final String language) {
        this.language = language;
    }
    public void setValue(final String value) {
        assign(value);
    }
    public void setVariableInterface(final VariableInterface varInterface) {
        this.varinterface = varInterface;
    }
}
