/*
 * Commands sent by the app's own client code through Connection to the server stand-in
 * (stubs/server): the typed reply on the main thread, the CommandError paths, legacy requests,
 * cancelling with the owner's CommandCollection and child connections.
 */
package com.brivitra.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.clinical.components.activities.CommandHost;
import com.brivitra.clinical.mar.devices.UpdateActionTaken;
import com.brivitra.clinical.mar.releasingblood.ReleasableBloodOrder;
import com.brivitra.clinical.mar.services.GetReleasableBloodOrdersDetails;
import com.brivitra.clinical.worklist.services.CreateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import stubs.server.StubServer;

/**
 * Robolectric supplies the main Looper, which the tests drain by hand; each test gets a new stub
 * server backed by its own temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * The folder's root is the stub server's data directory, and reply() writes canned answers
     * into it, so each test starts with no replies.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Connection connection;
    /**
     * Filled by the connection's alert listener as "title: message", so tests can count the alerts
     * a failure produced.
     */
    private final List<String> alerts = new ArrayList<>();
    /**
     * recorder() fills finished and threads together, so the same index in both lists refers to
     * the same callback.
     */
    private final List<Command<?, ?>> finished = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        // The connection is made against the server's URL and then connected with settings that
        // hold a session token, so commands can be sent until disconnect() is called.
        connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("token");
        connection.connect(settings);
        connection.setAlertListener((title, message) -> alerts.add(title + ": " + message));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the file "<command>.json"; a command with no such file fails with CommandNotFound, as
     * the failures test shows.
     */
    private void reply(String command, String json) throws IOException {
        Files.write(folder.getRoot().toPath().resolve(command + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each call returns a new callback typed by inference at the call site; didFinish runs once
     * per finished command and records it along with the thread it ran on.
     */
    private <Req, Resp, T extends InvocableObject> ServiceCallback<Req, Resp, T> recorder() {
        return new ServiceCallback<Req, Resp, T>() {
            @Override
            public void didFinish(T owner, Command<Req, Resp> command) {
                finished.add(command);
                threads.add(Thread.currentThread());
            }
        };
    }

    /**
     * Polls up to 1000 times, sleeping 5 ms each time (at least five seconds in all), and drains
     * the main looper on each pass. The check is exact, so a callback beyond count that has
     * already arrived also fails it.
     */
    private void waitForCallbacks(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && finished.size() < count; i++) {
            Thread.sleep(5);
            // Callbacks are delivered on the main thread, and queued main-looper tasks run here
            // only when idle() is called.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, finished.size());
    }

    @Test
    public void replyComesBackAsTypedResponseOnMainThread() throws Exception {
        reply("Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails", "{\"BloodOrdersToRelease\":[{\"OrderID\":\"O1\","
                + "\"OrderQuestions\":[\"Q1\",\"Q2\"],\"IsTransfuse\":true,\"TotalUnits\":2}],\"Lookback\":\"24\"}");
        CommandHost host = new CommandHost();

        // "DAT1" and "ID1" end up in the request body as EptDAT and EptID, as the log check below
        // shows.
        GetReleasableBloodOrdersDetails.getReleasableBloodOrdersDetails(host, connection, "DAT1", "ID1", this.recorder());
        waitForCallbacks(1);

        GetReleasableBloodOrdersDetails.Response response = (GetReleasableBloodOrdersDetails.Response) finished.get(0).getResponse();
        assertNull(finished.get(0).getError());
        assertEquals(ExecutionState.Succeeded, finished.get(0).getState());
        // Although the reply arrived over HTTP, the callback ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        ReleasableBloodOrder order = response.getBloodOrdersToRelease().get(0);
        assertEquals("O1", order.getOrderID());
        assertEquals("Q2", order.getOrderQuestions().get(1));
        assertTrue(order.isTransfuse());
        assertEquals(2, order.getTotalUnits());
        // Each log entry holds the command name and then the request body, in the order the server
        // received them.
        String[] request = server.getLog().get(0);
        assertEquals("Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails", request[0]);
        assertEquals("{\"EptDAT\":\"DAT1\",\"EptID\":\"ID1\"}", request[1]);
        assertTrue(alerts.isEmpty());
    }

    @Test
    public void failuresComeBackAsCommandErrors() throws Exception {
        CommandHost host = new CommandHost();
        // No data for the command: the server's error, shown in an alert.
        CreateTask.createTask(host, connection, "ID1", "DAT1", "Turn", new Date(0), this.recorder());
        // The first callback is the error from a command with no reply file: CommandNotFound,
        // state Failed, and one alert that names the command.
        waitForCallbacks(1);
        assertEquals(CommandErrorType.CommandNotFound, finished.get(0).getError().getType());
        assertEquals(ExecutionState.Failed, finished.get(0).getState());
        assertEquals(1, alerts.size());
        assertTrue(alerts.get(0).contains("Epic.Mobile.Worklist.CreateTask"));

        // The same, suppressed: the caller alone handles it.
        Command<Object, Object> quiet = connection.createCommand("Epic.Mobile.Worklist.CreateTask", new Object(), Object.class);
        // With SuppressConnectionErrors the same error still reaches the callback, but no alert is
        // added, so the alert count stays at 1.
        quiet.setOptions(ConnectionOption.SuppressConnectionErrors);
        quiet.beginExecute(host, this.recorder());
        waitForCallbacks(2);
        assertEquals(CommandErrorType.CommandNotFound, quiet.getError().getType());
        assertEquals(1, alerts.size());

        // A reply without data.
        reply("Epic.Mobile.Empty", "null");
        Command<Object, Object> empty = connection.createCommand("Epic.Mobile.Empty", new Object(), Object.class);
        empty.beginExecute(host, this.recorder());
        waitForCallbacks(3);
        assertEquals(CommandErrorType.InvalidResponse, empty.getError().getType());
        assertNull(empty.getResponse());

        // Signed out: the command fails without reaching the server.
        connection.disconnect();
        // The log size is taken before the call, so equal sizes afterward show that nothing was
        // sent once disconnected.
        int sent = server.getLog().size();
        CreateTask.createTask(host, connection, "ID1", "DAT1", "Turn", new Date(0), this.recorder());
        waitForCallbacks(4);
        // Index 3 is the fourth callback in finished, the one from the command sent while signed
        // out.
        assertEquals(CommandErrorType.NoConnection, finished.get(3).getError().getType());
        assertEquals(sent, server.getLog().size());
    }

    @Test
    public void legacyRequestGoesWrappedInItsRequestName() throws Exception {
        reply("urn:epicsystems-com:Test.Legacy", "{\"Title\":\"done\"}");
        // The legacy command is put together with setters instead of createCommand; its request
        // and response classes are set before the request is filled in and the command started.
        Command<CreateTask.Request, CreateTask.Response> command = new LegacyServerCommand<>();
        command.setConnection(connection);
        command.setName("urn:epicsystems-com:Test.Legacy");
        command.setRequestClass(CreateTask.Request.class);
        command.setResponseClass(CreateTask.Response.class);
        command.getRequest().setEptId("ID1");
        // The tracker's request name becomes a wrapper key around the serialized request, as the
        // body check below shows.
        ServiceRequestTracker.of(command).setRequestName("CreateTaskRequest");
        command.beginExecute(new CommandHost(), this.recorder());
        waitForCallbacks(1);

        // The body is the request wrapped under CreateTaskRequest, with setEptId written as EptId.
        assertEquals("{\"CreateTaskRequest\":{\"EptId\":\"ID1\"}}", server.getLog().get(0)[1]);
        assertEquals("done", command.getResponse().getTitle());
    }

    @Test
    public void logoutSendsTheRegisteredLogoutCommandsThenEndsTheSession() throws Exception {
        reply("Epic.Mobile.MAR.Devices.UpdateActionTaken", "{}");
        List<String> events = new ArrayList<>();
        // The logout operation only records that it ran, so its single entry shows it ran exactly
        // once.
        connection.addLogoutOperation(() -> events.add("operation"));
        connection.addLogoutCommand(new LogoutCommand<UpdateActionTaken.Request, UpdateActionTaken.Response>() {
            @Override
            public ServiceCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> createCommand() {
                return new ServiceCommand<>("Epic.Mobile.MAR.Devices.UpdateActionTaken", new UpdateActionTaken.Request(), UpdateActionTaken.Response.class);
            }
        });
        LogoutCommand<Object, Object> removed = new LogoutCommand<Object, Object>() {
            @Override
            public ServiceCommand<Object, Object> createCommand() {
                return new ServiceCommand<>("Epic.Mobile.Removed", new Object(), Object.class);
            }
        };
        connection.addLogoutCommand(removed);
        // The removed command must not be sent, so the server log ends with exactly one entry.
        connection.removeLogoutCommand(removed);

        connection.beginLogout();
        // Waits up to about five seconds for the first logout request to reach the server.
        for (int i = 0; i < 1000 && server.getLog().isEmpty(); i++) {
            Thread.sleep(5);
        }

        // The extra 50 ms gives the rest of the logout time to finish before the checks below.
        Thread.sleep(50);
        assertEquals(1, events.size());
        assertFalse(Connection.isAuthenticated(connection));
        assertEquals(1, server.getLog().size());
        assertEquals("Epic.Mobile.MAR.Devices.UpdateActionTaken", server.getLog().get(0)[0]);
    }

    @Test
    public void cancelledCommandsCallBackOnlyWithAlwaysComplete() throws Exception {
        reply("Epic.Mobile.Worklist.CreateTask", "{\"Title\":\"t\"}");
        CommandHost host = new CommandHost();
        Command<Object, CreateTask.Response> dropped = connection.createCommand("Epic.Mobile.Worklist.CreateTask", new Object(), CreateTask.Response.class);
        // The dropped command has default options, while the completed one is given AlwaysComplete
        // before it starts.
        dropped.beginExecute(host, this.recorder());
        Command<Object, CreateTask.Response> completed = connection.createCommand("Epic.Mobile.Worklist.CreateTask", new Object(), CreateTask.Response.class);
        completed.setOptions(ConnectionOption.AlwaysComplete);
        completed.beginExecute(host, this.recorder());

        // Cancels both commands started with this host; only the AlwaysComplete command calls
        // back, with a Cancelled error.
        host.cancelCommands();
        waitForCallbacks(1);
        // After the first callback, a further wait and drain give a late callback from the dropped
        // command time to show up, which makes the single-callback check meaningful.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, finished.size());
        assertSame(completed, finished.get(0));
        assertEquals(CommandErrorType.Cancelled, completed.getError().getType());
        // The dropped command never called back but is still marked Cancelled, has no response and
        // is no longer executing.
        assertEquals(ExecutionState.Cancelled, dropped.getState());
        assertNull(dropped.getResponse());
        assertFalse(dropped.isExecuting());
        assertNotNull(completed.getError());
    }

    @Test
    public void childConnectionLivesWithinItsParentsSession() throws Exception {
        reply("Epic.Mobile.Worklist.CreateTask", "{\"Title\":\"t\"}");
        EpicSettings patient = new EpicSettings(connection.getEpicSettings());
        // The child takes the parent connection and its own settings level; it reports the parent
        // as its root and is authenticated through the parent's session.
        Connection child = new Connection(connection, patient);
        assertSame(connection, child.getRootConnection());
        assertTrue(Connection.isAuthenticated(child));

        Command<Object, CreateTask.Response> command = child.createCommand("Epic.Mobile.Worklist.CreateTask", new Object(), CreateTask.Response.class);
        command.beginExecute(new CommandHost(), this.recorder());
        waitForCallbacks(1);
        assertEquals("t", command.getResponse().getTitle());

        // Taking the child out of the hierarchy ends only the child's authentication; calling the
        // same method on the root leaves the root authenticated.
        child.removeFromConnectionHierarchy();
        assertFalse(Connection.isAuthenticated(child));
        assertTrue(Connection.isAuthenticated(connection));
        connection.removeFromConnectionHierarchy();
        assertTrue(Connection.isAuthenticated(connection));
        // A child created afterwards loses its authentication when the root disconnects.
        Connection other = new Connection(connection, new EpicSettings(connection.getEpicSettings()));
        connection.disconnect();
        assertFalse(Connection.isAuthenticated(other));
    }
}
