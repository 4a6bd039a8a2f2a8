/*
 * The adapter of a chat list whose rows the factory makes and which show the model's items.
 */
package com.brivitra.clinical.securechat.core.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class supplies the items and their rows, while the base class adds the header and footer
 * rows around them.
 */
public class ListAdapter<T> extends ListAdapterBase {
    private final ListModelBase<T> model;
    private final ViewHolderFactory<T> factory;

    /**
     * The adapter registers itself as the model's only listener. A second adapter built over the
     * same model would take those notifications away from the first.
     */
    public ListAdapter(LinearLayoutManager layoutManager, ListModelBase<T> model, ViewHolderFactory<T> factory) {
        this.model = model;
        this.factory = factory;
        model.setListener(this);
    }

    @Override
    protected int getListItemCount() {
        return model.getItemCount();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // The row's layout comes from the factory for each view type. Inflating with attachToRoot
        // false leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(factory.getLayoutId(viewType), parent, false);
        return factory.createViewHolder(view, viewType);
    }

    /**
     * The cast holds only if the factory returns ListItemViewHolder<T> for every list view type.
     * The position arrives with the header count already subtracted by the base class.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onBindListViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ListItemViewHolder<T>) holder).bindItem(model.getItem(position));
    }
}
