/*
 * Builds the fixed display state for one event cell from an EventItem: its type's dark color, a
 * timeline cell, a headline with icons, a tooltip and a unique key. Everything is computed once in
 * the constructor from the given Context. A change of theme or locale therefore needs a new
 * instance, and the getters only return stored values.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.StyleRes;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.EventType;
import com.brivitra.clinical.brain.model.MetaData;

import java.util.List;

/**
 * ViewModel for an EventItem
 */
public final class EventItemViewModel implements CellViewModel {

    private final TimelineCellState timeline;

    private final int darkColor;

    private final CharSequence headline;
    private final CharSequence tooltip;
    private final CellType viewType;
    private final String itemId;

    public EventItemViewModel(Context context, EventItem eventItem, List<? extends EventItem> ongoingEvents) {
        EventType eventType = eventItem.getEventType();
        darkColor = eventType.getDarkColor();

        MetaData metaData = eventItem.getMetaData();
        // The event type's dark color fills both color arguments, so the timeline marker gets one
        // color throughout. ongoingEvents is passed on unchanged.
        TimelineCellState timelineCellState = new TimelineCellState(context, metaData.getStartTime(), darkColor, darkColor, ongoingEvents, false, 32, null);
        timelineCellState.setTimeTextAppearance(StyleRes.event_time_text);
        timeline = timelineCellState;

        headline = EventDisplayTextKt.getEventDisplayTextWithIcons(eventItem, context);

        CharSequence tooltip = eventItem.getTooltip(context);
        this.tooltip = tooltip;
        viewType = CellType.Event;
        String simpleName = EventItemViewModel.class.getSimpleName();
        MetaData metaData1 = eventItem.getMetaData();
        String valueOf = String.valueOf(metaData1.getStartTime());
        MetaData metaData2 = eventItem.getMetaData();
        // The key joins the class name, start time and display name with dashes, e.g.
        // "EventItemViewModel-<start>-<name>". Two events that share a start time and display name
        // get equal keys.
        itemId = simpleName + "-" + valueOf + "-" + metaData2.getDisplayName();
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public CellType getCellType() {
        return this.viewType;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public String getUniqueKey() {
        return this.itemId;
    }

    public final int getDarkColor() {
        return this.darkColor;
    }

    public final CharSequence getHeadline() {
        return this.headline;
    }

    public final CharSequence getTooltip() {
        return this.tooltip;
    }

    public final TimelineCellState getTimeline() {
        return this.timeline;
    }
}
