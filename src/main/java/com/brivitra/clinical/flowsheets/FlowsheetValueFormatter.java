/*
 * Converts flowsheet measurements between a base unit and the unit a UnitFormat selects, in both
 * directions, and builds display strings from the results. Height works in inches and weight in
 * ounces: formatNumber and formatMeasure turn the base value into meters, centimeters, feet/inches
 * or pounds/ounces, and reformatValue and reformatMeasure parse such text back into a base number
 * that does not depend on the device locale. Temperature moves between Fahrenheit and Celsius
 * through formatForType. formatDisplay takes text that is already in the display unit and wraps it
 * in a unit label, using getPrecision for decimal places. All methods are static and share no
 * state, and parsing and most number output go through the supplied DateFormatter.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.UnitConverter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class FlowsheetValueFormatter {
    /**
     * Picks the source unit by type. Temperature starts from English so that formatForType can
     * convert it toward the target format. Numeric values skip unit handling and are only rounded
     * to precision. Every other type is sent with an EnglishSmall start, which formatForType
     * ignores for height and weight. Types that formatForType does not handle, such as blood
     * pressure, make this method return null.
     */
    public static String formatValue(double value, UnitFormat format, int precision, ValueType type, DateFormatter dateFormatter, Context context) {
        if (type == ValueType.Temperature) {
            return formatForType(value, UnitFormat.English, format, precision, type, dateFormatter, context);
        } else if (type == ValueType.Numeric) {
            return dateFormatter.formatDecimal(value, false, precision);
        } else {
            return formatForType(value, UnitFormat.EnglishSmall, format, precision, type, dateFormatter, context);
        }
    }

    /**
     * Takes a height in inches and renders it in the unit family of format. The Metric, English,
     * MetricSmall and EnglishSmall groups each cover the primary unit and its dual-unit variants,
     * and any unlisted format falls back to plain inches.
     */
    public static String formatNumber(double value, UnitFormat format, int precision, DateFormatter dateFormatter) {
        int decimalPlaces = precision >= 0 ? precision : 4; // Default to 4 decimal places for height

        // Inches to meters
        if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish || format == UnitFormat.MetricEnglishSmall) {
            return dateFormatter.formatDecimal(UnitConverter.inchesToMeters(value), false, decimalPlaces);
        }

        // Inches to feet/inches
        else if (format == UnitFormat.English || format == UnitFormat.EnglishMetric || format == UnitFormat.EnglishMetricSmall) {
            // The English form is feet and inches joined by a slash, which is the same form
            // reformatValue splits when reading it back. Feet always get zero decimals, while
            // inches use decimalPlaces.
            UnitConverter.FeetInches feetInches = UnitConverter.toFeetInches(value);
            String feet = dateFormatter.formatDecimal(feetInches.getFeet(), false, 0);
            String inches = dateFormatter.formatDecimal(feetInches.getInches(), false, decimalPlaces);
            // The minus sign is written once, in front of the whole pair, rather than on each
            // part.
            if (value < 0) {
                return String.format("-%s/%s", feet, inches);
            } else {
                return String.format("%s/%s", feet, inches);
            }
        }

        // Inches to centimeters
        else if (format == UnitFormat.MetricSmall || format == UnitFormat.MetricSmallEnglishSmall || format == UnitFormat.MetricSmallEnglish) {
            return dateFormatter.formatDecimal(UnitConverter.inchesToCentimeters(value), false, decimalPlaces);
        } else if (format == UnitFormat.EnglishSmall || format == UnitFormat.EnglishSmallMetricSmall || format == UnitFormat.EnglishSmallMetric) {
            return dateFormatter.formatDecimal(value, false, decimalPlaces);
        } else {
            return dateFormatter.formatDecimal(value, false, decimalPlaces);
        }
    }

    /**
     * Inverse of formatNumber: reads text in the display unit of format, either one number or a
     * feet/inches pair, and returns inches as a string. Null input comes back as null and empty
     * input comes back as empty.
     */
    public static String reformatValue(String value, UnitFormat format, int precision, DateFormatter dateFormatter) {
        if (value == null) {
            return null;
        }

        if (value.isEmpty()) {
            return value;
        }

        String part1 = null; 
        String part2 = null;
        double oneVal = 0;
        double twoVal = 0;

        // Empty pieces are kept, so "5/" has an empty inches part (read as 0) and "/" is two empty
        // parts. With three or more pieces, only the first one is read.
        String[] parts = value.split("/", -1);
        part1 = parts[0];

        if (parts.length == 2) {
            part2 = parts[1];

            if (part1.isEmpty() && part2.isEmpty()) {
                return "";
            }
        }
        else if (part1.isEmpty()) {
                return "";
        }

        // Unparsable text becomes 0 through parseValue instead of raising an exception, so
        // unreadable input converts to 0 inches.
        oneVal = parseValue(part1, dateFormatter);
        if (part2 != null) {
            twoVal = parseValue(part2, dateFormatter);
        }

        // A format outside the four groups leaves inches at 0, so the result is "0".
        double inches = 0;
        if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish || format == UnitFormat.MetricEnglishSmall) {
            inches = UnitConverter.metersToInches(oneVal);
        }
        else if (format == UnitFormat.English || format == UnitFormat.EnglishMetric || format == UnitFormat.EnglishMetricSmall) {
            String neg = value.substring(0, 1);
            if (oneVal <= 0 && neg.equals("-")) {
                inches = -UnitConverter.feetAndInchesToInches((long) oneVal * -1, twoVal);
            }
            else {
                // The long cast truncates fractional feet toward zero, so "5.7/2" is read as 5
                // feet and 2 inches.
                inches = UnitConverter.feetAndInchesToInches((long) oneVal, twoVal);
            }
        }
        else if (format == UnitFormat.MetricSmall || format == UnitFormat.MetricSmallEnglishSmall || format == UnitFormat.MetricSmallEnglish) {
            inches = UnitConverter.centimetersToInches(oneVal);
        }
        else if (format == UnitFormat.EnglishSmall || format == UnitFormat.EnglishSmallMetricSmall || format == UnitFormat.EnglishSmallMetric) {
            inches = oneVal;
        }

        String returnValue;

        // Output always uses US symbols with no grouping, so the decimal separator is a period
        // whatever the device locale. HALF_UP rounding with the default minimum of zero fraction
        // digits trims trailing zeros: 27.55906 with precision -1 becomes "27.559", and 70.0
        // becomes "70".
        DecimalFormat decForm = new DecimalFormat();
        decForm.setRoundingMode(RoundingMode.HALF_UP);
        decForm.setGroupingUsed(false);
        decForm.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        if (precision >= 0) {
            decForm.setMaximumFractionDigits(precision);
        }
        else {
            decForm.setMaximumFractionDigits(3);
        }

        returnValue = decForm.format(inches);
        
        return returnValue;

    }

    /**
     * For the Metric and MetricEnglish formats, the number goes through Double.toString with no
     * rounding, so 37.0 gives "37.0". Any other format goes through formatForType from English to
     * Metric, with the temperature precision of 1 from getPrecision.
     */
    public static String formatTemperature(double value, UnitFormat format, DateFormatter dateFormatter, Context context) {
        if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish) {
            return Double.toString(value);
        }

        UnitFormat fromFormat = UnitFormat.English;
        return formatForType(value,
                fromFormat,
                UnitFormat.Metric,
                getPrecision(fromFormat, ValueType.Temperature),
        ValueType.Temperature,
                dateFormatter, context);
    }

    public static String formatTemperatureConverted(double value, UnitFormat toFormat, int precision, DateFormatter dateFormatter, Context context) {
        UnitFormat fromFormat = UnitFormat.English;
        // When the target is English or EnglishMetric, the value is only rounded to precision and
        // is not converted.
        if (toFormat == UnitFormat.English ||
                toFormat == UnitFormat.EnglishMetric) {
            return formatWithPrecision(value, precision, dateFormatter);
        }

        return formatForType(value,
                UnitFormat.Metric,
                fromFormat,
                precision,
                ValueType.Temperature,
                dateFormatter, context
        );
    }

    /**
     * Weight counterpart of formatNumber: takes ounces and renders kilograms, pounds/ounces, grams
     * or plain ounces. It defaults to 2 decimals when precision is negative, and an unlisted
     * format falls back to plain ounces.
     */
    public static String formatMeasure(double value, UnitFormat toFormat, int precision, DateFormatter dateFormatter) {
        int decPlace = precision >= 0 ? precision : 2;

        // Ounces to kilograms
        if (toFormat == UnitFormat.Metric || toFormat == UnitFormat.MetricEnglish || toFormat == UnitFormat.MetricEnglishSmall) {
            return dateFormatter.formatDecimal(UnitConverter.ouncesToKilograms(value), false, decPlace);
        }

        // Ounces to lbs/oz
        else if (toFormat == UnitFormat.English || toFormat == UnitFormat.EnglishMetric || toFormat == UnitFormat.EnglishMetricSmall) {
            // Pounds get zero decimals and ounces get decPlace. As with height, a negative value
            // gets a single leading minus for the whole pair.
            UnitConverter.PoundsOunces poundsOunces = UnitConverter.toPoundsOunces(value);
            String pounds = dateFormatter.formatDecimal(poundsOunces.getPounds(), false, 0);
            String ounces = dateFormatter.formatDecimal(poundsOunces.getOunces(), false, decPlace);
            if (value < 0) {
                return String.format("-%s/%s", pounds, ounces);
            } else {
                return String.format("%s/%s", pounds, ounces);
            }
        }

        else if (toFormat == UnitFormat.MetricSmall || toFormat == UnitFormat.MetricSmallEnglishSmall || toFormat == UnitFormat.MetricSmallEnglish) {
            return dateFormatter.formatDecimal(UnitConverter.ouncesToGrams(value), false, decPlace);
        } else if (toFormat == UnitFormat.EnglishSmall || toFormat == UnitFormat.EnglishSmallMetricSmall || toFormat == UnitFormat.EnglishSmallMetric) {
            return dateFormatter.formatDecimal(value, false, decPlace);
        } else {
            return dateFormatter.formatDecimal(value, false, decPlace);
        }
    }

    /**
     * Inverse of formatMeasure, returning ounces as a string. It handles null, empty and slash
     * splitting exactly like reformatValue, but gives a leading minus no special treatment, and
     * its fallback is 2 fraction digits instead of 3.
     */
    public static String reformatMeasure(String value, UnitFormat format, int precision, DateFormatter dateFormatter) {
        if (value == null) {
            return null;
        }

        if (value.isEmpty()) {
            return value;
        }

        String part1 = null; 
        String part2 = null;
        double oneVal = 0;
        double twoVal = 0;

        String[] parts = value.split("/", -1);
        part1 = parts[0];

        if (parts.length == 2) {
            part2 = parts[1];

            if (part1.isEmpty() && part2.isEmpty()) {
                return "";
            }
        }
        else if (part1.isEmpty()) {
                return "";
        }

        oneVal = parseValue(part1, dateFormatter);
 
        if (part2 != null) {
            twoVal = parseValue(part2, dateFormatter);
        }

        // A format outside the four groups leaves ounces at 0, so the result is "0".
        double ounces = 0;
        if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish || format == UnitFormat.MetricEnglishSmall) {
            ounces = UnitConverter.kilogramsToOunces(oneVal);
        }
        else if (format == UnitFormat.English || format == UnitFormat.EnglishMetric || format == UnitFormat.EnglishMetricSmall) {
            // The long cast drops any fractional pounds, so "7.5/4" counts as 7 pounds and 4
            // ounces.
            ounces = UnitConverter.poundsOuncesToOunces((long) oneVal, twoVal);
        }
        else if (format == UnitFormat.MetricSmall || format == UnitFormat.MetricSmallEnglishSmall || format == UnitFormat.MetricSmallEnglish) {
            ounces = UnitConverter.gramsToOunces(oneVal);
        }
        else if (format == UnitFormat.EnglishSmall || format == UnitFormat.EnglishSmallMetricSmall || format == UnitFormat.EnglishSmallMetric) {
            ounces = oneVal;
        }

        String returnValue;

        DecimalFormat decForm = new DecimalFormat();
        decForm.setRoundingMode(RoundingMode.HALF_UP);
        decForm.setGroupingUsed(false);
        decForm.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        if (precision >= 0) {
            decForm.setMaximumFractionDigits(precision);
        }
        else {
            decForm.setMaximumFractionDigits(2);
        }
        
        // Uses the same US-symbol, ungrouped, HALF_UP formatting as reformatValue, so 3.456 with
        // precision -1 becomes "3.46".
        returnValue = decForm.format(ounces);
        return returnValue;

    }

    /**
     * Renders num with at most size decimals and no trailing zeros. For example, (2.50, 2) gives
     * "2.50" and then "2.5", and (2.001, 2) gives "2.00", then "2.", then "2". Whole numbers and a
     * size of 0 take the early return, which truncates instead of rounding, so (3.9, 0) gives "3".
     */
    public static String toPlainString(double num, int size) {
        long n = (long) num;
        if (num == n || size == 0)
            return Long.toString(n);
        // Locale.US guarantees a period as the separator, which the trimming below depends on to
        // stop at the decimal point.
        String dec = String.format(Locale.US, "%." + size + "f", num);
        int lastNonZero = dec.length() - 1;
        // Drop trailing zeros, then the decimal point if nothing is left after it
        while (dec.charAt(lastNonZero) == '0')
            --lastNonZero;
        if (dec.charAt(lastNonZero) == '.')
            --lastNonZero;
        return dec.substring(0, lastNonZero + 1);
    }

    /**
     * Routes by value type. Height and weight ignore startFormat and convert only toward
     * endFormat. Any type other than height, weight and temperature falls through to return null.
     */
    private static String formatForType(double value, UnitFormat startFormat, UnitFormat endFormat, int precision, ValueType valueType,
                                        DateFormatter dateFormatter, Context context) {
        if (valueType == ValueType.Height || valueType == ValueType.PatientHeight) {
            return formatNumber(value, endFormat, precision, dateFormatter);
        } else if (valueType == ValueType.Weight || valueType == ValueType.PatientWeight) {
            return formatMeasure(value, endFormat, precision, dateFormatter);
        }  else if (valueType == ValueType.Temperature) {
            // Converts Fahrenheit to Celsius when going from English or EnglishMetric to Metric or
            // MetricEnglish, and Celsius to Fahrenheit in the reverse direction. Any other pair,
            // including all the Small variants, is only rounded.
            if ((startFormat == UnitFormat.English || startFormat == UnitFormat.EnglishMetric) &&
                    (endFormat == UnitFormat.Metric || endFormat == UnitFormat.MetricEnglish)) {
                value = UnitConverter.fahrenheitToCelsius(value);
                return formatWithPrecision(value, precision, dateFormatter);
            } else if ((endFormat == UnitFormat.English || endFormat == UnitFormat.EnglishMetric) &&
                    (startFormat == UnitFormat.Metric || startFormat == UnitFormat.MetricEnglish)) {
                value = UnitConverter.celsiusToFahrenheit(value);
                return formatWithPrecision(value, precision, dateFormatter);
            } else {
                return formatWithPrecision(value, precision, dateFormatter);
            }
        }

        return null;
    }

    /**
     * Parses text through parseValue and formats it again with precision decimals. A negative
     * precision means 20 places, which is what formatDisplay ends up using for Numeric because
     * getPrecision returns -1 for that type.
     */
    public static String formatParsed(String value, DateFormatter dateFormatter, int precision) {
        int dp = precision < 0 ? 20 : precision;
        return dateFormatter.formatDecimal(parseValue(value, dateFormatter), false, dp);
    }

    /**
     * A negative precision falls back to one decimal place.
     */
    public static String formatWithPrecision(double value, int precision, DateFormatter dateFormatter) {
        if (precision >= 0) {
            return dateFormatter.formatDecimal(value, false, precision);
        } else {
            return dateFormatter.formatDecimal(value, false, 1);
        }
    }

    /**
     * Takes text that is already in the display unit of format and adds the unit label; it never
     * converts units. In a slash pair, the first part is formatted with zero decimals and the
     * second with the type's precision, and a single value uses that precision.
     */
    public static String formatDisplay(UnitFormat format, String value, ValueType valueType, String ordUnits, DateFormatter dateFormatter, Context context) {
        if (value == null || value.isEmpty()) {
            return value;
        }

        String part1 = null;
        String part2 = null;

        String[] parts = value.split("/", -1);
        part1 = parts[0];

        if (parts.length == 2) {
            part2 = parts[1];

            if (part1.isEmpty() && part2.isEmpty()) {
                return "";
            }
            else if (part1.isEmpty() && !part2.isEmpty()) {
                // A pair with an empty first part, such as "/6", is read as "0/6".
                part1 = "0";
            }
            else if (part2.isEmpty() && !part1.isEmpty()) {
                part2 = "0";
            }

        }
        else if (part1.isEmpty()) {
                return "";
        }

        if (!(valueType == ValueType.Height || valueType == ValueType.PatientHeight ||
                valueType == ValueType.Weight || valueType == ValueType.PatientWeight ||
                valueType == ValueType.Temperature || valueType == ValueType.Numeric)) {
            // Types without unit handling are returned exactly as given.
            return value;
        }

        int precision = getPrecision(format, valueType);

        String decimalValue1;
        String decimalValue2 = null;

        if (part2 != null) {
            decimalValue1 = formatParsed(part1, dateFormatter, 0);
            decimalValue2 = formatParsed(part2, dateFormatter, precision);
        }
        else {
            decimalValue1 = formatParsed(part1, dateFormatter, precision);
        }

        // Temperature, weight and metric height labels come from FlowsheetsStrings format
        // resources, while English height uses literal foot and inch marks. A format that matches
        // none of the branches falls through, and the original text is returned.
        if (valueType != ValueType.Height && valueType != ValueType.PatientHeight) {
            if (valueType != ValueType.Weight && valueType != ValueType.PatientWeight) {
                if (valueType == ValueType.Temperature) {
                    if (format == UnitFormat.English || format == UnitFormat.EnglishMetric ||
                            format == UnitFormat.EnglishMetricSmall) {
                        // EnglishMetricSmall counts as English here, unlike in formatForType.
                        return context.getString(FlowsheetsStrings.temperatureEnglishFormat, decimalValue1, "°"); // F
                    } else if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish ||
                            format == UnitFormat.MetricEnglishSmall) {
                        return context.getString(FlowsheetsStrings.temperatureMetricFormat, decimalValue1, "°"); // C
                    }
                } else if (valueType == ValueType.Numeric) {
                    // Numeric values get ordUnits appended after a space when ordUnits is present.
                    if (ordUnits == null || ordUnits.isEmpty()) {
                        return decimalValue1;
                    } else {
                        return String.format("%s %s", decimalValue1, ordUnits);
                    }
                }
            } else { // Weight
                if (format == UnitFormat.English ||
                        format == UnitFormat.EnglishMetric ||
                        format == UnitFormat.EnglishMetricSmall) {
                    return context.getString(FlowsheetsStrings.weightEnglishFormat, decimalValue1, decimalValue2); // lbs & oz
                } else if (format == UnitFormat.Metric ||
                        format == UnitFormat.MetricEnglish ||
                        format == UnitFormat.MetricEnglishSmall ) {
                    return context.getString(FlowsheetsStrings.weightMetricFormat, decimalValue1); // kg
                } else if (format == UnitFormat.EnglishSmall ||
                        format == UnitFormat.EnglishSmallMetricSmall ||
                        format == UnitFormat.EnglishSmallMetric) {
                    return context.getString(FlowsheetsStrings.weightEnglishSmallFormat, decimalValue1); // oz
                } else if (format == UnitFormat.MetricSmall ||
                        format == UnitFormat.MetricSmallEnglishSmall ||
                        format == UnitFormat.MetricSmallEnglish) {
                    return context.getString(FlowsheetsStrings.weightMetricSmallFormat, decimalValue1); // g
                }
            }
        } else { // Height
            if (format == UnitFormat.English ||
                    format == UnitFormat.EnglishMetric ||
                    format == UnitFormat.EnglishMetricSmall) {
                // Prints feet, an apostrophe, a space, inches and a double quote, giving a result
                // shaped like 5' 10".
                return String.format("%s' %s\"", decimalValue1, decimalValue2);
            } else if (format == UnitFormat.Metric ||
                    format == UnitFormat.MetricEnglish ||
                    format == UnitFormat.MetricEnglishSmall) {
                return context.getString(FlowsheetsStrings.heightMetricFormat, decimalValue1); // m
            } else if (format == UnitFormat.EnglishSmall ||
                    format == UnitFormat.EnglishSmallMetricSmall ||
                    format == UnitFormat.EnglishSmallMetric) {
                return String.format("%s\"", decimalValue1);
            } else if (format == UnitFormat.MetricSmall ||
                    format == UnitFormat.MetricSmallEnglishSmall ||
                    format == UnitFormat.MetricSmallEnglish) {
                return context.getString(FlowsheetsStrings.heightMetricSmallFormat, decimalValue1); // cm
            }
        }

        return value;
    }

    /**
     * Numeric is the only type whose code comes from the argument, and every unlisted type yields
     * -1.
     */
    public static int getUnitCode(ValueType valueType, int precision) {
        switch (valueType) {
            case Height:
            case PatientHeight:
                return 3;
            case Weight:
            case PatientWeight:
                return 2;
            case Temperature:
                return 1;
            case Numeric:
                return precision;
            default:
                return -1;
        }
    }

    /**
     * Default decimal places for display: height and weight depend on the unit family, temperature
     * is always 1 and blood pressure is 0. Every other type, Numeric included, gets -1, and each
     * caller turns that into its own fallback, such as 20 places in formatParsed or one place in
     * formatWithPrecision.
     */
    public static int getPrecision(UnitFormat format, ValueType valueType) {
        if (valueType == ValueType.Height || valueType == ValueType.PatientHeight) {
            return getHeightPrecision(format);
        } else if (valueType == ValueType.Weight || valueType == ValueType.PatientWeight) {
            return getWeightPrecision(format);
        } else if (valueType == ValueType.Temperature) {
            return 1;
        } else if (valueType == ValueType.BloodPressure) {
            return 0;
        }
        return -1;
    }

    /**
     * Only ParseException is caught, so unparsable text silently becomes 0.0, while other runtime
     * exceptions from the formatter still propagate.
     */
    private static double parseValue(String value, DateFormatter dateFormatter) {
        try {
            return dateFormatter.parseDecimal(value, false);
        } catch (ParseException ex) {
            return 0.0;
        }
    }

    /**
     * Inch-based formats get 2 decimals, meters 3 and centimeters 1, so a metric height keeps
     * millimeter resolution in either unit.
     */
    private static int getHeightPrecision(UnitFormat format) {
        switch (format) {
            case English:
            case EnglishMetric:
            case EnglishMetricSmall:
            case EnglishSmall:
            case EnglishSmallMetricSmall:
            case EnglishSmallMetric:
                return 2;
            case Metric:
            case MetricEnglish:
            case MetricEnglishSmall:
                return 3;
            case MetricSmall:
            case MetricSmallEnglishSmall:
            case MetricSmallEnglish:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Pounds/ounces and plain ounces get 1 decimal, kilograms 3 and grams 0, so both metric forms
     * resolve to the gram.
     */
    private static int getWeightPrecision(UnitFormat format) {
        switch (format) {
            case English:
            case EnglishMetric:
            case EnglishMetricSmall:
            case EnglishSmall:
            case EnglishSmallMetricSmall:
            case EnglishSmallMetric:
                return 1;
            case Metric:
            case MetricEnglish:
            case MetricEnglishSmall:
                return 3;
            case MetricSmall:
            case MetricSmallEnglishSmall:
            case MetricSmallEnglish:
                return 0;
            default:
                return -1;
        }
    }
}
