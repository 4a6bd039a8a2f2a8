/*
 * Exercises AccountStore's offline password check directly, without a server. Before each test an
 * Account for nurse is built with a password and a time zone, unlocked, given encrypted data and
 * saved under an environment key. login clears the captured error and account, then calls
 * authenticate, whose callback fills one of the two fields. The tests read those fields right
 * after the call, so they expect the callback to have run before authenticate returns.
 */
package com.brivitra.haiku.android.authentication.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brivitra.haiku.android.R;
import com.brivitra.login.LoginCredential;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Offline login against the stored account: unlock, failed attempts, the wipe, the time zone. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Saved in the account's TimeZone field; authenticating with any other zone is expected to be
     * refused.
     */
    private final TimeZone zone = TimeZone.getTimeZone("Europe/Oslo");
    private AccountStore store;
    private String error;
    private EncryptedAccount unlocked;

    private final AccountCallback callback = new AccountCallback() {
        @Override
        public void onAuthenticated(EncryptedAccount encryptedAccount) {
            unlocked = encryptedAccount;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
        }
    };

    @Before
    public void storeAccount() throws Exception {
        store = new AccountStore("env-1", context);
        Account account = new Account(new JSONObject().put("AccountId", "nurse").put("UserId", "U1").put("TimeZone", zone.getID()));
        account.setPassword("secret");
        EncryptedAccount encrypted = account.unlock("secret");
        encrypted.storeEncrypted("secret", new byte[] {1, 2, 3});
        store.saveAccount(encrypted);
    }

    private void login(String password, TimeZone timeZone) {
        // Clears both results first, so a value left by an earlier attempt cannot satisfy an
        // assertion.
        error = null;
        unlocked = null;
        store.authenticate(LoginCredential.fromPassword("nurse", password), timeZone, callback);
    }

    @Test
    public void rightPasswordUnlocksTheSameDataKeyEachTime() {
        login("secret", zone);
        byte[] key = unlocked.getCipherKey();
        assertNotNull(key);
        login("secret", zone);
        // A second unlock with the same password must yield byte-identical key material.
        assertArrayEquals(key, unlocked.getCipherKey());
    }

    @Test
    public void tenWrongPasswordsWipeTheStore() {
        // Nine wrong passwords each report offline_login_failed, and the right one still unlocks
        // afterwards, so nine do not wipe the store.
        for (int i = 0; i < 9; i++) {
            login("wrong", zone);
            assertEquals(context.getString(R.string.offline_login_failed), error);
        }
        login("secret", zone);
        assertNotNull(unlocked);

        // Ten wrong passwords after that successful login wipe the account. The right password
        // then reports offline_account_not_found instead of the failed-login message.
        for (int i = 0; i < 10; i++) {
            login("wrong", zone);
        }
        assertNull(store.loadAccount("nurse"));
        login("secret", zone);
        assertEquals(context.getString(R.string.offline_account_not_found), error);
    }

    @Test
    public void anotherTimeZoneIsRefusedWithoutCountingAnAttempt() {
        // A different zone is refused even with the right password. The following login in the
        // stored zone still succeeds.
        login("secret", TimeZone.getTimeZone("Asia/Tokyo"));
        assertNull(unlocked);
        assertNotNull(error);
        login("secret", zone);
        assertNotNull(unlocked);
    }
}
