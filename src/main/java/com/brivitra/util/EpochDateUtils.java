/*
 * Converts between Dates and serial day or second counts based on epoch, midnight UTC on 31
 * December 1840, and parses the text forms they arrive in, along with lenient boolean and number
 * parsers. Some serial forms are stored as 121531 minus the count, so parseReversedSerial and
 * parseSerialDay subtract before converting. Day counts rely on lenient GregorianCalendar fields,
 * while second counts are shifted by the zone's raw and daylight offsets.
 */
package com.brivitra.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class EpochDateUtils {

	public static final Calendar epoch;

	static {
		epoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		epoch.set(1840, Calendar.DECEMBER, 31, 0, 0, 0);
		epoch.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Example: "121500" gives 31, and parseDayAndHour("31") yields 31 January 1841 at local
	 * midnight; the int cast drops any fraction.
	 */
	public static Date parseReversedSerial(final String value) {
		double referenceDate = 121531d;
		double serial = Double.parseDouble(value);
		return parseDayAndHour(Integer.toString((int)(referenceDate - serial)));
	}

	/**
	 * Uses the deprecated hour and minute getters, so the value is taken in the default zone and
	 * seconds are dropped: 08:30 gives "30600".
	 */
	public static String toSecondsOfDay(final Date date) {
		if (date == null) return "";
		return Integer.toString(
			date.getHours() * 3600 + date.getMinutes() * 60);
	}

	public static Date parseTimeOfDay(final String serializedValue) {

		if (serializedValue == null || serializedValue.isEmpty()) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(serializedValue)/ 3600);
		calendar.set(Calendar.MINUTE, Integer.parseInt(serializedValue)/ 60 % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static boolean intToBoolean(final int value, boolean defaultValue) {
		return parseBoolean(Integer.toString(value),defaultValue);
	}

	public static boolean parseBoolean(final String value, boolean defaultValue) {
		if(value == null) return defaultValue;
		if(value.length() > 0 && value.equals("1")) return true;
		else if(value.length() > 0 && value.equals("0")) return false;
		return defaultValue;
	}

	/**
	 * Fixes '.' as the decimal separator and ',' as the grouping separator whatever the locale, so
	 * "1,234.5" parses to 1234.5.
	 */
	public static double parseDecimal(final String value) throws ParseException {
		DecimalFormat format = new DecimalFormat();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		symbols.setGroupingSeparator(',');
		format.setDecimalFormatSymbols(symbols);
		return format.parse(value).doubleValue();
	}

	public static int parseIntOrDefault(final String value, final int defaultValue) {
		if(value == null) return defaultValue;
		try{
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLongOrDefault(final String value, final long defaultValue) {
		if(value == null) return defaultValue;
		try{
			return Long.parseLong(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Calls the String constructor of the default's runtime class, so default 5 with "12" returns
	 * Integer 12; a class without such a constructor leads to RuntimeException.
	 */
	public static <N extends Number> N parseNumber(final String value, final N defaultValue) {
		if (defaultValue == null) {
			throw new IllegalArgumentException("Cannot use null default value for generic number construction");
		}
		if(value == null) return defaultValue;
		final Class<N> clazz = (Class<N>) defaultValue.getClass();
		try {
			return clazz.getConstructor(String.class).newInstance(value);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (final InvocationTargetException e) {
			// a parse failure falls back to the default value
			if (e.getCause() instanceof NumberFormatException) return defaultValue;
			throw new RuntimeException(e);
		} catch (final InstantiationException e) {
			throw new RuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses the text into the type of the given constant's value, then looks up the constant
	 * holding that value, or null; unparseable text falls back to the given constant's own value.
	 */
	public static <N extends Number,E extends Enum<E> & ValueHolder<N>> E parseEnumValue(String value, E enumValue) {
		return EnumUtils.findByValue(enumValue.getDeclaringClass(),parseNumber(value,enumValue.getValue()));
	}

	public static int toSerialNumber(Calendar calendar) {
		return daysSinceEpoch(
			calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
			calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Estimates the days from the millisecond difference in the default zone, but a daylight
	 * saving hour can put the division off by one, so the epoch calendar is stepped a day at a
	 * time until it lands exactly on the target; 1841-01-01 gives 1.
	 */
	public static int daysSinceEpoch(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar(year, month - 1, day);
		Calendar epochCalendar = new GregorianCalendar(1840, Calendar.DECEMBER, 31);
		final long expectedTime = calendar.getTimeInMillis();
		final long startTime = epochCalendar.getTimeInMillis();
		int days = (int) ((expectedTime - startTime) / 86400000L);
		epochCalendar.add(Calendar.DAY_OF_YEAR, days);
		int comparedToCalc = epochCalendar.compareTo(calendar);
		if (comparedToCalc == 0) {
			return days;
		}
		final int dst = comparedToCalc < 0 ? 1 : -1;
		while (epochCalendar.getTimeInMillis() != expectedTime) {
			epochCalendar.add(Calendar.DAY_OF_MONTH, dst);
			days = days + dst;
		}
		return days;
	}

	public static String decodeUrl(String string){
		return decodeUrlWithCharset(string,"UTF-8");
	}

	public static String decodeUrlWithCharset(String string, String charsetName){
		try {
			return URLDecoder.decode(string, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds the raw offset, plus DST savings when in daylight time, to the milliseconds since
	 * epoch, so a UTC calendar at 1841-01-01 00:00 gives "86400".
	 */
	public static String toUtcOffsetSeconds(Calendar calendar){
		TimeZone timeZone = calendar.getTimeZone();
		java.lang.Long time = calendar.getTimeInMillis();
		if (timeZone.inDaylightTime(calendar.getTime())){
			time = time + timeZone.getDSTSavings();
		}
		return String.valueOf((time - epoch.getTimeInMillis()+timeZone.getRawOffset())/1000);
	}

	public static Date parseSerialDay(String value){
		if (value == null || value.equals("")) return null;
		int referenceDate = 121531;
		int serial = Integer.parseInt(value);
		return parseSerialDateTime(Integer.toString(referenceDate - serial));
	}

	/**
	 * Takes the whole days of 121531 minus value, adds them to the fixed millisecond base, then
	 * shifts by 12 hours less timeZoneOffset; the local epoch hides the static field.
	 */
	public static Date serialToDate(double value, long timeZoneOffset){
		double referenceDate = 121531d;
		long epoch = -4070908800000L;
		long milliseconds = (long)Math.floor(referenceDate - value) * 86400000L;
		return new Date(milliseconds + epoch - (timeZoneOffset - 43200000L));
	}

	public static Date parseSerialDateTime(String serialDateString) {
		// The offset is the default zone's offset at the current moment, not at the converted
		// date.
		return serialToDate(Double.valueOf(serialDateString),TimeZone.getDefault().getOffset(new Date().getTime()));
	}

	/**
	 * Expects seconds, optionally followed by '[' and a zone ID; non-numeric seconds become 0 and
	 * a missing zone means the default. Reverses toUtcOffsetSeconds by subtracting the raw offset,
	 * then the DST savings when the result falls in daylight time.
	 */
	public static Calendar parseZonedTime(String zonedTime){
		String[] parts = zonedTime.split("\\[");
		long time = parseLongOrDefault(parts[0], 0);
		TimeZone timeZone;
		if (parts.length > 1){
			timeZone = TimeZone.getTimeZone(parts[1]);
		} else {
			timeZone = TimeZone.getDefault();
		}
		Calendar calendar = Calendar.getInstance(timeZone);

		calendar.setTimeInMillis(time * 1000 - timeZone.getRawOffset()+epoch.getTimeInMillis());
		if (timeZone.inDaylightTime(calendar.getTime())){
			calendar.setTimeInMillis(calendar.getTimeInMillis() - timeZone.getDSTSavings());
		}
		return calendar;
	}

	/**
	 * Day 0 is 31 December 1840 and day 1 is 1 January 1841; the lenient calendar rolls overflow,
	 * so "5,3600" gives 5 January 1841 01:00 local, and null or empty input gives the base day.
	 */
	public static Date parseDayAndHour(final String serializedDateTime) {
		int days = 31;
		int hours = 0;

		if (serializedDateTime != null && serializedDateTime.length() > 0) {
			String[] values = serializedDateTime.split(",");
			String day = values[0];
			String hour = null;
			if (values.length > 1) {
				hour = values[1];
			}

			if(day != null && day.length() > 0)
				days += parseIntOrDefault(day, 0);
			if(hour != null && hour.length() > 0) {
				hours = parseIntOrDefault(hour, 0);
			}
		}
		// the second part is applied as seconds
		return new GregorianCalendar(1840, Calendar.DECEMBER, days, 0, 0, hours).getTime();
	}

	/**
	 * Upper bound of the serial range; minSerialDate gives 1 for 1 January 1841.
	 */
	public static int maxSerialDate(){
		return EpochDateUtils.toSerialNumber(new GregorianCalendar(2100, Calendar.DECEMBER, 31));
	}

	public static int minSerialDate(){
		return EpochDateUtils.toSerialNumber(new GregorianCalendar(1841, Calendar.JANUARY, 1));
	}

	public static String booleanToString(boolean value){ return value ? "1" : "0"; }

}
