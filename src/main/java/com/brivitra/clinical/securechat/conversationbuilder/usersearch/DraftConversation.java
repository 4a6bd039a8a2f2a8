/*
 * A conversation not created yet: the recipients the builder has chosen so far (kept in the
 * ConversationCache while the builder is open).
 */
package com.brivitra.clinical.securechat.conversationbuilder.usersearch;

import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.util.Collection;
import java.util.HashMap;

public class DraftConversation {
    private final Recipients recipients;

    public DraftConversation(Collection<ChatUser> chosen) {
        recipients = new Recipients(chosen);
    }

    public Recipients getRecipients() {
        return recipients;
    }

    public static class Recipients {
        private final Collection<ChatUser> chosen;

        Recipients(Collection<ChatUser> chosen) {
            this.chosen = chosen;
        }

        /** Employees go to the users, every other kind of key (a group's) to the groups. */
        public void fillUserAndGroupMaps(HashMap<String, ChatUser> users, HashMap<String, ChatUser> groups) {
            for (ChatUser user : chosen) {
                ("EMP".equals(ColorKeys.getType(user.getKey())) ? users : groups).put(user.getKey(), user);
            }
        }
    }
}
