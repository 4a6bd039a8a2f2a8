/*
 * Turns in-basket prescription requests into list rows, all using one item layout, where each
 * row's title and detail rows are built with a TooltipBuilder and the comparator hook returns
 * RxRequestSorting.ITEM_COMPARATOR.
 */
package com.brivitra.inbasket.rxrequest;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class RxRequestListAdapter extends MessageListAdapter<RxRequest>
{
    /**
     * Adds no state of its own; every argument is handed unchanged to MessageListAdapter.
     */
    public RxRequestListAdapter(EpicSettings mEpicSettings, List<RxRequest> sectionsList, boolean useHeaderSpaces, boolean useFooterSpaces, boolean useHeaderDividerSpaces)
    {
        super(mEpicSettings, sectionsList, useHeaderSpaces, useFooterSpaces, useHeaderDividerSpaces);
    }

    @Override
    protected int getItemLayoutId(int index)
    {
        // The index is ignored, so every row, whatever its position, uses the same layout.
        return InBasketLayouts.RX_REQUEST_LIST_ITEM;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, RxRequest rxRequest, ListItemContext listItemContext)
    {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // The display name is preferred; TextUtils.isEmpty treats null and empty alike, so either
        // one falls back to getPatientName.
        String patientName = TextUtils.isEmpty(rxRequest.getPatientDisplayName()) ? rxRequest.getPatientName() : rxRequest.getPatientDisplayName();
        tooltipBuilder.setTitle(patientName);

        // The direct-to-user row shows one of two fixed strings chosen by hasDirectToUser rather
        // than a raw boolean.
        int requesterStringResId = rxRequest.hasDirectToUser() ? InbasketResourceIds.DIRECT_TO_USER_TEXT : InbasketResourceIds.NOT_DIRECT_TO_USER_TEXT;

        tooltipBuilder.appendLabeledValue(InbasketResourceIds.DIRECT_TO_USER_LABEL, context.getString(requesterStringResId));
        // Pharmacy and last viewed values are added as returned, with no fallback for empty text.
        tooltipBuilder.appendLabeledValue(InbasketResourceIds.PHARMACY_LABEL, rxRequest.getPharmacyName());
        tooltipBuilder.appendLabeledValue(InbasketResourceIds.LAST_VIEWED_LABEL, rxRequest.getLastViewedName());
        return tooltipBuilder;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<RxRequest> getViewHolderFactory()
    {
        return RxRequestSorting.ITEM_COMPARATOR;
    }
}
