/*
 * Holds the changeable state of an interval header cell for a TimeSlot. The timeline cell's time
 * label and background depend on whether the slot is a ShiftWorklist and whether it is
 * highlighted. Callers later set the header text, colors, expansion and click listener. The start,
 * end and secondary events feed refreshBindings, which recolors the top and bottom of the timeline
 * and picks its tooltip. Call setOngoingText before setEventsText, because the events text copies
 * the ongoing text at that moment. Call both before an event setter or setShowStartTime, since
 * only those push the tooltip into the timeline.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.brivitra.clinical.brain.BrainColors;
import com.brivitra.clinical.brain.BrainMarker;
import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.DrawableRes;
import com.brivitra.clinical.brain.StyleRes;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.ShiftWorklist;
import com.brivitra.clinical.brain.model.TimeSlot;

import java.util.Date;
import java.util.List;

import app.core.graphics.ColorUtils;

/**
 * ViewModel for the interval header
 */
public final class IntervalHeaderViewModel2 implements CellViewModel, BrainMarker {

    private final TimelineCellState timelineItem;

    private View.OnClickListener clickListener;

    private boolean expanded;

    private final boolean noEvents;

    private final TimeSlot timeInterval;

    private String header;

    private String detail;

    private int textColor;

    private int iconColor;
    private boolean showStartTime;

    private EventItem secondaryEvent;

    private EventItem endEvent;

    private EventItem startEvent;

    private final CellType viewType;
    private final String itemId;

    public IntervalHeaderViewModel2(Context context, TimeSlot timeSlot, boolean highlighted) {
        this.timeInterval = timeSlot;
        TimelineCellState timelineCellState = new TimelineCellState(context, this.timeInterval.getStartTime());
        boolean noEvents = false;
        // A ShiftWorklist shows a fixed header string instead of a time. Any other slot shows its
        // start time, formatted by formatDateTime with false as the last argument.
        String formatDateTime = this.timeInterval instanceof ShiftWorklist ? context.getResources().getString(BrainStrings.tasks_interval_header) : ViewUtilsKt.formatDateTime(this.timeInterval.getStartTime(), context, false);
        timelineCellState.setTimeText(formatDateTime);
        // Highlighting swaps the text appearance and adds a time background tinted with the
        // theme's highlight color. The drawable is loaded from resources for each header.
        if (highlighted) {
            timelineCellState.setTimeTextAppearance(StyleRes.interval_time_text_highlighted);
            Drawable drawable = context.getResources().getDrawable(DrawableRes.time_background);
            ColorUtils.tintWithThemeColor(drawable, context, BrainColors.highlight_color);
            timelineCellState.setTimeBackground(drawable);
        } else {
            timelineCellState.setTimeTextAppearance(StyleRes.interval_time_text);
        }
        this.timelineItem = timelineCellState;
        // For a ShiftWorklist the flag comes from its two past-task checks. For any other slot it
        // is true only when the task list is empty.
        if (timeSlot instanceof ShiftWorklist) {
            if (((ShiftWorklist) timeSlot).getPastTasks().isEmpty() && !((ShiftWorklist) timeSlot).hasPastTasks()) {
                noEvents = true;
            }
        } else {
            noEvents = timeSlot.getTasks().isEmpty();
        }
        this.noEvents = noEvents;
        // New headers start expanded and showing the start time. Text and icon colors are
        // View.MEASURED_STATE_MASK until setTextColor or setIconColor change them.
        this.expanded = true;
        this.showStartTime = true;
        this.textColor = View.MEASURED_STATE_MASK;
        this.iconColor = View.MEASURED_STATE_MASK;
        this.viewType = CellType.IntervalHeader;
        // The key depends only on the start time, so two slots that start at the same instant get
        // the same key.
        this.itemId = Companion.buildId(this.timeInterval.getStartTime());
    }

    public final String getDetail() {
        return this.detail;
    }

    public final int getIconColor() {
        return this.iconColor;
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public final boolean getExpanded() {
        return this.expanded;
    }

    public final boolean getNoEvents() {
        return this.noEvents;
    }

    public final TimeSlot getTimeInterval() {
        return this.timeInterval;
    }

    public final TimelineCellState getTimelineItem() {
        return this.timelineItem;
    }

    public final String getHeader() {
        return this.header;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final boolean getShowStartTime() {
        return this.showStartTime;
    }

    // The timeline shows the start event above and below, or the end and secondary events, depending on showStartTime
    private final void refreshBindings() {
        // Events may be null; they are passed as is to CellBindings for both the bar and the
        // background colors. With showStartTime true, the start event colors both halves and the
        // ongoing text becomes the tooltip. Otherwise the end event colors the top, the secondary
        // event colors the bottom, and the combined events text is used.
        TimelineCellState timelineCellState = this.timelineItem;
        EventItem eventItem = this.showStartTime ? this.startEvent : this.endEvent;
        timelineCellState.setTopBarColor(CellBindings.getBarColor(eventItem));
        timelineCellState.setTopBackgroundColor(CellBindings.getBackgroundColor(eventItem));
        TimelineCellState timelineCellState2 = this.timelineItem;
        EventItem eventItem2 = this.showStartTime ? this.startEvent : this.secondaryEvent;
        timelineCellState2.setBottomBarColor(CellBindings.getBarColor(eventItem2));
        timelineCellState2.setBottomBackgroundColor(CellBindings.getBackgroundColor(eventItem2));
        TimelineCellState timelineCellState3 = this.timelineItem;
        CharSequence tooltip = this.showStartTime ? this.ongoingText : this.eventsText;
        timelineCellState3.setTooltip(tooltip);
    }

    /**
     * Tooltip text for the ongoing events, set only by setOngoingText.
     */
    private CharSequence ongoingText;

    /**
     * The ongoing text followed by the list's tooltip text, or null when both are empty.
     */
    private CharSequence eventsText;

    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public final void setDetail(String value) {
        this.detail = value;
    }

    public final void setEndEvent(EventItem eventItem) {
        this.endEvent = eventItem;
        refreshBindings();
    }

    public final void setEventsText(List<? extends EventItem> list, Context context) {
        // Starts from the ongoingText held at this moment. When the builder already has text, it
        // passes the builder through f before appending the list's tooltip. An empty result is
        // stored as null rather than as an empty builder. The timeline tooltip is not updated
        // here.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        CharSequence charSequence = this.ongoingText;
        if (charSequence != null) {
            spannableStringBuilder.append(charSequence);
        }
        CharSequence tooltip2 = CellBindings.getTooltip(list, context);
        if (tooltip2 != null) {
            if (spannableStringBuilder.length() > 0) {
                kotlin.text.StringsKt.appendln(kotlin.text.StringsKt.appendln(spannableStringBuilder));
            }
            spannableStringBuilder.append(tooltip2);
        }
        this.eventsText = spannableStringBuilder.length() > 0 ? spannableStringBuilder : null;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void setHeader(String value) {
        this.header = value;
    }

    public final void setIconColor(int color) {
        this.iconColor = color;
    }

    public final void setOngoingText(List<? extends EventItem> list, Context context) {
        // Replaces only the ongoing text. eventsText keeps its earlier copy until setEventsText
        // runs again, and the timeline keeps its tooltip until refreshBindings runs.
        this.ongoingText = CellBindings.getTooltip(list, context);
    }

    public final void setSecondaryEvent(EventItem eventItem) {
        this.secondaryEvent = eventItem;
        refreshBindings();
    }

    public final void setShowStartTime(boolean showStartTime) {
        this.showStartTime = showStartTime;
        refreshBindings();
    }

    public final void setStartEvent(EventItem eventItem) {
        this.startEvent = eventItem;
        refreshBindings();
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public CellType getCellType() {
        return this.viewType;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public String getUniqueKey() {
        return this.itemId;
    }

    public static String formatTime(Date date) {
        return Companion.buildId(date);
    }

    public static final class Companion {

        private Companion() {
        }

        public final String buildId(Date date) {
            // The Date is joined through its toString, so the key is the class name, a plus sign,
            // then that text. A null date gives "null" after the plus.
            return IntervalHeaderViewModel2.class.getSimpleName() + "+" + date;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Shared instance the constructor uses to build keys. Callers can use it to work out a
     * header's key from a start date without creating the view model.
     */
    public static final Companion Companion = new Companion(null);
}
