package com.brivitra.clinical.worklist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.brain.BrainFragment2Test;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/**
 * The worklist (drawer entry "tasklist") lists the patient's tasks from the server; a task's buttons skip it, open its
 * flowsheet rows or the MAR, and a scanned specimen label opens the legacy specimen collection, whose Collect saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class WorkListHostFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /** The tasks are due in half an hour, inside the list's window: "@SOON@" becomes that instant. */
    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath();
        String soon = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 1800000L));
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource("/pages/worklist").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8").replace("@SOON@", soon).getBytes("UTF-8"));
            }
        }
        server = new StubServer(data, 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void theWorklistShowsATaskAndSkipsIt() throws Exception {
        RoverPatientActivity activity = BrainFragment2Test.openPage(server, HaikuSecurityPoint.Worklist, MenuEntry.Worklist);

        ((ViewGroup) row(activity, "Ambulate patient").findViewById(TaskViewIds.actionsContainer)).getChildAt(0).performClick();
        String skip = waitForRequest("TaskList.CompTask");

        assertTrue(skip, skip.contains("\"TaskID\":\"T10\"") && skip.contains("\"Skipped\":true") && skip.contains("\"EptID\":\"Z100\""));
    }

    /** A flowsheet task's button opens its flowsheet on the task's rows; back, a MAR task's button checks its orders and goes to the MAR. */
    @Test
    public void aFlowsheetTaskOpensItsRowsAndAMarTaskTheMar() throws Exception {
        PatientHolderActivityTest.register("mar", BrainFragment2Test.MarPage.class);
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.MAR, AccessLevel.Enabled);
        RoverPatientActivity activity = BrainFragment2Test.openPage(settings, HaikuSecurityPoint.Worklist, MenuEntry.Worklist);

        row(activity, "Vital signs").findViewById(TaskViewIds.primaryAction).performClick();
        String flowsheet = waitForRequest("Flowsheets.GetFlowsheet");
        assertTrue(flowsheet, flowsheet.contains("\"FltID\":\"1001\"") && flowsheet.contains("\"FloIDs\":[\"5\",\"6\"]"));

        activity.onBackPressed();
        row(activity, "Vancomycin 1 g IV").findViewById(TaskViewIds.primaryAction).performClick();
        assertTrue(waitForRequest("CheckForOrderUpdates").contains("\"LtkID\":\"T14\""));
        androidx.fragment.app.Fragment mar = activity.getSupportFragmentManager().findFragmentByTag("page:MedicationAdministration");
        for (int i = 0; i < 1000 && (mar == null || mar.isHidden()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            mar = activity.getSupportFragmentManager().findFragmentByTag("page:MedicationAdministration");
        }
        assertTrue(mar != null && !mar.isHidden());
    }

    /** A scanned specimen label of a non-Beaker collection task opens the worklist's own collection page; Collect saves the collection. */
    @Test
    public void aScannedSpecimenLabelOpensTheLegacyCollectionAndCollectSavesIt() throws Exception {
        RoverPatientActivity activity = BrainFragment2Test.openPage(server, HaikuSecurityPoint.Worklist, MenuEntry.Worklist);
        assertNotNull(BrainFragment2Test.waitForText(activity, "Draw CBC"));

        com.brivitra.barcoding.BarcodeReader.barcodeScanned("SP-13");
        assertTrue(waitForRequest("TaskList.LoadSpecimenCollection").contains("\"LtkID\":\"T13\""));
        assertNotNull(BrainFragment2Test.waitForText(activity, "CBC with differential"));
        waitForRequest("TaskList.CreateMSOrders");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(TaskViewIds.acceptButton).performClick();
        String save = waitForRequest("TaskList.SaveMSOrders");

        assertTrue(save, save.contains("\"O21\"") && save.contains("\"SessionID\":\"MS1\"") && save.contains("\"Title\":\"Venous\""));
    }

    /** The row of the task with the name, once the list shows it. */
    private static View row(RoverPatientActivity activity, String name) throws Exception {
        View row = BrainFragment2Test.waitForText(activity, name);
        while (row.findViewById(TaskViewIds.primaryAction) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Lets the app work until the server has the request (or about five seconds pass); its body. */
    private String waitForRequest(String name) throws Exception {
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] request : server.getLog()) {
                if (request[0].endsWith(name)) {
                    return request[1];
                }
            }
        }
        return "no " + name;
    }
}
