/*
 * Base for dialog fragments that search categories on the server. searchRemote cancels any request
 * still executing and sends a SearchCategories request built from the subclass's context and
 * parameters. The finished command goes to handleCategoriesResponse, which shows the categories
 * only when the base onSearchResponse accepts the command. Every display of results switches the
 * adapter's searchLocalOnly flag off.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class CategorySearchFragment extends SearchDialogFragment<GenericCategory>
{
    protected CategoryAdapter adapter;
    private Command<? extends SearchCategories.Request, ? extends SearchCategories.Response> categoriesRequest;

    protected abstract HashMap<String, String> getSearchParams();
    protected abstract SearchCategories.Context getSearchContext();

    @Override
    protected CategoryAdapter getAdapter()
    {
        // Created once and reused; it uses the currentResults list and the selection settings this
        // fragment inherits.
        if (adapter == null)
            adapter = new CategoryAdapter(getContext(), currentResults, this, showSelected, selectedItem, searchLocalOnly);


        return adapter;
    }

    private void handleCategoriesResponse(final Command<? extends SearchCategories.Request, SearchCategories.Response> command)
    {
        if (onSearchResponse(command))
            showResults(Arrays.asList(command.getResponse().getCategories()));
    }

    @Override
    protected void showResults(List<GenericCategory> categories)
    {
        super.showResults(categories);
        // Set to false on every display, so once results have been shown it stays false for the
        // rest of the adapter's life.
        getAdapter().searchLocalOnly = false;
    }

    @Override
    protected void searchRemote(String searchText, boolean searchImmediately)
    {
        // Only the newest request is kept; a request that is still running is cancelled before it
        // is replaced.
        if (categoriesRequest != null && categoriesRequest.isExecuting())
            categoriesRequest.cancel();

        final SearchCategories.Request request = new SearchCategories.Request(searchText, getSearchContext(), getSearchParams());
        categoriesRequest = new Command<>(getEpicConnection(), "Epic.Mobile.Core.SearchCategories", request, SearchCategories.Response.class);
        categoriesRequest.beginExecute(this, new ServiceCallback<SearchCategories.Request, SearchCategories.Response, CategorySearchFragment>()
        {
            @Override
            public void didFinish(@NonNull CategorySearchFragment fragment, @NonNull Command<SearchCategories.Request, SearchCategories.Response> command)
            {
                fragment.handleCategoriesResponse(command);
            }
        });
    }

    @Override
    protected void requestLocalSearch(String searchText)
    {
        // With load-all enabled, an empty search text fetches every category
        if (loadAll && TextUtils.isEmpty(searchText))
            performSearch("", true);
    }
}
