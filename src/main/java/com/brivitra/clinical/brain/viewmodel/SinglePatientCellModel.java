/*
 * Builds the view model for a divider cell that sits between two schedule items in a
 * single-patient list. The constructor works everything out once. It creates a timeline state with
 * no time of its own and colors from the current event. It adds a linked-divider icon only when
 * both neighbours are medications. It also builds a string key from the metadata of both
 * neighbours. All fields are final, so a change in either item needs a new instance.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.MedicationIconsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.ScheduleItem;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SinglePatientCellModel implements CellViewModel {
    private final Integer changeCode;
    private final CellType cellType;
    private final String key;
    private final TimelineCellState model;

    /**
     * The timeline is visible exactly when hideTimeline is false, and null is passed as the date
     * because a divider carries no start time.
     */
    public SinglePatientCellModel(Context context, ScheduleItem topItem, ScheduleItem bottomItem, EventItem currentEvent, List<? extends EventItem> ongoingEvents, boolean hideTimeline) {
        this.model = new TimelineCellState(context, null, CellBindings.getBackgroundColor(currentEvent), CellBindings.getBarColor(currentEvent), ongoingEvents, !hideTimeline);
        // changeCode stays null unless both neighbours are Medication instances; a null bottomItem
        // fails the instanceof test and also yields null.
        this.changeCode = ((topItem instanceof Medication) && (bottomItem instanceof Medication)) ? MedicationIconsKt.getLinkedDividerIconRes((Medication) topItem, (Medication) bottomItem) : null;
        this.cellType = CellType.SinglePatientCellDivider;
        // The key joins the start time and event id of the item above and of the item below the divider.
        StringBuilder sb = new StringBuilder();
        sb.append(SinglePatientCellModel.class.getSimpleName());
        sb.append("-");
        // topItem is dereferenced without a null check, so it must be non-null; only bottomItem
        // may be missing.
        MetaData topStartMetaData = topItem.getMetaData();
        sb.append(topStartMetaData.getStartTime());
        sb.append("-");
        MetaData topIdMetaData = topItem.getMetaData();
        sb.append(topIdMetaData.getEventID());
        sb.append("->");
        // With no bottomItem both bottom parts append "null", giving
        // "SinglePatientCellModel-<start>-<id>->null-null", so every trailing divider after the
        // same item gets the same key.
        MetaData bottomStartMetaData = bottomItem != null ? bottomItem.getMetaData() : null;
        sb.append(bottomStartMetaData != null ? bottomStartMetaData.getStartTime() : null);
        sb.append("-");
        MetaData bottomIdMetaData = bottomItem != null ? bottomItem.getMetaData() : null;
        sb.append(bottomIdMetaData != null ? bottomIdMetaData.getEventID() : null);
        this.key = sb.toString();
    }

    // Default-argument constructor: bit 0x20 of the mask makes hideTimeline default to false.
    public SinglePatientCellModel(Context context, ScheduleItem topItem, ScheduleItem bottomItem, EventItem currentEvent, List ongoingEvents, boolean hideTimeline, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, topItem, bottomItem, currentEvent, ongoingEvents, (defaultsMask & 32) != 0 ? false : hideTimeline);
    }

    @Override
    public CellType getCellType() {
        return this.cellType;
    }

    @Override
    public String getUniqueKey() {
        return this.key;
    }

    public final Integer getChangeCode() {
        return this.changeCode;
    }

    public final TimelineCellState getModel() {
        return this.model;
    }
}
