/*
 * What a reply, reply-all or forward command carries to the composer: the message it answers and
 * whether its folder works with responsibility.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import java.io.Serializable;

public class ComposeMessageParameters implements Serializable {
    private final ComposableMessage message;
    private final boolean responsibilityEnabled;

    public ComposeMessageParameters(ComposableMessage message, boolean responsibilityEnabled) {
        this.message = message;
        this.responsibilityEnabled = responsibilityEnabled;
    }

    public ComposableMessage getMessage() {
        return message;
    }

    public boolean isResponsibilityEnabled() {
        return responsibilityEnabled;
    }

    /** A message is sent as sensitive only when the answered one is; nothing marks it so yet. */
    public boolean isSensitive() {
        return false;
    }
}
