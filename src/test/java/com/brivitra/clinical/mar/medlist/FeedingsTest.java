/*
 * Drives the Feedings page end to end against a StubServer that serves the /mar/feedings replies.
 * Each test signs in and opens patient Z1001 through OpenMarTest's helpers, waits for the order
 * rows to render, then checks which rows show the feeding button and which requests reached the
 * server. The first test opens Feedings directly and follows the button to the flowsheet load. The
 * second opens the MAR first and then dispatches a navigation to Feedings. Every test assigns
 * server, which tearDown stops after each test.
 */
package com.brivitra.clinical.mar.medlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/**
 * Feedings opened from the patient's drawer lists the feeding orders the MAR load gives; a feeding that can be charted
 * now (no due dose) offers its feeding button, which opens the order's flowsheet rows (the settings' feedings template).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class FeedingsTest {
    /**
     * Assigned by each test rather than in a setup method; tearDown stops whichever server the
     * test started.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedingsListsTheFeedingOrdersAndOpensAFeedingsFlowsheet() throws Exception {
        server = new StubServer(Paths.get(getClass().getResource("/mar/feedings").toURI()), 0).start();
        // The server info carries only the BASE_2017 capability. The Feedings security point is
        // granted before MenuEntry.Feedings is dispatched as the page to open.
        RoverPatientActivity activity = OpenMarTest.openPage(server,
                new Gson().fromJson("{\"capabilities\":[\"BASE_2017\"]}", ServerInfo.class), HaikuSecurityPoint.Feedings, MenuEntry.Feedings);
        // waitForText polls for a shown TextView with exactly this text. row then climbs to the
        // ListView item, so the button lookup below stays within this one order.
        View formula = row(OpenMarTest.waitForText(activity, "Infant formula 60 mL"));
        View milk = row(OpenMarTest.waitForText(activity, "Breast milk 45 mL"));

        // The MAR load must carry Z1001, the patient ID that openPage puts in the activity's
        // intent.
        assertTrue(OpenMarTest.request(server, "Rover.MAR.LoadMAR").contains("Z1001"));
        // The breast milk order has a due dose, so its button is gone, while the formula order
        // shows its button.
        assertEquals("a due feeding is documented as a dose", View.GONE, milk.findViewById(MarIds.feeding_button).getVisibility());
        View feeding = formula.findViewById(MarIds.feeding_button);
        assertEquals(View.VISIBLE, feeding.getVisibility());

        // The click starts the flowsheet request in the background, so the loop alternates a 5 ms
        // sleep with draining the main looper. It stops once a GetFlowsheet body is logged, or
        // after 1000 rounds (about 5 s).
        feeding.performClick();
        String flowsheet = null;
        for (int i = 0; i < 1000 && flowsheet == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            flowsheet = OpenMarTest.request(server, "Flowsheets.GetFlowsheet");
        }
        assertNotNull("the feeding's flowsheet is loaded", flowsheet);
        // The whole request body is the failure message, so a miss shows what was actually sent.
        assertTrue(flowsheet, flowsheet.contains("R5001"));
        assertNotNull("the feeding's row shows", OpenMarTest.waitForText(activity, "Formula intake"));
    }

    /** Feedings picked while the MAR shows loads its own session (the MAR stays, hidden) and offers its feeding button. */
    @Test
    public void feedingsPickedOnTheMarLoadsItsOwnOrders() throws Exception {
        server = new StubServer(Paths.get(getClass().getResource("/mar/feedings").toURI()), 0).start();
        // MAR is the page that opens; Feedings is only granted through the varargs so that it can
        // be picked later.
        RoverPatientActivity activity = OpenMarTest.openPage(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2017\"]}", ServerInfo.class),
                HaikuSecurityPoint.MAR, MenuEntry.MedicationAdministration, HaikuSecurityPoint.Feedings);
        // On the MAR, the same formula order hides its feeding button.
        assertEquals("the MAR offers no feeding button", View.GONE,
                row(OpenMarTest.waitForText(activity, "Infant formula 60 mL")).findViewById(MarIds.feeding_button).getVisibility());

        // The same dispatch openPage uses to open a page, sent here to the already open activity.
        new NavigationEvent(new NavigationEntry(MenuEntry.Feedings), false, null).dispatch(activity);
        // findText only matches shown views, so while the MAR is hidden this finds the row on the
        // Feedings page.
        View feeding = row(OpenMarTest.waitForText(activity, "Infant formula 60 mL")).findViewById(MarIds.feeding_button);
        assertEquals(View.VISIBLE, feeding.getVisibility());
        // Counts every logged request whose name ends in Rover.MAR.LoadMAR: one for the MAR and
        // one for the Feedings session, so exactly 2.
        assertEquals("the feedings session loads the MAR again", 2, server.getLog().stream().filter(r -> r[0].endsWith("Rover.MAR.LoadMAR")).count());
    }

    /**
     * Climbs parents from a text view until the next parent is a ListView and returns that list's
     * child, so the text must sit inside a ListView row. The assert turns a text that never showed
     * into a plain test failure.
     */
    private static View row(View text) {
        assertNotNull(text);
        View item = text;
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        return item;
    }
}
