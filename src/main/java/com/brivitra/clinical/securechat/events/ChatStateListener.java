/*
 * Told when the chat's state needs the shown list loaded again (the push session came back).
 */
package com.brivitra.clinical.securechat.events;

public interface ChatStateListener {
    void onRefreshRequested();
}
