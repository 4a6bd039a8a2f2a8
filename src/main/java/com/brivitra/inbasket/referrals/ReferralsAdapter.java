/*
 * Gives the shared message list adapter the referral row layout and ReferralViewHolder factory,
 * and builds a referral tooltip from the same formatters the row uses.
 */
package com.brivitra.inbasket.referrals;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class ReferralsAdapter extends MessageListAdapter<ReferralSummary> {

    public ReferralsAdapter(EpicSettings settings, List<ReferralSummary> messages, boolean selectable, boolean showingPatientName, boolean highlightOverdue) {
        super(settings, messages, selectable, showingPatientName, highlightOverdue);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // One layout serves every position, so the position argument is ignored.
        return InBasketLayouts.REFERRAL;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<ReferralSummary> getViewHolderFactory() {
        return ReferralViewHolder.FACTORY;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, ReferralSummary item, ListItemContext itemContext) {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // The title is the raw patient name with no default, followed by referrer, priority and
        // triage lines formatted by ReferralViewHolder.
        tooltipBuilder.setTitle(item.getPatientName());
        tooltipBuilder.addLine(ReferralViewHolder.formatReferredBy(context, item));
        tooltipBuilder.addLine(ReferralViewHolder.formatPriority(context, item));
        tooltipBuilder.addLine(ReferralViewHolder.formatTriageDecision(context, item));
        return tooltipBuilder;

    }

}
