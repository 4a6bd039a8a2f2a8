/*
 * Hands the secure chat events of the real-time push service to a screen while it is registered.
 * A message of the stream is a JSON object: ConversationID, Event (Message, Updated, Changed or
 * Read; names chosen, the code gives none), Preview and Instant. Registering again after an
 * unregister asks the listener to refresh, since events may have been missed.
 */
package com.brivitra.clinical.securechat.events;

import android.app.Activity;

import com.brivitra.pushnotifications.SignalRPushNotificationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class ChatPresenter {
    private final Activity activity;
    private final Object listener;
    private SignalRPushNotificationService.Client client;
    private boolean registeredBefore;

    static final class ChatEvent {
        String ConversationID;
        String Event;
        String Preview;
        Date Instant;
    }

    public ChatPresenter(Activity activity, Object listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void register() {
        if (client != null) {
            return;
        }
        client = new SignalRPushNotificationService.Client(activity);
        client.getSession().setEnabled(true);
        client.setMessageListener(message -> activity.runOnUiThread(() -> dispatch(message)));
        if (registeredBefore && listener instanceof ChatStateListener) {
            ((ChatStateListener) listener).onRefreshRequested();
        }
        registeredBefore = true;
    }

    public void unregister() {
        if (client != null) {
            client.unregister();
            client = null;
        }
    }

    private void dispatch(String message) {
        ChatEvent event;
        try {
            event = new Gson().fromJson(message, ChatEvent.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (client == null || event == null || event.ConversationID == null || !(listener instanceof ConversationEventListener)) {
            return;
        }
        ConversationEventListener events = (ConversationEventListener) listener;
        if ("Message".equals(event.Event)) {
            events.onConversationMessage(event.ConversationID, event.Preview, event.Instant);
        } else if ("Updated".equals(event.Event)) {
            events.onConversationUpdated(event.ConversationID, event.Preview);
        } else if ("Changed".equals(event.Event)) {
            events.onConversationChanged(event.ConversationID, event.Preview, event.Instant);
        } else if ("Read".equals(event.Event)) {
            events.onConversationRead(event.ConversationID, event.Preview, event.Instant);
        }
    }
}
