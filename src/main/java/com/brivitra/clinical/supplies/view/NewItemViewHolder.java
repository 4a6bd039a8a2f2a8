package com.brivitra.clinical.supplies.view;

import android.view.ViewGroup;

/**
 * ViewHolder for a collapsed row in the existing items section of the RecyclerView.
 */
public class NewItemViewHolder extends SupplyViewHolder {

    NewItemViewHolder(SupplyItemViewListener supplyListItemViewListener, ViewGroup parent){
        super(parent, supplyListItemViewListener);
    }
}
