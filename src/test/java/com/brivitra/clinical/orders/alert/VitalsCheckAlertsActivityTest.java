/*
 * Builds the vitals-check alerts screen from a check read out of the vitals-check.json resource
 * with the transport Gson, and opens it through the activity's factory. It drains the main looper
 * once, checks the rendered list, then clicks Save and expects the screen to finish with
 * RESULT_OK.
 */
package com.brivitra.clinical.orders.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.Vitals;
import com.brivitra.communication.serialization.TransportNames;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** A vitals check's alerts are listed under their titles; Save closes the screen with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class VitalsCheckAlertsActivityTest {
    @Test
    public void theChecksAlertsShowAndSaveReportsOk() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        Vitals.CheckInfo info = TransportNames.getGson().fromJson(new InputStreamReader(
                getClass().getResourceAsStream("/orders/vitals-check.json"), StandardCharsets.UTF_8), Vitals.CheckInfo.class);
        Activity activity = Robolectric.buildActivity(VitalsCheckAlertsActivity.class,
                VitalsCheckAlertsActivity.factory.createIntent(RuntimeEnvironment.getApplication(), info)).setup().get();
        // A single drain fills the list before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        VitalsCheckAlertListRenderView list = activity.findViewById(OrderViewIds.vitals_check_alert_list);
        // This resource yields four children. Children 0 and 2 are the two texts checked below,
        // and child 1, between them, must be visible.
        assertEquals(4, list.getChildCount());
        assertEquals("Systolic pressure above the order's limit", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Recheck in 15 minutes", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());

        // Nothing is drained after the click, so Save must set the result and finish the screen
        // within the click itself.
        activity.findViewById(OrderViewIds.vitals_check_save).performClick();
        server.stop();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
