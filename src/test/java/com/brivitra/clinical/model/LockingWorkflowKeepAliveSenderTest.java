/*
 * The locking workflow's keep-alive: held locks send keep-alives to the server stand-in and time
 * out after a session timeout without a change; releasing the last lock stops both.
 */
package com.brivitra.clinical.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.KeepAliveTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LockingWorkflowKeepAliveSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private final Caller caller = new Caller();

    /**
     * A minimal caller: it hands out the connection, keeps whatever timer the sender sets (null
     * once the sender clears it) and counts lock time outs.
     */
    private static final class Caller implements LockingWorkflowKeepAliveCaller {
        Connection connection;
        KeepAliveTimer timer;
        int timeOuts;

        @Override
        public Connection getCallingConnection() {
            return connection;
        }

        @Override
        public KeepAliveTimer getKeepAliveTimer() {
            return timer;
        }

        @Override
        public void setKeepAliveTimer(KeepAliveTimer keepAliveTimer) {
            timer = keepAliveTimer;
        }

        @Override
        public void onLockTimeOut() {
            timeOuts++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Serves an empty temporary folder; the keep-alive test reads only the request log, not
        // any reply.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        caller.connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("token");
        // A session timeout of 60. With the 31 s and 30 s idles below, the locks time out after 61
        // s of looper time but not after 31 s.
        settings.setSessionTimeout(60);
        caller.connection.connect(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void heldLocksAreKeptAliveThenTimeOut() throws Exception {
        LockingWorkflowKeepAliveSender sender = new LockingWorkflowKeepAliveSender(caller, null);
        // Adding the first lock starts the timer, which the sender stores on the caller. Locks are
        // listed in the order they were added.
        sender.addRxLock("CSN1");
        sender.addLtkLock("TASK1");
        assertNotNull(caller.timer);
        assertEquals(Arrays.asList("CSN1", "TASK1"), sender.getActiveLocks());

        // Advances the main looper's clock 31 s without real waiting. The request then goes out
        // off the main thread, so the log is polled with real sleeps, up to about 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (int i = 0; i < 400 && server.getLog().isEmpty(); i++) {
            Thread.sleep(5);
        }
        // The first logged request is the login KeepAlive command.
        assertEquals("urn:epicsystems-com:EpicOnHand.2010.Services.Login.KeepAlive", server.getLog().get(0)[0]);
        assertEquals(0, caller.timeOuts);

        // 30 s more makes 61 s, past the 60 s session timeout, so the lock times out once and the
        // timer is cleared through setKeepAliveTimer(null).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, caller.timeOuts);
        assertNull(caller.timer);
    }

    @Test
    public void releasingTheLastLockStopsTheTimerAndSavedLocksComeBack() {
        // A sender started with a saved lock reports it as held but doesn't start the timer;
        // startLockingWorkflowTimer does that.
        LockingWorkflowKeepAliveSender sender = new LockingWorkflowKeepAliveSender(caller, new ArrayList<>(Arrays.asList("CSN1")));
        assertTrue(sender.hasLockingWorkflowLocks());
        assertNull(caller.timer);
        sender.startLockingWorkflowTimer();
        assertNotNull(caller.timer);

        // Removing the only lock clears the timer, and 120 s of looper time later no time out has
        // fired.
        sender.removeRxLock("CSN1");
        assertFalse(sender.hasLockingWorkflowLocks());
        assertNull(caller.timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(0, caller.timeOuts);
    }
}
