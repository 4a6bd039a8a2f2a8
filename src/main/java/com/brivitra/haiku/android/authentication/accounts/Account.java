/*
 * An offline login account as AccountStore keeps it (JSON): the login ID it is found by, the
 * user, the time zone it was made in, and the password check: a salted hash of the password and
 * the data key, encrypted with a key made from the password. unlock checks a password against
 * the hash and gives the EncryptedAccount that can decrypt the data key; the salt also names the
 * account's file folders. create makes the account of a first server login, with a random data key.
 */
package com.brivitra.haiku.android.authentication.accounts;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.TimeZone;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Account
{
   private static final int ITERATIONS = 10000;

   private final String accountId;
   private final String userId;
   private final TimeZone timeZone;
   private String salt;
   private byte[] passwordHash;
   private byte[] encryptedKey;
   private byte[] iv;

   public Account(JSONObject json) throws JSONException
   {
      this.accountId = json.getString("AccountId");
      this.userId = json.getString("UserId");
      this.timeZone = TimeZone.getTimeZone(json.getString("TimeZone"));
      this.salt = json.optString("Salt", null);
      this.passwordHash = decode(json.optString("PasswordHash", null));
      this.encryptedKey = decode(json.optString("EncryptedKey", null));
      this.iv = decode(json.optString("Iv", null));
   }

   private Account(String accountId, String userId, TimeZone timeZone)
   {
      this.accountId = accountId;
      this.userId = userId;
      this.timeZone = timeZone;
   }

   /** A new account of the login ID, locked with the password, holding a fresh random data key. */
   public static EncryptedAccount create(String accountId, String userId, TimeZone timeZone, String password)
   {
      Account account = new Account(accountId, userId, timeZone);
      account.setPassword(password);
      EncryptedAccount unlocked = account.unlock(password);
      byte[] dataKey = new byte[32];
      new SecureRandom().nextBytes(dataKey);
      unlocked.storeEncrypted(password, dataKey);
      return unlocked;
   }

   Account(Account account)
   {
      this.accountId = account.accountId;
      this.userId = account.userId;
      this.timeZone = account.timeZone;
      this.salt = account.salt;
      this.passwordHash = account.passwordHash;
      this.encryptedKey = account.encryptedKey;
      this.iv = account.iv;
   }

   public String getAccountId()
   {
      return accountId;
   }

   public String getUserId()
   {
      return userId;
   }

   /** Who the audit records of this account's offline work name: its user. */
   public String getAuditIdentity()
   {
      return userId;
   }

   public TimeZone getTimeZone()
   {
      return timeZone;
   }

   public String getSalt()
   {
      return salt;
   }

   byte[] getPasswordHash()
   {
      return passwordHash;
   }

   byte[] getEncryptedKey()
   {
      return encryptedKey;
   }

   byte[] getIv()
   {
      return iv;
   }

   void setPassword(String password)
   {
      if (salt == null)
      {
         byte[] bytes = new byte[16];
         new SecureRandom().nextBytes(bytes);
         salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
      }
      passwordHash = derive(password, "hash");
   }

   void setEncryptedKey(byte[] encryptedKey, byte[] iv)
   {
      this.encryptedKey = encryptedKey;
      this.iv = iv;
   }

   /** The unlocked account when the password matches the stored hash; null otherwise. */
   public EncryptedAccount unlock(String password)
   {
      if (passwordHash == null || salt == null || password == null
            || !MessageDigest.isEqual(passwordHash, derive(password, "hash")))
      {
         return null;
      }
      return new EncryptedAccount(this, derive(password, "key"));
   }

   /** A 256-bit value made from the password and the salt; the purpose keeps hash and key apart. */
   byte[] derive(String password, String purpose)
   {
      try
      {
         PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), (salt + purpose).getBytes("UTF-8"), ITERATIONS, 256);
         return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
      }
      catch (GeneralSecurityException | java.io.UnsupportedEncodingException e)
      {
         throw new IllegalStateException(e);
      }
   }

   public JSONObject toJson()
   {
      JSONObject json = new JSONObject();
      try
      {
         json.put("AccountId", accountId);
         json.put("UserId", userId);
         json.put("TimeZone", timeZone.getID());
         json.put("Salt", salt);
         json.put("PasswordHash", encode(passwordHash));
         json.put("EncryptedKey", encode(encryptedKey));
         json.put("Iv", encode(iv));
      }
      catch (JSONException e)
      {
         throw new IllegalStateException(e);
      }
      return json;
   }

   private static String encode(byte[] value)
   {
      return value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP);
   }

   private static byte[] decode(String value)
   {
      return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
   }
}
