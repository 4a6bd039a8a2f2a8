/*
 * The web view client of a results report: a result link (epic://Result?dat=...) chooses that
 * result (EcmdCallback.onResultSelected); other links as the in-basket's views handle them.
 */
package com.brivitra.inbasket.results;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.web.InBasketWebViewClient;

public class ReportWebViewClient extends InBasketWebViewClient {
    /** Hears the report's result links. */
    public interface EcmdCallback extends EpicWebView.EcmdCallback {
    }

    private final EcmdCallback callback;

    public ReportWebViewClient(Context context, boolean openOthersInBrowser, EcmdCallback callback) {
        super(context, openOthersInBrowser);
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextHelper.startsWithIgnoreCase(url, "epic://Result")) {
            callback.onResultSelected(Uri.parse(url).getQueryParameter("dat"));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
