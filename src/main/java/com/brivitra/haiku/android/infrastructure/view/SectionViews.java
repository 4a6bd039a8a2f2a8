/*
 * Views shared by sectioned lists: the header row that starts a section.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SectionViews {
    private SectionViews() {
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
