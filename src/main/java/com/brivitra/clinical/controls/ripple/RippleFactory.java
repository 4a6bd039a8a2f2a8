/*
 * Builds a RippleDrawable for a control from a rounded, stroked rectangle whose fill, stroke and
 * ripple colors all change with view state. createRippleDrawable gets the background from
 * createBackgroundDrawable, which takes its colors from createFillColors and createStrokeColors,
 * and pairs it with createRippleColors. Every call returns new drawables, and the single instance
 * holds no other state.
 */
package com.brivitra.clinical.controls.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.IdResources;

import androidx.appcompat.widget.ThemeUtils;

public final class RippleFactory {

    public static final RippleFactory instance = new RippleFactory();

    // Private to prevent external construction
    private RippleFactory() {}

    /**
     * ColorStateList uses the first row whose states all match. Enabled and selected or checked
     * gives the tinted theme color, and disabled with selected or checked gives the tinted
     * disabled color. Any other enabled state falls through to white. The second argument to
     * ColorUtils.setAlphaComponent is (int) (255 * 0.15f), which truncates 38.25 to 38.
     */
    private ColorStateList createFillColors(Context context) {
        int color = androidx.core.graphics.ColorUtils.setAlphaComponent(ThemeUtils.getThemeAttrColor(context, ColorIds.themeColor), (int) (255 * 0.15f));
        int colorDisabled = androidx.core.graphics.ColorUtils.setAlphaComponent(context.getResources().getColor(ColorIds2.disabledColor), (int) (255 * 0.15f));
        return new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled}
            },
            new int[]{color, color, colorDisabled, colorDisabled, Color.WHITE}
        );
    }

    /**
     * The stroke follows only the enabled flag and gets no tint.
     */
    private ColorStateList createStrokeColors(Context context) {
        int color = ThemeUtils.getThemeAttrColor(context, ColorIds.themeColor);
        int colorDisabled = context.getResources().getColor(ColorIds2.disabledColor);

        return new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
            },
            new int[]{color, colorDisabled}
        );
    }

    /**
     * The empty state set matches every state, so it must stay last. Selected views get white with
     * 51 (255 * 0.20f), and all others get the theme color with 25 (25.5 truncated).
     */
    private ColorStateList createRippleColors(Context context) {
        int color = androidx.core.graphics.ColorUtils.setAlphaComponent(ThemeUtils.getThemeAttrColor(context, ColorIds.themeColor), (int) (255 * 0.10f));
        int colorSelected = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, (int) (255 * 0.20f));

        return new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
            },
            new int[]{colorSelected, color}
        );
    }

    private GradientDrawable createBackgroundDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(createFillColors(context));
        drawable.setCornerRadius(context.getResources().getDimension(IdResources.cornerRadius));
        // getDimension returns pixels as a float, so the stroke width is truncated to an int while
        // the corner radius keeps its fraction.
        drawable.setStroke(
            (int) context.getResources().getDimension(IdResources.strokeWidth),
            createStrokeColors(context)
        );
        return drawable;
    }

    public RippleDrawable createRippleDrawable(Context context) {
        GradientDrawable backgroundDrawable = createBackgroundDrawable(context);
        // The same drawable serves as both content and mask, so the ripple is confined to the
        // rounded rectangle.
        return new RippleDrawable(createRippleColors(context), backgroundDrawable, backgroundDrawable);
    }
}
