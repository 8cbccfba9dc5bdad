package com.fs.bean.gener;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders strings in Thai dictionary order (the Collator of th_TH, which sorts a word by its
 * consonant rather than by a leading vowel). A null string sorts first.
 */
public class ThaiComparison implements Comparator<String>, Serializable {

	private static final Locale THAI = new Locale("th", "TH");
	private transient Collator collator = null;

	public ThaiComparison() {
		super();
	}

	public int compare(String value1, String value2) {
		if (value1 == value2) return 0;
		if (value1 == null) return -1;
		if (value2 == null) return 1;
		if (collator == null) collator = Collator.getInstance(THAI);
		return collator.compare(value1, value2);
	}
}
