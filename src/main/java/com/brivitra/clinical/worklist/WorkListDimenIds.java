/*
 * Padding and margin dimension resource IDs, assigned once in a static block.
 */
package com.brivitra.clinical.worklist;

public final class WorkListDimenIds {
    public static final int paddingResId;
    public static final int marginResId;

    static {
        paddingResId = 2131165504;
        marginResId = 2131165506;
    }
}
