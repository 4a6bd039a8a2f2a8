/*
 * Hashes passwords, derives keys from them and scrambles short secrets (PINs, answers) with a
 * shared key before they are sent. Hashes and scrambled text are Base64 without line breaks. The
 * IV comes from the scrambler's key, so both ends of a shared key use the same one; INSTANCE has
 * no shared key and serves hashing and key derivation.
 */
package com.brivitra.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Scrambler {
    public static final Scrambler INSTANCE = new Scrambler(new byte[0]);

    private static final int KEY_ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    private final byte[] key;

    public Scrambler(byte[] key) {
        this.key = key;
    }

    // SHA-256 over the label then the password.
    public String hash(String password, String label) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(label.getBytes(StandardCharsets.UTF_8));
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // A 128-bit AES key from the password, with the label as the salt.
    public byte[] deriveKey(String password, String label) {
        try {
            final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), label.getBytes(StandardCharsets.UTF_8), KEY_ITERATIONS, KEY_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getIv() {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // AES/CBC with the shared key.
    public String scramble(String text) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(getIv()));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
