/*
 * Hears that the user chose a note in the notes list (NotesHostFragment opens it).
 */
package com.brivitra.clinical.notes.list;

import com.brivitra.haiku.resources.note.entity.NoteSummary;

import solberen.summary.lists.sections.types.ListType;

public interface NoteSelectionListener {
    void onNoteSelected(ListType type, NoteSummary noteSummary);
}
