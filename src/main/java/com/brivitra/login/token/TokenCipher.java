/*
 * Encrypts a stored token, and decrypts it, each with a cipher the user has unlocked.
 */
package com.brivitra.login.token;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public interface TokenCipher {
    byte[] encrypt(Cipher cipher, byte[] data) throws GeneralSecurityException;

    byte[] decrypt(Cipher cipher, byte[] data) throws GeneralSecurityException;
}
