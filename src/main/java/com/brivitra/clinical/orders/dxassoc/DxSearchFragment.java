/*
 * Shows a search toolbar and a paged list of diagnosis search results for the current patient and
 * encounter. A submitted query resets paging and sends a SearchDx command. Its result handler
 * appends the results, advances the paging counters and shows a load-more footer while results
 * remain; tapping the footer requests the next page of 20. The query, loaded results and counters
 * survive recreation through the saved state. A tapped result goes to the parent fragment or
 * activity as a chosen diagnosis or as a request to open the calculator.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.clinical.orders.OrderAttrs;
import com.brivitra.clinical.orders.OrderDrawables;
import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.SearchDx;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.SearchToolbar;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class DxSearchFragment extends BaseFragment {
    Command<SearchDx.Request, SearchDx.Response> searchCall;
    /**
     * Shared with the adapter by reference; every page is appended here.
     */
    private final ArrayList<Diagnosis> loadedDiagnoses = new ArrayList<>();
    private SearchToolbar searchToolbar;
    private ProgressBar progressBar;
    private ListView resultsList;
    private View emptyView;
    private DxSearchListener listener;
    private boolean loadingDiagnoses;
    /**
     * resultsRemaining and offset drive paging, and the server's DX_SEARCH_2018 capability decides
     * which one the request carries.
     */
    private int resultsRemaining;
    private int offset;
    private String currentQuery;

    private DiagnosisListAdapter createAdapter(boolean showLoadMore) {
        DiagnosisListAdapter diagnosisListAdapter = new DiagnosisListAdapter(
                getActivity(),
                loadedDiagnoses,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                });
        diagnosisListAdapter.setShowLoadMore(showLoadMore);
        return diagnosisListAdapter;
    }

    private boolean hasMoreResults() {
        return resultsRemaining > 0;
    }

    private void runSearch(boolean refresh) {
        final String query = currentQuery;

        // Without an authenticated connection nothing happens, and the list and spinner stay as
        // they were.
        if (getEpicConnection() != null && getEpicConnection().isConnectionAuthenticated()) {
            SearchDx.Request searchDxRequest;

            // A refresh empties the list and detaches the adapter, which tells the result handler
            // to build a fresh adapter and scroll to the top.
            if (refresh) {
                if (searchCall != null) {
                    searchCall.cancel();
                }
                loadedDiagnoses.clear();
                resultsRemaining = 0;
                offset = 0;
                resultsList.setAdapter(null);
                emptyView.setVisibility(View.GONE);

                showProgressBar();
            }

            PatientContext patientContext = (PatientContext) getActivity();
            // The newer request passes the running offset, with zero where the older one passes
            // resultsRemaining; the older one sends 0 on a refresh and the remaining count when
            // loading more. Both ask for 20.
            if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.DX_SEARCH_2018)) {
                searchDxRequest = new SearchDx.Request(
                        patientContext.getPatient().getID(),
                        Encounter.getDAT(patientContext.getEncounter()),
                        20,
                        0,
                        offset,
                        query);
            } else {
                searchDxRequest = new SearchDx.Request(
                        patientContext.getPatient().getID(),
                        Encounter.getDAT(patientContext.getEncounter()),
                        20,
                        refresh ? 0 : resultsRemaining,
                        0,
                        query);
            }

            searchCall = new Command<SearchDx.Request, SearchDx.Response>(
                    getEpicConnection(),
                    "Epic.Mobile.Clinical.Diagnosis.SearchDx",
                    searchDxRequest,
                    SearchDx.Response.class);
            searchCall.addOption(ConnectionOption.SuppressConnectionErrors);
            searchCall.beginExecuteWithEvents(this);

            // Saved with the instance state, so a recreated view shows the spinner if nothing had
            // loaded yet.
            loadingDiagnoses = true;
        }
    }

    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Switches the footer to its spinner; the result handler switches it back whether or not the
     * search succeeds.
     */
    protected void loadMore() {
        if (getEpicConnection() == null || !getEpicConnection().isConnectionAuthenticated()) {
            return;
        }
        ((DiagnosisListAdapter) resultsList.getAdapter()).setLoadingMore(true);
        runSearch(false);
    }

    protected void search(String query) {
        currentQuery = query;
        runSearch(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() != null) {
            // A parent fragment takes precedence over the activity, and whichever is used must
            // implement DxSearchListener or this cast fails.
            listener = (DxSearchListener) getParentFragment();
        } else {
            listener = (DxSearchListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(OrderStrings.dx_search_title);

        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            currentQuery = savedInstanceState.getString("CurrentQuery");
            loadingDiagnoses = savedInstanceState.getBoolean("LoadingDiagnoses");
            loadedDiagnoses.addAll((Collection<Diagnosis>) savedInstanceState.getSerializable("LoadedDiagnoses"));
            resultsRemaining = savedInstanceState.getInt("ResultsRemaining");
            offset = savedInstanceState.getInt("Offset");
        } else {
            currentQuery = null;
            loadingDiagnoses = false;
            resultsRemaining = 0;
            offset = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                OrderLayouts.dx_search_fragment,
                container,
                false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        loadedDiagnoses.clear();
        currentQuery = null;
        resultsRemaining = 0;
        offset = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        searchToolbar = null;
        progressBar = null;
        // The result handler dereferences resultsList, which is null after this point, so any
        // pending search is cancelled.
        resultsList.setAdapter(null);
        resultsList = null;
        emptyView = null;

        if (searchCall != null) {
            searchCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @ServiceName(name = "Epic.Mobile.Clinical.Diagnosis.SearchDx")
    protected void onDiagnosesSearchResultsLoaded(Command<SearchDx.Request, SearchDx.Response> command) {
        loadingDiagnoses = false;
        DiagnosisListAdapter adapter = ((DiagnosisListAdapter) resultsList.getAdapter());
        if (adapter != null) {
            adapter.setLoadingMore(false);
        }

        if (!command.hasError()) {
            // Preference-list results come first, but only database results move the offset. On
            // the newer server with a total of 45, pages of 20, 20 and 5 give offsets 20, 40 and
            // 45 and remaining counts 25, 5 and 0, so the footer goes after the last page.
            loadedDiagnoses.addAll(Arrays.asList(command.getResponse().getPreferenceListResults()));
            loadedDiagnoses.addAll(Arrays.asList(command.getResponse().getDatabaseResults()));

            offset += command.getResponse().getDatabaseResults().length;

            if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.DX_SEARCH_2018)) {
                resultsRemaining = command.getResponse().getTotal() - offset;
            } else {
                resultsRemaining = command.getResponse().getResultsRemaining();
            }

            // A null adapter means this is the first page after a refresh.
            if (resultsList.getAdapter() == null) {
                resultsList.setAdapter(createAdapter(hasMoreResults()));
                resultsList.setScrollY(0);
            } else {
                ((BaseAdapter) resultsList.getAdapter()).notifyDataSetChanged();
                ((DiagnosisListAdapter) resultsList.getAdapter()).setShowLoadMore(hasMoreResults());
            }

            // This is the only place the empty view is shown; a refresh hides it again.
            if (loadedDiagnoses.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }

            showContent();
        } else {
            // On failure, the loaded list and counters are left unchanged and only a toast is
            // shown.
            hideProgressBar();
            Toast.makeText(getActivity(),
                    getString(OrderStrings.dx_search_error),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("LoadingDiagnoses", loadingDiagnoses);
        // Copied into an ArrayList so it can be stored as a Serializable.
        outState.putSerializable("LoadedDiagnoses", new ArrayList<Diagnosis>(loadedDiagnoses));
        outState.putInt("ResultsRemaining", resultsRemaining);
        outState.putString("CurrentQuery", currentQuery);
        outState.putInt("Offset", offset);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimaryDark = OrderAttrs.colorPrimaryDark;

            // Reads the theme's colorPrimaryDark, falling back to 0 when it is absent; the
            // TypedArray must be recycled after use.
            TypedArray a = getActivity().obtainStyledAttributes(new int[] {colorPrimaryDark});
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(a.getColor(0, 0));
            a.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        searchToolbar = (SearchToolbar) view.findViewById(OrderViewIds.search_toolbar);
        searchToolbar.setNavigationIcon(OrderDrawables.navigation_icon);
        if (currentQuery != null) {
            searchToolbar.setCurrentQuery(currentQuery);
        }
        // The search toolbar becomes the activity's action bar, so the host must be an
        // AppCompatActivity.
        activity.setSupportActionBar(searchToolbar);

        progressBar = (ProgressBar) view.findViewById(OrderViewIds.progress_bar);

        resultsList = (ListView) view.findViewById(OrderViewIds.results_list);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Diagnosis diagnosis = (Diagnosis) parent.getAdapter().getItem(position);

                // Only diagnoses with no calculator requirement are returned directly; the rest go
                // to the calculator along with their requirement.
                if (diagnosis.getDxCalculatorRequirement() == Diagnosis.DxCalculatorRequirement.NotRequired) {
                    listener.onDiagnosisSelected(diagnosis);
                } else {
                    listener.openDxCalculator(diagnosis.getDxCalculatorRequirement(), diagnosis);
                }
            }
        });

        emptyView = view.findViewById(OrderViewIds.empty_view);

        searchToolbar.setSearchQueryListener(new SearchToolbar.SearchQueryListener() {
            @Override
            public void onQuerySubmitted(SearchToolbar toolbar, CharSequence query) {
                // Blank or whitespace-only queries are ignored and leave the existing results in
                // place.
                if (query.toString().trim().isEmpty()) {
                    return;
                }
                search(query.toString());
            }

            @Override
            public void onSearchCleared(SearchToolbar toolbar) {
                searchToolbar.clearQuery();
            }
        });

        // Rebuilds the display from restored state: the spinner while the first page is pending,
        // the list and footer when results exist, otherwise no spinner.
        if (loadingDiagnoses && loadedDiagnoses.isEmpty()) {
            showProgressBar();
            runSearch(true);
        } else if (!loadedDiagnoses.isEmpty()) {
            resultsList.setAdapter(createAdapter(hasMoreResults()));
            showContent();
        } else {
            hideProgressBar();
        }
    }

    @Override
    protected void showContent() {
        hideProgressBar();
        resultsList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showProgressBar() {
        resultsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The item click calls openDxCalculator, declared here, and onDiagnosisSelected, inherited
     * from the callback type.
     */
    public interface DxSearchListener extends OrderUiCallback {
        void openDxCalculator(Diagnosis.DxCalculatorRequirement dxCalculatorRequirement, AbstractDiagnosis abstractDiagnosis);
    }
}
