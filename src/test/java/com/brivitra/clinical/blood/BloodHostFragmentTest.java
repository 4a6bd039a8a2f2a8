/*
 * Drives the blood page of a patient workspace against the stub data in src/test/resources/blood,
 * with the device maker set to Zebra Technologies and the server info carrying the BPAM_V2
 * capability. The public static helpers open the workspace, wait for views, tap them and find the
 * MAR host. They all idle the main looper so that the app handles the stub server's replies. The
 * dose test sends the patient's and the unit's scans as scanner broadcasts, then checks the admin
 * in the MAR host's session cart and the bodies of the PreSaveCheck and SaveMAR requests.
 */
package com.brivitra.clinical.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ScanningCompliance;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.nio.file.Paths;
import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import stubs.server.StubServer;

/** The blood page of the patient's chart loads the patient's MAR as a blood session, lists its blood orders and gives one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BloodHostFragmentTest {
    @After
    public void restorePages() {
        PatientHolderActivityTest.restorePages();
    }

    /** Opens patient Z100/D1's workspace (the user signed in) and its page of the key. */
    public static RoverPatientActivity openPage(String key) {
        RoverPatientActivity workspace = openWorkspace();
        workspace.openPage(workspace.findPageByKey(key), null);
        return workspace;
    }

    /** Opens patient Z100/D1's workspace (the user signed in) on its first page. */
    private static RoverPatientActivity openWorkspace() {
        // The workspace gets the patient and the encounter D1 as extras under the keys Patient and
        // Encounter.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", new Patient("45 y", "Z100", "1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false))
                .putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity workspace = Robolectric.buildActivity(RoverPatientActivity.class, open).setup().get();
        // Idling after setup lets the first page's posted work finish before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
        return workspace;
    }

    /** On a hospital handheld (its maker's built-in scanner) Blood, picked in the patient's drawer, opens and lists the blood orders. */
    @Test
    public void theDrawerOpensBloodOnAHandheld() throws Exception {
        // The maker is set before the workspace opens, so the app sees a device with its own
        // scanner.
        ShadowBuild.setManufacturer("Zebra Technologies");
        StubServer server = new StubServer(Paths.get("src/test/resources/blood"), 0).start();
        // Registers a plain Fragment under the mar key; restorePages undoes this after the test.
        PatientHolderActivityTest.register("mar", Fragment.class);
        // The server info carries BPAM_V2 and Blood access is enabled; the menu entry must then
        // report Enabled.
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BPAM_V2\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Blood, AccessLevel.Enabled);
        assertEquals(AccessLevel.Enabled, MenuEntry.BloodAdministration.getAccessibility(settings));
        RoverPatientActivity workspace = openWorkspace();
        // The workspace must not open on Blood by itself, so landing on it afterwards shows the
        // drawer choice did it.
        assertNotEquals(MenuEntry.BloodAdministration, workspace.getDisplayedPage().getMenuEntry());
        // The drawer item is chosen by the index of Blood's title among the drawer's titles.
        workspace.getSideNavigation().choose(workspace.getSideNavigation().getTitles().indexOf(workspace.getString(StringResources.title)));
        waitFor(workspace.getWindow().getDecorView(), "Transfuse red blood cells");
        server.stop();
        assertEquals(MenuEntry.BloodAdministration, workspace.getDisplayedPage().getMenuEntry());
    }

    /**
     * True when any view under root shows the text; FIND_VIEWS_WITH_TEXT matches part of a text,
     * without regard to case.
     */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The blood order's dose: its blood details step scans the patient, then the unit's ISBT 128 labels, and the unit goes on the dose. */
    @Test
    public void aBloodUnitIsScannedOntoTheDose() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        StubServer server = new StubServer(Paths.get("src/test/resources/blood"), 0).start();
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BPAM_V2\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.Blood, AccessLevel.Enabled);
        // BarcodeReader needs a context before the page can take the scan broadcasts sent below.
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity workspace = openPage("blood");
        assertEquals(MenuEntry.BloodAdministration, workspace.getDisplayedPage().getMenuEntry());
        View root = workspace.getWindow().getDecorView();
        tap(waitFor(root, "Transfuse red blood cells"));
        tap(waitFor(root, MarIds.admin_action_button));
        tap(waitFor(root, "Blood details"));
        // The wristband, then the unit's labels: donation number, product code, blood group and expiration
        for (String barcode : new String[] {"Z100", "=A99991234567800", "=<E0678V00", "=%5100", "=>099365"}) {
            // Each barcode goes out as the scanner's broadcast, and about 300 ms of idling (60
            // steps of 5 ms) lets the page handle it before the next label.
            workspace.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, barcode));
            for (int i = 0; i < 60; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        waitFor(root, "detailsComplete");
        // The screen shows the unit number in its spaced form, while the dose, checked below,
        // keeps it without spaces.
        assertTrue(shows(root, "A9999 12 345678 R"));
        // Back closes the details step before the lookup and the cart are checked.
        workspace.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The order lookup must have been sent for order B1.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("MAR.Blood.BloodLookupOrdRes") && r[1].contains("\"OrderID\":\"B1\"")));
        MARHostFragment host = findHost(workspace.getSupportFragmentManager());
        // The cart keys its admins by order ID, so B1 gives the blood dose.
        Admin dose = host.getSession().getCart().getAdmins().get("B1");
        assertEquals("A999912345678", dose.getBloodInfoUnit());
        assertEquals("E0678V00", dose.getBloodInfoProdCode());
        // Scanning Z100, the patient's ID, records the patient scan compliance as Yes.
        assertEquals(ScanningCompliance.Yes, dose.getBloodScanCompPat());

        // The dose's action on its Administration details (New Bag), then the cart's submit: the
        // pre-save checks send the dose with its unit, and SaveMAR files the admins they hand back.
        GiveDoseTest.tapDetails(workspace);
        Spinner action = (Spinner) waitFor(root, MarIds.category_spinner);
        GiveDoseTest.select(action, "New Bag");
        // The chosen action reaches the admin asynchronously, so the loop waits until the B1 admin
        // has one.
        for (int i = 0; i < 1000 && host.getSession().getCart().getAdmins().get("B1").getAction() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the dose's action is set", host.getSession().getCart().getAdmins().get("B1").getAction());
        host.openCart();
        shadowOf(Looper.getMainLooper()).idle();
        // The cart's action button submits it, which sends PreSaveCheck and then SaveMAR.
        tap(waitFor(root, MarIds.ACTION_BUTTON));
        String saved = null;
        // Polls for SaveMAR; since the pre-save checks come first, the check is in the log by the
        // time the save is.
        for (int i = 0; i < 1000 && saved == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            saved = OpenMarTest.request(server, "Rover.MAR.SaveMAR");
        }
        server.stop();
        String checked = OpenMarTest.request(server, "Rover.MAR.PreSaveCheck");
        assertTrue("the pre-save checks get the unit: " + checked, checked != null
                && checked.contains("\"BloodInfoUnit\":\"A999912345678\"") && checked.contains("\"BloodInfoProdCode\":\"E0678V00\"")
                && checked.contains("\"Value\":\"NB\""));
        assertTrue("the blood dose is filed with its unit: " + saved, saved != null && saved.contains("\"OrderID\":\"B1\"")
                && saved.contains("\"BloodInfoUnit\":\"A999912345678\"") && saved.contains("\"Value\":\"NB\""));
    }

    /** The page's MAR host (its session holds the cart). */
    public static MARHostFragment findHost(FragmentManager manager) {
        // Searches depth first: each fragment is taken if it is a MAR host, otherwise its child
        // fragments are searched; gives null when there is none.
        for (Fragment fragment : manager.getFragments()) {
            MARHostFragment host = fragment instanceof MARHostFragment ? (MARHostFragment) fragment : findHost(fragment.getChildFragmentManager());
            if (host != null) {
                return host;
            }
        }
        return null;
    }

    /**
     * Waits about five seconds for a view, looked up by ID when given an Integer and by text
     * otherwise, taking the last of several text matches. When nothing shows it fails the test
     * with the text or ID as the message.
     */
    public static View waitFor(View root, Object textOrId) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 1000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            if (textOrId instanceof Integer) {
                found = root.findViewById((Integer) textOrId);
            } else {
                ArrayList<View> views = new ArrayList<>();
                root.findViewsWithText(views, (String) textOrId, View.FIND_VIEWS_WITH_TEXT);
                found = views.isEmpty() ? null : views.get(views.size() - 1);
            }
        }
        assertNotNull(String.valueOf(textOrId), found);
        return found;
    }

    /** Clicks the view, or the row of its list that holds it. */
    public static void tap(View view) {
        // Walks up from the view. A row of an AdapterView that has no click listener of its own is
        // clicked through the list's performItemClick, so the list's item listener fires;
        // otherwise the first clickable view on the way up gets performClick. If neither is found
        // nothing is clicked, but the looper is still idled.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                break;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
