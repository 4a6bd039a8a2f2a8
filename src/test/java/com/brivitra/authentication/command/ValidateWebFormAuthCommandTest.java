/*
 * Sends ValidateWebFormAuthCommand through a connection to a stub server and records each listener
 * callback as a string, so tests compare outcomes as text. The server's reply is the file named
 * after the command in the temporary folder. validate writes or deletes that file, fires the
 * request and waits for the next outcome. setUp connects with a session token before each test and
 * tearDown stops the server.
 */
package com.brivitra.authentication.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The web-form login's last step: the server validates the form's token and names the user. */
@RunWith(RobolectricTestRunner.class)
public class ValidateWebFormAuthCommandTest {
    /**
     * Command name the stub server matches; also the reply file's base name and the first entry of
     * each log record.
     */
    private static final String NAME = "Epic.Mobile.Core.Authentication.ValidateWebFormAuth";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Connection connection;
    /**
     * Callback results in arrival order; validate uses its size to spot the new entry.
     */
    private final List<String> outcomes = new ArrayList<>();

    private final ValidateWebFormAuthListener listener = new ValidateWebFormAuthListener() {
        @Override
        public void onValidationError(String message, boolean noRetry) {
            outcomes.add("error " + message + " " + noRetry);
        }

        @Override
        public void onEmpIdReceived(String empid) {
            outcomes.add("emp " + empid);
        }

        @Override
        public CommandCollection getCommandCollection() {
            return null;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        connection = new Connection(new URL(server.getUrl()));
        // A web-form device signs a user in again inside a session.
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("session-1");
        connection.connect(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String validate(String reply) throws Exception {
        Path file = folder.getRoot().toPath().resolve(NAME + ".json");
        // A null reply deletes the file, so the request gets no reply and fails.
        if (reply == null) {
            Files.deleteIfExists(file);
        } else {
            Files.write(file, reply.getBytes(StandardCharsets.UTF_8));
        }
        int before = outcomes.size();
        ValidateWebFormAuthCommand.INSTANCE.sendValidateRequest(connection, "nurse", "3", "11", true, "form-token", listener);
        // Polls up to 1000 times at 5 ms, about 5 s, idling the main looper each round so
        // callbacks posted there run; if nothing arrives, get(before) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 1000 && outcomes.size() == before; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcomes.get(before);
    }

    @Test
    public void tokenIsValidatedIntoTheUserOrAnError() throws Exception {
        // An empty ErrorMessage counts as success and passes EmpID to onEmpIdReceived.
        assertEquals("emp E100", validate("{\"EmpID\":\"E100\",\"ErrorMessage\":\"\"}"));
        // Each log record holds the command name and the request body.
        String[] request = server.getLog().get(0);
        assertEquals(NAME, request[0]);
        assertTrue(request[1], request[1].contains("\"LoginID\":\"nurse\"") && request[1].contains("\"Token\":\"form-token\""));

        // Any message fails, even with an emp ID; the identity provider's flag goes along.
        assertEquals("error Account locked true", validate("{\"EmpID\":\"E100\",\"ErrorMessage\":\"Account locked\",\"ErrorFromIdP\":true}"));
        // A failed call is retryable.
        assertTrue(validate(null).endsWith(" false"));
    }
}
