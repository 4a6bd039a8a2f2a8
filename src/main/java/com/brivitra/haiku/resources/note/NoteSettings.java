/*
 * The server's settings for writing a note in an encounter: the note types and services the user
 * may choose and their defaults, which fields show or are required, the encounter a new note
 * created (and its description), the note's unique key, or the reason no note can be written.
 */
package com.brivitra.haiku.resources.note;

import com.brivitra.haiku.resources.common.entity.Encounter;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

public final class NoteSettings extends Entity {
    public String ErrorReason;
    public NoteType[] AvailableNoteTypes;
    public String DefaultNoteType;
    public boolean CanEditDefaultNoteType;
    public GenericCategoryEntity[] AvailableServices;
    public GenericCategoryEntity DefaultService;
    public boolean IsServiceFieldEnabled;
    public boolean IsServiceFieldRequired;
    public boolean IsDatePickerEnabled;
    public Encounter CreatedEncounter;
    public String EncounterDescription;
    public String NoteUniqueKey;
}
