/*
 * What saving a note does with it: sign it, pend it, share it, or sign it and close the encounter.
 * signType is the number a saved note carries as its SaveAction (chosen here in this order, 1 to 4:
 * the code gives no values).
 */
package com.brivitra.haiku.resources.note;

public enum NoteAction {
    Sign(1),
    Pend(2),
    Share(3),
    SignCloseEnc(4);

    public final int signType;

    NoteAction(int signType) {
        this.signType = signType;
    }
}
