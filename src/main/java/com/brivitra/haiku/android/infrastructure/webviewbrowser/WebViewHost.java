/*
 * A screen that shows a web page and runs script commands in it for the app's command providers;
 * reload loads its page again.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

public interface WebViewHost {
    void executeJavaScript(JavaScriptCommand command);

    void reload();
}
