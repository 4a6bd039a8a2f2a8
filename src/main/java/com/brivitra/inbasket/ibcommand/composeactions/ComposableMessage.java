/*
 * A loaded message that can be replied to or forwarded: the composer reads it to fill the reply.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import com.brivitra.inbasket.model.MessageItem;

public interface ComposableMessage extends MessageItem {
    boolean hasResponsibleEntity();
}
