/*
 * The colour scheme a user's screens are drawn in: the colour that marks a good (positive)
 * outcome. getPositiveDecoration draws the round mark shown when a piece of work is done.
 */
package app.common.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class ColorScheme {
    private final int positiveColor;

    public ColorScheme(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public static Drawable getPositiveDecoration(Context context, ColorScheme scheme, boolean large) {
        final GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(scheme.positiveColor);
        final int size = (int) (context.getResources().getDisplayMetrics().density * (large ? 96 : 48));
        mark.setSize(size, size);
        return mark;
    }
}
