/*
 * Shared helpers for the timeline column. They pick colors from the current event, join the
 * tooltips of ongoing events, and copy a TimelineCellState onto a TimelineView when a row is
 * bound.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.view.TimelineView;

import java.util.List;

public final class CellBindings {

    /**
     * Every field is written on each call, including a null time text or background, so a view
     * bound again shows only this state.
     */
    public static final void bindTimeline(TimelineView timelineView, TimelineCellState timelineCellState) {
        timelineView.setVisibility(timelineCellState.isVisible() ? 0 : 8);
        timelineView.setTopBackgroundColor(timelineCellState.getTopBackgroundColor());
        timelineView.setTopBarColor(timelineCellState.getTopBarColor());
        timelineView.setBottomBackgroundColor(timelineCellState.getBottomBackgroundColor());
        timelineView.setBottomBarColor(timelineCellState.getBottomBarColor());
        TextView timeTextView = timelineView.getTimeTextView();
        timeTextView.setText(timelineCellState.getTimeText());
        TextView backgroundTextView = timelineView.getTimeTextView();
        backgroundTextView.setBackground(timelineCellState.getTimeBackground());
        timelineView.getTimeTextView().setTextAppearance(timelineView.getContext(), timelineCellState.getTimeTextAppearance());
        ViewUtilsKt.setRoverToolTip(timelineView, timelineCellState.getTooltip());
    }

    /**
     * A null event yields -1, the same value the short TimelineCellState constructor uses for
     * background colors; getBarColor below follows the same rule.
     */
    public static final int getBackgroundColor(EventItem eventItem) {
        if (eventItem != null) {
            return eventItem.getBackgroundColor();
        }
        return -1;
    }

    public static final int getBarColor(EventItem eventItem) {
        if (eventItem != null) {
            return eventItem.getBarColor();
        }
        return -1;
    }

    /**
     * Each event supplies its own tooltip through getTooltip(context), and the tooltips are
     * appended in list order.
     */
    public static final CharSequence getTooltip(List<? extends EventItem> list, Context context) {
        if (list.isEmpty()) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int index = 0;
        for (Object obj : list) {
            int nextIndex = index + 1;
            spannableStringBuilder.append(((EventItem) obj).getTooltip(context));
            // Separate each tooltip from the next one.
            if (index < list.size() - 1) {
                kotlin.text.StringsKt.appendln(kotlin.text.StringsKt.appendln(spannableStringBuilder));
            }
            index = nextIndex;
        }
        return spannableStringBuilder;
    }
}
