/*
 * Callbacks for a search starting, finishing, changing its text, and being cleared.
 */
package com.brivitra.haiku.android.infrastructure.search;

public interface SearchListener
{
    void onSearchStarted();
    void onSearchFinished();
    void onSearchTextChanged(String searchText);
    void onSearchCleared();
}
