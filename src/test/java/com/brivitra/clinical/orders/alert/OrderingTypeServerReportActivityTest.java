/*
 * Opens the ordering-type report screen through its createIntent factory against a stub server
 * whose capabilities include BASE_2015. It waits until the first request is logged, then checks
 * the fragment shown, the action bar's title and subtitle, and the report request's body. The
 * title comes from a string resource id and the subtitle from the patient name passed into the
 * intent.
 */
package com.brivitra.clinical.orders.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.clinical.orders.OrderingTypeReportFragment;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.rover.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The ordering-type report screen shows the order's report under its title, with the patient as subtitle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderingTypeServerReportActivityTest {
    @Test
    public void aPreviousOrdersReportOpensOnItsOwnScreen() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/solberen/ordering").toURI()), 0).start();
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2015\"]}", ServerInfo.class));
        // The request must carry O5 from this identifier as ItemKeyID and 78506 as ReportID. The
        // title resource must read "Previous order".
        AppCompatActivity activity = Robolectric.buildActivity(OrderingTypeServerReportActivity.class,
                OrderingTypeServerReportActivity.createIntent(RuntimeEnvironment.getApplication(),
                        new OrderingTypeReportIdentifier("Z100", "O5", "D10", "78506"), R.string.title_reorder_previous_order,
                        "Test, Patient")).setup().get();
        // The loop stops once anything is logged, and the check below reads entry 0 as the report
        // request.
        for (int i = 0; i < 1000 && server.getLog().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        // The screen's first fragment must be the report fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof OrderingTypeReportFragment);
        assertEquals("Previous order", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Test, Patient", activity.getSupportActionBar().getSubtitle().toString());
        String request = server.getLog().get(0)[1];
        assertTrue(request, request.contains("\"ItemKeyID\":\"O5\"") && request.contains("\"ReportID\":\"78506\""));
    }
}
