/*
 * A record search in a dialog whose rows come from the subclass's adapter (getAdapter): it opens
 * with the records its arguments give (selectedRecords), and submitted text is searched on the
 * server (SearchRecords, with the subclass's request) or, for a local search, among those records;
 * the records found replace the rows. With free text allowed, the typed text itself is offered as
 * the first row.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;

import java.util.ArrayList;

/**
 * The record lists are used by reference: search and showResults pass selectedRecords and the
 * found lists on without copying them.
 */
public abstract class RecordSearchFragment<T extends Record> extends BaseDialogFragment<Object> {
    /**
     * Keys of the arguments bundle. createArguments writes them; onCreate, search and showResults
     * read them.
     */
    private static final String ARG_RECORDS = "RecordSearchFragment.records";
    private static final String ARG_ALLOW_FREE_TEXT = "RecordSearchFragment.allowFreeText";
    private static final String ARG_SEARCH_REMOTE = "RecordSearchFragment.searchRemote";
    private static final String ARG_CANCELABLE = "RecordSearchFragment.cancelable";

    /** The records the dialog opened with. */
    protected ArrayList<T> selectedRecords;
    /**
     * Created in onCreateView, so search and the server callback need the view to exist first.
     */
    private ProgressBar progressBar;
    /**
     * Raised by each server search and by each empty-term search. An answer whose id no longer
     * matches is dropped.
     */
    private long lastQueryId;

    public static Bundle createArguments(ArrayList<? extends Record> records, boolean allowFreeText, boolean searchRemote, boolean cancelable) {
        Bundle args = new Bundle();
        // The records are copied into a serializable ArrayList, and null becomes an empty list, so
        // onCreate always reads back a list.
        args.putSerializable(ARG_RECORDS, records != null ? new ArrayList<Record>(records) : new ArrayList<Record>());
        args.putBoolean(ARG_ALLOW_FREE_TEXT, allowFreeText);
        args.putBoolean(ARG_SEARCH_REMOTE, searchRemote);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        return args;
    }

    protected abstract String getHintText();

    protected abstract String getTitleText();

    protected abstract ProblemRequest getRecordSearchType();

    protected abstract SearchRecords.Request createSearchRequest(String searchText, long maxListSize);

    protected abstract BaseRecordAdapter<T> getAdapter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Unchecked cast: the stored Records are taken to be T, and their real type is only
        // checked where an element is used as T.
        selectedRecords = args.getSerializable(ARG_RECORDS) != null ? (ArrayList<T>) args.getSerializable(ARG_RECORDS) : new ArrayList<T>();
        // A missing cancelable argument means the dialog can be cancelled.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getTitleText());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText searchText = new EditText(inflater.getContext());
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setHint(getHintText());
        // Any editor action starts a search and is consumed. Trimming turns text of only spaces
        // into an empty term.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search(searchText.getText().toString().trim());
            return true;
        });
        root.addView(searchText);
        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        RecyclerView rows = new RecyclerView(inflater.getContext());
        rows.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        rows.setAdapter(getAdapter());
        // Height 0 with weight 1 lets the list fill the space left below the field and the
        // progress bar.
        root.addView(rows, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** Searches for the text: on the server, or among the records the dialog opened with. */
    protected void search(String term) {
        // Unlike onCreate, this needs the fragment's arguments: requireArguments throws an
        // IllegalStateException when there are none.
        if (!requireArguments().getBoolean(ARG_SEARCH_REMOTE)) {
            // A local search shows its result at once, with no progress bar and no query id. The
            // matches come from GoalViewHolder.withNameContaining over the records the dialog
            // opened with.
            showResults(term, GoalViewHolder.withNameContaining(selectedRecords, term));
            return;
        }
        if (term.isEmpty()) {
            // An empty term outdates any server search still running, hides the progress bar and
            // shows the opening records again.
            lastQueryId++;
            progressBar.setVisibility(View.GONE);
            showResults(term, selectedRecords);
            return;
        }
        // For example, with lastQueryId at 3 this query gets 4, and a late answer from query 3 is
        // then ignored.
        final long queryId = ++lastQueryId;
        progressBar.setVisibility(View.VISIBLE);
        // At most SearchRecords.RECORD_LOAD_COUNT records are asked for. The callback receives
        // this fragment as the dialog passed to beginExecute.
        new Command<SearchRecords.Request, SearchRecords.Response>(getEpicConnection(), SearchRecords.COMMAND_NAME,
                createSearchRequest(term, SearchRecords.RECORD_LOAD_COUNT), SearchRecords.Response.class)
                .beginExecute(this, new ServiceCallback<SearchRecords.Request, SearchRecords.Response, RecordSearchFragment<T>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void didFinish(RecordSearchFragment<T> dialog, Command<SearchRecords.Request, SearchRecords.Response> command) {
                        // Only the answer to the latest query is shown.
                        if (queryId != dialog.lastQueryId || dialog.getView() == null) {
                            // Also dropped once the view is gone, because its progress bar and
                            // rows are no longer shown.
                            return;
                        }
                        dialog.progressBar.setVisibility(View.GONE);
                        ArrayList<T> found = new ArrayList<>();
                        // On error nothing is found, so the rows show at most the free-text row.
                        if (!command.hasError()) {
                            for (Record record : command.getResponse().getRecords()) {
                                // Unchecked cast: each record from the response is taken to be T.
                                found.add((T) record);
                            }
                        }
                        // The term is read back from the request the command carried, not from the
                        // text field.
                        dialog.showResults(command.getRequest().getSearchTerm(), found);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void showResults(String term, ArrayList<T> found) {
        // A new list on each call, so the found records replace the earlier rows rather than being
        // added to them.
        ArrayList<T> rows = new ArrayList<>();
        if (requireArguments().getBoolean(ARG_ALLOW_FREE_TEXT) && !term.isEmpty()) {
            // The typed text becomes its own row: a new Record made from the term, with its other
            // two arguments empty. For example, "asp" with free text allowed gives the row "asp"
            // followed by the found records.
            rows.add((T) new Record("", "", term));
        }
        rows.addAll(found);
        getAdapter().setItems(rows);
    }
}
