/*
 * The in-app browser a screen opened from a web page link reports to: close ends the browser and
 * returns to the screen that opened it.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

public interface WebViewBrowserListener {
    void close();
}
