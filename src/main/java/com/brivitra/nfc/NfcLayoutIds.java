/*
 * Holds the two layout resource ids used for the assign-tag dialog's title and body, assigned once
 * in a static block.
 */
package com.brivitra.nfc;

/**
 * Layout resource ids used by the NFC screens.
 */
public final class NfcLayoutIds {
    public static final int layoutDialog;
    public static final int layoutTitle;

    static {
        layoutDialog = 2131559127;
        layoutTitle = 2131559128;
    }
}
