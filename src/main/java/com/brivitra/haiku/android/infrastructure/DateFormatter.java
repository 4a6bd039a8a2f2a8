/*
 * The user's regional settings for showing and reading dates, times and numbers. Dates are written
 * with the caller's pattern (in the server's notation, where "t" stands for the AM/PM marker) when
 * the locale is the one those patterns are written for (US English); any other locale uses the
 * caller's fallback format, or the locale's own short format when none is given; the day of the
 * week is written out in any locale. Numbers use the locale's decimal and grouping separators, and
 * reading a number fails with a ParseException unless the whole text is a number.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public enum Option {
        AlwaysIncludeTime
    }

    private static final String DEFAULT_DATE_PATTERN = "M/d/yyyy";
    private static final String DEFAULT_TIME_PATTERN = "h:mm tt";
    private static final String RANGE_SEPARATOR = "-";
    /**
     * Most fraction digits written when the caller names no number of places.
     */
    private static final int MAX_PLACES = 15;

    private final Locale locale;

    public DateFormatter(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Whether resources in this locale show the app in its own locale.
     */
    public boolean isSupportedLocale(Locale other) {
        return locale.equals(other);
    }

    /**
     * With AlwaysIncludeTime the time follows the date; otherwise only the date is written.
     */
    public static String formatDate(Date date, Context context, Option option, DateFormatter settings) {
        if (option == Option.AlwaysIncludeTime) {
            return settings.formatDateTime(date, DEFAULT_DATE_PATTERN, DEFAULT_TIME_PATTERN,
                    android.text.format.DateFormat.getDateFormat(context), android.text.format.DateFormat.getTimeFormat(context));
        }
        return settings.formatDate(date, DEFAULT_DATE_PATTERN, android.text.format.DateFormat.getDateFormat(context));
    }

    /**
     * True when the server's patterns are written for this locale.
     */
    private boolean usesServerPatterns() {
        return Locale.US.getLanguage().equals(locale.getLanguage()) && Locale.US.getCountry().equals(locale.getCountry());
    }

    /**
     * Turns the server's pattern notation into SimpleDateFormat's: "t" and "tt" (the AM/PM marker)
     * become "a"; the other letters mean the same in both.
     */
    static String toJavaPattern(String pattern) {
        return pattern.replaceAll("t+", "a");
    }

    private String format(Date date, String pattern, DateFormat fallback, int fallbackStyle, boolean time) {
        if (date == null) {
            return "";
        }
        if (pattern != null && usesServerPatterns()) {
            return new SimpleDateFormat(toJavaPattern(pattern), locale).format(date);
        }
        if (fallback != null) {
            return fallback.format(date);
        }
        DateFormat localeFormat = time ? DateFormat.getTimeInstance(fallbackStyle, locale) : DateFormat.getDateInstance(fallbackStyle, locale);
        return localeFormat.format(date);
    }

    public String formatDate(Date date, String pattern, DateFormat fallback) {
        return format(date, pattern, fallback, DateFormat.SHORT, false);
    }

    public String formatDate(Date date, String pattern) {
        return formatDate(date, pattern, null);
    }

    public String formatDate(Date date) {
        return formatDate(date, DEFAULT_DATE_PATTERN, null);
    }

    public String formatDate(Date date, boolean includeTime) {
        return includeTime ? formatDateTime(date) : formatDate(date);
    }

    public String formatDateWithOptions(Date date, String pattern, DateFormat fallback) {
        return formatDate(date, pattern, fallback);
    }

    public String format(Date date, String pattern, DateFormat fallback) {
        return formatDate(date, pattern, fallback);
    }

    public String format(Date date, String pattern) {
        return formatDate(date, pattern, null);
    }

    /** The day of the week of the date, written out in the locale's language. */
    public String formatDayOfWeek(Date date) {
        return date == null ? "" : new SimpleDateFormat("EEEE", locale).format(date);
    }

    public String formatTime(Date date, String pattern, DateFormat fallback) {
        return format(date, pattern, fallback, DateFormat.SHORT, true);
    }

    public String formatTime(Date date) {
        return formatTime(date, DEFAULT_TIME_PATTERN, null);
    }

    public String formatDateTime(Date date, String datePattern, String timePattern, DateFormat dateFallback, DateFormat timeFallback) {
        if (date == null) {
            return "";
        }
        return formatDate(date, datePattern, dateFallback) + " " + formatTime(date, timePattern, timeFallback);
    }

    public String formatDateTime(Date date) {
        return formatDateTime(date, DEFAULT_DATE_PATTERN, DEFAULT_TIME_PATTERN, null, null);
    }

    private DecimalFormatSymbols symbols() {
        return DecimalFormatSymbols.getInstance(locale);
    }

    public String getDecimalSeparator() {
        return String.valueOf(symbols().getDecimalSeparator());
    }

    public String decimalSeparator() {
        return getDecimalSeparator();
    }

    public String getGroupingSeparator() {
        return String.valueOf(symbols().getGroupingSeparator());
    }

    public String getRangeSeparator() {
        return RANGE_SEPARATOR;
    }

    /**
     * Separator between list parts: a comma, or a semicolon where the comma is the decimal mark.
     */
    public String getSeparator() {
        return ",".equals(getDecimalSeparator()) ? ";" : ",";
    }

    private NumberFormat numberFormat(boolean grouping, int minPlaces, int maxPlaces) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(grouping);
        format.setMinimumFractionDigits(minPlaces);
        format.setMaximumFractionDigits(maxPlaces);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * Exactly the given number of decimal places, rounding half up.
     */
    public String formatNumber(double value, boolean grouping, int places) {
        return numberFormat(grouping, places, places).format(value);
    }

    public String formatNumber(double value) {
        return numberFormat(true, 0, MAX_PLACES).format(value);
    }

    public String formatNumber(int value) {
        return numberFormat(true, 0, 0).format(value);
    }

    public String format(int value) {
        return formatNumber(value);
    }

    /** At most the given number of decimal places (rounding half up), without trailing zeros. */
    public String formatDecimal(double value, boolean grouping, int places) {
        return numberFormat(grouping, 0, places).format(value);
    }

    public String formatDecimal(long value, boolean grouping, int places) {
        return formatNumber((double) value, grouping, places);
    }

    /**
     * As many decimal places as the value needs, without trailing zeros.
     */
    public String formatDecimal(double value, boolean grouping) {
        return numberFormat(grouping, 0, MAX_PLACES).format(value);
    }

    public String formatWithPlaces(double value, boolean grouping, int places) {
        return formatNumber(value, grouping, places);
    }

    public String formatWithPlaces(Double value, boolean grouping, int places) {
        return formatNumber(value.doubleValue(), grouping, places);
    }

    /**
     * Reads a number written with this locale's separators; grouping allows grouping separators.
     * Text that is not wholly a number throws.
     */
    public double parseDecimal(String text, boolean grouping) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        String trimmed = text.trim();
        NumberFormat format = numberFormat(grouping, 0, MAX_PLACES);
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(trimmed, position);
        if (number == null || position.getIndex() != trimmed.length()) {
            throw new ParseException(text, position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
        }
        return number.doubleValue();
    }

    public double parseLocale(String text, boolean grouping) throws ParseException {
        return parseDecimal(text, grouping);
    }

    public double parse(String text) throws ParseException {
        return parseDecimal(text, true);
    }

    public double parseNumber(String text) throws ParseException {
        return parseDecimal(text, true);
    }
}
