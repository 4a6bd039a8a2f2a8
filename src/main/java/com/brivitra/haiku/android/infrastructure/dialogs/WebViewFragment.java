/*
 * Turns on wide viewport support for the web view supplied by the base class each time the
 * fragment starts.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class WebViewFragment extends showCartOnResume {

	@Override
	public void onStart() {
		super.onStart();
		WebView webView = getWebView();
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setUseWideViewPort(true);
	}
}
