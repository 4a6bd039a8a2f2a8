/*
 * Opens a patient flowsheet through a deep link and checks that backing out of the template sends
 * a feature-use request to the stub server. The link is resolved by the package manager the same
 * way an outside caller's startActivity would resolve it, and the resolved activity is built with
 * Robolectric. The test documents a pulse value, presses back twice and then polls the server log
 * for the tracking command. Every wait in the test sleeps 5 ms and idles the main looper, for up
 * to 4000 rounds or about 20 seconds. The waits look for the editor, for a shown text found by
 * findText's tree walk, and for the logged request.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.clinical.flowsheets.FlowsheetsHostFragmentTest;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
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

import java.nio.file.Files;

import stubs.server.StubServer;

/** Another app opens a patient's flowsheet by its link with a caller context; leaving the documented template ends the linked flow and reports the use under that context for the user's department. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class FeatureUseTrackingTest {
    @Test
    public void aFlowsheetLinkFromAnotherAppReportsItsUseWhenTheUserLeavesTheTemplate() throws Exception {
        // OpenMarTest.replies builds the stub replies for the flowsheets and featureuse paths,
        // rooted in a fresh temporary directory, so each run starts from its own folder.
        StubServer server = new StubServer(OpenMarTest.replies(Files.createTempDirectory("featureuse"), "/flowsheets", "/featureuse"), 0).start();
        // The server info declares two capabilities and is parsed by Gson. Both security points
        // are then enabled on these settings before the activity exists.
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2014\",\"BASE_2012\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        // As another app's startActivity: the link goes to the exported activity whose filter takes it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.brivitra.rover://launch/patient/Z1001/visit/E2001/activity/flowsheets?flt=1001&context=800100"));
        // MATCH_DEFAULT_ONLY considers only filters that carry CATEGORY_DEFAULT, which is how an
        // implicit startActivity resolves. A null result means no manifest filter accepts this
        // scheme, host and path.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue("an exported activity takes the link", taker != null && taker.activityInfo.exported);
        // The resolved class is loaded by name, and asSubclass throws ClassCastException unless it
        // extends RoverPatientActivity. The link itself is the launch intent, so the activity
        // reads its patient, visit, flowsheet and context from the link.
        RoverPatientActivity activity = Robolectric.buildActivity(Class.forName(taker.activityInfo.name).asSubclass(RoverPatientActivity.class), link).setup().get();

        // The link opens the template itself (not the patient's summary): the user documents a pulse and leaves.
        FlowsheetsHostFragmentTest.clickRowOf(waitForText(activity, "Pulse"));
        // Stays null if no editor appears within the polling bound, and the setText call below
        // then throws NullPointerException.
        EditText value = null;
        for (int i = 0; i < 4000 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = FlowsheetsHostFragmentTest.findEditText(activity.getWindow().getDecorView());
        }
        value.setText("80");
        // The first back press closes the row editor. The saved value is then shown formatted with
        // its unit, as "80 bpm".
        activity.onBackPressed();
        waitForText(activity, "80 bpm");
        // Leaving the template keeps the value and ends the linked flow.
        activity.onBackPressed();
        // The tracking request goes out after the second back press without a fixed delay, so the
        // log is polled by command name until a request shows up.
        String tracked = null;
        for (int i = 0; i < 4000 && tracked == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            tracked = OpenMarTest.request(server, "Core.TrackFeatureUse");
        }
        // The server is stopped before the assertions run, so a failing assertion does not leave
        // it running.
        server.stop();

        assertNotNull("the use is reported", tracked);
        // The link's context query value 800100 comes back as FeatureID, reported under a DEP
        // context with ID D10. The check uses contains on one literal, so the three keys must
        // appear adjacent and in this order.
        assertTrue(tracked, tracked.contains("\"FeatureID\":\"800100\",\"ContextType\":\"DEP\",\"ContextID\":\"D10\""));
        assertTrue("the linked flow ends", activity.isFinishing());
    }

    /**
     * Idles the main looper between sleeps so that posted work, such as server callbacks and view
     * updates, can run. If nothing matches after about 20 seconds, the assertion fails with the
     * searched text as its message.
     */
    private static TextView waitForText(RoverPatientActivity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull(text, found);
        return found;
    }

    /**
     * Searches depth-first in child order and returns the first matching TextView. isShown
     * requires the view and each of its ancestors to be visible, so hidden copies of the text are
     * skipped.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup never
        // enters the loop and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
