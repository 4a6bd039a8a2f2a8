/*
 * Input filter that lets at most one '.' or ',' separator into the text and allows '-' only as the
 * very first character. It counts separators in the text before and after the replaced range and
 * in the inserted text.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class NumericInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Dest characters before the cursor plus inserted characters before i, so zero means
        // position 0 of the final text.
        int charCount = 0;
        int pointCount = 0;
        // Only one decimal separator is allowed, and a minus sign only at the start
        for (int i = 0; i < dstart; i++, charCount++) {
            if (dest.charAt(i) == '.' || dest.charAt(i) == ',') {
                if (++pointCount > 1)
                    return "";
            }
        }
        for (int i = dend; i < dest.length(); i++) {
            if (dest.charAt(i) == '.' || dest.charAt(i) == ',')
                pointCount++;
        }
        for (int i = start; i < end; i++, charCount++) {
            if (source.charAt(i) == '-') {
                // For example, "-" inserted at cursor 0 is kept, but "5-" is rejected because its
                // minus has one character before it.
                if (charCount > 0)
                    return "";
            } else if (source.charAt(i) == '.' || source.charAt(i) == ',') {
                // For example, dest "1.5" with "." inserted at 3 reaches a count of 2 and is
                // rejected.
                if (++pointCount > 1)
                    return "";
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }

}
