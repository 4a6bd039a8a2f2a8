/*
 * One conversation's real-time updates while started: the real-time push service's messages about
 * the conversation (JSON ConversationID, Event, UserKey, MessageKey; events Typing, StoppedTyping,
 * Message, Sent, Changed, ParticipantsAdded, ParticipantsRemoved, Read: names chosen, the code gives
 * none) go to the listener, and who is typing is kept (user key to the time they started). The
 * user's own typing is told to the server (Epic.Mobile.SecureChat.SetTypingStatus, chosen).
 */
package com.brivitra.clinical.securechat.updates;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.Command;
import com.brivitra.pushnotifications.SignalRPushNotificationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatUpdatesSession {
    private final EpicHostActivity activity;
    private final ChatUpdatesListener listener;
    private final String conversationId;
    private SignalRPushNotificationService.Client client;
    /**
     * Maps each user key to the device time, in milliseconds, when its "Typing" event arrived.
     * getTypingUsers hands out this same map, so changes a caller makes show up here. Entries
     * leave only on "StoppedTyping" or "Message"; this class has no timeout.
     */
    private HashMap<String, Long> typingUsers = new HashMap<>();
    /**
     * Last typing state sent to the server. It starts false, so notifyStoppedTyping before any
     * notifyTyping sends nothing.
     */
    private boolean typing;

    /**
     * Gson fills these fields by matching their names to the JSON keys, so renaming one stops it
     * from being read.
     */
    static final class ChatUpdate {
        String ConversationID;
        String Event;
        String UserKey;
        String MessageKey;
    }

    public static final class TypingStatus {
        public String ConversationID;
        public boolean IsTyping;
    }

    public ChatUpdatesSession(EpicHostActivity activity, ChatUpdatesListener listener, String conversationId) {
        this.activity = activity;
        this.listener = listener;
        this.conversationId = conversationId;
    }

    public void start() {
        // A second start while running returns here, so only one client ever feeds dispatch.
        if (client != null) {
            return;
        }
        client = new SignalRPushNotificationService.Client(activity);
        client.getSession().setEnabled(true);
        // dispatch is called only from here, and always on the UI thread, so typingUsers and the
        // listener calls stay on that thread.
        client.setMessageListener(message -> activity.runOnUiThread(() -> dispatch(message)));
    }

    public void stop() {
        if (client != null) {
            client.unregister();
            // A dispatch already queued for the UI thread sees this null and drops its message.
            client = null;
        }
    }

    public boolean isStarted() {
        return client != null;
    }

    public Map<String, Long> getTypingUsers() {
        return typingUsers;
    }

    public void setTypingUsers(HashMap<String, Long> typingUsers) {
        // Null becomes an empty map, so dispatch can always put into and remove from it.
        this.typingUsers = typingUsers == null ? new HashMap<>() : typingUsers;
    }

    public void notifyTyping() {
        setTyping(true);
    }

    public void notifyStoppedTyping() {
        setTyping(false);
    }

    private void setTyping(boolean isTyping) {
        // Repeated calls with the same state are skipped, so a notifyTyping on every keystroke
        // sends one command. With no connection, typing stays unchanged, so the next call tries
        // again.
        if (typing == isTyping || activity.getEpicConnection() == null) {
            return;
        }
        // The new state is stored before the result comes back, so a failed send is not repeated
        // by the next call with the same value.
        typing = isTyping;
        TypingStatus status = new TypingStatus();
        status.ConversationID = conversationId;
        status.IsTyping = isTyping;
        new Command<>(activity.getEpicConnection(), "Epic.Mobile.SecureChat.SetTypingStatus", status, Object.class)
                .beginExecuteWithDelegate(null, (context, command) -> {
                    // The typing status is a hint; a failed one is not retried.
                });
    }

    private void dispatch(String message) {
        ChatUpdate update;
        try {
            update = new Gson().fromJson(message, ChatUpdate.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is dropped without telling the listener.
            return;
        }
        // Drops updates for other conversations, updates with no Event, and updates that arrive
        // after stop.
        if (client == null || update == null || update.Event == null || !conversationId.equals(update.ConversationID)) {
            return;
        }
        // Every callback gets the device's receipt time, not a time taken from the message.
        Date now = new Date();
        switch (update.Event) {
            case "Typing":
                typingUsers.put(update.UserKey, now.getTime());
                listener.onTypingStarted(conversationId, now);
                break;
            case "StoppedTyping":
                typingUsers.remove(update.UserKey);
                listener.onTypingStopped(conversationId, now);
                break;
            case "Message":
                // A new message also ends its sender's typing entry, but onTypingStopped is not
                // called.
                typingUsers.remove(update.UserKey);
                listener.onMessageReceived(update.MessageKey, conversationId, now);
                break;
            case "Sent":
                listener.onMessageSent(update.MessageKey, conversationId, now);
                break;
            case "Changed":
                // Both overloads fire in turn; MessageKey here is null if the JSON left it out.
                listener.onConversationChanged(conversationId, update.MessageKey, now);
                listener.onConversationChanged(conversationId, now);
                break;
            case "ParticipantsAdded":
                listener.onParticipantsAdded(update.UserKey, conversationId, now);
                break;
            case "ParticipantsRemoved":
                listener.onParticipantsRemoved(update.UserKey, conversationId, now);
                break;
            case "Read":
                listener.onReadStatusChanged(update.UserKey, conversationId, now);
                break;
            default:
                // Unknown events are ignored.
                break;
        }
    }
}
