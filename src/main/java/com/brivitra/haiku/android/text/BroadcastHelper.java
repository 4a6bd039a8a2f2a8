/*
 * Receivers of the app's broadcasts hand each one to a callback.
 */
package com.brivitra.haiku.android.text;

import android.content.Intent;

public final class BroadcastHelper {
    private BroadcastHelper() {
    }

    public interface Callback {
        void onReceive(Intent intent);
    }
}
