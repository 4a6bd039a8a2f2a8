/*
 * Kinds of command failure: the server could not be reached, it has no such command, it answered
 * with an error, or its reply could not be read.
 */
package com.brivitra.communication;

public enum CommandErrorType {
    NoConnection,
    CommandNotFound,
    ServerError,
    InvalidResponse,
    Cancelled
}
