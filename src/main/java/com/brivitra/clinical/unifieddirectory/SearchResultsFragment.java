/*
 * The directory's search results page; with IsMyGroupsBundleKey it is the user's groups, asked of
 * the directory search (Epic.Mobile.UnifiedDirectory.SearchUsers, search type MyGroups). A tapped
 * result goes to the hosting screen (a DirectorySearchListener), which hands it back to be shown
 * as the selected one (setSearchResult).
 */
package com.brivitra.clinical.unifieddirectory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.clinical.securechat.services.SearchUsers$Response;
import com.brivitra.clinical.unifieddirectory.services.ChatSearchResult;
import com.brivitra.clinical.unifieddirectory.services.SearchUsers$Request;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.profile.command.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists directory results as single-choice rows. A tapped row is handed to the hosting activity,
 * which must implement DirectorySearchListener or the cast in the click handler fails.
 */
public class SearchResultsFragment extends BaseFragment {
    /**
     * Kept parallel to the adapter's strings, so a row position is also the index of its result
     * here. Both are cleared and filled together.
     */
    private final List<ChatSearchResult> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        // Each row shows only its text: the user's name, plus a second line with the group
        // description when there is one.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setId(android.R.id.list);
        // Uses the clicked row's position straight as an index into results, which relies on the
        // two lists staying in step.
        list.setOnItemClickListener((parent, row, position, id) ->
                ((DirectorySearchHost.DirectorySearchListener) getActivity()).onSearchResultSelected(results.get(position)));
        // The list is set as content before the base class builds the view that is returned.
        setContentView(list);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only the my-groups page loads anything; without that argument the list stays empty.
        if (getArguments() != null && getArguments().getBoolean("IsMyGroupsBundleKey")) {
            showProgressBar();
            SearchUsers$Request request = new SearchUsers$Request();
            request.setSearchType("MyGroups");
            new Command<>(getEpicConnection(), "Epic.Mobile.UnifiedDirectory.SearchUsers", request,
                    SearchUsers$Response.class).beginExecuteWithEvents(this);
        }
        return view;
    }

    @ServiceName(name = "Epic.Mobile.UnifiedDirectory.SearchUsers")
    private void onResultsLoaded(Command<SearchUsers$Request, SearchUsers$Response> command) {
        if (command.getState() != ExecutionState.Succeeded) {
            showError(command.getError());
            return;
        }
        results.clear();
        adapter.clear();
        // A null user list shows an empty page rather than failing.
        if (command.getResponse().getUsers() != null) {
            for (ChatSearchResult result : command.getResponse().getUsers()) {
                results.add(result);
                adapter.add(result.getGroupDescription() != null
                        ? result.getChatUser().getName() + "\n" + result.getGroupDescription() : result.getChatUser().getName());
            }
        }
        showContent();
    }

    public void setSearchResult(SearchResult searchResult) {
        // Finds the result with equals; the row at that index in the list is checked.
        list.setItemChecked(results.indexOf(searchResult), true);
    }
}
