/*
 * Sets a TextView's text and color, then gives it visibility 0 only when the text is non-null and
 * hidden is false, otherwise 4.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.widget.TextView;

public final class TextViewBinder {
    public static final void setTextAndColor(TextView textView, int color, String text, boolean hidden) {
        applyText(textView, color, text, hidden);
    }

    private static final void applyText(TextView textView, int color, String text, boolean hidden) {
        textView.setText(text);
        textView.setTextColor(color);
        boolean visible = true;
        if (text == null || hidden) {
            visible = false;
        }
        textView.setVisibility(visible ? 0 : 4);
    }
}
