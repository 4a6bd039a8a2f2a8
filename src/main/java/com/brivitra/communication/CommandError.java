/*
 * Why a command failed: its kind, and the title and message the server (or the client, for a
 * failure to reach the server or read its reply) gave for it. Shown to the user in an alert unless
 * the command suppresses connection errors. A server error whose body names its type ("Type", the
 * @SerializedType name of an error payload such as "OTP.Error") keeps that body: getPayload reads
 * it as the caller's payload class when the name is that class's.
 */
package com.brivitra.communication;

import com.brivitra.communication.serialization.TransportNames;

import java.io.Serializable;

public class CommandError implements Serializable {
    private final CommandErrorType type;
    private final String title;
    private final String message;
    private final String payloadType;
    private final String payload;

    public CommandError(CommandErrorType type, String title, String message) {
        this(type, title, message, null, null);
    }

    public CommandError(CommandErrorType type, String title, String message, String payloadType, String payload) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.payloadType = payloadType;
        this.payload = payload;
    }

    /** The error body as the given payload class, when the body names that class's type; else null. */
    public <T> T getPayload(Class<T> payloadClass) {
        if (payloadType == null || !payloadType.equals(TransportNames.className(payloadClass))) {
            return null;
        }
        return TransportNames.getGson().fromJson(payload, payloadClass);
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
