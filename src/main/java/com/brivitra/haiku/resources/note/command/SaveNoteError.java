/*
 * A note save the server refused, with its kind and the server's message.
 */
package com.brivitra.haiku.resources.note.command;

import com.brivitra.switchboard.resources.ResourceError;

public class SaveNoteError extends ResourceError {
    public enum ErrorType {
        SaveError,
        SigningError,
        LockingError,
        UnrecoverableError
    }

    public final ErrorType errorType;
    public final String message;

    public SaveNoteError(ErrorType errorType, String message) {
        super(message, false);
        this.errorType = errorType;
        this.message = message;
    }
}
