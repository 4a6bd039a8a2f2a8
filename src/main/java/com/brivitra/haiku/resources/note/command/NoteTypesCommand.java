/*
 * Loads the settings for a new note in a patient encounter (NewNoteSettingsIdentifier): the note
 * types and services to choose from, the defaults and the note's unique key.
 */
package com.brivitra.haiku.resources.note.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.note.NoteSettings;
import com.brivitra.haiku.resources.note.identifier.NewNoteSettingsIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({NewNoteSettingsIdentifier.class})
public class NoteTypesCommand extends HaikuCommand<NewNoteSettingsIdentifier, NoteSettings> {
    public static final String COMMAND_NAME = "Epic.Mobile.Notes.GetNewNoteSettings";

    @Override
    public Task<NoteSettings> get(NewNoteSettingsIdentifier id) {
        return getClient().callWebApi(COMMAND_NAME, new Request(id), NoteSettings.class);
    }

    public static final class Request {
        public String PatientID;
        public String PatientDAT;
        public String NoteType;

        Request(NewNoteSettingsIdentifier id) {
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            PatientDAT = id.Encounter.EncounterDAT;
            NoteType = id.NoteType;
        }
    }
}
