/*
 * Keeps one AuthToken in the app's preferences under a subclass's key, serialized and encrypted by
 * the subclass's TokenCipher (Base64 text) with an unlocked cipher; getAuthToken reads it back with one.
 */
package com.brivitra.login.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Holds at most one encrypted AuthToken per subclass, under that subclass's getTokenKey.
 * storeToken serializes the token with Java object serialization, passes the bytes and a
 * caller-supplied, already-initialized cipher to createTokenCipher().encrypt, and saves the result
 * as unwrapped Base64. getAuthToken undoes these steps in reverse order. Decoding, decryption and
 * deserialization failures come out of getAuthToken as StreamCorruptedException.
 */
public abstract class TokenProvider {
    protected final Context context;

    protected TokenProvider(Context context) {
        this.context = context;
    }

    protected abstract String getTokenKey();

    protected abstract TokenCipher createTokenCipher();

    /**
     * Every subclass shares this one file, so each getTokenKey must be distinct or one provider's
     * token overwrites another's.
     */
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences("login_tokens", Context.MODE_PRIVATE);
    }

    protected void storeToken(AuthToken token, Cipher cipher) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(token);
            // Closing flushes the object stream's buffer; reading toByteArray before this could
            // give truncated bytes that later fail to deserialize.
            out.close();
            byte[] encrypted = createTokenCipher().encrypt(cipher, bytes.toByteArray());
            getPreferences().edit().putString(getTokenKey(), Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Unable to store the token", e);
        }
    }

    /** The stored token, or null when none is stored; unreadable data throws StreamCorruptedException. */
    public AuthToken getAuthToken(Cipher cipher) throws StreamCorruptedException {
        String stored = getPreferences().getString(getTokenKey(), null);
        // A null cipher returns null even when a token is stored, the same result as having none.
        if (stored == null || cipher == null) {
            return null;
        }
        try {
            byte[] decrypted = createTokenCipher().decrypt(cipher, Base64.decode(stored, Base64.NO_WRAP));
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decrypted));
            return (AuthToken) in.readObject();
        } catch (GeneralSecurityException | IllegalArgumentException | ClassNotFoundException | ClassCastException e) {
            throw new StreamCorruptedException(e.getMessage());
        } catch (StreamCorruptedException e) {
            throw e;
        } catch (IOException e) {
            throw new StreamCorruptedException(e.getMessage());
        }
    }

    /**
     * True once any value is stored under the key; nothing is decrypted, so data that cannot be
     * read still counts.
     */
    public boolean hasValidToken() {
        return getPreferences().getString(getTokenKey(), null) != null;
    }

    public void clear() {
        getPreferences().edit().remove(getTokenKey()).apply();
    }
}
