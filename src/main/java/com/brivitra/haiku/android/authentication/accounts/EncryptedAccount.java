/*
 * An Account subclass that also holds a cipher key, built from an existing account by the
 * package-private constructor. getCipherKey returns null unless the password hash, the encrypted
 * key and the held key are all present. Otherwise it decrypts the stored encrypted key with the
 * held key and the stored IV.
 */
package com.brivitra.haiku.android.authentication.accounts;

import com.brivitra.util.CryptoUtils;

import java.security.SecureRandom;

public class EncryptedAccount
   extends Account
{
   private byte[] cipherKey;

   EncryptedAccount(
      Account account,
      byte[] cipherKey)
   {
      super(account);
      this.cipherKey = cipherKey;
   }

   public byte[] getCipherKey()
   {
      if (getPasswordHash() == null || getEncryptedKey() == null || cipherKey == null)
         return null;
      
      return CryptoUtils.decrypt(getEncryptedKey(), cipherKey, getIv());
   }

   public void storeEncrypted(
      String password,
      byte[] cipherKey)
   {
      setPassword(password);
      // The given key is kept encrypted with the key derived from this password (the same key
      // unlock makes), so getCipherKey gives it back once the account is unlocked again.
      this.cipherKey = derive(password, "key");
      // A fresh random 16-byte IV is made on every call and stored with the encrypted key, so
      // getCipherKey can pass the same IV to decrypt.
      byte[] iv  = new byte[16];
      new SecureRandom().nextBytes(iv);
      setEncryptedKey(CryptoUtils.encrypt(cipherKey, this.cipherKey, iv), iv);
   }
}
