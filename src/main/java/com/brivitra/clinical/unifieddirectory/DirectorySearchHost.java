/*
 * A screen hosting a directory search: its listener hears of the result the user selected.
 */
package com.brivitra.clinical.unifieddirectory;

import com.brivitra.haiku.android.profile.command.SearchResult;

public interface DirectorySearchHost {
    interface DirectorySearchListener {
        void onSearchResultSelected(SearchResult searchResult);
    }
}
