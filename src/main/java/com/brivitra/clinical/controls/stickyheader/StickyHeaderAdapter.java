/*
 * Creates and binds header views by position and gives each position a title; consecutive
 * positions with equal titles share one header.
 */
package com.brivitra.clinical.controls.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter {
    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);
    void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position);
    String getHeaderTitle(int position);
}
