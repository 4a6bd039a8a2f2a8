/*
 * The directory's search results page; with IsMyGroupsBundleKey it is the user's groups. It keeps
 * the result the host hands it (setSearchResult); nothing in the program lists results into it yet.
 */
package com.brivitra.clinical.unifieddirectory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.profile.command.SearchResult;

public class SearchResultsFragment extends BaseFragment {
    private SearchResult searchResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(new TextView(inflater.getContext()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }
}
