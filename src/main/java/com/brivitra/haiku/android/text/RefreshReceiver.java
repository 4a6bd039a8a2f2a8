/*
 * Receives the app's general refresh broadcast (BroadcastRegistrar.ACTION_REFRESH) while
 * registered and hands it to its callback.
 */
package com.brivitra.haiku.android.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RefreshReceiver extends BroadcastReceiver {
    private final BroadcastHelper.Callback callback;

    public RefreshReceiver(BroadcastHelper.Callback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(BroadcastRegistrar.ACTION_REFRESH));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onReceive(intent);
    }
}
