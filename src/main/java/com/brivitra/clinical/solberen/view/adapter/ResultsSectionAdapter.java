/*
 * Binds GetResults.Result entries, grouped by ListType, into a sectioned RecyclerView list,
 * building on BaseSectionAdapter's handling of the sorted map. Items are keyed by order ID and
 * sections by the string ListTypeDisplay derives from the list type. Each item click goes to the
 * listener along with its list type and result. The settings decide whether new item holders use
 * the updated result icons.
 */
package com.brivitra.clinical.solberen.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.solberen.command.GetResults;
import com.brivitra.clinical.solberen.view.ResultItemViewHolder;
import com.brivitra.clinical.solberen.view.ResultSectionListener;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.view.SectionViews;
import com.brivitra.haiku.communication.model.HaikuCapability;

import app.modules.clinical.core.LayoutResources;
import solberen.summary.lists.sections.types.ListType;

import java.util.List;
import java.util.SortedMap;

public class ResultsSectionAdapter extends BaseSectionAdapter<ListType, GetResults.Result>
{
    private final EpicSettings settings;

    public ResultsSectionAdapter(SortedMap<ListType, List<? extends GetResults.Result>> entries, ResultSectionListener<ListType, ? super GetResults.Result> listener, EpicSettings settings)
    {
        super(entries, listener);
        this.settings = settings;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent)
    {
        return new SectionViews.HeaderViewHolder(parent);
    }

    @Override
    protected String getItemKey(ListType listType, GetResults.Result result)
    {
        return result.getOrderID();
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, final ListType listType, final GetResults.Result result)
    {
        ResultItemViewHolder impl = (ResultItemViewHolder) holder;
        impl.bindResult(result);
        // A new listener is attached on every bind, so a recycled holder reports the list type and
        // result of its latest binding.
        impl.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //noinspection unchecked
                getListener().onResultClicked(listType, result);
            }
        });
    }

    @Override
    protected String getSectionKey(ListType listType)
    {
        return ListTypeDisplay.fromListType(listType).getUniqueStringForSection();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, ListType listType)
    {
        // The capability is checked each time a holder is created, and the inflated item layout is
        // passed to the holder.
        return new ResultItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(LayoutResources.resultItemLayout, parent, false),
                this.settings.hasCapability(HaikuCapability.UPDATED_RESULTS_ICONS));
    }

    /**
     * Section holders need no binding here.
     */
    @Override
    protected void bindSectionHolder(RecyclerView.ViewHolder holder, ListType listType)
    {

    }
}
