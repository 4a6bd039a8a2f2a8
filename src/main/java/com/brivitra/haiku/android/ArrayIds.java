/*
 * The string arrays of the app's screens (the install ID dialog's actions), by resource id.
 */
package com.brivitra.haiku.android;

public final class ArrayIds {
    private ArrayIds() {
    }

    public static final int installIdActions = R.array.installIdActions;
}
