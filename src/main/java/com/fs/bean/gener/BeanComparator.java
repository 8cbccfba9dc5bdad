/*
 * Orders BeanSchema beans by one or more named fields, for use as a Comparator. For each field it
 * picks a comparison from the JDBC column type in result-set metadata. compare walks the ids in
 * order and reads each field as a string. It converts the value to a number, date, time or
 * timestamp when the matching metadata column has such a type, and returns the first nonzero
 * result, negated when inverse is set. Strings go through compareString, which uses a pluggable
 * String comparator or plain String ordering. Both choices are read from global variables once,
 * when the comparator is built.
 */
package com.fs.bean.gener;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Comparator;
import java.util.Locale;

public class BeanComparator extends VersionAdapter implements BeanComparatorInterface {
    /**
     * When true, every nonzero result is negated, which gives descending order; in compare this
     * also flips the result for a null on one side.
     */
    private boolean inverse = false;
    /**
     * Field names compared in order of priority; while null, compare and compareId return 0 for
     * every pair.
     */
    private String[] ids = null;
    private boolean ignoredCase = false;
    /**
     * When set, compare reads column types from this metadata instead of from the first bean's own
     * metadata.
     */
    private ResultSetMetaData metadata = null;
    private boolean usingCollator = false;
    /**
     * Defaults to true, so strings go through getComparison unless DEFAULT_SORTING_COMPARISON
     * turns it off.
     */
    private boolean usingComparison = true;
    /**
     * Explicit comparator set by setComparison; while null, getComparison falls back to a lazily
     * created LocalComparison or ThaiComparison.
     */
    private Comparator<String> comparison = null;
    private LocalComparison localComparison = null;
    private ThaiComparison thaiComparison = null;

    public BeanComparator() {
        super();
        initialize();
    }

    public BeanComparator(ResultSetMetaData metadata) {
        super();
        setMetaData(metadata);
        initialize();
    }

    public BeanComparator(final String id) {
        super();
        ids = new String[1];
        ids[0] = id;
        initialize();
    }

    public BeanComparator(final String id, final boolean inverse) {
        super();
        ids = new String[1];
        ids[0] = id;
        this.inverse = inverse;
        initialize();
    }

    public BeanComparator(final String id, final boolean inverse, final boolean ignoredCase) {
        super();
        ids = new String[1];
        ids[0] = id;
        this.inverse = inverse;
        this.ignoredCase = ignoredCase;
        initialize();
    }

    public BeanComparator(final String[] ids) {
        super();
        this.ids = ids;
        initialize();
    }

    public BeanComparator(final String[] ids, final boolean inverse) {
        super();
        this.ids = ids;
        this.inverse = inverse;
        initialize();
    }

    public BeanComparator(final String[] ids, final boolean inverse, final boolean ignoredCase) {
        super();
        this.ids = ids;
        this.inverse = inverse;
        this.ignoredCase = ignoredCase;
        initialize();
    }

    /**
     * Every constructor calls this last, so the two flags come from GlobalVariable whenever a
     * setting is present. Boolean.valueOf is true only for "true" in any case, so a value such as
     * "yes" in DEFAULT_SORTING_COMPARISON switches comparison off. A missing or empty value keeps
     * the field's default.
     */
    private void initialize() {
        Object sortingCollator = GlobalVariable.getVariable("DEFAULT_SORTING_COLLATOR");
        if (sortingCollator != null) {
            if (sortingCollator.toString().length() > 0) {
                usingCollator = Boolean.valueOf(sortingCollator.toString()).booleanValue();
            }
        }
        Object sortingComparison = GlobalVariable.getVariable("DEFAULT_SORTING_COMPARISON");
        if (sortingComparison != null) {
            if (sortingComparison.toString().length() > 0) {
                usingComparison = Boolean.valueOf(sortingComparison.toString()).booleanValue();
            }
        }
    }

    /**
     * Compares by the first id only and always uses the first bean's metadata. It converts only
     * DECIMAL, FLOAT, DOUBLE, BIGINT, INTEGER, DATE, TIME and TIMESTAMP columns, so a NUMERIC or
     * SMALLINT column is compared as text here. A null first value returns -1 even when the second
     * is also null, and inverse flips that.
     */
    protected int compareId(final Object bean1, final Object bean2) {
        if ((ids != null) && (ids.length > 0)) {
            int result, ksz, k, coltype;
            String id = ids[0], colname;
            final BeanSchema bs1 = (BeanSchema) bean1;
            final BeanSchema bs2 = (BeanSchema) bean2;
            Object value1 = bs1.getFieldByName(id).asString(),
                value2 = bs2.getFieldByName(id).asString();
            try {
                ResultSetMetaData met = bs1.getMetaData();
                ksz = met.getColumnCount();
                // JDBC columns are numbered from 1, hence k + 1; the scan stops at the first
                // column whose name equals the id exactly.
                for (k = 0; k < ksz; k++) {
                    colname = met.getColumnName(k + 1);
                    if (colname.equals(id)) {
                        coltype = met.getColumnType(k + 1);
                        switch (coltype) {
                            case Types.CHAR:
                            case Types.VARCHAR:
                            case Types.LONGVARCHAR:
                            default:
                                break;
                            case Types.DECIMAL:
                            case Types.FLOAT:
                            case Types.DOUBLE: {
                                value1 = bs1.getFieldByName(id).asBigDecimal();
                                value2 = bs2.getFieldByName(id).asBigDecimal();
                                break;
                            }
                            case Types.BIGINT:
                            case Types.INTEGER: {
                                value1 = bs1.getFieldByName(id).asBigInteger();
                                value2 = bs2.getFieldByName(id).asBigInteger();
                                break;
                            }
                            case Types.DATE: {
                                value1 = bs1.getFieldByName(id).asDate();
                                value2 = bs2.getFieldByName(id).asDate();
                                break;
                            }
                            case Types.TIME: {
                                value1 = bs1.getFieldByName(id).asTime();
                                value2 = bs2.getFieldByName(id).asTime();
                                break;
                            }
                            case Types.TIMESTAMP: {
                                value1 = bs1.getFieldByName(id).asTimestamp();
                                value2 = bs2.getFieldByName(id).asTimestamp();
                                break;
                            }
                        }
                        break;
                    }
                }
            } catch (final Exception e) {
            }
            if (value1 == null) {
                result = -1;
            } else if (value2 == null) {
                result = 1;
            } else {
                if (isIgnoredCase()) {
                    if (value1 instanceof String) {
                        value1 = value1.toString().toLowerCase();
                    }
                    if (value2 instanceof String) {
                        value2 = value2.toString().toLowerCase();
                    }
                }
                if ((value1 instanceof String) && (value2 instanceof String)) {
                    result = compareString((String) value1, (String) value2);
                } else if ((value1 instanceof Comparable) && (value2 instanceof Comparable)) {
                    result = ((Comparable) value1).compareTo(value2);
                } else {
                    result = value1.toString().compareTo(value2.toString());
                }
            }
            if (inverse) {
                result = -result;
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * With comparison enabled the chosen String comparator decides. Otherwise natural String order
     * applies, where "B" sorts before "a" because code point 66 is below 97; this is where
     * setIgnoredCase changes the outcome. A null first value gives -1.
     */
    protected int compareString(final String value1, final String value2) {
        if (isUsingComparison()) {
            return getComparison().compare(value1, value2);
        } else {
            return value1 == null ? -1 : value1.compareTo(value2);
        }
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Created on first use and then kept, so setLocale configures the same instance that
     * getComparison later returns.
     */
    protected LocalComparison getLocalComparison() {
        if (localComparison == null) {
            localComparison = new LocalComparison();
        }
        return localComparison;
    }

    protected ResultSetMetaData getMetaData() {
        return metadata;
    }

    protected ThaiComparison getThaiComparison() {
        if (thaiComparison == null) {
            thaiComparison = new ThaiComparison();
        }
        return thaiComparison;
    }

    /**
     * Compares field by field and returns at the first nonzero result. Example: ids {"qty","name"}
     * where qty is an INTEGER column holding 3 and 5. asBigInteger gives 3 and 5, compareTo gives
     * -1, and the method returns -1 (or 1 when inverse is set) without looking at name.
     */
    public int compare(final Object bean1, final Object bean2) {
        if (ids == null) {
            return 0;
        }
        String id, colname;
        int result = 0, ksz, k, coltype;
        // Both arguments must be BeanSchema beans; any other type makes the cast throw
        // ClassCastException.
        final BeanSchema bs1 = (BeanSchema) bean1;
        final BeanSchema bs2 = (BeanSchema) bean2;
        for (int i = 0; i < ids.length; i++) {
            id = ids[i];
            // String values are the default and stay in use when no metadata column matches the id
            // or when the column type has no case below.
            Object value1 = bs1.getFieldByName(id).asString(),
                value2 = bs2.getFieldByName(id).asString();
            // Any exception while reading metadata or converting is swallowed, and comparison goes
            // on with the values already set.
            try {
                // Metadata set on the comparator wins over the first bean's own; the second bean's
                // metadata is never consulted.
                ResultSetMetaData met = getMetaData() == null ? bs1.getMetaData() : getMetaData();
                ksz = met.getColumnCount();
                // Columns are numbered from 1 in JDBC. Name matching is exact and case-sensitive,
                // and the break after the switch ends the scan at the first match.
                for (k = 0; k < ksz; k++) {
                    colname = met.getColumnName(k + 1);
                    if (colname.equals(id)) {
                        coltype = met.getColumnType(k + 1);
                        // The string cases and default share one break, so any type not listed,
                        // such as BOOLEAN, is compared as a string.
                        switch (coltype) {
                            case Types.CHAR:
                            case Types.VARCHAR:
                            case Types.LONGVARCHAR:
                            default:
                                break;
                            case Types.NUMERIC:
                            case Types.REAL:
                            case Types.DECIMAL:
                            case Types.FLOAT:
                            case Types.DOUBLE: {
                                value1 = bs1.getFieldByName(id).asBigDecimal();
                                value2 = bs2.getFieldByName(id).asBigDecimal();
                                break;
                            }
                            case Types.TINYINT:
                            case Types.SMALLINT:
                            case Types.BIGINT:
                            case Types.INTEGER: {
                                value1 = bs1.getFieldByName(id).asBigInteger();
                                value2 = bs2.getFieldByName(id).asBigInteger();
                                break;
                            }
                            case Types.DATE: {
                                value1 = bs1.getFieldByName(id).asDate();
                                value2 = bs2.getFieldByName(id).asDate();
                                break;
                            }
                            case Types.TIME: {
                                value1 = bs1.getFieldByName(id).asTime();
                                value2 = bs2.getFieldByName(id).asTime();
                                break;
                            }
                            case Types.TIMESTAMP: {
                                value1 = bs1.getFieldByName(id).asTimestamp();
                                value2 = bs2.getFieldByName(id).asTimestamp();
                                break;
                            }
                        }
                        break;
                    }
                }
            } catch (final Exception e) {
            }
            // A null on one side only ends the comparison at once, so later ids are never consulted;
            // the inverse flag flips this result. Two nulls tie and fall through to the next id.
            if ((value1 == null) || (value2 == null)) {
                if ((value1 == null) && (value2 == null)) {
                    result = 0;
                } else if (value1 == null) {
                    return !isInverse() ? -1 : 1;
                } else if (value2 == null) {
                    return !isInverse() ? 1 : -1;
                }
            } else {
                result = 0;
                // Lowercasing uses the default locale and touches only String values, so converted
                // numbers and dates are unaffected.
                if (isIgnoredCase()) {
                    if (value1 instanceof String) {
                        value1 = value1.toString().toLowerCase();
                    }
                    if (value2 instanceof String) {
                        value2 = value2.toString().toLowerCase();
                    }
                }
                if ((value1 instanceof String) && (value2 instanceof String)) {
                    result = compareString((String) value1, (String) value2);
                } else if ((value1 instanceof Comparable) && (value2 instanceof Comparable)) {
                    result = ((Comparable) value1).compareTo(value2);
                } else {
                    // Reached only when a value is not Comparable, in which case both sides are
                    // ordered by their text.
                    result = value1.toString().compareTo(value2.toString());
                }
                if (result != 0) {
                    return !isInverse() ? result : -result;
                }
            }
        }
        // Zero here means every id tied, counting ids where both values were null as ties.
        return result;
    }

    /**
     * Drops ids and the helpers; afterwards compare returns 0 for every pair because ids is null.
     */
    public void dispose() {
        ids = null;
        metadata = null;
        comparison = null;
        localComparison = null;
        thaiComparison = null;
        super.dispose();
    }

    public String fetchVersion() {
        return new StringBuilder().append(super.fetchVersion()).append(BeanComparator.class).append("=$Revision: FS-20150703-114455 $\n").toString();
    }

    /**
     * Order of choice: the explicit comparator from setComparison, then LocalComparison when
     * usingCollator is set, else ThaiComparison. The lazily built instances are cached in their
     * fields.
     */
    public Comparator<String> getComparison() {
        if (comparison == null) {
            if (isUsingCollator()) {
                return getLocalComparison();
            } else {
                return getThaiComparison();
            }
        } else {
            return comparison;
        }
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getIds() {
        return ids;
    }

    public boolean isIgnoredCase() {
        return ignoredCase;
    }

    public boolean isInverse() {
        return inverse;
    }

    public boolean isUsingCollator() {
        return usingCollator;
    }

    public boolean isUsingComparison() {
        return usingComparison;
    }

    public void setComparison(final Comparator<String> comparison) {
        this.comparison = comparison;
    }

    /**
     * Replaces the whole id list with this single id.
     */
    public void setId(final String id) {
        ids = new String[1];
        ids[0] = id;
    }

    /**
     * Keeps the caller's array itself, so later changes to its elements alter the sort keys.
     */
    public void setId(final String[] ids) {
        this.ids = ids;
    }

    public void setIgnoredCase(final boolean ignoredCase) {
        this.ignoredCase = ignoredCase;
    }

    public void setInverse(final boolean inverse) {
        this.inverse = inverse;
    }

    /**
     * Only affects sorting when getComparison picks the LocalComparison, that is, with
     * usingCollator true and no explicit comparator set.
     */
    public void setLocale(final Locale locale) {
        getLocalComparison().setLocale(locale);
    }

    public void setMetaData(final ResultSetMetaData metadata) {
        this.metadata = metadata;
    }

    public void setUsingCollator(final boolean using) {
        usingCollator = using;
    }

    public void setUsingComparison(final boolean using) {
        usingComparison = using;
    }
}
