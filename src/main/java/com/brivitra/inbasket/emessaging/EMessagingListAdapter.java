/*
 * List adapter for the eMessaging folder. It supplies eMessaging specifics to the shared message
 * list adapter: a single row layout, the row holder's factory, and a tooltip. The constructor
 * passes the settings, summaries and display flags to the base class unchanged.
 */
package com.brivitra.inbasket.emessaging;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.R;

import java.util.List;

/**
 * The MessageListAdapter for the eMessaging Folder.
 */
public class EMessagingListAdapter extends MessageListAdapter<EMessagingSummary> {

    public EMessagingListAdapter(EpicSettings settings,
                                 List<EMessagingSummary> messageSummaries,
                                 boolean showTooltips,
                                 boolean simplifiedView,
                                 boolean showAccentBar) {
        super(settings, messageSummaries, showTooltips, simplifiedView, showAccentBar);
    }

    /**
     * Returns the same layout for every viewType, so every row in this list has the same
     * structure.
     */
    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.list_item_emessaging;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<EMessagingSummary> getViewHolderFactory() {
        return EMessagingViewHolder.FACTORY;
    }

    /**
     * The title is the subtype. It is followed by the patient line, which shows the placeholder
     * when there is no name, and then the formatted getSubject line. Both lines come from the same
     * helpers the row holder uses.
     */
    @Override
    protected TooltipBuilder buildTooltip(Context context,
                                                EMessagingSummary messageSummary,
                                                ListItemContext settings) {
        final TooltipBuilder tooltip = new TooltipBuilder();
        tooltip.setTitle(messageSummary.getTypeInfo());
        tooltip.addLine(EMessagingViewHolder.buildPatientText(context, messageSummary, settings));
        tooltip.addLine(EMessagingViewHolder.buildSubjectText(context, messageSummary));
        return tooltip;
    }
}
