/*
 * Binds one cosign list row. The static factory builds a holder around an inflated row, the
 * constructor looks up the row's views once, and bind fills them from a CosignItem and the list
 * context. Text, typeface and icons follow the item's recipient status, priority and overdue
 * state.
 */
package com.brivitra.inbasket.cosign;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.DrawableRes;

class CosignViewHolder extends MessageListSection<CosignItem> {
    /**
     * Returned by CosignListAdapter.getViewHolderFactory, so every cosign row holder is created
     * through this single shared instance.
     */
    static final ViewHolderFactory<CosignItem> factory = new ViewHolderFactory<CosignItem>() {

        @Override
        public MessageListSection<CosignItem> create(View itemView) {
            return new CosignViewHolder(itemView);
        }
    };

    private final TextView patientNameView;
    private final ImageView statusIconView;
    private final TextView deficiencyView;
    private final TextView sentInstantView;
    private final TextView actionDueView;
    private final ImageView overdueIconView;
    private final ImageView priorityIconView;

    public CosignViewHolder(View itemView) {
        super(itemView);
        this.patientNameView = itemView.findViewById(InBasketIds.list_patient_name);
        this.statusIconView = itemView.findViewById(InBasketIds.list_status_icon);
        this.deficiencyView = itemView.findViewById(InBasketIds.list_deficiency);
        this.sentInstantView = itemView.findViewById(InBasketIds.list_sent_instant);
        this.actionDueView = itemView.findViewById(InBasketIds.list_action_due);
        this.overdueIconView = itemView.findViewById(InBasketIds.list_overdue_icon);
        this.priorityIconView = itemView.findViewById(InBasketIds.list_priority_icon);
    }

    @Override
    public void bind(CosignItem item, ListItemContext listContext) {
        Context context = itemView.getContext();
        Typeface typeface = MessageIcons.getStatusTypeface(item.getRecipientStatus());
        // An empty or null display name falls back to the patient name, matching the tooltip title
        // rule in CosignListAdapter.
        this.patientNameView.setText(!TextUtils.isEmpty(item.getPatientDisplayName()) ? item.getPatientDisplayName() : item.getPatientName());
        this.patientNameView.setTypeface(typeface, Typeface.NORMAL);

        // Renders the name and count as, for example, "Unsigned order (2)" for a count of 2.
        this.deficiencyView.setText(String.format("%1$s (%2$s)", item.getDeficiencyName(), item.getDeficiencyCount()));
        this.sentInstantView.setText(item.getSentInstant());
        this.actionDueView.setText(item.getActionDue());
        this.statusIconView.setImageResource(MessageIcons.getStatusIcon(item.getRecipientStatus()));

        // Overdue styling needs both an overdue item and a list context that allows indicators.
        // Both branches set the icon and the text color, so rebinding this holder to another item
        // always replaces the earlier item's styling; resource 0 clears the icon.
        if (item.isOverdue() && listContext.showOverdueIndicators()) {
            overdueIconView.setImageResource(DrawableRes.ic_overdue);
            actionDueView.setTextColor(context.getResources().getColor(InBasketColors.list_overdue_text));
        } else {
            overdueIconView.setImageResource(0);
            actionDueView.setTextColor(context.getResources().getColor(InBasketColors.list_action_due_text));
        }

        this.priorityIconView.setImageResource(MessageIcons.getPriorityIcon(item.getPriority()));
    }

}
