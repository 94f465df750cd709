package edu.pritadex.commons.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility methods useful when dealing with some date and time problems.
 * 
 */
public class DateTimeUtil
{
	/** 1 s in seconds as double. */
	public final static double ONE_SECOND_DOUBLE = 1.0;
	
	/** 1 m in seconds as double. */
	public final static double ONE_MINUTE_DOUBLE = ONE_SECOND_DOUBLE * 60.0;
	
	/** 1 h in seconds as double. */
	public final static double ONE_HOUR_DOUBLE = ONE_MINUTE_DOUBLE * 60.0;
	
	/** 1 d in seconds as double. */
	public final static double ONE_DAY_DOUBLE = ONE_HOUR_DOUBLE * 24.0;

	/** 1 s in milliseconds as long. */
	public final static long ONE_SECOND_LONG = 1000;
	
	/** 1 m in milliseconds as long. */
	public final static long ONE_MINUTE_LONG = ONE_SECOND_LONG * 60;
	
	/** 1 h in milliseconds as long. */
	public final static long ONE_HOUR_LONG = ONE_MINUTE_LONG * 60;
	
	/** 1 d in milliseconds as long. */
	public final static long ONE_DAY_LONG = ONE_HOUR_LONG * 24;

	/** Timezone in UTC. */
	public final static TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

	/** Standard formatting of date (ISO). */
	public final static String FORMAT_STRING_DATE_ISO = "yyyy-MM-dd";
	
	/** Standard formatting of time. */
	public final static String FORMAT_STRING_TIME = "HH:mm:ss";

	/** Standard formatting of time with milliseconds. */
	public final static String FORMAT_STRING_TIME_HIGH_PRECISION = FORMAT_STRING_TIME + ".SSS";

	/** Standard formatting of date (legacy format). */
	public final static String FORMAT_STRING_DATE_LEGACY = "yyyy/MM/dd";

	/** Formatting for catalog of significant earthquakes. */
	public final static String FORMAT_STRING_DATE_CSS = "dd-MMM-yy";

	/** Formatting of date and time for HypoProt protocols. */
	public final static String FORMAT_STRING_HYPOPROT = "dd.MM.yyyy  <HH:mm:ss>";

	/** Formatting of date and time for HypoProt protocols, but without surrounding brackets. */
	public final static String FORMAT_STRING_HYPOPROT_NOBRACKETS = "dd.MM.yyyy HH:mm:ss";

	/**
	 * Format for a date and time as only numbers within one string, i.e.,
	 * it is only created by printing the numbers consecutively.
	 */
	public final static String FORMAT_STRING_DATETIME_ONLYNUMBERS = "yyyyMMddHHmmss";
	
	/**
	 * Dto. to {@link #FORMAT_STRING_DATETIME_ONLYNUMBERS} but with high precision millisecond part.
	 */
	public final static String FORMAT_STRING_DATETIME_ONLYNUMBERS_HIGH_PRECISION = FORMAT_STRING_DATETIME_ONLYNUMBERS + "SSS";

	/** Formatting of dates (date only). */
	private final static DateFormat FORMAT_DATE_ISO = new SimpleDateFormat(FORMAT_STRING_DATE_ISO);

	/** Formatting of time (time only). */
	private final static DateFormat FORMAT_TIME = new SimpleDateFormat(FORMAT_STRING_TIME);

	/** Formatting of time with milliseconds (time only). */
	private final static DateFormat FORMAT_TIME_HIGH_PRECISION = new SimpleDateFormat(FORMAT_STRING_TIME_HIGH_PRECISION);

	/** Formatting of dates and times (date and time). */
	public final static DateFormat FORMAT_DATETIME_ISO = new SimpleDateFormat(FORMAT_STRING_DATE_ISO + " " + FORMAT_STRING_TIME);

	/** Formatting of dates and times with milliseconds (date and time). */
	private final static DateFormat FORMAT_DATETIME_ISO_HIGH_PRECISION = new SimpleDateFormat(FORMAT_STRING_DATE_ISO + " " + FORMAT_STRING_TIME_HIGH_PRECISION);

	/** Legacy formatting of dates (date only). */
	private final static DateFormat FORMAT_DATE_LEGACY = new SimpleDateFormat(FORMAT_STRING_DATE_LEGACY);

	/** Legacy formatting of dates and times (date and time). */
	private final static DateFormat FORMAT_DATETIME_LEGACY = new SimpleDateFormat(FORMAT_STRING_DATE_LEGACY + " " + FORMAT_STRING_TIME);

	/** Formatting for the date in the catalog of significant earthquakes. */
	private final static DateFormat FORMAT_UTC_DATE_CSS = new SimpleDateFormat(FORMAT_STRING_DATE_CSS);

	/** Formatting for date and time within HypoProt. */
	private final static DateFormat FORMAT_HYPOPROT_UTC = new SimpleDateFormat(FORMAT_STRING_HYPOPROT);

	/** Formatting for date and time within HypoProt, but without brackets. */
	private final static DateFormat FORMAT_HYPOPROT_UTC_NOBRACKETS = new SimpleDateFormat(FORMAT_STRING_HYPOPROT_NOBRACKETS);

	/**
	 * Digits only, with no separators: 14 characters for a four-digit year.
	 */
	private final static DateFormat FORMAT_DATETIME_ONLYNUMBERS = new SimpleDateFormat(FORMAT_STRING_DATETIME_ONLYNUMBERS);
	
	/**
	 * Same as above with the milliseconds appended as three zero-padded digits: 17 characters for
	 * a four-digit year.
	 */
	private final static DateFormat FORMAT_DATETIME_ONLYNUMBERS_HIGH_PRECISION = new SimpleDateFormat(FORMAT_STRING_DATETIME_ONLYNUMBERS_HIGH_PRECISION);
	
	/**
	 * Formatter for date and time as one field with T separator.
	 * 
	 */
	private final static DateFormat FORMAT_DATETIME_ISO_ONE_FIELD = new SimpleDateFormat(FORMAT_STRING_DATE_ISO + "'T'" + FORMAT_STRING_TIME);
	
	/**
	 * Formatter for date and time as one field with T separator and high precision (milliseconds).
	 * 
	 */
	private final static DateFormat FORMAT_DATETIME_ISO_ONE_FIELD_HIGH_PRECISION = new SimpleDateFormat(FORMAT_STRING_DATE_ISO + "'T'" + FORMAT_STRING_TIME_HIGH_PRECISION);
	
	/**
	 * Every shared formatter is pinned to UTC here. Without this they would format and parse in
	 * the JVM default zone, and the same epoch value would print differently on different hosts.
	 */
	static
	{
		FORMAT_DATE_ISO                               .setTimeZone(TIMEZONE_UTC);
		FORMAT_TIME                                   .setTimeZone(TIMEZONE_UTC);
		FORMAT_TIME_HIGH_PRECISION                    .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ISO                           .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ISO_HIGH_PRECISION            .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATE_LEGACY                            .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_LEGACY                        .setTimeZone(TIMEZONE_UTC);
		FORMAT_UTC_DATE_CSS                           .setTimeZone(TIMEZONE_UTC);
		FORMAT_HYPOPROT_UTC                           .setTimeZone(TIMEZONE_UTC);
		FORMAT_HYPOPROT_UTC_NOBRACKETS                .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ONLYNUMBERS                   .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ONLYNUMBERS_HIGH_PRECISION    .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ISO_ONE_FIELD                 .setTimeZone(TIMEZONE_UTC);
		FORMAT_DATETIME_ISO_ONE_FIELD_HIGH_PRECISION  .setTimeZone(TIMEZONE_UTC);
	}
	
	
	/**
	 * Converts the epoch time as double seconds into epoch time as long milliseconds.
	 * 
	 * @deprecated Use {@link #convertDoubleSToLongMs(double)} instead (better name).
	 */
	@Deprecated
	public static final long doubleSecondsToLongMilliseconds(double seconds)
	{
		return convertDoubleSToLongMs(seconds);
	}

	
	/**
	 * Converts the epoch time as double seconds into epoch time as long milliseconds.
	 * 
	 */
	public static final long convertDoubleSToLongMs(double seconds)
	{
		// full seconds:
		double sFloor        = Math.floor(seconds);
		
		// Whole seconds in milliseconds: 1.2345 s gives 1000 ms here.
		long millisFromSec   = (long)Math.floor(sFloor * ((double)ONE_SECOND_LONG));
		
		// seconds - sFloor always lies in [0, 1), so this part is 0..999 even for negative input.
		// For 1.2345 s it is floor(234.5) = 234, giving 1234 ms in total. For -1.5 s, sFloor is
		// -2, so -2000 + 500 = -1500 ms. The sub-millisecond rest is always dropped towards
		// negative infinity.
		long millisFromFrac  = (long)Math.floor((seconds - sFloor) * ((double)ONE_SECOND_LONG));
		
		// sum up full seconds and fraction of seconds:
		return (millisFromSec + millisFromFrac);
	}


	/**
	 * Converts epoch time as long milliseconds into double seconds.
	 * 
	 * @deprecated Use {@link #convertLongMsToDoubleS(long)} instead (better name).
	 */
	@Deprecated
	public static final double longMillisecondsToDoubleSeconds(long millis)
	{
		return convertLongMsToDoubleS(millis);
	}
	
	/**
	 * Converts epoch time as long milliseconds into double seconds.
	 * 
	 */
	public static final double convertLongMsToDoubleS(long millis)
	{
		// Integer division truncates towards zero, so for negative input both parts are negative:
		// -1500 ms gives -1 and -500, and the result is -1.5 s.
		long fullSeconds    = millis / ONE_SECOND_LONG;
		long millisFraction = millis - (fullSeconds * ONE_SECOND_LONG) ;
		
		// Example: 1234 ms gives 1 + 0.234 = 1.234 s.
		return ((double)fullSeconds + ((double)millisFraction / ((double)ONE_SECOND_LONG)));
	}

	/**
	 * Converts epoch time as long milliseconds into double seconds and add given 
	 * seconds.
	 * 
	 */
	public static final double longMillisecondsToDoubleSeconds(long millis, double seconds)
	{
		// The first argument is in milliseconds, the second and the result are in seconds. For
		// example, 1500 ms and 0.25 s give 1.75 s.
		return convertLongMsToDoubleS(millis) + seconds;
	}

	/**
	 * Extracts the epoch time in seconds from a {@link Calendar} object.
	 * 
	 */
	public static final double calendarToEpoch(Calendar cal)
	{
		return convertLongMsToDoubleS(cal.getTimeInMillis());
	}

	/**
	 * Extracts the epoch time in seconds from a {@link Calendar} object and adds
	 * the given seconds.
	 * 
	 */
	public static final double calendarToEpoch(Calendar cal, double epochTimeIn)
	{
		// The second argument is added as an offset in seconds, not taken as an epoch time.
		return longMillisecondsToDoubleSeconds(cal.getTimeInMillis(), epochTimeIn);
	}

	/**
	 * Converts epoch time as double seconds into a {@link Calendar} object
	 * using a default ctor (time is set to current time and then the epochTimeIn 
	 * sets the epoch time value).
	 * 
	 */
	public static final Calendar epochToCalendar(double epochTimeIn)
	{
		// A default calendar starts at the current time; both the zone and the time are replaced
		// before it is returned.
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TIMEZONE_UTC);
		
		return epochToCalendar(epochTimeIn, cal);
	}
	

	/**
	 * Converts epoch time as double seconds into a {@link Calendar} object
	 * that is passed to this function.
	 * 
	 */
	public static final Calendar epochToCalendar(double epochTimeIn, Calendar calIn)
	{
		// The passed calendar itself is modified and returned, so the caller's object changes.
		Calendar cal = calIn;

		// Any zone the caller set is overwritten, so the field values read afterwards (day, hour)
		// are UTC.
		cal.setTimeZone(TIMEZONE_UTC);

		// Set epoch time value:
		long ms = convertDoubleSToLongMs(epochTimeIn);
		// Sub-millisecond parts of the double are floored away by the conversion.
		cal.setTimeInMillis(ms);
		
		// Forces the calendar fields to be computed from the time value.
		cal.get(Calendar.DAY_OF_MONTH); 
		
		return cal;
	}

	/**
	 * Converts epoch time as long milliseconds into a {@link Calendar} object
	 * using a default ctor (time is set to current time and then the epochTimeIn 
	 * sets the epoch time value).
	 * 
	 */
	public static final Calendar epochLongToCalendar(long epochTimeIn)
	{
		// The zone is not set here because the overload below forces UTC.
		return epochLongToCalendar(epochTimeIn, new GregorianCalendar());
	}

	/**
	 * Converts epoch time as long milliseconds into a {@link Calendar} object
	 * that is passed to this function.
	 * 
	 */
	public static final Calendar epochLongToCalendar(long epochTimeIn, Calendar calIn)
	{
		Calendar cal = calIn;

		// Any zone the caller set is overwritten, so the field values read afterwards are UTC.
		cal.setTimeZone(TIMEZONE_UTC);

		// Set epoch time value:
		cal.setTimeInMillis(epochTimeIn);
		
		// Forces the calendar fields to be computed from the time value.
		cal.get(Calendar.DAY_OF_MONTH); 
		
		// Returns the same calendar instance that was passed in.
		return cal;
	}
	
	/**
	 * Formats epoch time as long milliseconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO}.
	 * 
	 */
	public static final synchronized String formatDateISO(long epochTimeIn)
	{
		// The long is boxed to a Long, which SimpleDateFormat accepts as epoch milliseconds.
		return FORMAT_DATE_ISO.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_ISO}.
	 * 
	 */
	public static final synchronized String formatDateISO(Calendar cal)
	{
		// Only the calendar's instant is used. Its own zone is ignored and the output is always
		// UTC.
		return FORMAT_DATE_ISO.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO}.
	 * 
	 */
	public static final synchronized String formatDateISO(double epochTimeIn)
	{
		// The double seconds are floored to milliseconds first, so a value just before midnight
		// UTC still gives the earlier date.
		return FORMAT_DATE_ISO.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatTime(long epochTimeIn)
	{
		return FORMAT_TIME.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a time string using
	 * the standard pattern, see {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatTime(Calendar cal)
	{
		return FORMAT_TIME.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatTime(double epochTimeIn)
	{
		return FORMAT_TIME.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatTimeHighPrecision(long epochTimeIn)
	{
		return FORMAT_TIME_HIGH_PRECISION.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a time string using
	 * the standard pattern, see {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatTimeHighPrecision(Calendar cal)
	{
		return FORMAT_TIME_HIGH_PRECISION.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatTimeHighPrecision(double epochTimeIn)
	{
		// The milliseconds are floored, not rounded: 0.9999 s prints as 00:00:00.999.
		return FORMAT_TIME_HIGH_PRECISION.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatDateTimeISO(long epochTimeIn)
	{
		return FORMAT_DATETIME_ISO.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date and time string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatDateTimeISO(Calendar cal)
	{
		return FORMAT_DATETIME_ISO.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and  
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 */
	public static final synchronized String formatDateTimeISO(double epochTimeIn)
	{
		// Seconds are floored to milliseconds, and the millisecond part is then dropped by the
		// pattern.
		return FORMAT_DATETIME_ISO.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatDateTimeISOHighPrecision(long epochTimeIn)
	{
		return FORMAT_DATETIME_ISO_HIGH_PRECISION.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date and time string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatDateTimeISOHighPrecision(Calendar cal)
	{
		return FORMAT_DATETIME_ISO_HIGH_PRECISION.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION}.
	 * 
	 */
	public static final synchronized String formatDateTimeISOHighPrecision(double epochTimeIn)
	{
		return FORMAT_DATETIME_ISO_HIGH_PRECISION.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY}.
	 * 
	 * @deprecated Use {@link #formatDateISO(long)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateLegacy(long epochTimeIn)
	{
		return FORMAT_DATE_LEGACY.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY}.
	 * 
	 * @deprecated Use {@link #formatDateISO(Calendar)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateLegacy(Calendar cal)
	{
		return FORMAT_DATE_LEGACY.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY}.
	 * 
	 * @deprecated Use {@link #formatDateISO(double)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateLegacy(double epochTimeIn)
	{
		return FORMAT_DATE_LEGACY.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY} and 
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 * @deprecated Use {@link #formatDateTimeISO(long)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateTimeLegacy(long epochTimeIn)
	{
		return FORMAT_DATETIME_LEGACY.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date and time string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY} and 
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 * @deprecated Use {@link #formatDateTimeISO(Calendar)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateTimeLegacy(Calendar cal)
	{
		return FORMAT_DATETIME_LEGACY.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_LEGACY} and  
	 * {@link #FORMAT_STRING_TIME}.
	 * 
	 * @deprecated Use {@link #formatDateTimeISO(double)} instead.
	 * 
	 */
	@Deprecated
	public static final synchronized String formatDateTimeLegacy(double epochTimeIn)
	{
		return FORMAT_DATETIME_LEGACY.format(convertDoubleSToLongMs(epochTimeIn));
	}

	/**
	 * Formats epoch time as long milliseconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_UTC_DATE_CSS}.
	 * 
	 */
	public static final synchronized String formatDateCSS(long epochTimeIn)
	{
		// MMM yields a mixed-case month abbreviation in the default locale. The upper-casing
		// turns, e.g., Jan into JAN.
		return FORMAT_UTC_DATE_CSS.format(epochTimeIn).toUpperCase();
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date string using
	 * the standard pattern, see {@link #FORMAT_UTC_DATE_CSS}.
	 * 
	 */
	public static final synchronized String formatDateCSS(Calendar cal)
	{
		return FORMAT_UTC_DATE_CSS.format(cal.getTimeInMillis()).toUpperCase();
	}

	/**
	 * Formats epoch time as double seconds into a date string using the 
	 * standard pattern, see {@link #FORMAT_UTC_DATE_CSS}.
	 * 
	 */
	public static final synchronized String formatDateCSS(double epochTimeIn)
	{
		// Same rules as the long variant, after flooring the seconds to milliseconds.
		return (FORMAT_UTC_DATE_CSS.format(convertDoubleSToLongMs(epochTimeIn))).toUpperCase();
	}


	/**
	 * Formats epoch time UTC as long milliseconds into a date and time string using the 
	 * pattern {@link #FORMAT_STRING_HYPOPROT}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProt(long epochTimeUTCIn)
	{
		// Output has two spaces before the time and angle brackets around it. The parser below
		// reads only the form without brackets.
		return FORMAT_HYPOPROT_UTC.format(epochTimeUTCIn);
	}

	/**
	 * Formats epoch time UTC as a {@link Calendar} object into a date and time string using
	 * the pattern {@link #FORMAT_STRING_HYPOPROT}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProt(Calendar calUTC)
	{
		return FORMAT_HYPOPROT_UTC.format(calUTC.getTimeInMillis());
	}

	/**
	 * Formats epoch time UTC as double seconds into a date and time string using the 
	 * pattern {@link #FORMAT_STRING_HYPOPROT}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProt(double epochTimeUTCIn)
	{
		return FORMAT_HYPOPROT_UTC.format(convertDoubleSToLongMs(epochTimeUTCIn));
	}

	/**
	 * Formats epoch time UTC as long milliseconds into a date and time string using the 
	 * pattern {@link #FORMAT_STRING_HYPOPROT_NOBRACKETS}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProtNoBrackets(long epochTimeUTCIn)
	{
		// Single space and no brackets: this is the pattern that parseDateTimeHypoProt reads.
		return FORMAT_HYPOPROT_UTC_NOBRACKETS.format(epochTimeUTCIn);
	}

	/**
	 * Formats epoch time UTC as a {@link Calendar} object into a date and time string using
	 * the pattern {@link #FORMAT_STRING_HYPOPROT_NOBRACKETS}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProtNoBrackets(Calendar calUTC)
	{
		return FORMAT_HYPOPROT_UTC_NOBRACKETS.format(calUTC.getTimeInMillis());
	}

	/**
	 * Formats epoch time UTC as double seconds into a date and time string using the 
	 * pattern {@link #FORMAT_STRING_HYPOPROT_NOBRACKETS}.
	 * 
	 */
	public static final synchronized String formatDateTimeUTCHypoProtNoBrackets(double epochTimeUTCIn)
	{
		return FORMAT_HYPOPROT_UTC_NOBRACKETS.format(convertDoubleSToLongMs(epochTimeUTCIn));
	}
	
	
	/**
	 * Formats epoch time as long milliseconds into a date string like ["yyyyMMddHHmmss"].
	 */
	public static final synchronized String formatDateTimeOnlynumbers(long epochTimeIn)
	{
		return FORMAT_DATETIME_ONLYNUMBERS.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date string like ["yyyyMMddHHmmss"].
	 */
	public static final synchronized String formatDateTimeOnlynumbers(Calendar cal)
	{
		return FORMAT_DATETIME_ONLYNUMBERS.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date string like ["yyyyMMddHHmmss"].
	 */
	public static final synchronized String formatDateTimeOnlynumbers(double epochTimeIn)
	{
		return FORMAT_DATETIME_ONLYNUMBERS.format(convertDoubleSToLongMs(epochTimeIn));
	}
	

	/**
	 * Formats epoch time as long milliseconds into a date string like ["yyyyMMddHHmmssSSS"].
	 */
	public static final synchronized String formatDateTimeOnlynumbersHighPrecision(long epochTimeIn)
	{
		return FORMAT_DATETIME_ONLYNUMBERS_HIGH_PRECISION.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date string like ["yyyyMMddHHmmssSSS"].
	 */
	public static final synchronized String formatDateTimeOnlynumbersHighPrecision(Calendar cal)
	{
		return FORMAT_DATETIME_ONLYNUMBERS_HIGH_PRECISION.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date string like ["yyyyMMddHHmmssSSS"].
	 */
	public static final synchronized String formatDateTimeOnlynumbersHighPrecision(double epochTimeIn)
	{
		return FORMAT_DATETIME_ONLYNUMBERS_HIGH_PRECISION.format(convertDoubleSToLongMs(epochTimeIn));
	}
	

	
	/**
	 * Formats epoch time as long milliseconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME} + as one field connected by T.
	 * 
	 * @param epochTimeIn Epoch time in milliseconds.
	 */
	public static final synchronized String formatDateTimeISOOneField(long epochTimeIn)
	{
		// The T is a quoted literal in the pattern. The output has no zone designator even though
		// it is UTC.
		return FORMAT_DATETIME_ISO_ONE_FIELD.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date and time string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME} + as one field connected by T.
	 * 
	 * @param cal Epoch time as calendar object.
	 */
	public static final synchronized String formatDateTimeISOOneField(Calendar cal)
	{
		return FORMAT_DATETIME_ISO_ONE_FIELD.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and  
	 * {@link #FORMAT_STRING_TIME} + as one field connected by T.
	 * 
	 * @param epochTimeIn Epoch time in seconds.
	 */
	public static final synchronized String formatDateTimeISOOneField(double epochTimeIn)
	{
		return FORMAT_DATETIME_ISO_ONE_FIELD.format(convertDoubleSToLongMs(epochTimeIn));
	}
	
	
	/**
	 * Formats epoch time as long milliseconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION} + as one field connected by T.
	 * 
	 * @param epochTimeIn Epoch time in milliseconds.
	 */
	public static final synchronized String formatDateTimeISOOneFieldHighPrecision(long epochTimeIn)
	{
		// Same as the one-field form above with .SSS milliseconds appended, still without a zone
		// designator.
		return FORMAT_DATETIME_ISO_ONE_FIELD_HIGH_PRECISION.format(epochTimeIn);
	}

	/**
	 * Formats epoch time as a {@link Calendar} object into a date and time string using
	 * the standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION} + as one field connected by T.
	 * 
	 * @param cal Epoch time as calendar object.
	 */
	public static final synchronized String formatDateTimeISOOneFieldHighPrecision(Calendar cal)
	{
		return FORMAT_DATETIME_ISO_ONE_FIELD_HIGH_PRECISION.format(cal.getTimeInMillis());
	}

	/**
	 * Formats epoch time as double seconds into a date and time string using the 
	 * standard pattern, see {@link #FORMAT_STRING_DATE_ISO} and 
	 * {@link #FORMAT_STRING_TIME_HIGH_PRECISION} + as one field connected by T.
	 * 
	 * @param epochTimeIn Epoch time in seconds.
	 */
	public static final synchronized String formatDateTimeISOOneFieldHighPrecision(double epochTimeIn)
	{
		return FORMAT_DATETIME_ISO_ONE_FIELD_HIGH_PRECISION.format(convertDoubleSToLongMs(epochTimeIn));
	}
	


	
	/**
	 * Parses a string with a time stamp. Extracts the epoch time.  
	 * These formats for date and time of events are accepted:
	 * 
	 * 1) ISO with milliseconds.
	 * 2) ISO.
	 * 3) Legacy format.
	 * 4) Epoch time in seconds (as double).
	 * 
	 * @param text Time stamp string.
	 * @return The Calendar instance with the date and time.
	 * @throws ParseException in case of error parsing the string.
	 */
	public static final synchronized Calendar parseDateTime(String text) throws java.text.ParseException
	{
		// A null cal marks "not parsed yet" between the attempts below.
		Calendar cal = null;
		
		// firstly parse as ISO date with milliseconds, since the plain ISO pattern would stop
		// before them
		ParseException exc = null;
		
		// A null text makes replaceAll throw a NullPointerException, which is not caught here.
		try	
		{
			// create new calendar instance:
			cal = new GregorianCalendar(TIMEZONE_UTC);
			
			// A 'T' separator between date and time is replaced by a space.
			String text2 = text.replaceAll("[tT]", " ");
			
			// parse:
			cal.setTime(FORMAT_DATETIME_ISO_HIGH_PRECISION.parse(text2));
		}
		catch (ParseException e) 
		{
			exc = e;
			// The new calendar was already assigned before the parse failed. Resetting it to null
			// is what lets the next attempt run.
			cal = null;
		}
		
		// secondly parse as ISO date
		if (cal == null)
		{
			// The T replacement is repeated because each attempt starts again from the original
			// text.
			try	
			{
				// create new calendar instance:
				cal = new GregorianCalendar(TIMEZONE_UTC);
				
				// A 'T' separator between date and time is replaced by a space.
				String text2 = text.replaceAll("[tT]", " ");
				
				// parse:
				cal.setTime(FORMAT_DATETIME_ISO.parse(text2));
			}
			catch (ParseException e) 
			{
				// This exception overwrites the one from the first attempt and is the one thrown
				// if nothing parses.
				exc = e;
				cal = null;
			}
		}
		
		// thirdly parse as legacy date
		if (cal == null)
		{
			// The legacy pattern uses slashes and sees the original text, without the T
			// replacement.
			try	
			{
				// create new calendar instance:
				cal = new GregorianCalendar(TIMEZONE_UTC);
				
				// parse:
				cal.setTime(FORMAT_DATETIME_LEGACY.parse(text));
			}
			catch (ParseException e) 
			{
				// This exception is discarded. Only the ISO attempts feed exc.
				cal = null;
			}
		}
		
		// parse as epoch time:
		if (cal == null)
		{
			// Last resort: the whole text as decimal epoch seconds, e.g. "1.5" gives 1500 ms.
			try	
			{
				// create new calendar instance:
				cal = new GregorianCalendar(TIMEZONE_UTC);
				
				// parse:
				long millis= (long)(1e3 * Double.valueOf(text));
				// The cast truncates towards zero, unlike convertDoubleSToLongMs, which floors.
				cal.setTimeInMillis(millis);
			}
			catch (NumberFormatException e) 
			{
				// Any text that is not a number falls through to the throw below.
				cal = null;
			}
		}

		
		// raise ParseException if not parsed:
		if (cal == null)
		{
			// exc is non-null here because reaching this point requires both ISO attempts to have
			// failed, and each sets exc.
			throw exc;
		}
		
		return cal;
	}
	
	/**
	 * Parses a string with a time stamp. Extracts the epoch time.  
	 * Format is {@link #FORMAT_STRING_HYPOPROT_NOBRACKETS}.
	 * 
	 * @param text Time stamp string.
	 * @return The Calendar instance with the date and time.
	 * @throws ParseException in case of error parsing the string.
	 */
	public static final synchronized Calendar parseDateTimeHypoProt(String text) throws java.text.ParseException
	{
		// init:
		Calendar cal = new GregorianCalendar(TIMEZONE_UTC);
		
		// parse:
		cal.setTime(FORMAT_HYPOPROT_UTC_NOBRACKETS.parse(text));
		
		// The calendar is in UTC. A ParseException from the formatter propagates unchanged.
		return cal;
	}

	/**
	 * Returns an increment in milliseconds for the given time range in milliseconds.
	 * 
	 * The returned increment depends on the given input time range and has increasing values,
	 * so the functions returns always values that increase with increasing time input.
	 * There is no input time range that returns negative increment or 0 increments.
	 * 
	 * @param timeMillis Time in milliseconds.
	 * @return Increment in milliseconds.
	 * 
	 * @deprecated Use {@link #incrementMs(long)} instead (better name).
	 */
	@Deprecated
	public static final long determineIncermentMilliSeconds(long timeMillis)
	{
		return incrementMs(timeMillis);
	}

	/**
	 * Returns an increment in milliseconds for the given time range in milliseconds.
	 * 
	 * The returned increment depends on the given input time range and has increasing values,
	 * so the functions returns always values that increase with increasing time input.
	 * There is no input time range that returns negative increment or 0 increments.
	 * 
	 * @param timeMillis Time in milliseconds.
	 * @return Increment in milliseconds.
	 */
	public static final long incrementMs(long timeMillis)
	{
		// Every branch below overwrites this value, so it only matters as a declared default.
		long increment = 1000;

		// Zero and negative ranges also land here and get 1 s, so the result is never below 1000
		// ms.
		if (timeMillis <= 1000)
		{
			increment = 1000;
		}
		else if (timeMillis <= 2000)
		{
			increment = 2000;
		}
		else if (timeMillis <= 5000)
		{
			increment = 5000;
		}
		else if (timeMillis <= 12 * 1000)
		{
			// Inputs from 5001 to 12000 ms map to 10 s, so the step may be smaller than the range
			// here.
			increment = 10 * 1000;
		}
		else if (timeMillis <= 30 * 1000)
		{
			increment = 30 * 1000;
		}
		else if (timeMillis <= 60 * 1000)
		{
			increment = 1 * 60 * 1000;
		}
		else if (timeMillis <= 2 * 60 * 1000)
		{
			increment = 2 * 60 * 1000;
		}
		else if (timeMillis <= 5 * 60 * 1000)
		{
			increment = 5 * 60 * 1000;
		}
		else if (timeMillis <= 10 * 60 * 1000)
		{
			increment = 10 * 60 * 1000;
		}
		else if (timeMillis <= 20 * 60 * 1000)
		{
			increment = 20 * 60 * 1000;
		}
		else if (timeMillis <= 60 * 60 * 1000)
		{
			increment = 60 * 60 * 1000;
		}
		else if (timeMillis <= 2 * 60 * 60 * 1000)
		{
			increment = 2 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 4 * 60 * 60 * 1000)
		{
			increment = 4 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 8 * 60 * 60 * 1000)
		{
			increment = 8 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 24 * 60 * 60 * 1000)
		{
			increment = 24 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 2 * 24 * 60 * 60 * 1000)
		{
			increment = 2 * 24 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 5 * 24 * 60 * 60 * 1000)
		{
			increment = 5 * 24 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 10 * 24 * 60 * 60 * 1000)
		{
			// The largest int expression: 10 d is 864,000,000 ms, still below Integer.MAX_VALUE of
			// 2,147,483,647.
			increment = 10 * 24 * 60 * 60 * 1000;
		}
		else if (timeMillis <= 30l * 24l * 60l * 60l * 1000l)
		{
			// From here on the long suffixes are needed. 30 d is 2,592,000,000 ms, which would
			// overflow int arithmetic.
			increment = 30l * 24l * 60l * 60l * 1000l;
		}
		else if (timeMillis <= 60l * 24l * 60l * 60l * 1000l)
		{
			increment = 60l * 24l * 60l * 60l * 1000l;
		}
		else if (timeMillis <= 120l * 24l * 60l * 60l * 1000l)
		{
			increment = 120l * 24l * 60l * 60l * 1000l;
		}
		else if (timeMillis <= 240l * 24l * 60l * 60l * 1000l)
		{
			increment = 240l * 24l * 60l * 60l * 1000l;
		}
		else 
		{
			// 480 d (max.)
			increment = 480l * 24l * 60l * 60l * 1000l;
		}

		// Example: 90,000 ms (90 s) falls in the "2 min" range and gives 120,000 ms.
		return increment;
	}

	/**
	 * Returns an increment in seconds for the given time range in seconds.
	 * 
	 * The returned increment depends on the given input time range and has increasing values,
	 * so the functions returns always values that increase with increasing time input.
	 * There is no input time range that returns negative increment or 0 increments.
	 * 
	 * @param seconds Time in seconds.
	 * @return Increment in seconds.
	 * 
	 * @deprecated Use {@link #incrementS(double)} instead (better name).
	 * 
	 * @see #incrementMs(long)
	 */
	@Deprecated
	public static final double determineIncerment(double seconds)
	{
		return incrementS(seconds);
	}

	/**
	 * Returns an increment in seconds for the given time range in seconds.
	 * 
	 * The returned increment depends on the given input time range and has increasing values,
	 * so the functions returns always values that increase with increasing time input.
	 * There is no input time range that returns negative increment or 0 increments.
	 * 
	 * @param seconds Time in seconds.
	 * @return Increment in seconds.
	 * 
	 * @see #incrementMs(long)
	 */
	public static final double incrementS(double seconds)
	{
		// convert to milliseconds:
		long millisLong = convertDoubleSToLongMs(seconds);
		
		// determine increment in milliseconds:
		long incrementMillis = incrementMs(millisLong);
		
		// convert to double seconds:
		double incrementSeconds = convertLongMsToDoubleS(incrementMillis);
		
		// Round trip through milliseconds: 90.0 s becomes 90000 ms, then 120000 ms, then 120.0 s.
		// Any sub-millisecond part of the input is floored away first.
		return incrementSeconds;
	}

	/**
	 * @return the current time in milliseconds as a {@code long} epoch value.
	 */
	public static long nowMs()
	{
		final Instant instant = Instant.now();
		
		// Truncates to whole milliseconds; any finer resolution of the clock is lost.
		final long epochMilli = instant.toEpochMilli();
		
		return epochMilli;
	}
}
