/*
 * A note's status as the server reports it in a summary's CurrentStatus. A shared note's value is
 * the Share action's sign type (chosen; the code gives no number).
 */
package com.brivitra.haiku.resources.note;

public enum NoteStatus {
    Shared(NoteAction.Share.signType);

    private final int value;

    NoteStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
