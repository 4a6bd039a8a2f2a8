/*
 * Calendar and Date helpers that round or truncate times to minute intervals, clear the time of
 * day, move a wall-clock date or minute between the default zone and UTC, count whole UTC days,
 * and URL-encode dates through DateSerializer. Most methods build a fresh Calendar in the default
 * zone, so results depend on the JVM's default time zone. clearTimeOfDay is the one method that
 * changes its argument; the others leave inputs untouched and return new objects.
 */
package com.brivitra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils2 {

    /**
     * Rounds up to the next multiple of interval on a copy: minute 7 with interval 15 has
     * remainder 7, so 8 minutes are added to reach 15; minute 52 reaches 60, which rolls into the
     * next hour.
     */
    public static Calendar roundMinuteInterval(Calendar calendar, int interval) {
        if (interval < 1 || interval > 59) {
            throw new IllegalArgumentException("Minute rounding interval must be between 0 and 59.");
        }
        Calendar result = copyCalendar(calendar);
        int remainder = result.get(Calendar.MINUTE) % interval;
        if (remainder != 0) {
            result.add(Calendar.MINUTE, interval - remainder);
        }
        return result;
    }

    public static void clearTimeOfDay(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Keeps the local calendar date but places it at midnight UTC; set(year, month, day) leaves
     * the current time fields in place, so clearTimeOfDay must run afterwards.
     */
    public static Date toUtcMidnight(final Date localDate) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(localDate);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.set(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH));
        clearTimeOfDay(utcCalendar);
        return utcCalendar.getTime();
    }

    /**
     * Reads the wall-clock minute in the default zone and returns the instant with the same fields
     * in UTC, seconds set to zero; fromUtcMinute does the reverse.
     */
    public static Date toUtcMinute(final Date localDate) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(localDate);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.set(
            localCalendar.get(Calendar.YEAR),
            localCalendar.get(Calendar.MONTH),
            localCalendar.get(Calendar.DAY_OF_MONTH),
            localCalendar.get(Calendar.HOUR_OF_DAY),
            localCalendar.get(Calendar.MINUTE),
            0);

        return utcCalendar.getTime();
    }

    /**
     * Input is seconds since midnight applied to today's date in the default zone: "30600" gives
     * 08:30; leftover seconds are dropped and non-numeric text throws NumberFormatException.
     */
    public static Date parseSecondsOfDay(final String serializedValue) {
        if (serializedValue == null || serializedValue.isEmpty()) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(serializedValue)/ 3600);
        calendar.set(Calendar.MINUTE, Integer.parseInt(serializedValue)/ 60 % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date fromUtcMinute(final Date utcDate) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTime(utcDate);
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(
            utcCalendar.get(Calendar.YEAR),
            utcCalendar.get(Calendar.MONTH),
            utcCalendar.get(Calendar.DAY_OF_MONTH),
            utcCalendar.get(Calendar.HOUR_OF_DAY),
            utcCalendar.get(Calendar.MINUTE),
            0);
        return localCalendar.getTime();
    }

    /**
     * The copy holds the same instant but uses the default time zone, not the source calendar's
     * zone.
     */
    public static Calendar copyCalendar(final Calendar calendar) {
        if (calendar == null) return null;
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        return result;
    }

    public static Date copyDate(final Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    public static Date currentMinute() {
        return truncateToMinute(null);
    }

    public static Date truncateToMinute(final Date date){
        return truncateToMinuteInterval(date,1);
    }

    /**
     * Clamps the interval to 1..60 and rounds the minute down to a multiple of it: 10:47 with
     * interval 15 becomes 10:45:00.000; a null date means now.
     */
    public static Date truncateToMinuteInterval(final Date date, final int minuteInterval) {
        int interval = minuteInterval > 60 ? 60 : minuteInterval < 1 ? 1 : minuteInterval;

        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        calendar.set(Calendar.MINUTE,
            (calendar.get(Calendar.MINUTE) / interval) * interval);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    /**
     * Both dates are cut to UTC midnight before subtracting, so the result counts UTC calendar
     * days; the conversion truncates, and an endDate before startDate gives a negative count.
     */
    public static long daysBetween(final Date startDate, final Date endDate){
        Calendar sDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        sDate.setTime(startDate);
        Calendar eDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        eDate.setTime(endDate);

        clearTimeOfDay(sDate);
        clearTimeOfDay(eDate);
        long diff = eDate.getTimeInMillis() - sDate.getTimeInMillis();

        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * URL-decodes as UTF-8, then parses with DateSerializer; parse and encoding failures are
     * rethrown wrapped in RuntimeException.
     */
    public static Date decodeDate(final String encodedDate) {
        try {
            return new DateSerializer().parse(URLDecoder.decode(encodedDate, "UTF-8"));
        } catch (ParseException|UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inverse of decodeDate: formats with DateSerializer, then URL-encodes as UTF-8.
     */
    public static String encodeDate(final Date date) {
        try {
            return URLEncoder.encode(new DateSerializer().format(date), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Date today() {
        Date result = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(result);
        clearTimeOfDay(calendar);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date todayUtc() {
        return toUtcMidnight(new Date());
    }

    @Deprecated
    public static Date addField(final Date date, int calendarField, int amount) {
        return addFieldInZone(date, calendarField, amount, null);
    }

    /**
     * A null zone uses the default zone; the zone matters for day-based fields, since adding a day
     * across a daylight saving change keeps the wall-clock time rather than adding 24 hours.
     */
    public static Date addFieldInZone(final Date date, int calendarField, int amount, TimeZone timeZone) {
        Calendar calendar;
        if (timeZone == null) calendar = Calendar.getInstance();
        else calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date startOfDay(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
