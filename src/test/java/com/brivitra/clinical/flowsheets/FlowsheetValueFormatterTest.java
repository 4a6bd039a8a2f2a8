/*
 * The unit rules of flowsheet values: height kept in inches and weight in ounces, shown and read
 * back in the unit family the UnitFormat selects.
 */
package com.brivitra.clinical.flowsheets;

import static org.junit.Assert.assertEquals;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;

import java.util.Locale;

import org.junit.Test;

/**
 * Each expected string is a worked number: heights are counted in inches, and pounds-and-ounces
 * weights are counted in ounces.
 */
public class FlowsheetValueFormatterTest {
    private final DateFormatter formatter = new DateFormatter(Locale.US);

    @Test
    public void heightIsShownAndReadBackInTheFormatsUnits() {
        // 67 inches is 5 feet 7 inches, so the EnglishMetric format shows it as feet/inches,
        // "5/7".
        assertEquals("5/7", FlowsheetValueFormatter.formatNumber(67, UnitFormat.EnglishMetric, 0, formatter));
        // Reading back reverses the step: 5 × 12 + 7 = 67.
        assertEquals("67", FlowsheetValueFormatter.reformatValue("5/7", UnitFormat.English, -1, formatter));
        // 254 centimetres divided by 2.54 gives 100 inches.
        assertEquals("100", FlowsheetValueFormatter.reformatValue("254", UnitFormat.MetricSmallEnglish, -1, formatter));
        // With the inches missing, 5 feet counts as 5 × 12 = 60.
        assertEquals("60", FlowsheetValueFormatter.reformatValue("5/", UnitFormat.English, -1, formatter));
        // With no feet or inches, the result is an empty string rather than 0.
        assertEquals("", FlowsheetValueFormatter.reformatValue("/", UnitFormat.English, -1, formatter));
    }

    @Test
    public void weightInPoundsAndOuncesIsReadBackAsOunces() {
        // 7 pounds 4 ounces is 7 × 16 + 4 = 116 ounces.
        assertEquals("116", FlowsheetValueFormatter.reformatMeasure("7/4", UnitFormat.English, -1, formatter));
        // Under UnitFormat.None the same input is not split into pounds and ounces and yields "0".
        assertEquals("0", FlowsheetValueFormatter.reformatMeasure("7/4", UnitFormat.None, -1, formatter));
    }
}
