/*
 * Launches an integration against a StubServer that answers NAME from a JSON file. HostActivity's
 * annotated handler receives the reply, counts it and opens the returned link. One test checks the
 * request fields and the ACTION_VIEW intent that gets started. The other releases an
 * IntegrationLauncher right after launching it and expects no handler call and no started
 * activity. settle waits a fixed time because the second test waits for something that must not
 * happen.
 */
package com.brivitra.haiku.android.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.common.IntegrationLinks;
import com.brivitra.haiku.android.integrations.command.GenerateIntegrationLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** An integration is launched by having the server generate its link, which the activity opens. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationSessionTest {
    /**
     * The same name sets the reply file name, NAME plus ".json", and the service the handler is
     * annotated with.
     */
    private static final String NAME = "Epic.Mobile.SolbeRen.GenerateIntegrationLink";

    /** Opens the generated link the way HaikuActivity.onIntegrationLinkLoaded does. */
    public static class HostActivity extends Activity {
        /**
         * Counts handler calls, so releasedLaunchOpensNothing can show that the reply was never
         * delivered.
         */
        int replies;

        // Qualified: an Activity also inherits Context.ServiceName.
        @com.brivitra.communication.ServiceName(name = NAME)
        protected void onIntegrationLinkLoaded(Command<GenerateIntegrationLink.Request, GenerateIntegrationLink.Response> command) {
            replies++;
            IntegrationLinks.open(command.getResponse().getIntegrationLink(), this);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Connection connection;
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("session-1");
        // The reply file is written after connect; it only has to exist by the time the request
        // arrives.
        connection.connect(settings);
        Files.write(folder.getRoot().toPath().resolve(NAME + ".json"),
                "{\"IntegrationLink\":\"https://pacs.example/view?id=7\"}".getBytes(StandardCharsets.UTF_8));
        // Only create() runs, so the activity is never started or resumed.
        activity = Robolectric.buildActivity(HostActivity.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bundle arguments() {
        Bundle bundle = new Bundle();
        bundle.putString("PatientID", "Z100");
        bundle.putString("IntegrationID", "5");
        bundle.putString(IntegrationSession.KEY_INTEGRATION_CONTEXT, "ctx");
        return bundle;
    }

    /**
     * Always runs all 200 rounds, about one second, rather than stopping early. The release test
     * has no positive event to wait for.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchOpensTheGeneratedLink() throws Exception {
        new IntegrationSession(connection, "").launch(activity, arguments());
        settle();

        // The first request must carry the patient, the integration ID and the context from the
        // bundle.
        String request = server.getLog().get(0)[1];
        assertTrue(request, request.contains("\"PatientID\":\"Z100\"") && request.contains("\"IntegrationID\":\"5\"")
                && request.contains("\"IntegrationContext\":\"ctx\""));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pacs.example/view?id=7", opened.getDataString());
    }

    @Test
    public void releasedLaunchOpensNothing() throws Exception {
        IntegrationLauncher launcher = new IntegrationLauncher(connection, "Labs");
        launcher.launch(activity, arguments());
        // The release happens on the same thread right after launch, before settle lets the
        // reply's delivery run.
        IntegrationSession.release(launcher);
        settle();

        assertEquals(0, activity.replies);
        // A null here means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
