/*
 * Supplies sticky header views for a list of save-data messages. A header position is used
 * directly as an index into that list, and both the header title and the bound header text come
 * from that message's getInstantTaken. createHeaderViewHolder inflates the header layout and
 * caches its text view, and bindHeaderViewHolder then fills that view. A holder must therefore
 * come from this adapter before it is bound.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.stickyheader.StickyHeaderAdapter;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.flowsheets.SaveDataCommonMessage;

import java.util.ArrayList;

public class SaveDataMessageAdapter2 implements StickyHeaderAdapter
{
    /**
     * The list is held by reference, so later changes the caller makes to it show up in header
     * lookups.
     */
    private final ArrayList<? extends SaveDataCommonMessage> messages;

    public SaveDataMessageAdapter2(ArrayList<? extends SaveDataCommonMessage> messages)
    {
        this.messages = messages;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder vh, int header)
    {
        // The cast holds only for holders made by createHeaderViewHolder; any other ViewHolder
        // type throws ClassCastException.
        MessageViewHolder holder = (MessageViewHolder) vh;
        holder.valueView.setText(messages.get(header).getInstantTaken());
    }

    @Override
    public String getHeaderTitle(int headerPosition)
    {
        return messages.get(headerPosition).getInstantTaken();
    }

    @Override
    public MessageViewHolder createHeaderViewHolder(ViewGroup container)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Passing false uses the container only for layout parameters and returns the view
        // unattached.
        View view = inflater.inflate(LayoutIds2.save_data_message_header, container, false);
        return new MessageViewHolder(view);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder
    {
        TextView valueView;

        public MessageViewHolder(View view)
        {
            super(view);
            valueView = view.findViewById(ViewIds.save_data_message_header_text);
        }
    }
}
