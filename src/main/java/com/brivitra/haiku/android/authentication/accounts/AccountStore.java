/*
 * Keeps offline login accounts as JSON strings in one private SharedPreferences file, keyed by
 * user ID plus account GUID, and checks credentials against them. authenticate loads the account,
 * rejects it if the device time zone rules differ, then asks the account to unlock with the
 * password. A single "LoginAttempts" counter in the same file is shared by every stored account.
 * Reaching ten consecutive failures wipes the file. clearAll, replaceAccount and that wipe all
 * clear the whole file, so they drop every user's accounts and the counter together.
 */
package com.brivitra.haiku.android.authentication.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.haiku.android.R;
import com.brivitra.login.LoginCredential;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore
{
   private Context          context;
   private String           userId;
   private SharedPreferences preferences;
   
   public AccountStore(
      String userId,
      Context context)
   {
      this.context   = context;
      this.preferences = context.getSharedPreferences("com.brivitra.haiku.offline.Accounts", Context.MODE_PRIVATE);
      this.userId      = userId;
   }
   
   public static void clearAll(Context context)
   {
      SharedPreferences.Editor editor = context.getSharedPreferences("com.brivitra.haiku.offline.Accounts", Context.MODE_PRIVATE).edit();
      editor.clear();
      editor.apply();
   }
   
   /**
    * Builds the preference key, e.g. user "u1" and GUID "abc" give "u1$$abc", so the same GUID
    * under two users stays separate.
    */
   private String accountKey(String accountGuid)
   {
      return userId + "$$" + accountGuid;
   }
   
   /**
    * Clearing first also removes other users' accounts and resets the attempt counter.
    */
   public void replaceAccount(Account account)
   {
      // clear all saved accounts
      preferences.edit().clear().apply();
      // add the new account
      saveAccount(account);
   }
   
   /**
    * A missing account and a time zone mismatch return before the password is tried, so neither of
    * them counts as a failed attempt.
    */
   public void authenticate(
      LoginCredential credentials,
      TimeZone timeZone,
      AccountCallback callback)
   {
      Account account = loadAccount(credentials.getAccountId());
      
      if (account == null)
      {
         callback.onError(context.getString(R.string.offline_account_not_found));
         return;
      }
      else if (!timeZone.hasSameRules(account.getTimeZone()))
      {
         // report the device time zone that does not match the account
         callback.onError(context.getString(R.string.offline_timezone_mismatch, timeZone.getDisplayName(Locale.getDefault())));
         return;
      }
      
      EncryptedAccount encryptedAccount = account.unlock(credentials.getPassword());
      
      if (encryptedAccount != null)
      {
         // successfully logged in, reset the count of incorrect attempts
         preferences.edit().putInt("LoginAttempts", 0).apply();
         
         callback.onAuthenticated(encryptedAccount);
      }
      else
      {
         // failed to log in
         
         // increment number of incorrect tries
         int numTries = preferences.getInt("LoginAttempts", 0) + 1;
         
         // On the tenth straight failure the clear also removes the counter, so the next failure
         // counts from 1 again.
         if (numTries >= 10)
         {
            // erase the offline store
            preferences.edit().clear().apply();
         }
         // otherwise store the incorrect login attempts
         else
         {
            preferences.edit().putInt("LoginAttempts", numTries).apply();
         }
         
         callback.onError(context.getString(R.string.offline_login_failed));
      }
   }
   
   /**
    * Returns null both when no entry exists and when the stored text is not valid JSON.
    */
   public Account loadAccount(String accountGuid)
   {
      String key   = accountKey(accountGuid);
      String value = preferences.getString(key, null);
      
      if (value == null)
         return null;
      else
      {
         try
         {
            return new Account(new JSONObject(value));
         }
         catch (JSONException e)
         {
            return null;
         }
      }
   }
   
   public boolean hasAccount(String accountGuid)
   {
      return (loadAccount(accountGuid) != null);
   }
   
   /**
    * Writes under the same key as any earlier save of this user and account ID, replacing it.
    */
   public void saveAccount(Account account)
   {
      SharedPreferences.Editor editor = preferences.edit();
      {
         editor.putString(accountKey(account.getAccountId()), account.toJson().toString());
      }
      editor.apply();
   }
}
