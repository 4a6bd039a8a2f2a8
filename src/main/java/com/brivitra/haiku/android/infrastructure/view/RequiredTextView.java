/*
 * A text field that must be filled in: it shows an error while it is empty.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivitra.rover.R;

/**
 * The hint and the error use the same string. No error shows until the user first edits the field,
 * because the error is set only from the text watcher below.
 */
public class RequiredTextView extends AppCompatEditText {
    public RequiredTextView(Context context) {
        super(context);
        setHint(R.string.required_text_hint);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Whitespace-only text counts as empty, so typing "  " sets
                // the error, and the first non-blank character clears it by passing null.
                setError(isSatisfied() ? null : getContext().getString(R.string.required_text_hint));
            }
        });
    }

    public boolean isSatisfied() {
        // Trims before measuring, so text made only of spaces is not satisfied.
        return getText() != null && getText().toString().trim().length() > 0;
    }
}
