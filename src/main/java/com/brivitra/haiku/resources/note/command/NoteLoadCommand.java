/*
 * Loads a patient encounter's note (NoteIdentifier) with its settings, and saves it: the note is
 * sent with its SaveAction (the chosen action's sign type: sign, pend, share or sign and close the
 * encounter). A refused save comes back as a SaveNoteError of the reply's ErrorType. A new note,
 * put through a client of every NoteIdentifier, is saved under the identifier of its unique key.
 */
package com.brivitra.haiku.resources.note.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.note.NoteSettings;
import com.brivitra.haiku.resources.note.entity.Note;
import com.brivitra.haiku.resources.note.entity.NoteEntity;
import com.brivitra.haiku.resources.note.identifier.NoteIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

/**
 * The annotation names NoteIdentifier as the identifier type this command answers for, matching
 * the first type argument of HaikuCommand.
 */
@IdentifierType({NoteIdentifier.class})
public class NoteLoadCommand extends HaikuCommand<NoteIdentifier, NoteEntity> {
    // These are the web API command names handed to callWebApi: get sends COMMAND_NAME and save
    // sends SAVE_COMMAND_NAME.
    public static final String COMMAND_NAME = "Epic.Mobile.Notes.GetNote";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.Notes.SaveNote";

    @Override
    public Task<NoteEntity> get(final NoteIdentifier id) {
        return getClient().<Request, Response>callWebApi(COMMAND_NAME, new Request(id), Response.class)
                .continueWith(new Function<Response, NoteEntity>() {
                    @Override
                    public NoteEntity apply(Response response) {
                        NoteEntity entity = new NoteEntity();
                        entity.note = response.Note;
                        // A reply without settings gets an empty NoteSettings, so readers of
                        // entity.settings need no null check.
                        entity.settings = response.Settings != null ? response.Settings : new NoteSettings();
                        // The encounter is copied, so the entity does not hold the identifier's
                        // own EncounterIdentifier object.
                        entity.encounter = id.Encounter.copy();
                        entity.noteUniqueKey = id.UniqueKey;
                        return entity;
                    }
                });
    }

    @Override
    public Task<MultiResponseMessage> save(final NoteIdentifier id, ResourceContent<NoteEntity> content) {
        final NoteEntity entity = content.getEntity();
        SaveRequest request = new SaveRequest();
        request.PatientID = id.Encounter.PatientIdentifier.PatientID;
        request.PatientDAT = id.Encounter.EncounterDAT;
        request.NoteUniqueKey = entity.noteUniqueKey;
        request.Note = entity.note;
        // The task is completed by hand in the callback, because a reply that arrives without a
        // transport error can still be a refusal.
        final Task<MultiResponseMessage> saved = new Task<>();
        getClient().<SaveRequest, SaveResponse>callWebApi(SAVE_COMMAND_NAME, request, SaveResponse.class)
                .whenDone(new Task.Callback<SaveResponse>() {
                    @Override
                    public void done(SaveResponse response, ResourceError error) {
                        // The transport error is checked first, and in that case response is not
                        // read.
                        if (error != null) {
                            saved.setError(error);
                        } else if (response.ErrorType != null) {
                            saved.setError(new SaveNoteError(response.ErrorType, response.ErrorMessage));
                        } else {
                            // The reply's note replaces the note only on the copy. If the reply
                            // has no note, the note that was sent is kept.
                            NoteEntity result = (NoteEntity) entity.copy();
                            if (response.Note != null) {
                                result.note = response.Note;
                            }
                            // The cache update is filed under the id that save was called with,
                            // not under identify(result).
                            saved.setResult(new MultiResponseMessage(id, CacheMessages.update(id, makeContent(result))));
                        }
                    }
                });
        // This task is returned before the callback has run, so callers must wait on it.
        return saved;
    }

    @Override
    public NoteIdentifier identify(NoteEntity entity) {
        return new NoteIdentifier(entity.note.HnoID, entity.note.HnoDAT, entity.encounter.PatientIdentifier.PatientID,
                entity.encounter.EncounterDAT, entity.noteUniqueKey);
    }

    // This is the body for COMMAND_NAME. Every field is copied from the identifier, and for a new
    // note HnoID and HnoDAT may be null.
    public static final class Request {
        public String PatientID;
        public String PatientDAT;
        public String HnoID;
        public String HnoDAT;

        Request(NoteIdentifier id) {
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            PatientDAT = id.Encounter.EncounterDAT;
            HnoID = id.HnoID;
            HnoDAT = id.HnoDAT;
        }
    }

    // Settings may be absent; get substitutes an empty NoteSettings.
    public static final class Response {
        public Note Note;
        public NoteSettings Settings;
    }

    // Unlike Request, this carries the unique key and the whole note rather than HnoID and HnoDAT.
    public static final class SaveRequest {
        public String PatientID;
        public String PatientDAT;
        public String NoteUniqueKey;
        public Note Note;
    }

    // A non-null ErrorType means the save was refused, and ErrorMessage goes into the
    // SaveNoteError. Note is optional.
    public static final class SaveResponse {
        public Note Note;
        public SaveNoteError.ErrorType ErrorType;
        public String ErrorMessage;
    }
}
