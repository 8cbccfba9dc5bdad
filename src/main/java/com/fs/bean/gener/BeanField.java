/*
 * Describes one column of a bean schema and renders that description as an XML fragment. Setters
 * fill the plain properties and a Hashtable of named attributes. toXML then writes the properties
 * in a fixed order, followed by every attribute, escaping each text through
 * BeanUtility.preserveXML. toString returns the same text.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Description of one bean column: name, label, java.sql.Types type, size, flags, default value
 * and free-form named attributes. The type defaults to VARCHAR and a field is nullable unless
 * told otherwise.
 */
public class BeanField implements BeanFieldInterface, Serializable, Cloneable {

	private String name = null;
	private String label = null;
	/**
	 * Holds a java.sql.Types code. isNumeric reads only this value, and setType accepts any int
	 * without checking that it is a known code.
	 */
	private int type = Types.VARCHAR;
	private boolean calField = false;
	private boolean keyField = false;
	private boolean filterField = false;
	/**
	 * Precision and scale are stored as given, with no range check. 0 is the default and simply
	 * prints as 0.
	 */
	private int precision = 0;
	private int scale = 0;
	private boolean nullable = true;
	private String defaultValue = null;
	/**
	 * Hashtable rejects null keys and values with NullPointerException, which is why getAttribute
	 * and setAttribute test for null before touching it. For the same reason no stored value is
	 * ever null.
	 */
	private Hashtable<String, String> attributes = new Hashtable<String, String>();

	public BeanField(String name) {
		super();
		this.name = name;
	}

	/**
	 * A null value still yields an empty element, so every tag appears in the output; for example,
	 * a null label writes a label element with nothing between its open and close tags.
	 */
	private void appendElement(StringBuilder buf, String tag, Object value) {
		buf.append("<").append(tag).append(">");
		if (value != null) buf.append(BeanUtility.preserveXML(value.toString()));
		buf.append("</").append(tag).append(">");
	}

	public String getAttribute(String name) {
		return name == null ? null : attributes.get(name);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getType() {
		return type;
	}

	public boolean isCalField() {
		return calField;
	}

	public boolean isFilterField() {
		return filterField;
	}

	public boolean isKeyField() {
		return keyField;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * True for the numeric java.sql.Types: BIGINT, DECIMAL, DOUBLE, FLOAT, INTEGER, NUMERIC,
	 * REAL, SMALLINT and TINYINT.
	 */
	public boolean isNumeric() {
		// Only exact matches on the listed codes count, so BIT, BOOLEAN, CHAR and DATE fields, for
		// example, return false.
		switch (type) {
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				return true;
		}
		return false;
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String name, String value) {
		if (name == null) return;
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void setCalField(boolean calField) {
		this.calField = calField;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setFilterField(boolean filterField) {
		this.filterField = filterField;
	}

	public void setKeyField(boolean keyField) {
		this.keyField = keyField;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		return toXML();
	}

	/**
	 * One element per property, then one attribute element per named attribute, e.g.
	 * &lt;name&gt;amount&lt;/name&gt;&lt;label&gt;&lt;/label&gt;&lt;type&gt;3&lt;/type&gt;...
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		appendElement(buf, "name", name);
		appendElement(buf, "label", label);
		// Numbers print as their decimal codes, so a VARCHAR field writes 12 as its type.
		appendElement(buf, "type", Integer.valueOf(type));
		appendElement(buf, "precision", Integer.valueOf(precision));
		appendElement(buf, "scale", Integer.valueOf(scale));
		appendElement(buf, "nullable", Boolean.valueOf(nullable));
		appendElement(buf, "calfield", Boolean.valueOf(calField));
		appendElement(buf, "keyfield", Boolean.valueOf(keyField));
		appendElement(buf, "filterfield", Boolean.valueOf(filterField));
		appendElement(buf, "default", defaultValue);
		// Attributes come out in Hashtable enumeration order, which need not match the order they
		// were set in. Both the name and the value are escaped.
		for (Enumeration<String> keys = attributes.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			buf.append("<attribute name=\"").append(BeanUtility.preserveXML(key)).append("\">")
					.append(BeanUtility.preserveXML(attributes.get(key))).append("</attribute>");
		}
		return buf.toString();
	}
}
