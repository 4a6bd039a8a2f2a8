/*
 * List adapter for eVisits. It gives the base message list adapter the eVisit row layout, the row
 * holder's factory, and a tooltip built from each summary's own tooltip title and content. It
 * accepts a list of any EVisitSummary subtype.
 */
package com.brivitra.inbasket.evisit;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.R;

import java.util.List;

public final class EVisitListAdapter extends MessageListAdapter<EVisitSummary> {

    /**
     * The wildcard list is cast to List<EVisitSummary> so callers can pass a list of a concrete
     * summary type. The cast is unchecked, so the caller's list stays correctly typed only as long
     * as nothing of another EVisitSummary type is added to it.
     */
    @SuppressWarnings("unchecked")
    public EVisitListAdapter(EpicSettings epicSettings,
                             List<? extends EVisitSummary> messageSummaries,
                             boolean showTooltips,
                             boolean simplifiedView,
                             boolean showAccentBar) {
        super(epicSettings, (List<EVisitSummary>) messageSummaries, showTooltips, simplifiedView, showAccentBar);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.list_item_evisit;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<EVisitSummary> getViewHolderFactory() {
        return EVisitViewHolder.Factory.INSTANCE;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context,
                                                EVisitSummary messageSummary,
                                                ListItemContext settings) {
        // Unlike the eMessaging tooltip, this builder receives the context. Its text comes from
        // the summary's tooltip getters rather than from the row's formatting.
        TooltipBuilder tooltip = new TooltipBuilder(context);
        tooltip.setTitle(messageSummary.getTooltipTitle());
        tooltip.addLine(messageSummary.getTooltipContent());
        return tooltip;
    }
}
