/*
 * Robolectric tests that drive the order session's signing flow against a StubServer whose replies
 * come from files named after each command. Each test copies or edits the "/orders/sign" replies,
 * opens OrdersActivity through the OrderSessionTest helpers, and taps Sign through menu item 1. A
 * screen started for result is not run by Robolectric, so the test builds it from the captured
 * intent, clicks in it, and hands its result back between pause and resume of the orders
 * activity's controller. Progress is judged by loops that sleep and advance the main looper until
 * the activity finishes or the server log shows enough requests. The checks then read request
 * bodies from that log.
 */
package com.brivitra.clinical.orders.signing;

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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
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

/** Job 6: Sign on the order session's review runs the signing steps: the pharmacy and advisories are checked, the
 * interaction is shown and accepted, the default provider is kept, the orders are validated and filed (FileOrders),
 * and the orders screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderSigningFragmentTest {
    @Test
    public void signingTheSessionRunsItsStepsAndFilesTheOrders() throws Exception {
        // Unedited signing replies are used, so every step succeeds.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/sign").toURI()), 0).start();
        // The second argument describes the server as a version and a capability list; each test
        // starts from 8.4 with FULL_ORDERING unless it changes them.
        org.robolectric.android.controller.ActivityController<OrdersActivity> controller =
                openOrders(server, "{\"version\":\"8.4\",\"capabilities\":[\"FULL_ORDERING\"]}");
        OrdersActivity activity = controller.get();
        // The order items must be on screen before Sign is tried, which shows the session has
        // loaded.
        assertNotNull(waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        // sign keeps polling because menu item 1 only takes the click once the session offers
        // signing.
        assertTrue("signing is offered once every summary is in", sign(activity));

        // The interactions check is the first step after Sign here, and it starts a screen for
        // result.
        ShadowActivity.IntentForResult interactions = waitForStartedForResult(activity);
        assertNotNull("the interaction is shown", interactions);
        // The screen is built from the very intent the orders activity started, so it gets the
        // same extras.
        InteractionsActivity interactionsActivity = Robolectric.buildActivity(InteractionsActivity.class, interactions.intent).setup().get();
        find(interactionsActivity.getWindow().getDecorView(), v -> v.getId() == OrderViewIds.interactions_accept).performClick();
        // Pausing before and resuming after receiveResult matches the lifecycle an activity goes
        // through when another screen returns to it.
        controller.pause();
        shadowOf(activity).receiveResult(interactions.intent, shadowOf(interactionsActivity).getResultCode(),
                shadowOf(interactionsActivity).getResultIntent());
        controller.resume();

        // After the interaction is accepted, the provider step comes up; Continue keeps the
        // provider it offers.
        View keep = waitFor(activity, v -> v.getId() == OrderViewIds.provider_continue && v.isShown());
        assertNotNull("the signing provider is shown", keep);
        keep.performClick();
        // Each round sleeps 5 ms of real time, so the server's replies can arrive, and advances
        // the looper by 50 ms. There are at most 400 rounds, about 2 s of sleep and 20 s of looper
        // time, and the loop ends early once the activity finishes.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        server.stop();
        assertTrue("the orders screen closes once signed", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // These three bodies show the order of the steps: advisories checked with source
        // SignOrder, validation under provider E1 (the kept default), then filing of session S1.
        assertTrue(body(server, "Epic.Mobile.OrderEntry.GetBPAs").contains("\"Source\":\"SignOrder\""));
        assertTrue(body(server, "Epic.Mobile.OrderEntry.ValidateOrders").contains("\"AuthorizingProviderID\":\"E1\""));
        assertTrue(body(server, "Epic.Mobile.OrderEntry.FileOrders").contains("\"OrderSession\":\"S1\""));
    }

    /** A step the server fails shows its banner in place of the steps, and Retry sends the step again. */
    @Test
    public void aFailedStepShowsItsBannerAndRetrySendsItAgain() throws Exception {
        // Validation is answered with an error reply, and interactions with an empty object by
        // serverFailing.
        StubServer server = serverFailing("ValidateOrders", "The orders could not be validated");
        OrdersActivity activity = openOrders(server, "{\"version\":\"8.4\",\"capabilities\":[\"FULL_ORDERING\"]}").get();
        assertNotNull(waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        assertTrue(sign(activity));
        // With interactions answered by an empty object, no screen is started for result, and the
        // provider step follows Sign directly.
        waitFor(activity, v -> v.getId() == OrderViewIds.provider_continue && v.isShown()).performClick();

        // Both the first attempt and the retry get the error reply, so validation fails twice.
        retryTheFailedStep(activity, server, "Order validation", "Epic.Mobile.OrderEntry.ValidateOrders");
        // Failed validation stops the flow before filing, so FileOrders is never sent.
        assertEquals(0, count(server, "Epic.Mobile.OrderEntry.FileOrders"));
    }

    /** A provider load the server fails shows the provider step's banner, and Retry loads the providers again. */
    @Test
    public void aFailedProviderLoadShowsItsBannerAndRetryLoadsItAgain() throws Exception {
        // The provider list's load fails, and there is no provider step to continue.
        StubServer server = serverFailing("GetSignInfo", "The providers could not be loaded");
        OrdersActivity activity = openOrders(server, "{\"version\":\"8.4\",\"capabilities\":[\"FULL_ORDERING\"]}").get();
        assertNotNull(waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        assertTrue(sign(activity));

        retryTheFailedStep(activity, server, "Provider selection", "Epic.Mobile.OrderEntry.GetSignInfo");
        // The Retry resends only the provider load; the interactions check stays at the single
        // request sent before it.
        assertEquals(1, count(server, "Epic.Mobile.OrderEntry.GetSignInteractions"));
    }

    /** A session that needs its diagnoses associated at signing shows the association as a step; Continue files the
     * checked diagnosis (FileDx) and signing goes on to the interactions. */
    @Test
    public void diagnosesAssociatedAtSigningAreFiledBeforeTheInteractions() throws Exception {
        // A private copy of the signing replies is made so this test can edit one of them.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("orders-signdx");
        for (java.nio.file.Path file : java.nio.file.Files.newDirectoryStream(Paths.get(getClass().getResource("/orders/sign").toURI()))) {
            java.nio.file.Files.copy(file, data.resolve(file.getFileName()));
        }
        java.nio.file.Path session = data.resolve("Epic.Mobile.OrderEntry.LoadOrderSession.json");
        // Inserting the flag right after the session id turns on the diagnosis step. If the reply
        // did not contain that exact text, nothing would change, and the wait for the checkbox
        // below would fail.
        java.nio.file.Files.write(session, new String(java.nio.file.Files.readAllBytes(session))
                .replace("\"SessionID\":\"S1\"", "\"SessionID\":\"S1\",\"NeedsDxAssocInSigningWorkflow\":true").getBytes());
        // The two diagnosis replies come from their own folder and are added beside the signing
        // ones.
        for (String reply : new String[]{"Epic.Mobile.OrderEntry.LoadDxActivity.json", "Epic.Mobile.Clinical.Diagnosis.FileDx.json"}) {
            java.nio.file.Files.copy(Paths.get(getClass().getResource("/orders/dxassoc/" + reply).toURI()), data.resolve(reply));
        }
        StubServer server = new StubServer(data, 0).start();
        // DX_ASSOCIATION is added to the capabilities for this session.
        OrdersActivity activity = openOrders(server, "{\"version\":\"8.4\",\"capabilities\":[\"FULL_ORDERING\",\"DX_ASSOCIATION\"]}").get();
        assertNotNull(waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        assertTrue(sign(activity));

        // The diagnosis is found as a shown CheckBox whose text is exactly "Fever".
        View fever = waitFor(activity, v -> v instanceof android.widget.CheckBox && v.isShown()
                && "Fever".contentEquals(((android.widget.CheckBox) v).getText()));
        assertNotNull("the association step shows the encounter's diagnoses", fever);
        fever.performClick();
        // Menu item 1, the same item that signs, acts as Continue while the association step is
        // shown.
        assertTrue(shadowOf(activity).clickMenuItem(1));   // Continue
        assertNotNull("signing goes on to the interactions", waitForStartedForResult(activity));
        server.stop();
        String filed = body(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        // The body is passed as the assertion message, so a failure prints what was actually
        // filed.
        assertTrue(filed, filed.contains("\"InfoNode\":\"N1\"") && filed.contains("\"Associations\":[\"U8\"]"));
    }

    /** An advisory met at signing opens the advisories screen; its Accept is saved (SaveBPAs on a server before 8.4)
     * and signing goes on to file the orders. */
    @Test
    public void anAdvisoryAcceptedAtSigningIsSavedAndTheOrdersAreFiled() throws Exception {
        // Both folders are copied into one directory; REPLACE_EXISTING lets a signbpa reply
        // override a signing reply with the same file name.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("orders-signbpa");
        for (String folder : new String[]{"/orders/sign", "/orders/signbpa"}) {
            for (java.nio.file.Path file : java.nio.file.Files.newDirectoryStream(Paths.get(getClass().getResource(folder).toURI()))) {
                java.nio.file.Files.copy(file, data.resolve(file.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StubServer server = new StubServer(data, 0).start();
        org.robolectric.android.controller.ActivityController<OrdersActivity> controller =
                openOrders(server, "{\"version\":\"8.3\",\"capabilities\":[\"FULL_ORDERING\"]}");
        OrdersActivity activity = controller.get();
        assertNotNull(waitFor(activity, v -> v.getId() == OrderViewIds.order_items_container && v.isShown()));
        assertTrue(sign(activity));

        ShadowActivity.IntentForResult advisories = waitForStartedForResult(activity);
        // The first screen started after Sign must be the advisories screen rather than the
        // interactions screen.
        assertEquals(com.brivitra.clinical.orders.alert.BPAActivity.class.getName(), advisories.intent.getComponent().getClassName());
        com.brivitra.clinical.orders.alert.BPAActivity bpa = Robolectric.buildActivity(
                com.brivitra.clinical.orders.alert.BPAActivity.class, advisories.intent).setup().get();
        // The looper is idled before the click so the advisory screen's menu and content are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the advisory's Accept", shadowOf(bpa).clickMenuItem(app.bpa.BpaIds.acceptMenuItem));
        // Accept is handled asynchronously, so the loop waits, within the same 400-round limit,
        // until the advisory screen finishes and its result exists.
        for (int i = 0; i < 400 && !bpa.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        controller.pause();
        // The advisory screen's own result code and intent are returned to the orders activity.
        shadowOf(activity).receiveResult(advisories.intent, shadowOf(bpa).getResultCode(), shadowOf(bpa).getResultIntent());
        controller.resume();
        waitFor(activity, v -> v.getId() == OrderViewIds.provider_continue && v.isShown()).performClick();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        server.stop();
        String saved = body(server, "Epic.Mobile.OrderEntry.SaveBPAs");
        // The saved body must carry session S1, the accept flag, and the advisory's text "Vaccine
        // due".
        assertTrue(saved, saved.contains("\"OrderSession\":\"S1\"") && saved.contains("\"Accepted\":true") && saved.contains("Vaccine due"));
        assertTrue("the orders are filed", activity.isFinishing() && body(server, "Epic.Mobile.OrderEntry.FileOrders").contains("\"S1\""));
    }

    /** Taps Sign once the session offers it (the order summaries arrive on their own time). */
    /** Starts a server answering with the signing replies, but failing the given command with that message. */
    private StubServer serverFailing(String command, String message) throws Exception {
        // Each call gets its own temporary directory, so a failed command never affects another
        // test's replies.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("orders-sign");
        for (java.nio.file.Path file : java.nio.file.Files.newDirectoryStream(Paths.get(getClass().getResource("/orders/sign").toURI()))) {
            java.nio.file.Files.copy(file, data.resolve(file.getFileName()));
        }
        // The success reply is deleted and replaced by a ".error.json" reply with a Title and a
        // Message. For example, "ValidateOrders" swaps OrderEntry.ValidateOrders.json for
        // OrderEntry.ValidateOrders.error.json.
        java.nio.file.Files.delete(data.resolve("Epic.Mobile.OrderEntry." + command + ".json"));
        java.nio.file.Files.write(data.resolve("Epic.Mobile.OrderEntry." + command + ".error.json"),
                ("{\"Title\":\"Error\",\"Message\":\"" + message + "\"}").getBytes());
        // Answering interactions with an empty object means signing never stops at the
        // interactions screen in the failure tests.
        java.nio.file.Files.write(data.resolve("Epic.Mobile.OrderEntry.GetSignInteractions.json"), "{}".getBytes());
        return new StubServer(data, 0).start();
    }

    /** Checks the failed step's banner title, taps its Retry and waits until the command was sent twice. */
    private static void retryTheFailedStep(OrdersActivity activity, StubServer server, String title, String command) throws Exception {
        // Retry is found by its text, matched against the app's retry string, among shown Buttons.
        View retry = waitFor(activity, v -> v instanceof Button && v.isShown()
                && activity.getString(OrderStrings.retry).contentEquals(((Button) v).getText()));
        assertNotNull("the failed step's banner shows", retry);
        // The banner is taken to be Retry's parent, and its first child is read as the step's
        // title.
        android.view.ViewGroup banner = (android.view.ViewGroup) retry.getParent();
        assertEquals(title, ((android.widget.TextView) banner.getChildAt(0)).getText().toString());
        retry.performClick();
        // A count of 2 means the original failed request plus the one Retry sent. The loop gives
        // up after 400 rounds, and the equality check below then reports the count.
        for (int i = 0; i < 400 && count(server, command) < 2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        server.stop();
        assertEquals(2, count(server, command));
    }

    /**
     * Taps Sign by clicking menu item 1, retrying each round after 5 ms of sleep and 50 ms of
     * looper time. It returns true as soon as clickMenuItem accepts the click, or false after 400
     * attempts.
     */
    private static boolean sign(OrdersActivity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (shadowOf(activity).clickMenuItem(1)) return true;
        }
        return false;
    }

    /**
     * Counts log entries whose first element ends with the command. For example,
     * "Epic.Mobile.OrderEntry.GetSignInfo" matches a request for that full name, and it also
     * matches any longer name with the same ending.
     */
    private static int count(StubServer server, String command) {
        int count = 0;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(command)) count++;
        }
        return count;
    }
}
