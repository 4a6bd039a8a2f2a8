/*
 * Why a resource could not be loaded or saved. A retryable error (a lost connection, a timeout)
 * may succeed when tried again; the message is for the user.
 */
package com.brivitra.switchboard.resources;

public class ResourceError extends Exception {
    private final boolean retryable;

    public ResourceError(String message, boolean retryable) {
        super(message);
        this.retryable = retryable;
    }

    public ResourceError(Throwable cause, boolean retryable) {
        super(cause.getMessage(), cause);
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
