/*
 * What the composer's search lines share: a label, a field whose typing searches after a pause
 * (each subclass sends its own search and hears its reply), the found rows and the chosen ones.
 * Text left in the field without a choice is a validation error the composer shows before it sends.
 */
package com.brivitra.inbasket.ibsearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;

public abstract class ComposeSearchFragment extends BaseFragment<Object, Object> {
    /** Typing pauses this long before the search goes out. */
    static final long SEARCH_DELAY_MILLIS = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable search = this::search;
    private final int labelText;
    private final int notChosenText;
    EditText input;
    private TextView label;
    LinearLayout selected;
    LinearLayout results;

    ComposeSearchFragment(int labelText, int notChosenText) {
        this.labelText = labelText;
        this.notChosenText = notChosenText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InBasketLayouts.compose_search, container, false);
        label = view.findViewById(InBasketIds.search_label);
        label.setText(labelText);
        input = view.findViewById(InBasketIds.search_input);
        selected = view.findViewById(InBasketIds.search_selected);
        results = view.findViewById(InBasketIds.search_results);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(search);
                results.removeAllViews();
                if (s.length() > 0) {
                    handler.postDelayed(search, SEARCH_DELAY_MILLIS);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(search);
        super.onDestroyView();
    }

    /** Sends the search for the field's text; the subclass hears the reply. */
    abstract void search();

    TextView row(String text, View.OnClickListener onClick) {
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, results, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        return row;
    }

    /** Text typed without choosing whom it names; empty when there is none. */
    public String getValidationError() {
        return input == null || TextUtils.isEmpty(input.getText()) ? "" : getString(notChosenText, input.getText());
    }

    public int getLabelWidth() {
        return label == null ? 0 : label.getWidth();
    }

    public void setLabelWidth(int width) {
        label.setMinWidth(width);
    }
}
