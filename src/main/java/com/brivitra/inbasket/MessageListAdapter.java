/*
 * The base of every in-basket folder's message list: one row a message, laid out by the folder's
 * row layout and bound by its ViewHolderFactory's holders with the list's ListItemContext. A tap
 * opens the message (Listener.onMessageChanged) and a long press shows the folder's tooltip for it.
 * MessageListFragment builds each folder's adapter through its (EpicSettings, List, boolean,
 * boolean, boolean) constructor: the list's messages, whether responsibility is tracked, whether
 * overdue messages are highlighted, and whether deferred messages are shown.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

public abstract class MessageListAdapter<T extends MessageItem> extends RecyclerView.Adapter<MessageListSection<T>> {

    public interface Listener {
        void onMessageChanged(String messageID, String membership);
    }

    private final List<T> items;
    private ListItemContext listContext;
    private Listener listener;

    public MessageListAdapter(EpicSettings settings, List<T> items, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        this.items = items;
        setSettings(settings, responsibilityEnabled, showOverdue, showDeferred);
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract MessageListSection.ViewHolderFactory<T> getViewHolderFactory();

    protected abstract TooltipBuilder buildTooltip(Context context, T item, ListItemContext listContext);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** New settings from the latest list reply; rows are bound again with them. */
    public void setSettings(EpicSettings settings, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        this.listContext = new ListItemContext(settings, responsibilityEnabled, showOverdue);
        notifyDataSetChanged();
    }

    /** True when the list's last message row is on screen, so the next batch can be asked for. */
    public boolean isLastItemVisible(LinearLayoutManager layoutManager) {
        return getItemCount() > 0 && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1;
    }

    @NonNull
    @Override
    public MessageListSection<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return getViewHolderFactory().create(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListSection<T> holder, int position) {
        final T item = items.get(position);
        holder.bind(item, listContext);
        TooltipCompat.setTooltipText(holder.itemView, buildTooltip(holder.itemView.getContext(), item, listContext));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageChanged(item.getMessageID(), item.getMembership());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
