/*
 * Checks the break-the-glass flow for a restricted patient record. Each test writes canned command
 * replies into a temporary folder served by a stub server, signs in, shows a callback fragment in
 * an activity, and starts a check. It then answers the reason dialog and waits for the requests
 * and main-thread callbacks. The outcome is read from what the callback recorded and from the stub
 * server's request log.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** Break-the-glass asks for a reason before a restricted record opens; it opens only once the user confirms and the server grants it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BtgManagerTest {
    /**
     * Records which of the four break-the-glass outcomes reached it; the value stays null until
     * one does.
     */
    public static class Host extends Fragment implements BtgDialogs.BtgCallback {
        String outcome;

        @Override
        public void onBtgOverride() {
            outcome = "opened";
        }

        @Override
        public void onBtgDeclined() {
            outcome = "declined";
        }

        @Override
        public void onBtgCancelled() {
            outcome = "cancelled";
        }

        @Override
        public void onBtgError(CommandError error) {
            outcome = "error";
        }
    }

    /** A command runner, which hears only that access was granted. */
    public static class Runner extends Fragment implements com.brivitra.haiku.android.infrastructure.btg.callbacks.BtgCallback {
        /**
         * The runner only needs to be a callback of this type; what it does on completion is not
         * checked.
         */
        @Override
        public void onBtgComplete() {
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The stub server answers from the temporary folder, so reply() can change its answers
        // before each request.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        // Every test starts with a check reply that requires a reason and offers one, value "7",
        // titled "r7".
        reply("Epic.Mobile.Core.CheckBreakTheGlass", "{\"Result\":\"Required\",\"Message\":\"m\",\"Reasons\":[{\"Value\":\"7\",\"Title\":\"r7\"}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void reply(String command, String json) throws Exception {
        // Writes the reply for a command as a file named after the command, with ".json" appended,
        // in the server's folder.
        Files.write(folder.getRoot().toPath().resolve(command + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * First waits up to 1000 times at 5 ms for the log to hold the given number of requests, then
     * idles the main looper 20 times so the replies' callbacks run.
     */
    private void waitFor(int requests) throws Exception {
        for (int i = 0; i < 1000 && server.getLog().size() < requests; i++) {
            Thread.sleep(5);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in to the server and shows the host in an activity; returns the patient to check. */
    private Patient attach(Fragment host) throws Exception {
        // A session token is set so the connection counts as signed in.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        // The host fragment must be attached to an activity for the break-the-glass dialogs to be
        // shown from it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        Patient patient = new Patient();
        patient.setID("Z1");
        return patient;
    }

    /** Starts a check and returns the reason dialog it shows. */
    private AlertDialog check(Host host) throws Exception {
        // The check sends one request and shows the reason dialog once the reply arrives.
        BtgManager.check(host, attach(host), "64000", OpenPatientSource.PatientList, BtgAction.OpenChart);
        waitFor(1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRecordOpensOnlyAfterAReasonIsConfirmedAndTheServerGrantsIt() throws Exception {
        reply("Epic.Mobile.Core.BreakTheGlass", "{\"Granted\":true}");
        Host host = new Host();
        AlertDialog dialog = check(host);

        // No outcome is recorded while the dialog waits for a reason.
        assertNull(host.outcome);
        assertTrue(dialog.isShowing());
        // The first request names the patient "Z1".
        assertTrue(server.getLog().get(0)[1].contains("\"PatientID\":\"Z1\""));
        // OK stays disabled until a reason is picked.
        assertTrue(!dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        ((RadioButton) dialog.findViewById(1)).setChecked(true);
        // Confirming sends a second request, BreakTheGlass, carrying the reason's value "7"; the
        // reply grants access, so the host hears "opened".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(2);

        assertEquals("Epic.Mobile.Core.BreakTheGlass", server.getLog().get(1)[0]);
        assertTrue(server.getLog().get(1)[1].contains("\"ReasonID\":\"7\""));
        assertEquals("opened", host.outcome);
    }

    @Test
    public void aRefusedOrCancelledRequestDoesNotOpenTheRecord() throws Exception {
        // The reply refuses access with a message, which is shown in a second dialog; closing it
        // gives "declined".
        reply("Epic.Mobile.Core.BreakTheGlass", "{\"Granted\":false,\"Message\":\"no\"}");
        Host refused = new Host();
        AlertDialog dialog = check(refused);
        ((RadioButton) dialog.findViewById(1)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("declined", refused.outcome);

        Host cancelled = new Host();
        // Cancelling the reason dialog gives "cancelled" without sending another request.
        check(cancelled).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", cancelled.outcome);
        // Worked count: the refused case sends a check and a request (2), and the cancelled case
        // sends only its check (1), so the server logs 3 requests.
        assertEquals(3, server.getLog().size());
    }

    @Test
    public void aCommandRunnerAsksAgainAfterTheUserCancelledTheReason() throws Exception {
        Runner runner = new Runner();
        Patient patient = attach(runner);
        BtgManager.checkAccess(runner, patient, "64000", OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
        waitFor(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A second check for the same patient sends a fresh request, so an earlier cancel does not
        // block a later check.
        BtgManager.checkAccess(runner, patient, "64000", OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
        waitFor(2);
        assertEquals(2, server.getLog().size());
    }
}
