/*
 * The base of the app's web view clients that show server content: a page loads from the web view's
 * cache when the caller allows it, otherwise always from the network.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
    private final boolean useCache;

    public BaseWebViewClient(Context context, boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        view.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }
}
