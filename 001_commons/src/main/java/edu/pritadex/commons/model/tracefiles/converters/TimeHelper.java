package edu.pritadex.commons.model.tracefiles.converters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers for UTC epoch seconds held as double: conversion to and from milliseconds and
 * Calendar, formatting, and rounding to fixed increments.
 */
public class TimeHelper
{

    public static final double ONE_SECOND_DOUBLE = 1.0d;

    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

    /** hours:minutes:seconds */
    private static final String FORMAT_STRING_TIME = "HH:mm:ss";
    /** hours:minutes:seconds.millis */
    private static final String FORMAT_STRING_TIME_HIGH_PRECISION = "HH:mm:ss.SSS";

    /**
     * The formatting methods share these formatters and the calendars below. Each epoch-based call
     * overwrites the time of a shared calendar instead of creating a new one.
     */
    private static final DateFormat FORMAT_UTC_TIME_HIGH_PRECISION = new SimpleDateFormat(
            FORMAT_STRING_TIME_HIGH_PRECISION);

    private static final DateFormat FORMAT_UTC_TIME = new SimpleDateFormat(FORMAT_STRING_TIME);

    /** Local date format */
    private static final DateFormat FORMAT_UTC_DATE = DateFormat.getDateInstance(DateFormat.SHORT);

    static {
        FORMAT_UTC_TIME_HIGH_PRECISION.setTimeZone(TIMEZONE_UTC);
        FORMAT_UTC_TIME.setTimeZone(TIMEZONE_UTC);
        // The short date pattern comes from the default locale; only the zone is fixed to UTC. The
        // '27.12.2012' form therefore holds only for some locales.
        FORMAT_UTC_DATE.setTimeZone(TIMEZONE_UTC);
    }

    /**
     * Do not use this to create new calendars!
     */
    private static final Calendar TMP_CALENDAR_UTC_TIME = new GregorianCalendar(TIMEZONE_UTC);

    /**
     * Do not use this to create new calendars!
     */
    private static final Calendar TMP_CALENDAR_UTC_DATE = new GregorianCalendar(TIMEZONE_UTC);

    /**
     * Do not use this to create new calendars!
     */
    private static final Calendar TMP_CALENDAR_UTC_DATETIME = new GregorianCalendar(TIMEZONE_UTC);

    //
    // double and long conversions
    //
    /**
     * @param seconds
     * @return the given seconds represented as long milliseconds (without any
     *         rounding!).
     */
    public static final long doubleSecondsToLongMilliseconds(double seconds)
    {
        // Both parts are cut, not rounded. Examples: 1.9999 s -> 1000 + 999 = 1999 ms; -1.5 s ->
        // -2000 + 500 = -1500 ms.
        final double secondsBeforeDot = Math.floor(seconds);
        final long longSeconds = (long) Math.floor(secondsBeforeDot * 1000);
        final double secondsAfterDot = seconds - secondsBeforeDot;
        final long longMilliseconds = (long) Math.floor(secondsAfterDot * 1000);

        return longSeconds + longMilliseconds;
    }

    /**
     * @param milliseconds
     * @return the milliseconds represented as epoch seconds.
     */
    public static final double longMillisecondsToDoubleSeconds(long milliseconds)
    {
        // Integer division truncates toward zero. Examples: 1234567 -> 1234 + 0.567; -1500 -> -1 +
        // -0.5 = -1.5.
        final long seconds = milliseconds / 1000;
        final double finalSeconds = seconds + (((double) (milliseconds - seconds * 1000)) / 1000);
        return finalSeconds;
    }

    /**
     * @param milliseconds
     * @return the milliseconds represented as epoch seconds, plus
     *         firstEpochSeconds.
     */
    public static final double longMillisecondsToDoubleSeconds(long milliseconds, double firstEpochSeconds)
    {
        return longMillisecondsToDoubleSeconds(milliseconds) + firstEpochSeconds;
    }

    //
    // epoch seconds <--> Calendar conversions
    //
    /**
     * @param calendar
     * @return the UTC epoch seconds value for the given Calendar.
     */
    public static final double calendarToEpoch(Calendar calendar)
    {
        return longMillisecondsToDoubleSeconds(calendar.getTimeInMillis());
    }

    /**
     * @param calendar
     * @return the UTC epoch seconds value for the given Calendar, plus
     *         firstEpochSeconds.
     */
    public static final double calendarToEpoch(Calendar calendar, double firstEpochSeconds)
    {
        return longMillisecondsToDoubleSeconds(calendar.getTimeInMillis(), firstEpochSeconds);
    }

    /**
     * Converts the given UTC epoch seconds to a new Calendar. No object reuse of
     * Calendars!
     * 
     * @param epochSeconds
     * @return the new calendar.
     */
    public static final Calendar epochToCalendar(double epochSeconds)
    {
        // A new GregorianCalendar starts in the default zone; the overload switches it to UTC
        // before setting the time.
        return epochToCalendar(epochSeconds, new GregorianCalendar());
    }

    /**
     * @param epochSeconds
     * @param calendar
     *            is set to UTC and to the given epoch.
     * @return the given calendar.
     */
    public static final Calendar epochToCalendar(double epochSeconds, Calendar calendar)
    {
        Calendar c = calendar;
        c.setTimeZone(TIMEZONE_UTC);
        c.setTimeInMillis(doubleSecondsToLongMilliseconds(epochSeconds));
        // forces the calendar fields to be computed
        c.get(Calendar.DAY_OF_MONTH);
        return c;
    }

    /**
     * @param calendar
     * @return Date string in UT: hours:minutes:seconds.millis (le:'HH:mm:ss.SSS').
     */
    public static synchronized final String formatTimeHighPrecisonUTC(Calendar calendar)
    {
        return FORMAT_UTC_TIME_HIGH_PRECISION.format(calendar.getTime());
    }

    /**
     * @param epochSeconds
     * @return Date string in UT: hours:minutes:seconds.millis (le:'HH:mm:ss.SSS').
     */
    public static synchronized final String formatTimeHighPrecisonUTC(double epochSeconds)
    {
        // Reuses TMP_CALENDAR_UTC_TIME, so its time changes with every call.
        return formatTimeHighPrecisonUTC(epochToCalendar(epochSeconds, TMP_CALENDAR_UTC_TIME));
    }

    /**
     * @param calendar
     * @return Date string in UT, le: 'HH:mm:ss'.
     */
    public static synchronized final String formatTimeUTC(Calendar calendar)
    {
        return FORMAT_UTC_TIME.format(calendar.getTime());
    }

    /**
     * @param epochSeconds
     * @return Date string in UT, le: 'HH:mm:ss'.
     */
    public static synchronized final String formatTimeUTC(double epochSeconds)
    {
        return formatTimeUTC(epochToCalendar(epochSeconds, TMP_CALENDAR_UTC_TIME));
    }

    /**
     * @param calendar
     * @return Date string in UT. le: '27.12.2012'.
     */
    public static synchronized final String formatDateUTC(Calendar calendar)
    {
        return FORMAT_UTC_DATE.format(calendar.getTime());
    }

    /**
     * @param epochSeconds
     * @return Date string in UT. le: '27.12.2012'.
     */
    public static synchronized final String formatDateUTC(double epochSeconds)
    {
        return formatDateUTC(epochToCalendar(epochSeconds, TMP_CALENDAR_UTC_DATE));
    }

    /**
     * @param calendar
     * @return Date string in UT. le: '27.12.2012 HH:mm:ss'
     */
    public static synchronized final String formatDateTimeUTC(Calendar calendar)
    {
        Date d = calendar.getTime();
        StringBuffer format = new StringBuffer(FORMAT_UTC_DATE.format(d));
        format.append(" ");
        format.append(FORMAT_UTC_TIME.format(d));
        return format.toString();
    }

    /**
     * @param epochSeconds
     * @return Date string in UT. le: '27.12.2012 HH:mm:ss'.
     * @see #formatDateTimeUTC(Calendar)
     */
    public static synchronized final String formatDateTimeUTC(double epochSeconds)
    {
        return formatDateTimeUTC(epochToCalendar(epochSeconds, TMP_CALENDAR_UTC_DATETIME));
    }

    //
    // TIME/DATE rounding
    //
    /**
     * Determines and returns the seconds of the next increment.
     * 
     * @param seconds
     * @return an increment between 1 second and 480 days.
     */
    public static final double determineIncerment(double seconds)
    {
        // Returns the first step of the ladder from 1 s to 480 days whose bound the value does not
        // exceed, e.g. 45 -> 60 and 3601 -> 7200. Values above 5 and up to 12 map to 10, so the
        // step can be smaller than the input (11 -> 10). Zero or negative input gives 1. NaN fails
        // every test and gives 480 days.
        final double incrementInSeconds;

        if (seconds <= 1) {
            incrementInSeconds = 1;// 1 seconds
        }
        else if (seconds <= 2) {
            incrementInSeconds = 2;// 2 seconds
        }
        else if (seconds <= 5) {
            incrementInSeconds = 5;// 5 seconds
        }
        else if (seconds <= 12) {
            incrementInSeconds = 10;// 10 seconds
        }
        else if (seconds <= 30) {
            incrementInSeconds = 30;// 30 seconds
        }
        else if (seconds <= 60) {
            incrementInSeconds = 60;// 60 seconds, 1 minute
        }
        else if (seconds <= (60 * 2)) {
            incrementInSeconds = 60 * 2;// 2 minutes
        }
        else if (seconds <= (60 * 5)) {
            incrementInSeconds = 60 * 5;// 5 minutes
        }
        else if (seconds <= (60 * 10)) {
            incrementInSeconds = 60 * 10;// 10 minutes
        }
        else if (seconds <= (60 * 20)) {
            incrementInSeconds = 60 * 20;// 20 minutes
        }
        else if (seconds <= (3600)) {
            incrementInSeconds = 3600;// 60 minutes, 1 hour
        }
        else if (seconds <= (3600 * 2)) {
            incrementInSeconds = 3600 * 2;// 2 hour
        }
        else if (seconds <= (3600 * 4)) {
            incrementInSeconds = 3600 * 4;// 4 hours
        }
        else if (seconds <= (3600 * 8)) {
            incrementInSeconds = 3600 * 8;// 8 hours
        }
        else if (seconds <= (3600 * 24)) {
            incrementInSeconds = 3600 * 24;// 24 hours, 1 day
        }
        else if (seconds <= (3600 * 24 * 2)) {
            incrementInSeconds = 3600 * 24 * 2; // 2 days
        }
        else if (seconds <= (3600 * 24 * 5)) {
            incrementInSeconds = 3600 * 24 * 5; // 5 days
        }
        else if (seconds <= (3600 * 24 * 10)) {
            incrementInSeconds = 3600 * 24 * 10; // 10 days
        }
        else if (seconds <= (3600 * 24 * 30)) {
            incrementInSeconds = 3600 * 24 * 30; // 30 days
        }
        else if (seconds <= (3600 * 24 * 60)) {
            incrementInSeconds = 3600 * 24 * 60; // 60 days
        }
        else if (seconds <= (3600 * 24 * 120)) {
            incrementInSeconds = 3600 * 24 * 120; // 120 days
        }
        else if (seconds <= (3600 * 24 * 240)) {
            incrementInSeconds = 3600 * 24 * 240; // 240 days
        }
        else {
            incrementInSeconds = (3600 * 24) * 480;// 480 days
        }

        return incrementInSeconds;
    }

    /**
     * @param epochSeconds
     * @param incrementInSeconds
     * @return the first smaller timestamp in UTC epoch sample. If
     *         epochSeconds==floor(epochSeconds,incrementInSeconds) than
     *         epochSeconds is returned.
     */
    public static final double floor(double epochSeconds, double incrementInSeconds)
    {
        // Examples: floor(125, 60) = 120 and floor(-5, 60) = -60. An increment of 0 gives NaN.
        double floored = Math.floor(epochSeconds / incrementInSeconds) * incrementInSeconds;
        return floored;
    }

    /**
     * @param epochSeconds
     * @param incrementInSeconds
     * @return the first bigger timestamp in UTC epoch seconds or
     *         epochSeconds is returned.
     */
    public static final double ceil(double epochSeconds, double incrementInSeconds)
    {
        double flooredToNewTimeSlot = floor(epochSeconds, incrementInSeconds);
        // Exact multiples are returned unchanged: ceil(120, 60) = 120, while ceil(125, 60) = 180.
        if (epochSeconds != flooredToNewTimeSlot) {
            return flooredToNewTimeSlot + incrementInSeconds;
        }
        else {
            return flooredToNewTimeSlot;
        }
    }

}
