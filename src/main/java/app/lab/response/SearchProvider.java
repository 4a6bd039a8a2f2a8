package app.lab.response;

import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.util.HashMap;

/**
 * Defines behavior for providing searches.
 */
public interface SearchProvider {
    
    /**
     * Starts a search for the specified request.
     */
    void startSearchFrom(String searchString, ProblemRequest request, long negativeStart, HashMap<String, String> parameters);

    /**
     * Starts a search for the specified category in this provider.
     *
     * @param searchString The search string, from the input field.
     * @param searchContext The search context.
     * @param parameters   Any additional parameters to send with the search.
     */
    void startSearch(String searchString, SearchCategories.Context searchContext, HashMap<String, String> parameters);
}
