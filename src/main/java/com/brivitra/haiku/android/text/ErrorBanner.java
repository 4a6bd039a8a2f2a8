/*
 * A banner that tells which step failed and why, with a retry button.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ErrorBanner {
    private ErrorBanner() {
    }

    /**
     * Builds a vertical banner whose children must stay in this order: title at index 0, message
     * at index 1, retry button last, because update finds the first two by position.
     */
    public static ViewGroup create(String retryText, Context context, View.OnClickListener onRetry) {
        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels for this screen's density; at density 2.0 this gives 32 pixels on each
        // side.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setTextSize(18);
        banner.addView(title);
        // Message line, left empty until update writes "label: message", or just the label when
        // the message is empty.
        banner.addView(new TextView(context));
        Button retry = new Button(context);
        retry.setText(retryText);
        retry.setOnClickListener(onRetry);
        banner.addView(retry);
        return banner;
    }

    /** Shows the step's title and "label: message". */
    public static void update(ViewGroup banner, String title, String label, String message, Context context) {
        ((TextView) banner.getChildAt(0)).setText(title);
        ((TextView) banner.getChildAt(1)).setText(message == null || message.isEmpty() ? label : label + ": " + message);
    }
}
