/*
 * Reads a note summary's field by the name the notes list filters on (AuthorName, AuthorType,
 * EncounterType, NoteType, Status, Service); another name reads null.
 */
package com.brivitra.haiku.resources.note.command;

import com.brivitra.haiku.resources.note.entity.NoteSummary;

public final class NoteSummaryFields {
    private NoteSummaryFields() {
    }

    public static String getFieldValue(NoteSummary summary, String fieldName) {
        switch (fieldName) {
            case "AuthorName": return summary.AuthorName;
            case "AuthorType": return summary.AuthorType;
            case "EncounterType": return summary.EncounterType;
            case "NoteType": return summary.NoteTypeTitle;
            case "Status": return summary.Status;
            case "Service": return summary.Service;
            default: return null;
        }
    }
}
