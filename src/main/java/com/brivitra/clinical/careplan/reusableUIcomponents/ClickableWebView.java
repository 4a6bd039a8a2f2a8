/*
 * A web view that turns quick taps into clicks, sized to the device's pixel density, with
 * horizontal scrolling only and zoom turned off. The constructor configures the view once. The
 * touch handler compares the time between a press and its release to decide whether to fire a
 * click.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import com.brivitra.haiku.android.infrastructure.view.EpicWebView;

import java.util.Calendar;

public class ClickableWebView extends EpicWebView {

    private long lastDownTime;

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
    }

    private void setupWebView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(true);
        setBackgroundColor(Color.WHITE);
        setInitialScale(computeInitialScale(context));
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
    }

    /** Shows the HTML text, resolving relative links against baseUrl (none when null). */
    public void loadHtml(String html, String baseUrl) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Initial scale is a percentage taken from the screen density, e.g. density 2.0 gives 200 and
     * 1.5 gives 150; 250 is used when there is no context or the density is not positive.
     */
    private int computeInitialScale(Context context) {
        if (context == null) {
            return 250;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            return (density > 0) ? (int) (density * 100) : 250;
        }
    }

    // A short tap (under 200 ms) is reported as a click.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // For example, a press at 1000 ms and a release at 1150 ms are 150 ms apart, so
                // performClick runs and the event is consumed; a longer hold goes to the default
                // handling.
                if (currentTime - lastDownTime < 200) {
                    super.performClick();
                    return true;
                }
        }

        return super.onTouchEvent(event);
    }
}
