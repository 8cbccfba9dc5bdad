package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implement basic format
 * 
 */
public class BeanFormat extends VersionAdapter implements Serializable {

	/**
	 * Default Picture for Day Month Year
	 */
	public static final String DMYPICTURE = "dd/MM/yyyy";
	public static final String YMDPICTURE = "yyyyMMdd";
	public static final String HMSPICTURE = "HH:mm:ss";
	public static final String DMY_HMSPICTURE = "dd/MM/yyyy HH:mm:ss";

	public static final double BILLION = 1000000000;
	public static final double MILLION = 1000000;
	public static final double THOUSAND = 1000;

	/* Set Locale */
	public static Locale TH = new Locale ("th", "TH");

	public BeanFormat () {
	}

	public BeanFormat (RelatableInterface relatable) {

		setRelatable (relatable);
	}

	/**
	 * 
	 * Obtain Calendar of Default Locale
	 * 
	 * @return
	 */
	public static Calendar getCalendar () {

		return getCalendar (null);
	}

	/**
	 * 
	 * Obtain Calendar of Default Locale
	 * 
	 * @param defaultLocale
	 * @return
	 */
	public static Calendar getCalendar (Locale defaultLocale) {

		/* Current setup */
		String locale = (String) GlobalVariable.getVariable ("CUSTOM_LOCALE");

		// With CUSTOM_LOCALE set to "true", the JVM default locale is used and defaultLocale is
		// ignored. Otherwise the given locale is used, or US when none is given.
		if (locale != null && locale.equals ("true")) {

			return Calendar.getInstance ();
		} else {

			if (defaultLocale != null) {
				return Calendar.getInstance (defaultLocale);
			} else {
				return Calendar.getInstance (Locale.US);
			}
		}
	}

	public static void main (String[] args) {

		try {

			BeanFormat form = new BeanFormat ();

			String result = null;

			String str = "12,350.00";

			result = form.getNativeWording (str);
			System.out.println (result);

			double data = 451235.55;
			// new BigDecimal(double) keeps the exact binary value, so "big =" prints a long
			// expansion unless a decimal string is given as the first argument.
			BigDecimal big = new BigDecimal (data);
			if (args.length > 0) {

				big = new BigDecimal (args[0]);
			}
			result = form.formatNativeDecimal (big);
			System.out.println (result);

			result = form.formatNativeWording (big);
			System.out.println (result);

			System.out.println ("big = " + big);
			System.out.println ("double = " + big.doubleValue ());
			System.out.println ("inter = " + form.formatInterDecimal (big.doubleValue ()));

			Timestamp time = new Timestamp (System.currentTimeMillis ());
			result = form.formatTime (time, "yyyy-MM-dd'T'HH:mm:ssZ");
			System.out.println (result);

		} catch (Exception e) {

			e.printStackTrace ();
		}
	}

	/**
	 * Holds the last result. Every formatting call replaces it and returns it, so one instance
	 * serves one caller at a time.
	 */
	private StringBuffer Format = new StringBuffer ();

	/**
	 * Default scale for the one-argument formatDecimal and formatNativeDecimal overloads. The
	 * format(...) overloads without a picture always use 2 instead.
	 */
	private int DECIMALS = 6;

	private BigDecimal one = new BigDecimal (1);

	/**
	 * Expects a value below 1000, which is what formatNumber passes: a group count or a stang
	 * amount.
	 */
	protected String findNumber (double value) {

		StringBuilder result = new StringBuilder ();
		int k;
		int hund = 0;
		int ten = 0;
		// hund and ten record whether a word has already been written, so each later word gets a
		// leading space only when something precedes it.
		if (value > 99) {

			k = (int) (value / 100);
			value -= k * 100;
			switch (k) {

				case 1:

					result.append ("ONE HUNDRED");
					break;

				case 2:

					result.append ("TWO HUNDRED");
					break;

				case 3:

					result.append ("THREE HUNDRED");
					break;

				case 4:

					result.append ("FOUR HUNDRED");
					break;

				case 5:

					result.append ("FIVE HUNDRED");
					break;

				case 6:

					result.append ("SIX HUNDRED");
					break;

				case 7:

					result.append ("SEVEN HUNDRED");
					break;

				case 8:

					result.append ("EIGHT HUNDRED");
					break;

				case 9:

					result.append ("NINE HUNDRED");
					break;
			}

			hund = 1;
		}

		if (value > 9) {

			ten = 1;
			k = (int) Math.round (value) / 10;
			value -= k * 10;
			if (andflag && hund == 1) {

				result.append (" AND");
				andflag = false;
			}

			// The rounded units digit picks the teen word; the teen case then clears value so no
			// units word follows.
			int l = (int) Math.round (value);
			switch (k) {

				case 1:

					switch (l) {

						case 0:

							if (hund == 0) {

								result.append ("TEN");
							} else {

								result.append (" TEN");
							}
							break;
						case 1:

							if (hund == 0) {

								result.append ("ELEVEN");
							} else {

								result.append (" ELEVEN");
							}
							break;
						case 2:

							if (hund == 0) {

								result.append ("TWELVE");
							} else {

								result.append (" TWELVE");
							}
							break;
						case 3:

							if (hund == 0) {

								result.append ("THIRTEEN");
							} else {

								result.append (" THIRTEEN");
							}
							break;
						case 4:

							if (hund == 0) {

								result.append ("FOURTEEN");
							} else {

								result.append (" FOURTEEN");
							}
							break;
						case 5:

							if (hund == 0) {

								result.append ("FIFTEEN");
							} else {

								result.append (" FIFTEEN");
							}
							break;
						case 6:

							if (hund == 0) {

								result.append ("SIXTEEN");
							} else {

								result.append (" SIXTEEN");
							}
							break;
						case 7:

							if (hund == 0) {

								result.append ("SEVENTEEN");
							} else {

								result.append (" SEVENTEEN");
							}
							break;

						case 8:

							if (hund == 0) {

								result.append ("EIGHTEEN");
							} else {

								result.append (" EIGHTEEN");
							}
							break;
						case 9:

							if (hund == 0) {

								result.append ("NINETEEN");
							} else {

								result.append (" NINETEEN");
							}
							break;
					}
					/* the teen word already holds the units */
					value = 0;
					break;

				case 2:

					if (hund == 0) {

						result.append ("TWENTY");
					} else {

						result.append (" TWENTY");
					}
					break;

				case 3:

					if (hund == 0) {

						result.append ("THIRTY");
					} else {

						result.append (" THIRTY");
					}
					break;

				case 4:

					if (hund == 0) {

						result.append ("FORTY");
					} else {

						result.append (" FORTY");
					}
					break;

				case 5:

					if (hund == 0) {

						result.append ("FIFTY");
					} else {

						result.append (" FIFTY");
					}
					break;

				case 6:

					if (hund == 0) {

						result.append ("SIXTY");
					} else {

						result.append (" SIXTY");
					}
					break;

				case 7:

					if (hund == 0) {

						result.append ("SEVENTY");
					} else {

						result.append (" SEVENTY");
					}
					break;

				case 8:

					if (hund == 0) {

						result.append ("EIGHTY");
					} else {

						result.append (" EIGHTY");
					}
					break;

				case 9:

					if (hund == 0) {

						result.append ("NINETY");
					} else {

						result.append (" NINETY");
					}
					break;
			}
		}

		if (value > 0) {

			if (andflag && hund == 1) {

				result.append (" AND");
				andflag = false;
			}

			// Rounding absorbs residue from the stang scaling. 0.29 * 100 is 28.999999999999996,
			// which splits into tens 2 and units 8.999…; that rounds to 9, giving "TWENTY NINE".
			k = (int) Math.round (value);
			switch (k) {

				case 1:

					if (hund == 0 && ten == 0) {

						result.append ("ONE");
					} else {

						result.append (" ONE");
					}
					break;

				case 2:

					if (hund == 0 && ten == 0) {

						result.append ("TWO");
					} else {

						result.append (" TWO");
					}
					break;

				case 3:

					if (hund == 0 && ten == 0) {

						result.append ("THREE");
					} else {

						result.append (" THREE");
					}
					break;

				case 4:

					if (hund == 0 && ten == 0) {

						result.append ("FOUR");
					} else {

						result.append (" FOUR");
					}
					break;

				case 5:

					if (hund == 0 && ten == 0) {

						result.append ("FIVE");
					} else {

						result.append (" FIVE");
					}
					break;

				case 6:

					if (hund == 0 && ten == 0) {

						result.append ("SIX");
					} else {

						result.append (" SIX");
					}
					break;

				case 7:

					if (hund == 0 && ten == 0) {

						result.append ("SEVEN");
					} else {

						result.append (" SEVEN");
					}
					break;

				case 8:

					if (hund == 0 && ten == 0) {

						result.append ("EIGHT");
					} else {

						result.append (" EIGHT");
					}
					break;

				case 9:

					if (hund == 0 && ten == 0) {

						result.append ("NINE");
					} else {

						result.append (" NINE");
					}
					break;
			}
		}

		return result.toString ();
	}

	protected String formatNumber (double value, boolean recursive) {

		if (value >= BILLION) {

			int k = (int) (value / BILLION);
			value -= k * BILLION;
			// The remainder is worded before findNumber(k) runs for the leading group, so the
			// one-shot " AND" goes to the lowest group. For example, 101,101 gives "ONE HUNDRED
			// ONE THOUSAND ONE HUNDRED AND ONE BAHT ONLY".
			String tempstr = formatNumber (value, true);

			String result = findNumber (k).concat (" BILLION ").concat (tempstr);

			if (andflag && recursive) {

				result = new StringBuilder ("AND ").append (result).toString ();
				andflag = false;
			}
			return result;
		} else if (value >= MILLION) {

			int k = (int) (value / MILLION);
			value -= k * MILLION;
			String tempstr = formatNumber (value, true);

			String result = findNumber (k).concat (" MILLION ").concat (tempstr);

			if (andflag && recursive) {

				result = "AND ".concat (result);
				andflag = false;
			}
			return result;
		} else if (value >= THOUSAND) {

			int k = (int) (value / THOUSAND);
			value -= k * THOUSAND;
			String tempstr = formatNumber (value, true);

			String result = findNumber (k).concat (" THOUSAND ").concat (tempstr);

			if (andflag && recursive) {

				result = "AND ".concat (result);
				andflag = false;
			}
			return result;
		} else if (value >= 1) {

			int k = (int) (value / 1);
			value -= k * 1;

			String tempstr = formatNumber (value, true);

			String result = findNumber (k).concat (" ").concat (tempstr);

			// A group below the top gets a leading "AND " only if the flag is still set. So 1,005
			// gives "ONE THOUSAND AND FIVE BAHT ONLY", and the flag is cleared so no other group
			// repeats it.
			if (andflag && recursive) {

				result = "AND ".concat (result);
				andflag = false;
			}
			return result;
		} else if (value > 0) {

			// Here the value is below 1 and is scaled to stang. For example, 0.5 gives 50 and
			// "BAHT AND FIFTY STANG", and 1.5 reaches here through the unit step as "ONE BAHT AND
			// FIFTY STANG". Whole amounts end at "BAHT ONLY" instead.
			double k = value * 100;

			return "BAHT AND ".concat (findNumber (k)).concat (" STANG");
		} else {

			return "BAHT ONLY";
		}
	}

	/**
	 * 
	 * Obtain <code>Format</code>
	 * 
	 * @return <code>String</code> <code>Format</code>
	 */
	protected String getFormat () {

		return Format.toString ();
	}

	/**
	 * 
	 * Set formatted String
	 * 
	 * @param format format <code>String</code>
	 */
	protected void setFormat (String format) {

		// A null format is stored as "", so getFormat returns "" rather than null.
		if (format == null) {

			format = "";
		}

		Format = new StringBuffer (format);
	}

	/**
	 * 
	 * Print version
	 * 
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	@Override
	public String fetchVersion () {

		StringBuilder buffer = new StringBuilder ();

		buffer.append (super.fetchVersion ());

		// Appends this class's revision line after the lines from the superclass.
		buffer.append (BeanFormat.class).append ("=$Revision: 1.12 $").append ("\n");

		return buffer.toString ();
	}

	/**
	 * One-shot flag shared by findNumber and formatNumber, so one amount contains at most one
	 * "AND". Only formatInterDecimal resets it, so a direct call to formatNumber sees whatever the
	 * previous call left.
	 */
	boolean andflag = true;

	/**
	 * 
	 * Format double value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (double value) {

		return formatDecimal (value, 2);
	}

	/**
	 * 
	 * Format double value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (double value, String picture) {

		return formatDecimal (value, picture);
	}

	/**
	 * 
	 * Format Double value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (Double value) {

		return formatDecimal (value.doubleValue (), 2);
	}

	/**
	 * 
	 * Format Double value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (Double value, String picture) {

		return formatDecimal (value.doubleValue (), picture);
	}

	/**
	 * 
	 * Format int value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (int value, String picture) {

		return formatDecimal (value, picture);
	}

	/**
	 * 
	 * Format BigDecimal value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (BigDecimal value) {

		return formatDecimal (value, 2);
	}

	/**
	 * 
	 * Format BigDecimal value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (BigDecimal value, String picture) {

		return formatDecimal (value, picture);
	}

	/**
	 * 
	 * Format BigInteger value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (BigInteger value) {

		return formatDecimal (value, 2);
	}

	/**
	 * 
	 * Format BigInteger value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (BigInteger value, String picture) {

		return formatDecimal (value, picture);
	}

	/**
	 * 
	 * Format long value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (long value) {

		return formatDecimal (value, 2);
	}

	/**
	 * 
	 * Format long value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (long value, String picture) {

		return formatDecimal (value, picture);
	}

	/**
	 * 
	 * Format Long value to picture of 'nn,nnn,nnn.nn'
	 * 
	 * @param value value to format
	 * @return String formatted
	 */
	public String format (Long value) {

		return formatDecimal (value.longValue (), 2);
	}

	/**
	 * 
	 * Format Long value to picture
	 * 
	 * @param value value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String format (Long value, String picture) {

		return formatDecimal (value.longValue (), picture);
	}

	/**
	 * 
	 * Format Date value to picture
	 * 
	 * @param value Date value to format
	 * @return String formatted
	 */
	public String formatDate (java.sql.Date value) {

		return formatDate (value, DMYPICTURE);
	}

	/**
	 * 
	 * Format Date value to picture
	 * 
	 * @param value Date value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String formatDate (java.sql.Date value, String picture) {

		return formatDateTime (value, picture);
	}

	/**
	 * 
	 * Format Calendar value to picture
	 * 
	 * @param value Calendar value to format
	 * @return String formatted
	 */
	public String formatDate (Calendar value) {

		return formatDate (value.getTime (), DMYPICTURE);
	}

	/**
	 * 
	 * Format Calendar value to picture
	 * 
	 * @param value Calendar value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String formatDate (Calendar value, String picture) {

		return formatDate (value.getTime (), picture);
	}

	/**
	 * 
	 * Format Date value to picture
	 * 
	 * @param value Date value to format
	 * @return String formatted
	 */
	public String formatDate (Date value) {

		return formatDate (value, DMYPICTURE);
	}

	/**
	 * 
	 * Format Date value to picture
	 * 
	 * @param value Date value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String formatDate (Date value, String picture) {

		return formatDateTime (value, picture);
	}

	/**
	 * 
	 * Format Date/Time value to picture
	 * 
	 * @param object Date/Time value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	private String formatDateTime (Object object, String picture) {

		// Reset first, so a null or non-date argument returns "" rather than the previous result.
		Format = new StringBuffer ();

		if (object != null) {

			// The java.sql types all extend java.util.Date, so the first test already admits them.
			if (object instanceof Date || object instanceof java.sql.Date || object instanceof Time || object instanceof Timestamp) {

				SimpleDateFormat dformat = new SimpleDateFormat (picture);

				/* Set Calendar of Locale */
				Calendar calendar = getCalendar (getLocale ());

				/* Set TimeZone */
				dformat.setTimeZone (calendar.getTimeZone ());
				// The calendar must be installed on the formatter for its era and year system to
				// reach the output. Month and day names still come from SimpleDateFormat's default
				// locale.
				dformat.setCalendar (calendar);

				setFormat (dformat.format (object));
			}
		}

		return getFormat ();
	}

	/**
	 * 
	 * Format double value to picture of default decimals
	 * 
	 * @param value <code>double</code> for formatting
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (double value) {

		return formatDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format double value to picture of designated decimals
	 * 
	 * @param value <code>double</code> for formatting
	 * @param decimal <code>int</code> decimal value
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (double value, int decimal) {

		StringBuffer picture = new StringBuffer ("#,###,##0");

		// A decimal of 0 or less gives the integer picture. For example, 2 gives "#,###,##0.00"
		// and 1234.5 prints "1,234.50".
		if (decimal > 0) {

			picture.append (".");

			for (int i = 0; i < decimal; i++) {

				picture.append ("0");
			}
		}

		return formatDecimal (value, picture.toString ());
	}

	/**
	 * 
	 * Format double value to designated picture
	 * 
	 * @param value <code>double</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (double value, String picture) {

		if (picture == null) {

			return "";
		}

		/* Search Decimal */
		int index = picture.indexOf (".");
		// Without a '.' the scale stays 1, so the value is pre-rounded to one place and
		// DecimalFormat then rounds it to whole units. Every character after the first '.' counts
		// toward scale, including suffix text. A '.' at position 0 is not found by the index > 0
		// test.
		int scale = 1;

		if (index > 0) {

			scale = picture.substring (index + 1).length ();
		}

		// new BigDecimal(double) keeps the exact binary value, and HALF_UP rounds that value.
		// 0.125 is exact and becomes 0.13, where DecimalFormat's default HALF_EVEN alone would
		// print 0.12. 1.005 is stored just below and becomes 1.00.
		BigDecimal a = new BigDecimal (value);
		BigDecimal b = a.divide (one, scale, BigDecimal.ROUND_HALF_UP);

		DecimalFormat form = new DecimalFormat (picture);
		this.setFormat (form.format (b.doubleValue ()));
		return getFormat ();
	}

	/**
	 * 
	 * Format int value to designated picture
	 * 
	 * @param value <code>int</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (int value, String picture) {

		DecimalFormat form = new DecimalFormat (picture);
		this.setFormat (form.format (value));
		return getFormat ();
	}

	/**
	 * 
	 * Format BigDecimal value to picture of default decimals
	 * 
	 * @param value <code>BigDecimal</code> for formatting
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigDecimal value) {

		return formatDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format BigDecimal value to picture of designated decimals
	 * 
	 * @param value <code>BigDecimal</code> for formatting
	 * @param decimal <code>int</code> decimal value
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigDecimal value, int decimal) {

		// The value passes through double, so only about 15–17 significant digits come out exact.
		return formatDecimal (value.doubleValue (), decimal);
	}

	/**
	 * 
	 * Format BigDecimal value to designated picture
	 * 
	 * @param value <code>BigDecimal</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigDecimal value, String picture) {

		return formatDecimal (value.doubleValue (), picture);
	}

	/**
	 * 
	 * Format BigInteger value to picture of default decimals
	 * 
	 * @param value <code>BigInteger</code> for formatting
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigInteger value) {

		return formatDecimal (value.doubleValue (), DECIMALS);
	}

	/**
	 * 
	 * Format BigInteger value to picture of designated decimals
	 * 
	 * @param value <code>BigInteger</code> for formatting
	 * @param decimal <code>int</code> decimal value
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigInteger value, int decimal) {

		return formatDecimal (value.doubleValue (), decimal);
	}

	/**
	 * 
	 * Format BigInteger value to designated picture
	 * 
	 * @param value <code>BigInteger</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (BigInteger value, String picture) {

		return formatDecimal (value.doubleValue (), picture);
	}

	/**
	 * 
	 * Format long value to picture of default decimals
	 * 
	 * @param value <code>long</code> for formatting
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (long value) {

		return formatDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format long value to picture of designated decimals
	 * 
	 * @param value <code>long</code> for formatting
	 * @param decimal <code>int</code> decimal value
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (long value, int decimal) {

		StringBuffer picture = new StringBuffer ("#,###,##0");

		// Same picture rule as the double overload; a long has no fraction, so the zeros only pad.
		if (decimal > 0) {

			picture.append (".");

			for (int i = 0; i < decimal; i++) {

				picture.append ("0");
			}
		}

		return formatDecimal (value, picture.toString ());
	}

	/**
	 * 
	 * Format long value to designated picture
	 * 
	 * @param value <code>long</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatDecimal (long value, String picture) {

		if (picture == null) {

			return "";
		}

		DecimalFormat form = new DecimalFormat (picture);
		this.setFormat (form.format (value));
		return getFormat ();
	}

	/**
	 * 
	 * Format double value to international picture
	 * 
	 * @param value <code>double</code> to format
	 * @return formatted <code>String</code>
	 */
	public String formatInterDecimal (double value) {

		// Zero and negative amounts yield "". The flag is reset on every call, so the same amount
		// always gives the same words on one instance.
		if (value <= 0) {

			return "";
		}

		andflag = true;

		// value is already positive here.
		return formatNumber (Math.abs (value), false);
	}

	/**
	 * 
	 * Format long value to international picture
	 * 
	 * @param value <code>long</code> to format
	 * @return formatted <code>String</code>
	 */
	public String formatInterDecimal (long value) {

		if (value <= 0) {

			return "";
		}

		andflag = true;

		// The long is widened to double before wording.
		return formatNumber (Math.abs (value), false);
	}

	/**
	 * 
	 * Format BigDecimal value to international picture
	 * 
	 * @param value <code>BigDecimal</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatInterDecimal (BigDecimal value) {

		if (value == null) {

			return "";
		}

		return formatInterDecimal (value.doubleValue ());
	}

	/**
	 * 
	 * Format BigInteger value to international picture
	 * 
	 * @param value <code>BigInteger</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatInterDecimal (BigInteger value) {

		if (value == null) {

			return "";
		}

		return formatInterDecimal (value.doubleValue ());
	}

	/**
	 * 
	 * Format double value to native picture of default decimals
	 * 
	 * @param value <code>double</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (double value) {

		return formatNativeDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format double value to picture of designated decimals
	 * 
	 * @param value <code>double</code> value to format
	 * @param decimal <code>int</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (double value, int decimal) {

		StringBuffer picture = new StringBuffer ("#,###,##0");

		if (decimal > 0) {

			picture.append (".");

			for (int i = 0; i < decimal; i++) {

				picture.append ("0");
			}
		}

		return formatNativeDecimal (value, picture.toString ());
	}

	/**
	 * 
	 * Format double value to designated picture
	 * 
	 * @param value <code>double</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (double value, String picture) {

		if (picture == null) {

			return "";
		}

		/* Search Decimal */
		int index = picture.indexOf (".");
		int scale = 1;

		if (index > 0) {

			scale = picture.substring (index + 1).length ();
		}

		// The sign is dropped, so native output never carries a minus.
		BigDecimal a = new BigDecimal (Math.abs (value));
		BigDecimal b = a.divide (one, scale, BigDecimal.ROUND_HALF_UP);

		DecimalFormat form = new DecimalFormat (picture);
		// Thai digits are substituted after formatting, so grouping commas and the point stay as
		// DecimalFormat wrote them. For example, "12,350.00" keeps its punctuation.
		this.setFormat (getNativeWording (form.format (b.doubleValue ())));
		return getFormat ();
	}

	/**
	 * 
	 * Format int value to designated picture
	 * 
	 * @param value <code>int</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (int value, String picture) {

		DecimalFormat form = new DecimalFormat (picture);
		// The sign is dropped, as in the double overload.
		this.setFormat (getNativeWording (form.format (Math.abs (value))));
		return getFormat ();
	}

	/**
	 * 
	 * Format BigDecimal value to native picture of default decimals
	 * 
	 * @param value <code>BigDecimal</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigDecimal value) {

		return formatNativeDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format BigDecimal value to picture of designated decimals
	 * 
	 * @param value <code>BigDecimal</code> value to format
	 * @param decimal <code>int</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigDecimal value, int decimal) {

		return formatNativeDecimal (value.doubleValue (), decimal);
	}

	/**
	 * 
	 * Format BigDecimal value to designated picture
	 * 
	 * @param value <code>BigDecimal</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigDecimal value, String picture) {

		return formatNativeDecimal (value.doubleValue (), picture);
	}

	/**
	 * 
	 * Format BigInteger value to native picture of default decimals
	 * 
	 * @param value <code>BigInteger</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigInteger value) {

		return formatNativeDecimal (value.doubleValue (), DECIMALS);
	}

	/**
	 * 
	 * Format BigInteger value to picture of designated decimals
	 * 
	 * @param value <code>BigInteger</code> value to format
	 * @param decimal <code>int</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigInteger value, int decimal) {

		return formatNativeDecimal (value.doubleValue (), decimal);
	}

	/**
	 * 
	 * Format BigInteger value to designated picture
	 * 
	 * @param value <code>BigInteger</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (BigInteger value, String picture) {

		return formatNativeDecimal (value.doubleValue (), picture);
	}

	/**
	 * 
	 * Format long value to native picture of default decimals
	 * 
	 * @param value <code>long</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (long value) {

		return formatNativeDecimal (value, DECIMALS);
	}

	/**
	 * 
	 * Format long value to picture of designated decimals
	 * 
	 * @param value <code>long</code> value to format
	 * @param decimal <code>int</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (long value, int decimal) {

		StringBuffer picture = new StringBuffer ("#,###,##0");

		if (decimal > 0) {

			picture.append (".");

			for (int i = 0; i < decimal; i++) {

				picture.append ("0");
			}
		}

		return formatNativeDecimal (value, picture.toString ());
	}

	/**
	 * 
	 * Format long value to designated picture
	 * 
	 * @param value <code>long</code> value for formatting
	 * @param picture <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatNativeDecimal (long value, String picture) {

		if (picture == null) {

			return "";
		}

		DecimalFormat form = new DecimalFormat (picture);
		// The sign is dropped; grouping comes from the picture.
		this.setFormat (getNativeWording (form.format (Math.abs (value))));
		return getFormat ();
	}

	/**
	 * 
	 * Format double value to native language wording
	 * 
	 * @param value <code>double</code> for binding
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (double value) {

		// The sign is dropped, so a negative amount is worded like its absolute value.
		return formatNativeWording (Math.abs (value), 0);
	}

	/**
	 * 
	 * Format double value to native language wording
	 * 
	 * @param value <code>double</code> for binding
	 * @param fn_flag calling flag
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (double value, int fn_flag) {

		double oval = 0;
		double kval = 0;
		int i = 0;
		String t_bath = "บาท";
		String t_only = "ถ้วน";
		String result = "";

		String tresult = null;
		// Row 1 holds the digit words indexed by digit. Row 2 holds the combining "one" form at 1,
		// the twenty prefix at 2, place names from ten at 3 up to million at 8, and satang at 9.
		// Index 0 of each row stays null.
		String[][] channel = new String[3][10];
		channel[1][1] = "หนึ่ง";
		channel[1][2] = "สอง";
		channel[1][3] = "สาม";
		channel[1][4] = "สี่";
		channel[1][5] = "ห้า";
		channel[1][6] = "หก";
		channel[1][7] = "เจ็ด";
		channel[1][8] = "แปด";
		channel[1][9] = "เก้า";
		channel[2][1] = "เอ็ด";
		channel[2][2] = "ยี่";
		channel[2][3] = "สิบ";
		channel[2][4] = "ร้อย";
		channel[2][5] = "พัน";
		channel[2][6] = "หมื่น";
		channel[2][7] = "แสน";
		channel[2][8] = "ล้าน";
		channel[2][9] = "สตางค์";
		oval = value;
		kval = 0;
		// The count of millions is worded by a recursive call, so a count of a million or more
		// nests further million words. For 1,500,000 the count 1 gives channel[1][1] plus the
		// million word, and 500,000 is left for the next steps.
		if (value >= MILLION) {
			i = (int) (value / MILLION);
			kval = i;
			tresult = formatNativeWording (kval, 1);
			result = result.trim() + tresult;

			result = result.trim() + channel[2][8];

			value -= kval * MILLION;
		}
		// THOUSAND * THOUSAND / 10 is 100,000. Each place step takes one digit 1–9 from the
		// remainder and words it recursively with fn_flag 1, so no currency words are added
		// inside.
		if (value >= THOUSAND * THOUSAND / 10) {
			i = (int) (value / (THOUSAND * THOUSAND / 10));
			kval = i;
			tresult = formatNativeWording (kval, 1);
			result = result.trim() + tresult;

			result = result.trim() + channel[2][7];

			value -= kval * (THOUSAND * THOUSAND / 10);
		}
		// THOUSAND * THOUSAND / 100 is 10,000.
		if (value >= THOUSAND * THOUSAND / 100) {
			i = (int) (value / (THOUSAND * THOUSAND / 100));
			kval = i;

			tresult = formatNativeWording (kval, 1);
			result = result.trim() + tresult;
			result = result.trim() + channel[2][6];

			value -= kval * (THOUSAND * THOUSAND / 100);
		}
		if (value >= THOUSAND) {
			i = (int) (value / THOUSAND);
			kval = i;

			tresult = formatNativeWording (kval, 1);
			result = result.trim() + tresult;
			result = result.trim() + channel[2][5];

			value -= kval * THOUSAND;
		}
		// THOUSAND / 10 is 100.
		if (value >= THOUSAND / 10) {
			i = (int) (value / (THOUSAND / 10));
			kval = i;

			tresult = formatNativeWording (kval, 1);
			result = result.trim() + tresult;
			result = result.trim() + channel[2][4];

			value -= kval * (THOUSAND / 10);
		}
		// THOUSAND / 100 is 10. A tens digit of 1 writes only the ten word, 2 writes the twenty
		// prefix before it, and any other digit writes its digit word first. For example, 21 gives
		// channel[2][2] + channel[2][3] + channel[2][1].
		if (value >= THOUSAND / 100) {
			i = (int) (value / (THOUSAND / 100));
			kval = i;
			if (kval != 1) {
				if (kval == 2) {
					result = result.trim() + channel[2][2];
					result = result.trim() + channel[2][3];
				} else {

					tresult = formatNativeWording (kval, 1);
					result = result.trim() + tresult;
					result = result.trim() + channel[2][3];
				}
			} else
				result = result.trim() + channel[2][3];
			value -= kval * (THOUSAND / 100);
		}
		if (value > 0) {
			i = (int) value;
			kval = i;
			// A units 1 takes the combining form when this call's whole value exceeds 10, as in 21
			// or 101; a lone 1 uses channel[1][1]. In a recursive call oval is the group count, so
			// 11 thousand words its count as eleven.
			if (kval == 1 && oval > THOUSAND / 100) {
				result = result.trim() + channel[2][1];
			} else {
				if (kval != 0) {
					i = (int) kval;
					result = result.trim() + channel[1][i];
				}
			}
			value -= kval;
			// Only the top-level call, with fn_flag 0, adds the currency words; recursive calls
			// return bare number words.
			if (fn_flag == 0) {
				if (value > 0) {
					// The fraction left after whole baht is nudged by 0.000001 before it is scaled
					// to satang and truncated, so binary residue does not cost a satang. For 0.29
					// alone, 0.29 * 100 is 28.999999999999996 and would truncate to 28; with the
					// nudge it gives 29. A third decimal is cut, not rounded: 0.555 gives 55.
					i = (int) ((value + 0.000001) * (THOUSAND / 10));
					kval = i;
					// An amount with no whole baht, such as 0.50, starts directly with the baht
					// word followed by the satang words, without a zero word.
					result = result.trim() + t_bath;

					tresult = formatNativeWording (kval, 1);
					result = result.trim() + tresult;
					result = result.trim() + channel[2][9];
				} else {

					result = result.trim() + t_bath;
					result = result.trim() + t_only;
				}
			}
		} else {
			// Reached when nothing is left after the tens. The zero word is written only if no
			// word came before. So 100.00 ends with the baht and only words, and 0 gives the zero
			// word, baht and only.
			if (fn_flag == 0) {
				if (result.equals ("")) {
					result = "ศูนย์";
				}

				result = result.trim() + t_bath;
				result = result.trim() + t_only;
			}
		}

		return result;
	}

	/**
	 * 
	 * Format float value to native language wording
	 * 
	 * @param value <code>float</code> for binding
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (float value) {

		return formatNativeWording ((double) value);
	}

	/**
	 * 
	 * Format BigDecimal value to native language wording
	 * 
	 * @param value <code>BigDecimal</code> for binding
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (BigDecimal value) {

		if (value == null) {

			// A null amount yields null here, while formatInterDecimal yields "" for null.
			return null;
		}

		return formatNativeWording (value.doubleValue ());
	}

	/**
	 * 
	 * Format BigInteger value to native language wording
	 * 
	 * @param value <code>BigInteger</code> for binding
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (BigInteger value) {

		if (value == null) {

			return null;
		}

		return formatNativeWording (value.doubleValue ());
	}

	/**
	 * 
	 * Format long value to native language wording
	 * 
	 * @param value <code>long</code> for binding
	 * @return <code>String</code> bound
	 */
	public String formatNativeWording (long value) {

		return formatNativeWording ((double) value);
	}

	/**
	 * 
	 * Format refer (for REFTYPE, REFDATE and REFNO)
	 * 
	 * @param reftype <code>String</code> reference type
	 * @param refdate reference date type
	 * @param refno reference no. <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatRefer (String reftype, java.sql.Date refdate, String refno) {

		StringBuffer buffer = new StringBuffer ();

		// A null refdate yields "" whatever the other arguments. Otherwise the output is
		// "reftype-yyyyMMdd-refno", and a null reftype or refno is appended as the text "null".
		if (refdate != null) {

			buffer.append (reftype);

			buffer.append ("-");

			buffer.append (formatDate (refdate, YMDPICTURE));

			buffer.append ("-");

			buffer.append (refno);
		}

		// formatDate overwrote Format while the buffer was being built; this replaces it with the
		// full reference.
		this.setFormat (buffer.toString ());

		return getFormat ();
	}

	/**
	 * 
	 * Format refer (for REFTYPE, REFDATE and REFNO)
	 * 
	 * @param reftype <code>String</code> reference type
	 * @param refdate reference date type
	 * @param refno reference no. <code>String</code>
	 * @return formatted <code>String</code>
	 */
	public String formatRefer (String reftype, Date refdate, String refno) {

		StringBuffer buffer = new StringBuffer ();

		// Same rule as the java.sql.Date overload: a null refdate yields "".
		if (refdate != null) {

			buffer.append (reftype);

			buffer.append ("-");

			buffer.append (formatDate (refdate, YMDPICTURE));

			buffer.append ("-");

			buffer.append (refno);
		}

		this.setFormat (buffer.toString ());

		return getFormat ();
	}

	/**
	 * 
	 * Format Time value to picture
	 * 
	 * @param value Time value to format
	 * @return String formatted
	 */
	public String formatTime (Time value) {

		return formatDateTime (value, HMSPICTURE);
	}

	/**
	 * 
	 * Format Time value to picture
	 * 
	 * @param value Time value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String formatTime (Time value, String picture) {

		return formatDateTime (value, picture);
	}

	/**
	 * 
	 * Format Timestamp value to picture
	 * 
	 * @param value Timestamp value to format
	 * @return String formatted
	 */
	public String formatTime (Timestamp value) {

		return formatDateTime (value, DMY_HMSPICTURE);
	}

	/**
	 * 
	 * Format Timestamp value to picture
	 * 
	 * @param value Timestamp value to format
	 * @param picture pattern to check
	 * @return String formatted
	 */
	public String formatTime (Timestamp value, String picture) {

		return formatDateTime (value, picture);
	}

	/**
	 * 
	 * Format double value to native wording
	 * 
	 * @param value <code>double</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatWording (double value) {

		return formatWording (value, 0);
	}

	/**
	 * 
	 * Format double value to native wording
	 * 
	 * @param value <code>double</code> value to format
	 * @param fn_flag flag
	 * @return formatted <code>String</code>
	 */
	public String formatWording (double value, int fn_flag) {

		return formatNativeWording (value, fn_flag);
	}

	/**
	 * 
	 * Format float value to native wording
	 * 
	 * @param value <code>float</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatWording (float value) {

		return formatWording ((double) value);
	}

	/**
	 * 
	 * Format BigDecimal value to native wording
	 * 
	 * @param value <code>BigDecimal</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatWording (BigDecimal value) {

		if (value == null) {

			return null;
		}

		return formatWording (value.doubleValue ());
	}

	/**
	 * 
	 * Format BigInteger value to native wording
	 * 
	 * @param value <code>BigInteger</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatWording (BigInteger value) {

		if (value == null) {

			return null;
		}

		return formatWording (value.doubleValue ());
	}

	/**
	 * 
	 * Format long value to native wording
	 * 
	 * @param value <code>long</code> value to format
	 * @return formatted <code>String</code>
	 */
	public String formatWording (long value) {

		return formatWording ((double) value);
	}

	private Locale locale = null;

	/**
	 * 
	 * Finalization
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize () throws Throwable {

		// Clears the references when the instance is collected.
		locale = null;

		Format = null;

		super.finalize ();
	}

	/**
	 * 
	 * Obtain <code>locale</code>
	 * 
	 * @return <code>Locale</code> <code>locale</code>
	 */
	public Locale getLocale () {

		return locale;
	}

	/**
	 * 
	 * Replace English numbers with Thai
	 * 
	 * @param values <code>String</code> value
	 * @return <code>String</code> bound <code>String</code> value
	 */
	public String getNativeWording (String values) {

		// Null and empty input are returned as given.
		if (values == null) {

			return values;
		}

		if (values.length () > 0) {

			String channel[] = new String[10];
			channel[0] = "๐";
			channel[1] = "๑";
			channel[2] = "๒";
			channel[3] = "๓";
			channel[4] = "๔";
			channel[5] = "๕";
			channel[6] = "๖";
			channel[7] = "๗";
			channel[8] = "๘";
			channel[9] = "๙";

			// Only ASCII '0'–'9' are replaced, each by a single Thai digit char, and everything
			// else is copied, so the length is unchanged.
			char[] chars = new char[values.length ()];

			for (int i = 0; i < values.length (); i++) {

				switch (values.charAt (i)) {

					case '0':
						chars[i] = channel[0].charAt (0);
						break;

					case '1':
						chars[i] = channel[1].charAt (0);
						break;

					case '2':
						chars[i] = channel[2].charAt (0);
						break;

					case '3':
						chars[i] = channel[3].charAt (0);
						break;

					case '4':
						chars[i] = channel[4].charAt (0);
						break;

					case '5':
						chars[i] = channel[5].charAt (0);
						break;

					case '6':
						chars[i] = channel[6].charAt (0);
						break;

					case '7':
						chars[i] = channel[7].charAt (0);
						break;

					case '8':
						chars[i] = channel[8].charAt (0);
						break;

					case '9':
						chars[i] = channel[9].charAt (0);
						break;

					default:
						chars[i] = values.charAt (i);
				}
			}

			return new String (chars);
		} else {

			return values;
		}
	}

	/**
	 * 
	 * Set Decimal for formatting when invoked with <code>double</code>
	 * 
	 * @param decimals <code>int</code> value
	 */
	public void setDefaultDecimals (int decimals) {

		DECIMALS = decimals;
	}

	/**
	 * 
	 * Set <code>locale</code>
	 * 
	 * @param locale <code>Locale</code> <code>locale</code>
	 */
	public void setLocale (Locale locale) {

		this.locale = locale;
	}

	/**
	 * 
	 * Switch to Thai Locale
	 */
	public void toAD () {

		// th_TH makes formatDateTime use the Buddhist calendar.
		locale = TH;
	}

	/**
	 * 
	 * Switch to US Locale
	 */
	public void toBC () {

		// US makes formatDateTime use the Gregorian calendar.
		locale = Locale.US;
	}
}
