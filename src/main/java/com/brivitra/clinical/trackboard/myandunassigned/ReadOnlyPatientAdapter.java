/*
 * The my-and-unassigned adapter whose rows only show the patients (no swipe).
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

/**
 * Display-only variant: with isEditable() false, neither section is draggable and getSection()
 * returns null.
 */
public final class ReadOnlyPatientAdapter extends PatientListAdapter<TrackboardItem> {
    public ReadOnlyPatientAdapter(DateFormatter localizer) {
        super(localizer);
    }

    @Override
    protected boolean isEditable() {
        // False leaves both sections not draggable, and getSection() returns null for this
        // adapter.
        return false;
    }

    @Override
    public TrackboardItem createRowHolder(ViewGroup viewGroup, int viewType) {
        // Same shared factory as the editable adapter: HeaderViewHolder for header rows,
        // PatientViewHolder for the rest.
        return createItem(viewGroup, viewType);
    }
}
