/*
 * The in-app browser: a screen that shows one web page (a URL or other resource from its
 * arguments) under the title its arguments give. The progress bar shows while a page loads; the
 * page runs script unless a subclass turns it off; with navigation shown, a back press first goes
 * back in the page's history. As a WebViewHost it runs script commands in the page and reloads
 * it, and as a WebViewBrowserListener close takes the browser away again.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public class WebViewFragment extends BaseFragment<Object, Object> implements WebViewHost, WebViewBrowserListener, LoadStateListener {
    private static final String ARG_URL = "WebViewFragment.url";
    private static final String ARG_SHOW_NAVIGATION = "WebViewFragment.showNavigation";
    private static final String ARG_TITLE = "WebViewFragment.title";

    protected WebView webView;

    private final OnBackPressedCallback historyBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            goBackInHistory();
        }
    };

    public static Bundle buildArguments(String url, boolean showNavigation, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_SHOW_NAVIGATION, showNavigation);
        args.putString(ARG_TITLE, title);
        return args;
    }

    public static Bundle createArguments(String url, boolean showNavigation, String title) {
        return buildArguments(url, showNavigation, title);
    }

    public static Bundle newArguments(String url, boolean showNavigation, String title) {
        return buildArguments(url, showNavigation, title);
    }

    public static Bundle createBrowserArguments(String url, boolean showNavigation, String title) {
        return buildArguments(url, showNavigation, title);
    }

    private Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = args().getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(this, historyBack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onLoadStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onLoadFinished();
            }
        });
        setContentView(webView);
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            String url = args().getString(ARG_URL);
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = getHaikuActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(isAppBarBackEnabled());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public WebView getWebView() {
        return webView;
    }

    /** Whether the page may run script; on unless a subclass says otherwise. */
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    /** Whether the action bar shows its back (up) button while the page is shown. */
    protected boolean isAppBarBackEnabled() {
        return true;
    }

    @Override
    public void onLoadStarted() {
        showProgressBar();
    }

    @Override
    public void onLoadFinished() {
        showContent();
        historyBack.setEnabled(args().getBoolean(ARG_SHOW_NAVIGATION) && webView != null && webView.canGoBack());
    }

    /** Goes back one page in the browser's history; false when there is none. */
    public boolean goBackInHistory() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void executeJavaScript(JavaScriptCommand command) {
        if (webView != null) {
            command.run(webView);
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void close() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
