/*
 * Runs the orders screen against stub servers fed from three resource folders: a plain session, a
 * server that advertises the orders file wizard, and one that refuses the filing. Each test opens
 * the screen through openOrders. openOrders signs in with a ServerInfo parsed from JSON, so
 * capability flags can change per test. The tests then wait with waitFor or a similar polling loop
 * until a view or state appears. Afterwards they read request bodies from the server log with
 * body. find walks the window's view tree for whatever predicate a test passes in.
 */
package com.brivitra.clinical.orders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.function.Predicate;

import stubs.server.StubServer;

/** Job 4: the orders screen loads the patient's order session and reviews its orders; a tapped order is loaded for
 * editing, goes through the alternatives check to the composer, and its saved instructions are filed (SaveOrderEdit)
 * before the review shows again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderSessionTest {
    @Test
    public void anOrderOfTheSessionIsLoadedEditedAndSavedFromTheReview() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/session").toURI()), 0).start();
        OrdersActivity activity = openOrders(server, "{}").get();

        // The summary is matched by its exact text and must be shown; isShown also needs every
        // ancestor to be visible.
        View card = waitFor(activity, v -> v instanceof TextView && v.isShown()
                && "Take 1 capsule by mouth 3 times a day".contentEquals(((TextView) v).getText()));
        assertNotNull("the review shows the order's summary", card);
        // The pharmacy line is looked up without waiting, because it belongs to the review that is
        // already on screen.
        assertNotNull(find(activity.getWindow().getDecorView(), v -> v instanceof TextView && "Main Street Pharmacy".contentEquals(((TextView) v).getText())));
        ((View) card.getParent()).performClick();

        // The first visible EditText is taken as the instructions field. The wait covers loading
        // the order and the alternatives check before the composer appears.
        EditText instructions = (EditText) waitFor(activity, v -> v instanceof EditText && v.isShown());
        assertNotNull("the order's composer opens with its instructions", instructions);
        instructions.setText("Take 1 capsule by mouth twice a day");
        // Looked up without waiting once the composer is shown; if no view had the save id, find
        // would return null and the click would throw.
        find(activity.getWindow().getDecorView(), v -> v.getId() == OrderViewIds.composer_save).performClick();

        // The return to the review is detected by the order items container becoming visible
        // again.
        assertNotNull("the review shows again", waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        server.stop();
        // body returns the latest logged SaveOrderEdit body, so if the save were sent twice, the
        // second one would be checked.
        String saved = body(server, "Epic.Mobile.OrderEntry.SaveOrderEdit");
        assertTrue(saved, saved.contains("\"OrderSession\":\"S1\"") && saved.contains("\"Node\":\"N1\"")
                && saved.contains("Take 1 capsule by mouth twice a day"));
        // Only presence is checked: a non-null body means LoadMedAlternatives was requested at
        // least once on the way to the composer.
        assertNotNull(body(server, "Epic.Mobile.OrderEntry.LoadMedAlternatives"));
    }

    /** On a server with the orders file wizard, the wizard files the session first; then the review shows its cards
     * with the dose calculation. */
    @Test
    public void onAFileWizardServerTheSessionIsFiledBeforeItsReview() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/filewizard").toURI()), 0).start();
        OrdersActivity activity = openOrders(server, "{\"capabilities\":[\"ORDERS_FILE_WIZARD\"]}").get();

        // Uses contains rather than equality, because the calculation sits inside a longer text.
        // The expected string has a multiplication sign, U+00D7.
        View card = waitFor(activity, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains("25 mg/kg/day \u00d7 20 kg = 500 mg"));
        assertNotNull("the review shows the order with its dose calculation", card);
        server.stop();
        // The filing request made before the review must name order session S1.
        String filed = body(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        assertTrue(filed, filed.contains("\"OrderSession\":\"S1\""));
    }

    /** A filing the server refuses ends the orders screen without signing (and says so). */
    @Test
    public void aFailedFilingClosesTheOrdersUnsigned() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/filewizard-failed").toURI()), 0).start();
        OrdersActivity activity = openOrders(server, "{\"capabilities\":[\"ORDERS_FILE_WIZARD\"]}").get();
        // Up to 400 rounds, each moving the looper clock forward 50 ms so delayed posts also run.
        // The loop ends once the activity is finishing.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        server.stop();

        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an activity's default result, so this only shows that RESULT_OK
        // was not set.
        org.junit.Assert.assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        org.junit.Assert.assertEquals("The orders could not be filed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No FileOrders request may be logged: after the refused filing, signing never started.
        org.junit.Assert.assertNull(body(server, "Epic.Mobile.OrderEntry.FileOrders"));
    }

    /**
     * Signs in with the given ServerInfo JSON, builds an orders intent with patient Z100, its
     * encounter and the first OpenPatientSource value, and returns the controller after setup().
     * Callers take the activity with get() or keep driving its lifecycle.
     */
    public static org.robolectric.android.controller.ActivityController<OrdersActivity> openOrders(StubServer server, String serverInfo) throws Exception {
        OpenPatientTest.signIn(server, new Gson().fromJson(serverInfo, ServerInfo.class));
        Patient patient = new Patient("45 y", "Z100", "66000", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("66000"))
                .putExtra("OpenPatientSource", OpenPatientSource.values()[0]);
        return Robolectric.buildActivity(OrdersActivity.class, intent).setup();
    }

    /** The next activity the page starts for a result, once it is started (null if none within the wait). */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult waitForStartedForResult(android.app.Activity activity) throws Exception {
        // Polls like waitFor, but reads the shadow's queue of activities started for result.
        // getNextStartedActivityForResult removes the entry it returns, so a second call sees the
        // next one.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /**
     * Polls for up to 400 rounds of a 5 ms sleep plus 50 ms of looper time. Each round searches
     * the whole window from the decor view. Returns null if nothing matched, so callers assert
     * that the result is not null.
     */
    public static View waitFor(android.app.Activity activity, Predicate<View> test) throws Exception {
        View found = null;
        for (int i = 0; i < 400 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            found = find(activity.getWindow().getDecorView(), test);
        }
        return found;
    }

    /**
     * Depth-first search in pre-order: a view is tested before its children, and children are
     * visited by index, so the first match in that order wins. Views that are not shown are
     * included unless the predicate checks isShown. Returns null when nothing matches.
     */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Scans the whole log and overwrites on each match, so it returns the body of the latest
     * request whose first field ends with the command, or null if there is none. Each log entry
     * holds that name and then the body.
     */
    public static String body(StubServer server, String command) {
        String body = null;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(command)) body = request[1];
        }
        return body;
    }
}
