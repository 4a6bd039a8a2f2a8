package app.lab.response;

import com.brivitra.core.GenericCategory;
import com.brivitra.core.Record;

import java.util.ArrayList;

/**
 * Defines behavior for listening to search results and management of the current search.
 */
public interface SearchResultsListener {

    /**
     * Handles when search results are returned.
     */
    void onSearchResults(ArrayList<Record> results, long moreResults);

    /**
     * Handles when a new search is started.
     */
    void onSearchStarted();

    /**
     * Handles when categories are loaded.
     */
    void onCategoriesLoaded(ArrayList<GenericCategory> categories);

    /**
     * Handles when the current search is cleared.
     */
    void onSearchCleared();

    /**
     * Sets the search provider, which makes the search requests.
     */
    void setSearchProvider(SearchProvider searchProvider);
}
