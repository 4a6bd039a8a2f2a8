/*
 * Per-command options. SuppressConnectionErrors: the caller handles errors, the connection shows
 * no alert for them. RetainOwner: the command holds its owner strongly until it finishes (else
 * weakly, and a collected owner gets no callback). AlwaysComplete: the callback runs even when the
 * command was cancelled. VerboseLogging: request and reply bodies are logged.
 * DisableNetworkIndicator: observers are not told the command was sent and received.
 */
package com.brivitra.communication;

public enum ConnectionOption {
    SuppressConnectionErrors,
    RetainOwner,
    AlwaysComplete,
    VerboseLogging,
    DisableNetworkIndicator
}
