/*
 * A loaded message that can be replied to or forwarded: the composer reads it to fill the reply
 * (its subject, its sender as the reply's recipient, its body and time as the original message).
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import com.brivitra.inbasket.model.MessageItem;

public interface ComposableMessage extends MessageItem {
    boolean hasResponsibleEntity();

    String getSenderID();

    String getSenderName();

    String getBody();

    String getTime();
}
