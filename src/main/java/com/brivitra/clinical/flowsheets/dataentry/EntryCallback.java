package com.brivitra.clinical.flowsheets.dataentry;

/**
 * Callback for observing entries.
 */
public interface EntryCallback {

    /**
     * Called when an entry was saved.
     */
    void onEntrySaved(String takenInstant, String value, String comments);

    /**
     * Specifies that the entered value has to be deleted.
     */
    void onEntryRemoved(int popupResult);

    /**
     * Specifies that the entry action was cancelled.
     */
    void onEntryCancelled();

}
