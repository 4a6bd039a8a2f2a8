/*
 * Keeps a session alive while a locking workflow runs: from its creation until stop, it sends the
 * keep-alive command through the connection once each interval, on the main thread.
 */
package com.brivitra.communication;

import android.os.Handler;
import android.os.Looper;

import app.messages.LegacyServerCommand;

public class KeepAliveTimer {
    private static final String KEEP_ALIVE = "urn:epicsystems-com:EpicOnHand.2010.Services.Login.KeepAlive";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Connection connection;
    private final long intervalMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Command<KeepAliveRequest, KeepAliveResponse> keepAlive =
                    new LegacyServerCommand<>(connection, KEEP_ALIVE, new KeepAliveRequest(), KeepAliveResponse.class);
            keepAlive.addOption(ConnectionOption.SuppressConnectionErrors);
            keepAlive.beginExecute((InvocableObject) null, null);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public KeepAliveTimer(Connection connection, long intervalMillis) {
        this.connection = connection;
        this.intervalMillis = intervalMillis;
        handler.postDelayed(tick, intervalMillis);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
