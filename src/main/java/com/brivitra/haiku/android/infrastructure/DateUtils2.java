/*
 * The regional settings taken from the device: the locale of the context it is built on. parseDate
 * reads a date value as the server stores it: the day number counted from 31 December 1840 (the
 * form EpochDateUtils.daysSinceEpoch writes); formatTimeKey gives a time in seconds since that epoch;
 * isSameDay compares two dates' days.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2 extends DateFormatter {
    public DateUtils2(Context context) {
        super(context.getResources().getConfiguration().getLocales().get(0));
    }

    /** The date of a day number, or null for an empty or non-numeric value. */
    public static Date parseDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar calendar = new GregorianCalendar(1840, Calendar.DECEMBER, 31);
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value.trim()));
            return calendar.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A time as its key on a time axis: whole seconds since the server's epoch, as text. */
    public static String formatTimeKey(Calendar time) {
        return String.valueOf((time.getTimeInMillis() - com.brivitra.util.EpochDateUtils.epoch.getTimeInMillis()) / 1000);
    }

    /** Whether both dates fall on the same day of the device's calendar; false when either is null. */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
