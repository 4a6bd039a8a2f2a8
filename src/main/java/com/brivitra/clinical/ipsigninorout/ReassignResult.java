/*
 * A one-shot value handed from a sign-in view model to its screen through LiveData: its content
 * is given out once, so a screen that observes again (a new fragment on the same view model) does
 * not act on it a second time.
 */
package com.brivitra.clinical.ipsigninorout;

public final class ReassignResult<T> {
    private final T content;
    private boolean handled;

    public ReassignResult(T content) {
        this.content = content;
    }

    /**
     * The content the first time it is asked for, then null.
     */
    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    public T getContent() {
        return getContentIfNotHandled();
    }
}
