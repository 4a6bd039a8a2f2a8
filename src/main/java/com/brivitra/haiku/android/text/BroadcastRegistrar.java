/*
 * Receives the app's general refresh broadcast (ACTION_REFRESH: the user's settings, such as
 * availability, changed) while registered.
 */
package com.brivitra.haiku.android.text;

public class BroadcastRegistrar extends ActionReceiver {
    public static final String ACTION_REFRESH = BroadcastRegistrar.class.getName() + ".REFRESH";

    public BroadcastRegistrar(Listener listener) {
        super(listener);
    }

    @Override
    protected String getAction() {
        return ACTION_REFRESH;
    }
}
