package com.fs.dev.date;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ThaiDateParser extends VersionAdapter implements
		DateParserInterface {

	private static String LOCAL_LANGUAGE = "th";

	// constructor....
	public ThaiDateParser() {
		super();
	}

	public ThaiDateParser(RelatableInterface parent) {
		super(parent);
	}

	public String fetchDefinition() {
		return super.fetchDefinition()
				+ ThaiDateParser.class
				+ "= FS-20111007-165959 : New this class in order to parse thai date.\n";
	}

	public String fetchVersion() {
		return super
				.fetchVersion()
				+ ThaiDateParser.class
				+ "=$Revision$\n";
	}

	/**
	 * formPicture , Repair format picture, if its invalid format.
	 * 
	 * @param picture
	 * @return
	 */
	public static String formPicture(String picture) {
		// Order matters: 'm' becomes month 'M' before 'n' becomes minute 'm', so "dd/mm/YYYY
		// HH:nn" becomes "dd/MM/yyyy HH:mm". 'Y' becomes 'y' because SimpleDateFormat reads 'Y' as
		// week year.
		picture = picture.replace('m', 'M');
		picture = picture.replace('Y', 'y');
		picture = picture.replace('n', 'm');
		return picture;
	}

	public static void main(String[] args) {

		try {
			// Both the date and the picture are needed; with only one argument nothing is printed.
			if (args.length > 0) { // necessary 1st argument....
				String datePattern = null;
				String date = args[0];

				if (args.length > 1) {
					datePattern = args[1];
				}

				if (date == null || datePattern == null)
					return;

				System.out.println("date : " + date);
				System.out.println("picture : " + datePattern);

				ThaiDateParser tdp = new ThaiDateParser();
				System.out.println("parse date = "
						+ tdp.parseDateTime(date, datePattern));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Date parseDate(String date, String picture) throws Exception {
		return parseDate(date, picture, Locale.US);
	}

	public Date parseDate(String date, String picture, String country)
			throws Exception {
		// the string is used as both language and country
		return parseDate(date, picture, new Locale(country, country));
	}

	public Date parseDate(String date, String picture, Locale local)
			throws Exception {

		// A null date or picture gives null; unparseable text throws ParseException from
		// SimpleDateFormat.
		if (date == null)
			return null;

		if (picture == null)
			return null;

		// get unify calendar
		Calendar cal = unifyCalendar(date, picture, local);

		if (cal != null)
			return cal.getTime();

		return null;
	}

	public Timestamp parseDateTime(String date, String picture)
			throws Exception {
		return parseDateTime(date, picture, Locale.US);
	}

	public Timestamp parseDateTime(String date, String picture, String country)
			throws Exception {
		// the string is used as both language and country
		return parseDateTime(date, picture, new Locale(country, country));
	}

	public Timestamp parseDateTime(String date, String picture, Locale local)
			throws Exception {

		if (date == null)
			return null;

		if (picture == null)
			return null;

		// get unify calendar
		Calendar cal = unifyCalendar(date, picture, local);

		if (cal != null)
			return new Timestamp(cal.getTime().getTime());

		return null;
	}

	/**
	 * unifyCalendar , parses the date and shifts the year by 543 (Thai
	 * Buddhist era) depending on the picture and the resulting locale.
	 * 
	 * @param date
	 * @param picture
	 * @param local
	 * @return
	 * @throws Exception
	 */
	public static Calendar unifyCalendar(String date, String picture,
			Locale local) throws Exception {
		// The checks below look at the raw picture, so the letter case the caller used decides the
		// locale and the year shift.
		String pic = formPicture(picture); // custom picture again.....
		Locale en = Locale.US; // pair
		// the given locale is not used; parsing starts from the US locale
		local = en;

		// A lowercase 'm' in the raw picture switches parsing to Thai month names.
		if (picture.indexOf("m") >= 0) { // for Thai month.
			if (!local.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE))
				local = new Locale(LOCAL_LANGUAGE, LOCAL_LANGUAGE);
		}

		// for two Thai digital calendar.
		if (picture.indexOf("Y") >= 0) {
			// With 'Y' and at most two 'M' (a numeric month) parsing is Thai; with three or more
			// the month names stay English and the year is shifted below instead.
			if (!local.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE)) {
				int count = 0;

				for (int i = 0; i < picture.length(); i++)
					if (picture.charAt(i) == 'M')
						count++;

				if (count <= 2) // for 2 digits only.
					local = new Locale(LOCAL_LANGUAGE, LOCAL_LANGUAGE);
			}
		}

		// value of picture....
		Calendar cal = Calendar.getInstance(en);
		DateFormat dfRate = new SimpleDateFormat(pic, local);
		Date d = dfRate.parse(date);

		// Example: picture "dd MMMM YYYY" stays US, so year 2554 gives 2554 - 543 = 2011. With the
		// Thai locale and a lowercase 'y', 543 is added instead.
		int year = (d.getYear() + 1900); // next/back year
		if (picture.indexOf("Y") >= 0) {
			if (!local.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE))
				year -= 543;
		}
		if (picture.indexOf("y") >= 0) {
			if (local.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE))
				year += 543;

		}

		int month = d.getMonth(); // same month
		int day = d.getDate(); // same day

		int hour = d.getHours(); // current hours
		int minute = d.getMinutes(); // current minute
		int se = d.getSeconds(); // current second

		// MILLISECOND is not set, so it keeps the millisecond of the current time from
		// Calendar.getInstance.
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.SECOND, se);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.HOUR_OF_DAY, hour);

		return cal;
	}
}
