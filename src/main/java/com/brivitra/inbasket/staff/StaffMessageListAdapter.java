/*
 * Adapts the generic message list adapter to staff messages by supplying the row layout, the view
 * holder factory and the tooltip for a row. The grouping, swipe and multi-selection options are
 * passed straight to the base class.
 */
package com.brivitra.inbasket.staff;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class StaffMessageListAdapter extends MessageListAdapter<StaffMessageSummary>
{
    public StaffMessageListAdapter(EpicSettings settings,
                                   List<StaffMessageSummary> groupedList,
                                   boolean useSwipe,
                                   boolean useGroupHeader,
                                   boolean useMultiSelection)
    {
        super(settings, groupedList, useSwipe, useGroupHeader, useMultiSelection);
    }

    @Override
    protected int getItemLayoutId(int viewType)
    {
        // viewType is ignored, so every row uses the same staff layout whatever its type.
        return InBasketLayouts.staff_message_list_item;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<StaffMessageSummary> getViewHolderFactory()
    {
        // Returns the single shared factory instead of building a new one per call.
        return StaffMessageViewHolder.FACTORY;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, StaffMessageSummary summary, ListItemContext listInfo)
    {
        TooltipBuilder tooltip = new TooltipBuilder(context);
        tooltip.setTitle(summary.getSubject());
        // The sender label format comes from listInfo and takes the sender name as its only
        // argument. The patient name is passed to addRow as is, even when null or empty.
        tooltip.addLine(null,
                String.format(context.getString(listInfo.getSenderFormatRes()), summary.getSenderName()));
        tooltip.appendLabeledValue(InbasketResourceIds.patient_label, summary.getPatientName());

        return tooltip;
    }
}
