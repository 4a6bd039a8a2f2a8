/*
 * Why a command failed: its kind, and the title and message the server (or the client, for a
 * failure to reach the server or read its reply) gave for it. Shown to the user in an alert unless
 * the command suppresses connection errors.
 */
package com.brivitra.communication;

import java.io.Serializable;

public class CommandError implements Serializable {
    private final CommandErrorType type;
    private final String title;
    private final String message;

    public CommandError(CommandErrorType type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    public CommandErrorType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorTitle() {
        return title;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getAlertTitle() {
        return title;
    }

    public String getAlertMessage() {
        return message;
    }

    public String getDescription() {
        return message;
    }

    public String getDisplayMessage() {
        return message;
    }

    public String getErrorText() {
        return message;
    }

    public String getLocalizedMessage() {
        return message;
    }

    public String getMessageText() {
        return message;
    }

    public String getLocalizedTitle() {
        return title;
    }

    @Override
    public String toString() {
        return type + ": " + title + ": " + message;
    }
}
