/*
 * Input filter for free-text fields whose text goes to the server: it drops the characters that
 * lie outside the Basic Multilingual Plane (emoji and other surrogate pairs), which the server's
 * text cannot hold, and keeps everything else as typed or pasted.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class TextInputFilter implements InputFilter {
    private final Context context;

    public TextInputFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder kept = null;
        for (int i = end - 1; i >= start; i--) {
            if (Character.isSurrogate(source.charAt(i))) {
                if (kept == null) {
                    kept = new SpannableStringBuilder(source, start, end);
                }
                kept.delete(i - start, i - start + 1);
            }
        }
        // null keeps the inserted text unchanged.
        return kept;
    }
}
