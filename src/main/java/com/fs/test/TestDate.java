/*
 * Parses a date-time string with a SimpleDateFormat pattern in the US locale and prints it as a
 * java.util.Date and as a java.sql.Timestamp built from the same milliseconds.
 */
package com.fs.test;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestDate {
	public TestDate () {
	}
	public static void main (String[] args) {
		try {
			String text = "2017-08-17 17:17:17.123";
			String picture = "yyyy-MM-dd HH:mm:ss.SSS";
			// The built-in text and pattern are only defaults. Nothing is parsed unless at least
			// two arguments are given, and then the first argument is the text and the second the
			// pattern.
			if (args.length > 1) {
				text = args[0];
				picture = args[1];
				Locale locale = Locale.US;
				SimpleDateFormat dateFormat = new SimpleDateFormat (picture, locale);
				Date date = dateFormat.parse (text);
				System.out.println (date);
				Timestamp stamp = new Timestamp (date.getTime ());
				System.out.println (stamp);
			}
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
