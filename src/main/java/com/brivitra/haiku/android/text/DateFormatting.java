/*
 * Writes a date for a list row in the device's date format and the given time zone.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatting {
    public enum TimeMode {
        DoNotShowTime
    }

    private DateFormatting() {
    }

    public static String format(Date date, Context context, TimeMode mode, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
