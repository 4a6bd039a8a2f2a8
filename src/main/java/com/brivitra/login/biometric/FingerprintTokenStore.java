/*
 * Stores a token under fingerprint-specific preference keys, encrypted by FingerprintTokenCipher,
 * together with the environment address it was issued for and a user name. saveToken writes the
 * address before the base storeToken (with the encryption cipher a biometric prompt unlocked,
 * FingerprintTokenCipher.getEncryptCipher), and isValidFor then accepts the token only for that same
 * address. clear removes the extra keys, resets BiometricKeyStore and then clears the base token.
 */
package com.brivitra.login.biometric;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.login.token.AuthToken;
import com.brivitra.login.token.TokenCipher;
import com.brivitra.login.token.TokenProvider;

import javax.crypto.Cipher;

public class FingerprintTokenStore extends TokenProvider
{
    /**
     * The constructor is private, so instances come only from here.
     */
    public static FingerprintTokenStore create(Context context) {
        return new FingerprintTokenStore(context);
    }

    private FingerprintTokenStore(Context context) {
        super(context);
    }

    @Override
    protected String getTokenKey() {
        return "key_fingerprint_token_string";
    }

    @Override 
    protected TokenCipher createTokenCipher() {
        return new FingerprintTokenCipher();
    }

    @Override 
    public void clear() {
        getPreferences().edit()
                .remove("key_fingerprint_token_environmentAddress")
                .remove("key user name").apply();
        BiometricKeyStore.from(context).reset();
        super.clear();
    }

    
    public void saveToken(AuthToken authToken, String environmentAddress, Cipher cipher) {
        getPreferences().edit().putString(
                "key_fingerprint_token_environmentAddress",
                environmentAddress
        ).apply();
        super.storeToken(authToken, cipher);
    }

    
    public boolean hasStoredToken() {
        return getPreferences().contains("key_fingerprint_token_string");
    }

    
    public boolean isValidFor(String environmentAddress) {
        // TextUtils.equals treats two nulls as equal, so when no address is saved a null argument
        // matches. Otherwise the address must match exactly, and the base must also report a valid
        // token.
        return TextUtils.equals(environmentAddress, getSavedEnvironmentAddress()) && super.hasValidToken();
    }

    private String getSavedEnvironmentAddress() {
        return getPreferences().getString(
                "key_fingerprint_token_environmentAddress",
                null
        );
    }

    
    public void setUserName(String userName) {
        getPreferences().edit().putString("key user name", userName).apply();
    }

    
    public String getUserName() {
        // Returns an empty string, not null, when no name has been set.
        return getPreferences().getString("key user name", "");
    }
}
