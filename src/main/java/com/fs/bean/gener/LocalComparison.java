package com.fs.bean.gener;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders strings with the Collator of a locale (the default locale until one is set). A null
 * string sorts first.
 */
public class LocalComparison implements Comparator<String>, Serializable {

	private Locale locale = null;
	/**
	 * Transient, so after deserialisation the Collator is rebuilt from locale on the first
	 * compare.
	 */
	private transient Collator collator = null;

	public LocalComparison() {
		super();
	}

	public int compare(String value1, String value2) {
		// The same reference, including two nulls, is equal without asking the Collator.
		if (value1 == value2) return 0;
		if (value1 == null) return -1;
		if (value2 == null) return 1;
		Collator current = collator;
		if (current == null) {
			current = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
			collator = current;
		}
		return current.compare(value1, value2);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		// Dropping the cached Collator makes the next compare build one for the new locale.
		this.collator = null;
	}
}
