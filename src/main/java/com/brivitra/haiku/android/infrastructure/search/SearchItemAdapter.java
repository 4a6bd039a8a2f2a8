/*
 * The rows of a search dialog (SearchDialogFragment): each row shows an item's title and, when the
 * item has one, its ID as subtitle; with showSelected on, the selected item's row is checked. A
 * tap hands the item and its position to the ItemClickListener. The dialog keeps its search query
 * and its paging flag (canLoadMore) here.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.core.SearchableItem;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter<T extends SearchableItem> extends RecyclerView.Adapter<SearchItemAdapter.ItemViewHolder>
{
    public interface ItemClickListener<T>
    {
        void onItemClick(T item, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public final CheckedTextView titleView;
        public final TextView subtitleView;

        ItemViewHolder(LinearLayout row, CheckedTextView titleView, TextView subtitleView)
        {
            super(row);
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }

    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final ItemClickListener<T> listener;
    protected boolean showSelected;
    private T selectedItem;
    public boolean searchLocalOnly;
    protected final boolean includeAll;
    /** Whether scrolling to the end may ask the dialog for another page of results. */
    public boolean canLoadMore;
    private String searchQuery;

    public SearchItemAdapter(Context context, List<T> search, ItemClickListener<T> listener, boolean showSelected, T selected, boolean searchLocalOnly)
    {
        this(context, search, listener, showSelected, selected, searchLocalOnly, false);
    }

    public SearchItemAdapter(Context context, List<T> search, ItemClickListener<T> listener, boolean showSelected, T selected, boolean searchLocalOnly, boolean includeAll)
    {
        this.context = context;
        this.listener = listener;
        this.showSelected = showSelected;
        this.selectedItem = selected;
        this.searchLocalOnly = searchLocalOnly;
        this.includeAll = includeAll;
        if (search != null)
            items.addAll(search);
    }

    /** Replaces the rows; null empties the list. */
    public void setItems(List<T> newItems)
    {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setSearchQuery(String searchQuery)
    {
        this.searchQuery = searchQuery;
    }

    /** The item's row, or -1 when it is not in the list. */
    public int getItemPosition(T item)
    {
        return item == null ? -1 : items.indexOf(item);
    }

    public T getSelectedItem()
    {
        return selectedItem;
    }

    public void setSelectedItem(T selectedItem)
    {
        this.selectedItem = selectedItem;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final CheckedTextView title = new CheckedTextView(context);
        final TextView subtitle = new TextView(context);
        row.addView(title);
        row.addView(subtitle);
        return new ItemViewHolder(row, title, subtitle);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position)
    {
        final T item = items.get(position);
        bindItem(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    /** Shows the item's title and ID, and checks the row of the selected item. */
    protected void bindItem(ItemViewHolder holder, T item, int index)
    {
        holder.titleView.setText(item == null ? null : item.getSearchableItemTitle());
        final String id = item == null ? null : item.getSearchableItemID();
        holder.subtitleView.setText(id);
        holder.subtitleView.setVisibility(TextUtils.isEmpty(id) ? View.GONE : View.VISIBLE);

        if (showSelected && item != null && item.equals(selectedItem))
            markSelected(holder);
        else
            markUnselected(holder);
    }

    protected void markSelected(ItemViewHolder holder)
    {
        holder.titleView.setChecked(true);
        holder.titleView.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
    }

    protected void markUnselected(ItemViewHolder holder)
    {
        holder.titleView.setChecked(false);
        holder.titleView.setCheckMarkDrawable(0);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
