/*
 * Shows a dialog with a searchable list of items. Its settings arrive as a Bundle, built by
 * Builder or the deprecated helpers, and onCreate reads them into fields. onViewCreated then binds
 * the hint, list, search bar and progress bar. onResume fills the list from saved or initial
 * results, or starts a load-all search. Typing and submitting both go through performSearch. It
 * either filters initialResults in place, hands short queries to requestLocalSearch, or calls
 * startSearch, which marks isLoading and calls the subclass's searchRemote. The selection, the
 * query and the paging flag live in the adapter that getAdapter returns, and currentResults
 * survives instance-state saves.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.core.SearchableItem;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.view.ListDividerDecoration;
import com.brivitra.haiku.android.infrastructure.view.PredictiveLinearLayoutManager;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class SearchDialogFragment<T extends SearchableItem & Serializable> extends BaseDialogFragment implements SearchItemAdapter.ItemClickListener<T>
{
    /**
     * Items passed in through the arguments; they are the only source searchLocally filters and
     * the fallback list in onResume, and may be null.
     */
    protected ArrayList<T> initialResults;
    /**
     * The list last put in the adapter by a search; it is saved in onSaveInstanceState, restored
     * in onCreate, and preferred over initialResults by onResume when it is not empty.
     */
    protected ArrayList<T> currentResults;

    /**
     * When true, a typed query longer than two characters goes to the remote search instead of
     * requestLocalSearch.
     */
    private boolean searchWhileTyping;
    /**
     * Read only in onResume: when both result lists are null or empty, a submitted search with an
     * empty query is started.
     */
    protected boolean loadAll;
    /**
     * When true, performSearch only filters initialResults and never reaches requestLocalSearch or
     * searchRemote.
     */
    protected boolean searchLocalOnly;

    private boolean showSearchBar;
    /**
     * When true, onItemClick moves the adapter's checked row as well as recording selectedItem.
     */
    protected boolean showSelected;
    protected T selectedItem;
    protected boolean isCancelable;

    private RecyclerView recyclerView;
    private SearchView searchView;
    private ProgressBar progressBar;

    /**
     * Set by startSearch and cleared by onSearchResponse; while true the scroll listener will not
     * request another page.
     */
    private boolean isLoading;

    /**
     * Collects dialog settings under the same keys onCreate reads; build returns the Bundle it
     * filled rather than a new one. A key never set reads back as false or null, except
     * IS_CANCELABLE, which onCreate defaults to true, so an unset search-bar flag hides the search
     * bar.
     */
    public static class Builder
    {
        private final Bundle arguments;

        public Builder()
        {
            this.arguments = new Bundle();
        }

        public Builder setInitialResults(ArrayList<? extends SearchableItem> initialResults)
        {
            this.arguments.putSerializable("INITIAL_RESULTS", initialResults);
            return this;
        }
        public Builder setLoadAll(boolean loadAll)
        {
            this.arguments.putBoolean("LOAD_ALL", loadAll);
            return this;
        }

        public Builder setSearchLocalOnly(boolean searchLocalOnly)
        {
            this.arguments.putBoolean("SEARCH_LOCAL_ONLY", searchLocalOnly);
            return this;
        }

        public Builder setSearchWhileTyping(boolean searchWhileTyping)
        {
            this.arguments.putBoolean("SEARCH_WHILE_TYPING", searchWhileTyping);
            return this;
        }

        public Builder setShowSearchBar(boolean showSearchBar)
        {
            this.arguments.putBoolean("SHOW_SEARCH_BAR", showSearchBar);
            return this;
        }

        public Builder setShowSelected(boolean showSelected)
        {
            this.arguments.putBoolean("SHOW_SELECTED", showSelected);
            return this;
        }

        public Builder setSelectedItem(SearchableItem selectedItem)
        {
            this.arguments.putSerializable("SELECTED_ITEM", (Serializable) selectedItem);
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            this.arguments.putBoolean("IS_CANCELABLE", cancelable);
            return this;
        }

        public Bundle build()
        {
            return this.arguments;
        }
    }

    /**
     * Sets neither LOAD_ALL nor IS_CANCELABLE, so the dialog gets loadAll false and stays
     * cancelable.
     */
    @Deprecated/*Use the Builder class instead*/
    public static Bundle newArguments(ArrayList<? extends SearchableItem> initialResults,
                                      boolean searchLocalOnly, boolean searchWhileTyping, boolean showSelected, SearchableItem selectedItem,
                                      boolean showSearchBar)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("INITIAL_RESULTS", initialResults);
        bundle.putBoolean("SEARCH_LOCAL_ONLY", searchLocalOnly);
        bundle.putBoolean("SEARCH_WHILE_TYPING", searchWhileTyping);
        bundle.putBoolean("SHOW_SELECTED", showSelected);
        bundle.putSerializable("SELECTED_ITEM", (Serializable) selectedItem);
        bundle.putBoolean("SHOW_SEARCH_BAR", showSearchBar);
        return bundle;
    }

    @Deprecated/*Use the Builder class instead*/
    public static Bundle newArgumentsWithLoadAll(ArrayList<? extends SearchableItem> initialResults,
                                  boolean searchLocalOnly, boolean searchWhileTyping, boolean showSelected, SearchableItem selectedItem,
                                  boolean showSearchBar, boolean loadAll)
    {
        Bundle bundle = newArguments(initialResults, searchLocalOnly, searchWhileTyping, showSelected, selectedItem, showSearchBar);
        bundle.putBoolean("LOAD_ALL", loadAll);
        return bundle;
    }

    /**
     * Matches each initial item by case-insensitive substring, with the query quoted so regex
     * characters are literal. For example, "a.b" matches only the text "a.b", and "press" matches
     * a title containing "Pressure". The title is tried first, then a non-empty ID. The else-if
     * chain and the break add each item at most once.
     */
    private void searchLocally(String query)
    {
        getAdapter().setSearchQuery(query);

        this.currentResults = new ArrayList<T>();

        // With no initial items the method returns before touching the adapter, leaving
        // currentResults empty and the displayed items unchanged.
        if (this.initialResults == null)
            return;

        final Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);

        for (final SearchableItem itemToSearch : this.initialResults)
        {
            if (pattern.matcher(itemToSearch.getSearchableItemTitle()).find())
            {
                this.currentResults.add((T)itemToSearch);
            }
            else if ((!TextUtils.isEmpty(itemToSearch.getSearchableItemID())) && pattern.matcher(itemToSearch.getSearchableItemID()).find())
            {
                this.currentResults.add((T)itemToSearch);
            }
            else
            {
                // Try searching by word
                final String[] words = itemToSearch.getSearchableItemTitle().split("\\s+");
                for (final String word : words)
                {
                    if (pattern.matcher(word).find())
                    {
                        this.currentResults.add((T)itemToSearch);
                        break;
                    }
                }
            }
        }

        // Paging is turned off so the scroll listener never starts a remote search for results
        // that came from the local list.
        getAdapter().canLoadMore = false;
        getAdapter().setItems(this.currentResults);
    }


    /**
     * The old checked position is read before the adapter's selection changes, and both rows are
     * redrawn. -1 means the previous selection is not in the current list. selectedItem is
     * recorded whether or not showSelected is on.
     */
    @Override
    public void onItemClick(T itemClicked, int position)
    {
        if (this.showSelected)
        {
            int oldChecksetItem = getAdapter().getItemPosition(getAdapter().getSelectedItem());

            getAdapter().setSelectedItem(itemClicked);
            if (oldChecksetItem != -1)
                getAdapter().notifyItemChanged(oldChecksetItem);

            getAdapter().notifyItemChanged(position);
        }

        setSelectedItem(itemClicked);
    }

    /**
     * Copies the given list into a new ArrayList, so currentResults and the adapter do not share
     * the caller's list.
     */
    protected void showResults(final List<T> results)
    {
        this.currentResults = new ArrayList<T>(results);
        getAdapter().setItems(this.currentResults);
    }

    /**
     * @param command - Command object sent by the response
     * @return If there wasn't an error, it returns true. If there was an error, it returns false. This
     * can be used to know if the response needs to be handled or not.
     */
    protected boolean onSearchResponse(Command command)
    {
        hideProgressBar();

        getAdapter().notifyDataSetChanged();

        isLoading = false;

        // On error, currentResults is emptied, so a later onResume falls back to initialResults
        // instead of showing stale results. Progress, adapter refresh and isLoading have already
        // been reset either way.
        if (command.hasError())
        {
            this.currentResults = new ArrayList<T>();
            onSearchError(command.getError());
            return false;
        }

        return true;
    }

    /**
     * Gives focus to the list rather than the search field, and passes both views to
     * KeyboardUtils.hideKeyboard. It needs recyclerView and searchView bound, so it must run after
     * both setup methods.
     */
    protected void focusSearchField()
    {
        recyclerView.requestFocus();
        KeyboardUtils.hideKeyboard(getActivity(), searchView, recyclerView);
    }

    /**
     * Routing example with searchWhileTyping on: typing "ab" (length 2) goes to
     * requestLocalSearch, while "abc" or any submit calls startSearch. Outside local-only mode,
     * the adapter's items are cleared first in both branches.
     */
    protected void performSearch(String query, boolean queryFieldSubmit)
    {
        if (searchLocalOnly)
        {
            searchLocally(query);

            return;
        }

        getAdapter().setItems(null);

        if (queryFieldSubmit || ((query.length() > 2) && searchWhileTyping))
        {
            startSearch(query, queryFieldSubmit);

            this.currentResults = new ArrayList<T>();
        }
        else
        {
            requestLocalSearch(query);
        }
    }

    /**
     * Hides the progressBar, and sets it to default state
     */
    protected void hideProgressBar()
    {
        progressBar.setVisibility(View.GONE);
        // Re-enables the list that showProgressBar disabled.
        recyclerView.setEnabled(true);
    }

    protected void setSelectedItem(T selectedItem)
    {
        this.selectedItem = selectedItem;
    }

    /**
     * Serves both new searches and paging from the scroll listener. isLoading stays true until
     * onSearchResponse runs, so searchRemote must be followed by that call or paging stops for
     * good.
     */
    protected void startSearch(String searchStr, boolean queryFieldSubmit)
    {
        getAdapter().setSearchQuery(searchStr);
        this.isLoading = true;

        showProgressBar();
        searchRemote(searchStr, queryFieldSubmit);
    }

    /**
     * Moves the adapter's check mark to the given item without touching the selectedItem field.
     * Only rows present in the list (position not -1) are redrawn.
     */
    public void selectItem(T selectItem)
    {
        int oldChecksetItem = getAdapter().getItemPosition(getAdapter().getSelectedItem());
        final int newSelected = getAdapter().getItemPosition(selectItem);

        getAdapter().setSelectedItem(selectItem);

        if (oldChecksetItem != -1)
            getAdapter().notifyItemChanged(oldChecksetItem);
        if (newSelected != -1)
            getAdapter().notifyItemChanged(newSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments, only showSearchBar and isCancelable become true; every other flag
        // stays false and both item fields stay null.
        if (arguments != null)
        {
            this.initialResults = (ArrayList<T>) arguments.getSerializable("INITIAL_RESULTS");
            this.searchLocalOnly = arguments.getBoolean("SEARCH_LOCAL_ONLY");
            this.searchWhileTyping = arguments.getBoolean("SEARCH_WHILE_TYPING");
            this.showSelected = arguments.getBoolean("SHOW_SELECTED");
            this.selectedItem = (T)arguments.getSerializable("SELECTED_ITEM");
            this.showSearchBar = arguments.getBoolean("SHOW_SEARCH_BAR");
            this.loadAll = arguments.getBoolean("LOAD_ALL");
            this.isCancelable = arguments.getBoolean("IS_CANCELABLE", true);
        }
        else
        {
            this.showSearchBar = true;
            this.isCancelable = true;
        }

        // Restores the last results so onResume can show them instead of repeating the search.
        if (savedInstanceState != null)
            this.currentResults = (ArrayList<T>) savedInstanceState.getSerializable("CURRENT_RESULTS");

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceIds.searchDialogLayout, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Picks the first non-empty source. For example, after rotation with 5 saved results these
        // are shown; with none saved but 3 initial items those are shown; otherwise loadAll may
        // start a search.
        final Dialog dialog = this.getDialog();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCancelable(isCancelable);

        if ((this.currentResults != null) && (!this.currentResults.isEmpty()))
        {
            getAdapter().setItems(this.currentResults);
            getAdapter().notifyDataSetChanged();
        }
        else if ((this.initialResults != null) && (!this.initialResults.isEmpty()))
        {
            getAdapter().setItems(this.initialResults);
            getAdapter().notifyDataSetChanged();
        }
        else if (this.loadAll)
        {
            // Submit is true so the length check in performSearch is bypassed. In local-only mode
            // the empty initial list yields no rows.
            final String q = "";
            performSearch(q, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CURRENT_RESULTS", this.currentResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The list must be bound before setupSearchView and focusSearchField, which use
        // recyclerView. The progress bar is bound last, and it is first needed when onResume may
        // start a search.
        setupHintText(view);
        setupRecyclerView(view);
        setupSearchView(view);
        focusSearchField();

        bindProgressBar(view);
    }

    protected abstract String getHeaderText();

    /**
     * Called by performSearch for typed queries that do not qualify for a remote search. It is
     * never called in local-only mode.
     */
    protected abstract void requestLocalSearch(String searchText);

    protected abstract void searchRemote(String text, boolean queryFieldSubmit);

    /**
     * Empty by default; onSearchResponse calls it after resetting the progress bar, isLoading and
     * currentResults.
     */
    protected void onSearchError(CommandError error) { }

    protected void showProgressBar()
    {
        recyclerView.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected abstract String getHintText();

    /**
     * Uses getHeaderText, not getHintText; when the header is empty the hint TextView keeps the
     * visibility given in the layout.
     */
    protected void setupHintText(View view)
    {
        final String headerText = getHeaderText();
        if (!TextUtils.isEmpty(headerText))
        {
            final TextView hintText = (TextView) view.findViewById(ViewIds.hintText);
            hintText.setText(headerText);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    protected void bindProgressBar(View view)
    {
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBarId);
    }

    /**
     * Called throughout this class, so it must return the same adapter every time. The selection,
     * query and canLoadMore flag are read from it, and the list is bound to the instance returned
     * in setupRecyclerView.
     */
    protected abstract SearchItemAdapter<T> getAdapter();

    protected void setupRecyclerView(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerViewId);
        recyclerView.setAdapter(this.getAdapter());
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

        final PredictiveLinearLayoutManager layoutManager = new PredictiveLinearLayoutManager(getActivity());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                // Pages only on downward scrolls. For example, 10 children shown with the first
                // visible at position 40 of 50 items gives 10 + 40 >= 50, so the next page is
                // requested with the current query.
                if (dy > 0)
                {
                    if (!getAdapter().canLoadMore)
                        return;

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if ((!isLoading) && ((visibleItemCount + pastVisibleItems) >= totalItemCount))
                    {
                        // searchView is bound even when the bar is hidden, so the query is read
                        // from it either way.
                        startSearch(searchView.getQuery().toString(), false);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void setupSearchView(View view)
    {
        this.searchView = (SearchView) view.findViewById(ViewIds.searchViewId);
        // A hidden bar gets no listener, so searches then start only from onResume's load-all path
        // or from paging.
        if (!this.showSearchBar)
        {
            searchView.setVisibility(View.GONE);
            return;
        }

        searchView.setQueryHint(getHintText());

        EditText editText = (EditText) searchView.findViewById(ViewIds.searchEditTextId);
        // Every character typed into the field passes through SearchCharacterFilter before the
        // query changes.
        editText.setFilters(new InputFilter[]{new TextInputFilter(getContext())});

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String s)
            {
                // Each keystroke re-runs performSearch as a non-submit, so the length and mode
                // rules apply.
                performSearch(s, false);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s)
            {
                performSearch(s, true);
                // After a submit, focus moves to the list and the keyboard helper is called, as
                // focusSearchField does.
                recyclerView.requestFocus();
                KeyboardUtils.hideKeyboard(getActivity(), recyclerView, searchView);
                return true;
            }
        });

        View plate = this.searchView.findViewById(ViewIds.searchPlateId);
        //Remove the left margin of the plate and let it wrap its content
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) plate.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        plate.setLayoutParams(layoutParams);
        plate.requestLayout();
    }
}
