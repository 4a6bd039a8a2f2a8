/*
 * A host that pages send messages (links) to, and that opens pending admins handed to it by a
 * deep link.
 */
package com.brivitra.clinical.mar;

public interface MessageCallbackHolder extends MessageCallback {

    /**
     * Presents the pending admins a deep link named, unless they need nothing more.
     */
    void handleDeepLinkedPendingAdmins();
}
