/*
 * Scrambles a challenge answer (password, PIN, badge barcode) with the environment's shared key,
 * so it is never sent as typed.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import com.brivitra.util.Scrambler;

public final class ChallengeEncryptor {
    private ChallengeEncryptor() {
    }

    public static String encrypt(String answer, byte[] sharedKey) {
        return new Scrambler(sharedKey).scramble(answer);
    }
}
