/*
 * What saving a note does with it: sign it, pend it, share it, or sign it and close the encounter.
 */
package com.brivitra.haiku.resources.note;

public enum NoteAction {
    Sign,
    Pend,
    Share,
    SignCloseEnc
}
