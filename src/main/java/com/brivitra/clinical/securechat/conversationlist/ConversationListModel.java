/*
 * Holds the conversations behind the list: merges pages from LoadConversations responses, applies
 * per-conversation updates and removals from ReloadConversations, and reports changes to the
 * listener by position. Conversations live in an ArrayList sorted by newest activity first and a
 * map by ID that must hold the same set, plus a colour key index of list positions that is rebuilt
 * after every reorder or removal. When the server reports chat turned off, the list reports no
 * items even while it still holds data. Availability for one-on-one contacts is saved and
 * subscribed as conversations arrive.
 */
package com.brivitra.clinical.securechat.conversationlist;

import com.brivitra.clinical.securechat.conversation.FailedMessage;
import com.brivitra.clinical.securechat.conversation.FailedMessages;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.list.ListModelBase;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.LoadConversations;
import com.brivitra.clinical.securechat.services.ReloadConversations;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.AvailabilitySharedData;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.AvailabilitySubscriber;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConversationListModel
          extends ListModelBase<Conversation> {

    /**
     * Display order; positions in this list are the indices given to the listener and stored in
     * indexByColorKey.
     */
    private ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * The same conversations keyed by ID; in onLoaded its insertion order decides which copy of a
     * duplicated ID is kept.
     */
    private Map<String, Conversation> conversationsById = new LinkedHashMap<>();
    /**
     * Colour key to the list positions of conversations with at most two participants, so a change
     * for one contact refreshes only those rows. Positions go stale once the list is sorted or
     * shortened, which is why rebuildColorIndex runs at the end of onLoaded and onReloaded.
     */
    private Map<String, Set<Integer>> indexByColorKey = new HashMap<>();
    private boolean chatTurnedOff;

    private void rebuildColorIndex() {
        if (conversations == null) {
            return;
        }
        indexByColorKey.clear();

        for (int i = 0; i < conversations.size(); i++) {
            Conversation conversation = conversations.get(i);
            String colorKey = "";
            // Conversations with more than two participants are left out, so colour key
            // notifications only touch one-on-one rows.
            if (conversation.getParticipantCount() <= 2) {
                colorKey = conversation.getColorKey();
            }else {
                // skip group conversations
                continue;
            }

            Set<Integer> indices;
            if (indexByColorKey.containsKey(colorKey)) {
                indexByColorKey.get(colorKey).add(i);
            }else {
                indices = new HashSet<>();
                indices.add(i);
                indexByColorKey.put(colorKey, indices);
            }
        }
    }

    /**
     * Orders by lastActivityTime, so a conversation whose failed message is newer than its last
     * update sorts by that failed message.
     */
    private Comparator<Conversation> newerFirstComparator(final FailedMessages failedMessages) {
        return new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                // Example: aTime 2000 and bTime 1000 returns -1, placing a before b.
                long aTime = lastActivityTime(a, failedMessages);
                long bTime = lastActivityTime(b, failedMessages);

                // Return reverse ordering, so newer conversations come first.
                if (aTime > bTime) {
                    return -1;
                } else if (aTime < bTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * Adds only IDs not yet present, so the first source to supply an ID keeps it; a null source
     * is ignored.
     */
    private void putNewConversations(List<Conversation> source,
                                     Map<String, Conversation> destination) {

        if (source == null) {
            return;
        }

        for (Conversation c : source) {
            if (!destination.containsKey(c.getID())) {
                destination.put(c.getID(), c);
            }
        }
    }

    /**
     * Two nulls count as equal, exactly one null as different.
     */
    private static boolean datesEqual(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Two nulls mean no change; exactly one null, a different end time or a different status means
     * a change.
     */
    private boolean availabilityChanged(AvailabilityInfo i1, AvailabilityInfo i2) {
        if (i1 == null && i2 == null) {
            return false;
        } else if (i1 == null || i2 == null) {
            return true;
        } else {
            return !datesEqual(i1.getEndTime(), i2.getEndTime())
                || i1.getAvailabilityStatus() != i2.getAvailabilityStatus();
        }
    }

    /**
     * Asks for a full page on reset or when the list is empty, and a count of 0 otherwise; the
     * date range runs from the first to the last listed conversation's update time, both null when
     * no items are reported.
     */
    Command<LoadConversations.Request, LoadConversations.Response>
    buildLoadRequest(Connection connection, boolean forReset) {
        LoadConversations.Request request = new LoadConversations.Request();

        if (forReset || conversations.size() == 0) {
            // Get a full page of conversations when starting a list reload,
            // or when loading the initial set.
            request.setCount(getPageSize());
        } else {
            request.setCount(0);
        }
        request.setStartDateTime(firstUpdateTime());
        request.setEndDateTime(lastUpdateTime());

        return new Command<>(
            connection,
            "Epic.Mobile.SecureChat.LoadConversations",
            request,
            LoadConversations.Response.class);
    }

    /**
     * Converts the projected key back to a colour key before looking up rows; a key with no
     * indexed conversation notifies nothing.
     */
    void notifyColorKeyChanged(String projectedColorKey, AvailabilityInfo availabilityInfo) {

        String colorKey = ColorKeys.fromProjectedKey(projectedColorKey);
        Set<Integer> changedIndices = indicesForColorKey(colorKey);
        if (changedIndices != null) {
            for (int index : changedIndices) {
                getListener().onItemChanged(index);
            }
        }
    }

    void notifyItemsForColorKey(String colorKey) {
        Set<Integer> changedIndices = indicesForColorKey(colorKey);
        if (changedIndices != null) {
            for (int index : changedIndices) {
                getListener().onItemChanged(index);
            }
        }
    }

    private Set<Integer> indicesForColorKey(String colorKey) {
        return indexByColorKey.get(colorKey);
    }

    public void setChatTurnedOff(boolean chatTurnedOff) {
        this.chatTurnedOff = chatTurnedOff;
    }

    /**
     * Subscribes every non-group conversation with a non-blank user key; nothing happens unless
     * the settings carry an AvailabilitySharedData object.
     */
    void subscribeAvailability(EpicSettings settings, AvailabilitySubscriber contact) {
        if (conversations == null) {
            return;
        }

        if (settings == null) {
            return;
        }

        AvailabilitySharedData sharedData = settings.sharedObject(AvailabilitySharedData.class);
        if (sharedData == null) {
            return;
        }

        for (Conversation c : conversations) {
            if (c.isGroupConversation()) {
                continue;
            }
            String userKey = c.getUserKey();
            if (TextHelper.isEmpty(userKey, true)) {
                continue;
            }
            String iProjectedColorKey = ColorKeys.toProjectedKey(userKey);
            contact.subscribe(iProjectedColorKey);
        }
    }
    public void onLoaded(Command<LoadConversations.Request, LoadConversations.Response> c,
                            FailedMessages failedMessages,
                            EpicSettings settings, AvailabilitySubscriber contact) {
        ArrayList<Conversation> theNewConversations = c.getResponse().getTheNewConversations();
        List<Conversation> requestedConversations = c.getResponse().getConversations();
        // The response's flag replaces the current one; when it is on, the held list is cleared
        // before merging.
        chatTurnedOff = c.getResponse().getUserHasChatTurnedOff();

        if (chatTurnedOff) {
            resetConversations();
        }

        // Merge order decides which object survives for a duplicated ID: new conversations from
        // the response first, then those already held, then the requested page. The stable sort
        // below orders by activity and keeps this order only among equal times.
        conversationsById = new LinkedHashMap<>();
        putNewConversations(theNewConversations, conversationsById);
        // Keep the conversations already in memory.
        putNewConversations(conversations, conversationsById);
        putNewConversations(requestedConversations, conversationsById);

        conversations = new ArrayList<>(conversationsById.values());
        updateAvailability(conversations, settings, contact);
        Collections.sort(conversations, newerFirstComparator(failedMessages));

        // A page shorter than requested means there is nothing more to load. Example: count 20 and
        // 12 returned sets hasMoreItems to false; with a count of 0 the check can never pass.
        if (requestedConversations != null && requestedConversations.size() < c.getRequest().getCount()) {
            setHasMoreItems(false);
        }

        // Must run after the sort, because the index stores positions.
        rebuildColorIndex();

        if (getListener() != null) {
            getListener().onDataSetChanged();
        }
    }

    /**
     * Only conversations with at most two participants, no groups and a user key of type "EMP" are
     * subscribed and have their availability stored under the projected key.
     */
    private void updateAvailability(List<Conversation> conversations, EpicSettings settings, AvailabilitySubscriber contact) {
        if (conversations == null) {
            return;
        }

        if (settings == null) {
            return;
        }

        for (Conversation c : conversations) {
            if (c.getParticipantCount() <= 2 && c.getGroupCount() <= 0) {
                String userKey = c.getUserKey();
                if (TextHelper.isEmpty(userKey, true)) {
                    continue;
                }
                if ("EMP".equals(ColorKeys.userKeyType(userKey))) {
                    contact.subscribe(ColorKeys.toProjectedKey(userKey));
                    AvailabilityManager.saveAvailability(ColorKeys.toProjectedKey(userKey), c.getAvailabilityInfo(), settings);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Chat turned off hides every row while the list is kept.
        if (conversations == null || chatTurnedOff) {
            return 0;
        }
        return conversations.size();
    }

    /**
     * Sets hasMoreItems back to true so paging restarts; the removed count comes from getItemCount
     * before clearing, so it is 0 while chat is turned off.
     */
    public void resetConversations() {
        setHasMoreItems(true);
        int removedItems = getItemCount();
        conversations.clear();
        conversationsById.clear();
        indexByColorKey.clear();
        if (getListener() != null) {
            getListener().onItemRangeRemoved(0, removedItems);
        }
    }

    @Override
    public Conversation getItem(int i) {
        if (i < 0) {
            return null;
        }

        if (i >= this.conversations.size()) {
            return null;
        }

        if (chatTurnedOff) {
            return null;
        }
        return conversations.get(i);
    }

    Conversation getConversationAt(int index) {
        return getItem(index);
    }

    /** While chat is turned off the list shows no rows. */
    boolean isListCollapsed() {
        return chatTurnedOff;
    }

    public boolean isChatTurnedOff() {
        return chatTurnedOff;
    }

    private Conversation findById(Conversation find) {
        return conversationsById.get(find.getID());
    }

    /**
     * Searches with indexOf first, then retries with the object the map holds for the same ID; a
     * null from the map ends the retry with -1, as does chat turned off.
     */
    int indexOfConversation(Conversation find) {
        if (find == null) {
            return -1;
        }

        if (chatTurnedOff) {
            return -1;
        }
        int index = conversations.indexOf(find);
        if (index >= 0) {
            return index;
        } else {
            // Then try again, looking by ID.
            find = findById(find);
            return indexOfConversation(find);
        }
    }

    Conversation getConversationById(String id) {
        return conversationsById.get(id);
    }

    /**
     * Takes the last entry of the conversation's failed message list as its newest failure and
     * returns the later of that and the last update. Example: last update 1000 ms and failed
     * message 1500 ms gives 1500.
     */
    private long lastActivityTime(Conversation c, FailedMessages failedMessages) {

        List<FailedMessage> msgs = failedMessages.getFailedMessagesForConversation(c.getID());

        long messageTime = c.getLastUpdateTime().getTime();
        long failedMessageTime = 0;
        if (msgs != null && msgs.size() > 0) {
            failedMessageTime = msgs.get(msgs.size()-1).getTimestamp().getTime();
        }

        if (failedMessageTime > messageTime) {
            return failedMessageTime;
        }else {
            return messageTime;
        }
    }

    /**
     * The first and last positions bound the loaded range; null when no items are reported.
     */
    private Date firstUpdateTime() {
        if (getItemCount() > 0) {
            return conversations.get(0).getLastUpdateTime();
        } else {
            return null;
        }
    }

    private Date lastUpdateTime() {
        if (getItemCount() > 0) {
            return conversations.get(getItemCount() - 1).getLastUpdateTime();
        } else {
            return null;
        }
    }

    /**
     * Sends the IDs of every held conversation, in display order, so the response can carry
     * updates and removals for them.
     */
    Command<ReloadConversations.Request, ReloadConversations.Response>
    buildReloadRequest(Connection connection) {
        ReloadConversations.Request request = new ReloadConversations.Request();

        ArrayList<String> conversationIDs = new ArrayList<>();
        for (Conversation c : conversations) {
            conversationIDs.add(c.getID());
        }
        request.setConversationIDs(conversationIDs);

        return new Command<>(
            connection,
            "Epic.Mobile.SecureChat.ReloadConversations",
            request,
            ReloadConversations.Response.class);
    }

    /**
     * Each update changes the matching conversation in place and refreshes its row only if a field
     * actually changed; IDs no longer held are skipped.
     */
    public void onReloaded(Command<ReloadConversations.Request, ReloadConversations.Response> c,
        EpicSettings settings) {

        for (ReloadConversations.UpdatedConversation uc : c.getResponse().getUpdates()) {
            Conversation conversationToUpdate = getConversationById(uc.getConversationID());
            if (conversationToUpdate == null) {
                continue;
            }
            boolean modified = false;
            // Patient info is replaced only when the held value is not null.
            if (conversationToUpdate.getPatientInfo() != null) {
                if (!conversationToUpdate.getPatientInfo().equals(uc.getPatientInfo())) {
                    conversationToUpdate.setPatientInfo(uc.getPatientInfo());
                    modified = true;
                }
            }
            if (conversationToUpdate.getReadReceiptCount() != uc.getReadReceiptCount()) {
                conversationToUpdate.setReadReceiptCount(uc.getReadReceiptCount());
                modified = true;
            }

            // update unread only for servers at version 8.5 or later
            if (settings.getServerInfo().versionIsAtLeast("8.5")) {
                if (conversationToUpdate.getUnreadCount() != uc.getUnreadCount()) {
                    conversationToUpdate.setUnreadCount(uc.getUnreadCount());
                    modified = true;
                }
            }

            if (conversationToUpdate.getSeenByAll() != uc.getSeenByAll()) {
                conversationToUpdate.setSeenByAll(uc.getSeenByAll());
                modified = true;
            }

            AvailabilityInfo existingAvailabilityInfo = conversationToUpdate.getAvailabilityInfo();
            AvailabilityInfo newAvailabilityInfo = uc.getAvailabilityInfo();
            // A changed availability is saved under the projected user key as well as stored on
            // the conversation.
            if (availabilityChanged(existingAvailabilityInfo, newAvailabilityInfo)) {
                AvailabilityManager.saveAvailability(ColorKeys.toProjectedKey(conversationToUpdate.getUserKey()), uc.getAvailabilityInfo(), settings);
                conversationToUpdate.setAvailabilityInfo(uc.getAvailabilityInfo());
                modified = true;
            }

            if (modified) {
                int conversationToUpdateIndex = indexOfConversation(conversationToUpdate);
                getListener().onItemChanged(conversationToUpdateIndex);
            }
        }

        if (c.getResponse().getConversationsToRemove() != null) {
            for (String cID : c.getResponse().getConversationsToRemove()) {
                Conversation conversationToRemove = getConversationById(cID);
                // The position is looked up anew for each removal, so earlier removals that shift
                // the list do not misplace later ones; IDs not found are skipped.
                int conversationToRemoveIndex = indexOfConversation(conversationToRemove);
                if (conversationToRemoveIndex < 0) {
                    continue;
                }

                conversations.remove(conversationToRemoveIndex);
                conversationsById.remove(cID);
                getListener().onItemRemoved(conversationToRemoveIndex);
            }
        }

        // Removals shifted positions, so the colour index is rebuilt.
        rebuildColorIndex();
    }
}
