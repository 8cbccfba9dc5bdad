/*
 * Holds an elapsed time split into days, hours, minutes, seconds and milliseconds, plus a count of
 * non-working days. A duration comes from a millisecond count or from the absolute gap between two
 * dates. workingDays counts Monday-to-Friday days in a span, and workdays combines both so the day
 * part keeps only working days. The parse methods give BigDecimal totals, the serialize and
 * toString methods format the parts, and main is a command-line front end.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Timing extends VersionAdapter implements Serializable {
	/**
	 * Sixty, used as the divisor both from seconds to minutes and from minutes to hours.
	 */
	public final static BigDecimal ONE_HOUR = new BigDecimal(60);
	/**
	 * Milliseconds per minute, hour and day.
	 */
	private static long MM = 60*1000;
	private static long HH = 60*MM;
	private static long DD = 24*HH;
	
	private long day = 0;
	private long hour = 0;
	private long minute = 0;
	private long second = 0;
	private long millisecond = 0;
	
	private long holiday = 0;
	
	/**
	 * Example: 90061001 ms splits into 1 day, 1 hour, 1 minute, 1 second and 1 ms. Java division
	 * truncates toward zero, so a negative input gives negative parts. The holiday count stays 0.
	 */
	public Timing(long diftime) {
		// parse by millisecond
		long hdif = diftime;
		long dd = hdif / DD;
		long ddif = hdif - dd*DD;
		long hh = ddif / HH;
		long mdif = ddif - hh*HH;
		long mm = mdif / MM;
		long sdif = mdif - mm*MM;
		long ss = sdif / 1000;
		long ms = sdif - ss*1000;
		
	
		this.day = dd;
		this.hour = hh;
		this.minute = mm;
		this.second = ss;
		this.millisecond = ms;
		
	}
	
	public Timing(long day, long hour, long minute, long second, long millisecond) {
		
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
		
	}

	public Timing(long day, long hour, long minute, long second, long millisecond, long holiday) {
		
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
		this.holiday = holiday;
		
	}

	public static Timing differ(Date starttime, Date endtime) {
		return differ(starttime, endtime, 0);
	}
	
	/**
	 * Either date null gives null. The gap is an absolute value, so the order of the dates does
	 * not matter. holidays is subtracted only from the day part, which may go negative, and is not
	 * stored as the holiday count.
	 */
	public static Timing differ(Date starttime, Date endtime, int holidays) {
		if (starttime == null) {
			return null;
		}
		if (endtime == null) {
			return null;
		}
		
		// parse by millisecond
		long hdif = Math.abs(endtime.getTime()-starttime.getTime());
		long dd = hdif / DD;
		long ddif = hdif - dd*DD;
		long hh = ddif / HH;
		long mdif = ddif - hh*HH;
		long mm = mdif / MM;
		long sdif = mdif - mm*MM;
		long ss = sdif / 1000;
		long ms = sdif - ss*1000;
		
		dd = dd - holidays;
		return new Timing(dd, hh, mm, ss, ms);
	}

	public static void main(String[] args) {

		// -1 marks a part not given on the command line; such parts keep the current time from
		// Calendar.getInstance. Year and date are applied only above 0, the other parts at 0 or
		// more.
		int y1 = -1;
		int m1 = -1;
		int d1 = -1;
		int hh1 = -1;
		int mm1 = -1;
		int ss1 = -1;
		int ms1 = -1;
		
		int y2 = -1;
		int m2 = -1;
		int d2 = -1;
		int hh2 = -1;
		int mm2 = -1;
		int ss2 = -1;
		int ms2 = -1;
		
		boolean workflag = false;
		boolean workingdays = false;
		
		if (args.length > 0) {
			// A flag reads the token after it, but the loop does not skip that token; it is then
			// tested as a flag and matches none. A non-numeric value throws NumberFormatException
			// out of main.
			for (int i=0, isz=args.length; i<isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-y1")) {
					// start year
					if (args.length > i+1) {
						y1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-m1")) {
					// start month
					if (args.length > i+1) {
						m1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-d1")) {
					// start date
					if (args.length > i+1) {
						d1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-hh1")) {
					// start hour
					if (args.length > i+1) {
						hh1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-mm1")) {
					// start minute
					if (args.length > i+1) {
						mm1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-ss1")) {
					// start second
					if (args.length > i+1) {
						ss1 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-ms1")) {
					// start millisecond
					if (args.length > i+1) {
						ms1 = Integer.parseInt(args[i+1]);
					}
					
				} else if (para.equalsIgnoreCase("-y2")) {
					// end year
					if (args.length > i+1) {
						y2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-m2")) {
					// end month
					if (args.length > i+1) {
						m2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-d2")) {
					// end date
					if (args.length > i+1) {
						d2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-hh2")) {
					// end hour
					if (args.length > i+1) {
						hh2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-mm2")) {
					// end minute
					if (args.length > i+1) {
						mm2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-ss2")) {
					// end second
					if (args.length > i+1) {
						ss2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-ms2")) {
					// end millisecond
					if (args.length > i+1) {
						ms2 = Integer.parseInt(args[i+1]);
					}
				} else if (para.equalsIgnoreCase("-wk")) {
					// working time
					workflag = true;
				} else if (para.equalsIgnoreCase("-wkd")) {
					// working days
					workingdays = true;

				}
				
			}
			
			Calendar c = Calendar.getInstance(Locale.US);			
			if (y1>0) {
				c.set(Calendar.YEAR, y1);
			}
			if (m1>=0) {
				c.set(Calendar.MONTH, m1);
			}
			if (d1>0) {
				c.set(Calendar.DATE, d1);
			}
			if (hh1>=0) {
				c.set(Calendar.HOUR_OF_DAY, hh1);
			}
			if (mm1>=0) {
				c.set(Calendar.MINUTE, mm1);
			}
			if (ss1>=0) {
				c.set(Calendar.SECOND, ss1);
			}
			if (ms1>=0) {
				c.set(Calendar.MILLISECOND, ms1);
			}
			Date starttime = c.getTime();				
			
			c = Calendar.getInstance(Locale.US);			
			if (y2>0) {
				c.set(Calendar.YEAR, y2);
			}
			if (m2>=0) {
				c.set(Calendar.MONTH, m2);
			}
			if (d2>0) {
				c.set(Calendar.DATE, d2);
			}
			if (hh2>=0) {
				c.set(Calendar.HOUR_OF_DAY, hh2);
			}
			if (mm2>=0) {
				c.set(Calendar.MINUTE, mm2);
			}
			if (ss2>=0) {
				c.set(Calendar.SECOND, ss2);
			}
			if (ms2>=0) {
				c.set(Calendar.MILLISECOND, ms2);
			}
			Date endtime = c.getTime();				

			System.out.println("start time = "+starttime);				
			System.out.println("end time = "+endtime);
			// -wkd only takes effect together with -wk; it then prints the working-day count
			// instead of the working time.
			if (!workflag) {
				Timing t = Timing.differ(starttime, endtime);
				System.out.println("differ time = "+t.getDay()+", "+t);
				System.out.println("to seconds = "+t.parseSeconds());
				System.out.println("to minutes = "+t.parseMinutes());
				System.out.println("to hours = "+t.parseHours());
				System.out.println("to days = "+t.parseDays());
			} else {
				if (workingdays) {
					long days = Timing.workingDays(starttime, endtime);
					System.out.println("working days = "+days);
				} else {
					Timing t = Timing.workdays(starttime, endtime);
					System.out.println("working time = "+t.getDay()+", "+t+" @"+t.getHoliday());
				}
			}
			
			
			
		} else {
			System.out.println("USAGE : "+Timing.class);
			System.out.println("\t-y1\tstart year");
			System.out.println("\t-m1\tstart month(begin at 0=January,1=February,..)");
			System.out.println("\t-d1\tstart date");
			System.out.println("\t-hh1\tstart hour");
			System.out.println("\t-mm1 \tstart minute");
			System.out.println("\t-ss1 \tstart second");
			System.out.println("\t-ms1\tstart millisecond");
			System.out.println("\t-y2\tend year");
			System.out.println("\t-m2\tend month(begin at 0=January,1=February,..)");
			System.out.println("\t-d2\tend date");
			System.out.println("\t-hh2\tend hour");
			System.out.println("\t-mm2 \tend minute");
			System.out.println("\t-ss2 \tend second");
			System.out.println("\t-ms2\tend millisecond");
			
			System.out.println("\t-wk\tdisplay working days");
			
		}
		

	}

	public static Timing workdays(Date starttime, Date endtime){

		return workdays(starttime, endtime, 0);
	}
	/**
	 * Example: Friday 09:00 to Monday 09:00 is 3 whole days containing 2 working days. So hdays =
	 * 3 - (2 - 1) = 2, and the result has day 1 and holiday 2, since 2 inclusive working days span
	 * 1 gap.
	 */
	public static Timing workdays(Date starttime, Date endtime, int holidays){

		if (starttime == null) {
			return null;
		}
		if (endtime == null) {
			return null;
		}
		
		// parse by millisecond
		long hdif = Math.abs(endtime.getTime()-starttime.getTime());
		long dd = hdif / DD;
		long ddif = hdif - dd*DD;
		long hh = ddif / HH;
		long mdif = ddif - hh*HH;
		long mm = mdif / MM;
		long sdif = mdif - mm*MM;
		long ss = sdif / 1000;
		long ms = sdif - ss*1000;
		
		long wdays = workingDays(starttime, endtime);
		long hdays = dd - (wdays > 0 ? wdays - 1 : wdays);

		dd = dd - hdays - holidays;

		return new Timing(dd, hh, mm, ss, ms, hdays);
	
	}
	
	/**
	 * Get working days (Monday to Friday) between two calendars, both ends included.
	 * 
	 * @param fromCalendar
	 * @param toCalendar
	 */
	public static long workingDays(Calendar fromCalendar, Calendar toCalendar) {
		if (fromCalendar == null) {
			return 0L;
		}
		if (toCalendar == null) {
			return 0L;
		}
		Date fromDate = fromCalendar.getTime();
		Date toDate = toCalendar.getTime();

        // The span is the number of elapsed whole days plus one, not a count of calendar dates.
        // Friday 17:00 to Monday 09:00 is 2 days 16 hours, so days is 3, the span covers Friday to
        // Sunday, and the result is 1.
        long days = 1 + (Math.abs(fromDate.getTime() - toDate.getTime()) / DD);
        // Calendar.DAY_OF_WEEK starts at 1 = SUNDAY, so stday is 0 for Sunday
        int dayofweek = fromCalendar.get(Calendar.DAY_OF_WEEK);
        int stday = dayofweek - 1;
        // The weekday is taken from the earlier of the two, so swapping the arguments changes
        // neither days nor the starting weekday.
        if (toDate.before(fromDate)) {
        	stday = toCalendar.get(Calendar.DAY_OF_WEEK) - 1; 
        }
        // stday runs from 0 (Sunday) to 6 (Saturday); start maps Monday to Friday onto 1-5, and
        // both Saturday and Sunday onto 6.
        int start = (stday == 0 ? 6 : stday);

        // Each full week adds 5. rest is the leftover days from the start day on, and weekend
        // counts the Saturdays and Sundays among them. Example, Friday to Monday: days 4, stday 5,
        // rest 4, end 8 capped to 7, weekend 2, result 0*5 + 4 - 2 = 2.
        long rest = days % 7;
        // When rest is 1, the single day's weekday decides the shift: Sunday to Thursday add 1,
        // Friday adds 0, Saturday adds 1. A Sunday alone gives end 7 and weekend 1, hence 0; a
        // Monday alone gives end 2, hence 1.
        int end = (int) (start + rest - 1 + (rest == 1 ? (stday >= 5 ? stday - 5 : 1) : 0));
        end = (end > 7 ? 7 : end);
        int weekend = 0;
        if (end > 5) {
            weekend = end - 5 - (stday == 6 ? (rest == 1 ? (start > 5 ? start - 5 : 0) : 0) : (start > 5 ? start - 5 : 0));
        }
        return (days / 7) * 5 + (days % 7 - weekend);
	}

	/**
	 * Get working days (Monday to Friday) between two dates, both ends included.
	 * 
	 * @param fromDate
	 * @param toDate
	 */
	public static long workingDays(Date fromDate, Date toDate) {
		if (fromDate == null) {
			return 0L;
		}
		if (toDate == null) {
			return 0L;
		}

		// Both calendars use the default time zone, which decides the weekday each instant falls
		// on.
		Calendar fromCalendar = Calendar.getInstance(Locale.US);
		Calendar toCalendar = Calendar.getInstance(Locale.US);
		fromCalendar.setTime(fromDate);
		toCalendar.setTime(toDate);
        return workingDays(fromCalendar, toCalendar);
	}


	void setHour(long hour) {
		this.hour = hour;
	}

	void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
	}

	void setMinute(long minute) {
		this.minute = minute;
	}

	void setSecond(long second) {
		this.second = second;
	}
	
	/**
	 * return the version string
	 *
	 */
	public String fetchVersion(){
		return super.fetchVersion() + Timing.class+"=$Revision$\n";
	}

	public long getDay() {
		return day;
	}

	public long getHoliday() {
		return holiday;
	}

	public long getHour() {
		return hour;
	}

	public long getMillisecond() {
		return millisecond;
	}

	public long getMinute() {
		return minute;
	}

	public long getSecond() {
		return second;
	}

	/**
	 * Minutes and seconds are ignored: 1 day 6 hours 59 minutes gives 1 + 6/24 = 1.25.
	 */
	public BigDecimal parseDays() {
		BigDecimal result = new BigDecimal(this.day);
		result = result.add(new BigDecimal(this.hour).divide(new BigDecimal(24), 2, BigDecimal.ROUND_HALF_UP));
		
		return result;
	}
	
	/**
	 * Seconds are folded into minutes, then minutes into hours, each step rounded half up to 2
	 * places. Example: 1 day 2 hours 30 minutes 30 seconds gives 26 + 30.50/60 = 26.51.
	 */
	public BigDecimal parseHours() {
		BigDecimal result = new BigDecimal(this.day*24l+this.hour);
		
		BigDecimal mm = new BigDecimal(this.minute);
		mm = mm.add(new BigDecimal(this.second).divide(ONE_HOUR, 2, BigDecimal.ROUND_HALF_UP));
		
		result = result.add(mm.divide(ONE_HOUR, 2, BigDecimal.ROUND_HALF_UP));
		
		return result;
	}

	public BigDecimal parseMinutes() {
		BigDecimal result = new BigDecimal(this.day*24l*60l+this.hour*60l+this.minute);
		
		// Seconds become a two-place fraction of a minute; milliseconds are ignored.
		result = result.add(new BigDecimal(this.second).divide(ONE_HOUR, 2, BigDecimal.ROUND_HALF_UP));
		return result;
	}

	public BigDecimal parseSeconds() {
		// Milliseconds are dropped, so the result is whole seconds.
		return new BigDecimal(this.day*24l*60l*60l+this.hour*60l*60l+this.minute*60l + this.second);
	}

	/**
	 * Zero-padded HH:MM:SS with no day part, so 1 day 2 hours shows as 02:00:00.
	 */
	public String serialize() {
		return ((hour>9 ? String.valueOf(hour) : "0"+hour))
			+":"+((minute>9 ? String.valueOf(minute) : "0"+minute))
			+":"+((second>9 ? String.valueOf(second) : "0"+second))
			;
	}

	/**
	 * A null dd leaves out the day; each other label is appended after its two-digit field as
	 * given.
	 */
	public String serializeTo(String dd, String hh, String mm, String ss) {
		return (dd == null ? "" : String.valueOf(day)+dd)
			+((hour>9 ? String.valueOf(hour) : "0"+hour))+hh
			+((minute>9 ? String.valueOf(minute) : "0"+minute))+mm
			+((second>9 ? String.valueOf(second) : "0"+second))+ss
			;
	}
	
	/**
	 * Unpadded, without day or milliseconds: 2 hours 5 minutes 9 seconds gives "2:5:9".
	 */
	public String toString() {
		return hour+":"+minute+":"+second;
	}

	/**
	 * Day, hour and minute appear only when above zero. Seconds always appear, and a zero gets a
	 * leading "0". With labels d, h, m, s, 1 hour 5 seconds gives "1h5s", and exactly 1 hour gives
	 * "1h00s".
	 */
	public String toString(String dd, String hh, String mm, String ss) {
		return (day > 0 ? String.valueOf(day).concat(dd) : "")
			+(hour > 0 ? String.valueOf(hour).concat(hh) : "")
			+(minute > 0 ? String.valueOf(minute).concat(mm) : "")
			+(second > 0 ? String.valueOf(second) : "0"+second)+ss
			;
	}

}
