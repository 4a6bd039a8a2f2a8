/*
 * Strings of the notes screens.
 */
package com.brivitra.clinical.notes;

import com.brivitra.rover.R;

/**
 * Holds string resource ids as int constants under the names the notes code uses, so callers read
 * them from here instead of from R. NotesSectionAdapter passes some of them to getString, and
 * NotesNavigationDetails returns notesTitle as its title.
 */
public final class StringResources {
    /**
     * These are the labels of a note's status, one resource per status.
     */
    public static final int noteStatusSigned = R.string.noteStatusSigned;
    public static final int noteStatusPended = R.string.noteStatusPended;
    public static final int noteStatusShared = R.string.noteStatusShared;
    public static final int noteStatusSignedClosed = R.string.noteStatusSignedClosed;
    public static final int noteStatusOffline = R.string.noteStatusOffline;
    public static final int today = R.string.today;
    /**
     * These are the list title, the empty-list text and the three section headers.
     * NotesSectionAdapter picks the header by ListType and uses the offline header for any type
     * that is neither incomplete nor signed.
     */
    public static final int notesListTitle = R.string.notesListTitle;
    public static final int notesEmpty = R.string.notesEmpty;
    public static final int incompleteNotesHeader = R.string.incompleteNotesHeader;
    public static final int signedNotesHeader = R.string.signedNotesHeader;
    public static final int offlineNotesHeader = R.string.offlineNotesHeader;
    /**
     * button_cancel and cancel are separate resources, and so are button_ok and ok, so changing
     * one label leaves its twin as it was.
     */
    public static final int button_cancel = R.string.button_cancel;
    public static final int button_ok = R.string.button_ok;
    public static final int button_sign = R.string.button_sign;
    public static final int button_sign_close_encounter = R.string.button_sign_close_encounter;
    public static final int cancel = R.string.cancel;
    public static final int date_of_service_picker_title = R.string.date_of_service_picker_title;
    public static final int discard = R.string.discard;
    public static final int discard_changes_message = R.string.discard_changes_message;
    public static final int discard_new_note_message = R.string.discard_new_note_message;
    public static final int discard_title = R.string.discard_title;
    public static final int error_title = R.string.error_title;
    /**
     * These are the labels of the notes list's filters, one per field a note can be filtered by.
     */
    public static final int filterAuthorName = R.string.filterAuthorName;
    public static final int filterAuthorType = R.string.filterAuthorType;
    public static final int filterEncounterType = R.string.filterEncounterType;
    public static final int filterNoteType = R.string.filterNoteType;
    public static final int filterService = R.string.filterService;
    public static final int filterStatus = R.string.filterStatus;
    /**
     * These are the titles and messages for a date of service that lies in the future or was not
     * chosen.
     */
    public static final int future_date_message = R.string.future_date_message;
    public static final int future_date_not_allowed = R.string.future_date_not_allowed;
    public static final int future_date_title = R.string.future_date_title;
    public static final int locking_error_title = R.string.locking_error_title;
    public static final int no_date_selected = R.string.no_date_selected;
    public static final int no_encounter_title = R.string.no_encounter_title;
    public static final int noteNotAvailable = R.string.noteNotAvailable;
    public static final int noteReportTitle = R.string.noteReportTitle;
    public static final int note_actions_missing = R.string.note_actions_missing;
    public static final int note_details_title = R.string.note_details_title;
    public static final int note_entry_title = R.string.note_entry_title;
    public static final int note_settings_missing = R.string.note_settings_missing;
    public static final int note_type_missing = R.string.note_type_missing;
    /**
     * NotesNavigationDetails.getTitleResId returns this id as the notes page's title.
     */
    public static final int notesTitle = R.string.notesTitle;
    public static final int ok = R.string.ok;
    public static final int save_error_title = R.string.save_error_title;
    public static final int sensitive_note_message = R.string.sensitive_note_message;
    public static final int service_placeholder = R.string.service_placeholder;
    public static final int signing_error_title = R.string.signing_error_title;
    public static final int use_current_date = R.string.use_current_date;
    public static final int use_default_date = R.string.use_default_date;

    /**
     * The private constructor means the class is never instantiated; only its constants are read.
     */
    private StringResources() {
    }
}
