/*
 * Helpers for a fragment's contract with its creator: the arguments it is created with.
 */
package com.brivitra.haiku.android.text;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class ContractUtils {
    private ContractUtils() {
    }

    /**
     * Gives the new fragment the arguments it reads when it is created (and recreated).
     */
    public static void attachArguments(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
    }
}
