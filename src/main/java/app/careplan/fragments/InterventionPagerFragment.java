/*
 * Hosts a tabbed ViewPager over the patient's care plans, rebuilt on every resume from the parent
 * presenter's session. onResume creates a new adapter, shows the tab strip only when there is more
 * than one plan and moves to the session's selected plan. It also keeps the session selection and
 * the toolbar subtitle in step with the page the user picks. The subtitle shows the patient title
 * while the presenter has unsaved changes, and otherwise a one-based position with the total. Back
 * presses go to the presenter, which is taken from the parent fragment on attach and dropped on
 * detach.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.google.android.material.tabs.TabLayout;

import app.careplan.logic.ViewHelper;
import app.careplan.view.ProblemDetailView;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * A fragment that allows the user to navigate between a patient's care plans using tabs on a
 * view pager
 */
public class InterventionPagerFragment extends BaseFragment implements BackPressHandler {

    private ProblemDetailView presenter;
    private InterventionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View tabContainer;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ProblemDetailView getPresenter() {
        return presenter;
    }

    @Override
    public boolean onBackPressed() {
        // Without a presenter, that is before attach or after detach, it returns false and leaves
        // the back press unhandled.
        if (presenter != null) {
            return this.presenter.onBackRequested();
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.presenter = (ProblemDetailView) this.getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pagerRoot = inflater.inflate(LayoutIds.intervention_pager_fragment, container, false);
        viewPager = (ViewPager) pagerRoot.findViewById(ViewIds.carePlanViewPager);
        tabContainer = pagerRoot.findViewById(ViewIds.carePlanTabContainer);
        tabLayout = (TabLayout) pagerRoot.findViewById(ViewIds.carePlanTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        this.setContentView(pagerRoot);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.presenter = null;
    }

    @Override
    public void onPause() {
        FragmentManager fm = this.getChildFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
        // The patient summary popup enabled in onResume is turned off before super.onPause runs.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter on each resume means getCount reflects the session's care plan list as it
        // is now.
        this.pagerAdapter = new InterventionPagerAdapter(this.getChildFragmentManager(), presenter);

        if (pagerAdapter.getCount() > 1) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }

        // The selected plan's index picks the starting page. For example, the plan at index 1 of 3
        // opens page 1, and the subtitle below reads position 2 of 3.
        int position = presenter.getInterventionRecord().getOverallCarePlan().carePlanList == null ? -1
                : presenter.getInterventionRecord().getOverallCarePlan().carePlanList.indexOf(presenter.getInterventionRecord().getSelectedCarePlan());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The session selection moves to the plan at the chosen page index, so the care
                // plan list and the pager pages must stay in the same order; the subtitle uses
                // position + 1 for a one-based count.
                presenter.getInterventionRecord().setSelectedCarePlan(presenter.getInterventionRecord().getOverallCarePlan().carePlanList.get(position));
                if (presenter.hasUnsavedChanges()) {
                    setSubtitle(((RoverPatientActivity) getHostActivity()).buildPatientTitle());
                } else {
                    setSubtitle(getString(StringIds.pager_position_subtitle, Integer.toString(position + 1), Integer.toString(pagerAdapter.getCount())));
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        ViewHelper.disableClicks(tabLayout);

        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(true);
        ((IRoverContext) getHostActivity()).showTooltip(PatientTooltip.build(getContext(), ((PatientContext) getHostActivity()).getPatient(), false, getHaikuApplication().getDateFormatter()));

        // Same subtitle rule as on page change: the patient title while there are unsaved changes,
        // otherwise the position and count.
        if (presenter.hasUnsavedChanges()) {
            setSubtitle(((RoverPatientActivity) getHostActivity()).buildPatientTitle());
        } else {
            setSubtitle(getString(StringIds.pager_position_subtitle, Integer.toString(position + 1), Integer.toString(pagerAdapter.getCount())));
        }
        presenter.isEditable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.showContent();
    }
}
