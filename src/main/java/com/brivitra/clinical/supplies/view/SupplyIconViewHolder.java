/*
 * Adds a supply icon to the base row holder. The icon view is looked up once, and each bind
 * refreshes it from the settings and the item.
 */
package com.brivitra.clinical.supplies.view;

import android.view.ViewGroup;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;

public class SupplyIconViewHolder extends BaseSupplyViewHolder {
    private final SuppliesIconView iconView;

    SupplyIconViewHolder(ViewGroup parent, int res, SupplyItemViewListener listener) {
        super(parent, res, listener);

        iconView = itemView.findViewById(SupplyIds.supply_icon);
    }

    @Override
    void bind(final SupplyHolder item, int position,
              int numItems, SupplyItemFormatter textBuilder, LoadSettings.Response settings) {
        super.bind(item, position, numItems, textBuilder, settings);
        // The cast means every item bound here must be a PickListItem.
        iconView.updateForItem(settings, (PickListItem) item);
    }
}
