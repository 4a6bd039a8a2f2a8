/*
 * Record search dialog used while editing a problem. It scopes every search by a ProblemRequest
 * read from its arguments and hands the chosen record's ID back to its parent fragment. The parent
 * must implement ProblemEditCallback or attaching fails, and that callback also supplies the hint
 * text and hears about cancellation. The host reference is held only between attach and detach.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import app.res.ViewIds;
import app.careplan.view.ProblemEditCallback;

public class RecordSearchDialog extends GoalViewHolder<Record> {
    private ProblemEditCallback host;
    /**
     * Read from the "CONTEXT" argument in onCreateView; it stays null until then, or if there are
     * no arguments, and is passed into every search request.
     */
    private ProblemRequest searchContext;

    @Override
    protected ProblemRequest getSearchContext() {
        return searchContext;
    }

    @Override
    protected String getHeaderText() {
        return null;
    }

    @Override
    protected String getHintText() {
        return host != null ? host.getHintText() : "";
    }

    @Override
    protected SearchRecords.Request createSearchRequest(String queryText, long minDate) {
        return new SearchRecords.Request(queryText, getSearchContext(), minDate);
    }

    @Override
    public void onRecordSelected(Record selectedRecord) {
        if (host != null) {
            host.showActionResult(searchContext, selectedRecord.getRecordID());
        }
        // Dismisses even when no host is attached, so a selection always closes the dialog.
        this.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() != null && (getParentFragment() instanceof ProblemEditCallback)) {
            this.host = (ProblemEditCallback) getParentFragment();
        } else {
            throw new IllegalStateException("The host of " + RecordSearchDialog.class.getName() + " must implement " + ProblemEditCallback.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach are skipped by the null checks.
        this.host = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (host != null) {
            host.onCancelRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.searchContext = (ProblemRequest) getArguments().getSerializable("CONTEXT");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            View searchBar = getView().findViewById(ViewIds.search_text);

            if (searchBar != null) {
                // Focus goes to the search field on every resume so typing can start at once.
                searchBar.requestFocus();
            }
        }
    }
}
