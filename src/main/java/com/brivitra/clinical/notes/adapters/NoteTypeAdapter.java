/*
 * The note types to choose from in a spinner, each shown by its type's title.
 */
package com.brivitra.clinical.notes.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brivitra.haiku.resources.note.NoteType;

public class NoteTypeAdapter extends ArrayAdapter<NoteType> {
    public NoteTypeAdapter(Context context, int resource, int textViewResourceId, NoteType[] noteTypes) {
        super(context, resource, textViewResourceId, noteTypes);
    }
}
