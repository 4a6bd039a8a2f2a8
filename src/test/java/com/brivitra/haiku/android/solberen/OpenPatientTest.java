/*
 * Exercises opening a patient from a wristband link and from a review screen. Each test gets its
 * own StubServer, whose response files are copied into a temporary folder so that a test can add
 * or replace responses. The static signIn methods build a session on a running server and are also
 * called by the other test classes here. waitFor counts logged requests and then idles a little
 * longer. The tests read the order of the log and the request bodies to see which commands ran.
 */
package com.brivitra.haiku.android.solberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.PatientOverviewFragment;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** A scanned wristband's patient link opens the workspace: the user breaks the glass, the server opens the patient (resource client, OpenPatientCommand) and the workspace holds the patient and encounter it gave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OpenPatientTest {
    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath();
        // try-with-resources closes the listing stream. Each entry is copied by name into the root
        // of the temporary folder.
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("src/test/resources/openpatient"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        // The server starts after the copy, serving from the temporary folder. A test can still
        // write more response files there before signing in, as the second test does.
        server = new StubServer(data, 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The first test registers "mar" in the registry shared by the test classes of a run, so
        // the pages are put back after every test.
        PatientHolderActivityTest.restorePages();
    }

    /** Starts a signed-in session against the server stand-in (the online resource server comes with it). */
    public static EpicSettings signIn(StubServer server) throws Exception {
        // A default ServerInfo, with no capabilities set.
        return signIn(server, new ServerInfo());
    }

    /** The same, against a server of the given info (its capabilities choose the resource commands at connecting). */
    public static EpicSettings signIn(StubServer server, ServerInfo serverInfo) throws Exception {
        // The department's settings under the user's, as signing in leaves them.
        EpicSettings settings = new EpicSettings(new EpicSettings((EpicSettings) null));
        settings.setSessionToken("session");
        settings.setSessionTimeout(900);
        settings.setServerInfo(serverInfo);
        // Department D10 is what the OpenPatient request carries as DepartmentID, as the first
        // test asserts.
        settings.setDepartment(new DepartmentRecord("D10", "Ward 3"));
        Connection connection = new Connection(new URL(server.getUrl()));
        HaikuApplication application = (HaikuApplication) EpicApplication.getInstance();
        // The application context is installed before connect is given the same settings, and the
        // session timeout starts last against those settings.
        application.setApplicationContext(EpicApplicationContext.create(connection, settings));
        connection.connect(settings);
        application.startSessionTimeout(settings);
        // The live settings are returned so callers can adjust them, as MediaCaptureActivityTest
        // does with setAccessibility.
        return settings;
    }

    /**
     * First waits, for about five seconds at most, until the log holds at least the given number
     * of requests. Then 20 more idle rounds let the handling of the last response run on the main
     * looper. It asserts nothing itself, so a short log shows up in the test's own asserts.
     */
    private void waitFor(int requests) throws Exception {
        for (int i = 0; i < 1000 && server.getLog().size() < requests; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPatientLinkOpensThePatientAfterTheGlassIsBroken() throws Exception {
        // A plain Fragment under "mar" replaces whatever another test class may have left for that
        // key.
        PatientHolderActivityTest.register("mar", Fragment.class);
        signIn(server);
        Intent link = OpenPatientUriParser.resolveIntent(RuntimeEnvironment.getApplication(),
                OpenPatientUriParser.buildUri(null, "Z100", "D1", OpenPatientSource.Barcoding, null));

        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, link).setup().get();
        // Until the glass is broken the workspace has no patient and displays no page.
        waitFor(1);
        assertNull(activity.getPatient());
        // The pages wait for the patient.
        assertNull(activity.getDisplayedPage());
        // Checking the radio button with id 1 picks a reason before the positive button is
        // pressed.
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) reasons.findViewById(1)).setChecked(true);
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three requests in all: the first one, BreakTheGlass at index 1 and OpenPatient at index
        // 2.
        waitFor(3);

        assertEquals("Epic.Mobile.Core.BreakTheGlass", server.getLog().get(1)[0]);
        assertEquals("Epic.Mobile.Core.OpenPatient", server.getLog().get(2)[0]);
        String request = server.getLog().get(2)[1];
        assertTrue(request, request.contains("\"PatientID\":\"Z100\"") && request.contains("\"EncounterDAT\":\"D1\"")
                && request.contains("\"DepartmentID\":\"D10\"") && request.contains("\"Source\":\"Barcoding\""));
        assertEquals("Test, Patient", activity.getPatient().getName());
        assertEquals("D1", activity.getEncounter().getDAT());
        assertEquals(OpenPatientSource.Barcoding, activity.getOriginalOpenPatientSource());
        assertEquals("Z100", activity.getPatientContext().getPatient().getID());
        // Once the patient arrives, the selected page is the one displayed.
        assertEquals(activity.getSelectedPage(), activity.getDisplayedPage());
    }

    @Test
    public void aReviewScreenOpensThePatientOfItsOpenPatientNavigationAndShowsItsOverview() throws Exception {
        // Written into the served folder before signing in, so the glass check answers
        // "Appropriate". This test answers no dialog and waits for only two requests.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.CheckBreakTheGlass.json"), "{\"Result\":\"Appropriate\"}".getBytes());
        signIn(server);
        Intent review = new Intent(RuntimeEnvironment.getApplication(), PatientReviewActivity.class);
        // The bundle names Z100, D1 and the SecureChat source, which the asserts below read back
        // from the activity.
        DateTimeResultParser.attachExtras(RuntimeEnvironment.getApplication(), review, PatientNavigator.createPatientBundle("Z100", "D1", true, OpenPatientSource.SecureChat));

        PatientReviewActivity activity = Robolectric.buildActivity(PatientReviewActivity.class, review).setup().get();
        waitFor(2);

        assertEquals("Test, Patient", activity.getPatient().getName());
        assertEquals(OpenPatientSource.SecureChat, activity.getOriginalOpenPatientSource());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame) instanceof PatientOverviewFragment);
    }
}
