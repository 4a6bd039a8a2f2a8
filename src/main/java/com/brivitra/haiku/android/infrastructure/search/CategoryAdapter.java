/*
 * Adapter for generic categories that keeps the base SearchItemAdapter binding, then shows only
 * the category's searchable title and hides the subtitle view when the layout has one.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;
import android.view.View;

import com.brivitra.core.GenericCategory;

import java.util.List;

public class CategoryAdapter extends SearchItemAdapter<GenericCategory>
{
    public CategoryAdapter(Context context, List<GenericCategory> search, ItemClickListener<GenericCategory> listener, boolean showSelected, GenericCategory selected, boolean searchLocalOnly)
    {
        super(context, search, listener, showSelected, selected, searchLocalOnly);
    }

    public CategoryAdapter(Context context, List<GenericCategory> search, ItemClickListener<GenericCategory> listener, boolean showSelected, GenericCategory selected, boolean searchLocalOnly, boolean includeAll)
    {
        super(context, search, listener, showSelected, selected, searchLocalOnly, includeAll);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, GenericCategory category, int index)
    {
        super.bindItem(holder, category, index);
        // Null categories keep whatever the base binding set.
        if (category == null)
            return;

        holder.titleView.setText(category.getSearchableItemTitle());

        if (holder.subtitleView != null)
            holder.subtitleView.setVisibility(View.GONE);
    }
}
