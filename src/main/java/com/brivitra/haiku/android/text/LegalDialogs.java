/*
 * Builds the legal notice dialog the settings screen shows: its title and text with a button that
 * closes it.
 */
package com.brivitra.haiku.android.text;

import android.app.AlertDialog;
import android.content.Context;

import com.brivitra.haiku.android.R;

public final class LegalDialogs {
    private LegalDialogs() {
    }

    public static AlertDialog.Builder legalDialogBuilder(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.legalTitle)
                .setMessage(R.string.legalText)
                .setPositiveButton(android.R.string.ok, null);
    }
}
