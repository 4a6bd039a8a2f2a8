/*
 * The loaded in-basket: the folders with their counts, settings and commands (as FolderSummaryHolder
 * builds them from the folder summaries, current or legacy), found by message type.
 */
package com.brivitra.inbasket;

import android.content.Context;

import com.brivitra.inbasket.folders.MessageTypeInfo;
import com.brivitra.inbasket.model.LoadFolderSummaries;
import com.brivitra.inbasket.model.LoadLegacyIBFolderSummaries;
import com.brivitra.util.CapabilityProvider;

public class InBasketResponse extends FolderSummaryHolder {

    public InBasketResponse(Context context, CapabilityProvider capabilityProvider, LoadFolderSummaries.Response response) {
        super(context, capabilityProvider, response);
    }

    public InBasketResponse(Context context, CapabilityProvider capabilityProvider, LoadLegacyIBFolderSummaries.Response response) {
        super(context, capabilityProvider, response);
    }

    /** The folder of the message type with this ID, or null when the in-basket has none. */
    public MessageFolder getFolder(String messageTypeId) {
        for (MessageFolder folder : getFolderSummaries()) {
            if (folder.getMessageType().equals(messageTypeId)) {
                return folder;
            }
        }
        return null;
    }

    public MessageFolder getFolder(MessageTypeInfo messageType) {
        return messageType == null ? null : getFolder(messageType.getID());
    }

    /** Deferred messages are listed when the server's summary settings say so. */
    public boolean shouldShowDeferred() {
        return getFolderSettings() != null && getFolderSettings().getShowDeferred();
    }

    /** The longest subject a composed message may have: the server's summary setting. */
    public int getMaxSubjectLength() {
        return getFolderSettings() != null ? getFolderSettings().getMaxSubjectLength() : LoadFolderSummaries.FolderSummarySettings.DEFAULT_MAX_SUBJECT_LENGTH;
    }
}
