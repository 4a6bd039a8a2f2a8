/*
 * AES-GCM with the BiometricKeyStore key: getCipher gives the decryption cipher a biometric prompt
 * unlocks (null when no token was encrypted yet or the key store can't give one), and
 * getEncryptCipher the encryption cipher one unlocks, as the key takes a biometric for each use;
 * encrypt keeps its IV in the key store.
 */
package com.brivitra.login.biometric;

import com.brivitra.android.EpicApplication;
import com.brivitra.login.token.TokenCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class FingerprintTokenCipher implements TokenCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private final BiometricKeyStore keyStore = BiometricKeyStore.from(EpicApplication.getInstance());

    public Cipher getCipher() {
        byte[] iv = keyStore.getIv();
        if (iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(), new GCMParameterSpec(128, iv));
            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    public Cipher getEncryptCipher() {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey());
            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    @Override
    public byte[] encrypt(Cipher cipher, byte[] data) throws GeneralSecurityException {
        byte[] encrypted = cipher.doFinal(data);
        keyStore.setIv(cipher.getIV());
        return encrypted;
    }

    @Override
    public byte[] decrypt(Cipher cipher, byte[] data) throws GeneralSecurityException {
        return cipher.doFinal(data);
    }
}
