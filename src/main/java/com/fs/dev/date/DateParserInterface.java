/*
 * Parses a date string by a format picture into a Date or Timestamp.
 */
package com.fs.dev.date;

import java.sql.Timestamp;
import java.util.Date;

public interface DateParserInterface {
	Date parseDate(String date, String picture) throws Exception;

	Timestamp parseDateTime(String date, String picture) throws Exception;
}
