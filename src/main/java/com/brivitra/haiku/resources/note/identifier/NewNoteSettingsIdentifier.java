/*
 * Names the settings for writing a new note in a patient encounter (its types, services and
 * defaults), optionally for one note type.
 */
package com.brivitra.haiku.resources.note.identifier;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class NewNoteSettingsIdentifier extends Identifier {
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;
    public final String NoteType;

    /**
     * The constructor is private, so instances are made only through newInstance.
     */
    private NewNoteSettingsIdentifier(String patientID, String patientDAT, String noteType) {
        super(patientID, patientDAT, noteType);
        Encounter = new EncounterIdentifier(patientID, patientDAT);
        NoteType = noteType;
    }

    public static NewNoteSettingsIdentifier newInstance(String patientID, String patientDAT, String noteType) {
        return new NewNoteSettingsIdentifier(patientID, patientDAT, noteType);
    }

    @Override
    public String getURI() {
        // A null NoteType is concatenated as the text "null", giving the encounter URI plus
        // "/notes/newsettings/null".
        return Encounter.getURI() + "/notes/newsettings/" + NoteType;
    }

    @Override
    public NewNoteSettingsIdentifier copy() {
        // The copy goes through newInstance with the encounter's patient ID and DAT, so it gets
        // its own EncounterIdentifier.
        return newInstance(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT, NoteType);
    }
}
