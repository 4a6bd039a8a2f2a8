/*
 * Stand-in for the client of the real-time push notification service (a SignalR hub the app's
 * server side runs), which cannot be had here. The real client keeps a session with the hub while
 * the user is signed in and hands each message of the hub to its listener; this one keeps that
 * state: a session that is enabled until the application stops the push service, and unregister
 * ending it. A message reaches the clients with an enabled session and a listener only when
 * deliver hands one in (the device stand-in's push step does).
 */
package com.brivitra.pushnotifications;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class SignalRPushNotificationService {
    private static final List<Client> CLIENTS = new CopyOnWriteArrayList<>();

    private SignalRPushNotificationService() {
    }

    /** A message of the hub, handed to each registered client of the app whose session is enabled. */
    public static void deliver(Context app, String message) {
        for (Client client : CLIENTS) {
            if (client.app == app.getApplicationContext() && client.listener != null && client.session != null && client.session.enabled) {
                client.listener.accept(message);
            }
        }
    }

    public static final class Client {
        private Session session = new Session();
        private Consumer<String> listener;
        private final Context app;

        public Client(Context context) {
            app = context.getApplicationContext();
            CLIENTS.add(this);
        }

        public Session getSession() {
            return session;
        }

        public void setMessageListener(Consumer<String> listener) {
            this.listener = listener;
        }

        public void unregister() {
            session = null;
            CLIENTS.remove(this);
        }
    }

    public static final class Session {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
