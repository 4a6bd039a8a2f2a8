/*
 * Adds to the base row a supply icon with latex indicators, plus a tap on the row layout. The tap
 * reports the bound holder through onItemSelected, which drives expanding and collapsing in the
 * adapter.
 */
package com.brivitra.clinical.supplies.view;

import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.command.LoadSettings;

public class SupplyViewHolder extends BaseSupplyViewHolder {

    /**
     * Package-private so ExpandedItemViewHolder can rotate it.
     */
    final View collapseButton;
    private final SuppliesIconView iconView;
    SupplyViewHolder(ViewGroup parent, SupplyItemViewListener supplyListItemViewListener){
        super(parent, SupplyLayouts.cell_supply_item, supplyListItemViewListener);
        iconView = itemView.findViewById(SupplyIds.suppliesIconView);
        collapseButton = itemView.findViewById(SupplyIds.collapseButton);
        itemView.findViewById(SupplyIds.supplyRowLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is read at click time, so a recycled holder reports whatever it was last
                // bound to.
                getListener().onItemSelected(item);
            }
        });
    }

    @Override
    void bind(SupplyHolder item, int sectionIndex, int rowIndex, SupplyItemFormatter textBuilder, LoadSettings.Response settingsResponse) {
        super.bind(item, sectionIndex, rowIndex, textBuilder, settingsResponse);
        // Runs after the base bind, so the icon reflects the current settings and supply.
        iconView.updateLatexIndicators(settingsResponse, item.getSupply());
    }
}
