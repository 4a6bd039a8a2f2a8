/*
 * The record search dialog: a search field over the result rows (SearchList), with a hidden
 * button bar that a subclass may show. It opens with the records its arguments give (a selected
 * one checked when asked); typed text is searched on the server (SearchRecords, for the record
 * type the subclass names) as it is typed or when it is submitted, or, for a local search, among
 * the given records. With free text allowed, the typed text itself is offered as the first row.
 * A subclass may show its own rows (createAdapter).
 * A chosen row reaches onRecordSelected. Subclasses name the request, the title and the hint
 * under the names their screens use; each name falls back to the next.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.command.SearchSupplies;
import com.brivitra.haiku.android.infrastructure.model.SearchResults;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The static builders pack the options into arguments, and onCreate reads the opening records, the
 * checked record and cancelability from them. onCreateView builds the field, progress bar, rows
 * and button bar, and wires the field so that typing or submitting calls refreshSearch.
 * refreshSearch filters the opening records locally, or sends a command tagged with a new
 * lastQueryId. onSearched drops every answer except the latest, and showResults gives the rows to
 * both the SearchList and any subclass adapter. The view fields stay null until onCreateView runs,
 * and each step that uses them checks for that.
 */
public abstract class GoalViewHolder<T extends Record> extends BaseDialogFragment<Object> implements SearchList.SearchCallback<T>, RecordListAdapter.SelectionListener<T> {
    private static final String ARG_ITEMS = "GoalViewHolder.items";
    private static final String ARG_ALLOW_FREE_TEXT = "GoalViewHolder.allowFreeText";
    private static final String ARG_SEARCH_REMOTE = "GoalViewHolder.searchRemote";
    private static final String ARG_SEARCH_WHILE_TYPING = "GoalViewHolder.searchWhileTyping";
    private static final String ARG_SHOW_SELECTED = "GoalViewHolder.showSelected";
    private static final String ARG_SELECTED = "GoalViewHolder.selected";
    private static final String ARG_CANCELABLE = "GoalViewHolder.cancelable";
    private static final String ARG_SHOW_SEARCH_BAR = "GoalViewHolder.showSearchBar";
    /**
     * This is the record type key, and only buildArguments sets it.
     */
    private static final String ARG_CONTEXT = "CONTEXT";

    /** The records the dialog opened with. */
    protected ArrayList<T> items;
    protected T selectedRecord;
    private SearchList<T> list;
    private BaseRecordAdapter<T> ownRows;
    private EditText searchText;
    private ProgressBar progressBar;
    /**
     * Each remote search and each cleared remote term increases this counter, so answers that
     * arrive late are ignored. For example, if "as" is sent as id 1 and "asp" as id 2, the answer
     * to id 1 arrives when lastQueryId is 2 and is dropped.
     */
    private long lastQueryId;

    /** Arguments: the records to open with, whether typed text may be chosen, whether the server is searched, and whether the dialog can be cancelled. */
    public static Bundle createArguments(ArrayList<? extends Record> items, boolean allowFreeText, boolean searchRemote, boolean cancelable) {
        // The defaults are: no server search while typing, no record checked, and the search field
        // shown.
        return createArguments(items, allowFreeText, searchRemote, false, false, null, cancelable, true);
    }

    /** Arguments with all options: also whether the server is searched as text is typed, whether and which record shows checked, and whether the search field shows. */
    public static Bundle createArguments(ArrayList<? extends Record> items, boolean allowFreeText, boolean searchRemote, boolean searchWhileTyping,
                                         boolean showSelected, Record selectedRecord, boolean cancelable, boolean showSearchBar) {
        Bundle args = new Bundle();
        // A null list is stored as an empty list, so onCreate always finds a list under this key
        // when these builders made the arguments.
        args.putSerializable(ARG_ITEMS, items != null ? new ArrayList<Record>(items) : new ArrayList<Record>());
        args.putBoolean(ARG_ALLOW_FREE_TEXT, allowFreeText);
        args.putBoolean(ARG_SEARCH_REMOTE, searchRemote);
        args.putBoolean(ARG_SEARCH_WHILE_TYPING, searchWhileTyping);
        args.putBoolean(ARG_SHOW_SELECTED, showSelected);
        // The record is stored even when showSelected is false, but onCreate reads it only when
        // showSelected is true.
        args.putSerializable(ARG_SELECTED, selectedRecord);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_SHOW_SEARCH_BAR, showSearchBar);
        return args;
    }

    public static Bundle buildSearchArguments(ArrayList<? extends Record> items, boolean allowFreeText, boolean searchRemote, boolean searchWhileTyping,
                                              boolean showSelected, Record selectedRecord, boolean cancelable, boolean showSearchBar) {
        return createArguments(items, allowFreeText, searchRemote, searchWhileTyping, showSelected, selectedRecord, cancelable, showSearchBar);
    }

    /** Arguments of a server search of one record type, searched as text is typed or only on submit. */
    public static Bundle buildArguments(ProblemRequest recordType, boolean searchWhileTyping, ArrayList<? extends Record> items, boolean allowFreeText) {
        // Always searches the server, leaves the dialog cancelable and shows the search field. The
        // record type goes under ARG_CONTEXT.
        Bundle args = createArguments(items, allowFreeText, true, searchWhileTyping, false, null, true, true);
        args.putSerializable(ARG_CONTEXT, recordType);
        return args;
    }

    // The names subclasses give their hooks; each falls back to the next.

    protected ProblemRequest getSearchType() {
        // getSearchType calls getRecordType, which calls getSearchContext, which reads
        // ARG_CONTEXT. A subclass may override any link in this chain. The result is null when the
        // arguments did not come from buildArguments.
        return getRecordType();
    }

    protected ProblemRequest getRecordType() {
        return getSearchContext();
    }

    protected ProblemRequest getSearchContext() {
        return getArguments() != null ? (ProblemRequest) getArguments().getSerializable(ARG_CONTEXT) : null;
    }

    /**
     * The queryId is passed down this chain, but the base buildRequest does not put it in the
     * request. Staleness is checked against lastQueryId instead.
     */
    protected SearchRecords.Request createSearchRequest(String searchTerm, long queryId) {
        return buildSearchRequest(searchTerm, queryId);
    }

    protected SearchRecords.Request buildSearchRequest(String searchTerm, long queryId) {
        return buildRequest(searchTerm, queryId);
    }

    protected SearchRecords.Request buildRequest(String searchTerm, long queryId) {
        return new SearchRecords.Request(searchTerm, getSearchType(), 0);
    }

    /**
     * Every link returns null by default, and onCreateDialog then sets no title.
     */
    protected String getDialogTitle() {
        return getTitle();
    }

    protected String getTitle() {
        return getHeaderText();
    }

    protected String getHeaderText() {
        return null;
    }

    protected String getSubtitle() {
        return null;
    }

    protected abstract String getHintText();

    @Override
    public void onRecordSelected(T record) {
        // The chosen record is passed to the list again with each new set of rows in showResults.
        selectedRecord = record;
    }

    @Override
    public void onRecordSelected(T record, int position) {
        // The positioned callback forwards to the one-argument form, so a subclass only needs to
        // override that one.
        onRecordSelected(record);
    }

    /** The adapter of the subclass's own rows; null for the plain rows. */
    protected BaseRecordAdapter<T> createAdapter() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // When the key is missing, items becomes an empty list, so items is never null after
        // onCreate.
        items = args.getSerializable(ARG_ITEMS) != null ? (ArrayList<T>) args.getSerializable(ARG_ITEMS) : new ArrayList<T>();
        selectedRecord = args.getBoolean(ARG_SHOW_SELECTED) ? (T) args.getSerializable(ARG_SELECTED) : null;
        // The dialog stays cancelable when the argument is missing.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String title = getDialogTitle();
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        String subtitle = getSubtitle();
        if (subtitle != null) {
            TextView subtitleView = new TextView(inflater.getContext());
            subtitleView.setText(subtitle);
            root.addView(subtitleView);
        }
        searchText = new EditText(inflater.getContext());
        searchText.setId(R.id.search_text);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setHint(getHintText());
        // The field is shown when there are no arguments or the flag is missing.
        searchText.setVisibility(getArguments() == null || getArguments().getBoolean(ARG_SHOW_SEARCH_BAR, true) ? View.VISIBLE : View.GONE);
        root.addView(searchText);
        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list = new SearchList<>(this);
        // The rows start as the opening records until the first search.
        list.setRecords(items, selectedRecord);
        ownRows = createAdapter();
        recyclerView.setAdapter(ownRows != null ? ownRows : list);
        // A height of zero with weight 1 gives the rows whatever space the field, progress bar and
        // button bar leave.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttonBar = new LinearLayout(inflater.getContext());
        buttonBar.setId(R.id.buttonBar);
        // The bar is hidden; a subclass can find it and its buttons by id to show them.
        buttonBar.setVisibility(View.GONE);
        Button extraButton = new Button(inflater.getContext());
        extraButton.setId(R.id.extraButton);
        buttonBar.addView(extraButton);
        Button clearButton = new Button(inflater.getContext());
        clearButton.setId(R.id.clearButton);
        buttonBar.addView(clearButton);
        root.addView(buttonBar);

        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // Submits on the keyboard's search action, or on the Enter key's down event. Returning
            // submit leaves other actions to the default handling.
            boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
            if (submit) {
                refreshSearch(searchText.getText().toString());
            }
            return submit;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Bundle args = getArguments();
                // Local searches run on every change. Server searches run on every change only
                // when searchWhileTyping is set, and otherwise wait for a submit.
                if (args == null || !args.getBoolean(ARG_SEARCH_REMOTE) || args.getBoolean(ARG_SEARCH_WHILE_TYPING)) {
                    refreshSearch(s.toString());
                }
            }
        });
        return root;
    }

    /**
     * Returns the SearchList even when a subclass adapter is the one shown.
     */
    public SearchList<T> getAdapter() {
        return list;
    }

    protected void showProgressBar() {
        // progressBar is null before onCreateView runs, so calls made earlier do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** The records whose display name contains the text, ignoring case. */
    static <T extends Record> ArrayList<T> withNameContaining(Iterable<T> records, String term) {
        ArrayList<T> found = new ArrayList<>();
        for (T record : records) {
            String name = record.getDisplayName();
            // Matching uses the default locale's lower case. An empty term matches every record
            // with a name, and a record with a null name never matches. For example, "Asp" matches
            // "Aspirin" because "asp" is contained in "aspirin".
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(term.toLowerCase(Locale.getDefault()))) {
                found.add(record);
            }
        }
        return found;
    }

    /** Searches for the text: on the server, or among the records the dialog opened with. */
    @SuppressWarnings("unchecked")
    protected void refreshSearch(String searchTerm) {
        // For example, "  asp " becomes "asp", and null becomes the empty string.
        String term = searchTerm != null ? searchTerm.trim() : "";
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A local search bumps no query id and shows no progress, because it answers at once.
        if (!args.getBoolean(ARG_SEARCH_REMOTE)) {
            showResults(term, withNameContaining(items, term));
            return;
        }
        if (term.isEmpty()) {
            // Bumping the id makes any answer still pending stale, so clearing the field shows the
            // opening records and nothing else.
            lastQueryId++;
            hideProgressBar();
            showResults(term, items);
            return;
        }
        // The id is increased before it is captured, so this query is the latest until the next
        // one starts.
        final long queryId = ++lastQueryId;
        showProgressBar();
        // A supply search is its own command, answered with supplies.
        SearchRecords.Request request = createSearchRequest(term, queryId);
        // The command name and response class follow the request's type. The cast through Class<?>
        // lets either response class stand for SearchResults.
        boolean supplies = request instanceof SearchSupplies.Request;
        new Command<SearchRecords.Request, SearchResults>(getEpicConnection(), supplies ? SearchSupplies.COMMAND_NAME : SearchRecords.COMMAND_NAME,
                request, (Class<SearchResults>) (Class<?>) (supplies ? SearchSupplies.Response.class : SearchRecords.Response.class))
                .beginExecute(this, new ServiceCallback<SearchRecords.Request, SearchResults, GoalViewHolder<T>>() {
                    @Override
                    public void didFinish(GoalViewHolder<T> dialog, Command<SearchRecords.Request, SearchResults> command) {
                        // The callback receives the dialog passed to beginExecute and hands it the
                        // id this query was sent with.
                        dialog.onSearched(queryId, command);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void onSearched(long queryId, Command<SearchRecords.Request, SearchResults> command) {
        // Only the answer to the latest query is shown.
        if (queryId != lastQueryId || progressBar == null) {
            return;
        }
        hideProgressBar();
        ArrayList<T> found = new ArrayList<>();
        // An error gives no found records, but the free-text row, if allowed, is still offered.
        if (!command.hasError()) {
            for (Object record : command.getResponse().getRecords()) {
                found.add((T) record);
            }
        }
        // Uses the trimmed term that was sent, so the free-text row matches what was searched.
        showResults(command.getRequest().getSearchTerm(), found);
    }

    @SuppressWarnings("unchecked")
    private void showResults(String term, ArrayList<T> found) {
        // Before onCreateView there is no list, and the results are dropped.
        if (list == null) {
            return;
        }
        ArrayList<T> rows = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_ALLOW_FREE_TEXT) && term != null && !term.isEmpty()) {
            // For example, the term "asp" with two found records gives three rows, with the typed
            // text first.
            rows.add((T) new Record("", "", term));
        }
        rows.addAll(found);
        list.setRecords(rows, selectedRecord);
        if (ownRows != null) {
            // The subclass adapter takes the same rows, so both row sources stay alike.
            ownRows.setItems(rows);
        }
    }
}
