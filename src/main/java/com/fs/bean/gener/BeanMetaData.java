/*
 * Holds an ordered list of bean fields and exposes it through the JDBC ResultSetMetaData
 * interface, with helpers to add, find, flag and remove fields and to write them as XML. The
 * getColumn* methods and getPrecision/getScale take 1-based column numbers, while the index-based
 * isCalField, isFilterField, isKeyField, their setters and removeFieldAt take 0-based list
 * indexes. Name lookups ignore case and stop at the first match. Elements are cast to BeanField,
 * which holds because fields enter only through addField(BeanField), addAll from another instance,
 * or clone. After dispose() the list is null, and only addField recreates it.
 */
package com.fs.bean.gener;

import com.fs.bean.xml.XMLBeanInterface;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class BeanMetaData extends VersionAdapter implements XMLBeanInterface, ResultSetMetaData, Serializable, Cloneable {

    /**
     * Fields in insertion order; column number n reads element n-1. Set to null by dispose().
     */
    private Vector<BeanFieldInterface> beanlist = new Vector<BeanFieldInterface>();

    public BeanMetaData() {
    }

    public BeanMetaData(RelatableInterface parent) {
        super(parent);
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Appends the other instance's field objects themselves, so both lists then share them; a null
     * argument is ignored. This list is used without a null check, so it must not have been
     * disposed.
     */
    public void addAll(BeanMetaData addmetas) {
        if (addmetas == null) return;
        if (addmetas.beanlist != null) {
            beanlist.addAll(addmetas.beanlist);
        }
    }

    /**
     * Appends without checking for a duplicate name; when two fields share a name, name lookups
     * only ever find the earlier one.
     */
    public BeanFieldInterface addField(BeanField addfield) {

        if (addfield == null) return addfield;
        if (beanlist == null) beanlist = new Vector<BeanFieldInterface>();
        beanlist.addElement(addfield);

        return addfield;
    }

    /**
     * Defaults are VARCHAR type, no label, not calculated and not a key.
     */
    public BeanFieldInterface addField(String name) {
        return addField(name, Types.VARCHAR, null, false);
    }

    public BeanFieldInterface addField(String name, int type) {
        return addField(name, type, null, false);
    }

    public BeanFieldInterface addField(String name, int type, boolean calField) {
        return addField(name, type, null, calField);
    }

    public BeanFieldInterface addField(String name, int type, String label) {
        return addField(name, type, label, false);
    }

    public BeanFieldInterface addField(String name, int type, String label, boolean calField) {
        return addField(name, type, label, calField, false);
    }

    /**
     * A null label makes getColumnLabel and getColumnDisplaySize fall back to the field name.
     */
    public BeanFieldInterface addField(String name, int type, String label, boolean calField, boolean keyField) {

        BeanField addfield = new BeanField(name);
        addfield.setType(type);
        addfield.setLabel(label);
        addfield.setCalField(calField);
        addfield.setKeyField(keyField);

        return addField(addfield);
    }

    /**
     * Clears this data meta.
     */
    public void clear() {
        // Unlike removeFields(), this does not check for a disposed list and throws
        // NullPointerException after dispose().
        beanlist.clear();
    }

    /**
     * Vector.clone copies the list but not the field objects, so a flag set on a field through the
     * clone also changes the original, while adding or removing fields affects only one of them.
     */
    public Object clone() {

        try {
            BeanMetaData clone = (BeanMetaData) super.clone();

            clone.beanlist = (Vector<BeanFieldInterface>) this.beanlist.clone();

            return clone;

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Methods that read the list without a null check, such as size() and getColumnCount(), throw
     * NullPointerException after this.
     */
    public void dispose() {
        if (beanlist != null) {
            beanlist.clear();
        }
        beanlist = null;
        super.dispose();
    }

    /**
     * Case-insensitive match; unlike hasField it rejects a null name up front but needs a list
     * that has not been disposed.
     */
    public boolean exists(String columnName) {

        if (columnName == null) {
            return false;
        }

        int isz = beanlist.size();
        for (int i = 0; i < isz; i ++) {
            BeanField bf = (BeanField) beanlist.elementAt(i);
            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                return true;
            }
        }

        return false;
    }

    public String fetchVersion() {
        return super.fetchVersion() + BeanMetaData.class + "=$Revision: 1.7 $\n";
    }

    /**
     * Catalog, schema and table names are not tracked, so these return an empty string rather than
     * null.
     */
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    public BeanFieldInterface getColumn(int column) {

        // Converts the JDBC 1-based column number to a list index: column 1 reads element 0, while
        // column 0 or size()+1 gives null.
        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {
            return (BeanField) beanlist.elementAt(column);
        }

        return null;
    }

    /**
     * Returns the first field whose name matches ignoring case, e.g. "amount" finds a field named
     * "AMOUNT"; a null name or a disposed or empty list gives null.
     */
    public BeanFieldInterface getColumn(String columnName) {

        if (columnName == null) {
            return null;
        }

        if ((beanlist == null) || (beanlist.size() <= 0)) {
            return null;
        }

        int isz = beanlist.size();
        for (int i = 0; i < isz; i ++) {
            BeanField f = (BeanField) beanlist.elementAt(i);
            if ((f != null) && (columnName.equalsIgnoreCase(f.getName()))) {
                return f;
            }
        }

        return null;
    }

    /**
     * Column numbers start at 1, as in getColumn(int). Out-of-range numbers and types outside the
     * switch give null.
     */
    public String getColumnClassName(int column) throws SQLException {

        BeanField bf;

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {

            bf = (BeanField) beanlist.elementAt(column);

            if (bf != null) {

                // All the listed numeric types except BIGINT report java.math.BigDecimal, so an
                // INTEGER column is described as BigDecimal rather than Integer.
                switch (bf.getType()) {

                    case Types.BIGINT:
                        return "java.math.BigInteger";

                    case Types.BIT:
                        return "java.lang.Boolean";

                    case Types.CHAR:
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:
                        return "java.lang.String";

                    case Types.DECIMAL:
                    case Types.NUMERIC:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        return "java.math.BigDecimal";

                    case Types.DATE:
                        return "java.sql.Date";

                    case Types.TIME:
                        return "java.sql.Time";

                    case Types.TIMESTAMP:
                        return "java.sql.Timestamp";

                }
            }
        }

        return null;
    }

    /**
     * Same value as size().
     */
    public int getColumnCount() throws SQLException {
        return beanlist.size();
    }

    public int getColumnDisplaySize(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {

            BeanField bf = (BeanField) beanlist.elementAt(column);

            if (bf != null) {
                // Width is the text length of the label, or of the name when no label is set: a
                // field named "AMOUNT" with no label gives 6, with label "Total" gives 5.
                // Out-of-range columns give 0.
                String label = bf.getLabel() == null ? bf.getName() : bf.getLabel();
                return label.length();
            }

        }

        return 0;
    }

    public String getColumnLabel(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {

            BeanField bf = (BeanField) beanlist.elementAt(column);

            if (bf != null) {
                // Uses the same label-or-name fallback as getColumnDisplaySize, so the two stay
                // consistent.
                return bf.getLabel() == null ? bf.getName() : bf.getLabel();
            }

        }

        return null;
    }

    public String getColumnName(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {

            BeanField bf = (BeanField) beanlist.elementAt(column);

            if (bf != null) {
                return bf.getName();
            }

        }

        return null;
    }

    public int getColumnType(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {
            BeanField bf = (BeanField) beanlist.elementAt(column);
            if (bf != null) {
                return bf.getType();
            }
        }

        // 0 is also the value of Types.NULL, so an out-of-range column cannot be told apart from a
        // field of that type.
        return 0;
    }

    /**
     * Type names are not tracked, so this always returns null; getColumnType gives the numeric
     * code.
     */
    public String getColumnTypeName(int column) throws SQLException {
        return null;
    }

    /**
     * Out-of-range columns give 0.
     */
    public int getPrecision(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {
            BeanField bf = (BeanField) beanlist.elementAt(column);
            if (bf != null) {
                return bf.getPrecision();
            }
        }

        return 0;
    }

    /**
     * Out-of-range columns give 0.
     */
    public int getScale(int column) throws SQLException {

        column = column - 1;

        if ((column >= 0) && (column < beanlist.size())) {
            BeanField bf = (BeanField) beanlist.elementAt(column);
            if (bf != null) {
                return bf.getScale();
            }
        }

        return 0;
    }

    public String getSchemaName(int column) throws SQLException {
        return "";
    }

    public String getTableName(int column) throws SQLException {
        return "";
    }

    /**
     * Returns false after dispose() instead of throwing; a null name matches nothing because
     * equalsIgnoreCase(null) is false.
     */
    public boolean hasField(String fieldName) {

        if (beanlist != null) {
            int isz = beanlist.size();
            for (int i = 0; i < isz; i ++) {
                BeanFieldInterface bf = beanlist.elementAt(i);
                if ((bf != null) && (bf.getName().equalsIgnoreCase(fieldName))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Column properties that are not tracked give fixed answers, false here and in the similar is*
     * checks below.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    /**
     * Takes a 0-based list index, unlike getColumn(int): isCalField(1) reads the second field
     * while getColumnName(1) reads the first.
     */
    public boolean isCalField(int column) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return false;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            return bf.isCalField();
        }

        return false;
    }

    /**
     * Reads the flag of the first field whose name matches ignoring case; no match gives false,
     * the same as an unflagged field.
     */
    public boolean isCalField(String columnName) throws SQLException {

        if (columnName == null) {
            return false;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                return bf.isCalField();
            }
        }

        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return false;
    }

    public boolean isCurrency(int column) throws SQLException {
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    public boolean isEmpty() {
        return beanlist.isEmpty();
    }

    /**
     * 0-based index, as in isCalField(int); out of range gives false.
     */
    public boolean isFilterField(int column) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return false;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            return bf.isFilterField();
        }

        return false;
    }

    /**
     * First case-insensitive match only; no match gives false.
     */
    public boolean isFilterField(String columnName) throws SQLException {

        if (columnName == null) {
            return false;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                return bf.isFilterField();
            }
        }

        return false;
    }

    /**
     * 0-based index, as in isCalField(int); out of range gives false.
     */
    public boolean isKeyField(int column) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return false;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            return bf.isKeyField();
        }

        return false;
    }

    /**
     * First case-insensitive match only; no match gives false.
     */
    public boolean isKeyField(String columnName) throws SQLException {

        if (columnName == null) {
            return false;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                return bf.isKeyField();
            }
        }

        return false;
    }

    /**
     * 0 equals ResultSetMetaData.columnNoNulls, so every column is reported as not nullable.
     */
    public int isNullable(int column) throws SQLException {
        return 0;
    }

    public boolean isReadOnly(int column) throws SQLException {
        return false;
    }

    public boolean isSearchable(int column) throws SQLException {
        return false;
    }

    public boolean isSigned(int column) throws SQLException {
        return false;
    }

    /**
     * Wrapping is not supported: isWrapperFor gives false and unwrap returns null rather than
     * throwing.
     */
    public boolean isWrapperFor(Class clazz) throws SQLException {
        return false;
    }

    public boolean isWritable(int column) throws SQLException {
        return false;
    }

    /**
     * 0-based index; an index at or past the end is ignored, while a negative one reaches Vector
     * and throws ArrayIndexOutOfBoundsException. Later fields shift down by one, so their column
     * numbers change.
     */
    public void removeFieldAt(int idx) {

        if (beanlist == null) return;
        if (idx >= beanlist.size()) return;

        beanlist.removeElementAt(idx);
    }

    /**
     * Same effect as clear(), but returns quietly after dispose().
     */
    public void removeFields() {

        if (beanlist == null) return;

        beanlist.removeAllElements();
    }

    /**
     * Sets the flag on every non-null field; since clones share field objects, a clone sees the
     * change too.
     */
    public void setAllCalFields(boolean calField) throws SQLException {

        if (beanlist != null) {
            int isz = beanlist.size();
            for (int i = 0; i < isz; i ++) {
                BeanField bf = (BeanField) beanlist.elementAt(i);
                if (bf != null) {
                    bf.setCalField(calField);
                }
            }
        }
    }

    public void setAllKeyFields(boolean keyField) throws SQLException {

        if (beanlist != null) {
            int isz = beanlist.size();
            for (int i = 0; i < isz; i ++) {
                BeanField bf = (BeanField) beanlist.elementAt(i);
                if (bf != null) {
                    bf.setKeyField(keyField);
                }
            }
        }
    }

    /**
     * 0-based index; an out-of-range index is ignored.
     */
    public void setCalField(int column, boolean calField) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            bf.setCalField(calField);
        }
    }

    /**
     * Only the first case-insensitive match is changed; a later field with the same name keeps its
     * flag.
     */
    public void setCalField(String columnName, boolean calField) throws SQLException {

        if (columnName == null) {
            return;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                bf.setCalField(calField);
                break;
            }
        }
    }

    /**
     * 0-based index; an out-of-range index is ignored.
     */
    public void setFilterField(int column, boolean keyField) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            bf.setFilterField(keyField);
        }
    }

    /**
     * Only the first case-insensitive match is changed.
     */
    public void setFilterField(String columnName, boolean keyField) throws SQLException {

        if (columnName == null) {
            return;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                bf.setFilterField(keyField);
                break;
            }
        }
    }

    /**
     * 0-based index; an out-of-range index is ignored.
     */
    public void setKeyField(int column, boolean keyField) throws SQLException {

        if ((column < 0) || (column >= beanlist.size())) {
            return;
        }

        BeanField bf = (BeanField) beanlist.elementAt(column);

        if (bf != null) {
            bf.setKeyField(keyField);
        }
    }

    /**
     * Only the first case-insensitive match is changed.
     */
    public void setKeyField(String columnName, boolean keyField) throws SQLException {

        if (columnName == null) {
            return;
        }

        int isz = beanlist.size();

        for (int i = 0; i < isz; i ++) {

            BeanField bf = (BeanField) beanlist.elementAt(i);

            if ((bf != null) && (bf.getName().equalsIgnoreCase(columnName))) {
                bf.setKeyField(keyField);
                break;
            }
        }
    }

    public int size() {
        return beanlist.size();
    }

    public String toString() {
        // Appends the Vector's own text form; after dispose() it shows null inside the braces.
        return super.toString() + "{" + beanlist + "}";
    }

    public String toXML() {

        StringBuilder buf = new StringBuilder();
        BeanField bf;

        // Each non-null field's own XML is wrapped in a column element; an empty or disposed list
        // gives just the empty metadata element.
        buf.append("<metadata>");

        if (beanlist != null) {

            int isz = beanlist.size();

            for (int i = 0; i < isz; i ++) {

                bf = (BeanField) beanlist.elementAt(i);

                if (bf != null) {

                    buf.append("<column>");
                    buf.append(bf.toXML());
                    buf.append("</column>");
                }
            }
        }

        buf.append("</metadata>");

        return buf.toString();
    }

    public Object unwrap(Class iface) throws SQLException {
        return null;
    }

}
