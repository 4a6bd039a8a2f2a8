/*
 * Displays HTML fragments as read-only content. It blocks long press, context menus and haptic
 * feedback, takes no touches, and wraps loaded HTML in a small stylesheet for fixed-width tables.
 * After each draw it calls a registered ContentListener once the page has fully loaded and the
 * view's measured height is within 5% of the content height.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;

public class SmartLinkWebView extends WebView {

    /**
     * Optional; while it is null, onDraw makes no readiness check.
     */
    private ContentListener contentListener;

    public SmartLinkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    private void configureView(Context context) {
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                //completely suppresses context menu
                return true;
            }
        });

        setLongClickable(false);
        setHapticFeedbackEnabled(false);
        setBackgroundColor(context.getResources().getColor(
                ColorHighlightRes
                        .webViewBackground));

        setLayerType(View.LAYER_TYPE_NONE, null);

        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false for every touch, so the page itself never handles touches.
        return false;
    }

    public void loadHtmlText(String html) {
        // A fixed table layout at full width, plus word wrapping in cells, keeps long cell text
        // within the view's width.
        String cssHeader = "<head>" +
                "<style>" +
                "table { table-layout: fixed; width: 100%}" +
                "table td {word-wrap: break-word }" +
                "</style>" +
                "</head>";

        // add a space after every semicolon
        html = html.replaceAll(";", "; ");
        // Each semicolon gets a following space, e.g. "a;b" becomes "a; b", which gives the text a
        // break point; the fragment is then wrapped in a body after the style head.
        html = "<body>" + html + "</body>";

        // load and set encoding
        loadDataWithBaseURL(null, cssHeader + html, "text/html; charset=utf-8", "UTF-8", null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Content height is in CSS pixels, so it is scaled by density; e.g. 200 at density 2 gives
        // 400 px, and the listener fires when the measured height is strictly between 380 and 420
        // px.
        float contentHeightInPixels = getContentHeight() * getResources().getDisplayMetrics().density;

        // Runs on every draw, so the listener can be called more than once.
        if (contentListener != null &&
                getProgress() == 100 &&
                getContentHeight() > 0 &&
                Math.abs(getMeasuredHeight() - contentHeightInPixels) < 0.05f * contentHeightInPixels) {

            contentListener.onContentReady();
        }
    }

    public void setListener( ContentListener listener ) {
        contentListener = listener;
    }

    public interface ContentListener {
        void onContentReady();
    }
}
