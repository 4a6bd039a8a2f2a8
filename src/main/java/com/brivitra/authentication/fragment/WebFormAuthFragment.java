/*
 * Shows the web sign-in form (the "WebFormUrl" argument) in a WebView. The form ends by loading a
 * page whose address carries a "token" query parameter (and "passThroughHeaders=true" when the
 * identity provider's headers are to be passed through): that ends the screen with a
 * WebFormAuthResponse. A page that can't be loaded ends it as a failure.
 */
package com.brivitra.authentication.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.authentication.webform.model.WebFormAuthResponse;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class WebFormAuthFragment extends BaseFragment<Object, Object> {

    public interface Listener {
        void finishWithResponse(WebFormAuthResponse response);

        void finishWithFailure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onPageRequested(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    ActivityServiceLocator.get(WebFormAuthFragment.this, Listener.class).finishWithFailure();
                }
            }
        });
        webView.loadUrl(getArguments().getString("WebFormUrl"));
        return webView;
    }

    private boolean onPageRequested(Uri uri) {
        String token = uri.getQueryParameter("token");
        if (token == null) {
            return false;
        }
        boolean passThroughHeaders = "true".equalsIgnoreCase(uri.getQueryParameter("passThroughHeaders"));
        ActivityServiceLocator.get(this, Listener.class).finishWithResponse(new WebFormAuthResponse(token, passThroughHeaders));
        return true;
    }
}
