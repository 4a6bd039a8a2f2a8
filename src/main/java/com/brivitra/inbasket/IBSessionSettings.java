/*
 * In-basket state kept for the signed-in session: the message types whose disabled commands the
 * user has already been told about, so that notice shows once per type.
 */
package com.brivitra.inbasket;

import com.brivitra.inbasket.folders.MessageTypeInfo;

import java.util.HashSet;
import java.util.Set;

public class IBSessionSettings {
    public final Set<MessageTypeInfo> hasShownDisabledCommands = new HashSet<>();
}
