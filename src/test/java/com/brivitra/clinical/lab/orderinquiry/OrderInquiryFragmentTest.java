/*
 * Drives the order inquiry page inside a patient workspace against stub servers fed from resource
 * folders, some rewritten into temporary copies. The helper openOrderInquiry signs in, opens the
 * page and polls until enough requests and rows exist. The tests then check the request log in
 * order: settings first, then orders, then cancel, reload or add-on requests. selectFirstOrder and
 * openAddOn build on openOrderInquiry in that order, so each later step assumes the earlier
 * requests are already in the log.
 */
package com.brivitra.clinical.lab.orderinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.client.modules.lab.R;
import app.resource.ids.AppIds;
import stubs.server.StubServer;

/** The order inquiry page of the patient workspace loads the lab settings, then the encounter's orders, and lists them under their specimens; an order is added on to a specimen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderInquiryFragmentTest {
    @Test
    public void theOrderInquiryPageListsTheServersOrders() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/orderinquiry").toURI()), 0).start();
        // Expects two requests (settings, then orders) and four rows before returning.
        RecyclerView rows = openOrderInquiry(server, 2, 4);
        server.stop();

        // The log is ordered by arrival, so index 0 is the first request sent and index 1 the
        // orders request.
        assertTrue(server.getLog().get(0)[0], server.getLog().get(0)[0].endsWith("Lab.GetSettings"));
        assertTrue(server.getLog().get(1)[1], server.getLog().get(1)[1].contains("\"PatientID\":\"Z100\""));
        // The specimen S1 with its order (CBC), then the orders without a specimen (Blood culture).
        assertEquals(4, rows.getAdapter().getItemCount());
        // Measuring and laying out the list binds its rows to view holders. Without it,
        // findViewHolderForAdapterPosition has no holder to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals("CBC", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(AppIds.lab_title)).getText().toString());
        assertEquals("Blood culture", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(AppIds.lab_title)).getText().toString());
    }

    /** An order whose specimen list is empty is listed with the orders without a specimen. */
    @Test
    public void anOrderWithAnEmptySpecimenListIsListedWithoutASpecimen() throws Exception {
        // Copies every resource file into a temporary folder so the data can be altered without
        // touching the originals.
        Path data = Files.createTempDirectory("orderinquiry");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource("/lab/orderinquiry").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The replacement only matches where "Name":"Blood culture" closes its object.
                // That order then gains an empty SpecimenIDs list, and the other orders are left
                // as they were.
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8")
                        .replace("\"Name\":\"Blood culture\"}", "\"Name\":\"Blood culture\",\"SpecimenIDs\":[]}").getBytes("UTF-8"));
            }
        }
        StubServer server = new StubServer(data, 0).start();
        // The same counts as with the unchanged data: an empty specimen list must not add or drop
        // a row.
        RecyclerView rows = openOrderInquiry(server, 2, 4);
        server.stop();

        assertEquals(4, rows.getAdapter().getItemCount());
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals("Blood culture", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(AppIds.lab_title)).getText().toString());
    }

    @Test
    public void aSettingsErrorLoadsNoOrders() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/orderinquiry-settingserror").toURI()), 0).start();
        // One request and zero rows are expected. The loop ends once the list exists and the
        // settings request is logged, and the trailing settle gives a wrong orders request time to
        // appear.
        openOrderInquiry(server, 1, 0);
        server.stop();

        // The settings request only: a reply with an error is not cached and no orders are asked for.
        assertEquals(1, server.getLog().size());
    }

    @Test
    public void aSelectedOrderIsCanceledWithThePickedReasonAndTheOrdersReload() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/orderinquiry-cancel").toURI()), 0).start();
        // Leaves the activity with the first order selected, so the cancel menu item acts on order
        // O1.
        RoverPatientActivity activity = selectFirstOrder(server);
        shadowOf(activity).clickMenuItem(R.id.Lab_Menu_Cancel);
        settle(20);

        // The cancel reasons are picked from a list pushed over the page; picking one goes back to the page, which sends the request.
        TextView reason = findText(activity.getWindow().getDecorView(), "Duplicate order");
        ((View) reason.getParent()).performClick();
        // Four requests are expected: settings, orders, the cancel request and the reload.
        for (int i = 0; i < 1000 && server.getLog().size() < 4; i++) settle(1);
        settle(20);
        server.stop();

        String[] redraw = server.getLog().get(2);
        assertTrue(redraw[0], redraw[0].endsWith("Lab.Redraw"));
        // The picked reason is sent as "1" in RedrawReason, not as its text.
        assertTrue(redraw[1], redraw[1].contains("\"OrderIDs\":[\"O1\"]") && redraw[1].contains("\"Cancel\":true") && redraw[1].contains("\"RedrawReason\":\"1\""));
        assertTrue(server.getLog().get(3)[0].endsWith("Lab.LoadOrders"));
    }

    @Test
    public void aScannedSpecimenTakesTheSelectedOrderAsAnAddOn() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/orderinquiry-addon").toURI()), 0).start();
        openAddOn(server);

        // The add-on page lists the patient's collected specimens; scanning one's label adds the order to it.
        BarcodeReader.barcodeScanned("S7");
        // Waits for a fourth request, the save that the scan triggers.
        for (int i = 0; i < 1000 && server.getLog().size() < 4; i++) settle(1);
        server.stop();

        // The add-on page's own load is the third request; openAddOn waited for it before the
        // scan.
        assertTrue(server.getLog().get(2)[0].endsWith("Lab.LoadAddOnSpecimens"));
        String[] addOn = server.getLog().get(3);
        assertTrue(addOn[0], addOn[0].endsWith("Lab.SaveAddOn"));
        assertTrue(addOn[1], addOn[1].contains("\"OrderID\":\"O1\"") && addOn[1].contains("\"Barcode\":\"S7\""));
    }

    /** An order with a recommended add-on specimen: the add-on page's Save (in its toolbar), confirmed, adds the order on a new specimen. */
    @Test
    public void theAddOnPagesSaveAddsTheOrderOnTheRecommendedSpecimen() throws Exception {
        Path data = Files.createTempDirectory("orderinquiry-addon");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource("/lab/orderinquiry-addon").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Adds a recommended add-on specimen to the order that can be added on, which
                // gives the add-on page its Save action.
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8")
                        .replace("\"CanAddOn\":true", "\"CanAddOn\":true,\"RecommendedAddonSpecimen\":\"Lavender tube\"").getBytes("UTF-8"));
            }
        }
        StubServer server = new StubServer(data, 0).start();
        RoverPatientActivity activity = openAddOn(server);
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        // performIdentifierAction returns true only when a menu item with that ID handled the
        // call.
        assertTrue("the add-on's Save", toolbar.getMenu().performIdentifierAction(AppIds.saveAddOnItem, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking the dialog's positive button confirms the save, and the loop waits for that
        // fourth request.
        for (int i = 0; i < 1000 && server.getLog().size() < 4; i++) settle(1);
        server.stop();

        String[] addOn = server.getLog().get(3);
        assertTrue(addOn[0], addOn[0].endsWith("Lab.SaveAddOn"));
        // No barcode is sent, because the order goes on a new recommended specimen rather than a
        // scanned one.
        assertTrue(addOn[1], addOn[1].contains("\"OrderID\":\"O1\"") && !addOn[1].contains("\"Barcode\""));
    }

    /** Opens the order inquiry and selects its first order from the selection mode. */
    private RoverPatientActivity selectFirstOrder(StubServer server) throws Exception {
        RecyclerView rows = openOrderInquiry(server, 2, 4);
        RoverPatientActivity activity = (RoverPatientActivity) rows.getContext();
        // Turns on selection mode, so the row click below selects the order.
        shadowOf(activity).clickMenuItem(R.id.Lab_Menu_Toggle_Selection);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        // Position 1 is the first order row, just below the specimen row at position 0.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        return activity;
    }

    /** Opens the order inquiry, selects the first order and opens its add-on page, once it has loaded the add-on specimens. */
    private RoverPatientActivity openAddOn(StubServer server) throws Exception {
        RoverPatientActivity activity = selectFirstOrder(server);
        shadowOf(activity).clickMenuItem(R.id.Lab_Menu_Add_On);
        // The third request, the add-on specimen list, must be logged before the page is used.
        for (int i = 0; i < 1000 && server.getLog().size() < 3; i++) settle(1);
        settle(20);
        return activity;
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text matches, or
     * null when none does. contentEquals compares the characters, so styled text also matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the page in the patient workspace and waits for the requests and the rows expected, then a little longer for any request that should not come. */
    private RecyclerView openOrderInquiry(StubServer server, int requests, int items) throws Exception {
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\"]}", ServerInfo.class));
        // Enables the order inquiry security point, which the menu entry opened below is checked
        // against.
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        new NavigationEvent(new NavigationEntry(MenuEntry.OrderInquiry), false, null).dispatch(activity);
        RecyclerView rows = null;
        // Polls in rounds of about 5 ms for up to 1000 rounds. It stops once the list has an
        // adapter, the log holds at least the number of requests asked for, and the adapter holds
        // at least the number of rows asked for. Past 1000 rounds it returns whatever it last
        // found, which can be null.
        for (int i = 0; i < 1000 && (rows == null || rows.getAdapter() == null || server.getLog().size() < requests || rows.getAdapter().getItemCount() < items); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment host = activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
            // The page is looked up again each round, because the host fragment, the page found by
            // its class-name tag, and its view may not exist yet.
            Fragment page = host == null ? null : host.getChildFragmentManager().findFragmentByTag(OrderInquiryFragment.class.getName());
            rows = page != null && page.getView() != null ? page.getView().findViewById(R.id.Lab_OrderInquiry_List) : null;
        }
        settle(20);
        return rows;
    }
}
