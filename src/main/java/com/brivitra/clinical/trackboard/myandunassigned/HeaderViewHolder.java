/*
 * The header row of a patient group in the my-and-unassigned list: the group's name and count; a
 * tap opens the group's own list.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;

public final class HeaderViewHolder extends TrackboardItem {
    public HeaderViewHolder(ViewGroup parent, RowClickListener rowClickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.trackboard_header, parent, false), rowClickListener);
        itemView.setOnClickListener(this);
    }

    public void bindHeader(String title) {
        ((TextView) itemView).setText(title);
    }
}
