/*
 * Hears the app's in-app browser report that the web session it shows became invalid, and tells its
 * callback. The application registers it while a session's browser may be open and unregisters it
 * when the session is reset.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WebViewBrowser extends BroadcastReceiver {
    public static final String ACTION_INVALIDATED = "com.brivitra.haiku.webviewbrowser.INVALIDATED";

    public interface Callback {
        void onInvalidated();
    }

    private final Callback callback;

    public WebViewBrowser(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_INVALIDATED.equals(intent.getAction())) {
            callback.onInvalidated();
        }
    }

    public static void register(Context context, WebViewBrowser browser) {
        LocalBroadcastManager.getInstance(context).registerReceiver(browser, new IntentFilter(ACTION_INVALIDATED));
    }

    public static void unregister(Context context, WebViewBrowser browser) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(browser);
    }
}
