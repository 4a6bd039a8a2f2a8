/*
 * List adapter for the my-patients list. It gives ListDataProvider the date formatter and a new
 * MyPatientClickListener. It creates a MyPatientRowHolder for every view type, with the adapter
 * itself as the row click listener, and refreshes through notifyRefresh.
 */
package com.brivitra.clinical.trackboard.detaillist;

import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.common.ListDataProvider;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public final class MyPatientAdapter extends ListDataProvider<MyPatientRowHolder> {
    public MyPatientAdapter(DateFormatter localizer) {
        super(localizer, new MyPatientClickListener());
    }

    @Override // com.brivitra.clinical.trackboard.common.ListDataProvider
    public MyPatientRowHolder createRowHolder(ViewGroup viewGroup, int viewType) {
        return new MyPatientRowHolder(viewGroup, this);
    }

    @Override // com.brivitra.clinical.trackboard.common.ListDataProvider
    public void refreshAdapter() {
        notifyRefresh(this);
    }
}
