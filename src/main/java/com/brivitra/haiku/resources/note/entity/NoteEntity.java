/*
 * Pairs a Note with its encounter, note settings and save context, and builds the entity for a new
 * note from loaded settings. entityForNewNote returns a null note when the settings carry an
 * error. Otherwise it builds a blank note whose type is the default type, or else the first
 * available one. Equality and hashing consider only the note and the encounter.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.haiku.resources.note.NoteSettings;
import com.brivitra.haiku.resources.note.NoteType;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

import java.io.Serializable;

public final class NoteEntity extends Entity implements Serializable
{
    public String noteUniqueKey;

    public Note note;

    @Index(IndexType.Encounter)
    public EncounterIdentifier encounter;

    public int saveContext;

    public NoteSettings settings;


    /**
     * settings and its AvailableNoteTypes must be non-null. noteUniqueKey and saveContext stay at
     * their defaults. patientID and deptID only go into the encounter identifier.
     */
    public static NoteEntity entityForNewNote(final String patientID, final String deptID, final String csn, final NoteSettings settings)
    {
        final EncounterIdentifier encounter = new EncounterIdentifier(patientID, deptID);

        Note note;
        // A non-empty ErrorReason gives an entity whose note is null. An empty string counts as no
        // error.
        if (settings.ErrorReason != null && settings.ErrorReason.length() > 0)
        {
            //error case from loading note settings
            note = null;
        }
        else
        {
            //create new note from settings
            note = new Note();
            note.Body = new String("");

            //loop to find out the default note type and set it
            for (final NoteType type : settings.AvailableNoteTypes)
            {
                // The loop has no break, so if several types match DefaultNoteType the last one
                // wins. Sensitive takes that type's default.
                if (type.Type.Value.equals(settings.DefaultNoteType))
                {
                    note.NoteType = (NoteType) type.copy();
                    note.Sensitive = type.SensitiveByDefault;
                }
            }

            //if there is no default set, take the first one - if possible
            if (note.NoteType == null && settings.AvailableNoteTypes.length > 0)
            {
                note.NoteType = (NoteType) settings.AvailableNoteTypes[0].copy();
                note.Sensitive = note.NoteType.SensitiveByDefault;
            }

            note.CaseID = csn;
        }

        final NoteEntity entity = new NoteEntity();
        entity.note = note;
        entity.settings = settings;
        entity.encounter = encounter;
        return entity;
    }

    /**
     * Ignores settings, saveContext and noteUniqueKey, so two entities with equal notes and the
     * same encounter are equal whatever their settings.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final NoteEntity that = (NoteEntity) obj;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        final Identifier thisEncounter = encounter;
        if (thisEncounter != null ? !thisEncounter.equals(that.encounter) : that.encounter != null) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = note != null ? note.hashCode() : 0;
        final Identifier thisEncounter = encounter;
        result = 31 * result + (thisEncounter != null ? thisEncounter.hashCode() : 0);
        return result;
    }
}
