/*
 * A toolbar that is a search field: the query typed in it is handed to its listener when the
 * keyboard's search action (or enter) submits it, and emptying the field reports the search cleared.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

/**
 * Builds its own single-line search field in code and adds it across the toolbar's width. Submits
 * and clears reach the listener only through the two callbacks wired in the constructor.
 */
public class SearchToolbar extends Toolbar {
    public interface SearchQueryListener {
        void onQuerySubmitted(SearchToolbar toolbar, CharSequence query);

        void onSearchCleared(SearchToolbar toolbar);
    }

    /**
     * Submits pass this field's Editable to the listener as it stands when the action fires.
     */
    private final EditText queryField;
    /**
     * Null until set. Both callbacks check it, so a submit or clear before a listener is set is
     * dropped.
     */
    private SearchQueryListener searchQueryListener;

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        queryField.setHint(android.R.string.search_go);
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter key counts only on its key-down event. The keyboard's search button
            // is recognised by its action id instead.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                // Returning false leaves any other editor action to the field's default handling.
                return false;
            }
            // An action that arrives with a key-up event is consumed without submitting, so one
            // Enter press gives exactly one submit.
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                return true;   // the Enter key's release (its press submitted the query)
            }
            if (searchQueryListener != null) {
                searchQueryListener.onQuerySubmitted(this, queryField.getText());
            }
            return true;
        });
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any change that leaves the field empty, whether typed or set in code.
                // For example, setCurrentQuery("") also reports the search cleared.
                if (s.length() == 0 && searchQueryListener != null) {
                    searchQueryListener.onSearchCleared(SearchToolbar.this);
                }
            }
        });
        addView(queryField, new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchQueryListener(SearchQueryListener listener) {
        searchQueryListener = listener;
    }

    public void setCurrentQuery(String query) {
        // Setting text never submits it; only the editor action does.
        queryField.setText(query);
    }

    public void clearQuery() {
        // Skips setText on a field that is already empty, which would otherwise report the search
        // cleared a second time.
        if (queryField.length() > 0) {
            queryField.setText("");
        }
    }
}
