/*
 * Tests, under Robolectric, how the two links entries fetch links from a local stub server and act
 * on a chosen row. Each test gets a new StubServer serving the links test pages and a session
 * whose connection points at it; tearDown stops that server. The tests run the main looper by
 * hand, and waitFor polls a condition while idling it. The server's request log checks what the
 * client sent: each entry holds the request name at index 0 and the body at index 1.
 */
package com.brivitra.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.user.UserDrawerActivity;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The links entries (user drawer, patient workspace) list the server's links; a report link opens its report, another launches as an integration with the patient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class LinksHostFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the connection is built because the connection is made from its
        // URL.
        server = new StubServer(Paths.get(getClass().getResource("/pages/links").toURI()), 0).start();
        // Casting null selects which constructor overload receives it.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"BASE_2012\"]}", ServerInfo.class));
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        settings.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        Connection connection = new Connection(new URL(server.getUrl()));
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        connection.connect(settings);
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
    }

    @After
    public void tearDown() {
        // Since setUp starts a new server for every test, each test's request log holds only its
        // own requests.
        server.stop();
    }

    /**
     * Runs up to 1000 rounds of a 5 ms sleep plus a looper idle, so about 5 seconds at most. It
     * returns quietly on timeout, so the assertions that follow report the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Chooses the entry with the key in the activity's menu and gives the screen it shows. */
    static Fragment open(HaikuActivity activity, String key) {
        // Every entry whose key matches is selected. If none matches, nothing changes and the
        // lookup below returns whatever fragment content_frame already holds.
        for (NavigationEntry entry : activity.getMenuEntries()) {
            if (key.equals(entry.getKey())) {
                activity.onMenuEntrySelected(entry, null);
            }
        }
        // Idling runs the queued fragment transaction, so the lookup finds the newly shown screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
    }

    @Test
    public void theUserLinksEntryListsTheServersLinksAndOpensAReport() throws Exception {
        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        LinksHostFragment host = (LinksHostFragment) open(activity, MenuEntry.UserLinks.getKey());
        shadowOf(Looper.getMainLooper()).idle();
        // Before any row is clicked, the host shows the list fragment.
        PrefListAdapter list = (PrefListAdapter) host.getShownFragment();
        ListView rows = list.getView().findViewById(ViewIds.main_list);
        // The list fills only after the GetLinks reply arrives, so the test polls rather than
        // asserting at once.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);

        assertEquals(2, rows.getAdapter().getCount());
        // Context 8 marks the user-level request; the patient test expects 7 instead.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("GetLinks") && r[1].contains("\"Context\":8")));

        // Clicking row 0 makes the host show a report fragment in place of the list.
        rows.performItemClick(rows, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CrReportFragment report = (CrReportFragment) host.getShownFragment();
        // The title is checked before waiting because it is readable straight away, while the
        // report body arrives later.
        assertEquals("Labs", report.getTitle().getValue().toString());
        waitFor(() -> report.getReport() != null);
        assertEquals("<p>Labs</p>", report.getReport().HtmlData);
    }

    @Test
    public void thePatientsLinksOpenInTheWorkspaceAndLaunchWithThePatient() throws Exception {
        // Z100 is the patient ID that the later launch request must carry.
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientHolderActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        PatientHolderActivity activity = Robolectric.buildActivity(PatientHolderActivity.class, intent).setup().get();
        // This screen is reached by dispatching a navigation event rather than through open().
        new NavigationEvent(new NavigationEntry(MenuEntry.PatientLinks), false, null).dispatch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        LinksHostFragment host = (LinksHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = host.getShownFragment().getView().findViewById(ViewIds.main_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Index 0 is this test's first request, because the server is new for each test.
        assertTrue(server.getLog().get(0)[1].contains("\"Context\":7"));

        // Row 1 is the integration link, and its launch is expected as the second logged request
        // with IntegrationID 9.
        rows.performItemClick(rows, 1, 1);
        waitFor(() -> server.getLog().size() > 1);
        String launch = server.getLog().get(1)[1];
        assertEquals("Epic.Mobile.SolbeRen.GenerateIntegrationLink", server.getLog().get(1)[0]);
        assertTrue(launch, launch.contains("\"PatientID\":\"Z100\"") && launch.contains("\"IntegrationID\":\"9\""));
    }
}
