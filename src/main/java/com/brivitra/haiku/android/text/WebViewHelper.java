/*
 * Makes the web views screens show reports and instructions in, and releases them when the screen's
 * view goes: taken out of its parent, stopped and destroyed so it holds no page or activity.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static WebView createWebView(Context context) {
        return new WebView(context);
    }

    public static void destroyWebView(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
