/*
 * An HTML body in a web view beside a coloured stripe, on a background colour of its own. The
 * render-finished listener hears when the body has been drawn. Links of the body that choose a
 * result go to the EcmdCallback.
 */
package com.brivitra.clinical.orders.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.android.infrastructure.view.OnRenderFinishedListener;
import com.brivitra.haiku.android.infrastructure.view.RenderView;

/**
 * Lays out horizontally: a fixed-width stripe, then the web view taking all remaining width.
 */
public class StripedRenderView extends LinearLayout implements RenderView {
    private static final int STRIPE_WIDTH_DP = 6;

    private final View stripe;
    private final EpicWebView content;
    private OnRenderFinishedListener onRenderFinishedListener;

    public StripedRenderView(Context context, EpicWebView.EcmdCallback ecmdHandler) {
        super(context);
        setOrientation(HORIZONTAL);
        stripe = new View(context);
        // Converts the dp width to pixels. At density 3.0 the stripe is 18px wide.
        int stripeWidth = Math.round(STRIPE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        addView(stripe, new LayoutParams(stripeWidth, LayoutParams.MATCH_PARENT));
        content = new EpicWebView(context, null);
        content.setEcmdCallback(ecmdHandler);
        // The listener is read when the page finishes, not when it is set. A listener set after
        // setBody but before the load completes is still called.
        content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (onRenderFinishedListener != null) {
                    onRenderFinishedListener.onRenderFinished(StripedRenderView.this);
                }
            }
        });
        // Width 0 with weight 1 gives the web view whatever width the stripe leaves.
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public OnRenderFinishedListener getOnRenderFinishedListener() {
        return onRenderFinishedListener;
    }

    @Override
    public void setOnRenderFinishedListener(OnRenderFinishedListener listener) {
        onRenderFinishedListener = listener;
    }

    public void setStripeColor(int color) {
        stripe.setBackgroundColor(color);
    }

    /**
     * Only the web view's background changes. The stripe keeps the colour from setStripeColor.
     */
    public void setContentBackgroundColor(int color) {
        content.setBackgroundColor(color);
    }

    public void setBody(String body) {
        // With a null base URL, the HTML is loaded as UTF-8 text. Each call replaces the previous
        // body and ends in another onPageFinished.
        content.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
    }
}
