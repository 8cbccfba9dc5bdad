package com.fs.bean.gener;

import java.util.Locale;

/**
 * Orders strings in Thai dictionary order (the Collator of th_TH, which sorts a word by its
 * consonant rather than by a leading vowel). A null string sorts first.
 */
public class ThaiComparison extends LocalComparison {

	public ThaiComparison() {
		super();
		// Goes through setLocale so any cached Collator is dropped and rebuilt for th_TH.
		setLocale(new Locale("th", "TH"));
	}
}
