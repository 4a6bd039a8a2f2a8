/*
 * Holds the mutable display state for a cell's timeline column: the time text with its style and
 * background, the top and bottom background and bar colors, visibility and a tooltip. The
 * six-argument constructor is the one the cell models use. It chains to the two-argument one for
 * the time text and defaults, gives the top and bottom halves the same colors, and builds the
 * tooltip from the ongoing events. CellBindings.bindTimeline copies every field onto a
 * TimelineView.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.clinical.brain.StyleRes;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.EventItem;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimelineCellState {
    private int bottomBackgroundColor;
    private int bottomBarColor;
    private Drawable timeBackground;
    private String timeText;
    private int timeTextAppearance;
    private CharSequence tooltip;
    private int topBackgroundColor;
    private int topBarColor;
    private boolean visible;

    /**
     * Sets only the time text, both background colors to -1, the timeline text style and visible;
     * bar colors stay 0, and timeBackground and tooltip stay null until a setter or the longer
     * constructor changes them.
     */
    public TimelineCellState(Context context, Date date) {
        // The date may be null, which the cell models pass for completed tasks and for dividers.
        this.timeText = ViewUtilsKt.formatDateTimeDefaults(date, context, false, 2, null);
        this.topBackgroundColor = -1;
        this.bottomBackgroundColor = -1;
        this.timeTextAppearance = StyleRes.timelineTimeText;
        this.visible = true;
    }

    // Default-argument constructor: bit 0x8 makes the bar color default to the background color, bit 0x20 makes visible default to true.
    public TimelineCellState(Context context, Date date, int backgroundColor, int barColor, List ongoingEvents, boolean visible, int defaultsMask, DefaultConstructorMarker marker) {
        // When the bar color is omitted it copies backgroundColor, so the bar matches the
        // background.
        this(context, date, backgroundColor, (defaultsMask & 8) != 0 ? backgroundColor : barColor, ongoingEvents, (defaultsMask & 32) != 0 ? true : visible);
    }

    public final int getBottomBackgroundColor() {
        return this.bottomBackgroundColor;
    }

    public final int getBottomBarColor() {
        return this.bottomBarColor;
    }

    public final CharSequence getTooltip() {
        return this.tooltip;
    }

    public final String getTimeText() {
        return this.timeText;
    }

    public final int getTimeTextAppearance() {
        return this.timeTextAppearance;
    }

    public final Drawable getTimeBackground() {
        return this.timeBackground;
    }

    public final int getTopBackgroundColor() {
        return this.topBackgroundColor;
    }

    public final int getTopBarColor() {
        return this.topBarColor;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * These setters let a caller give the bottom half colors different from the top, which the
     * constructors never do.
     */
    public final void setBottomBackgroundColor(int color) {
        this.bottomBackgroundColor = color;
    }

    public final void setBottomBarColor(int color) {
        this.bottomBarColor = color;
    }

    public final void setTooltip(CharSequence tooltip) {
        this.tooltip = tooltip;
    }

    public final void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public final void setTimeTextAppearance(int appearance) {
        this.timeTextAppearance = appearance;
    }

    public final void setTimeBackground(Drawable drawable) {
        this.timeBackground = drawable;
    }

    public final void setTopBackgroundColor(int color) {
        this.topBackgroundColor = color;
    }

    public final void setTopBarColor(int color) {
        this.topBarColor = color;
    }

    public TimelineCellState(Context context, Date date, int backgroundColor, int barColor, List<? extends EventItem> ongoingEvents, boolean visible) {
        this(context, date);
        this.topBackgroundColor = backgroundColor;
        this.topBarColor = barColor;
        this.bottomBackgroundColor = backgroundColor;
        this.bottomBarColor = barColor;
        this.visible = visible;
        // ongoingEvents must be non-null; an empty list leaves tooltip null.
        this.tooltip = CellBindings.getTooltip(ongoingEvents, context);
    }
}
