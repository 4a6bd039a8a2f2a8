/*
 * Opens NotificationReportActivity from a launch URI that names notification N1, against a
 * StubServer serving the notifications folder and signed in with only the base capability. Two
 * polling loops come next. The first waits for the patient header to appear, and the second waits
 * for the report fragment to receive its report. The server's request log then confirms which
 * report was requested.
 */
package com.brivitra.haiku.android.notifications.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.RefreshableFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** A push notification's report loads the notification, checks the patient's chart access, and shows the patient's header over the notification's report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class NotificationReportActivityTest {
    @Test
    public void aPatientsNotificationShowsItsHeaderAndReport() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/notifications").toURI()), 0).start();
        // The server info lists only BASE_2012, and its capabilities choose the resource commands
        // when connecting.
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2012\"]}", ServerInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationReportActivity.class)
                .setData(Uri.parse("com.brivitra.rover://launch/notification/report/N1"));
        NotificationReportActivity activity = Robolectric.buildActivity(NotificationReportActivity.class, intent).setup().get();
        TextView name = null;
        // Up to 1000 rounds of 5 ms, idling the main looper so that handling of server responses
        // runs. The loop ends as soon as the header's name view can be found.
        for (int i = 0; i < 1000 && name == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            name = activity.findViewById(R.id.headerPatientName);
        }
        // The report replaces the placeholder body.
        ReportHtmlFragment body = (ReportHtmlFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportHtmlFragment).findFirst().get();
        // The fragment is taken once, after the header appears. Its report may still be loading,
        // so this loop waits until getReport() is set.
        for (int i = 0; i < 1000 && body.getReport() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopping here does not lose the request log, which is read from the server object
        // afterwards.
        server.stop();

        assertEquals("Test, Patient", name.getText().toString());
        assertEquals("301 - Ward 3", ((TextView) activity.findViewById(R.id.headerLocation)).getText().toString());
        assertEquals("<p>Potassium 6.1</p>", body.getReport().HtmlData);
        // The check compares exact classes, so only a fragment of exactly the placeholder class
        // fails it; subclasses pass.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f.getClass() == RefreshableFragment.class));
        // Each log entry holds the request path at index 0 and the request body at index 1. The
        // item key N1 is the last segment of the launch URI.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("GetReportHTML") && r[1].contains("\"ItemKeyID\":\"N1\"") && r[1].contains("\"Type\":22")));
    }
}
