/*
 * What the notes list's rows ask of the list: the next page of signed notes, or the incomplete
 * notes again.
 */
package com.brivitra.clinical.notes.list;

public interface NotesAdapterListener {
    void loadMoreSignedNotes();

    void refreshIncompleteNotes();
}
