/*
 * The rows of a report-style folder: the patient (or the folder's unknown-patient text), the
 * subject and the sent time; the tooltip names the patient over the subject. Any folder's message
 * can be shown so (results too).
 */
package com.brivitra.inbasket.cccharts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.R;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

/**
 * Each message gets one report-style row of patient, subject and sent time. The item type is the
 * common MessageItem, so any folder's messages can be bound here.
 */
public class CCChartsMessageListAdapter extends MessageListAdapter<MessageItem> {

    /**
     * All five values go straight to the base class, which builds the ListItemContext this adapter
     * reads from.
     */
    public CCChartsMessageListAdapter(EpicSettings settings, List<MessageItem> messages, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        super(settings, messages, responsibilityEnabled, showOverdue, showDeferred);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every view type gets this one layout, so the viewType argument is not used.
        return R.layout.ib_report_message_list_item;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<MessageItem> getViewHolderFactory() {
        // Row::new fits ViewHolderFactory.create(View) through Row's single-argument constructor.
        return Row::new;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, MessageItem item, ListItemContext listContext) {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // The title uses the same patient fallback as the row, so the tooltip and the row always
        // agree.
        tooltipBuilder.setTitle(patientText(context, item, listContext));
        tooltipBuilder.addLine(item.getSubject());
        return tooltipBuilder;
    }

    /**
     * A null or empty patient name becomes the text of ListItemContext.getUnknownPatientRes
     * (ib_list_unknown_patient). Otherwise the name is shown as given.
     */
    private static String patientText(Context context, MessageItem item, ListItemContext listContext) {
        return TextUtils.isEmpty(item.getPatientName()) ? context.getString(listContext.getUnknownPatientRes()) : item.getPatientName();
    }

    private static final class Row extends MessageListSection<MessageItem> {
        Row(View itemView) {
            super(itemView);
        }

        /**
         * The three TextViews are looked up by id on every bind, and each one is set from the
         * message.
         */
        @Override
        public void bind(MessageItem item, ListItemContext listContext) {
            ((TextView) itemView.findViewById(R.id.ib_report_row_patient)).setText(patientText(itemView.getContext(), item, listContext));
            ((TextView) itemView.findViewById(R.id.ib_report_row_subject)).setText(item.getSubject());
            ((TextView) itemView.findViewById(R.id.ib_report_row_date)).setText(item.getSentInstant());
        }
    }
}
