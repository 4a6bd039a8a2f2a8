/*
 * Shows the current patient's care-plan problems one per page in a swiping pager, with a tab strip
 * and previous/next buttons. It keeps the host record's current problem in step with the visible
 * page. Menu actions open goal or task template searches, or complete a problem's scheduled
 * interventions. The host is the parent ProblemDetailView, held from attach to detach. The view is
 * hidden on every resume and is only rebuilt by setupPager when the host is not editable or a
 * problem change comes in. The paused flag stops page work between onPause and onResume.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.google.android.material.tabs.TabLayout;

import app.res.CarePlanMenus;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import app.careplan.view.ProblemDetailView;
import app.careplan.view.ProblemEditCallback;
import app.careplan.fragments.ProblemRowViewHolder.SearchCallbacks;

import java.util.ArrayList;

public class CarePlanProblemsFragment
        extends BaseFragment
        implements ProblemEditCallback, BackPressHandler, SearchCallbacks
{
    /**
     * Parent fragment cast in onAttach and set to null in onDetach, so it is only usable while
     * attached.
     */
    private ProblemDetailView host;
    private ProblemPagerAdapter adapter;
    private ViewPager pager;
    private TabLayout tabs;
    /**
     * The kind of template search last opened. It chooses the search hint and how a result is
     * shown, and is saved under "SEARCH_CONTEXT" across recreation.
     */
    private ProblemRequest selectionType;
    /**
     * True from onPause until onResume. While it is set, setupPager and showCurrentProblem do
     * nothing, including runs posted earlier.
     */
    private boolean paused;

    @Override
    public void onCancelRequested()
    {
        host.getInterventionRecord().setSelectedGoal(null);
    }

    public void showTaskTemplateSelection()
    {
        // Set before the dialog opens so getHintText and showActionResult see the task kind.
        selectionType = ProblemRequest.CarePlanTaskTemplateSelection;
        ViewHelper.showProblemDialog(getChildFragmentManager(), selectionType);
    }

    public ProblemDetailView getPresenter()
    {
        return host;
    }

    public int indexOfProblem(ProblemEntity problem)
    {
        // Gives -1 until setupPager has created the adapter.
        return adapter == null
                ? -1
                : adapter.indexOfProblem(problem);
    }

    public void onProblemChanged(ProblemEntity problem)
    {
        // A hidden view (always hidden after onResume) gets a full pager build. A visible one only
        // reloads, and moves pages only when the changed problem is the one now current.
        if (!isPageVisible())
            setupPager();
        else if (problem != null && adapter != null)
        {
            adapter.reloadProblems();
            if (isCurrentProblem(problem))
                showCurrentProblem();
        }
    }

    @Override
    public void showActionResult(ProblemRequest request, String result)
    {
        // A null or empty result shows nothing.
        if (TextUtils.isEmpty(result))
            return;

        // Goal-search results are shown through showErrorMessage, and every other kind through a
        // toast.
        if (selectionType == ProblemRequest.CarePlanGoalTemplateSelection)
            host.showErrorMessage(result);
        else
            host.showToast(result);
    }

    @Override
    public boolean onBackPressed()
    {
        host.getInterventionRecord().setSelectedProblem(null);
        // Returning false leaves the back press unconsumed, so normal back handling still runs
        // after the current problem is cleared.
        return false;
    }

    // Returns the new page index, or -1 if the view is not a paging button
    @Override
    public int onPageButtonClick(View button)
    {
        // For example, on page 2 the previous button moves to 1 and next moves to 3. The computed
        // index is returned either way, and any other view returns -1 without moving.
        int currentPage = pager.getCurrentItem();

        if (button.getId() == ViewIds.previousButton)
        {
            currentPage--;
            pager.setCurrentItem(currentPage);
        }
        else if (button.getId() == ViewIds.nextButton)
        {
            currentPage++;
            pager.setCurrentItem(currentPage);
        }
        else
            currentPage = -1;

        return currentPage;
    }

    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public String getHintText()
    {
        return selectionType == ProblemRequest.CarePlanGoalTemplateSelection
                ? getString(StringIds.goalSearchHint)
                : getString(StringIds.taskSearchHint);
    }

    private void showGoalTemplateSelection()
    {
        selectionType = ProblemRequest.CarePlanGoalTemplateSelection;
        ViewHelper.showProblemDialog(getChildFragmentManager(), selectionType);
    }

    private void saveInterventions()
    {
        // The problem acted on is the record's current problem, found again through the adapter.
        int position = adapter.indexOfProblem(host.getInterventionRecord().getSelectedProblem());
        ProblemEntity problem = adapter.getProblem(position);
        ArrayList<InterventionEntity> interventions = new ArrayList<>();

        // The helper fills the list. If it reports failure a dialog is shown, but any
        // interventions it did collect are still applied below.
        if (!CarePlanUtils.completeScheduledInterventions(problem, interventions))
            ViewHelper.showMessageDialog("", getString(StringIds.completeInterventionsFailed), getContext(), host);

        // With nothing collected, the record is not touched and the menu is left as it is.
        if (interventions.size() == 0)
            return;

        for (InterventionEntity item : interventions)
        {
            // Each intervention is made current under its parent goal and then cleared again, one
            // at a time, before a single applyChanges.
            host.getInterventionRecord().setSelectedGoal(item.parentGoal);
            host.getInterventionRecord().setSelectedIntervention(item);
            host.getInterventionRecord().setSelectedIntervention(null);
            host.getInterventionRecord().setSelectedGoal(null);
        }

        host.getInterventionRecord().markProblemDirty();
        // The problem is made current again after the changes are applied.
        host.getInterventionRecord().setSelectedProblem(problem);
        host.isEditable();

        // Rebuilding the options menu makes onPrepareOptionsMenu run again against the new record
        // state.
        getActivity().invalidateOptionsMenu();
    }

    private void setupPager()
    {
        if (paused)
            return;

        // Making the view visible means later onProblemChanged calls reload the adapter rather
        // than build a new pager.
        getView().setVisibility(View.VISIBLE);

        // A new adapter is created on every setup, so earlier positions are not kept.
        adapter = new ProblemPagerAdapter(getChildFragmentManager(), host);
        pager.setAdapter(adapter);
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position)
            {
                host.isEditable();
                ProblemEntity problem = adapter.getProblem(position);
                host.getInterventionRecord().setSelectedProblem(problem);
                // The subtitle is one-based. For example, position 0 with 5 problems passes "1"
                // and "5" to the page indicator string.
                setSubtitle(getString(StringIds.pageIndicator, Integer.toString(position + 1), Integer.toString(adapter.getCount())));
                getActivity().invalidateOptionsMenu();
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onPageScrollStateChanged(int state) { }
        });
        // Tabs act only as a page indicator. Pages change by swiping or with the buttons.
        ViewHelper.disableClicks(tabs);

        tabs.setupWithViewPager(pager);

        // Posted so the pager selects the current problem only after it has taken the new adapter.
        scheduleShowCurrentProblem();
    }

    private boolean isPageVisible()
    {
        View v = getView();
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private void showCurrentProblem()
    {
        if (paused)
            return;

        // The adapter is refreshed first so the lookup and count below reflect reloaded problems.
        adapter.notifyDataSetChanged();

        ProblemEntity problem = host.getInterventionRecord().getSelectedProblem();
        int position = adapter.indexOfProblem(problem);
        // A current problem that is null or not in the adapter falls back to the first page.
        if (position == -1)
            position = 0;
        setSubtitle(getString(StringIds.pageIndicator, Integer.toString(position + 1), Integer.toString(adapter.getCount())));

        pager.setCurrentItem(position);
    }

    private boolean isCurrentProblem(ProblemEntity problem)
    {
        // Matched by id, so a reloaded copy of the same problem still counts as current.
        ProblemEntity current = host.getInterventionRecord().getSelectedProblem();
        return problem != null
                && current != null
                && problem.id.equals(current.id);
    }

    private void scheduleShowCurrentProblem()
    {
        pager.post(new Runnable() {
            @Override
            public void run()
            {
                showCurrentProblem();
            }
        });
    }

    private void updateAddMenuItem(Menu menu)
    {
        MenuItem menuItem = menu.findItem(ViewIds.addGoalItem);
        // The add-goal item stays hidden unless the current problem is open.
        menuItem.setVisible(false);
        if (CarePlanUtils.isProblemOpen(host.getInterventionRecord().getSelectedProblem()))
            menuItem.setVisible(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The parent must be a ProblemDetailView, or the cast fails with ClassCastException.
        host = (ProblemDetailView) getParentFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(CarePlanMenus.problemsMenu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(LayoutIds.problemsFragment, container, false);
        pager = (ViewPager) root.findViewById(ViewIds.problemPager);
        tabs = (TabLayout) root.findViewById(ViewIds.problemTabs);

        if (savedInstanceState != null)
            selectionType = (ProblemRequest) savedInstanceState.getSerializable("SEARCH_CONTEXT");

        setContentView(root);

        // Content goes through setContentView, and the view returned is whatever the base fragment
        // produces.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ViewIds.addGoalItem)
        {
            // The add-goal item opens a goal template search, and complete-interventions applies
            // the current problem's scheduled interventions.
            showGoalTemplateSelection();
            return true;
        }

        if (item.getItemId() == ViewIds.completeInterventionsItem)
        {
            saveInterventions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Set before anything else so posted showCurrentProblem calls become no-ops.
        paused = true;

        // Pop every entry on the child back stack
        FragmentManager fm = getChildFragmentManager();
        // Requests a pop for each back stack entry counted at each pass, closing any child dialogs
        // opened by the template searches.
        for (int i = 0 ; i < fm.getBackStackEntryCount(); ++i)
            fm.popBackStack();

        ((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(false);

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // While loading or read-only, the menu is left as inflated and the add item is not
        // re-evaluated.
        if (host.isLoading() || getEpicSettings().getServerInfo().isReadOnly())
            return;

        // The add item is only shown or hidden when there are no unsaved changes.
        if (!host.hasUnsavedChanges())
            updateAddMenuItem(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
        ((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(true);
        ((IRoverContext)getActivity()).showTooltip(PatientTooltip.build(getContext(), ((PatientContext) getActivity()).getPatient(), false, getHaikuApplication().getDateFormatter()));
        // Hidden on every resume. When the host is editable, the pager is only built later by
        // onProblemChanged.
        getView().setVisibility(View.GONE);

        if (!host.isEditable())
            setupPager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // This key must match the one read in onCreateView.
        outState.putSerializable("SEARCH_CONTEXT", selectionType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }
}
