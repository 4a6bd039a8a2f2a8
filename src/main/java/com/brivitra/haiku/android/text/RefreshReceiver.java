/*
 * Receives the app's general refresh broadcast (BroadcastRegistrar.ACTION_REFRESH) while
 * registered and hands it to its callback.
 */
package com.brivitra.haiku.android.text;

public class RefreshReceiver extends BroadcastRegistrar {
    public RefreshReceiver(BroadcastHelper.Callback callback) {
        super(callback::onReceive);
    }
}
