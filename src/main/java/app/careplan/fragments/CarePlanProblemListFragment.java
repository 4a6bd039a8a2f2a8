/*
 * Shows the problems of one care plan, picked by an index stored in the fragment arguments, as a
 * scrolling list or an empty-state message under a header. On attach it takes the presenter from
 * the parent pager fragment and registers itself, so the presenter can later call refresh to
 * rebuild the list. The presenter must be set before onCreateView, because building the header and
 * list reads care plan data through its session. A menu item opens a problem template dialog, and
 * a non-empty result comes back through showActionResult, which passes it on to the presenter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.environment.AppEnvironment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.resources.careplan.entities.CarePlanEntity;
import app.careplan.fragments.CarePlanFragment.CarePlanItem;
import app.careplan.logic.ViewHelper;
import app.careplan.view.ProblemDetailView;
import app.careplan.view.ProblemEditCallback;
import app.res.CarePlanMenus;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class CarePlanProblemListFragment
    extends BaseFragment
    implements ProblemEditCallback, CarePlanItem 
{
    /**
     * Shared with the parent pager and cleared in onDetach; refresh returns early while it is
     * null, but the view setup methods expect it to be set.
     */
    private ProblemDetailView presenter;


    // region Overrides
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the parent to be an InterventionPagerFragment. Registering lets the
        // presenter reach this page through the CarePlanItem methods, such as refresh.
        this.presenter = ((InterventionPagerFragment)getParentFragment()).getPresenter();
        if (this.presenter != null) {
            this.presenter.onGoalPicked(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(LayoutIds.problemListLayout,container, false);

        // The same index later selects the entry in carePlanList for the list, the header name and
        // the menu check, so it must stay valid for that list.
        int carePlanIndex = getArguments().getInt(CAREPLANINDEX);
        setupProblemList(v, carePlanIndex);
        setupHeader(v);

        // The inflated layout goes to the base class, and the view returned here is whatever the
        // base class builds around it.
        setContentView(v);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The patient summary popup is turned off here and back on in onResume, which runs later,
        // so it ends up enabled once the page is resumed.
        showContent();

        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((IRoverContext)getHostActivity()).setPatientSummaryPopupEnabled(true);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only when the page becomes visible while already resumed, keeping the list's scroll
        // position when the pager switches back to it.
        if (isVisibleToUser && isResumed()) {
            View v = getView();
            if (v != null) {
                RecyclerView problemListView = (RecyclerView)v.findViewById(ViewIds.problemList);
                ViewHelper.keepScrollPosition(problemListView);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, refresh becomes a no-op instead of building an adapter on a stale
        // presenter.
        presenter = null;
    }

    @Override
    public void refresh() {
        View v = getView();
        if (v != null) {
            if (presenter == null) { return; }
            // The list is set up again, so a new adapter replaces the old one rather than updating
            // it, and the list or the empty message is shown to match the current problems.
            setupProblemList(v, getArguments().getInt(CAREPLANINDEX));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(CarePlanMenus.problemListMenu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem newItem = menu.findItem(ViewIds.menuNewProblem);
        // Hidden first, so each early return below leaves the item hidden.
        newItem.setVisible(false);

        if (AppEnvironment.current().isDemoBuild()) {
            return;
        }

        if (this.presenter.isLoading()) {
            return;
        }

        int carePlanIndex = getArguments().getInt(CAREPLANINDEX);

        CarePlanEntity carePlan = this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList.get(carePlanIndex);

        // Plan type "1" never gets the item; any other type, for example "2", shows it.
        if (carePlan != null && !carePlan.type.equals("1")) {
            newItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuNewProblem) {
            // The chosen template comes back through showActionResult.
            ViewHelper.showProblemDialog(getChildFragmentManager(), ProblemRequest.CarePlanProblemTemplateSelection);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region Methods
    public static Bundle newInstance(int carePlanIndex) {
        Bundle args = new Bundle(1);
        args.putInt(CAREPLANINDEX, carePlanIndex);

        return args;
    }

    private String getCarePlanName() {
        int carePlanIndex = getArguments().getInt(CAREPLANINDEX);

        return this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList.get(carePlanIndex).displayName;
    }

    private void setupHeader(View root) {

        TextView carePlanName = (TextView) root.findViewById(ViewIds.carePlanName);
        ImageView carePlanIcon = (ImageView) root.findViewById(ViewIds.carePlanIcon);
        View bottomDivider = root.findViewById(ViewIds.pendedBanner);

        // With the header hidden, the name is never set. Otherwise the name comes from the care
        // plan at the stored index.
        if (this.presenter.isProblemResolved()) {
            LinearLayout pendedHeader = (LinearLayout) root.findViewById(ViewIds.carePlanHeader);
            pendedHeader.setVisibility(View.GONE);
        }
        else {
            carePlanName.setVisibility(View.VISIBLE);
            carePlanName.setText(this.getCarePlanName());
        }

        TextView pendedText = (TextView)root.findViewById(ViewIds.pendedText);
        TextView actionButton = (TextView) root.findViewById(ViewIds.pendedActionButton);

        // The pended banner view doubles as the bottom divider and appears together with the icon
        // only for a pended plan.
        if (this.presenter.isLoading()) {
            carePlanIcon.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            this.presenter.bindDateFields(pendedText, actionButton);
        } else {
            carePlanIcon.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }
    }

    private void setupProblemList(View v, int carePlanIndex) {
        RecyclerView problemListView = (RecyclerView)v.findViewById(ViewIds.problemList);
        TextView noItemsTextView = (TextView) v.findViewById(ViewIds.noItemsText);

        // The checks short-circuit in order: missing plan data, a null plan entry, then an empty
        // problem list. Any of them leads to the empty-state text.
        if (this.presenter.getInterventionRecord().getOverallCarePlan() != null && this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList.get(carePlanIndex) != null && this.presenter.getInterventionRecord().getOverallCarePlan().carePlanList.get(carePlanIndex).problemList.size() != 0){
            ProblemListAdapter adapter = new ProblemListAdapter(getHostActivity(), this.presenter, carePlanIndex);

            problemListView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
            problemListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
            problemListView.setAdapter(adapter);
        } else {
            problemListView.setVisibility(View.GONE);

            // The empty message has two wordings, depending on whether the header is hidden.
            if (this.presenter.isProblemResolved()){
                noItemsTextView.setText(getContext().getString(StringIds.noProblemsWithoutHeader));
            } else {
                noItemsTextView.setText(getContext().getString(StringIds.noProblems));
            }

            noItemsTextView.setVisibility(View.VISIBLE);
        }
    }

    // endregion

    // region Properties
    private static final String CAREPLANINDEX = "CAREPLANINDEX";

    @Override
    public String getIdentifier() {
        // The index is added so that each care plan page has its own identifier, for example
        // "CarePlanProblemListFragment^2" for index 2.
        return "CarePlanProblemListFragment^" + getArguments().getInt(CAREPLANINDEX);
    }

    @Override
    public String getHintText() {
        return getString(StringIds.problemListHint);
    }

    /**
     * There is nothing to cancel on this page.
     */
    @Override
    public void onCancelRequested() {
    }
    // endregion

    // region Callbacks
    @Override
    public void showActionResult(ProblemRequest request, String result) {
        // A null or empty result, for example from a dismissed dialog, is dropped and never
        // reaches the presenter.
        if (!TextUtils.isEmpty(result)) {
            this.presenter.showProblemTitle(result);
        }
    }
    // endregion


}
