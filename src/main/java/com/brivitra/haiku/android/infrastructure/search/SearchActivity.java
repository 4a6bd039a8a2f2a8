/*
 * Base screen for searching records from an app-bar text field: it waits for typing to pause,
 * loads more results into a RecordAdapter as the list scrolls, and keeps its state when the
 * activity is recreated. Each text edit goes through watchSearchField to resetScrollAndSearch and
 * scheduleSearch, which posts delayedSearch after 400 ms. That runs searchFromField, executeSearch
 * sends a SearchRecords command, and handleSearchResponse adds the returned page.
 * performingSearch, searchOffset, warningMessage and connectionError are shared by these steps and
 * saved in onSaveInstanceState. Subclasses supply the hint, empty text, subtitle style, search
 * context and parameters, and decide what selecting a record does.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SearchActivity extends HaikuActivity
{
    //region Fields
    private final Handler              handler       = new Handler();
    /**
     * Kept as one Runnable instance because removeCallbacks matches by identity, so every post and
     * removal must use this same object.
     */
    private final Runnable             delayedSearch = this::runScheduledSearch;
    private RecordAdapter              adapter;
    private RecyclerView               resultsView;
    private TextView                   emptyView;
    private EditText                   searchField;
    private ProgressBar                progressBar;
    /**
     * Number of records already received for the current query, sent as the next request's offset
     * and reset to 0 when a search restarts.
     */
    private long                       searchOffset;
    /**
     * True from when searchFromField sends a request until its response is handled or cancelSearch
     * runs; scheduleSearch rejects calls while it is set, and the scroll listener checks it so
     * page loads do not overlap.
     */
    private boolean                    performingSearch;
    /**
     * Last non-empty warning returned by the server; an identical warning in a later response is
     * not shown again.
     */
    private String                     warningMessage;
    /**
     * Most recent request, kept so it can be cancelled when a new search starts or the text
     * becomes too short.
     */
    private Command<SearchRecords.Request, SearchRecords.Response> searchCommand;
    private Snackbar                   warningSnackbar;
    private Snackbar                   errorSnackbar;
    /**
     * Set when a response reports an error, so onPostCreate can rebuild the retry prompt after
     * recreation.
     */
    private boolean                    connectionError;
    //endregion

    //region Abstract methods
    @NonNull
    protected abstract SubtitleStyle getSubtitleStyle();

    @NonNull
    protected abstract String getSearchHint();

    @NonNull
    protected abstract String getEmptyText();

    /**
     * Sent with every request, together with getSearchParams, which may return null.
     */
    @NonNull
    protected abstract ProblemRequest getSearchContext();

    @Nullable
    protected abstract HashMap<String, String> getSearchParams();

    /**
     * Wired to the adapter's selection listener in onCreate.
     */
    protected abstract void onRecordSelected(@NonNull Record selectedRecord);
    //endregion

    //region Overrides
    @Override
    protected int getContentLayoutId()
    {
        return ResourceIds.searchContent;
    }

    @Override
    protected int getAppBarLayoutId()
    {
        return ResourceIds.searchAppBar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setupTransitions();

        // The action bar and the app bar are both required; if either is missing, creation aborts
        // with an exception.
        if (getSupportActionBar() == null)
            throw new IllegalStateException("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getAppBar() != null)
        {
            progressBar = getAppBar().findViewById(ViewIds.searchProgressBar);
            ((TextInputLayout)getAppBar().findViewById(ViewIds.searchInputLayout)).setHint(getSearchHint());

            searchField = getAppBar().findViewById(ViewIds.searchEditText);
            searchField.setOnEditorActionListener(this::onEditorAction);
        }
        else
            throw new IllegalStateException("App bar can not be null");

        // Reports support for predictive item animations so RecyclerView can run them when pages
        // are added or the list is cleared.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this)
        {
            @Override
            public boolean supportsPredictiveItemAnimations()
            {
                return true;
            }
        };

        adapter = new RecordAdapter(getSubtitleStyle());
        adapter.setOnRecordSelectedListener(this::onRecordSelected);

        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator()
        {
            {
                setSupportsChangeAnimations(true);
            }
        };

        resultsView = findViewById(ViewIds.searchResultsList);
        resultsView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        resultsView.setHasFixedSize(false);
        resultsView.setLayoutManager(layoutManager);
        resultsView.setItemAnimator(itemAnimator);
        resultsView.setAdapter(adapter);
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // More results are loaded only on downward scrolls.
                if (dy > 0)
                {
                    // Hide the keyboard once the list starts moving
                    KeyboardUtils.hideKeyboard(SearchActivity.this, searchField);

                    // Can't get any more records
                    if (!adapter.hasMoreToLoad())
                        return;

                    final int visibleItemCount = layoutManager.getChildCount();
                    final int totalItemCount = layoutManager.getItemCount();
                    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Loads the next page once the last item is on screen: with 10 children
                    // visible from position 15 and 25 items in total, 10 + 15 >= 25 calls
                    // searchFromField(false), which keeps the current offset instead of
                    // restarting.
                    if (!performingSearch && (visibleItemCount + firstVisibleItem >= totalItemCount))
                        searchFromField(false);
                }
            }
        });

        emptyView = findViewById(ViewIds.emptyResultsText);
        emptyView.setText(getEmptyText());

        // On a fresh start the text watcher is attached here; on recreation it is attached in
        // onRestoreInstanceState, after the view hierarchy has restored the field's text, so
        // restoring that text does not start a new search.
        if (savedInstanceState == null)
        {
            watchSearchField();
            performingSearch = false;
            connectionError = false;
            warningMessage = null;
            searchOffset = 0;
        }
        else
        {
            performingSearch = savedInstanceState.getBoolean("IsPerformingSearch", false);
            connectionError = savedInstanceState.getBoolean("HasConnectionError", false);
            warningMessage = savedInstanceState.getString("CurrentWarningMessage");
            searchOffset = savedInstanceState.getLong("SearchOffset", 0);

            // Restores the saved results and whether more can be loaded; these keys must match the
            // ones written in onSaveInstanceState.
            adapter.addRecords((ArrayList<Record>)savedInstanceState.getSerializable("CurrentSearchResults"),
                               savedInstanceState.getBoolean("HasMoreToLoad"));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        emptyView = null;
        errorSnackbar = null;
        // Removes any pending delayed search so it cannot run after the activity is destroyed.
        handler.removeCallbacks(delayedSearch);
    }

    @Override
    public boolean onNavigationChangeRequested(@NonNull NavigationEvent navigationEvent)
    {
        switch (navigationEvent.getEntry().getKind())
        {
            // Deep links are consumed here, and a toast tells the user instead of leaving the
            // search.
            case DeepLink:

                navigationEvent.markHandled(this);
                Toast.makeText(this, StringIds.deepLinkWhileSearching, Toast.LENGTH_LONG).show();
                return true;

            default:

                return super.onNavigationChangeRequested(navigationEvent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        KeyboardUtils.hideKeyboard(this, searchField);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Rebuilds the snackbar lost on recreation: the retry prompt takes priority, and a warning
        // is shown only when no results are listed.
        if (connectionError)
            showRetry();
        else if (!TextUtils.isEmpty(warningMessage) && !adapter.hasRecords())
            showWarning();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        watchSearchField();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only an idle, empty search asks for input; restored results or a running search leave
        // the keyboard hidden.
        if (!performingSearch && !adapter.hasRecords())
        {
            // Focus the search field, then show the keyboard once the field has been processed
            searchField.requestFocus();
            searchField.post(this::showKeyboard);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IsPerformingSearch", performingSearch);
        outState.putBoolean("HasConnectionError", connectionError);
        outState.putString("CurrentWarningMessage", warningMessage);
        outState.putLong("SearchOffset", searchOffset);
        // The records are copied into an ArrayList so they can be stored as a Serializable.
        outState.putSerializable("CurrentSearchResults", new ArrayList<>(adapter.getRecords()));
        outState.putBoolean("HasMoreToLoad", adapter.hasMoreToLoad());
    }
    //endregion

    //region Functions
    @TargetApi(21)
    private void setupTransitions()
    {
        // The same fade is used for entering and exiting, with the status and navigation bar
        // backgrounds excluded so the system bars do not fade.
        final Transition fadeOut = new android.transition.Fade();
        fadeOut.excludeTarget(android.R.id.statusBarBackground, true);
        fadeOut.excludeTarget(android.R.id.navigationBarBackground, true);

        getWindow().setExitTransition(fadeOut);
        getWindow().setEnterTransition(fadeOut);
    }

    private void showWarning()
    {
        warningSnackbar = makeSnackbar(warningMessage, Snackbar.LENGTH_INDEFINITE);
        warningSnackbar.setCallback(null);

        SnackbarUtils.show(this, warningSnackbar);
    }

    private void showRetry()
    {
        // Captured when the prompt is built and passed to searchFromField on retry; errorSnackbar
        // is still set at that point, so searchFromField dismisses it and starts again from offset
        // 0.
        final boolean searchImmediately = adapter == null || !adapter.hasRecords();

        errorSnackbar = showSnackbar(getString(StringIds.searchFailed),
                                           Snackbar.LENGTH_INDEFINITE,
                                           getString(StringIds.retry),
                                           view -> onRetry(searchImmediately, view));
    }

    private void onRetry(final boolean searchNow, @SuppressWarnings("unused") View view)
    {
        searchFromField(searchNow);
    }

    private boolean onEditorAction(@SuppressWarnings("unused") TextView textView, int actionId, @SuppressWarnings("unused") KeyEvent keyEvent)
    {
        // Only the keyboard's search action is consumed, and a search that is already running is
        // left alone rather than rescheduled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            KeyboardUtils.hideKeyboard(this, searchField);

            if (!performingSearch)
                scheduleSearch();

            return true;
        }

        return false;
    }

    /**
     * Forgets the warning, so the next server warning is shown even if it matches, and removes its
     * snackbar if one is showing.
     */
    private void clearWarning()
    {
        warningMessage = null;

        if (warningSnackbar != null)
        {
            warningSnackbar.dismiss();
            warningSnackbar = null;
        }
    }

    private void clearResults()
    {
        emptyView.setVisibility(View.GONE);
        adapter.clear();
        adapter.notifyDataSetChanged();

        clearWarning();
    }

    private void watchSearchField()
    {
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Text whose trimmed length is below 2 but is not empty, such as "a" or two
                // spaces, counts as too short.
                boolean clearSearch = TextUtils.getTrimmedLength(searchField.getText()) < 2
                                      && !TextUtils.isEmpty(searchField.getText());

                if (clearSearch || TextUtils.isEmpty(searchField.getText()))
                    clearResults();

                // Too-short text cancels the pending delayed search and any running request. Empty
                // text has already cleared the results and still schedules a search, which
                // searchFromField ignores because the trimmed query is empty. Text such as "ab"
                // restarts the search.
                if (!clearSearch)
                    resetScrollAndSearch();
                else
                {
                    handler.removeCallbacks(delayedSearch);
                    progressBar.setVisibility(View.INVISIBLE);
                    cancelSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                // Clears leftover results when typing starts in an empty field; an edit that
                // replaces no characters (count 0) also drops the current warning.
                if (TextUtils.isEmpty(searchField.getText()))
                    clearResults();

                if (count == 0)
                    clearWarning();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
        });
    }

    private void resetScrollAndSearch()
    {
        // cancelSearch must run first because it clears performingSearch, and scheduleSearch
        // throws if that flag is still set.
        cancelSearch();

        if (resultsView == null)
            return;

        // A new query always starts at the top of the list.
        resultsView.getLayoutManager().scrollToPosition(0);
        scheduleSearch();
    }

    private void scheduleSearch()
    {
        if (performingSearch)
            throw new IllegalStateException("Cannot perform delayed search when search is already running");

        emptyView.setVisibility(View.GONE);

        // Try to wait until the user finishes typing before initiating the search
        handler.removeCallbacks(delayedSearch);
        handler.postDelayed(delayedSearch, 400);
    }

    private void cancelSearch()
    {
        // Clearing performingSearch lets scheduleSearch and the scroll listener start a new
        // request.
        Command.cancel(searchCommand);
        performingSearch = false;
    }

    private void runScheduledSearch()
    {
        searchFromField(true);
    }

    /**
     * searchImmediately marks a fresh search, which resets the offset to 0 and shows the progress
     * bar; false continues paging from searchOffset and shows only the adapter's loading state.
     */
    private void searchFromField(boolean searchImmediately)
    {
        final String query = searchField.getText().toString().trim();

        connectionError = false;

        // A visible retry prompt is dismissed, and the search is forced to restart from offset 0.
        if (errorSnackbar != null)
        {
            errorSnackbar.dismiss();
            errorSnackbar = null;

            searchImmediately = true;
        }

        // connectionError has already been cleared even when an empty query stops the search here.
        if (TextUtils.isEmpty(query))
            return;

        // Any earlier request is cancelled before the new one replaces searchCommand.
        Command.cancel(searchCommand);

        emptyView.setVisibility(View.GONE);

        if (searchImmediately)
            progressBar.setVisibility(View.VISIBLE);

        performingSearch = true;

        executeSearch(query, searchImmediately);
    }

    private void executeSearch(final String query, final boolean resetOffset)
    {
        adapter.setLoading(true);

        // When continuing a search and the adapter reports no more records, the method returns
        // here without sending a request.
        if (resetOffset)
            searchOffset = 0;
        else if (!adapter.hasMoreToLoad())
            return;

        final SearchRecords.Request request = new SearchRecords.Request(query,
                                                                        getSearchContext(),
                                                                        searchOffset,
                                                                        getSearchParams());

        searchCommand = new Command<>(getEpicConnection(), "Epic.Mobile.Core.SearchRecords", request, SearchRecords.Response.class);
        // Failures are still detected through command.hasError in handleSearchResponse.
        searchCommand.setOptions(ConnectionOption.SuppressConnectionErrors);
        // The callback receives the activity as its target and passes the finished command to
        // handleSearchResponse.
        searchCommand.beginExecute(this, new ServiceCallback<SearchRecords.Request, SearchRecords.Response, SearchActivity>()
        {
            @Override
            public void didFinish(@NonNull SearchActivity target, @NonNull Command<SearchRecords.Request, SearchRecords.Response> command)
            {
                target.handleSearchResponse(command);
            }
        });
    }

    private void handleSearchResponse(@NonNull Command<SearchRecords.Request, SearchRecords.Response> command)
    {
        performingSearch = false;
        progressBar.setVisibility(View.INVISIBLE);

        if (command.hasError())
        {
            connectionError = true;
            warningMessage = null;

            adapter.setLoading(false);
            showRetry();

            return;
        }

        // A first-page response replaces the list; later pages are added after it.
        if (command.getRequest().getOffset() == 0)
            adapter.clear();

        final SearchRecords.Response response = command.getResponse();
        final ArrayList<Record> records = response.getRecords();
        final String warning = response.getWarningMessage();

        // The empty text shows only when nothing was listed before, nothing came back, and there
        // is no warning to show instead.
        emptyView.setVisibility(adapter.getRecords().isEmpty() && records.isEmpty() && TextUtils.isEmpty(warning) ? View.VISIBLE : View.GONE);

        // For example, with a total of 60 and pages of 25, 25 and 10 records, searchOffset goes
        // 25, 50, 60 and hasMoreToLoad goes true, true, false.
        searchOffset += records.size();

        adapter.addRecords(records, searchOffset < response.getTotal());

        // A new warning is remembered and shown only over an empty list; a repeat of the current
        // warning changes nothing, and a response without a warning clears the old one.
        if (!TextUtils.isEmpty(warning) && !warning.equals(warningMessage))
        {
            warningMessage = warning;

            if (!adapter.hasRecords())
                showWarning();
        }
        else if (TextUtils.isEmpty(warning))
            clearWarning();
    }

    private void showKeyboard()
    {
        KeyboardUtils.showKeyboard(this, searchField);
    }
    //endregion
}
