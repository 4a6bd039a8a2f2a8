/*
 * Sets what screen readers say for a view (its content description) and the tooltip shown when
 * the user long-presses it. Empty text clears either. Lists get the fast scroll thumb.
 */
package com.brivitra.haiku.android.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.widget.TooltipCompat;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    public static void setContentDescription(View view, CharSequence text) {
        if (view != null) {
            view.setContentDescription(TextUtils.isEmpty(text) ? null : text);
        }
    }

    public static void setDescription(View view, CharSequence text) {
        setContentDescription(view, text);
    }

    public static void applyContentDescription(View view, CharSequence text) {
        setContentDescription(view, text);
    }

    public static void setAccessibilityText(View view, CharSequence text) {
        setContentDescription(view, text);
    }

    public static void setAccessibleText(View view, CharSequence text) {
        setContentDescription(view, text);
    }

    public static void setAccessibilityLabel(View view, CharSequence text) {
        setContentDescription(view, text);
    }

    /**
     * The text shown on a long press of the view; empty text removes the tooltip.
     */
    public static void setTooltip(View view, CharSequence text) {
        if (view != null) {
            TooltipCompat.setTooltipText(view, TextUtils.isEmpty(text) ? null : text);
        }
    }

    public static void setToolTip(View view, CharSequence text) {
        setTooltip(view, text);
    }

    public static void applyTooltip(View view, CharSequence text) {
        setTooltip(view, text);
    }

    public static void setLongClickTooltip(View view, CharSequence text) {
        setTooltip(view, text);
    }

    public static void configureListView(AbsListView listView) {
        listView.setFastScrollEnabled(true);
    }
}
