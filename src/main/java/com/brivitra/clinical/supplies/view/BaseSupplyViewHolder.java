/*
 * Inflates a row layout and keeps the listener and context. bind stores the holder and formatter
 * for subclasses and sets the title and the supply-details tooltip; the subclasses shown call
 * super.bind before their own work.
 */
package com.brivitra.clinical.supplies.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyItemUtils;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

abstract class BaseSupplyViewHolder extends RecyclerView.ViewHolder {
    protected final TextView titleView;
    /**
     * Replaced on every bind; click handlers read it at tap time.
     */
    protected SupplyHolder item;
    protected SupplyItemFormatter textBuilder;
    private SupplyItemViewListener listener;
    private final Context context;

    BaseSupplyViewHolder(ViewGroup parent, int layoutId, SupplyItemViewListener supplyListItemViewListener){
        // Inflated with the parent for layout parameters but not attached, since RecyclerView
        // attaches the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        context = parent.getContext();
        listener = supplyListItemViewListener;
        titleView = itemView.findViewById(SupplyIds.supplyNameTextView);
    }

    Context getContext() {
        return context;
    }

    SupplyItemViewListener getListener() {
        return listener;
    }

    void bind(final SupplyHolder item, int sectionIndex, int rowIndex, SupplyItemFormatter textBuilder, LoadSettings.Response settingsResponse){
        this.item = item;
        this.textBuilder = textBuilder;
        titleView.setText(item.getSupply().getDisplayName());
        // The tooltip covers the whole row and shows supply details built with the current
        // settings.
        RoverToolTipViewGroup.setToolTip(itemView, SupplyItemUtils.buildSupplyDetails(getContext(), item.getSupply(), settingsResponse));
    }
}
