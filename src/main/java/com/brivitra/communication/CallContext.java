/*
 * An owner that commands run for: each command begun for it joins its CommandCollection, so the
 * owner can cancel all of them at once (for example when its screen pauses or is cleared).
 */
package com.brivitra.communication;

public interface CallContext extends InvocableObject {
    CommandCollection getCommandCollection();
}
