/*
 * The warning banner above a folder's message list: an optional title, the message and a dismiss
 * button that runs the given listener.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IBMessageListWarningDisplayBannerView extends LinearLayout {

    /**
     * The layout is inflated with attachToRoot set to true, so its views become children of this
     * LinearLayout, and the findViewById calls in show can find them.
     */
    public IBMessageListWarningDisplayBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ib_warning_banner, this, true);
    }

    /**
     * show can be called again on the same banner; each call overwrites the texts and replaces the
     * dismiss listener.
     */
    public void show(String title, String message, String dismissText, View.OnClickListener onDismiss) {
        TextView titleView = findViewById(R.id.ib_warning_banner_title);
        titleView.setText(title);
        // An empty or null title sets the title view to GONE, so it takes no space; for example, a
        // title of "" leaves only the message and the button.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.ib_warning_banner_message)).setText(message);
        Button dismiss = findViewById(R.id.ib_warning_banner_dismiss);
        dismiss.setText(dismissText);
        // Nothing in this class hides the banner when the button is clicked; onDismiss is the only
        // code that runs.
        dismiss.setOnClickListener(onDismiss);
    }
}
