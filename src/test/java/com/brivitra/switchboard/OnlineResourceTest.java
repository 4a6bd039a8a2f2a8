/*
 * Wires a ResourceServer to a stub server over a real Connection. Its single controller,
 * LoadPatientCommand, turns a PatientId into an Epic.Test.LoadPatient request and maps the reply's
 * Name to a PatientEntity. The stub server answers from files in a temporary folder: the first
 * test writes a reply file for the request and the second writes none. Delegate records each
 * entity name or the word error, and waitFor polls the main looper until the first event arrives.
 */
package com.brivitra.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.android.DispatchQueues;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.switchboard.resources.server.ResourceServer;
import com.brivitra.switchboard.support.Function;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

/** A resource client fetches its entity from the server stand-in and gets the server's errors. */
@RunWith(RobolectricTestRunner.class)
public class OnlineResourceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Its URI is patient/ plus the id; copy makes a new identifier with the same id.
     */
    static final class PatientId extends Identifier {
        final String id;

        PatientId(String id) {
            super(id);
            this.id = id;
        }

        @Override public String getURI() { return "patient/" + id; }

        @Override public PatientId copy() { return new PatientId(id); }
    }

    static final class PatientEntity extends Entity {
        String name;
    }

    public static final class LoadRequest {
        public String PatientID;
    }

    public static final class LoadResponse {
        public String Name;
    }

    /**
     * The annotation ties this controller to PatientId identifiers.
     */
    @IdentifierType(PatientId.class)
    static final class LoadPatientCommand extends ResourceController<PatientId, PatientEntity> {
        /**
         * Builds a request body such as {"PatientID":"Z1"} from the identifier and runs it.
         * continueWith then maps the reply to a new PatientEntity carrying its Name.
         */
        @Override public Task<PatientEntity> get(PatientId identifier) {
            LoadRequest request = new LoadRequest();
            request.PatientID = identifier.id;
            return this.<LoadRequest, LoadResponse>execute("Epic.Test.LoadPatient", request, LoadResponse.class)
                    .continueWith(new Function<LoadResponse, PatientEntity>() {
                        @Override public PatientEntity apply(LoadResponse response) {
                            PatientEntity entity = new PatientEntity();
                            entity.name = response.Name;
                            return entity;
                        }
                    });
        }
    }

    /**
     * Records the events in the order they arrive.
     */
    static final class Delegate implements ResourceClientDelegate<PatientEntity>, ResourceErrorResponder {
        final List<String> events = new ArrayList<>();
        ResourceError error;

        @Override public void updated(PatientEntity current, ResourceStatus status) {
            // Updates without an entity add nothing, so events holds only names and error markers.
            if (current != null) events.add(current.name);
        }

        @Override public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
            this.error = error;
            events.add("error");
        }
    }

    private StubServer server;
    private ResourceServer resources;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; replies come from the temporary folder's root.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        Connection connection = new Connection(new URL(server.getUrl()));
        // A session token is set before connect.
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("token");
        connection.connect(settings);
        // Results come back through the DispatchQueues factory on the main looper, which is why
        // waitFor has to idle it.
        resources = new ResourceServer(connection, DispatchQueues.getFactory(), Collections.singletonList(new LoadPatientCommand()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 4000 rounds of about 5 ms, roughly twenty seconds. It returns once one event is
     * recorded, or quietly after the limit, leaving the asserts to fail.
     */
    private static void waitFor(Delegate delegate) throws InterruptedException {
        for (int i = 0; i < 4000 && delegate.events.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesTheEntityThroughTheServer() throws Exception {
        // The reply file is named after the request, with .json appended.
        Files.write(folder.getRoot().toPath().resolve("Epic.Test.LoadPatient.json"), "{\"Name\":\"Ada\"}".getBytes(StandardCharsets.UTF_8));
        Delegate delegate = new Delegate();
        resources.<PatientEntity>connect(new PatientId("Z1"), null).setDelegate(delegate);
        waitFor(delegate);

        assertEquals("[Ada]", delegate.events.toString());
        // Index 1 of the first log entry is the request body, the serialized LoadRequest.
        assertEquals("{\"PatientID\":\"Z1\"}", server.getLog().get(0)[1]);
    }

    @Test
    public void aServerErrorReachesTheDelegate() throws Exception {
        Delegate delegate = new Delegate();
        // No reply file exists here, so the request fails; the error names the request and is not
        // retryable.
        resources.<PatientEntity>connect(new PatientId("Z2"), null).setDelegate(delegate);
        waitFor(delegate);

        assertEquals("[error]", delegate.events.toString());
        assertTrue(delegate.error.getMessage().contains("Epic.Test.LoadPatient"));
        assertFalse(delegate.error.isRetryable());
    }
}
