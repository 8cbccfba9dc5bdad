package com.fs.bean.gener;

import java.io.Serializable;

/**
 * Text value cell of a bean field. The cell is updated in place, so names bound to the same cell
 * see every change.
 */
public class BeanValue implements Serializable, Comparable<BeanValue> {

	private String value = null;

	public BeanValue() {
		super();
	}

	/**
	 * Compares the text; a null cell is greater than nothing, a null value sorts first.
	 */
	public int compareTo(BeanValue other) {
		if (other == null) return 1;
		// e.g. null against "a" gives -1, null against null gives 0.
		if (value == null) return other.value == null ? 0 : -1;
		if (other.value == null) return 1;
		// Plain String order by character code, so case and locale are not taken into account.
		return value.compareTo(other.value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A null value prints as an empty string.
	 */
	public String toString() {
		return value == null ? "" : value;
	}
}
