/*
 * Small view helpers: density-independent sizes in pixels, showing or hiding several child views
 * of a root at once, the enabled look of a control and an activity's theme.
 */
package com.brivitra.haiku.android.text;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The size in pixels of dp density-independent pixels on the context's screen, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Gives each child of root with one of the ids the visibility; ids not found are skipped.
     */
    public static void setVisibility(View root, int visibility, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Enables or disables the view, which then draws in its enabled or disabled state.
     */
    public static void applyState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void applyTheme(Activity activity, int themeResId) {
        activity.setTheme(themeResId);
    }
}
