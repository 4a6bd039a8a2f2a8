/*
 * Hosts a SearchResultsFragment flagged with IsMyGroupsBundleKey and passes directory search
 * selections into it. The fragment is launched under the tag "MyGroupsFragment" and later found by
 * that same tag. If the two strings differ, onSearchResultSelected gets null back and throws.
 */
package com.brivitra.clinical.securechat.mygroups;

import android.os.Bundle;

import com.brivitra.clinical.unifieddirectory.DirectorySearchHost;
import com.brivitra.clinical.unifieddirectory.SearchResultsFragment;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.profile.command.SearchResult;

public class MyGroupsActivity extends HaikuActivity implements DirectorySearchHost.DirectorySearchListener
{
    @Override
    public void onSearchResultSelected(SearchResult searchResult)
    {
        SearchResultsFragment searchResultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentByTag("MyGroupsFragment");

        searchResultsFragment.setSearchResult(searchResult);
    }

    @Override
    protected void onContentReady(Bundle bundle)
    {
        super.onContentReady(bundle);

        // Only a fresh start launches the fragment. After recreation the fragment manager restores
        // it, and launching again would stack a second copy.
        if (bundle == null)
        {
            Bundle args = new Bundle();
            args.putBoolean("IsMyGroupsBundleKey", true);

            launchFragmentWithTag(SearchResultsFragment.class, args, "MyGroupsFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
