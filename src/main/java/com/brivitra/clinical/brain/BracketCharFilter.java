/*
 * Input filter for the reminder task name that refuses typed or pasted text with an opening square
 * bracket, and shows a short toast naming the refused text.
 */
package com.brivitra.clinical.brain;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BracketCharFilter implements InputFilter {
    final EditText editText;

    BracketCharFilter(EditText editText) {this.editText = editText;}

    // Rejects input containing '[' and tells the user why
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence charSequence;
        // Only the inserted range from start to end is checked. Returning an empty string drops
        // that whole chunk, so pasting a[b inserts nothing. Returning null keeps the chunk
        // unchanged.
        if (source != null && StringsKt.contains(charSequence = source.subSequence(start, end).toString(), "[", false)) {
            String string = editText.getContext().getString(BrainStrings.character_not_supported, charSequence);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…cter_not_supported, char)");
            Toast.makeText(editText.getContext(), string, 0).show();
            return "";}
        return null;}}
