/*
 * Fills each row of the supply search results. Each row is inflated from the supply search item
 * layout and wrapped in a holder that looks up the icon view and three text fields once. On bind,
 * the base class fills the shared parts, then this adapter writes the item type and manufacturer
 * labels, an authorization warning and the latex icons. The load settings passed at construction
 * are shared by every row and decide whether latex indicators appear.
 */
package com.brivitra.clinical.supplies.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.supplies.SupplyDrawables;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.view.SuppliesIconView;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.infrastructure.search.BaseRecordAdapter;

import java.util.List;

/** The adapter for the supply search record list. */
public class SupplyListAdapter extends BaseRecordAdapter<Supply>
{
    //region Basics

    private final SupplyItemFormatter formatter;
    /**
     * Held for the adapter's lifetime and handed to every row's icon view; being final, it is
     * never replaced.
     */
    private final LoadSettings.Response settings;

    public SupplyListAdapter(Context context, List<Supply> items, BaseRecordAdapter.SelectionListener<Supply> listener,
                             LoadSettings.Response settings)
    {
        super(context, items, listener, true);
        // Requires the application context to be a HaikuApplication, since the cast throws
        // otherwise; the formatter takes its locale settings.
        formatter = new SupplyItemFormatter(context, ((HaikuApplication)context.getApplicationContext()).getLocaleSettings());
        this.settings = settings;
    }

    //endregion
    //region Overrides

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(SupplyLayouts.supply_search_list_item, parent, false);
        return new SupplyViewHolder(v);
    }

    @Override
    protected void bindItem(RecordViewHolder holder, Supply supply, int position)
    {
        super.bindItem(holder, supply, position);
        // A null supply gets only the base class binding, and returning here avoids calling
        // methods on it below.
        if(supply == null)
            return;

        SupplyViewHolder viewHolder = (SupplyViewHolder)holder;

        formatter.setLabelText(viewHolder.typeText, context.getString(SupplyStrings.supply_item_type_label), supply.getItemType());
        formatter.setLabelText(viewHolder.manufacturerText, context.getString(SupplyStrings.supply_manufacturer_label), supply.getManufacturerString());

        // An empty string and icon id 0 are passed for authorized supplies, so every bind writes
        // the authorization row whether or not a warning applies.
        String authText = "";
        int iconId = 0;
        if(!supply.isAuthorizedInPatientLocation())
        {
            authText = context.getString(SupplyStrings.supply_not_authorized_in_location);
            iconId = SupplyDrawables.ic_supply_not_authorized;
        }
        formatter.setLabelWithIcon(viewHolder.authorizationText, "", authText, iconId, true, "");

        // This call also hides the scanned and manual icons, leaving only the latex icons able to
        // appear in search rows.
        viewHolder.iconView.updateLatexIndicators(settings, supply);
    }

    //endregion
    //region Classes

    private class SupplyViewHolder extends RecordViewHolder
    {
        private final SuppliesIconView iconView;
        private final TextView typeText;
        private final TextView manufacturerText;
        private final TextView authorizationText;

        private SupplyViewHolder(View itemView)
        {
            super(itemView);
            iconView = itemView.findViewById(SupplyIds.supply_icons);
            typeText = itemView.findViewById(SupplyIds.supply_item_type);
            manufacturerText = itemView.findViewById(SupplyIds.supply_manufacturer);
            authorizationText = itemView.findViewById(SupplyIds.supply_authorization);
        }
    }

    //endregion
}
