/*
 * Checks the inactivity timeout after a sign-in, as described in the class comment below. Each
 * test signs in against a stub server, opens the home drawer, and advances Robolectric's
 * main-looper clock. It runs the scheduled timeout job directly, since the job is not run here
 * unless the test calls it. It then waits for the logout request to reach the stub server and
 * checks that the drawer closes and the login screen starts.
 */
package com.brivitra.haiku.android.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.authentication.LoginActivityTest;
import com.brivitra.haiku.android.infrastructure.service.TimeoutService;
import com.brivitra.rover.authentication.RoverLoginActivity;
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

import java.time.Duration;

import stubs.server.StubServer;

import static com.brivitra.haiku.android.authentication.LoginActivityTest.startServer;

/** The session timeout after a sign-in: use of the home drawer postpones it; once the server's timeout (1800 s) passes unused, the session ends on the server and the login screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {
    /**
     * Gives each test its own directory, which is passed to the stub server started in setUp.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private final HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts a stub server over the temporary folder, given the sign-in command and the
        // department and logout commands this flow sends.
        server = startServer(folder.getRoot().toPath(), LoginActivityTest.AUTHENTICATE, "Epic.Mobile.Core.SetDepartment",
                "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout");
    }

    @After
    public void tearDown() {
        // Stops the stub server after every test, so the next test can start a fresh one.
        server.stop();
    }

    /** Lets the clock pass, then runs the timeout job as the system does at its deadline. */
    private void passAndRunTimeoutJob(int seconds) {
        // Advances the main looper's clock by the given seconds, running any tasks that fall due,
        // before the job is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        JobInfo job = application.getSystemService(JobScheduler.class).getPendingJob(ViewIds.SESSION_TIMEOUT_JOB);
        // Confirms that the pending job with the session-timeout id still targets TimeoutService
        // before running it.
        assertEquals(TimeoutService.class.getName(), job.getService().getClassName());
        // The job is run by calling onStartJob on a freshly created service; null stands in for
        // the job parameters.
        Robolectric.buildService(TimeoutService.class).create().get().onStartJob(null);
        // Lets main-thread work posted by the job run before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnusedSessionEndsAndTheLoginScreenShows() throws Exception {
        RoverLoginActivity login = LoginActivityTest.logIn("secret");
        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The pending job's service is declared with BIND_JOB_SERVICE, the permission JobScheduler
        // requires of a job service.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, application.getPackageManager()
                .getServiceInfo(application.getSystemService(JobScheduler.class).getPendingJob(ViewIds.SESSION_TIMEOUT_JOB).getService(), 0).permission);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000));
        // A touch on the drawer after 1000 s counts as use and restarts the timeout.
        drawer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Worked case: 2000 s have passed since sign-in but only 1000 s since the touch, under the
        // 1800 s timeout, so the drawer stays open.
        passAndRunTimeoutJob(1000);
        assertFalse(drawer.isFinishing());

        // Now 2000 s have passed since the touch, over 1800 s, so the job ends the session.
        passAndRunTimeoutJob(1000);
        // The logout request is sent off the main thread, so this polls up to 400 times at 5 ms
        // (about 2 s), idling the looper each pass so replies are delivered, until the stub log
        // shows it.
        for (int i = 0; i < 400 && server.getLog().stream().noneMatch(r -> r[0].endsWith("Login.Logout")); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(drawer.isFinishing());
        // Ending the session also clears the application's connection.
        assertNull(application.getEpicConnection());
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].equals("urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout")));
        // The login screen is started from the application context, not from the closed drawer.
        assertEquals(RoverLoginActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }
}
