/*
 * The messages of one conversation, newest first, as the conversation screen lists them: the
 * sends still on their way come before the loaded messages. A load asks for the newest page (or,
 * scrolling, the page before the oldest loaded message) and brings the messages newer than the
 * newest loaded one; participants and groups come with it, and whether the chat's patient needs
 * break-the-glass first (per encounter, until it is done).
 */
package com.brivitra.clinical.securechat.conversation;

import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.list.ListModelBase;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.LoadMessages;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.clinical.securechat.services.SendMediaChatMessage;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.availability.AvailabilitySubscriber;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationModel extends ListModelBase<Message> {
    private static final String PATIENT_BTG = "";

    private Conversation conversation;
    private String currentUserKey;
    private final ArrayList<Message> pending = new ArrayList<>();
    private final ArrayList<Message> messages = new ArrayList<>();
    private HashMap<String, ChatUser> participants = new HashMap<>();
    private HashMap<String, ChatUser> groups = new HashMap<>();
    private final Set<String> breakTheGlassDone = new HashSet<>();
    private boolean patientNeedsBreakTheGlass;
    private boolean firstLoad = true;
    private boolean changed;
    private boolean unreadArrived;
    private boolean sendFailed;

    public ConversationModel(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setCurrentUserKey(String currentUserKey) {
        this.currentUserKey = currentUserKey;
    }

    /** The signed-in user's key, which the participant screens and message details are given. */
    public String getParticipantDetails() {
        return currentUserKey;
    }

    @Override
    public int getItemCount() {
        return pending.size() + messages.size();
    }

    @Override
    public Message getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return position < pending.size() ? pending.get(position) : messages.get(position - pending.size());
    }

    public Message getMessage(int position) {
        return getItem(position);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public Message findMessage(String messageKey) {
        for (Message message : messages) {
            if (message.getKey() != null && message.getKey().equals(messageKey)) {
                return message;
            }
        }
        return null;
    }

    public boolean containsMessage(String messageKey) {
        return findMessage(messageKey) != null;
    }

    /** Newest page, or (scrolling) the page before the oldest loaded message; with the newer messages since the newest. */
    public Command<LoadMessages.Request, LoadMessages.Response> createLoadCommand(Connection connection, boolean isScroll, boolean isFirstLoad) {
        LoadMessages.Request request = new LoadMessages.Request();
        request.setConversationID(conversation.getID());
        request.setCount(getPageSize());
        if (!messages.isEmpty()) {
            if (isScroll) {
                request.setStartKey(messages.get(messages.size() - 1).getKey());
            } else {
                request.setEndKey(messages.get(0).getKey());
            }
        }
        request.setPatientHeaderRequested(isFirstLoad);
        return new Command<>(connection, "Epic.Mobile.SecureChat.LoadMessages", request, LoadMessages.Response.class);
    }

    public void applyLoadResult(Command<LoadMessages.Request, LoadMessages.Response> command) {
        LoadMessages.Response response = command.getResponse();
        List<Message> page = response.getMessages();
        List<Message> newer = response.getTheNewMessages();
        if (newer != null && !newer.isEmpty()) {
            ArrayList<Message> added = new ArrayList<>();
            for (Message message : newer) {
                if (!containsMessage(message.getKey())) {
                    added.add(message);
                    unreadArrived |= !isFromCurrentUser(message);
                }
            }
            messages.addAll(0, added);
            pending.clear();
            changed |= !firstLoad && !added.isEmpty();
        }
        if (page != null) {
            for (Message message : page) {
                if (!containsMessage(message.getKey())) {
                    messages.add(message);
                }
            }
            if (page.size() < command.getRequest().getCount()) {
                setHasMoreItems(false);
            }
        }
        participants = byKey(response.getParticipants());
        groups = byKey(response.getGroups());
        patientNeedsBreakTheGlass = response.getPatientNeedsBreakTheGlass();
        notifyChanged();
    }

    private static HashMap<String, ChatUser> byKey(List<ChatUser> users) {
        HashMap<String, ChatUser> byKey = new HashMap<>();
        if (users != null) {
            for (ChatUser user : users) {
                byKey.put(user.getKey(), user);
            }
        }
        return byKey;
    }

    private boolean isFromCurrentUser(Message message) {
        return message.getSenderKey() != null && message.getSenderKey().equals(currentUserKey);
    }

    private void notifyChanged() {
        if (getListener() != null) {
            getListener().onDataSetChanged();
        }
    }

    /** Whether the conversation holds messages the user has not read (unread ones, or others' messages that arrived since). */
    public boolean hasUnreadMessages() {
        return !messages.isEmpty() && ((conversation != null && conversation.getUnreadCount() > 0) || unreadArrived);
    }

    /** The newest message's key; the messages up to it count as read from here. */
    public String getLatestMessageKey() {
        unreadArrived = false;
        return messages.isEmpty() ? null : messages.get(0).getKey();
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /** Whether messages arrived after the first load. */
    public boolean hasChanged() {
        return changed;
    }

    /** Shows a send on its way as the newest message until the server lists it. */
    public void addPendingSend(Command<? extends SendMediaChatMessage.Request, ? extends SendMediaChatMessage.Response> command) {
        Message message = new Message();
        message.setText(command.getRequest().getMessage());
        message.setMessagePriority(command.getRequest().getMessagePriority());
        message.setSenderKey(currentUserKey);
        message.setTimeStamp(new Date());
        message.setIsPendingMessage(true);
        pending.add(0, message);
        notifyChanged();
    }

    public void onSendFailed(Command<? extends SendMediaChatMessage.Request, ? extends SendMediaChatMessage.Response> command) {
        sendFailed = true;
        for (int i = 0; i < pending.size(); i++) {
            Message message = pending.get(i);
            if (message.getText() != null && message.getText().equals(command.getRequest().getMessage())) {
                pending.remove(i);
                break;
            }
        }
        notifyChanged();
    }

    public boolean hasFailedMessages() {
        return sendFailed;
    }

    public void refreshPendingMessages() {
        notifyChanged();
    }

    /** The patient, or the given encounter's media, needs break-the-glass that is not done yet. */
    public boolean requiresBreakTheGlass(String encounterId) {
        return patientNeedsBreakTheGlass && !breakTheGlassDone.contains(encounterId == null ? PATIENT_BTG : encounterId)
                && !breakTheGlassDone.contains(PATIENT_BTG);
    }

    public void markBreakTheGlassDone(String encounterId) {
        breakTheGlassDone.add(encounterId == null ? PATIENT_BTG : encounterId);
    }

    public HashMap<String, ChatUser> getParticipants() {
        return participants;
    }

    public HashMap<String, ChatUser> getGroups() {
        return groups;
    }

    public ChatUser getParticipant(String userKey) {
        return participants.get(userKey);
    }

    public int getParticipantCount() {
        return participants.size();
    }

    public HashMap<String, ChatUser> getUsersByKey() {
        HashMap<String, ChatUser> users = new HashMap<>(groups);
        users.putAll(participants);
        return users;
    }

    /** Watches the availability of the participants who are users. */
    public void subscribeToAvailability(AvailabilitySubscriber subscriber) {
        for (String key : participants.keySet()) {
            if ("EMP".equals(ColorKeys.userKeyType(key))) {
                subscriber.subscribe(ColorKeys.toProjectedKey(key));
            }
        }
    }

    public void onAvailabilityChanged(String userId) {
        notifyChanged();
    }

    public void onProviderPhotoLoaded(String userKey) {
        notifyChanged();
    }
}
