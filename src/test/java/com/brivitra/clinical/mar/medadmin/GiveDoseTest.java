package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medhome.MedHomeTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/**
 * The due dose documented from its medication home: its pre-admin checks (LoadPreAdminData) ask
 * about the order nobody verified yet, the answered warning lets the dose into the cart, its
 * details page lists the fields to document, and the dose documented as given is filed from the
 * cart (PreSaveCheck, SaveMAR).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class GiveDoseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDueDoseIsCheckedDocumentedAndFiled() throws Exception {
        server = new StubServer(data(folder.getRoot().toPath(), "/mar/give"), 0).start();
        RoverPatientActivity activity = documentDueDose(server);
        Dialog warning = waitForDialog();
        assertNotNull("the unverified order is warned about", warning);
        warning.findViewById(AlertIds.primaryButton).performClick();

        String saved = giveAndFile(server, activity);
        assertTrue("the given dose is filed: " + saved, saved != null && saved.contains("\"OrderID\":\"O1\"")
                && saved.contains("\"Value\":\"G\""));
    }

    /** A server older than 8.5 has no advisories: the action's checks pass that step once, and the order without mini flowsheet rows has none of their requirements asked. */
    @Test
    public void anOlderServersActionChecksSkipTheAdvisoriesOnce() throws Exception {
        server = new StubServer(data(folder.getRoot().toPath(), "/mar/give"), 0).start();
        RoverPatientActivity activity = documentDueDose(server);
        waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        assertNotNull(giveAndFile(server, activity));
        assertNull(OpenMarTest.request(server, "MAR.GetMiniFSRowRequirements"));
    }

    /** The pre-admin data the server cannot give ends the checks: their page closes and the dose stays out of the cart. */
    @Test
    public void aFailedPreAdminDataLoadEndsTheChecks() throws Exception {
        Path data = data(folder.getRoot().toPath(), "/mar/give");
        Files.delete(data.resolve("Epic.Mobile.MAR.LoadPreAdminData.json"));
        server = new StubServer(data, 0).start();
        RoverPatientActivity activity = documentDueDose(server);
        waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        assertNotNull(waitForRequest(server, "MAR.LoadPreAdminData"));
        MARHostFragment host = find(activity.getSupportFragmentManager(), MARHostFragment.class);
        ChangeDoseTest.waitFor(() -> find(activity.getSupportFragmentManager(), PreAdminValidationsFragment.class) == null);
        assertNull(host.getSession().getCart().getAdmins().get("O1"));
    }

    /** The test's server replies: the MAR's, with those of the given folder in their place. */
    public static Path data(Path data, String replies) throws Exception {
        return OpenMarTest.replies(data, "/mar/open", "/mar/give", replies);
    }

    /** Opens the MAR, taps Cefazolin and documents its due dose from the medication home. */
    public static RoverPatientActivity documentDueDose(StubServer server) throws Exception {
        return documentDueDose(OpenMarTest.openMar(server, new ServerInfo()));
    }

    public static RoverPatientActivity documentDueDose(StubServer server, ServerInfo serverInfo) throws Exception {
        return documentDueDose(OpenMarTest.openMar(server, serverInfo));
    }

    /** Taps Cefazolin on the shown MAR and documents its due dose from the medication home. */
    public static RoverPatientActivity documentDueDose(RoverPatientActivity activity) throws Exception {
        View item = OpenMarTest.waitForText(activity, "Cefazolin 1 g");
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        assertNotNull(OpenMarTest.waitForText(activity, "Every 8 hours"));
        activity.findViewById(MarIds.admin_action_button).performClick();
        return activity;
    }

    /**
     * Once the checks let the dose into the cart: its details page, the action Given (with the
     * action change checks), the cart's button (PreSaveCheck); answers the SaveMAR request.
     */
    public static String giveAndFile(StubServer server, RoverPatientActivity activity) throws Exception {
        giveAndSubmit(server, activity);
        return waitForRequest(server, "Rover.MAR.SaveMAR");
    }

    /** The dose given on its details page and the cart's submit button tapped. */
    static void giveAndSubmit(StubServer server, RoverPatientActivity activity) throws Exception {
        openDetails(server, activity);
        select(activity.findViewById(MarIds.admin_detail_container).findViewById(MarIds.category_spinner), "Given");
        submit(activity);
    }

    /** Once the details page shows its fields again with Given kept (the action's checks done), the cart's submit button tapped. */
    static void submit(RoverPatientActivity activity) throws InterruptedException {
        View fields = activity.findViewById(MarIds.admin_detail_container);
        Spinner action = fields.findViewById(MarIds.category_spinner);
        boolean given = false;
        for (int i = 0; i < 4000 && !given; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            given = fields.isShown() && action.getSelectedItem() instanceof CategoryValue
                    && "Given".equals(((CategoryValue) action.getSelectedItem()).getTitle());
        }
        assertTrue("the details page keeps Given once its checks are done", given);
        find(activity.getSupportFragmentManager(), MARHostFragment.class).openCart();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(MarIds.ACTION_BUTTON).performClick();
    }

    /** Once the checks let the dose into the cart: its details page, which lists the dose's fields. */
    static MARHostFragment openDetails(StubServer server, RoverPatientActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        MARHostFragment host = find(activity.getSupportFragmentManager(), MARHostFragment.class);
        Admin admin = null;
        for (int i = 0; i < 1000 && admin == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            admin = host.getSession().getCart().getAdmins().get("O1");
        }
        assertNotNull(OpenMarTest.request(server, "MAR.LoadPreAdminData"));
        assertNotNull("the dose is in the cart", admin);

        tapDetails(activity);
        ViewGroup fields = activity.findViewById(MarIds.admin_detail_container);
        assertTrue("the dose's fields are listed", fields != null && fields.getChildCount() > 0);
        return host;
    }

    /** Taps the dose's Administration details tab on its medication home; waits for a label only the details page has. */
    public static void tapDetails(RoverPatientActivity activity) throws InterruptedException {
        MedHomeTest.tapTab(activity, "Administration details");
        assertNotNull(OpenMarTest.waitForText(activity, "admin_field_action"));
    }

    /** The body of the request whose command name ends with the suffix, once it came; null when it did not. */
    public static String waitForRequest(StubServer server, String suffix) throws InterruptedException {
        String sent = null;
        for (int i = 0; i < 1000 && sent == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            sent = OpenMarTest.request(server, suffix);
        }
        return sent;
    }

    /** Picks the spinner's choice of that title. */
    public static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object choice = spinner.getAdapter().getItem(i);
            if (choice instanceof CategoryValue && title.equals(((CategoryValue) choice).getTitle())) {
                spinner.setSelection(i);
            }
        }
    }

    public static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T found = find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
