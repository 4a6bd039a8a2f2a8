/*
 * Receives the result of AccountStore.authenticate: the unlocked account, or a localized error
 * message.
 */
package com.brivitra.haiku.android.authentication.accounts;

public interface AccountCallback
{
   void onAuthenticated(EncryptedAccount encryptedAccount);
   
   void onError(String errorMessage);
}
