/*
 * A WebView sized to its content inside a linear layout, with JavaScript off, that hands links off
 * to a full BrowserFragment shown through its FragmentContainer host. Page events go through
 * LinkWebViewClient to HostCallbacks: http links open the fragment, and touches renew the session
 * while the connection is authenticated. Only the host constructor is public, so every instance
 * has a host for these callbacks.
 */
package com.brivitra.clinical.components.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewFragment;

public class InlineWebView extends WebView {

    private FragmentContainer host;
    private BrowserCallbacks callbacks;

    private InlineWebView(Context context){
        super(context);
        init();
    }

    private void init() {
        // Full width with height wrapping the page, so the view grows with its content instead of
        // scrolling on its own.
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setScrollbarFadingEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(false);

        // The callbacks are created once and reused; the same object feeds both the link client
        // and the touch listener.
        if (callbacks == null) {
            callbacks = new HostCallbacks();
        }

        this.setWebViewClient(new LinkWebViewClient(callbacks));

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // Touches count as user activity.
                        callbacks.onUserTouch();
                }
                // Returning false leaves the event unconsumed, so the web view still scrolls and
                // follows links.
                return false;
            }
        });
    }

    public InlineWebView(FragmentContainer host) {
        this(host.getContext());
        this.host = host;
        init();
    }

    class HostCallbacks implements BrowserCallbacks {

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadFinished() {

        }

        @Override
        public void onUrlChanged(String url) {

        }

        @Override
        public void openLink(String link) {
            // Opens the link in a new BrowserFragment through the host, tagged with the class
            // name, with its boolean option true and an empty title.
            Bundle config = WebViewFragment.buildArguments(link, true, "");
            host.showFragment(BrowserFragment.class, config, BrowserFragment.class.getName());
        }

        @Override
        public void onUserTouch() {
            // The session is refreshed only while a connection exists and is authenticated;
            // otherwise touches are ignored.
            if (host.getEpicConnection() != null && host.getEpicConnection().isConnectionAuthenticated()) {
                host.getHaikuApplication().refreshSession();
            }
        }
    }
}
