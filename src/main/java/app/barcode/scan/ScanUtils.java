/*
 * Static helpers for scan data: comparing values while treating empty strings as null and ignoring
 * spaces, classifying a pair of strings, formatting dates with an optional 24-hour time, fixed
 * date bounds and a gated after-check. None of them keep state; only truncateToMinute changes its
 * argument.
 */
package app.barcode.scan;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ScanUtils {
    /**
     * Empty strings become null first, so "" equals null. Only the ' ' character is then stripped,
     * so "12 34" equals "1234". A lone " " against "" gives false, because " " is not empty before
     * stripping.
     */
    public static boolean equalsIgnoringSpaces(Object first, Object second) {
        if (first instanceof String && first.equals("")) {
            first = null;
        }

        if (second instanceof String && second.equals("")) {
            second = null;
        }

        if (first == null && second == null) {
            return true;
        } else if (first != null && second != null) {
            if (first instanceof String) {
                first = ((String)first).replace(" ", "");
            }

            if (second instanceof String) {
                second = ((String)second).replace(" ", "");
            }

            return first.equals(second);
        } else {
            return false;
        }
    }

    /**
     * Mutates and returns the given Date. Example: 90500 ms becomes 90 s, then 1 minute, then
     * 60000 ms, so the seconds and milliseconds are dropped.
     */
    static Date truncateToMinute(Date date) {
        long time = date.getTime();
        long truncated = time / 1000L / 60L * 60L * 1000L;
        date.setTime(truncated);
        return date;
    }

    public static String formatDate(Date date, boolean withTime) {
        // Style 3 is DateFormat.SHORT, the locale's short date.
        DateFormat dateFormat = DateFormat.getDateInstance(3);
        if (!withTime) {
            return dateFormat.format(date);
        } else {
            // HHmm gives a 24-hour time with no separator, such as 0930.
            DateFormat timeFormat = new SimpleDateFormat("HHmm");
            return String.format("%s %s", dateFormat.format(date), timeFormat.format(date));
        }
    }

    public static boolean isDigitsOnly(String text) {
        // Null and empty text return false before the digit check runs.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static CompareResult compareStrings(String first, String second) {
        // Empty counts as null for both arguments.
        if (TextUtils.isEmpty(first)) {
            if (TextUtils.isEmpty(second)) {
                return CompareResult.BothNull;
            } else {
                return CompareResult.FirstNull;
            }
        } else {
            return TextUtils.isEmpty(second) ? CompareResult.SecondNull : (first.equals(second) ? CompareResult.Match : CompareResult.Mismatch);
        }
    }

    public static Date maxDate() {
        // Calendar fields 2, 5 and 1 are MONTH, DAY_OF_MONTH and YEAR. This sets month 11 (counted
        // from zero), day 31 and year 9999, and keeps the current time of day.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(2, 11);
        calendar.set(5, 31);
        calendar.set(1, 9999);
        return calendar.getTime();
    }

    public static Date minDate() {
        // Same approach with month 0, day 1 and year 1900, again keeping the current time of day.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(2, 0);
        calendar.set(5, 1);
        calendar.set(1, 1900);
        return calendar.getTime();
    }

    /**
     * True only when both dates are present, the permission check passes (not requested, or
     * permitted), skip is false, and date is strictly after reference. Equal dates give false.
     */
    public static boolean isAfterAllowed(Date date, Date reference, boolean permitted, boolean checkPermission, boolean skip) {
        if (reference != null && date != null) {
            if (checkPermission && !permitted) {
                return false;
            } else if (skip) {
                return false;
            } else {
                return date.after(reference);
            }
        } else {
            return false;
        }
    }

    public static enum CompareResult {
        BothNull,
        FirstNull,
        SecondNull,
        Match,
        Mismatch
    }
}
