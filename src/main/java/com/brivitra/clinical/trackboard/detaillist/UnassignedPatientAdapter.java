/*
 * List adapter for unassigned patients. It gives ListDataProvider the date formatter and a new
 * UnassignedClickListener, builds an UnassignedRowHolder for every view type, and refreshes by
 * passing itself to the base class's notifyRefresh.
 */
package com.brivitra.clinical.trackboard.detaillist;

import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.common.ListDataProvider;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public final class UnassignedPatientAdapter extends ListDataProvider<UnassignedRowHolder> {
    public UnassignedPatientAdapter(DateFormatter localizer) {
        super(localizer, new UnassignedClickListener());
    }

    @Override // com.brivitra.clinical.trackboard.common.ListDataProvider
    public UnassignedRowHolder createRowHolder(ViewGroup viewGroup, int viewType) {
        return new UnassignedRowHolder(viewGroup, this);
    }

    @Override // com.brivitra.clinical.trackboard.common.ListDataProvider
    public void refreshAdapter() {
        notifyRefresh(this);
    }
}
