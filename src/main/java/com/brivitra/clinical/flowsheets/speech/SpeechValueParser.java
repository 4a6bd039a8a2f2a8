/*
 * Turns one piece of recognized speech, held in a SpeechValue, into the stored value for a
 * flowsheet row, or marks it with a SpeechError. parseValue is the entry point. It calls
 * dispatchParse, which builds a case-insensitive regex for the value type with patternFor, runs a
 * Matcher over the spoken text and hands that Matcher to one type-specific parser. The parsers
 * share helpers that normalize numbers, turn the words "to" and "for" into digits, map unit words
 * to a UnitFormat and check decimals and limits through checkRange. Each parser writes its result
 * and error into the same SpeechValue. parseValue then applies a length limit only when no error
 * was set.
 */
package com.brivitra.clinical.flowsheets.speech;

import android.text.TextUtils;
import android.util.Log;

import app.core.environment.AppEnvironment;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.EpochDateUtils;
import com.brivitra.util.UnitConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state: every member is static, so one SpeechValue flows through the calls and nothing
 * carries over between utterances.
 */
public class SpeechValueParser {

    /**
     * Takes an already lowercased English month name and returns the zero-based Calendar constant,
     * or -1 for any other string. The date pattern only captures these twelve names into the month
     * groups that parseDate passes here.
     */
    private static int monthIndex(String name) {
        switch (name) {
            case "january":
                return GregorianCalendar.JANUARY;
            case "february":
                return GregorianCalendar.FEBRUARY;
            case "march":
                return GregorianCalendar.MARCH;
            case "april":
                return GregorianCalendar.APRIL;
            case "may":
                return GregorianCalendar.MAY;
            case "june":
                return GregorianCalendar.JUNE;
            case "july":
                return GregorianCalendar.JULY;
            case "august":
                return GregorianCalendar.AUGUST;
            case "september":
                return GregorianCalendar.SEPTEMBER;
            case "october":
                return GregorianCalendar.OCTOBER;
            case "november":
                return GregorianCalendar.NOVEMBER;
            case "december":
                return GregorianCalendar.DECEMBER;
            default:
                return -1;
        }
    }

    /**
     * Builds the regex whose capture-group numbers each parser relies on, so changing a group here
     * means changing the matching parser. Category and CustomList use the caller's sttCategories
     * text as the pattern. A null there becomes an empty pattern, which finds a zero-width match
     * at the start of any input.
     */
    private static String patternFor(ValueType valueType, DateFormatter dateFormatter, String sttCategories) {
        switch (valueType) {
            case Numeric:
                return numberPattern();

            case String:
                return ".*";

            case Category:
            case CustomList:
                return sttCategories == null ? "" : sttCategories;

            case Date:
                // Date groups: 1–3 are month name, day and optional year ("august 14, 2012"); 4–6
                // are day, month name and optional year ("14 august 2012"); 7–9 are the slash
                // form; 10 is a relative keyword. For an en-GB formatter the slash form reads
                // day/month/year; otherwise it reads month/day/year.
                if (dateFormatter != null) {
                    if (isBritishLocale(dateFormatter)) {
                        return "(?<!\\S)" +
                                "(january|february|march|april|" +
                                "may|june|july|august|september|" +
                                "october|november|december)" +
                                "\\s([1-9][0-9]|[1-9])(?:,?\\s([12][0-9][0-9][0-9]))?\\b|" +
                                "([1-9][0-9]|[1-9])\\s(january|" +
                                "february|march|april|may|june|july|" +
                                "august|september|october|november|" +
                                "december)(?:\\s([12][0-9][0-9][0-9]))?\\b|" +
                                "([0-2]?[0-9]|3[01])\\/(0?[1-9]|1[0-2])" +
                                "\\/([12][0-9][0-9][0-9])|" +
                                "(yesterday|today|tomorrow)\\b";
                    }
                }
                return "(?<!\\S)" +
                    "(january|february|march|april|" +
                    "may|june|july|august|september|" +
                    "october|november|december)" +
                    "\\s([1-9][0-9]|[1-9])(?:,?\\s([12][0-9][0-9][0-9]))?\\b|" +
                    "([1-9][0-9]|[1-9])\\s(january|" +
                    "february|march|april|may|june|july|" +
                    "august|september|october|november|" +
                    "december)(?:\\s([12][0-9][0-9][0-9]))?\\b|" +
                    "(0?[1-9]|1[0-2])\\/([0-2]?[0-9]|3[01])" +
                    "\\/([12][0-9][0-9][0-9])|" +
                    "(yesterday|today|tomorrow)\\b";

            // Group 1 is the hour from 1 to 12, group 2 the optional minutes and group 3 the am/pm
            // marker, with or without dots. "now" matches with all three groups null, so parseTime
            // checks for it before reading group 3.
            case Time:
                return "(?<!\\S)(?:" +
                    "(1[0-2]|[1-9])(?:\\:([0-5][0-9]))?" +
                    "\\s(am\\b|a\\.m\\.|pm\\b|p\\.m\\.)|" + "now\\b)";

            // Groups 1 and 2 are the two readings, each allowing a minus sign, comma thousands
            // separators and decimals. The negative lookahead rejects a match whose second number
            // is directly followed by a comma. Example: "bp 120/80" gives "120" and "80".
            case BloodPressure:
                return "(?<!\\S)" +
                        "((?:-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+))" +
                        "\\/" +
                        "((?:-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+))(?!,)\\b";

            // The optional greedy prefix lets words come before the number, and group 1 then
            // captures the last number before the unit. Group 2 is the letter after the degree
            // sign; group 3 is the spelled-out unit. Example: "temp is 37 degrees celsius" gives
            // group 1 "37" and group 3 "degrees celsius".
            case Temperature:
                return "(?<!\\S)" +
                    "(?:(?:.*\\s)?" +
                    "(-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+)" +
                    ")(?:\\s?°([cf])|\\s(fahrenheit|degree fahrenheit|" +
                    "degrees fahrenheit|celsius|degree celsius|degrees celsius))\\b";
            // Group 1 is the main number and group 2 its unit. The lookbehind allows the optional
            // inches part (group 3 number, group 4 unit word) only after "foot" or "feet".
            // Example: "5 feet and 10 inches" gives "5", "feet", "10", "inches".
            case Height:
            case PatientHeight:
                return "(?<!\\S)" +
                    "((?:-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+))" +
                    "\\s" +
                    "(inch(?:es)?|m|meter|meters|cm|centimeter|centimeters|f(?:oo|ee)t)\\b" +
                    "(?:(?<=\\sf(?:oo|ee)t)" +
                    "\\s(?:and\\s)?" +
                    "(-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+)" +
                    "\\s" +
                    "(inch(?:es)?)\\b)?";
            // Group 1 is the number and group 2 the unit. "lb" and "lbs" match only when written
            // with a trailing period. The optional ounces part (groups 3 and 4) is allowed only
            // when the lookbehind sees a pound unit before it. Example: "150 pounds and 8 ounces"
            // gives "150", "pounds", "8", "ounces".
            case Weight:
            case PatientWeight:
                return "(?<!\\S)" +
                "(-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+)" +
                "\\s" +
                "(pounds?\\b|lbs?\\.|ounces?\\b|oz\\.|" +
                "kg\\b|kilo\\b|kilos\\b|kilogram\\b|kilograms\\b|g\\b|gram\\b|grams\\b" +
                ")" +
                "(?:(?<=\\slbs\\.|lb\\.|pound|pounds)" +
                "\\s(?:and\\s)?" +
                "(-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+)" + // 112 lbs 10 oz
                "\\s" +
                "(oz\\.|ounces?))?";
            default:
                return "";
        }
    }

    /**
     * Checks prefixes in order and returns on the first hit, so the order of the tests decides the
     * result. Examples: "kilograms" matches "kilo" and gives Metric; "grams" matches "g" and gives
     * MetricSmall; "feet" gives English; "inches" gives EnglishSmall. A unit with no listed prefix
     * gives null, which the height and weight parsers report as an error.
     */
    private static UnitFormat unitFormatOf(String unitName) {
        unitName = unitName.toLowerCase(Locale.US);
        if (unitName.startsWith("f") || unitName.startsWith("lb") || unitName.startsWith("pound")) {
            return UnitFormat.English;
        } else if (unitName.startsWith("inch")
                || unitName.startsWith("ounce")
                || unitName.startsWith("oz")) {
            return UnitFormat.EnglishSmall;
        } else if (unitName.startsWith("m")
                || unitName.startsWith("meter")
                || unitName.startsWith("kg")
                || unitName.startsWith("kilo")) {
            return UnitFormat.Metric;
        } else if (unitName.startsWith("cm")
                || unitName.startsWith("centimeter")
                || unitName.startsWith("g")) {
            return UnitFormat.MetricSmall;
        }

        return null;
    }

    /**
     * True only for English language together with the United Kingdom country code. The formatter
     * must be non-null because getLocale is dereferenced with no check.
     */
    private static boolean isBritishLocale(DateFormatter dateFormatter) {
        if (dateFormatter.getLocale().getLanguage().compareTo("en") == 0 && dateFormatter.getLocale().getCountry().compareTo(Locale.UK.getCountry()) == 0)
            return true;
        else
            return false;
    }

    /**
     * The detailed message goes only to the log. The SpeechValue always receives the generic
     * NoMatchFound, so a caller cannot tell which parsing step failed.
     */
    private static SpeechValue reportError(SpeechValue speechValue, String error) {
        AppEnvironment.logError("Flowsheets Speech Error", error);
        speechValue.setError(SpeechError.NoMatchFound);
        return speechValue;
    }

    /**
     * Limits the length of the final parsed value string: 15 characters for Numeric, no limit for
     * Category and 2500 for every other type. parseValue applies it only after a parse that ended
     * without an error.
     */
    public static int maxLengthFor(ValueType valueType) {
        switch (valueType) {
            case Numeric:
                return 15;
            case Category:
                return Integer.MAX_VALUE;
            default:
                return 2500;
        }
    }

    /**
     * Callers pass the whole utterance with its whitespace removed, so only an utterance that is
     * exactly "to" or "for" (in any case) becomes "2" or "4". Any other input returns null.
     */
    private static String homophoneToDigit(String val) {
        if (val.equalsIgnoreCase("to"))
            return "2";
        if (val.equalsIgnoreCase("for"))
            return "4";
        return null;
    }

    /**
     * Returns null for null or empty input. A string that parses to zero comes back unchanged, so
     * "000" never becomes an empty string.
     */
    private static String stripLeadingZeros(String value) {

        if (value == null || value.isEmpty())
            return null;

        // Non-numeric text throws NumberFormatException here, and that exception propagates to the
        // caller.
        if (Double.parseDouble(value) == 0)
            return value;

        int begin = 0;
        int end = value.length();

        // Worked example: "007.50" sets begin to 2, the trailing pass sets end to 5, and the
        // result is "7.5". "0.5" becomes ".5".
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '0')
                break;
            begin++;
        }
        // Trailing zeros are dropped only when a decimal point exists, so "10" keeps its zero.
        // "5.0" becomes "5.", which normalizeNumber then tidies.
        if (value.contains(".")) {
            for (int i = value.length() - 1; i >= 0; i--) {
                if (value.charAt(i) != '0')
                    break;
                end--;
            }
        }
        return value.substring(begin, end);
    }

    /**
     * Gives the canonical text of a spoken number, or null for empty input or input that the final
     * parse rejects. Example: "1,200.50" loses its comma and zeros and becomes "1200.5"; "0.00"
     * becomes "0".
     */
    private static String normalizeNumber(String value) {

        if (TextUtils.isEmpty(value))
            return null;

        value = value.replace(",", "");
        // This call runs outside the try, so a NumberFormatException thrown by its own zero test
        // is not caught here.
        value = stripLeadingZeros(value);
        try {
            if (Double.parseDouble(value) == 0.0)
                return "0";
            // Removes the dot that stripLeadingZeros leaves behind in cases like "5.0" → "5." →
            // "5".
            if (value.endsWith("."))
                value = value.substring(0, value.length() - 1);
            return value;
        }
        catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Reads only the first match. The first number (lower) is checked against row.minValue and
     * row.maxValue, the second (upper) against the diastolic limits, with 0 and 999 used when a
     * limit is blank. Generic range errors are renamed to their systolic or diastolic forms.
     * Example: "120/80" passes the order test and, within limits, stores "120/80".
     */
    private static SpeechValue parseBloodPressure(SpeechValue speechValue, RowEntity row, Matcher matcher) {
        if (matcher.find()) {
            String lower = normalizeNumber(matcher.group(1));
            String upper = normalizeNumber(matcher.group(2));
            if (lower == null || upper == null)
                return reportError(speechValue, "Blood pressure value was not parsed correctly");
            // "80/120" gives SystoleLessThanDiastole. Equal readings such as "90/90" pass this
            // test.
            if (Double.parseDouble(lower) < Double.parseDouble(upper)) {
                speechValue.setError(SpeechError.SystoleLessThanDiastole);
                return speechValue;
            }

            ValueType valueType = ValueType.BloodPressure;
            UnitFormat unitFormat = null;

            SpeechError error = SpeechError.NoError;
            int precision = FlowsheetValueFormatter.getPrecision(unitFormat, valueType);
            error = checkRange(lower, precision,
                TextUtils.isEmpty(row.minValue) ? "0" : row.minValue,
                TextUtils.isEmpty(row.maxValue) ? "999" : row.maxValue);
            if (error == SpeechError.TooManyDecimalPlaces)
                speechValue.setError(SpeechError.SystoleTooManyDecimalPlaces);
            else if (error == SpeechError.TooHigh)
                speechValue.setError(SpeechError.SystoleTooHigh);
            else if (error == SpeechError.TooLow)
                speechValue.setError(SpeechError.SystoleTooLow);
            else
                speechValue.setError(SpeechError.NoError);

            // The second reading is checked only after the first passes, so at most one failure is
            // ever reported.
            if (speechValue.getError() == SpeechError.NoError) {
                error = checkRange(upper, FlowsheetValueFormatter.getPrecision(unitFormat, valueType),
                    !TextUtils.isEmpty(row.minValDiastolic) ? row.minValDiastolic : "0",
                    !TextUtils.isEmpty(row.maxValDiastolic) ? row.maxValDiastolic : "999");
                if (error == SpeechError.TooManyDecimalPlaces)
                    speechValue.setError(SpeechError.DiastoleTooManyDecimalPlaces);
                else if (error == SpeechError.TooHigh)
                    speechValue.setError(SpeechError.DiastoleTooHigh);
                else if (error == SpeechError.TooLow)
                    speechValue.setError(SpeechError.DiastoleTooLow);
                else {
                    // The value is written only when both readings pass. On any error the
                    // SpeechValue keeps the original spoken text.
                    speechValue.setValue(String.format("%s/%s", lower, upper));
                }
            }
        }
        else {
            speechValue.setError(SpeechError.NoMatchFound);
        }
        return speechValue;
    }

    /**
     * Chooses one list item and stores its rootValue. The priority order is: the first regex match
     * when it names an item by display name, then a hint keyed by that match, then the homophone
     * digit when it names an item. The regex match is lowercased before any lookup, so the hint
     * keys must be lowercase to be found.
     */
    private static SpeechValue matchCategory(SpeechValue speechValue, RowEntity row, Matcher matcher, HashMap<String, String> hints) {
        boolean found;
        String bestMatch = "";

        String val = speechValue.getValue();
        val = val.replaceAll("\\s", "");

        // Check recognized number versions as well
        String candidateVal = homophoneToDigit(val);

        found = matcher.find();

        // An error is set only when neither the regex nor the homophone check produced anything to
        // try.
        if (!found && candidateVal == null)
            speechValue.setError(SpeechError.NoMatchFound);
        else {
            if (found)
                bestMatch = matcher.group(0).toLowerCase();

            boolean sttFound = RowDef.getListItemFromDisplayName(row, bestMatch) != null;

            // Use hint if there was no match on STT. matching
            boolean tryHint = hints.containsKey(bestMatch)
                && !sttFound;

            // The spoken match names a list item
            boolean tryNormalizedStt = found && sttFound;

            // The recognized number version names a list item
            boolean tryRecognizedNumber = RowDef.getListItemFromDisplayName(row, candidateVal) != null;

            // Use the recognized number only when neither the spoken match nor a hint applies
            if (candidateVal != null && !tryNormalizedStt && !tryHint && tryRecognizedNumber) {
                // Example: an utterance of "for" with no regex match, no hint and an item
                // displayed as "4" selects that item.
                bestMatch = candidateVal;
            }
            else if (tryNormalizedStt) {
                // No replacement, the spoken match is used
            }
            else if (tryHint) {
                // The hint value is itself a display name. It is looked up again below and gives
                // NoMatchFound when no item has that name.
                bestMatch = hints.get(bestMatch);
            }
            else {
                // Deal with the failure to match by reporting error.
                speechValue.setError(SpeechError.NoMatchFound);
                return speechValue;
            }

            // The final lookup covers all three routes in one place, so the error handling for a
            // missing item is shared.
            CustomListItemEntity match = RowDef.getListItemFromDisplayName(row, bestMatch);
            if (match != null) {
                speechValue.setValue(match.rootValue);
                speechValue.setError(SpeechError.NoError);
            }
            else
                speechValue.setError(SpeechError.NoMatchFound);
        }
        return speechValue;
    }

    /**
     * Allows several selections. Each regex match is resolved by display name, then by value
     * string, then through a hint. Found items are collected by rootValue, so an item spoken twice
     * counts once. The result is the rootValues joined with ";" in HashSet iteration order, which
     * need not follow the order of speech.
     */
    private static SpeechValue matchCustomList(SpeechValue speechValue, RowEntity row, Matcher matcher, HashMap<String, String> hints) {
        String value;
        String strMatch;
        HashSet<String> selectedItems = new HashSet<>();

        // Check for non speech recognized number versions
        String val = speechValue.getValue();
        // The whitespace-free utterance is used only for the homophone fallback after the loop,
        // never for the regex matches.
        val = val.replaceAll("\\s", "");
        String singleCandidate = homophoneToDigit(val);

        while (matcher.find()) {
            strMatch = matcher.group(0).toLowerCase();

            // Zero-width matches, as an empty sttCategories pattern produces, are ignored.
            if (strMatch.isEmpty())
                continue;

            CustomListItemEntity item = RowDef.getListItemFromDisplayName(row, strMatch);

            // Fall back to matching by value string
            if (item == null) {
                // Two or more items sharing the spoken value string stop the whole parse with
                // AmbiguousCustomListValue, even when earlier matches were already accepted.
                ArrayList<CustomListItemEntity> items = RowDef.getListItemsFromValueString(row, strMatch);
                if (items.size() > 1) {
                    speechValue.setError(SpeechError.AmbiguousCustomListValue);
                    return speechValue;
                }
                else if (!items.isEmpty()) {
                    item = items.get(0);
                }
                // Look in hints
                else if (hints.containsKey(strMatch)) {
                    // A hinted name is resolved by display name first, then by taking the first
                    // item with that value string. Unlike the direct path, ambiguity is not
                    // reported here.
                    strMatch = hints.get(strMatch);
                    item = RowDef.getListItemFromDisplayName(row, strMatch);
                    // Check valueString only if not found by display name
                    if (item == null) {
                        items = RowDef.getListItemsFromValueString(row, strMatch);
                        if (items.size() > 0) {
                            item = items.get(0);
                        }
                    }
                }
            }

            // Matches that resolve to no item are skipped, not treated as errors, so one
            // unrecognized word does not reject the whole utterance.
            if (item == null || selectedItems.contains(item.rootValue))
                continue;

            selectedItems.add(item.rootValue);

            // A single-select row stops at the first accepted item and ignores any later matches.
            if (!row.multiSelect)
                break;
        }

        // If no value matched but we have a single potential non speech recognized value use that
        if (selectedItems.isEmpty()) {
            // This fallback runs only when the loop accepted nothing. It looks up the homophone
            // digit by value string alone: one item is selected, two or more are ambiguous and
            // none gives NoMatchFound.
            ArrayList<CustomListItemEntity> items = RowDef.getListItemsFromValueString(row, singleCandidate);
            if (items.size() > 1) {
                speechValue.setError(SpeechError.AmbiguousCustomListValue);
            } else if (items.size() == 1) {
                selectedItems.add(items.get(0).rootValue);
            } else {
                speechValue.setError(SpeechError.NoMatchFound);
            }
        }

        // When nothing was selected, the error has already been set above and the original text
        // stays as the value.
        if (!selectedItems.isEmpty()) {
            value = TextHelper.join(";", selectedItems);
            speechValue.setValue(value);
            speechValue.setError(SpeechError.NoError);
        }
        return speechValue;
    }

    /**
     * Turns the first date match into a serial number through EpochDateUtils.toSerialNumber. A
     * missing year defaults to the current year. GregorianCalendar is lenient by default, so an
     * impossible day such as "february 30" rolls forward instead of failing. Example: "august 14,
     * 2012" takes groups 1–3 and builds the calendar with year 2012, month 7 and day 14.
     */
    private static SpeechValue parseDate(SpeechValue speechValue, Matcher matcher, DateFormatter dateFormatter) {
        if (matcher.find()) {
            int serialDate = -1;
            int year;
            int month;
            int day;
            Calendar date = null;
            Calendar today = Calendar.getInstance();

            if (matcher.group(1) != null) {
                year = (matcher.group(3) != null) ? Integer.parseInt(matcher.group(3)) : today.get(Calendar.YEAR);
                month = monthIndex(matcher.group(1).toLowerCase());
                day = Integer.parseInt(matcher.group(2));
                date = new GregorianCalendar(year, month, day);
                serialDate = EpochDateUtils.toSerialNumber(date);
            }
            else if (matcher.group(4) != null) {
                year = (matcher.group(6) != null) ? Integer.parseInt(matcher.group(6)) : today.get(Calendar.YEAR);
                month = monthIndex(matcher.group(5).toLowerCase());
                day = Integer.parseInt(matcher.group(4));
                date = new GregorianCalendar(year, month, day);
                serialDate = EpochDateUtils.toSerialNumber(date);
            }
            else if (matcher.group(7) != null) {
                // Group 7 holds the day and group 8 the month in the British pattern; the US
                // pattern has them the other way round. That is why the US branch reads the groups
                // swapped. Example: US "08/14/2012" gives month 7 and day 14.
                int yearGroup = 9, monthGroup = 8, dayGroup = 7;
                year = Integer.parseInt(matcher.group(yearGroup));
                if (isBritishLocale(dateFormatter)) {
                    // British style: 14/08/2012 14th of August 2012
                    month = Integer.parseInt(stripLeadingZeros(matcher.group(monthGroup))) - 1;
                    day = Integer.parseInt(stripLeadingZeros(matcher.group(dayGroup)));
                }
                else {
                    // US style 08/14/2012 14th of August 2012
                    month = Integer.parseInt(stripLeadingZeros(matcher.group(dayGroup))) - 1;
                    day = Integer.parseInt(stripLeadingZeros(matcher.group(monthGroup)));
                }
                date = new GregorianCalendar(year, month, day);
                serialDate = EpochDateUtils.toSerialNumber(date);
            }
            else {  // keywords: today, tomorrow, yesterday
                // Relative keywords move a copy of the current instant by one day. Calendar.add
                // carries the change across month and year boundaries.
                if (matcher.group(10) != null) {
                    if (matcher.group(10).equalsIgnoreCase("yesterday")) {
                        today.add(Calendar.DAY_OF_MONTH, -1);
                        serialDate = EpochDateUtils.toSerialNumber(today);
                    }
                    else if (matcher.group(10).equalsIgnoreCase("today")) {
                        serialDate = EpochDateUtils.toSerialNumber(today);
                    }
                    else if (matcher.group(10).equalsIgnoreCase("tomorrow")) {
                        today.add(Calendar.DAY_OF_MONTH, 1);
                        serialDate = EpochDateUtils.toSerialNumber(today);
                    }
                    else {
                        speechValue.setError(SpeechError.NoMatchFound);
                        return speechValue;
                    }
                }
            }

            // Set value here, so that it's value can be adjusted in later
            speechValue.setValue(Integer.toString(serialDate));

            // Out-of-range dates keep an error naming the direction. The value is replaced by
            // year-month-day read from the Calendar, with the month zero-based as Calendar.MONTH
            // returns it, so 14 August 2012 reads "2012-7-14".
            if (serialDate > EpochDateUtils.maxSerialDate() || serialDate < EpochDateUtils.minSerialDate()) {
                speechValue.setError((serialDate > EpochDateUtils.maxSerialDate()) ? SpeechError.DateTooHigh : SpeechError.DateTooLow);
                speechValue.setValue(String.format("%d-%d-%d", date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
            }
            else {
                speechValue.setError(SpeechError.NoError);
            }
        }
        else {
            speechValue.setError(SpeechError.NoMatchFound);
        }
        return speechValue;
    }

    /**
     * Builds a "major/minor" measure, reformats it with the row's unit code, then checks decimals
     * and limits. Examples: "5 feet 10 inches" gives "5/10"; "5.5 feet" splits into 5 feet and 0.5
     * × 12 = 6 inches, giving "5/6"; "170 cm" gives "170/0". The value is stored only when no
     * error was set.
     */
    private static SpeechValue parseHeight(SpeechValue speechValue, RowEntity row, Matcher matcher, DateFormatter dateFormatter) {
        String evaluation;
        if (matcher.find()) {
            String feetPart = normalizeNumber(matcher.group(1));
            String inchPart = normalizeNumber(matcher.group(3));

            if (feetPart == null)
                return reportError(speechValue, "Height value was not parsed correctly");

            UnitFormat unitFormat = unitFormatOf(matcher.group(2));
            speechValue.setUnitFormat(unitFormat);
            if (unitFormat == null)
                return reportError(speechValue, "Height unit value was not parsed correctly");

            String measure;
            // Inches count only after feet, and they must lie in [0, 12), so "5 feet 12 inches" is
            // rejected as NoMatchFound.
            if (matcher.group(3) != null) {
                if (inchPart == null)
                    return reportError(speechValue, "Inch value was not parsed correctly");

                measure = String.format("%s/%s", feetPart, inchPart);
                if (Double.parseDouble(inchPart) < 0 || Double.parseDouble(inchPart) >= 12) {
                    speechValue.setError(SpeechError.NoMatchFound);
                    return speechValue;
                }
            } else {
                // Split a fractional feet value into whole feet and inches
                if (unitFormat == UnitFormat.English) {
                    // The fractional part of the feet is turned into inches and formatted with US
                    // symbols, which keeps a dot as the decimal separator in any locale.
                    double feetPartAsDouble = Double.parseDouble(feetPart);
                    int rightOfDecimal = (int)Math.abs(feetPartAsDouble);
                    String leftOfDecimal = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US)).format((feetPartAsDouble - rightOfDecimal) * 12);
                    measure = String.format("%d/%s", rightOfDecimal, leftOfDecimal);
                } else {
                    measure = String.format("%s/0", feetPart);
                }
            }

            ValueType valueType = ValueType.Height;
            int unitCode = FlowsheetValueFormatter.getUnitCode(valueType, row.decimalPlaces);
            evaluation = FlowsheetValueFormatter.reformatValue(measure, unitFormat, unitCode, dateFormatter);

            // With separate inches the feet must be a whole number. Decimals are then limited by
            // the precision for the chosen unit format, and the range check passes
            // Integer.MAX_VALUE so that it tests only the row's min and max.
            if (matcher.group(3) != null && FlowsheetUtils.hasMoreDecimalsThan(feetPart, ".", 0))
                speechValue.setError(SpeechError.NoMatchFound);
            else if (FlowsheetUtils.hasMoreDecimalsThan(feetPart, ".", FlowsheetValueFormatter.getPrecision(unitFormat, valueType)) ||
                    (matcher.group(3) != null && FlowsheetUtils.hasMoreDecimalsThan(inchPart, ".", FlowsheetValueFormatter.getPrecision(unitFormat, valueType))))
                speechValue.setError(SpeechError.TooManyDecimalPlaces);
            else
                speechValue.setError(checkRange(evaluation, Integer.MAX_VALUE, row.minValue, row.maxValue));
        }
        else {
            evaluation = "";
            speechValue.setError(SpeechError.NoMatchFound);
        }

        if (!speechValue.hasError()) {
            speechValue.setValue(evaluation);
        }
        return speechValue;
    }

    /**
     * Public entry point. A null input yields a new SpeechValue that carries NoMatchFound. Any
     * parser error is returned unchanged. On success the parsed value, not the spoken text, is
     * checked against maxLengthFor; for example, a 16-character Numeric result becomes TooLong.
     */
    public static SpeechValue parseValue(SpeechValue speechValue, RowEntity row, DateFormatter dateFormatter,
                                         HashMap<String, String> hints, String sttCategories) {
        if (speechValue == null) {
            speechValue = new SpeechValue();
            speechValue.setError(SpeechError.NoMatchFound);
            return speechValue;
        }

        speechValue = dispatchParse(speechValue, row, dateFormatter, hints, sttCategories);

        if (speechValue.getError() != SpeechError.NoError)
            return speechValue;

        // Note that speechValue.getValue() above will change during parse
        if (speechValue.getValue().length() > maxLengthFor(speechValue.getValueType()))
            speechValue.setError(SpeechError.TooLong);

        return speechValue;
    }

    /**
     * The homophone digit wins when present; otherwise the first standalone number is normalized.
     * Example: "1,250.0" becomes "1250" and is then checked against row.decimalPlaces and the row
     * limits. Only the first number is used, so "12 or 13" gives "12".
     */
    private static SpeechValue parseNumber(SpeechValue speechValue, RowEntity row, Matcher matcher) {

        // Check recognized number versions
        String val = speechValue.getValue();
        val = val.replaceAll("\\s", "");
        String candidateVal = homophoneToDigit(val);

        if (matcher.find() || candidateVal != null) {
            if (candidateVal != null)
                val = candidateVal;
            else {
                val = normalizeNumber(matcher.group(0));
                if (val == null)
                    reportError(speechValue, "Number value was not parsed correctly");
            }

            // Unlike height and weight, the value is written even when the range check fails, so
            // the caller can show the number that was rejected.
            speechValue.setError(checkRange(val, row.decimalPlaces, row.minValue, row.maxValue));
            speechValue.setValue(val);

        } else {
            speechValue.setError(SpeechError.NoMatchFound);
        }
        return speechValue;
    }

    /**
     * Checks in a fixed order: too many decimals first, then above the max, then below the min. A
     * blank limit skips that bound. Example: "101.25" with one decimal place gives
     * TooManyDecimalPlaces before any range test. A value that does not parse as a double throws,
     * and dispatchParse turns that into UnknownError.
     */
    private static SpeechError checkRange(String value, int decimalPlaces, String minVal, String maxVal) {

        if (FlowsheetUtils.hasMoreDecimalsThan(value, ".", decimalPlaces))
            return SpeechError.TooManyDecimalPlaces;

        double dblVal = Double.parseDouble(value);

        if (!TextUtils.isEmpty(maxVal) && dblVal > Double.parseDouble(maxVal))
            return SpeechError.TooHigh;
        if (!TextUtils.isEmpty(minVal) && dblVal < Double.parseDouble(minVal))
            return SpeechError.TooLow;

        return SpeechError.NoError;
    }

    private static SpeechValue parseText(SpeechValue speechValue, Matcher matcher) {

        if (matcher.find()) {
            // The ".*" pattern has no DOTALL flag, so the match stops at the first line terminator
            // and only the first line of the text is kept. The trimmed text stays as the value
            // even when one of the errors below is set.
            speechValue.setValue(matcher.group(0).trim());
            if (speechValue.getValue().isEmpty())
                speechValue.setError(SpeechError.NoMatchFound);
            else if (speechValue.getValue().matches(".*[\\[\\]].*"))
                speechValue.setError(SpeechError.HasIllegalCharacters);
            else
                speechValue.setError(SpeechError.NoError);
        }
        else {
            speechValue.setError(SpeechError.NoMatchFound);
        }

        return speechValue;
    }

    /**
     * Stores Fahrenheit whatever unit was spoken, recording which unit was heard in the unit
     * format. A Celsius reading is converted and formatted at the English precision: "37 celsius"
     * becomes 98.6 before the checks. The decimal check uses the spoken number, while the row
     * limits apply to the converted value.
     */
    private static SpeechValue parseTemperature(SpeechValue speechValue, RowEntity row, Matcher matcher, DateFormatter dateFormatter) {
        String evaluation;
        if (matcher.find()) {
            String temperature = normalizeNumber(matcher.group(1));

            int unitLocationGroup = 2;
            int unitWordsLocationGroup = 3;
            String unitGroup = (matcher.group(unitLocationGroup) != null) ? matcher.group(unitLocationGroup) : matcher.group(unitWordsLocationGroup);

            // The pattern requires either the degree-sign letter or a unit word, so unitGroup is
            // set. Its first character is 'c', 'f' or 'd' (for the "degree…" words).
            char units = Character.toLowerCase(unitGroup.charAt(0));
            UnitFormat unitFormat = UnitFormat.English;
            int precision = FlowsheetValueFormatter.getPrecision(unitFormat, ValueType.Temperature);

            if (temperature == null)
                return reportError(speechValue, "Temperature value was not parsed correctly");

            // "degree(s) celsius" and "degree(s) fahrenheit" both start with 'd', so the full word
            // decides the unit.
            if (units == 'd') {
                if (matcher.group(unitWordsLocationGroup).toLowerCase(Locale.US).contains("celsius"))
                    units = 'c';
                else
                    units = 'f';
            }

            if (units == 'f') {
                evaluation = temperature;
                speechValue.setUnitFormat(UnitFormat.English);
            }
            else {
                double valNumber = Double.parseDouble(temperature);
                double converted = UnitConverter.celsiusToFahrenheit(valNumber);
                evaluation = FlowsheetValueFormatter.formatWithPrecision(converted, precision, dateFormatter);
                speechValue.setUnitFormat(UnitFormat.Metric);
            }

            if (FlowsheetUtils.hasMoreDecimalsThan(temperature, ".", precision))
                speechValue.setError(SpeechError.TooManyDecimalPlaces);
            else
                speechValue.setError(checkRange(evaluation, precision, row.minValue, row.maxValue));
        }
        else {
            evaluation = "";
            speechValue.setError(SpeechError.NoMatchFound);
        }
        if (!speechValue.hasError())
            speechValue.setValue(evaluation);

        return speechValue;
    }

    /**
     * Stores the time as seconds since midnight. Worked examples: "7:30 pm" gives 43200 + 7 × 3600
     * + 30 × 60 = 70200; "12 am" gives 0 and "12 pm" gives 43200, because hour 12 is first reduced
     * to 0.
     */
    private static SpeechValue parseTime(SpeechValue speechValue, Matcher matcher) {
        if (matcher.find()) {
            int time = 0;
            if (matcher.group(0).equalsIgnoreCase("now")) {
                // Seconds since midnight, ignoring milliseconds
                Calendar cal = Calendar.getInstance();
                // "now" is measured as the gap between the current instant with its milliseconds
                // zeroed and the same day's midnight, then divided down to whole seconds.
                cal.set(Calendar.MILLISECOND, 0);
                long nowMilliseconds = cal.getTimeInMillis();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                time = (int) (nowMilliseconds - cal.getTimeInMillis()) / 1000;
            }
            else {

                if (matcher.group(3).equalsIgnoreCase("am") || matcher.group(3).equalsIgnoreCase("a.m."))
                    time = 0;
                else
                    time = 60 * 60 * 12;

                int hours = Integer.parseInt(matcher.group(1));
                hours = hours == 12 ? 0 : hours;
                time = time + (hours * 60 * 60);
                if (matcher.group(2) != null)
                    time = time + (Integer.parseInt(matcher.group(2)) * 60);
            }
            speechValue.setValue(Integer.toString(time));
            speechValue.setError(SpeechError.NoError);
        }
        else
            speechValue.setError(SpeechError.NoMatchFound);

        return speechValue;
    }

    private static SpeechValue dispatchParse(SpeechValue speechValue, RowEntity row, DateFormatter dateFormatter,
                                             HashMap<String, String> hints, String sttCategories) {
        try {
            String patternString = patternFor(speechValue.getValueType(), dateFormatter, sttCategories);

            // The pattern is compiled on every call, so a change to sttCategories takes effect on
            // the next utterance. The matcher scans the whole spoken value.
            Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(speechValue.getValue());

            switch (speechValue.getValueType()) {
                case Numeric:
                    return parseNumber(speechValue, row, matcher);

                case String:
                    return parseText(speechValue, matcher);

                case Category:
                    return matchCategory(speechValue, row, matcher, hints);

                case CustomList:
                    return matchCustomList(speechValue, row, matcher, hints);

                case Date:
                    return parseDate(speechValue, matcher, dateFormatter);

                case Time:
                    return parseTime(speechValue, matcher);

                case BloodPressure:
                    return parseBloodPressure(speechValue, row, matcher);

                case Temperature:
                    return parseTemperature(speechValue, row, matcher, dateFormatter);

                case Height:
                case PatientHeight:
                    return parseHeight(speechValue, row, matcher, dateFormatter);

                case Weight:
                case PatientWeight:
                    return parseWeight(speechValue, row, matcher, dateFormatter);

                default:
                    speechValue.setError(SpeechError.NoMatchFound);
            }
        }
        catch (Exception e) {
            // Any exception from pattern compilation or parsing, such as invalid sttCategories
            // syntax or a failed number parse, is logged with the row's floId and becomes
            // UnknownError instead of reaching the caller.
            Log.e("Rover/STEF", "Unable to match spoken text to FLO " +
                (row != null ? row.floId : "(null)") +
                ". Inner Error: " +
                e.getMessage());
            speechValue.setError(SpeechError.UnknownError);
        }

        return speechValue;
    }

    /**
     * Works like parseHeight with pounds and ounces, and formats through reformatMeasure.
     * Examples: "150 pounds 8 ounces" gives "150/8"; "150.5 pounds" splits into 150 pounds and 0.5
     * × 16 = 8 ounces, giving "150/8"; "70 kg" gives "70/0". The value is stored only when no
     * error was set.
     */
    private static SpeechValue parseWeight(SpeechValue speechValue, RowEntity row, Matcher matcher, DateFormatter dateFormatter) {
        String evaluation;
        if (matcher.find()) {
            String pounPart = normalizeNumber(matcher.group(1));
            String ouncePart = normalizeNumber(matcher.group(3));

            if (pounPart == null)
                return reportError(speechValue, "Weight value was not parsed correctly");

            UnitFormat unitFormat = unitFormatOf(matcher.group(2));
            speechValue.setUnitFormat(unitFormat);
            if (unitFormat == null)
                return reportError(speechValue, "Weight unit value was not parsed correctly");

            String measure;
            if (matcher.group(3) != null) {
                if (ouncePart == null)
                    return reportError(speechValue, "Ounce value was not parsed correctly");
                measure = String.format("%s/%s", pounPart, ouncePart);
                // Ounces must lie in [0, 16), so a separate "16 oz." after pounds is rejected as
                // NoMatchFound.
                if (Double.parseDouble(ouncePart) < 0 || Double.parseDouble(ouncePart) >= 16) {
                    speechValue.setError(SpeechError.NoMatchFound);
                    return speechValue;
                }
            } else {
                // Split a fractional pound value into whole pounds and ounces
                if (unitFormat == UnitFormat.English) {
                    double pounPartAsDouble = Double.parseDouble(pounPart);
                    int leftOfDecimal = (int) Math.abs(pounPartAsDouble);
                    String rightOfDecimal = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US)).format((pounPartAsDouble - leftOfDecimal) * 16);
                    measure = String.format("%d/%s", leftOfDecimal, rightOfDecimal);
                } else {
                    measure = String.format("%s/0", pounPart);
                }
            }

            ValueType valueType = ValueType.Weight;
            int units = FlowsheetValueFormatter.getUnitCode(valueType, row.decimalPlaces);
            evaluation = FlowsheetValueFormatter.reformatMeasure(measure, unitFormat, units, dateFormatter);

            // With separate ounces the pound part must be whole. Decimals are limited by the
            // unit-format precision, and the range check then tests only the row's min and max.
            if (matcher.group(3) != null && FlowsheetUtils.hasMoreDecimalsThan(pounPart, ".", 0))
                speechValue.setError(SpeechError.NoMatchFound);
            else if (FlowsheetUtils.hasMoreDecimalsThan(pounPart, ".", FlowsheetValueFormatter.getPrecision(unitFormat, valueType)) ||
                    (matcher.group(3) != null && FlowsheetUtils.hasMoreDecimalsThan(ouncePart, ".", FlowsheetValueFormatter.getPrecision(unitFormat, valueType))))
                speechValue.setError(SpeechError.TooManyDecimalPlaces);
            else
                speechValue.setError(checkRange(evaluation, Integer.MAX_VALUE, row.minValue, row.maxValue));
        }
        else {
            evaluation = "";
            speechValue.setError(SpeechError.NoMatchFound);
        }

        if (!speechValue.hasError()) {
            speechValue.setValue(evaluation);
        }
        return speechValue;
    }

    // Matches a standalone, optionally negative number with optional thousands separators and decimals
    private static String numberPattern() {
        // Group 1 captures the number, but parseNumber reads group 0. Example: in "give 1,250.5
        // units" the match is "1,250.5".
        return String.format("%s\\b", "(?<!\\S)(-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?|\\.\\d+)(?!,)\\b");
    }
}
