/*
 * Decrypts an AES/CBC/PKCS5 encrypted stream with the given key and IV as it is read.
 */
package com.brivitra.util.io;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a stream so that reads return the AES/CBC plaintext of its bytes, with the PKCS5 padding
 * removed at the end. EncryptedSecureStorage also uses createCipher for encryption. A key or IV
 * that the cipher rejects surfaces as an unchecked IllegalStateException. AES takes 16-, 24- or
 * 32-byte keys, and CBC takes a 16-byte IV.
 */
public class DecryptingInputStream extends CipherInputStream {
    public DecryptingInputStream(InputStream in, byte[] key, byte[] iv) {
        super(in, createCipher(Cipher.DECRYPT_MODE, key, iv));
    }

    static Cipher createCipher(int mode, byte[] key, byte[] iv) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
