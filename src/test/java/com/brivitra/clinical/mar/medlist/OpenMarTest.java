/*
 * Opens the MAR for a fixed patient against a StubServer and checks the due tab, the requests sent
 * and the timeline tab. It also holds the static helpers that the other MAR and blood tests share.
 * showPage signs in through OpenPatientTest, enables the given security points, starts
 * RoverPatientActivity for patient Z1001 and encounter E2001, and dispatches the page's
 * navigation; openPage and openMar are thinner entry points on top of it. The waiting helpers
 * drain the main looper between short sleeps and search the view tree. request scans the server's
 * log of command name and body pairs.
 */
package com.brivitra.clinical.mar.medlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.ViewPager.ViewPagerWithNavigation;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The MAR opened from the patient's drawer loads the patient's MAR (LoadMAR, its configuration) and shows the orders due on its first tab; the timeline tab loads the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OpenMarTest {
    /**
     * Used only by the instance test and the private request shortcut; the static helpers take the
     * server as a parameter.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMarShowsTheDueOrdersAndTheTimeline() throws Exception {
        // Replies come from the /mar/open test resources, and an empty ServerInfo is passed as the
        // server's info.
        server = new StubServer(Paths.get(getClass().getResource("/mar/open").toURI()), 0).start();
        RoverPatientActivity activity = openMar(server, new ServerInfo());
        TextView due = waitForText(activity, "Cefazolin 1 g");

        assertNotNull("the due tab lists the due order", due);
        String load = request("Rover.MAR.LoadMAR");
        // The null check keeps a missing LoadMAR from throwing inside contains, and the body is
        // the failure message.
        assertTrue(load, load != null && load.contains("Z1001"));
        assertNotNull("the configuration is loaded once", request("Epic.Mobile.MAR.LoadMARConfiguration"));

        // The pager is found by type, through a depth-first walk from the decor view.
        ViewPagerWithNavigation pager = findPager(activity.getWindow().getDecorView());
        // Item 2 is the timeline tab; opening it is what sends LoadTimeline.
        pager.setCurrentItem(2);
        TextView timeline = waitForText(activity, "Heparin 5,000 units");
        assertNotNull("the timeline tab shows the timeline's orders", timeline);
        String timelineLoad = request("Rover.MAR.LoadTimeline");
        // The timeline request must name both orders, O1 and O2.
        assertTrue(timelineLoad, timelineLoad != null && timelineLoad.contains("O1") && timelineLoad.contains("O2"));
    }

    /** Signs in to the server (of the given info) with the MAR granted, opens patient Z1001/E2001 and the MAR from its drawer. */
    public static RoverPatientActivity openMar(StubServer server, ServerInfo serverInfo) throws Exception {
        return openPage(server, serverInfo, HaikuSecurityPoint.MAR, MenuEntry.MedicationAdministration);
    }

    /** Signs in with the page's security point (and the others given) granted, opens patient Z1001/E2001 and the page from its drawer. */
    public static RoverPatientActivity openPage(StubServer server, ServerInfo serverInfo, HaikuSecurityPoint point, MenuEntry page, HaikuSecurityPoint... others) throws Exception {
        // get() returns the activity from showPage's controller, which has already been through
        // setup.
        return showPage(server, serverInfo, point, page, others).get();
    }

    /** As openPage; the activity's controller, for a test that sends the app to the background. */
    public static ActivityController<RoverPatientActivity> showPage(StubServer server, ServerInfo serverInfo, HaikuSecurityPoint point, MenuEntry page, HaikuSecurityPoint... others) throws Exception {
        // Access is granted on the signed-in settings before the activity is built. Points not
        // listed keep whatever sign-in gave them.
        EpicSettings settings = OpenPatientTest.signIn(server, serverInfo);
        settings.setAccessibility(point, AccessLevel.Enabled);
        for (HaikuSecurityPoint other : others) {
            settings.setAccessibility(other, AccessLevel.Enabled);
        }
        // A fixed patient whose IDs, Z1001 and E2001, are the ones the tests look for in request
        // bodies; the encounter repeats E2001.
        Patient patient = new Patient("45 y", "Z1001", "E2001", "Able, Ann", "Able, Ann", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E2001"));
        // setup takes the activity through create, start and resume, so its views exist before the
        // navigation is dispatched.
        ActivityController<RoverPatientActivity> shown = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup();
        // Dispatching the page's NavigationEntry opens the page; FeedingsTest reuses the same
        // dispatch to switch pages later.
        new NavigationEvent(new NavigationEntry(page), false, null).dispatch(shown.get());
        return shown;
    }

    /**
     * Instance shortcut that searches this test's own server log.
     */
    private String request(String suffix) {
        return request(server, suffix);
    }

    /** The body of the last request whose command name ends with the suffix; null when none. */
    /** A server data folder holding the replies of the given test resource folders, a later folder's over an earlier's. */
    public static java.nio.file.Path replies(java.nio.file.Path data, String... sources) throws Exception {
        // Each folder's listing stream is closed by the try block before the next folder is
        // listed. Only the folder's direct entries are copied, each under its own file name, into
        // data.
        for (String source : sources) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(Paths.get(OpenMarTest.class.getResource(source).toURI()))) {
                // Casting the method reference to Iterable lets the stream be walked with
                // for-each, so copy's IOException propagates without a lambda wrapper.
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    java.nio.file.Files.copy(file, data.resolve(file.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return data;
    }

    /**
     * Reads the whole log without stopping at a match, so the last match wins. With two LoadMAR
     * requests logged, the second one's body is returned; with none, null.
     */
    public static String request(StubServer server, String suffix) {
        String found = null;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(suffix)) {
                found = request[1];
            }
        }
        return found;
    }

    /**
     * Depth-first search that returns the first ViewPagerWithNavigation it finds, or null when the
     * tree has none.
     */
    private static ViewPagerWithNavigation findPager(View view) {
        if (view instanceof ViewPagerWithNavigation) {
            return (ViewPagerWithNavigation) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPagerWithNavigation found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 2000 rounds of a 5 ms sleep plus a main looper drain, about 10 s. It returns null
     * rather than failing, so callers assert on the result.
     */
    public static TextView waitForText(RoverPatientActivity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 2000 && found == null; i++) {
            // The sleep gives background request threads time to post their results before the
            // looper is drained.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(activity.getWindow().getDecorView(), text);
        }
        return found;
    }

    public static TextView findText(View view, String text) {
        // Matches only a TextView that is shown, meaning it and every ancestor are visible, and
        // whose text equals the wanted text exactly. contentEquals compares the characters of any
        // CharSequence, so styled text still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
