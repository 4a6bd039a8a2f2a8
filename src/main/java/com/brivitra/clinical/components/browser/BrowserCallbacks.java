/*
 * Merges load-state and web events into the single callback type that LinkWebViewClient and
 * InlineWebView expect.
 */
package com.brivitra.clinical.components.browser;

import com.brivitra.haiku.android.infrastructure.webviewbrowser.LoadStateListener;

public interface BrowserCallbacks extends LoadStateListener, WebEvents {
}
