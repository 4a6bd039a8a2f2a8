/*
 * Keeps files under the app's files folder. A stored resource's file is named by a salted SHA-256
 * hash of its identifier's URI, so file names do not show patient or encounter ids and each
 * account (salt) has its own files.
 */
package com.brivitra.switchboard.resources.io;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.io.FilePathResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FilePathResolverImpl implements FilePathResolver {
    private final File filesDir;
    private final String salt;

    public FilePathResolverImpl(File filesDir, String salt) {
        this.filesDir = filesDir;
        this.salt = salt == null ? "" : salt;
    }

    private static File folder(File parent, String name) {
        final File folder = new File(parent, name);
        folder.mkdirs();
        return folder;
    }

    @Override
    public File getPendingFolder() {
        return folder(filesDir, "pending");
    }

    @Override
    public File getResourceFile(Identifier identifier) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest((salt + identifier.getURI()).getBytes(StandardCharsets.UTF_8));
            final StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return new File(folder(filesDir, "resources"), name.toString());
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
