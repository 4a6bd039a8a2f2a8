/*
 * A subscription to one stream of the real-time push service (a SignalR hub the server runs), made
 * from the hub address and access token the server hands out and kept by the screen that bound
 * it: start opens a client session with the hub, unsubscribe ends that session, and close also
 * keeps the subscriber from starting again. Each message of the stream goes to the receiver the
 * screen showing the subscription sets. The hub client is the stand-in of stubs/sdk here.
 */
package com.brivitra.haiku.android.signalR;

import android.content.Context;

import com.brivitra.pushnotifications.SignalRPushNotificationService;

import java.util.function.Consumer;

public abstract class SignalRSubscriber {
    private final Context context;
    private final String serviceUrl;
    private final String accessToken;
    private SignalRPushNotificationService.Client client;
    private boolean closed;
    private Consumer<String> receiver;

    protected SignalRSubscriber(Context context, String serviceUrl, String accessToken) {
        this.context = context.getApplicationContext();
        this.serviceUrl = serviceUrl;
        this.accessToken = accessToken;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void start() {
        if (closed || client != null) {
            return;
        }
        client = new SignalRPushNotificationService.Client(context);
        client.getSession().setEnabled(true);
        client.setMessageListener(message -> {
            if (receiver != null) {
                receiver.accept(message);
            }
        });
    }

    public void setReceiver(Consumer<String> receiver) {
        this.receiver = receiver;
    }

    public void unsubscribe() {
        if (client != null) {
            client.unregister();
            client = null;
        }
    }

    public void close() {
        unsubscribe();
        closed = true;
    }

    public boolean isSubscribed() {
        return client != null;
    }
}
