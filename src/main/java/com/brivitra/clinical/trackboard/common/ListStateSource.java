/*
 * A track board adapter whose rows stand in sections: it tells the section state of a row.
 */
package com.brivitra.clinical.trackboard.common;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public abstract class ListStateSource<T extends TrackboardItem> extends ListDataProvider<T> {
    protected ListStateSource(DateFormatter localizer, RowClickListener rowClickListener) {
        super(localizer, rowClickListener);
    }

    /** The section state of the holder's row, or null for a row that holds no patient. */
    public abstract PatientRowState getRowState(RecyclerView.ViewHolder viewHolder);
}
