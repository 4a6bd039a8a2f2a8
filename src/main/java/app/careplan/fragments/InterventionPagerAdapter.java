/*
 * Sizes the pager from the session's care plan list, returning zero when the list is null. For
 * each position it creates a new CarePlanProblemListFragment whose arguments come from
 * CarePlanProblemListFragment.newInstance(position).
 */
package app.careplan.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.careplan.view.ProblemDetailView;

/**
 * A ViewPager adapter which creates a fragment for each care plan in its own tab
 */
public class InterventionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read on every getCount call, so the count follows the session's current care plan list.
     */
    private ProblemDetailView presenter;

    public InterventionPagerAdapter(FragmentManager fm, ProblemDetailView presenter) {
        super(fm);
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        if (this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList == null) {
            return 0;
        }
        return this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment interventionPagerFragment = new CarePlanProblemListFragment();
        interventionPagerFragment.setArguments(CarePlanProblemListFragment.newInstance(position));
        return interventionPagerFragment;
    }
}
