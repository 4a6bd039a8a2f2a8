/*
 * The live-update subscription an activity holds while a patient is open: made and connected in
 * onStart, disconnected in onStop, so each start cycle has its own. While connected, the
 * activity's push listener gets the deep links pushed for this session.
 */
package com.brivitra.haiku.android.infrastructure;

import android.app.Activity;

public class SignalRSubscriber {
    private final Activity activity;
    private boolean connected;

    public SignalRSubscriber(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
