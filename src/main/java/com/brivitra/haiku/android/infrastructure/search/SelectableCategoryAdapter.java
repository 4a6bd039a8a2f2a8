/*
 * Category adapter that supports several selected categories at once: it passes null as the base
 * class's single selection, and marks each bound row selected when showSelected is on and the held
 * list contains its category. The list is held by reference, not copied, so changes the caller
 * makes to it show up at the next rebind.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;

import com.brivitra.core.GenericCategory;

import java.util.List;

public class SelectableCategoryAdapter extends CategoryAdapter
{
    private List<GenericCategory> selected;

    public SelectableCategoryAdapter(Context context, List<GenericCategory> search, ItemClickListener<GenericCategory> listener, boolean showSelected, List<GenericCategory> selected, boolean searchLocalOnly, boolean includeAll)
    {
        super(context, search, listener, showSelected, null, searchLocalOnly, includeAll);
        this.selected = selected;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, GenericCategory category, int index)
    {
        super.bindItem(holder, category, index);

        // A null category row gets no selection marking.
        if (category == null)
            return;

        if (!showSelected || selected == null || !selected.contains(category))
            markUnselected(holder);
        else
            markSelected(holder);
    }

    public List<GenericCategory> getSelected()
    {
        return selected;
    }

    public void setSelected(List<GenericCategory> selected)
    {
        this.selected = selected;
    }
}
