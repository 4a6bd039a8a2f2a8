/*
 * Robolectric tests for biometric login through RoverLoginActivity, each against a fresh stub
 * server. setUp swaps in a software "AndroidKeyStore" provider so token keys can be made and found
 * without a device. It also turns on biometric hardware in the shadow manager and rewrites the
 * canned authenticate reply to carry the refresh token "refresh-9". settle pumps the main looper
 * until a fragment appears or the activity finishes. keepTokenAfterPasswordLogin is the shared
 * precondition for three tests: it keeps the token, then logs out so the next activity start has
 * to unlock it. Keys live in a static map, so the generator and the store share them.
 */
package com.brivitra.login.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.EditText;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.rover.authentication.AuthenticationFragment;
import com.brivitra.rover.authentication.RoverLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer;

import static com.brivitra.haiku.android.authentication.LoginActivityTest.AUTHENTICATE;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.startServer;

/** Biometric login from the launcher: a password login keeps its refresh token once the user agrees, the next start unlocks it with the prompt; a lockout drops it for the password login. */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginTest {
    /**
     * Each test gets a new directory for the stub server's reply files, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;
    /**
     * Cast so the tests can call logout on the application.
     */
    private final HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Security.addProvider returns -1 and installs nothing when a provider of the same name is
        // already present. Removing first makes sure DeviceKeyStore is the one code finds under
        // "AndroidKeyStore".
        Security.removeProvider("AndroidKeyStore");
        // Appended at the end of the provider list, so it is reached by code that asks for the
        // provider by name.
        Security.addProvider(new DeviceKeyStore());
        ((ShadowBiometricManager) Shadow.extract(application.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        // Root of the per-test folder the server's replies are written into.
        Path data = folder.getRoot().toPath();
        // startServer is given the folder and both command names; the next line reads
        // AUTHENTICATE.json back from that folder.
        server = startServer(data, AUTHENTICATE, "Epic.Mobile.Core.SetDepartment");
        // The whole canned reply is read as UTF-8 so it can be edited as text.
        String login = new String(Files.readAllBytes(data.resolve(AUTHENTICATE + ".json")), StandardCharsets.UTF_8);
        // The token field goes straight after the first opening brace, e.g. {"A":1} becomes
        // {"RefreshToken":"refresh-9","A":1}. "refresh-9" is the value the unlock test later
        // expects to see sent as the password.
        Files.write(data.resolve(AUTHENTICATE + ".json"), login.replaceFirst("\\{", "{\"RefreshToken\":\"refresh-9\",").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Stops the server so its port does not outlive the test.
        server.stop();
        // Takes the software key store out of the JVM-wide provider list, so code run after this
        // class does not find it.
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * Up to 400 rounds of a 5 ms sleep plus a main-looper idle, giving background requests time to
     * post results back. It stops early once the activity is finishing or a fragment of type until
     * is attached. Void.class matches no fragment, so passing it waits for the finish or the round
     * limit. Nothing fails on timeout; callers assert afterwards.
     */
    private static void settle(RoverLoginActivity activity, Class<?> until) throws Exception {
        // Checks the round limit, then the finish, then the fragment search, so find is skipped
        // once the activity is finishing.
        for (int i = 0; i < 400 && !activity.isFinishing() && find(activity, until) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Looks only at fragments attached directly to the activity's support fragment manager, not at
     * child fragments, and returns the first match or null.
     */
    private static Fragment find(RoverLoginActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** Signs in with the password on the activity and gives the offer to keep the token for biometric login. */
    private static BiometricConfirmDialog passwordLoginOffer(RoverLoginActivity activity) throws Exception {
        ((EditText) activity.findViewById(R.id.login_username)).setText("nurse");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        // The click starts the sign-in with the two fields just filled; settle then waits for the
        // confirm dialog to be attached.
        activity.findViewById(R.id.login_button).performClick();
        settle(activity, BiometricConfirmDialog.class);
        // find returns null if the dialog never appeared within settle's rounds.
        return (BiometricConfirmDialog) find(activity, BiometricConfirmDialog.class);
    }

    /** Signs in with the password and keeps the token for biometric login, encrypted once the prompt passes; the session then ends. */
    private void keepTokenAfterPasswordLogin() throws Exception {
        // setup() runs create, start and resume, so the login screen is live before typing.
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // Positive on this dialog is the user agreeing to keep the token.
        BiometricConfirmDialog dialog = passwordLoginOffer(activity);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run, so a prompt session exists before the shadow is told
        // it passed.
        shadowOf(Looper.getMainLooper()).idle();
        // Completes the shadow's current prompt with success, which lets the token be stored
        // encrypted.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Waits for the activity to finish, with no fragment to stop on.
        settle(activity, Void.class);
        // Finishing shows the whole password login, including storing the token, has completed.
        assertTrue(activity.isFinishing());
        // Ends the signed-in session; the later tests still read a stored token afterwards.
        application.logout();
        // Runs whatever logout posted to the main looper before the next activity is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result the system prompt hands back (its constructor is hidden): the crypto object, authenticated by biometric (type 2). */
    private static BiometricPrompt.AuthenticationResult promptResult(BiometricPrompt.CryptoObject crypto) throws Exception {
        // Looks up the non-public (CryptoObject, int) constructor. It throws NoSuchMethodException
        // if the androidx biometric class on the classpath lacks that signature.
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        // Needed because the constructor is not public.
        result.setAccessible(true);
        return result.newInstance(crypto, 2);
    }

    /**
     * Back must not dismiss the offer; only an explicit answer closes it. Declining finishes the
     * login without keeping a token.
     */
    @Test
    public void theBackKeyLeavesTheBiometricOfferToBeAnswered() throws Exception {
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // Reaches the offer through the same password sign-in the other tests use.
        BiometricConfirmDialog dialog = passwordLoginOffer(activity);

        // Back is sent to the dialog itself, which dismisses it only if it is cancelable.
        dialog.getDialog().onBackPressed();
        // Runs any dismissal the back press posted before checking.
        shadowOf(Looper.getMainLooper()).idle();

        // Still showing after the idle means back was ignored.
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Negative is declining; settle waits until the activity finishes.
        settle(activity, Void.class);
        // Declining still completes the login, so the activity closes.
        assertTrue(activity.isFinishing());
        // A fresh store reads the persisted state, so this checks that nothing was saved, not just
        // in-memory state.
        assertFalse(FingerprintTokenStore.create(application).hasStoredToken());
    }

    /**
     * Second start after keeping the token: the login fragment prompts, and on success the token
     * is sent to the server in place of the password.
     */
    @Test
    public void theKeptTokenIsUnlockedByThePromptAtTheNextStart() throws Exception {
        // Leaves a stored token and a logged-out application.
        keepTokenAfterPasswordLogin();

        // A new activity stands for the next app start.
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // Lets the login fragment start its prompt before checking for it.
        shadowOf(Looper.getMainLooper()).idle();
        // With a stored token, the container is expected to hold the biometric login fragment.
        BiometricLoginFragment login = (BiometricLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // A current prompt shows the fragment asked the system to authenticate.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The system prompt hands back the cipher it unlocked.
        login.onAuthSucceeded(promptResult(new BiometricPrompt.CryptoObject(new FingerprintTokenCipher().getCipher())));
        // Waits for the token login to finish the activity.
        settle(activity, Void.class);

        // The activity finishing shows the token login succeeded.
        assertTrue(activity.isFinishing());
        // The token login is read from the second-to-last entry, so exactly one logged request is
        // expected after it. With a log of [password login, …, token login, one more], size-2
        // picks the token login.
        String[] tokenLogin = server.getLog().get(server.getLog().size() - 2);
        assertEquals(AUTHENTICATE, tokenLogin[0]);
        // "nurse" is the username kept from the password login, and "refresh-9" is the token put
        // into the reply in setUp, now sent as the password.
        assertTrue(tokenLogin[1].contains("\"Username\":\"nurse\",\"Password\":\"refresh-9\""));
    }

    /**
     * A lockout from the prompt removes the stored token and swaps in the password login fragment.
     */
    @Test
    public void aLockoutDropsTheTokenForThePasswordLogin() throws Exception {
        keepTokenAfterPasswordLogin();

        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // The activity is not idled before this lookup, so the biometric fragment must already be
        // in the container once setup() returns.
        BiometricLoginFragment login = (BiometricLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // No looper idle comes between this call and the asserts, so both the token removal and
        // the fragment swap must happen within onLockout.
        login.onLockout();

        // Read through a fresh store so the persisted token state is what is checked.
        assertFalse(FingerprintTokenStore.create(application).hasStoredToken());
        // The password login fragment takes over the same container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof AuthenticationFragment);
    }

    /**
     * A successful prompt that hands back no crypto object cannot decrypt the token. The token is
     * dropped and the password login is shown instead.
     */
    @Test
    public void aPromptWithoutACipherDropsTheTokenForThePasswordLogin() throws Exception {
        // Leaves a stored token and a logged-out application.
        keepTokenAfterPasswordLogin();

        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // Lets the login fragment start before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment holding the container is expected to be the biometric login.
        BiometricLoginFragment login = (BiometricLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // The prompt hands back no cipher, so the kept token cannot be unlocked.
        login.onAuthSucceeded(promptResult(null));
        // Runs the work posted by the failed unlock before checking.
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh store shows the token was removed from storage.
        assertFalse(FingerprintTokenStore.create(application).hasStoredToken());
        // The password login fragment takes over the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof AuthenticationFragment);
    }

    /** The device's key store, in software: AES keys kept by alias. */
    public static class DeviceKeyStore extends Provider {
        /**
         * Static so every Provider, Generator and Store instance sees the same keys, and a key
         * made while storing the token is found again at the next start. Nothing here clears it,
         * so an alias keeps its key across tests in the JVM until it is regenerated or deleted.
         */
        private static final Map<String, Key> keys = new HashMap<>();

        /**
         * The provider name must be "AndroidKeyStore" for lookups by that name to land here.
         */
        public DeviceKeyStore() {
            super("AndroidKeyStore", 1.0, "device key store");
            // The JCA builds Store by reflection from this class name, so Store must be public and
            // static with a no-argument constructor.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            // Only AES key generation is offered; any other algorithm requested from this provider
            // is not found.
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * Ignores key size and randomness: only the spec overload records the alias, and every
         * generated key is a new random 256-bit AES key.
         */
        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int size, SecureRandom random) { }
            /**
             * The cast throws ClassCastException for any spec that is not a KeyGenParameterSpec;
             * only the alias is taken from it.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // 32 random bytes make an AES-256 key.
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                // Stored under the alias so a later KeyStore lookup by that alias returns this
                // exact key object. That is how a cipher made at the next start can decrypt what
                // this key encrypted.
                keys.put(alias, key);
                return key;
            }
        }

        /**
         * Only get, contains, delete and isKeyEntry reflect the shared map. Loading, storing and
         * setting entries do nothing, and aliases and size report an empty store whatever it
         * holds.
         */
        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored; an unknown alias gives null.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            /**
             * Removes the alias so later lookups and containsAlias report no key.
             */
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            /**
             * A no-op, yet KeyStore.load must still be called before use, since
             * java.security.KeyStore rejects getKey and similar calls until loaded.
             */
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public Enumeration<String> engineAliases() { return Collections.emptyEnumeration(); }
            @Override public int engineSize() { return 0; }
            /**
             * Any held alias counts as a key entry, because the map holds only keys.
             */
            @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
        }
    }
}
