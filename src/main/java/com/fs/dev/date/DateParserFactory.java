package com.fs.dev.date;

import com.fs.dev.version.VersionAdapter;

public class DateParserFactory extends VersionAdapter {
	/**
	 * Each class appends its own line to the inherited definition text.
	 */
	public String fetchDefinition() {
		return super.fetchDefinition()
				+ DateParserFactory.class
				+ "= FS-20111007-165959 : New this class in order to instantiate date parser.\n";
	}

	public String fetchVersion() {
		return super
				.fetchVersion()
				+ DateParserFactory.class
				+ "=$Revision$\n";
	}

	/**
	 * getInstance , returns a date parser; the locale is currently ignored and
	 * a Thai date parser is always returned.
	 * 
	 * @param locale
	 * @return
	 */
	public static DateParserInterface getInstance(String locale) {
		// A new parser on every call; the locale argument is never read.
		return new ThaiDateParser();
	}
}
