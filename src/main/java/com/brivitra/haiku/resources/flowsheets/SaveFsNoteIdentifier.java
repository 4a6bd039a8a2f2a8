/*
 * Names the filing of the named wound note.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

/**
 * Names the filing of one wound note by wrapping its FsNoteIdentifier. The URI is the note's URI
 * plus "/save", and the note's URI ends in the hash of its rows, so the rows shape the save URI
 * too.
 */
public final class SaveFsNoteIdentifier extends Identifier
{
    public final FsNoteIdentifier noteIdentifier;

    public SaveFsNoteIdentifier(FsNoteIdentifier noteIdentifier)
    {
        super(noteIdentifier);
        this.noteIdentifier = noteIdentifier;
    }

    @Override
    public String getURI()
    {
        return noteIdentifier.getURI() + "/save";
    }

    @Override
    public SaveFsNoteIdentifier copy()
    {
        return new SaveFsNoteIdentifier(noteIdentifier.copy());
    }
}
