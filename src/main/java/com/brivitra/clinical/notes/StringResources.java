/*
 * Strings of the notes screens.
 */
package com.brivitra.clinical.notes;

import com.brivitra.rover.R;

public final class StringResources {
    public static final int noteStatusSigned = R.string.noteStatusSigned;
    public static final int noteStatusPended = R.string.noteStatusPended;
    public static final int noteStatusShared = R.string.noteStatusShared;
    public static final int noteStatusSignedClosed = R.string.noteStatusSignedClosed;
    public static final int noteStatusOffline = R.string.noteStatusOffline;
    public static final int today = R.string.today;
    public static final int notesListTitle = R.string.notesListTitle;
    public static final int notesEmpty = R.string.notesEmpty;
    public static final int incompleteNotesHeader = R.string.incompleteNotesHeader;
    public static final int signedNotesHeader = R.string.signedNotesHeader;
    public static final int offlineNotesHeader = R.string.offlineNotesHeader;

    private StringResources() {
    }
}
