/*
 * Callback that delivers one message string to its listener.
 */
package com.brivitra.clinical.mar;

public interface MessageCallback {
    void onMessage(String message);
}
