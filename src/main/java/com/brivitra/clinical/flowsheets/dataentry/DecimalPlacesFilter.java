/*
 * Input filter that limits how many digits may follow a '.' or ',' separator. Returning an empty
 * string rejects the whole insertion, and returning a copy of the source accepts it unchanged. It
 * checks a separator already before the cursor first, then one inside the inserted text.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class DecimalPlacesFilter implements InputFilter {

    int maxDecimals;

    public DecimalPlacesFilter(int pMaxDecimals) {
        super();
        this.maxDecimals = pMaxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Counts every inserted character as a decimal, digit or not.
        int digitsAfterPoint = end - start;
        int entryLength = dest.length();

        int pointIndex = 0;
        // If the text before the cursor already has a decimal point...
        for (int i = 0; i < dstart; i++, pointIndex++) {
            if (dest.charAt(i) == '.' || dest.charAt(i) == ',') {
                // pointIndex equals i on a hit, so after this step it is the separator's position
                // plus one. With max 2, dest "3.14", and "1" inserted at 4: 4 - 2 + 1 = 3 > 2, so
                // the insertion is rejected.
                pointIndex++;
                for (int j = start; j < end; j++)
                    if (source.charAt(j) == '.' || source.charAt(j) == ',')
                        return "";
                if (entryLength - (dend - dstart) - pointIndex + digitsAfterPoint > maxDecimals)
                {
                    return "";
                } else {
                    return new SpannableStringBuilder(source, start, end);
                }
            }
        }

        // ... or the inserted text contains one
        for (int i = start; i < end; i++, pointIndex++) {
            if (source.charAt(i) == '.' || source.charAt(i) == ',') {
                // A limit of zero forbids any separator.
                if (maxDecimals == 0)
                    return "";
                // Decimals are the dest characters after the replaced range plus the inserted
                // characters after the separator. With max 2, dest "12345", and "." inserted at 2:
                // 5 - 2 + 0 = 3 > 2, so it is rejected.
                if (entryLength - dend + (end - (i + 1)) > maxDecimals)
                    return "";
                return new SpannableStringBuilder(source, start, end);
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }

}
