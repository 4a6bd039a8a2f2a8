/*
 * Runs one end-to-end test: a password login through the launcher leads to
 * SetChallengeValueActivity. Every server call is answered by a StubServer from JSON files in a
 * temporary folder. Helpers find the PinSetupFragment among the activity's fragments and the PIN
 * screen inside its child container, and they type a PIN digit by digit. The test checks four
 * things. The launcher waits on a result. The PIN goes to the server but not as typed. The quick
 * login account is stored. Passing the result back lets the launcher continue to home.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinBaseFragment;
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinExpiredFragment;
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinSetupFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.login.subsequentauth.SubsequentAuth;
import com.brivitra.rover.authentication.RoverLoginActivity;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** An expired PIN after a password login: the launcher asks for a new PIN, the expired PIN screen takes it twice, SetPIN saves it scrambled, the quick login is kept and the login goes on to home. */
@RunWith(RobolectricTestRunner.class)
public class SetChallengeValueActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started inside the test once its reply files are written; stopped in tearDown.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The stub serves this file as the reply to the call of that name.
     */
    private static void write(Path data, String name, String json) throws Exception {
        Files.write(data.resolve(name + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One polling step: a short sleep for background work, then running everything posted to the
     * main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PinSetupFragment setup(SetChallengeValueActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PinSetupFragment) return (PinSetupFragment) f;
        }
        return null;
    }

    private static Fragment pinScreen(SetChallengeValueActivity activity) {
        PinSetupFragment setup = setup(activity);
        // The shown PIN screen is the child fragment in the setup fragment's container; the result
        // is null until the setup fragment exists, which the wait loop polls for.
        return setup == null ? null : setup.getChildFragmentManager().findFragmentById(setup.getContainerViewId());
    }

    private static void enter(Fragment screen, String pin) {
        // Each character goes through onDigit as one pad tap, so "2468" makes four calls; the
        // accept button then submits.
        for (char digit : pin.toCharArray()) ((PinBaseFragment<?>) screen).onDigit(String.valueOf(digit));
        screen.getView().findViewById(R.id.pinAcceptButton).performClick();
    }

    @Test
    public void anExpiredPinIsSetAgainBeforeTheLoginGoesOn() throws Exception {
        Path data = folder.getRoot().toPath();
        // The shared login reply is read from the test resources, using a path relative to the
        // working directory.
        String login = new String(Files.readAllBytes(Paths.get("src/test/resources/login/urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate.json")), StandardCharsets.UTF_8);
        // Changes the PIN state from Set without a prompt to Expired with a prompt, and gives the
        // empty Settings a SharedKey; replace changes text only where these exact substrings exist
        // in the resource.
        write(data, "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate",
                login.replace("Set\",\"CheckPIN_PromptToSet\":\"0", "Expired\",\"CheckPIN_PromptToSet\":\"1").replace("\"Settings\":{}", "\"Settings\":{\"SharedKey\":\"AAAAAAAAAAAAAAAAAAAAAA==\"}"));
        write(data, "Epic.Mobile.Core.SetDepartment", "{\"Result\":{\"printerSelectionEnabled\":\"0\"},\"RecentSupProviders\":[]}");
        // Allows PINs of 4 to 6 digits; the test's "2468" has 4.
        write(data, "Epic.Mobile.Core.Authentication.GetPINValidationSettings", "{\"MinimumLength\":4,\"MaximumLength\":6}");
        // This reply's token and name are what the quick login keeps; the stored-name assertion
        // below depends on it.
        write(data, "Epic.Mobile.Core.Authentication.SetPIN", "{\"Success\":true,\"CheckPINToken\":\"pin-token\",\"SecuredUserName\":\"Nurse, Test\",\"Duration\":30,\"Inactivity\":5,\"InstructionText\":\"PIN saved\"}");
        server = new StubServer(data, 0).start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefServer", server.getUrl().replaceFirst("^http://", "")).putBoolean("prefUseHTTPS", false).commit();
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);

        RoverLoginActivity launcher = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.login_username)).setText("nurse");
        ((EditText) launcher.findViewById(R.id.login_password)).setText("secret");
        launcher.findViewById(R.id.login_button).performClick();
        Intent prompt = null;
        // Up to 400 steps, with idle() run by the loop update after each check; if nothing is
        // started, prompt stays null and the next line throws.
        for (int i = 0; i < 400 && prompt == null; i++, idle()) {
            ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
            prompt = started == null ? null : started.intent;
        }
        assertEquals(SetChallengeValueActivity.class.getName(), prompt.getComponent().getClassName());
        // The launcher stays open because it waits on the PIN activity's result.
        assertFalse(launcher.isFinishing());

        // Built from the launcher's own intent so the activity gets the same extras.
        SetChallengeValueActivity activity = Robolectric.buildActivity(SetChallengeValueActivity.class, prompt).setup().get();
        for (int i = 0; i < 400 && pinScreen(activity) == null; i++) idle();
        assertTrue(pinScreen(activity) instanceof PinExpiredFragment);
        // The same PIN is entered twice; the idle in between lets the first entry be handled
        // before the second.
        enter(pinScreen(activity), "2468");
        idle();
        enter(pinScreen(activity), "2468");
        AlertDialogFragment2 done = null;
        // The success dialog lives in the setup fragment's child manager under the tag pinSuccess;
        // its positive button finishes the activity.
        for (int i = 0; i < 400 && done == null; i++, idle()) {
            done = (AlertDialogFragment2) setup(activity).getChildFragmentManager().findFragmentByTag("pinSuccess");
        }
        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each log entry holds the call name at [0] and the request body at [1]; the last entry
        // must be SetPIN.
        String[] setPin = server.getLog().get(server.getLog().size() - 1);
        assertEquals("Epic.Mobile.Core.Authentication.SetPIN", setPin[0]);
        // The body must carry PinToSave but not the typed digits; the message argument prints the
        // body if this fails.
        assertTrue(setPin[1], setPin[1].contains("\"PinToSave\":\"") && !setPin[1].contains("2468"));
        assertEquals("Nurse, Test", SubsequentAuth.forEnvironment(context, launcher.getSelectedEnvironment()).getName());

        // Hands the activity's outcome to the launcher as a finished result would, so the login
        // goes on.
        shadowOf(launcher).receiveResult(prompt, Activity.RESULT_OK, null);
        for (int i = 0; i < 400 && !launcher.isFinishing(); i++) idle();
        assertEquals(UserDrawerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
