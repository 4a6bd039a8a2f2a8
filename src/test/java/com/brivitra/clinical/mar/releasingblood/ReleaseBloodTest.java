/*
 * Exercises the blood list's release header and release dialog against a StubServer that serves
 * blood replies. openBloodList sets the device manufacturer, registers a plain Fragment for the
 * "mar" page, and signs in with the BPAM_V2 and ROVER_RELEASING_BLOOD capabilities and the Blood
 * point enabled. It then opens the "blood" page and waits for the release count button. The tests
 * check a full release, a list whose releasable orders reply is missing, and a release whose reply
 * is missing. The last two copy the /blood replies into a temporary folder with
 * OpenMarTest.replies and delete one file. The registered pages are restored after each test.
 */
package com.brivitra.clinical.mar.releasingblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.brivitra.clinical.blood.BloodHostFragmentTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import stubs.server.StubServer;

/** Release blood: the blood list's header shows the units left to release; its dialog picks a unit and releases it. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseBloodTest {
    /**
     * Gives each test a fresh writable folder for its copied replies, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restorePages() {
        // Undoes the "mar" registration that openBloodList makes, so later tests get the pages as
        // they were.
        PatientHolderActivityTest.restorePages();
    }

    /**
     * Polls up to 1000 rounds of a 5 ms sleep plus a looper drain, and returns silently on time
     * out, so callers assert the outcome themselves.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in to a releasing-blood server and opens the blood list, once its release header shows. */
    private static View openBloodList(StubServer server) throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        // For these tests the "mar" page is a bare Fragment.
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BPAM_V2\",\"ROVER_RELEASING_BLOOD\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.Blood, AccessLevel.Enabled);
        View root = BloodHostFragmentTest.openPage("blood").getWindow().getDecorView();
        // Waits until the release count button exists; if it never appears, the callers' asserts
        // fail.
        waitFor(() -> root.findViewById(MarIds.release_count_button) != null);
        return root;
    }

    @Test
    public void theHeaderReleasesAUnitOfTheBloodOrder() throws Exception {
        StubServer server = new StubServer(Paths.get("src/test/resources/blood"), 0).start();
        View root = openBloodList(server);

        Button badge = root.findViewById(MarIds.release_count_button);
        assertNotNull("no release header", badge);
        // The badge shows the units left to release in the served replies, 2 here.
        assertEquals("2", badge.getText().toString());
        ((View) badge.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View content = dialog.getWindow().getDecorView();
        // The dialog is measured at 800 wide by at most 1200 tall and then laid out, so its
        // content has a size when shows looks for the texts.
        content.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 800, content.getMeasuredHeight());
        assertTrue(BloodHostFragmentTest.shows(content, "Transfuse red blood cells"));
        assertTrue(BloodHostFragmentTest.shows(content, "Irradiated"));
        Button release = content.findViewById(MarIds.release_button);
        // Release stays disabled until the plus button picks a unit.
        assertFalse(release.isEnabled());
        content.findViewById(MarIds.bloodPlusButton).performClick();
        assertTrue(release.isEnabled());
        release.performClick();
        // Waits for a second MAR.LoadMAR after the release, and only then stops the server and
        // reads its log.
        waitFor(() -> server.getLog().stream().filter(r -> r[0].endsWith("MAR.LoadMAR")).count() > 1);
        server.stop();

        String[] sent = server.getLog().stream().filter(r -> r[0].endsWith("Blood.ReleaseBloodOrders")).findFirst().orElse(null);
        assertNotNull("no release sent", sent);
        // The body must name Z100 and, with spaces removed so formatting doesn't matter, map "B1"
        // to 1.
        assertTrue(sent[1], sent[1].contains("Z100") && sent[1].replace(" ", "").contains("\"B1\":1"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBloodListOpensWhenItsReleasableOrdersCannotBeLoaded() throws Exception {
        // Copies the blood replies into the temporary folder, so one can be deleted without
        // touching the test resources.
        Path data = OpenMarTest.replies(folder.getRoot().toPath(), "/blood");
        // Without this reply the releasable orders can't load, yet the list still opens and the
        // badge shows 0.
        Files.delete(data.resolve("Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails.json"));
        StubServer server = new StubServer(data, 0).start();
        View root = openBloodList(server);
        server.stop();

        Button badge = root.findViewById(MarIds.release_count_button);
        assertNotNull("the blood list shows its release header", badge);
        assertEquals("0", badge.getText().toString());
    }

    @Test
    public void aReleaseTheServerFailsShowsItsFailureUntilOk() throws Exception {
        Path data = OpenMarTest.replies(folder.getRoot().toPath(), "/blood");
        // With the release reply removed, the release request gets no reply from the server.
        Files.delete(data.resolve("Epic.Mobile.MAR.Blood.ReleaseBloodOrders.json"));
        StubServer server = new StubServer(data, 0).start();
        View root = openBloodList(server);
        ((View) root.findViewById(MarIds.release_count_button).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(MarIds.bloodPlusButton).performClick();
        dialog.findViewById(MarIds.release_button).performClick();
        // Waits until some dialog other than the release dialog is the latest one, which is the
        // failure alert.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        server.stop();

        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue("the failure shows", failure != dialog && failure.isShowing());
        ((androidx.appcompat.app.AlertDialog) failure).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
