/*
 * Shows save-data messages in a RecyclerView, one row each, with the message's row name, its value
 * and a formatted details line. Every row is inflated from one layout and bound by position from
 * the shared message list. Padding comes from dimension resources on each bind, and item ids are
 * the positions themselves.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.flowsheets.SaveDataCommonMessage;
import com.brivitra.haiku.resources.flowsheets.MessageType;

import java.util.ArrayList;

public class SaveDataMessageAdapter extends RecyclerView.Adapter<SaveDataMessageAdapter.MessageViewHolder> {

    //region Class Fields

    private final ArrayList<? extends SaveDataCommonMessage> messages;
    private final Context context;
    private final MessageType messageType;

    //endregion

    //region Constructor

    public SaveDataMessageAdapter(ArrayList<? extends SaveDataCommonMessage> messages, Context context, MessageType messageType) {
        this.messages = messages;
        this.context = context;
        this.messageType = messageType;
        setHasStableIds(true);
    }

    //endregion

    //region View Holder Stuff

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        SaveDataCommonMessage message = messages.get(position);
        // The message type picks the format string. CustomFormula messages use the custom-formula
        // details format, every other type uses the generic one, and the message details fill its
        // single argument.
        int stringValuesResource = messageType == MessageType.CustomFormula ? FlowsheetsStrings.customFormulaDetails : FlowsheetsStrings.messageDetails;
        holder.nameText.setText(message.getRowName());
        holder.detailsText.setText(context.getString(stringValuesResource, message.getDetails()));
        holder.valueText.setText(message.getValue());

        // Padding is set again on every bind, so it replaces whatever padding the item layout
        // declared. Horizontal and vertical amounts come from separate dimension resources.
        holder.container.setPadding(context.getResources().getDimensionPixelSize(DimenRes.messagePaddingHorizontal),
                context.getResources().getDimensionPixelSize(DimenRes.messagePaddingVertical),
                context.getResources().getDimensionPixelSize(DimenRes.messagePaddingHorizontal),
                context.getResources().getDimensionPixelSize(DimenRes.messagePaddingVertical));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.saveDataMessageItem, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which meets the setHasStableIds(true) call in the constructor as
        // long as each position keeps the same message.
        return position;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView nameText;
        public TextView valueText;
        public TextView detailsText;

        public MessageViewHolder(View view) {
            super(view);
            // The inflated root must be a LinearLayout, otherwise this cast throws
            // ClassCastException when the holder is created.
            container = (LinearLayout) view;
            nameText = (TextView) view.findViewById(ViewIds.rowNameText);
            valueText = (TextView) view.findViewById(ViewIds.valueText);
            detailsText = (TextView) view.findViewById(ViewIds.detailsText);
        }
    }

    //endregion
}
