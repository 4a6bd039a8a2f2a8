/*
 * The app's push notification handlers while it runs: a shown screen adds itself as a handler and
 * says, for an arriving notification and where it came from, how it is to be presented. The first
 * handler that asks for less than the full presentation decides it.
 */
package com.brivitra.pushnotifications;

import com.brivitra.pushnotifications.services.PushNotification;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PushNotificationCenter {
    private static final PushNotificationCenter INSTANCE = new PushNotificationCenter();

    public enum Presentation {
        ShowAll,
        SuppressBannerAndTrayNotification
    }

    public interface Handler {
        /** Whether the notification arrived while the app was in front or came in the background. */
        enum Origin {
            Foreground,
            Background
        }

        Presentation getPresentation(PushNotification notification, Origin origin);
    }

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();

    private PushNotificationCenter() {
    }

    public static PushNotificationCenter getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        handlers.addIfAbsent(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public Presentation presentationFor(PushNotification notification, Handler.Origin origin) {
        for (Handler handler : handlers) {
            Presentation presentation = handler.getPresentation(notification, origin);
            if (presentation != null && presentation != Presentation.ShowAll) {
                return presentation;
            }
        }
        return Presentation.ShowAll;
    }
}
