/*
 * Who is typing into a conversation, by user key and when they started, kept across the screen's
 * recreation in a fragment without a view (attach finds it or adds it under the tag). A typist
 * counts for TYPING_TIMEOUT_MS after their last keystroke.
 */
package com.brivitra.clinical.securechat.typing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TypingUserManager extends Fragment {
    private static final long TYPING_TIMEOUT_MS = 10000;
    private final HashMap<String, Long> typingUsers = new HashMap<>();

    public static TypingUserManager attach(FragmentManager manager, String tag) {
        TypingUserManager typing = (TypingUserManager) manager.findFragmentByTag(tag);
        if (typing == null) {
            typing = new TypingUserManager();
            manager.beginTransaction().add(typing, tag).commitAllowingStateLoss();
        }
        return typing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void onUserTyping(String userKey) {
        typingUsers.put(userKey, System.currentTimeMillis());
    }

    public boolean hasTypingUsers() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> it = typingUsers.entrySet().iterator(); it.hasNext(); ) {
            if (now - it.next().getValue() > TYPING_TIMEOUT_MS) {
                it.remove();
            }
        }
        return !typingUsers.isEmpty();
    }
}
