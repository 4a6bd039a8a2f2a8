/*
 * Runs a specimen scan check inside a patient activity against a stub server whose replies come
 * from a test resource folder, then checks what the collection screen received. The scan helper
 * signs in, opens the patient, adds the screen and then the check as its child, feeds the label
 * LBL-S1 and waits for the reply. The check reports to the screen through the listener interfaces
 * the screen implements, and reports pass or fail through its validation listener. Each wait uses
 * settle, which gives the server thread time and then runs the main looper's queued work.
 */
package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.server.StubServer;

/** A specimen whose label must be scanned asks for the scan; a label the server resolves to that specimen gives its container and passes the check; another specimen's label is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SpecimenScanFragmentTest {
    /** Stands for the collection screen that runs the check. */
    public static class CollectionScreen extends BaseFragment<Object, Object> implements ContainerScanListener, ResultCallback {
        /**
         * Stays null unless the check reports a scanned container or an alert result, so the tests
         * can tell that nothing arrived.
         */
        String container;
        AlertResult result;

        @Override
        public void onAlertResult(AlertResult alertResult, String reasonCode) {
            result = alertResult;
        }

        @Override
        public void onContainerScanned(String containerID) {
            container = containerID;
        }

        @Override
        public void onResult(BaseAlert alert) {
        }
    }

    @Test
    public void aScannedLabelOfTheSpecimenPassesTheCheck() throws Exception {
        // The replies in this folder make the scanned label resolve to the specimen under check.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/specimenscan").toURI()), 0).start();
        CollectionScreen screen = new CollectionScreen();
        boolean[] passed = scan(server, screen);

        // Finds the first request to the barcode command in the server's log; its second field is
        // the body, which must carry the scanned label.
        String[] resolve = server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Lab.ResolveBarcode")).findFirst().get();
        assertTrue(resolve[1], resolve[1].contains("\"Barcode\":\"LBL-S1\""));
        assertEquals("C7", screen.container);
        // A passing scan reaches the screen as ScanOverride, and the validation listener gets
        // true.
        assertEquals(AlertResult.ScanOverride, screen.result);
        assertTrue(passed[0]);
    }

    @Test
    public void aLabelOfAnotherSpecimenIsRefused() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/specimenscan-other").toURI()), 0).start();
        CollectionScreen screen = new CollectionScreen();
        boolean[] passed = scan(server, screen);

        // The mismatch alert shows over the scan alert; the check neither passes nor gives a container.
        assertNotNull(findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.specimen_does_not_match)));
        assertNull(screen.container);
        assertFalse(passed[0]);
    }

    @Test
    public void aLabelOfASpecimenWhoseIDHoldsTheSpecimensIDIsRefused() throws Exception {
        // S10 contains S1 as a substring, so this case shows that the check matches the specimen
        // ID exactly rather than by containment.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/specimenscan-s10").toURI()), 0).start();
        CollectionScreen screen = new CollectionScreen();
        boolean[] passed = scan(server, screen);

        // The label resolves to specimen S10, not S1: the mismatch alert shows and no container is taken.
        assertTrue(mismatchShown(screen));
        assertNull(screen.container);
        assertFalse(passed[0]);
    }

    /** Runs the check for specimen S1 on the collection screen and scans the label LBL-S1. */
    private static boolean[] scan(StubServer server, CollectionScreen screen) throws Exception {
        OpenPatientTest.signIn(server);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        // commitNow attaches the screen at once, so the check can be added as its child right
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();

        LabSpecimen specimen = new LabSpecimen();
        specimen.setID("S1");
        specimen.setExternalIDs(new ArrayList<>(java.util.Collections.singletonList("S1")));
        specimen.setCollectionContainers(new ArrayList<>());
        // Checks the specimen for collection with the scan required, under the same patient and
        // encounter IDs the activity was opened with.
        SpecimenScanFragment<CollectionScreen> check = new SpecimenScanFragment<>(WorkflowActivity.Collection, ScanRequirement.Required,
                specimen, new ArrayList<CategoryValue>(), "Z100", "D1", null);
        boolean[] passed = new boolean[1];
        // Records the check's pass or fail; it is an array so the lambda can write to it.
        check.setValidationListener(result -> passed[0] = result);
        screen.getChildFragmentManager().beginTransaction().add(check, "check").commitNow();
        // Runs the queued main-thread work, such as bringing up the scan alert, before the label
        // arrives.
        settle();

        check.getBarcodeValidation().barcodeReceived("LBL-S1");
        // Waits until the resolve request reaches the server, for at most 1000 rounds of settle.
        for (int i = 0; i < 1000 && server.getLog().stream().noneMatch(r -> r[0].endsWith("ResolveBarcode")); i++) settle();
        // The server's reply reaches the check: it passes (the screen has its result) or the mismatch alert shows.
        for (int i = 0; i < 1000 && screen.result == null && !mismatchShown(screen); i++) settle();
        // Stopped after both waits, whether they ended on an outcome or ran out.
        server.stop();
        return passed;
    }

    private static boolean mismatchShown(CollectionScreen screen) {
        // Looks at the most recent dialog only, for a view whose text is the mismatch message.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && findText(dialog.getWindow().getDecorView(), screen.getString(R.string.specimen_does_not_match)) != null;
    }

    /**
     * Searches the view tree depth first and returns the first TextView whose text equals the
     * given string exactly, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        // The pause gives the stub server's thread time to answer; idling the main looper then
        // runs any callbacks the reply posted.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
