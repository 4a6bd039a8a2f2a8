/*
 * Loads an order's report HTML through the application's resource client against a StubServer
 * answering from the ordering resource directory. The load helper signs in with a single
 * capability, which decides the request form the client sends. It then waits for the entity handed
 * to the client's delegate. Each test checks the returned HTML and the body of the first logged
 * request.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.resources.ResourceClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

/** An order's report loads through the legacy report service, or through the web API where the server offers it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderingReportHTMLCommandTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test from the ordering replies and stopped after it.
        server = new StubServer(Paths.get(getClass().getResource("/solberen/ordering").toURI()), 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ReportHTMLEntity load(String capability, OrderingTypeReportIdentifier id) throws Exception {
        // The server info lists only the given capability, e.g. {"capabilities":["BASE_2015"]}, so
        // the client picks its request form from that one value.
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"" + capability + "\"]}", ServerInfo.class));
        ResourceClient<ReportHTMLEntity> client = ((HaikuApplication) RuntimeEnvironment.getApplication()).getClientFor(id);
        AtomicReference<ReportHTMLEntity> loaded = new AtomicReference<>();
        client.setDelegate((current, status) -> loaded.set(current));
        // Polls up to 1000 times, sleeping 5 ms and idling the main looper so the delegate's
        // callback can run; returns null if nothing arrived in time.
        for (int i = 0; i < 1000 && loaded.get() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }

    @Test
    public void aReorderReportAsksTheReportServiceForTheOrder() throws Exception {
        // The four-argument identifier with BASE_2015: the body names the order as ItemKeyID, with
        // Type 20 and the report ID.
        ReportHTMLEntity report = load("BASE_2015", new OrderingTypeReportIdentifier("Z100", "O5", "D10", "78506"));

        assertEquals("<p>Previous order</p>", report.HtmlData);
        String request = server.getLog().get(0)[1];
        assertTrue(request, request.contains("\"ItemKeyID\":\"O5\"") && request.contains("\"Type\":20") && request.contains("\"ReportID\":\"78506\""));
    }

    @Test
    public void theWebApiCarriesTheOrderAndEncounterAsTarget() throws Exception {
        // The five-argument identifier adds the encounter E1, sent as TargetDAT beside the order
        // O7 as TargetID.
        ReportHTMLEntity report = load("WEB_API_REPORT_SERVICE", new OrderingTypeReportIdentifier("Z100", "E1", "O7", "D10", "78521"));

        assertEquals("<p>Order definition</p>", report.HtmlData);
        String request = server.getLog().get(0)[1];
        assertTrue(request, request.contains("\"TargetID\":\"O7\"") && request.contains("\"TargetDAT\":\"E1\""));
    }
}
