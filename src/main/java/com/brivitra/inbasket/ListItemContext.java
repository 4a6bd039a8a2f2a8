/*
 * What a message list's rows show beyond the message itself: whether the folder tracks
 * responsibility (and so pool messages' baton holders), whether overdue messages are highlighted,
 * and the texts rows fall back to. MessageListAdapter builds it from the list's settings.
 */
package com.brivitra.inbasket;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.communication.model.HaikuCapability;

public class ListItemContext {
    private final EpicSettings settings;
    private final boolean responsibilityEnabled;
    private final boolean showOverdue;

    public ListItemContext(EpicSettings settings, boolean responsibilityEnabled, boolean showOverdue) {
        this.settings = settings;
        this.responsibilityEnabled = responsibilityEnabled;
        this.showOverdue = showOverdue;
    }

    /** The folder tracks who is responsible for each message. */
    public boolean isResponsibleFolder() {
        return responsibilityEnabled;
    }

    /** Pool messages show who holds them (the baton holder) when the folder tracks responsibility. */
    public boolean showsTrackedPoolMessages() {
        return responsibilityEnabled;
    }

    public boolean showOverdueIndicators() {
        return showOverdue;
    }

    /**
     * Rows show the message preview when the server sends the updated summaries (the capability
     * that switches the patient medical advice folder to the new list), else the legacy snippet.
     */
    public boolean showsMessagePreview() {
        return settings != null && settings.getServerInfo() != null
                && settings.getServerInfo().hasCapability(HaikuCapability.IB_PT_MED_UPDATED_REPORT);
    }

    public int getSenderFormatRes() {
        return R.string.ib_list_sender_format;
    }

    public int getResponsibleFormatRes() {
        return R.string.ib_list_responsible_format;
    }

    public int getUnassignedNameRes() {
        return R.string.ib_list_unassigned_name;
    }

    public int getUnknownPatientRes() {
        return R.string.ib_list_unknown_patient;
    }
}
