/*
 * Date helpers: whether a moment falls on today's (or yesterday's) date in the device's time zone.
 */
package com.brivitra.haiku.android.text;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    public static boolean isToday(Date date) {
        return isDaysAgo(date, 0);
    }

    public static boolean isYesterday(Date date) {
        return isDaysAgo(date, 1);
    }

    private static boolean isDaysAgo(Date date, int days) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, -days);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
