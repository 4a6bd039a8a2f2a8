/*
 * Date helpers of the sign-in screens: a shift time as the user reads it (the device's short date
 * and time), and conversions between Date and Calendar that pass null through.
 */
package com.brivitra.clinical.ipsigninorout.datetime;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils2 {
    private DateUtils2() {
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public static Date toDate(Calendar calendar) {
        return calendar == null ? null : calendar.getTime();
    }

    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
