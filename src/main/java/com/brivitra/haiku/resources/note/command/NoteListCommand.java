/*
 * Loads a page of a patient encounter's signed notes (SignedNotesIdentifier) from the server;
 * Incomplete loads its incomplete notes (IncompleteNotesIdentifier).
 */
package com.brivitra.haiku.resources.note.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.note.entity.IncompleteNotes;
import com.brivitra.haiku.resources.note.entity.SignedNotes;
import com.brivitra.haiku.resources.note.identifier.IncompleteNotesIdentifier;
import com.brivitra.haiku.resources.note.identifier.SignedNotesIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

/**
 * The outer class answers only SignedNotesIdentifier. Incomplete notes go to the nested Incomplete
 * command, which is registered for its own identifier type.
 */
@IdentifierType({SignedNotesIdentifier.class})
public class NoteListCommand extends HaikuCommand<SignedNotesIdentifier, SignedNotes> {
    public static final String SIGNED_COMMAND_NAME = "Epic.Mobile.Notes.GetSignedNotes";

    @Override
    public Task<SignedNotes> get(SignedNotesIdentifier id) {
        // The Request constructor copies everything it needs from the identifier, so this method
        // only picks the command name and the result type.
        return getClient().callWebApi(SIGNED_COMMAND_NAME, new Request(id), SignedNotes.class);
    }

    // Offset and Count are passed through from the identifier without checks. Any paging of the
    // signed notes is left to the identifier's values and the server.
    public static final class Request {
        public String PatientID;
        public String PatientDAT;
        public String DepartmentID;
        public int Offset;
        public int Count;

        /**
         * The constructor is package-private, so requests are built only within this package, here
         * by get().
         */
        Request(SignedNotesIdentifier id) {
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            // PatientDAT carries the encounter DAT from the identifier's EncounterIdentifier,
            // despite the field's name.
            PatientDAT = id.Encounter.EncounterDAT;
            DepartmentID = id.DepartmentID;
            Offset = id.Offset;
            Count = id.Count;
        }
    }

    // Incomplete is a static nested command with no state shared with the outer class. It gets its
    // own client through HaikuCommand and calls a different command name.
    @IdentifierType({IncompleteNotesIdentifier.class})
    public static class Incomplete extends HaikuCommand<IncompleteNotesIdentifier, IncompleteNotes> {
        public static final String COMMAND_NAME = "Epic.Mobile.Notes.GetIncompleteNotes";

        @Override
        public Task<IncompleteNotes> get(IncompleteNotesIdentifier id) {
            // Its request is built by IncompleteRequest, which carries flags instead of paging
            // values.
            return getClient().callWebApi(COMMAND_NAME, new IncompleteRequest(id), IncompleteNotes.class);
        }
    }

    // IncompleteRequest sits beside Request in the outer class, yet only Incomplete constructs it.
    // Its constructor is also package-private.
    public static final class IncompleteRequest {
        public String PatientID;
        public String PatientDAT;
        public String DepartmentID;
        public boolean IncludeShared;
        public boolean Reload;
        public boolean IncludeCosign;

        IncompleteRequest(IncompleteNotesIdentifier id) {
            // Patient id, encounter DAT and department are filled the same way as in Request, so
            // both lists address the same encounter for a given patient and DAT.
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            PatientDAT = id.Encounter.EncounterDAT;
            DepartmentID = id.DepartmentID;
            // IncludeShared, Reload and IncludeCosign are copied from the identifier unchanged.
            // The command does not combine or default them.
            IncludeShared = id.IncludeShared;
            Reload = id.Reload;
            IncludeCosign = id.IncludeCosign;
        }
    }
}
