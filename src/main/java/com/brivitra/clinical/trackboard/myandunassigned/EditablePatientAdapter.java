/*
 * The my-and-unassigned adapter whose patient rows may be swiped to assign or unassign.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

/**
 * Swipe-enabled variant: the base class reads isEditable() during initialize() to mark both
 * sections draggable, and getSection() then returns the user's section instead of null.
 */
public final class EditablePatientAdapter extends PatientListAdapter<TrackboardItem> {
    public EditablePatientAdapter(DateFormatter localizer) {
        super(localizer);
    }

    @Override
    protected boolean isEditable() {
        // True here makes initialize() set both sections draggable and lets getSection() return
        // the assigned section.
        return true;
    }

    @Override
    public TrackboardItem createRowHolder(ViewGroup viewGroup, int viewType) {
        // Delegates to the shared factory, so header rows get a HeaderViewHolder and patient rows
        // a PatientViewHolder.
        return createItem(viewGroup, viewType);
    }
}
