/*
 * Adapts cosign message items into list rows for the shared MessageListAdapter base. It supplies
 * the cosign row layout, hands row binding to CosignViewHolder's factory, and builds the
 * long-press tooltip. The constructor forwards every flag unchanged to the base.
 */
package com.brivitra.inbasket.cosign;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class CosignListAdapter extends MessageListAdapter<CosignItem> {

    public CosignListAdapter(EpicSettings epicSettings, List<CosignItem> items, boolean shouldClearSelection, boolean clearOnAdapterReset, boolean showSentInstant) {
        super(epicSettings, items, shouldClearSelection, clearOnAdapterReset, showSentInstant);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return InBasketLayouts.cosign_list_item;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<CosignItem> getViewHolderFactory() {
        return CosignViewHolder.factory;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, CosignItem item, ListItemContext listContext) {
        TooltipBuilder builder = new TooltipBuilder(context);

        // The tooltip title uses the display name and falls back to the patient name when the
        // display name is null or empty, which is the same rule the list row uses.
        builder.setTitle(!TextUtils.isEmpty(item.getPatientDisplayName()) ? item.getPatientDisplayName() : item.getPatientName());
        builder.addRow(null, String.format("%1$s (%2$s)", item.getDeficiencyName(), item.getDeficiencyCount()));
        builder.addRow(null, item.getActionDue());

        return builder;
    }
}
