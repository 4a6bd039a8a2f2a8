/*
 * Flattens one care plan's problems into RecyclerView rows grouped by priority. Each session
 * priority category that has problems adds a label row followed by those problems, in the
 * session's category order. Problems with an empty priority come last under a not-set label. The
 * list is built once in the constructor, and each item's getValue sets the view type that
 * onCreateViewHolder and onBindViewHolder switch on.
 */
package app.careplan.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemTypeHolder;
import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemViewType;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

import app.res.LayoutIds;
import app.res.StringIds;
import app.careplan.view.ProblemDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the adapter for a list of problems in the care plan.
 */
public class ProblemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Flattened rows in display order; getItemViewType and onBindViewHolder index it by adapter
     * position.
     */
    private List<ProblemTypeHolder> items;
    private List<ProblemEntity> problems;
    private List<GenericCategoryEntity> categories;
    private final ProblemDetailView host;
    private final Context context;

    public ProblemListAdapter(Context context, ProblemDetailView host, int position)
    {
        super();

        this.host = host;
        this.context = context;

        categories = host.getInterventionRecord().getAllProblemPriorities();
        // position selects the care plan from the overall plan's list, not an adapter row; an
        // out-of-range value throws from get.
        problems = host.getInterventionRecord().getSortedProblems(host.getInterventionRecord().getOverallCarePlan().carePlanList.get(position));
        buildItems();
    }


    /**
     * Add the category label.
     *
     * @param categoryTitle    the label for the category
     */
    private void addPriorityLabel(String categoryTitle)
    {
        PriorityLabelItem categoryLabel = new PriorityLabelItem(categoryTitle);
        items.add(categoryLabel);
    }

     /**
     * Prepare items for recyclerview.
     */
    private void buildItems()
    {
        items = new ArrayList<>();
        // For example, categories High and Low with problems of priority Low and "" give these
        // rows: the Low label, the Low problem, the not-set label, then the "" problem. High gets
        // no label because it has no problems.
        for (GenericCategoryEntity priority : categories)
        {
            if (hasProblemsForPriority(priority.Value))
            {
                addPriorityLabel(priority.Title);
                addProblemsForPriority(priority.Value);
            }
        }

        // Problems whose priority is not empty and matches no category never appear.
        if (hasProblemsForPriority(""))
        {
            addPriorityLabel(context.getString(StringIds.not_set));
            addProblemsForPriority("");
        }
    }

    /**
     * Add the problems by category.
     *
     * @param value    the category identifier
     */
    private void addProblemsForPriority(String value)
    {
        for (ProblemEntity problem : problems)
        {
            // A null priority counts as empty, so the not-set group takes it.
            if (value.equals(problem.priority == null ? "" : problem.priority))
            {
                items.add(new ProblemItem(problem));
            }
        }
    }

    /**
     * Check existence of problems for a category.
     *
     * @param priority    the category identifier
     * @return            true if problems exist for category
     */
    private boolean hasProblemsForPriority(String priority)
    {
        // Null problems give no rows at all, which getItemCount reports as zero.
        if (problems == null)
            return false;

        for (ProblemEntity problem : problems)
        {
            if (priority.equals(problem.priority == null ? "" : problem.priority))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get item count or zero.
     *
     * @return    the item count
     */
    @Override
    public int getItemCount()
    {
        if(items == null) return 0;
        return items.size();
    }

    /**
     * Get row type.
     *
     * @param position    the position container
     * @return            forwarded value from item
     */
    @Override
    public int getItemViewType(int position)
    {
        // getValue has to match a ProblemViewType integer, since both holder methods convert it
        // back with fromInteger.
        return items.get(position).getValue();
    }

    /**
     * Build the view from data.
     *
     * @param holder    the item container
     * @param position    the position container
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The holder's type decides the casts. A label holder pairs with a PriorityLabelItem at
        // that position because both come from the same getValue.
        ProblemViewType viewType = ProblemViewType.fromInteger(holder.getItemViewType());
        switch (viewType)
        {
            case PROBLEM_PRIORITY_LABEL:
                ProblemLabelViewHolder categoryHolder = (ProblemLabelViewHolder) holder;
                PriorityLabelItem problemLabelItem = (PriorityLabelItem) items.get(position);
                categoryHolder.setTitle(problemLabelItem.getLabel());
                break;
            case PROBLEM:
                ProblemRowViewHolder problemHolder = (ProblemRowViewHolder) holder;
                ProblemItem problemItem = (ProblemItem) items.get(position);

                problemHolder.bind(problemItem, host);
                break;

        }
    }

    /**
     * Create the view holder for the row type.
     *
     * @param parent    the parent container
     * @param viewType    the row type
     * @return            the created viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ProblemViewType problemViewType = ProblemViewType.fromInteger(viewType);
        switch (problemViewType)
        {
            case PROBLEM_PRIORITY_LABEL:
                {
                    // Label rows and problem rows inflate separate layouts; ProblemRowViewHolder
                    // is given true as its second argument.
                    View view = inflater.inflate(LayoutIds.layout_problem_label, parent, false);
                    viewHolder = new ProblemLabelViewHolder(view);
                    break;
                }
            case PROBLEM:
                {
                    View view = inflater.inflate(LayoutIds.layout_problem_row, parent, false);
                    viewHolder = new ProblemRowViewHolder(view, true);
                    break;
                }
        }
        return viewHolder;
    }
}
