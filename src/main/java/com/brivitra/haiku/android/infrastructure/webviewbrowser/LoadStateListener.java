/*
 * Told when a web view's page starts and finishes loading.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

public interface LoadStateListener {
    void onLoadStarted();

    void onLoadFinished();
}
