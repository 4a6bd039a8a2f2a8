/*
 * Converts sizes given in density-independent pixels to the screen's pixels.
 */
package com.brivitra.haiku.android.text;

import android.content.res.Resources;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
