/*
 * Robolectric test of resolving an added diagnosis through the calculators before the composer.
 * Clicking the order card must start the calculators for a result; the test builds that screen
 * from the captured intent, picks the first listed diagnosis and polls until the screen finishes.
 * The result is checked, then delivered to the orders activity, which must go on to a shown
 * EditText. Last, the stopped server's FileDx body must carry the picked diagnosis and session S1.
 */
package com.brivitra.clinical.orders.dxassoc;

import static com.brivitra.clinical.orders.OrderSessionTest.body;
import static com.brivitra.clinical.orders.OrderSessionTest.find;
import static com.brivitra.clinical.orders.OrderSessionTest.openOrders;
import static com.brivitra.clinical.orders.OrderSessionTest.waitForStartedForResult;
import static com.brivitra.clinical.orders.OrderSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrdersActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** Job 5: an order whose load added a diagnosis that needs the calculator opens the calculators; the more specific
 * diagnosis picked there is filed with the diagnosis wizard (FileDx) and the order goes on to its composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DxMultipleCalculatorActivityTest {
    @Test
    public void anAddedDiagnosisIsResolvedByTheCalculatorAndFiledBeforeTheComposer() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxcalc").toURI()), 0).start();
        OrdersActivity activity = openOrders(server, "{}").get();
        View card = waitFor(activity, v -> v instanceof TextView && v.isShown()
                && "Take 1 capsule by mouth 3 times a day".contentEquals(((TextView) v).getText()));
        ((View) card.getParent()).performClick();

        ShadowActivity.IntentForResult started = waitForStartedForResult(activity);
        assertNotNull("the calculators open", started);
        DxMultipleCalculatorActivity calculators = Robolectric.buildActivity(DxMultipleCalculatorActivity.class, started.intent).setup().get();
        // Waits for a list with at least one row, which marks the point where the calculator has
        // loaded its candidates.
        ListView results = (ListView) waitFor(calculators, v -> v instanceof ListView && ((ListView) v).getCount() > 0);
        assertNotNull("the calculator lists the more specific diagnoses", results);
        // The first row's own view is passed, so a listener that reads the clicked view gets a
        // real one.
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Up to 400 rounds of a 5 ms sleep and 50 ms of looper time, about 2 seconds real, for the
        // pick to finish the screen.
        for (int i = 0; i < 400 && !calculators.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(calculators).getResultCode());
        // FinalDxList holds the resolved IDs, and its first entry must be D71, the diagnosis in
        // the first row.
        assertEquals("D71", shadowOf(calculators).getResultIntent().getStringArrayExtra("FinalDxList")[0]);

        // RESULT_OK is passed directly, matching the assertion above, together with the
        // calculator's own result intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(calculators).getResultIntent());
        assertNotNull("the order goes on to its composer", waitFor(activity, v -> v instanceof EditText && v.isShown()));
        server.stop();
        String filed = body(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        assertTrue(filed, filed.contains("\"DiagnosisID\":\"D71\"") && filed.contains("\"OrderSession\":\"S1\""));
    }
}
