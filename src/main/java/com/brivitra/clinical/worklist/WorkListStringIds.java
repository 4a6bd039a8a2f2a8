/*
 * String resource IDs for the worklist title, the empty-list message and the error message, each
 * assigned once in the static initializer.
 */
package com.brivitra.clinical.worklist;

public final class WorkListStringIds {
    public static final int titleResId;
    public static final int emptyMessageResId;
    public static final int errorMessageResId;

    static {
        titleResId = 2131100044;
        emptyMessageResId = 2131100668;
        errorMessageResId = 2131100673;
    }
}
