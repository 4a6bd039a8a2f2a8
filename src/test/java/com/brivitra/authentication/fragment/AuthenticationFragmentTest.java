/*
 * Exercises AuthenticationFragment under Robolectric against a stub server that replays responses
 * from a test resource folder. showAuthentication installs a connected application context, builds
 * a Host activity that takes the outcome through AuthenticationCallback, and shows the fragment
 * for the change-PIN requirement. The first test follows the device request to the started
 * AuthenticationActivity and feeds a result back. The second pauses and resumes before the reply
 * and checks that only one workflow screen opens. The third uses a reply no device can complete
 * and cancels through the dialog's positive button.
 */
package com.brivitra.authentication.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationActivity;
import com.brivitra.authentication.AuthenticationResult;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.devices.AuthenticationDevice;
import com.brivitra.authentication.devices.AuthenticationDeviceType;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.authentication.AuthenticationLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import stubs.server.StubServer;

/** Signing again inside a task: the server names the workflow's devices, the workflow screen runs it, and its result reaches the caller once; a workflow no device here can complete is cancelled through the setup dialog. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationFragmentTest {
    /**
     * Keeps each details callback and counts each cancel, so tests can check the outcome arrives
     * once.
     */
    public static class Host extends AppCompatActivity implements AuthenticationLauncher.AuthenticationCallback<AuthenticationResult> {
        final ArrayList<AuthenticationResult> results = new ArrayList<>();
        int cancelled;

        @Override
        public void onDetailsReceived(AuthenticationResult details) {
            results.add(details);
        }

        @Override
        public void onAuthenticated() {
        }

        @Override
        public void onCancelled() {
            cancelled++;
        }
    }

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<Host> showAuthentication(String data) throws Exception {
        // data is a classpath path to the folder whose files the stub server replies with.
        server = new StubServer(Paths.get(getClass().getResource(data).toURI()), 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setServerInfo(new ServerInfo());
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));

        // setup() brings Host to resumed, so the fragment can be added straight away.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        AuthenticationFragment.show(controller.get().getSupportFragmentManager(), "Change PIN", false, true, AuthenticationRequirement.RoverChangePIN);
        return controller;
    }

    @Test
    public void theServersWorkflowRunsAndItsResultReachesTheCaller() throws Exception {
        ActivityController<Host> controller = showAuthentication("/login/reauth");
        Host host = controller.get();
        ShadowActivity shadow = shadowOf(host);
        Intent started = null;
        // Polls up to 1000 times at 5 ms; peek checks without consuming and only then get takes
        // the intent, so started stays null until the workflow screen is launched.
        for (int i = 0; i < 1000 && (started = shadow.peekNextStartedActivityForResult() == null ? null : shadow.getNextStartedActivityForResult().intent) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Epic.Mobile.Core.Authentication.GetAuthenticationDevices", server.getLog().get(0)[0]);
        // The requirement goes out as context 4 and comes back below as requirement value 4 in the
        // extra.
        assertTrue(server.getLog().get(0)[1], server.getLog().get(0)[1].contains("\"Contexts\":[4]"));
        assertEquals(AuthenticationActivity.class.getName(), started.getComponent().getClassName());
        AuthenticatedUserId id = (AuthenticatedUserId) started.getSerializableExtra("AuthenticationDetails");
        assertEquals(4, id.getRequirementValue());
        // Password first, the security questions as its fallback.
        ArrayList<AuthenticationDevice> devices = AuthenticatedUserId.getRemainingDevices(id, new HashSet<>(), new ArrayList<>());
        assertEquals(AuthenticationDeviceType.Password, devices.get(0).getDeviceType());
        assertEquals(AuthenticationDeviceType.MobileQBA, AuthenticatedUserId.getFallbackDevice(id, new HashSet<>(), new ArrayList<>(), 0).getDeviceType());
        // With device IDs 9 and 10 in the set, the workflow is reported not completable.
        assertFalse(AuthenticatedUserId.isCompletable(id, new HashSet<>(Arrays.asList("9", "10")), new ArrayList<>()));

        // Result shaped as the workflow screen returns it: the same user ID object, user details
        // and device 9 listed as used.
        Intent data = new Intent();
        data.putExtra("AuthenticatedUserID", id);
        data.putExtra("AuthenticationUserDetails", new AuthenticationUserDetails("nurse", "E1"));
        data.putStringArrayListExtra("UsedAuthenticationDevices", new ArrayList<>(Arrays.asList("9")));
        // The activity is paused while the result arrives and resumed after, as when coming back
        // from another screen.
        controller.pause();
        shadow.receiveResult(started, 0, data);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // One result only, carrying the returned user details, and the fragment has removed
        // itself.
        assertEquals(1, host.results.size());
        assertEquals("E1", host.results.get(0).userDetails.getUserId());
        assertFalse(AuthenticationFragment.isShowing(host.getSupportFragmentManager()));
    }

    @Test
    public void leftAndBackBeforeTheServerAnswersTheWorkflowScreenOpensOnce() throws Exception {
        ActivityController<Host> controller = showAuthentication("/login/reauth");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Pause and resume right after the fragment is added, before the stub server can answer.
        controller.pause().resume();
        // Fixed wait of 200 rounds of 5 ms with looper idling, about 1 s, long enough for the
        // reply and any repeated launch.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(AuthenticationActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Nothing was launched after the first intent was taken.
        assertEquals(null, shadow.getNextStartedActivityForResult());
    }

    @Test
    public void aWorkflowNoDeviceHereCanCompleteShowsTheSetupDialogWhichCancels() throws Exception {
        Host host = showAuthentication("/login/reauth-setup").get();
        AlertDialog dialog = null;
        // Polls for the latest dialog; the cast assumes it is an androidx AlertDialog.
        for (int i = 0; i < 1000 && dialog == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }

        // The positive button cancels: one cancel callback, no activity started, fragment gone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.cancelled);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertFalse(AuthenticationFragment.isShowing(host.getSupportFragmentManager()));
    }
}
