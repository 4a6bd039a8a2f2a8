/*
 * Holds three final int ids for label, hint and message, assigned once in a static block.
 */
package com.brivitra.clinical.controls;

public final class StringIds {

    public static final int label, hint, message;

    static {
        label = 2131623965;
        hint = 2131623966;
        message = 2131623967;
    }
}
