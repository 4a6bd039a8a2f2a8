/*
 * Keeps a list screen's search filter: the query last applied. Clearing a query that was set asks
 * the listener to refresh the list.
 */
package com.brivitra.haiku.android;

import android.text.TextUtils;

public final class SearchFilterHelper {

    public interface Listener {
        void onRefreshRequested();
    }

    private final Listener listener;
    private CharSequence query;

    private SearchFilterHelper(Listener listener, CharSequence query) {
        this.listener = listener;
        this.query = query;
    }

    public static SearchFilterHelper attach(Listener listener) {
        return new SearchFilterHelper(listener, null);
    }

    public static SearchFilterHelper attachWithQuery(Listener listener, CharSequence query) {
        return new SearchFilterHelper(listener, query);
    }

    public CharSequence getQuery() {
        return query;
    }

    public void setQuery(CharSequence query) {
        if (TextUtils.equals(this.query, query)) {
            return;
        }
        boolean cleared = !TextUtils.isEmpty(this.query) && TextUtils.isEmpty(query);
        this.query = query;
        if (cleared) {
            listener.onRefreshRequested();
        }
    }
}
