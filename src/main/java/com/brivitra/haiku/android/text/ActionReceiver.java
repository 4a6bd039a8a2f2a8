/*
 * Receives the app's broadcasts of one action (getAction) while registered, and hands each to its
 * listener.
 */
package com.brivitra.haiku.android.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ActionReceiver extends BroadcastReceiver {
    public interface Listener {
        void onActionReceived(Intent intent);
    }

    private final Listener listener;

    public ActionReceiver(Listener listener) {
        this.listener = listener;
    }

    protected abstract String getAction();

    public void register(Context context) {
        register(context, this, new IntentFilter(getAction()));
    }

    /** Registers the receiver for the app's own broadcasts only: not exported where the system asks for it. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onActionReceived(intent);
    }
}
