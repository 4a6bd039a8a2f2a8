/*
 * Routes a web view's page events to a BrowserCallbacks object and decides which link loads stay
 * inside the view: mailto links are dropped, links beginning with http or https in any case go to
 * callbacks.openLink, and anything else is left to the default handling.
 */
package com.brivitra.clinical.components.browser;

import android.graphics.Bitmap;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.haiku.android.text.TextHelper;

public class LinkWebViewClient extends WebViewClient {

    private BrowserCallbacks callbacks;

    public LinkWebViewClient(BrowserCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callbacks.onLoadFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callbacks.onLoadStarted();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (MailTo.isMailTo(url)) {
           return true; // cancels the URL loading
        }
        else if (TextHelper.startsWithIgnoreCase(url, "http")) {
            callbacks.openLink(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
