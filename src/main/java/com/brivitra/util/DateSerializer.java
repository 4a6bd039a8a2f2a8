/*
 * Writes a date as text and reads it back, in the app's date pattern (the one GsonFactory sets):
 * local time with its zone offset, to the millisecond.
 */
package com.brivitra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateSerializer {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public String format(Date date) {
        return format.format(date);
    }

    public Date parse(String text) throws ParseException {
        return format.parse(text);
    }
}
