/*
 * Base for folder definitions. Types compare equal by ID. Unless a subclass overrides them, it
 * supplies InBasketHostFragment as the host fragment and a null capability, which means no
 * capability gate.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketHostFragment;

import java.io.Serializable;

public abstract class AbstractMessageType implements MessageTypeInfo, Serializable {

    @Override
    public Class<? extends InBasketHostFragment> getMessageHostFragmentClass() {
        return InBasketHostFragment.class;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MessageTypeInfo)) {
            return false;
        }

        MessageTypeInfo type = (MessageTypeInfo) obj;
        // Matches any MessageTypeInfo with the same ID, including a MessageType2 constant. getID
        // must not return null.
        return this.getID().equals(type.getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return null;
    }
}
