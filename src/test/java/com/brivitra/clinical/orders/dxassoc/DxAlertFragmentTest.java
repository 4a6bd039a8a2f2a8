/*
 * Robolectric test of the checks that run when an order whose load added a diagnosis is opened.
 * Clicking the card must start the interactions screen, which the test builds from the captured
 * intent and accepts. Its result is delivered to the paused orders activity, which must then show
 * the composer. Finally the stopped server's log must hold the advisory and interaction requests
 * naming D7.
 */
package com.brivitra.clinical.orders.dxassoc;

import static com.brivitra.clinical.orders.OrderSessionTest.body;
import static com.brivitra.clinical.orders.OrderSessionTest.find;
import static com.brivitra.clinical.orders.OrderSessionTest.openOrders;
import static com.brivitra.clinical.orders.OrderSessionTest.waitForStartedForResult;
import static com.brivitra.clinical.orders.OrderSessionTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.OrdersActivity;
import com.brivitra.clinical.orders.signing.InteractionsActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** Job 5: diagnoses an order load added are checked for advisories (GetBPAs, entering diagnoses) and interactions;
 * the interaction is shown, and once accepted the order goes on to its composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DxAlertFragmentTest {
    @Test
    public void addedDiagnosesAreCheckedForAdvisoriesAndInteractionsBeforeTheComposer() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxalert").toURI()), 0).start();
        ActivityController<OrdersActivity> controller = openOrders(server, "{}");
        OrdersActivity activity = controller.get();
        // The card is located by its instruction text, and the click goes to that text view's
        // parent.
        View card = waitFor(activity, v -> v instanceof TextView && v.isShown()
                && "Take 1 capsule by mouth 3 times a day".contentEquals(((TextView) v).getText()));
        ((View) card.getParent()).performClick();

        // The interactions screen being started for a result is the evidence that an interaction
        // was found.
        ShadowActivity.IntentForResult started = waitForStartedForResult(activity);
        assertNotNull("the interaction is shown", started);
        InteractionsActivity interactions = Robolectric.buildActivity(InteractionsActivity.class, started.intent).setup().get();
        find(interactions.getWindow().getDecorView(), v -> v.getId() == OrderViewIds.interactions_accept).performClick();
        // Pausing before receiveResult and resuming after follows the order a device uses, where a
        // result arrives while the caller is paused.
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, shadowOf(interactions).getResultCode(), shadowOf(interactions).getResultIntent());
        controller.resume();

        // A shown EditText is taken as the composer's form having appeared.
        assertNotNull("the order goes on to its composer", waitFor(activity, v -> v instanceof EditText && v.isShown()));
        server.stop();
        String bpas = body(server, "Epic.Mobile.OrderEntry.GetBPAs");
        // The advisory request must be made for entering diagnoses and name only D7, the added
        // diagnosis.
        assertTrue(bpas, bpas.contains("\"Usage\":\"EnterDx\"") && bpas.contains("\"DiagnosisIDs\":[\"D7\"]"));
        assertTrue(body(server, "Epic.Mobile.OrderEntry.GetSignInteractions").contains("\"DiagnosisIDs\":[\"D7\"]"));
    }
}
