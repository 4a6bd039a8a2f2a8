package com.brivitra.clinical.brain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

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

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/** The patient's schedule (drawer entry "brain") lays out the server's tasks by hour; its menu hides completed tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class, qualifiers = "w480dp-h2400dp")
public class BrainFragment2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /** The test data's tasks fall in the current hour (the schedule shows the current day): "@HOUR@" becomes it. */
    @Before
    public void setUp() throws Exception {
        serve("/pages/brain");
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        // The schedule's view model reaches the connection through the application that
        // AndroidViewModelFactory keeps from its first use; each test has an application of its own.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Adds a test data folder's replies to the server's, with "@HOUR@" made the current hour. */
    private void serve(String page) throws Exception {
        Path data = folder.getRoot().toPath();
        String hour = new SimpleDateFormat("yyyy-MM-dd'T'HH").format(new Date());
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource(page).toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8").replace("@HOUR@", hour).getBytes("UTF-8"));
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        com.brivitra.haiku.android.solberen.PatientHolderActivityTest.restorePages();
    }

    @Test
    public void theScheduleShowsThePatientsTasksOfTheHour() throws Exception {
        RoverPatientActivity activity = openSchedule(server);

        assertNotNull(requests(), waitForText(activity, "Check vital signs"));
        assertNotNull(waitForText(activity, "Turn patient"));
    }

    /** A task's Done, Skip and (on a completed task) Undo buttons each file the task with the server (InitTaskList, then CompTask). */
    @Test
    public void doneSkipAndUndoFileTheTask() throws Exception {
        RoverPatientActivity activity = openSchedule(server);
        assertNotNull(waitForText(activity, "Check vital signs"));

        waitForText(activity, "showCartOnResume").performClick();
        String done = waitForRequest("CompTask", 1);
        // The schedule reloads once the route is done; only then does it take the next button.
        waitForRequest("GetPatientTasksAndEvents", 2);
        waitForText(activity, "skipButtonTitle").performClick();
        String skip = waitForRequest("CompTask", 2);
        waitForRequest("GetPatientTasksAndEvents", 3);
        waitForText(activity, "undoButtonTitle").performClick();
        String undo = waitForRequest("CompTask", 3);
        // The last reload is answered before the server stops.
        waitForRequest("GetPatientTasksAndEvents", 4);
        waitForText(activity, "Oral care");

        assertTrue(done, done.contains("\"TaskID\":\"T1\"") && done.contains("\"Skipped\":false") && done.contains("\"EptID\":\"Z100\""));
        assertTrue(skip, skip.contains("\"TaskID\":\"T1\"") && skip.contains("\"Skipped\":true"));
        assertTrue(undo, undo.contains("\"TaskID\":\"T3\"") && undo.contains("\"Skipped\":false"));
    }

    /** A reply that carries no schedules for the patient ends the load: the schedule is asked for once and stops refreshing. */
    @Test
    public void aReplyWithoutSchedulesIsAskedForOnce() throws Exception {
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Brain.GetPatientTasksAndEvents.json"), "{\"HideCompleted\":false}".getBytes("UTF-8"));
        RoverPatientActivity activity = openSchedule(server);
        waitForRequest("GetPatientTasksAndEvents", 1);
        for (int i = 0; i < 200; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(requests(), server.getLog().stream().filter(r -> r[0].endsWith("GetPatientTasksAndEvents")).count() == 1);
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh)).isRefreshing());
    }

    /** The menu's hide-completed item (in the page's toolbar) saves the user's choice (UpdateUserSettings) and reloads the schedule. */
    @Test
    public void hideCompletedSavesTheUsersSettingAndReloads() throws Exception {
        RoverPatientActivity activity = openSchedule(server);
        assertNotNull(waitForText(activity, "Check vital signs"));
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hideCompleted, 0));
        String setting = waitForRequest("Core.UpdateUserSettings", 1);
        assertTrue(setting, setting.contains("\"BRAIN\"") && setting.contains("\"HideCompleted\""));
        waitForRequest("GetPatientTasksAndEvents", 2);
    }

    /** The bar's add button opens the reminder dialog; its +1 h shortcut sets the time an hour ahead and Save creates the task (CreateTask). */
    @Test
    public void aReminderTaskIsCreatedAnHourAhead() throws Exception {
        RoverPatientActivity activity = openSchedule(server);
        assertNotNull(waitForText(activity, "Check vital signs"));
        activity.findViewById(BrainIds.add_tasks_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        long opened = System.currentTimeMillis();

        ((EditText) dialog.findViewById(BrainIds.task_name)).setText("Call family");
        dialog.findViewById(BrainIds.plus_1_hour).performClick();
        dialog.findViewById(BrainIds.save_button).performClick();
        String create = waitForRequest("Worklist.CreateTask", 1);

        assertTrue(create, create.contains("Call family") && create.contains("\"EptId\":\"Z100\"") && create.contains("\"EptDat\":\"D1\""));
        String date = create.substring(create.indexOf("\"Date\":\"") + 8, create.indexOf("\"Date\":\"") + 27);
        long ahead = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime() - opened;
        assertTrue(date, ahead > 58 * 60000L && ahead <= 60 * 60000L);
    }

    /**
     * A flowsheet task's Document button opens its flowsheet with the task's rows (GetFlowsheet), whose back files it
     * and returns to the schedule, reloaded; a specimen task's Collect button opens specimen collection for the task
     * (InitTaskList, then the collection's load).
     */
    @Test
    public void aFlowsheetTaskOpensItsRowsAndASpecimenTaskItsCollection() throws Exception {
        serve("/flowsheets");
        serve("/lab/collection");
        serve("/pages/brainsteps");
        EpicSettings settings = OpenPatientTest.signIn(server, new com.google.gson.Gson().fromJson("{\"capabilities\":[\"BASE_2014\",\"LAB_ANDROID_PHLEBOTOMY\"]}", com.brivitra.communication.ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.Worklist, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        RoverPatientActivity activity = openPage(settings, HaikuSecurityPoint.Brain, MenuEntry.Brain);
        androidx.fragment.app.Fragment schedule = activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);

        waitForText(activity, "documentButtonTitle").performClick();
        String rows = waitForRequest("GetFlowsheet", 1);
        assertTrue(rows, rows.contains("\"FltID\":\"1001\"") && rows.contains("\"FloIDs\":[\"5\",\"6\"]"));
        assertTrue(schedule.getChildFragmentManager().getFragments().get(0) instanceof com.brivitra.clinical.brain.workflow.FlowsheetsWorkflowFragment);
        // It offers no file menu: back files the documented pulse and returns to the schedule, reloaded.
        Files.write(folder.getRoot().toPath().resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SaveFlowsheetData.json"), "{}".getBytes("UTF-8"));
        com.brivitra.clinical.flowsheets.FlowsheetsHostFragmentTest.documentPulseInShownTemplate(activity);
        assertFalse(shadowOf(activity).clickMenuItem(com.brivitra.clinical.flowsheets.ViewIds.fileColumnItem));
        activity.onBackPressed();
        String filed = waitForRequest("SaveFlowsheetData", 1);
        assertTrue(filed, filed.contains("\"V\":\"80\""));
        waitForRequest("GetPatientTasksAndEvents", 2);
        waitForText(activity, "collectButtonTitle").performClick();
        waitForRequest("InitTaskList", 1);
        String collection = waitForRequest("LoadCollectionInitial", 1);
        assertTrue(collection, collection.contains("\"TaskID\":\"T5\"") && collection.contains("\"WorkflowActivity\":\"Brain\""));
        assertTrue(schedule.getChildFragmentManager().getFragments().get(0) instanceof com.brivitra.clinical.brain.workflow.BrainSpecimenCollectionFragment);

        // The task asks for the patient's scan: a scanned label (its reply names the patient) answers the
        // prompt, which then closes; a tap collects the specimen; Save sends the collection for the task.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Lab.ResolveBarcode.json"),
                "{\"SpecimenID\":\"S1\",\"ContainerID\":\"C1\",\"ScannedPatientID\":\"Z100\"}".getBytes("UTF-8"));
        assertNotNull(waitForText(activity, "CBC"));
        assertTrue("no patient scan prompt", waitForDialog("scan_the_patient_or_select_override"));
        com.brivitra.barcoding.BarcodeReader.barcodeScanned("LBL-S1");
        waitForRequest("ResolveBarcode", 1);
        assertTrue("the scan's prompt stays open", waitForDialog(null));
        activity.findViewById(app.shared.lab.ui.R.id.label_layout).performClick();
        View submit = activity.findViewById(app.resource.ids.AppIds.submit_button);
        for (int i = 0; i < 1000 && !submit.isEnabled(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Save is not enabled after the tap", submit.isEnabled());
        submit.performClick();
        String save = waitForRequest("Lab.SaveCollection", 1);
        assertTrue(save, save.contains("\"TaskID\":\"T5\"") && save.contains("\"CollectionInstant\":\""));
    }

    /** A medication's cell opens the patient's MAR page (the page the patient opened on, then left for the schedule). */
    @Test
    public void aMedicationOpensTheMar() throws Exception {
        com.brivitra.haiku.android.solberen.PatientHolderActivityTest.register("mar", MarPage.class);
        serve("/pages/brainsteps");
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setAccessibility(HaikuSecurityPoint.MAR, AccessLevel.Enabled);
        RoverPatientActivity activity = openPage(settings, HaikuSecurityPoint.Brain, MenuEntry.Brain);
        View cell = waitForText(activity, "Vancomycin 1 g IV");
        androidx.fragment.app.Fragment mar = activity.getSupportFragmentManager().findFragmentByTag("page:MedicationAdministration");
        assertTrue(mar.isHidden());

        while (cell.findViewById(BrainIds.selectable_background_view) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(BrainIds.selectable_background_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!mar.isHidden() && activity.getSupportFragmentManager().findFragmentByTag("page:Brain").isHidden());
    }

    /** Stands for the MAR page. */
    public static class MarPage extends androidx.fragment.app.Fragment {
    }

    /**
     * The bar's Orders button shows the unacknowledged orders report (GetReportHTML, report type 51);
     * back returns to the schedule, whose PRN button lists the PRN tasks; a PRN task's Done asks for
     * its time and files it (CompTask); a scanned barcode is matched with the server.
     */
    @Test
    public void theBarShowsOrdersAndPrnTasksAndAScanIsMatched() throws Exception {
        RoverPatientActivity activity = openSchedule(server, "{\"capabilities\":[\"BASE_2012\"]}");
        assertNotNull(waitForText(activity, "Check vital signs"));

        activity.findViewById(BrainIds.unacknowledged_orders_container_button).performClick();
        assertTrue(waitForRequest("GetReportHTML", 1).contains("\"Type\":51"));
        androidx.fragment.app.Fragment schedule = activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
        BrainOrdersFragment orders = (BrainOrdersFragment) schedule.getChildFragmentManager().getFragments().get(0);
        String report = null;
        for (int i = 0; i < 1000 && report == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            report = webText(orders.getView());
        }
        assertTrue(report, report.contains("Vancomycin"));

        activity.onBackPressed();
        assertNotNull(waitForText(activity, "Check vital signs"));
        activity.findViewById(BrainIds.prn_tasks_container_button).performClick();
        assertNotNull(waitForText(activity, "Blood glucose"));
        waitForText(activity, "Pain medication check");
        ((View) waitForText(activity, "showCartOnResume")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(BrainIds.save_button).performClick();
        String prn = waitForRequest("CompTask", 1);
        assertTrue(prn, prn.contains("\"TaskID\":\"T9\""));
        // The schedule reloads once the route is done; only then does it take a scan.
        waitForRequest("GetPatientTasksAndEvents", 3);
        waitForText(activity, "Blood glucose");

        com.brivitra.barcoding.BarcodeReader.barcodeScanned("RX-555");
        assertTrue(waitForRequest("MatchMedicationBarcode", 1).contains("RX-555"));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNotNull(find(alert.getWindow().getDecorView(), "worklistScanItemNotFoundMessage"));
    }

    private static String webText(View view) {
        if (view instanceof android.webkit.WebView) {
            return shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null ? shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = webText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private String requests() {
        StringBuilder names = new StringBuilder();
        for (String[] request : server.getLog()) {
            names.append(request[0]).append(' ');
        }
        return names.toString();
    }

    /** The body of the n-th request whose command name ends with the name, once the server has it. */
    private String waitForRequest(String name, int n) throws Exception {
        for (int i = 0; i < 1000; i++) {
            int seen = 0;
            for (String[] request : server.getLog()) {
                if (request[0].endsWith(name) && ++seen == n) {
                    return request[1];
                }
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(name + " " + n + " not sent: " + requests());
    }

    /** Signs in with the timeline's security point, opens the patient and its "brain" page. */
    static RoverPatientActivity openSchedule(StubServer server) throws Exception {
        return openPage(server, HaikuSecurityPoint.Brain, MenuEntry.Brain);
    }

    /** The same against a server of the given info (its capabilities, as JSON). */
    static RoverPatientActivity openSchedule(StubServer server, String serverInfo) throws Exception {
        return openPage(OpenPatientTest.signIn(server, new com.google.gson.Gson().fromJson(serverInfo, com.brivitra.communication.ServerInfo.class)), HaikuSecurityPoint.Brain, MenuEntry.Brain);
    }

    /** Signs in with the page's security point, opens an inpatient stay of the patient and the page. */
    public static RoverPatientActivity openPage(StubServer server, HaikuSecurityPoint point, MenuEntry page) throws Exception {
        return openPage(OpenPatientTest.signIn(server), point, page);
    }

    public static RoverPatientActivity openPage(EpicSettings settings, HaikuSecurityPoint point, MenuEntry page) throws Exception {
        settings.setAccessibility(point, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        // An inpatient encounter: the schedule of any other is read-only.
        com.brivitra.haiku.resources.common.entity.Encounter stay = new com.brivitra.haiku.resources.common.entity.Encounter();
        stay.DAT = "D1";
        stay.InpID = "I1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter(stay));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().visible().get();
        new NavigationEvent(new NavigationEntry(page), false, null).dispatch(activity);
        return activity;
    }

    /** Lets the app and the server stand-in work until a view shows the text (or about five seconds pass). */
    public static View waitForText(RoverPatientActivity activity, String text) throws Exception {
        View found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(activity.getWindow().getDecorView(), text);
        }
        return found;
    }

    /** Lets the app and the server stand-in work until a shown dialog has the text, or (null) none shows; false after about ten seconds. */
    private static boolean waitForDialog(String text) throws Exception {
        for (int i = 0; i < 2000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            boolean showing = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                showing |= dialog.isShowing() && (text == null || find(dialog.getWindow().getDecorView(), text) != null);
            }
            if (showing == (text != null)) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
