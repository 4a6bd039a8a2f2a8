/*
 * Result codes for a lookup of a user's notes, each with a fixed integer from getValue; the codes
 * have gaps (0–2, 10–13, 100), so a value is not the constant's ordinal.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.util.ValueHolder;

public enum EDMyNoteResult implements ValueHolder<Integer>
{
    None(0),
    FoundNotes(1),
    CreateNew(2),

    Failed(10),
    AccessDenied(11),

    CreateNewWithAutoSavedNote(12),
    FoundNotesWithAutoSavedNote(13),

    CustomError(100);

    private final int _value;

    EDMyNoteResult(final int value)
    {
        _value = value;
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
