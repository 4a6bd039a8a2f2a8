/*
 * Builds the timeline summary for an interval header cell from the next scheduled event's colors
 * and the events in progress, and keys the cell by the slot's start time.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.TimeSlot;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class IntervalHeaderViewModel implements CellViewModel {
    @Override
    public CellType getCellType() {
        return cellType;
    }

    private final CellType cellType;

    private final String uniqueKey;

    private final TimelineCellState summary;

    @Override
    public String getUniqueKey() {
        return uniqueKey;
    }

    public final TimelineCellState getSummary() {
        return summary;
    }

    /**
     * nextScheduledEvent may be null and is passed straight to the color lookups; context,
     * timeInterval and ongoingEvents must not be null.
     */
    public IntervalHeaderViewModel(
        Context context,
        TimeSlot timeInterval,
        EventItem nextScheduledEvent,
        List<? extends EventItem> ongoingEvents) {

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(timeInterval, "timeInterval");
        Intrinsics.checkParameterIsNotNull(ongoingEvents, "ongoingEvents");
        summary = new TimelineCellState(
            context,
            null,
            CellBindings.getBackgroundColor(nextScheduledEvent),
            CellBindings.getBarColor(nextScheduledEvent),
            ongoingEvents,
            false,
            32,
            null
        );
        // CompletedTasksHeader maps to CompletedTasksHeaderBinder, which yields the
        // TimelineCellBinding that reads this class's summary.
        cellType = CellType.CompletedTasksHeader;
        // The key is the class name, a dash and the start time's string form, so two headers for
        // slots that start at the same time share a key.
        uniqueKey = IntervalHeaderViewModel.class.getSimpleName() + "-" + timeInterval.getStartTime();
    }
}
