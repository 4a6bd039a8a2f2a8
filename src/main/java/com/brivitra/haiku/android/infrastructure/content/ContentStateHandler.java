/*
 * A screen whose content waits on the user's choice of how a medication is taken: as prescribed,
 * or as the patient reports taking it.
 */
package com.brivitra.haiku.android.infrastructure.content;

public interface ContentStateHandler {
    boolean hasSelectedSig();

    void onTakingAsPrescribed();

    void onTakingAsReported();
}
