package com.brivitra.clinical.mar.medhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import stubs.server.StubServer;

/** A due order tapped on the MAR opens its medication home: the order's header (name, dose, route, frequency) above its doses;
 * the due dose's order details tab asks the server for the order's details report, its instructions tab records that they
 * were viewed, and its flowsheets tab loads and shows the order's mini flowsheet (its rows, the dose's column's values);
 * once the dose is documented, a value changed there is saved (pended) with the dose's column on leaving the tab, or with its Save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MedHomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTappedOrderOpensItsMedicationHome() throws Exception {
        RoverPatientActivity activity = openMedHome();
        TextView frequency = OpenMarTest.waitForText(activity, "Every 8 hours");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the medication home shows the order's frequency", frequency);
        View header = activity.findViewById(MarIds.med_header);
        assertNotNull("the medication home's header", header);
        TextView name = header.findViewById(MarIds.med_name);
        assertTrue(String.valueOf(name.getText()), "Cefazolin 1 g".contentEquals(name.getText()));

        // The due dose's "Order details" tab asks for the order's details report.
        tapTab(activity, "Order details");
        String report = GiveDoseTest.waitForRequest(server, "Rover.MAR.GetDetailsReport");
        assertNotNull("the order details tab asks for the order's details report", report);
        assertTrue(report, report.contains("O1"));
        // Its "Instructions" tab records that the order's instructions were viewed.
        activity.onBackPressed();
        OpenMarTest.waitForText(activity, "Administration details");
        tapTab(activity, "Instructions");
        String viewed = GiveDoseTest.waitForRequest(server, "Rover.MAR.AdminInstructionsViewed");
        assertNotNull("the instructions tab records they were viewed", viewed);
        assertTrue(viewed, viewed.contains("O1"));
    }

    @Test
    public void theDosesFlowsheetsTabShowsTheOrdersMiniFlowsheet() throws Exception {
        RoverPatientActivity activity = openMedHome();
        changeTheDosesValue(activity);
        activity.onBackPressed();
        String saved = GiveDoseTest.waitForRequest(server, "Rover.Flowsheets.SaveFlowsheetData");
        assertTrue("the dose's column is saved with the new value: " + saved, saved != null
                && saved.contains("\"R5003\":{") && saved.contains("\"V\":\"Right forearm\""));
    }

    @Test
    public void theMiniFlowsheetsSaveSavesTheDosesColumn() throws Exception {
        RoverPatientActivity activity = openMedHome();
        changeTheDosesValue(activity);
        // Save in the page's toolbar, without leaving the tab: the column is saved, then its mini flowsheet loaded again.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        assertTrue("Save is offered", toolbar.getMenu().performIdentifierAction(MarIds.actionSave, 0));
        String saved = GiveDoseTest.waitForRequest(server, "Rover.Flowsheets.SaveFlowsheetData");
        assertTrue("the dose's column is saved with the new value: " + saved, saved != null
                && saved.contains("\"R5003\":{") && saved.contains("\"V\":\"Right forearm\""));
        for (int i = 0; i < 1000 && server.getLog().stream().filter(r -> r[0].endsWith("LoadMiniFlowsheets")).count() < 2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, server.getLog().stream().filter(r -> r[0].endsWith("LoadMiniFlowsheets")).count());
    }

    @Test
    public void theMiniFlowsheetsAddOpensTheColumnTimePicker() throws Exception {
        RoverPatientActivity activity = openMedHome();
        OpenMarTest.waitForText(activity, "Administration details");
        activity.findViewById(MarIds.admin_action_button).performClick();
        assertNotNull("the dose is in the cart", OpenMarTest.waitForText(activity, "1"));
        tapTab(activity, "Flowsheets");
        assertNotNull("the mini flowsheet is loaded", OpenMarTest.waitForText(activity, "Infusion site"));

        // The patient has no admission instant and the order no expiration, so the picker has no earliest time.
        activity.findViewById(MarIds.timelinePanel).findViewById(com.brivitra.clinical.controls.ResourceIds.plus_button).performClick();
        assertNotNull("the new column's time picker opens", GiveDoseTest.waitForDialog());
    }

    /** Documents the dose, opens its flowsheets tab (the mini flowsheet of row R5003, the dose's column "Left forearm")
     * and changes the value with its editor to "Right forearm", back on the row list. */
    private void changeTheDosesValue(RoverPatientActivity activity) throws Exception {
        OpenMarTest.waitForText(activity, "Administration details");
        // The dose documented (it is in the cart), then its flowsheets tab opened.
        activity.findViewById(MarIds.admin_action_button).performClick();
        assertNotNull("the dose is in the cart", OpenMarTest.waitForText(activity, "1"));
        tapTab(activity, "Flowsheets");
        String load = GiveDoseTest.waitForRequest(server, "Flowsheets.LoadMiniFlowsheets");
        TextView row = OpenMarTest.waitForText(activity, "Infusion site");

        assertNotNull("the mini flowsheet is loaded", load);
        assertTrue("for the order's rows: " + load, load.contains("\"FloIDs\":[\"R5003\"]"));
        assertNotNull("the mini flowsheet shows the order's row", row);
        TextView value = OpenMarTest.waitForText(activity, "Left forearm");
        assertNotNull("and the value of the dose's column", value);

        // The value tapped and changed, back to the row list.
        ((View) value.getParent().getParent()).performClick();
        TextView entry = null;
        for (int i = 0; i < 1000 && entry == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            entry = activity.findViewById(ViewIds.textEntryEdit);
        }
        assertNotNull("the value's editor opens", entry);
        entry.setText("Right forearm");
        activity.onBackPressed();
        assertNotNull("the row list shows the new value", OpenMarTest.waitForText(activity, "Right forearm"));
    }

    /** Opens the MAR (the due order O1 has instructions and mini flowsheet row R5003) and taps the order. */
    private RoverPatientActivity openMedHome() throws Exception {
        Path data = OpenMarTest.replies(folder.newFolder().toPath(), "/mar/open", "/mar/give", "/mar/medhome");
        // The dose's column (its key: the dose's instant in seconds and the contact) holds a value.
        Path miniFlowsheet = data.resolve("Epic.Mobile.Flowsheets.LoadMiniFlowsheets.json");
        long dose = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2026-12-16T10:00:00").getTime() / 1000;
        Files.write(miniFlowsheet, new String(Files.readAllBytes(miniFlowsheet)).replace("DOSE_COLUMN", dose + "-E2001").getBytes());
        server = new StubServer(data, 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        tapOrder(activity, "Cefazolin 1 g");
        return activity;
    }

    /** Taps the shown dose's tab of that label, scrolling the dose's tab list to it as the user does. */
    public static void tapTab(RoverPatientActivity activity, String label) {
        RecyclerView tabs = activity.findViewById(MarIds.item_list);
        TextView found = null;
        for (int i = 0; i < tabs.getAdapter().getItemCount() && found == null; i++) {
            tabs.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            found = OpenMarTest.findText(tabs, label);
        }
        assertNotNull(label, found);
        View cell = found;
        while (cell.getParent() != tabs) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
    }

    /** Taps the MAR's row of the order with that name, once the MAR shows it. */
    public static void tapOrder(RoverPatientActivity activity, String name) throws InterruptedException {
        TextView row = OpenMarTest.waitForText(activity, name);
        assertNotNull(row);
        View item = row;
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), list.getItemIdAtPosition(list.getPositionForView(item)));
    }
}
