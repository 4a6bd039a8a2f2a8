/*
 * The alert manager shows one alert at a time: a warning may stack only over an alert that takes
 * barcodes, and closing it brings that alert back without reporting anything; the blocked alert's
 * Accept waits for a reason and reports the override with it; a second alert over one that takes
 * no barcodes is refused. A New Admin alert reports its own answer. A medication warning offers
 * Cancel and Accept (an override) as its caller allows, else only OK.
 */
package com.brivitra.clinical.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.alerts.administration.NewAdminAlert;
import com.brivitra.clinical.alerts.administration.WarningAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.SpecimenNotScannedAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class AlertManagerTest {
    /**
     * Set by startSignedIn and stopped in tearDown, so each test must call startSignedIn before
     * anything else.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oneAlertAtATimeAndTheOverrideCarriesItsReason() throws Exception {
        UserDrawerActivity activity = startSignedIn();

        List<String> results = new ArrayList<>();
        // The listener records each report as one line of result, type, action and reason, so an
        // assertion can compare a whole report at once.
        AlertManager manager = new AlertManager(activity, (result, model, history) ->
                results.add(result + " " + model.getType() + " " + model.getAction() + " " + model.getReason()));
        CategoryList reasons = new CategoryList();
        // A single reason whose value 3 must come back as the reason of the reported override.
        reasons.add(new CategoryValue("Label damaged", "3"));
        SpecimenNotScannedAlert specimen = new SpecimenNotScannedAlert(activity, reasons, "Tube 1");
        manager.enqueueAlert(specimen);
        // Accept starts disabled because no reason has been chosen.
        assertFalse(button(specimen, AlertIds.primaryButton).isEnabled());

        TitledAlert warning = new TitledAlert(activity, "Not this tube", "Scan");
        // hasCascading returning the specimen alert after the warning's button shows that the
        // earlier alert is current again, and the empty results show that nothing was reported.
        manager.enqueueAlert(warning);
        click(warning, AlertIds.primaryButton);
        assertTrue(results.isEmpty());
        assertSame(specimen, manager.hasCascading());

        // Child 1 of the field section is the reason spinner; selecting its first value enables
        // Accept.
        LinearLayout fields = specimen.getContentView().findViewById(AlertIds.fieldSection);
        ((CategoryValueSpinner) fields.getChildAt(1)).selectValueAt(0);
        assertTrue(button(specimen, AlertIds.primaryButton).isEnabled());
        click(specimen, AlertIds.primaryButton);
        assertEquals("Override SpecimenNotScanned Override 3", results.get(0));
        // Once the override is reported, nothing is left queued.
        assertFalse(manager.hasQueued());

        NewAdminAlert newAdmin = new NewAdminAlert(activity);
        manager.enqueueAlert(newAdmin);
        // The refusal comes as a RuntimeException from enqueueAlert; reaching fail means the
        // second alert was accepted.
        try {
            manager.enqueueAlert(new TitledAlert(activity, "Second", "Alert"));
            fail();
        } catch (RuntimeException expected) {
        }
        click(newAdmin, AlertIds.primaryButton);
        // The New Admin alert's report has type Unknown, action None and no reason.
        assertEquals("NewAdmin Unknown None null", results.get(1));

        // With both flags true the secondary button is visible and the primary reports Override;
        // with both false, below, the secondary is gone and the primary reports OK.
        WarningAlert overridable = new WarningAlert(activity, "Heparin", true, true);
        manager.enqueueAlert(overridable);
        assertEquals(View.VISIBLE, button(overridable, AlertIds.secondaryButton).getVisibility());
        click(overridable, AlertIds.primaryButton);
        assertTrue(results.get(2).startsWith("Override "));

        WarningAlert informative = new WarningAlert(activity, "Heparin", false, false);
        manager.enqueueAlert(informative);
        assertEquals(View.GONE, button(informative, AlertIds.secondaryButton).getVisibility());
        click(informative, AlertIds.primaryButton);
        assertTrue(results.get(3).startsWith("OK "));
    }

    /** A scan on a specimen alert of a manager without a MAR session gets the not-recognised warning over it. */
    @Test
    public void aScanOnAnAlertOfAManagerWithoutASessionIsAnswered() throws Exception {
        UserDrawerActivity activity = startSignedIn();

        AlertManager manager = new AlertManager(activity, (result, model, history) -> { });
        SpecimenNotScannedAlert specimen = new SpecimenNotScannedAlert(activity, new CategoryList(), "Tube 1");
        manager.enqueueAlert(specimen);
        // The manager answers the scan by posting to the main looper, so the looper is idled
        // before the warning dialog is looked for.
        manager.barcodeMatched(BarcodeScanningDelegateReturnCode.Success, ScanResultType.None, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(specimen, manager.hasCascading());
        assertTrue(OpenMarTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "scan_not_recognized") != null);
    }

    /**
     * Looks the button up in the alert's own content view, not the activity's, since several
     * alerts are built over the same activity.
     */
    private static android.widget.Button button(BaseAlert alert, int id) {
        return alert.getContentView().findViewById(id);
    }

    /**
     * Idles the main looper after the click so that whatever the click posts, such as closing,
     * reporting or showing the next alert, has run before the next assertion.
     */
    private static void click(BaseAlert alert, int id) {
        button(alert, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen of a session connected to the server stand-in. */
    private UserDrawerActivity startSignedIn() throws Exception {
        // Serves an empty temporary folder, so the session has a connection but no prepared
        // replies.
        server = new StubServer(Files.createTempDirectory("alerts"), 0).start();
        // Settings made from null are given a token and a timeout of 600, installed in the
        // application context with a connection to the stub server, and connected before the
        // activity starts.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        Connection connection = new Connection(new URL(server.getUrl()));
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        connection.connect(settings);
        return Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
    }
}
