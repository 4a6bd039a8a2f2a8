/*
 * SecureStorage that writes each value as JSON encrypted with the account's key (AES/CBC/PKCS5,
 * a fresh IV at the head of each file). Without a key (no offline account) nothing can be written
 * or read; a file written under another key does not read.
 */
package com.brivitra.util.io;

import app.common.json.JsonSerializer;

import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Stores values as encrypted JSON files under a single key. write serializes the value and
 * encrypts it with a newly drawn random IV. It then writes the IV followed by the ciphertext. read
 * takes the first 16 bytes back as the IV, decrypts the rest and deserializes it as the asked
 * type. Both methods check the key first, so a null key fails with an IOException before any file
 * is opened.
 */
public class EncryptedSecureStorage implements SecureStorage {
    /**
     * This is the AES block size; the IV fills exactly this many bytes at the head of every file.
     */
    private static final int IV_LENGTH = 16;

    private final byte[] key;
    private final JsonSerializer serializer;
    /**
     * Each write draws a new IV from this, so writing the same value twice gives different file
     * bytes.
     */
    private final SecureRandom random = new SecureRandom();

    public EncryptedSecureStorage(byte[] key, JsonSerializer serializer) {
        this.key = key;
        this.serializer = serializer;
    }

    @Override
    public void write(File file, Object value, Type type) throws IOException {
        checkKey(file);
        final byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        final byte[] encrypted;
        try {
            encrypted = DecryptingInputStream.createCipher(Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(serializer.serialize(value, type).getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // Encryption has already finished here, so a failure while encrypting leaves the existing
        // file as it was.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(iv);
            out.write(encrypted);
        }
    }

    @Override
    public <T> T read(File file, Type type) throws IOException {
        checkKey(file);
        try (InputStream in = new FileInputStream(file)) {
            final byte[] iv = new byte[IV_LENGTH];
            // If the read returns fewer than 16 bytes, there is no IV to decrypt with, so the file
            // is reported as holding no value.
            if (in.read(iv) != IV_LENGTH) {
                throw new IOException(file.getName() + " holds no stored value");
            }
            final ByteArrayOutputStream json = new ByteArrayOutputStream();
            Streams.copy(new DecryptingInputStream(in, key, iv), json);
            return serializer.deserialize(new String(json.toByteArray(), StandardCharsets.UTF_8), type);
        }
        catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Unable to read " + file.getName(), e);
        }
    }

    private void checkKey(File file) throws IOException {
        if (key == null) {
            throw new IOException("No key to keep " + file.getName() + " with");
        }
    }
}
