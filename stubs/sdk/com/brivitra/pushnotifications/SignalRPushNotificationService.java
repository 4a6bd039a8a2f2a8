/*
 * Stand-in for the client of the real-time push notification service (a SignalR hub the app's
 * server side runs), which cannot be had here. The real client keeps a session with the hub while
 * the user is signed in; this one keeps only that state: a session that is enabled until the
 * application stops the push service, and unregister ending it. No notification arrives through
 * it.
 */
package com.brivitra.pushnotifications;

import android.content.Context;

public final class SignalRPushNotificationService {
    private SignalRPushNotificationService() {
    }

    public static final class Client {
        private Session session = new Session();

        public Client(Context context) {
        }

        public Session getSession() {
            return session;
        }

        public void unregister() {
            session = null;
        }
    }

    public static final class Session {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
