/*
 * Drives one opened medication home through three menu actions in turn against a stub server that
 * answers from reply files in a temporary folder: RN verify with its confirmation, the
 * interactions report with its Close, and a message to pharmacy. Each step clicks a menu item,
 * then polls until the matching request shows up at the stub server and checks its JSON. Every
 * polling loop idles the main looper by hand, so replies posted to the UI thread get to run.
 */
package com.brivitra.clinical.mar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medhome.MedHomeTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;

import stubs.server.StubServer;

/**
 * From the medication home's menu: RN verify the order (RNVerify), its drug interactions (the report from
 * GetRxAlertInformation; Close files it as viewed) and a message to pharmacy (SendRxMessage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MedHomeActionsTest {
    /**
     * A fresh directory for each test, holding the reply files the stub server answers from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set inside the test and stopped in tearDown, so each test runs against its own server.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOrderIsVerifiedItsInteractionsShownAndPharmacyMessaged() throws Exception {
        Path data = folder.getRoot().toPath();
        // Writes the open and actions reply sets into the folder that the server below is started
        // on.
        OpenMarTest.replies(data, "/mar/open", "/mar/actions");
        server = new StubServer(data, 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        MedHomeTest.tapOrder(activity, "Cefazolin 1 g");
        // The order's frequency text appears once the tapped order's medication home has loaded.
        assertNotNull(OpenMarTest.waitForText(activity, "Every 8 hours"));

        // The assertion fails if the activity does not handle the RN verify menu item.
        assertTrue(shadowOf(activity).clickMenuItem(MarIds.menu_rn_verify));
        View confirm = MarScanTest.waitForShownText(activity, activity.getString(MarStrings.rn_verify_confirm));
        assertNotNull("RN verify asks first", confirm);
        // The confirmation text sits in an alert, and that alert's root view holds the primary
        // button that accepts it.
        confirm.getRootView().findViewById(AlertIds.primaryButton).performClick();
        String verify = waitForRequest("Rover.MAR.RNVerify");
        assertTrue(verify, verify != null && verify.contains("\"OrderID\":\"O1\""));
        // The reply reaches the page on its own time: wait for the menu to drop RN verify.
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        // Runs at most 1000 rounds of a 5 ms sleep and a looper idle, about five seconds, before
        // the assertion below judges the menu.
        for (int i = 0; i < 1000 && toolbar.getMenu().findItem(MarIds.menu_rn_verify).isVisible(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("a verified order offers no RN verify", toolbar.getMenu().findItem(MarIds.menu_rn_verify).isVisible());

        assertTrue(shadowOf(activity).clickMenuItem(MarIds.menu_view_interactions));
        assertNotNull(waitForRequest("Interactions.GetRxAlertInformation"));
        // The reply reaches the dialog's report on its own time: wait for what the report shows.
        Dialog dialog = null;
        WebView report = null;
        // The dialog and its WebView are looked up again each round because the dialog may not
        // exist yet. The loop ends once the report has received markup through
        // loadDataWithBaseURL.
        for (int i = 0; i < 1000 && (report == null || shadowOf(report).getLastLoadDataWithBaseURL() == null); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            report = dialog == null ? null : find(dialog.getWindow().getDecorView(), WebView.class);
        }
        // The report's loaded markup must name the interacting drug from the reply.
        assertTrue("the report shows the interaction", shadowOf(report).getLastLoadDataWithBaseURL().data.contains("Warfarin"));
        // Closing the report is what sends the viewed status that is checked next.
        dialog.findViewById(MarIds.cancel_button).performClick();
        String viewed = waitForRequest("Interactions.SaveOverrideInformation");
        assertTrue(viewed, viewed != null && viewed.contains("\"Status\":\"Viewed\"") && viewed.contains("\"O1\""));

        assertTrue(shadowOf(activity).clickMenuItem(MarIds.menu_send_rx_message));
        // Lets the message page show before its body field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EditText body = activity.findViewById(MarIds.rx_message_body);
        body.setText("Please send the next dose early.");
        assertTrue(shadowOf(activity).clickMenuItem(MarIds.send_rx_message));
        String sent = waitForRequest("Rover.MAR.SendRxMessage");
        assertTrue(sent, sent != null && sent.contains("\"Subject\":\"Cefazolin 1 g\"") && sent.contains("Please send the next dose early."));
        // The frequency text appears again once the page is back on the medication home.
        assertNotNull("sent, the page returns to the medication home", OpenMarTest.waitForText(activity, "Every 8 hours"));
    }

    /**
     * Polls up to 1000 times. Each round sleeps 5 ms, idles the main looper and asks
     * OpenMarTest.request for a logged request matching the suffix. Returns that request's text,
     * or null once the rounds run out, and callers turn null into an assertion failure.
     */
    private String waitForRequest(String suffix) throws InterruptedException {
        String found = null;
        for (int i = 0; i < 1000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = OpenMarTest.request(server, suffix);
        }
        return found;
    }

    /**
     * Depth-first search of a view tree that checks the view itself first, then each child in
     * order, and returns the first view of the type or null. For a view that is not a ViewGroup,
     * the instanceof check in the loop condition ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
