/*
 * Input filter that previews the edited text and lets a change through only when the result parses
 * to a number below a fixed limit.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter that only accepts numeric input below a given limit.
 */
public class MinValueFilter implements InputFilter {

    /**
     * The limit the resulting value has to stay below.
     */
    private int minValue;

    /**
     * Default constructor.
     *
     * @param min the limit the resulting value has to stay below
     */
    public MinValueFilter(int min) {
        minValue = min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Build the resulting text with the replacement applied
            String replacement = source.subSequence(start, end).toString();
            String newVal = dest.subSequence(0, dstart).toString() + replacement + dest.subSequence(dend, dest.length()).toString();
            double input = Double.parseDouble(newVal);
            // Returning null keeps the change; replacing the source with "" drops it. With a limit
            // of 12, "11" passes but "15" is dropped.
            if (input < minValue) {
                return null;
            }
            source = "";
        } catch (NumberFormatException nfe) {
        }
        // Results that fail to parse, such as empty text or a lone ".", reach here with the source
        // unchanged and are accepted.
        return source;
    }
}
