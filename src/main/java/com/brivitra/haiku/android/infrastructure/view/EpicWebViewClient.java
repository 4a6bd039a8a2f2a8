/*
 * The web view client of the app's report views: a web link (http, https) opens in the device's
 * browser when the view is asked to (openOthersInBrowser), otherwise it loads in the view.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.haiku.android.text.TextHelper;

public class EpicWebViewClient extends WebViewClient {
    private final Context context;
    private final boolean openOthersInBrowser;

    public EpicWebViewClient(Context context, boolean openOthersInBrowser) {
        this.context = context;
        this.openOthersInBrowser = openOthersInBrowser;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (openOthersInBrowser && TextHelper.startsWithIgnoreCase(url, "http")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
