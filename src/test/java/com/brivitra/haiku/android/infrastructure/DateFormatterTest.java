/*
 * Checks locale-dependent formatting and parsing of dates, times and numbers. Under the US locale
 * the server's date and time patterns are applied, while under other locales the passed fallback
 * format or the locale's own format is used instead. Number output follows the locale's grouping
 * and decimal marks, and parsing rejects text that is not entirely a number.
 */
package com.brivitra.haiku.android.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatterTest {
    /**
     * Builds a local date with a 1-based month; clear() zeroes every field first, so seconds and
     * milliseconds do not come from the current time.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void usLocaleWritesServerPatternsOthersTheirFallback() {
        Date date = at(2024, 3, 7, 14, 5);
        DateFormatter us = new DateFormatter(Locale.US);
        // The US formatter applies the server pattern "M/d/yy" to 7 March 2024 and ignores the
        // fallback, giving "3/7/24".
        assertEquals("3/7/24", us.formatDate(date, "M/d/yy", new SimpleDateFormat("dd.MM.yyyy")));
        // In the server time pattern, the trailing "t" comes out as the AM/PM marker, so 14:05
        // formats as "02:05 PM".
        assertEquals("02:05 PM", us.formatTime(date, "hh:mm t", null));
        assertEquals("1405", us.formatTime(date, "HHmm", null));

        DateFormatter german = new DateFormatter(Locale.GERMANY);
        // The German formatter ignores the server pattern and uses the fallback "dd.MM.yyyy"
        // instead, giving "07.03.2024".
        assertEquals("07.03.2024", german.formatDate(date, "M/d/yy", new SimpleDateFormat("dd.MM.yyyy")));
        // With both fallbacks null, the German formatter uses a short date and 24-hour time of its
        // own, giving "07.03.24 14:05".
        assertEquals("07.03.24 14:05", german.formatDateTime(date, "M/d/yy", "hh:mm t", null, null));
        // A null date formats as an empty string, not an exception.
        assertEquals("", german.formatDate(null));
    }

    @Test
    public void numbersUseLocaleSeparatorsAndFixedPlaces() throws ParseException {
        DateFormatter us = new DateFormatter(Locale.US);
        // Grouping on with two places gives "1,234.50"; the fixed places keep the trailing zero.
        assertEquals("1,234.50", us.formatNumber(1234.5, true, 2));
        // Without a place count and with grouping off, 1234.5 prints with no separator and no
        // padded zeros.
        assertEquals("1234.5", us.formatDecimal(1234.5, false));
        // Zero places rounds 2.5 up to "3", so ties are not rounded to even.
        assertEquals("3", us.formatDecimal(2.5, false, 0));
        assertEquals(",", us.getSeparator());

        DateFormatter german = new DateFormatter(Locale.GERMANY);
        assertEquals(",", german.getDecimalSeparator());
        // German swaps the marks: "." groups thousands and "," marks decimals, so 1234.5 with two
        // places becomes "1.234,50".
        assertEquals("1.234,50", german.formatWithPlaces(1234.5, true, 2));
        // Parsing honours the locale's decimal comma: "12,75" reads as 12.75.
        assertEquals(12.75, german.parse("12,75"), 0.0);
        // The German separator is ";" rather than the US ",", so it does not clash with the German
        // decimal comma.
        assertEquals(";", german.getSeparator());
    }

    @Test
    public void parsingRejectsTextThatIsNotWhollyANumber() {
        DateFormatter us = new DateFormatter(Locale.US);
        // "12a" has a numeric prefix but is still refused; empty and null input also raise
        // ParseException rather than another exception.
        for (String text : new String[] {"12a", "", "abc", null}) {
            try {
                us.parseDecimal(text, false);
                fail("parsed " + text);
            } catch (ParseException expected) {
            }
        }
    }
}
