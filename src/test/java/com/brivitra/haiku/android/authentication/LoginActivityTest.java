/*
 * Drives the login screen end to end under Robolectric against a StubServer that serves reply
 * files named after each command from a temporary folder and logs every request as a command and
 * body pair. setUp copies the replies for authenticate, set department, logout and badge mapping
 * into the folder and points the app's server preference at it; tearDown stops the server. Each
 * test fills fields or sends a broadcast, then idles the main looper in short sleeps until the
 * activity finishes, an error dialog appears or an expected request is logged. It then checks the
 * log order and the app state. The static helpers are reused by OfflineLoginTest.
 */
package com.brivitra.haiku.android.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.activities.DepartmentPickerDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.haiku.android.infrastructure.settings.HaikuPrefsActivity;
import com.brivitra.rover.authentication.RoverLoginActivity;
import com.brivitra.rover.printerselection.PrinterSelectionFragment;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2Test;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Supplier;

import stubs.server.StubServer;

/** Password login from the launcher against the server stand-in, and a badge scan that fills the user: the session starts, the department is set (or picked) and home opens, after the printer step where the server asks for it; logout (the home drawer's entry) ends it on the server; a refused password shows the server's message; the settings open from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Each test gets a fresh directory, so a reply file one test overwrites cannot leak into
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /**
     * Name of the password login command. It is also the base name of its reply file, which tests
     * rewrite to change the server's answer.
     */
    public static final String AUTHENTICATE = "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate";

    /** Starts the server stand-in on the named files of the login data and points the app's server setting at it. */
    public static StubServer startServer(Path data, String... names) throws Exception {
        // Each name maps to name.json under src/test/resources/login and is copied under the same
        // name. A missing source file makes Files.copy throw, so the test fails in setup.
        for (String name : names) {
            Files.copy(Paths.get("src/test/resources/login", name + ".json"), data.resolve(name + ".json"));
        }
        // Port 0 is passed in, and the real address is read back afterwards through getUrl.
        StubServer server = new StubServer(data, 0).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServer", server.getUrl().replaceFirst("^http://", ""))
                .putBoolean("prefUseHTTPS", false).commit();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(folder.getRoot().toPath(), AUTHENTICATE, "Epic.Mobile.Core.SetDepartment",
                "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout",
                "urn:epicsystems-com:EpicOnHand.2014.Services.Login.MapUserBarcodeToLoginInfo");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as nurse from the launcher and waits until it finishes or shows an error. */
    public static RoverLoginActivity logIn(String password) throws Exception {
        // setup runs create, start and resume, so the fields and button exist before they are
        // filled.
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("nurse");
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Runs up to 400 rounds of a 5 ms sleep plus a looper idle, about two seconds of sleeping
        // at most. It stops early once the activity finishes or an AlertDialogFragment2 shows. The
        // caller's assertions decide which outcome was expected.
        for (int i = 0; i < 400 && !activity.isFinishing() && errorDialog(activity) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Returns the dialog of the first AlertDialogFragment2 attached, or null when there is none.
     * The fragment's own getDialog can still be null before it builds one.
     */
    public static Dialog errorDialog(RoverLoginActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment2) return ((AlertDialogFragment2) f).getDialog();
        }
        return null;
    }

    @Test
    public void passwordLoginSetsTheDepartmentAndOpensHome() throws Exception {
        RoverLoginActivity activity = logIn("secret");

        assertTrue(activity.isFinishing());
        assertEquals(UserDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("session-1", activity.getEpicConnection().getEpicSettings().getSessionToken());
        // Log entry 0 is the authenticate request, and its JSON body carries the typed password.
        assertTrue(server.getLog().get(0)[1].contains("\"Password\":\"secret\""));
        assertEquals("Epic.Mobile.Core.SetDepartment", server.getLog().get(1)[0]);
        // The session works in a department level under the login's settings, so a patient opened
        // from home gets a patient level (as an NFC tag of the patient needs).
        assertEquals(ContextType.DEPARTMENT, activity.getEpicSettings().getType());
        assertEquals(ContextType.PATIENT, new EpicSettings(activity.getEpicSettings()).getType());
    }

    @Test
    public void theHomeDrawersLogoutEndsTheSessionAndTheNextUserSignsIn() throws Exception {
        HaikuApplication application = (HaikuApplication) logIn("secret").getApplication();
        UserDrawerActivity home = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        // The test takes the last drawer entry as logout, so reordering the menu breaks it. The
        // entry is selected with a null second argument.
        NavigationEntry[] entries = home.getMenuEntries();
        home.onMenuEntrySelected(entries[entries.length - 1], null);
        // Waits about two seconds at most for any logged request with the logout command.
        for (int i = 0; i < 400 && !requested("urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(requested("urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout"));
        assertTrue(home.isFinishing());
        // After logout the application holds no connection. The next line shows a fresh login from
        // the launcher still succeeds.
        assertNull(application.getEpicConnection());
        assertTrue(logIn("secret").isFinishing());
    }

    private boolean requested(String command) {
        // Compares element 0 of each logged request, the command name, for an exact match.
        return server.getLog().stream().anyMatch(request -> request[0].equals(command));
    }

    @Test
    public void theSettingsOpenFromTheLoginScreen() {
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // RoboMenu lets the test call onCreateOptionsMenu directly and look up the settings item
        // by its id.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.login_settings));

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(HaikuPrefsActivity.class.getName(), settings.getComponent().getClassName());
        // The default of true means this passes only if the extra was actually put as false, not
        // merely left out.
        assertFalse(settings.getBooleanExtra("BlockEnvironmentSelection", true));
    }

    @Test
    public void aCompletedMultiFactorLoginRelaunchesIntoALoginWithItsSuccessToken() throws Exception {
        // These are the extras a completed multi-factor step puts on its relaunch. No field is
        // typed and nothing is clicked, so the activity must log in from the extras alone.
        Intent relaunch = new Intent(RuntimeEnvironment.getApplication(), RoverLoginActivity.class)
                .putExtra("multiFactor.loginID", "nurse").putExtra("multiFactor.successToken", "token-7");
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class, relaunch).setup().get();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // The exact substring requires the username to be directly followed by the success token
        // sent in the Password field.
        assertTrue(server.getLog().get(0)[1].contains("\"Username\":\"nurse\",\"Password\":\"token-7\""));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        RoverLoginActivity activity = logIn("secret");
        HaikuApplication application = (HaikuApplication) activity.getApplication();

        // Logout is called on the application itself rather than through the drawer.
        application.logout();
        // Waits for a third request, because entries 0 and 1 are the authenticate and set
        // department requests from logIn.
        for (int i = 0; i < 400 && server.getLog().size() < 3; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout", server.getLog().get(2)[0]);
        assertTrue(server.getLog().get(2)[1].contains("LogoutRequest"));
        assertNull(application.getEpicConnection());
    }

    @Test
    public void aScannedBadgeFillsTheUsersLoginID() throws Exception {
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // Sends the scan broadcast with the badge text as its barcode extra. The login ID that
        // lands in the field comes from the badge mapping reply file.
        activity.sendBroadcast(new Intent("com.brivitra.barcoding.SCAN").putExtra("barcode", "BADGE42"));
        EditText username = activity.findViewById(R.id.login_username);
        // Polls until the username field is no longer empty.
        for (int i = 0; i < 400 && username.getText().length() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("nurse", username.getText().toString());
        // Checks the last logged request, so any earlier ones do not matter.
        assertEquals("urn:epicsystems-com:EpicOnHand.2014.Services.Login.MapUserBarcodeToLoginInfo", server.getLog().get(server.getLog().size() - 1)[0]);
        assertTrue(server.getLog().get(server.getLog().size() - 1)[1].contains("\"Barcode\":\"BADGE42\""));
    }

    @Test
    public void aRefusedPasswordShowsTheServersMessageAndStays() throws Exception {
        // Overwrites only this test's authenticate reply with a Failed status and message. The
        // folder is per test, so other tests keep the copied reply.
        Files.write(folder.getRoot().toPath().resolve("urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate.json"),
                "{\"Status\":\"Failed\",\"ErrorMessage\":\"Wrong user ID or password\"}".getBytes(StandardCharsets.UTF_8));

        RoverLoginActivity activity = logIn("wrong");

        Dialog dialog = errorDialog(activity);
        assertNotNull(dialog);
        assertEquals("Wrong user ID or password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // Only the authenticate request was sent, so nothing follows a refused login.
        assertEquals(1, server.getLog().size());
    }

    /** Idles the main looper until the value is there (not null). */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Runs up to 1000 rounds of 5 ms, about five seconds of sleeping. It returns the last
        // value read, which is null on timeout, so a caller that dereferences it then fails with a
        // NullPointerException.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    @Test
    public void withoutALoginDepartmentTheUserPicksOneThenAPrinterAndHomeOpens() throws Exception {
        // Copies every file in login/steps over the ones setUp placed. REPLACE_EXISTING is needed
        // because files such as the authenticate reply already exist.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("src/test/resources/login/steps"))) {
            for (Path file : files) {
                Files.copy(file, folder.getRoot().toPath().resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        final RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("nurse");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();

        // Returns the dialog only once its list holds two departments, so the click never lands on
        // a list still being filled.
        AlertDialog departments = waitFor(() -> {
            DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DepartmentPickerDialog.TAG);
            AlertDialog dialog = picker == null ? null : (AlertDialog) picker.getDialog();
            return dialog != null && dialog.getListView().getAdapter().getCount() == 2 ? dialog : null;
        });
        shadowOf(departments.getListView()).performItemClick(0);
        // The printer picker is a child of the PrinterSelectionFragment2 step, and both are looked
        // up by class-name tags. The wait ends once the adapter holds three printers.
        PrinterSelectionFragment printers = waitFor(() -> {
            Fragment step = activity.getSupportFragmentManager().findFragmentByTag(PrinterSelectionFragment2.class.getName());
            PrinterSelectionFragment picker = step == null ? null : (PrinterSelectionFragment) step.getChildFragmentManager()
                    .findFragmentByTag(PrinterSelectionFragment.class.getName());
            return picker != null && picker.getAdapter().getItemCount() == 3 ? picker : null;
        });
        // Chooses index 2 among the three printers; the selection request checked below must carry
        // printer ID P2.
        PrinterSelectionFragment2Test.choose(printers, 2);
        // The return value is ignored; this only waits until the activity finishes.
        waitFor(() -> activity.isFinishing() ? activity : null);

        // Expected log order: 0 is authenticate, 1 carries LoginDepartmentSelection, 2 sets
        // department 20, 3 fetches the printer list, and 4 sends the selected printer.
        List<String[]> log = server.getLog();
        assertTrue(log.get(1)[1].contains("LoginDepartmentSelection"));
        assertTrue(log.get(2)[1].contains("\"DepartmentID\":\"20\""));
        assertEquals("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Printing.GetPrinterList", log.get(3)[0]);
        assertTrue(log.get(4)[1].contains("\"SelectedPrinterID\":\"P2\""));
        assertEquals("20", activity.getEpicSettings().getDepartment().getID());
        assertEquals(UserDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
