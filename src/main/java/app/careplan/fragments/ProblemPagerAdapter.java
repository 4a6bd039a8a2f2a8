/*
 * Pages the selected care plan's problems, in the session's sorted order, for the problems
 * pager: one page each, showing the problem's goals through GoalViewHolder.
 */
package app.careplan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;

import app.careplan.view.ProblemDetailView;
import app.res.LayoutIds;

import java.util.Collections;
import java.util.List;

/**
 * Nothing is cached: every count, title and page reads the problem list afresh from the
 * presenter's intervention record, so the pages follow whichever care plan is selected at the
 * moment of each call.
 */
public class ProblemPagerAdapter extends FragmentStatePagerAdapter
{
    private final ProblemDetailView presenter;

    public ProblemPagerAdapter(FragmentManager fm, ProblemDetailView presenter)
    {
        super(fm);
        this.presenter = presenter;
    }

    /**
     * A null list from the record becomes an empty one, so getCount gives 0 and getProblem gives
     * null instead of throwing.
     */
    private List<ProblemEntity> getProblems()
    {
        List<ProblemEntity> problems = presenter.getInterventionRecord().getSortedProblems(presenter.getInterventionRecord().getSelectedCarePlan());
        return problems != null ? problems : Collections.<ProblemEntity>emptyList();
    }

    @Override
    public int getCount()
    {
        return getProblems().size();
    }

    public ProblemEntity getProblem(int position)
    {
        List<ProblemEntity> problems = getProblems();
        // Out of range gives null; with three problems, position 3 or -1 returns null.
        return position >= 0 && position < problems.size() ? problems.get(position) : null;
    }

    /** Matched by id, so a reloaded copy of a problem is found; -1 when absent. */
    public int indexOfProblem(ProblemEntity problem)
    {
        List<ProblemEntity> problems = getProblems();
        // A null problem stops the loop before its first pass and gives -1; each listed problem's
        // id must be non-null, because equals is called on it.
        for (int i = 0; problem != null && i < problems.size(); i++)
        {
            if (problems.get(i).id.equals(problem.id)) return i;
        }
        return -1;
    }

    /** The pages follow the session's problems as they are now. */
    public void reloadProblems()
    {
        // The base adapter then asks getItemPosition about each live page and, on getting
        // POSITION_NONE, removes them all and calls getItem again.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The position must be in range: past the end getProblem returns null, and reading
        // displayName then throws.
        return getProblem(position).displayName;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages are rebuilt from the reloaded problems on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position)
    {
        ProblemPage page = new ProblemPage();
        Bundle args = new Bundle();
        // Only the position is stored, not the problem, so the page looks up its problem again
        // when its view is built, and a restored page reads the current list.
        args.putInt(ProblemPage.POSITION, position);
        page.setArguments(args);
        return page;
    }

    /** One problem's goals, each bound by a GoalViewHolder. */
    public static class ProblemPage extends Fragment
    {
        static final String POSITION = "POSITION";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            ScrollView scroll = new ScrollView(getContext());
            LinearLayout goals = new LinearLayout(getContext());
            goals.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(goals);

            // The parent fragment must be a CarePlanProblemsFragment and the presenter a
            // CarePlanFragment, or the casts here and below throw ClassCastException.
            ProblemDetailView presenter = ((CarePlanProblemsFragment) getParentFragment()).getPresenter();
            // This adapter is built only to reuse getProblem; it reads the same presenter, so it
            // sees the same list as the pager's own adapter.
            ProblemEntity problem = new ProblemPagerAdapter(getChildFragmentManager(), presenter).getProblem(getArguments().getInt(POSITION));
            // A position past a shrunken list, or a problem without goals, leaves the page as an
            // empty scroll view.
            if (problem == null || problem.goalList == null) return scroll;

            for (GoalEntity goal : problem.goalList)
            {
                View row = inflater.inflate(LayoutIds.goalRow, goals, false);
                new GoalViewHolder(row).bind(goal, presenter, (CarePlanFragment) presenter);
                goals.addView(row);
            }
            return scroll;
        }
    }
}
