/*
 * Saves the user's default note type (Epic.Mobile.NotesEntry.SaveDefaults); the reply carries an
 * error message when the server refused it.
 */
package com.brivitra.haiku.android.solberen.command;

public final class SaveDefaults {
    private SaveDefaults() {
    }

    public static final class Request {
        public String NoteType;

        public Request(String noteType) {
            NoteType = noteType;
        }
    }

    public static final class Response {
        private String ErrorMessage;

        public String getErrorMessage() {
            return ErrorMessage;
        }
    }
}
