/*
 * Tests InitiateLoginOperation, the first step of a badge login, against a stub server on a fresh
 * temp folder. run writes the canned reply under the command's name and starts the operation with
 * a barcode factor. It waits for the callback by pumping the main looper, asserts there was no
 * error, and returns the parsed result. The class implements InvocableObject so it can be the
 * owner that beginExecute hands back in didFinish. The tests check how replies map to status,
 * session settings and next challenge, and what the request body carried.
 */
package com.brivitra.login.multifactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.login.multifactor.ecf.AuthenticationFactor;
import com.brivitra.login.multifactor.ecf.FactorID;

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

import stubs.server.StubServer;

/** The first step of a multi-factor (badge) login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitiateLoginOperationTest implements InvocableObject {
    /**
     * Used both as the reply file name and as the command name in each server log entry.
     */
    private static final String NAME = "Epic.Mobile.Core.Authentication.InitiateLogin";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Connection connection;

    @Before
    public void setUp() throws Exception {
        // The connection below is built from getUrl after start rather than from a fixed address.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        connection = new Connection(new URL(server.getUrl()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call overwrites the same reply file, so one test can run several replies in sequence.
     */
    private MultiFactorResult run(String reply) throws Exception {
        Files.write(folder.getRoot().toPath().resolve(NAME + ".json"), reply.getBytes(StandardCharsets.UTF_8));
        InitiateLoginOperation operation = new InitiateLoginOperation(connection,
                new InitiateLoginParams(AuthenticationFactor.Barcode, "BADGE-1"), 7, 2, "install-1");
        // A one-element array, because the anonymous callback can only write through an
        // effectively final reference.
        final boolean[] done = new boolean[1];
        operation.beginExecute(this, new ServiceCallback<Object, MultiFactorResult, InitiateLoginOperationTest>() {
            @Override
            public void didFinish(InitiateLoginOperationTest owner, Command<Object, MultiFactorResult> command) {
                done[0] = true;
            }
        });
        // Waits up to 1000 rounds of 5 ms plus a looper idle. The idle lets callbacks posted to
        // the main looper run.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when the callback never came within the rounds.
        assertTrue(done[0]);
        // Only replies that parse without error reach the result checks.
        assertNull(operation.getError());
        return operation.getResponse();
    }

    @Test
    public void challengeSessionLeadsToTheFirstChallenge() throws Exception {
        MultiFactorResult result = run("{\"ChallengeSession\":{\"Token\":\"session-1\",\"Timeout\":300},"
                + "\"NextChallenge\":{\"FactorID\":\"PIN\"}}");

        assertEquals(AuthenticationStatus.Success, result.getStatus());
        assertEquals("session-1", result.getEpicSettings().getSessionToken());
        assertEquals(300, result.getEpicSettings().getSessionTimeout());
        assertEquals(FactorID.PIN, result.getNextChallenge().getFactorID());
        // The server is new for this test and this is its first request, so index 0 is this login.
        String[] request = server.getLog().get(0);
        assertEquals(NAME, request[0]);
        // The request must carry the badge as a Barcode factor with its identifier.
        assertTrue(request[1], request[1].contains("\"FactorID\":\"Barcode\"") && request[1].contains("\"Identifier\":\"BADGE-1\""));
    }

    @Test
    public void missingFactorAndErrorsFailTheLogin() throws Exception {
        // A missing factor configuration fails the login and drops the server's ErrorMessage, so
        // the message is null.
        MultiFactorResult missing = run("{\"FactorConfigurationMissing\":true,\"ErrorMessage\":\"ignored\"}");
        assertEquals(AuthenticationStatus.Failed, missing.getStatus());
        assertTrue(missing.isFactorConfigurationMissing());
        assertNull(missing.getErrorMessage());

        // An ErrorMessage fails the login even when a ChallengeSession comes with it, and no next
        // challenge is given.
        MultiFactorResult error = run("{\"ErrorMessage\":\"Unknown badge\",\"ChallengeSession\":{\"Token\":\"t\"}}");
        assertEquals(AuthenticationStatus.Failed, error.getStatus());
        assertEquals("Unknown badge", error.getErrorMessage());
        assertNull(error.getNextChallenge());

        // An empty reply also fails, but without the missing-configuration flag.
        MultiFactorResult empty = run("{}");
        assertEquals(AuthenticationStatus.Failed, empty.getStatus());
        assertFalse(empty.isFactorConfigurationMissing());
    }
}
