/*
 * Three scenarios share one setup: start a stub server with the "/mar/cosign" data, document the
 * due dose, and answer its first dialog. The first test submits the dose and checks that no save
 * is logged until the second user signs in through the authentication screen. After that, the
 * validation and the co-signed save must both be in the log. The second test opens the details
 * page, searches for a user and checks that the cart's Admin keeps the chosen record. The third
 * adds question replies and scans a badge during the questions step. waitForView polls until a
 * view is shown, since screens appear after background work.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brivitra.authentication.AuthIds;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * Co-sign: the dose of an order that asks for a second signer (RequireDualSign) is not filed from
 * the cart until the co-sign review (DualSignoffFragment) is signed by another user through the
 * authentication workflow; then the save goes out with the dose marked co-signed. A dose documented
 * for another user takes that user from the MAR's user search (MARUserSearchDialogFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CoSignTest {
    /**
     * Each run gets a fresh directory for the stub data that GiveDoseTest.data builds.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /**
     * Every test assigns server first, because this stops it unconditionally.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSecondUserSignsTheDoseBeforeItIsFiled() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/cosign"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        // Answers the dialog shown after documenting by pressing its primary button.
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        GiveDoseTest.giveAndSubmit(server, activity);

        View sign = waitForView(activity, MarIds.dual_sign_button);
        assertNotNull("the co-sign review shows", sign);
        // request gives null while no such request is logged, so the cart must still be holding
        // the dose.
        assertNull("nothing is filed before the second user signs", OpenMarTest.request(server, "Rover.MAR.SaveMAR"));
        sign.performClick();

        EditText user = (EditText) waitForView(activity, AuthIds.user_id_edit_text);
        assertNotNull("the second user is asked to sign in", user);
        // Credentials for a different user than the one signed in; submitting them starts the user
        // validation.
        user.setText("nurse2");
        ((EditText) activity.findViewById(AuthIds.password_edit_text)).setText("secret2");
        activity.findViewById(AuthIds.submitButton).performClick();

        // Waits until the save is logged and returns its body.
        String saved = GiveDoseTest.waitForRequest(server, "Rover.MAR.SaveMAR");
        String validated = OpenMarTest.request(server, "Authentication.ValidateUser");
        // The validation must name the second user's login, not the first user's.
        assertTrue(validated, validated != null && validated.contains("\"LoginID\":\"nurse2\""));
        assertTrue("the dose is filed co-signed: " + saved, saved != null && saved.contains("\"DualSignOffCompleted\":true"));
    }

    @Test
    public void theUserADoseIsDocumentedForIsFoundBySearch() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/cosign"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        // openDetails returns the host whose session cart holds the dose checked at the end.
        MARHostFragment host = GiveDoseTest.openDetails(server, activity);
        // The fields other than the action open once an action is chosen.
        GiveDoseTest.select(activity.findViewById(MarIds.admin_detail_container).findViewById(MarIds.category_spinner), "Given");
        // The row label is found by its text key, then the code climbs to the first clickable
        // ancestor, as tapRow does.
        View row = OpenMarTest.waitForText(activity, "admin_field_document_for_another");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Dialog search = GiveDoseTest.waitForDialog();
        EditText text = search.findViewById(R.id.search_text);
        text.setText("Baker");
        // Sends the keyboard's search action so the dialog starts the search without a button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String searched = GiveDoseTest.waitForRequest(server, "Core.SearchRecords");
        // The search is tagged with the MarUserSelection context and carries the order's ID.
        assertTrue(searched, searched != null && searched.contains("\"Context\":\"MarUserSelection\"") && searched.contains("\"OrdID\":\"O1\""));
        // Polls up to 1000 × 5 ms for the result row; if it never appears, user stays null and the
        // click throws.
        View user = null;
        for (int i = 0; i < 1000 && user == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            user = OpenMarTest.findText(search.getWindow().getDecorView(), "Baker, Beth");
        }
        user.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cart keeps the chosen user as a Record under DocumentForAnother; U200 is its record
        // ID.
        Record chosen = (Record) host.getSession().getCart().getAdmins().get("O1").getProperty(AdminFieldType.DocumentForAnother);
        assertTrue("the dose is documented for the user found", chosen != null && "U200".equals(chosen.getRecordID()));
    }

    @Test
    public void aBadgeScannedOnTheQuestionsStepLeavesNoProgressShown() throws Exception {
        // The server's data is built from the co-sign data plus the "/mar/cosignquestions"
        // replies, so a questions step follows the sign-in.
        server = new StubServer(OpenMarTest.replies(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/cosign"), "/mar/cosignquestions"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        GiveDoseTest.giveAndSubmit(server, activity);
        waitForView(activity, MarIds.dual_sign_button).performClick();
        ((EditText) waitForView(activity, AuthIds.user_id_edit_text)).setText("nurse2");
        ((EditText) activity.findViewById(AuthIds.password_edit_text)).setText("secret2");
        activity.findViewById(AuthIds.submitButton).performClick();
        // The question text shows that the questions step is on screen before the badge is
        // scanned.
        assertNotNull(OpenMarTest.waitForText(activity, "First pet"));

        // Feeds the scan straight to BarcodeReader, with no broadcast.
        BarcodeReader.barcodeScanned("B100");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Passes if the latest dialog is anything other than a showing ProgressDialog, including
        // no dialog at all.
        assertFalse("the questions step takes no badge", shown instanceof ProgressDialog && shown.isShowing());
    }

    /**
     * Polls up to 1000 × 5 ms until the view exists and is shown; on timeout it returns whatever
     * it last found, possibly null or hidden.
     */
    private static View waitForView(RoverPatientActivity activity, int id) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 1000 && (found == null || !found.isShown()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = activity.findViewById(id);
        }
        return found;
    }
}
