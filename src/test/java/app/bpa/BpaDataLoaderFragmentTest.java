/*
 * Runs the advisory loader under Robolectric against a stub server built from a test resource
 * folder, then checks the bodies the server logged, each kept as a command and body pair. Each
 * test signs in and opens the patient workspace activity for a fixed patient and encounter. It
 * then either walks the flowsheet filing screens or mounts StepFragment so the loader reports to
 * it as its parent. Responses arrive asynchronously, so every wait polls: settle sleeps briefly
 * and idles the main looper, and waitFor, waitForDialog and the inline loops repeat that until a
 * result appears or a bound is hit. View lookups walk the window's view tree recursively and match
 * on text.
 */
package app.bpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.bpa.services.ActionType;
import com.brivitra.clinical.bpa.services.AcknowledgementReasonModel;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.FollowUpAction;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.ViewIds;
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
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Job 7 by use: filing a flowsheet column asks for the encounter's advisories and shows them on the advisory page; an
 *  accept there logs them and the filing completes (the column is reloaded). A workflow step asks the server for the patient's advisories; they come back grouped by importance, or a failed load offers retry and then continue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BpaDataLoaderFragmentTest {
    /** Stands for the screen a workflow step runs in (flowsheets, MAR): the loader reports to its parent. */
    public static class StepFragment extends Fragment implements BpaDataLoaderFragment.Listener, BpaCallbacks {
        /**
         * Set by onBpasLoaded; the tests poll until it is non-null, so it also signals that the
         * load finished.
         */
        BpasEntity loaded;
        /**
         * Set by onBpasLoadFailed; the failure test expects it after the negative button on the
         * second error dialog.
         */
        boolean failed;
        /**
         * The manual action handed back by the advisory dialog; it stays null until accepting
         * completes, and the accept test polls for it.
         */
        BpaFragment.ManualAction action;

        @Override
        public void onManualAction(BpaFragment.ManualAction action) {
            this.action = action;
        }

        /**
         * Does nothing; these tests only need the manual-action path of BpaCallbacks.
         */
        @Override
        public void openWebLink(String link, String fallbackTitle) {
        }

        @Override
        public void onBpasLoaded(BpasEntity data) {
            loaded = data;
        }

        @Override
        public void onBpasLoadFailed() {
            failed = true;
        }
    }

    @Test
    public void filingAFlowsheetColumnShowsItsAdvisoriesAndAnAcceptIsLoggedAndFiled() throws Exception {
        // Serves this test from the /bpa/filing resource folder.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/bpa/filing").toURI()), 0).start();
        // The server advertises only BASE_2014; the returned settings are kept so Flowsheets
        // access can be granted next.
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2014\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        // Patient Z1001 on encounter E2001; the GetBPAs request is later checked for that
        // encounter id.
        Patient patient = new Patient("45 y", "Z1001", "E2001", "Able, Ann", "Able, Ann", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E2001"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        // Opens the Flowsheets page by dispatching a navigation event for its menu entry.
        new NavigationEvent(new NavigationEntry(MenuEntry.Flowsheets), false, null).dispatch(activity);
        // The nurse picks Vital Signs, documents a pulse in the new column and files the column.
        ((android.view.View) waitFor(() -> clickable(textView(activity, "Vital Signs")))).performClick();
        ((android.view.View) waitFor(() -> clickable(textView(activity, "Pulse")))).performClick();
        // Takes the first shown EditText in the window, which is the pulse editor opened by the
        // click above.
        android.widget.EditText value = waitFor(() -> editText(activity.getWindow().getDecorView()));
        value.setText("80");
        // Leaving the editor keeps the value, and the new column then shows it as 80 bpm.
        activity.onBackPressed();
        assertNotNull(waitFor(() -> textView(activity, "80 bpm")));
        // Filing the column is the step that triggers the advisory request.
        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.fileColumnItem));
        // The filing asks for the encounter's advisories and shows them on the advisory page.
        assertNotNull("the advisory page shows " + server.getLog().size(), waitFor(() -> textView(activity, "Vaccine due")));
        // Accepting logs the advisories and lets the filing finish, and the filing ends in a
        // reload of the flowsheets.
        assertTrue(shadowOf(activity).clickMenuItem(BpaIds.acceptMenuItem));
        // The reload is the last request in the chain, so the server must keep running until it
        // arrives.
        String reload = waitFor(() -> lastRequest(server, "Epic.Mobile.Flowsheets.LoadMiniFlowsheets"));
        server.stop();

        // After the server stops, its log is still readable; lastRequest takes the latest body
        // sent for each command.
        String save = lastRequest(server, "Flowsheets.SaveFlowsheetData");
        assertTrue(save, save.contains("\"IsFile\":true") && save.contains("\"V\":\"80\""));
        // The advisory request must name encounter E2001, the one the activity was opened on.
        assertTrue(lastRequest(server, "Epic.Mobile.BPA.GetBPAs"), lastRequest(server, "Epic.Mobile.BPA.GetBPAs").contains("\"EncounterDAT\":\"E2001\""));
        String logged = lastRequest(server, "Epic.Mobile.BPA.LogBPAs");
        // The logged body must carry the accept flag and mention B2.
        assertTrue(logged, logged.contains("\"Accept\":true") && logged.contains("\"B2\""));
        assertNotNull("the filed column is reloaded", reload);
        // shownText matches only shown views, so null means the advisory text is no longer on
        // screen.
        assertNull("the advisory page is closed", textView(activity, "Vaccine due"));
    }

    /**
     * Scans the whole log and overwrites on each match, so the latest matching request wins, and
     * it returns null when the command was never sent. Matching is by suffix of the command, so a
     * short name like Flowsheets.SaveFlowsheetData also matches a longer, namespaced one.
     */
    private static String lastRequest(StubServer server, String command) {
        String found = null;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(command)) found = request[1];
        }
        return found;
    }

    /**
     * Polls up to 4000 times and settles before each lookup. With the 5 ms sleep in settle, that
     * gives up after at least 20 seconds. It returns null instead of throwing, so each caller
     * asserts on the result itself.
     */
    private static <T> T waitFor(java.util.concurrent.Callable<T> lookup) throws Exception {
        T found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            settle();
            found = lookup.call();
        }
        return found;
    }

    /**
     * Climbs from the view to the nearest clickable view, itself included, because a matched label
     * may sit inside a clickable row; returns null if view is null or nothing up the chain is
     * clickable.
     */
    private static android.view.View clickable(android.view.View view) {
        while (view != null && !view.isClickable()) view = (android.view.View) view.getParent();
        return view;
    }

    private static android.widget.TextView textView(RoverPatientActivity activity, String text) {
        return shownText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search, parent before children, for a shown TextView whose text equals the given
     * string exactly; contentEquals compares the characters of the CharSequence. The first match
     * in child order wins.
     */
    private static android.widget.TextView shownText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = shownText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The same walk as shownText, but it returns the first shown EditText regardless of its
     * content.
     */
    private static android.widget.EditText editText(android.view.View view) {
        if (view instanceof android.widget.EditText && view.isShown()) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = editText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFlowsheetFilingLoadsTheEncountersAdvisories() throws Exception {
        // Serves from the /bpa/loaded folder; openPatient(server) signs in with an empty
        // ServerInfo, so no capabilities are advertised.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/bpa/loaded").toURI()), 0).start();
        RoverPatientActivity activity = openPatient(server);
        StepFragment step = startLoader(activity);
        // Up to 1000 settles, at least 5 seconds of sleeping, for onBpasLoaded; if it never fires,
        // loaded stays null and the steps below fail.
        for (int i = 0; i < 1000 && step.loaded == null; i++) settle();
        server.stop();

        // Only GetBPAs requests are counted, so the patient page's other requests don't affect the
        // count of one.
        List<String[]> asked = bpaRequests(server);
        assertEquals(1, asked.size());
        assertTrue(asked.get(0)[1], asked.get(0)[1].contains("\"EncounterDAT\":\"D1\""));
        HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();
        // Turns the loaded entity into the dialog's model for patient Z100 and encounter D1; the
        // advisories themselves are stored under the model's blob key and read back two lines
        // down.
        AlertGroupDataModel model = AlertGroupFactory.instance.fromEntity(step.loaded, "Z100", "D1", "Advisories", application);
        // Dismiss is the action the model gives its negative button.
        assertEquals(DialogResult.Dismiss, model.getNegativeActionType());
        List<BestPracticeAdvisory> advisories = BpaBlobStore.instance.loadBpas(application.getSessionState(), model.getBlobKey());
        // The key set prints as Critical then Suggestion, so the loaded advisories fall into
        // exactly those two importance groups.
        Map<String, List<BestPracticeAdvisory>> byImportance = BestPracticeAdvisory.bucketBPAsByImportance(advisories);
        assertEquals("[Critical, Suggestion]", byImportance.keySet().toString());

        // The first advisory carries both the acknowledgement reasons and the follow-up action
        // checked below.
        BestPracticeAdvisory fallRisk = advisories.get(0);
        AcknowledgementReasonModel reasons = fallRisk.getAcknowledgementReasonModel();
        assertEquals(AcknowledgementReasonModel.AcknowledgementRequirement.ALWAYS_REQUIRED, reasons.getAcknowledgementReasonRequirement());
        assertEquals("Not applicable", reasons.getButtonReasons().get(0).getDisplayText());
        assertEquals("Already done", reasons.getListReasons().get(0).getDisplayText());
        FollowUpAction removal = fallRisk.getFollowUpActions()[0];
        assertEquals(ActionType.REMOVE_ORDER, removal.getType());
        // getDisclaimer takes a Context for its text; only that it is non-empty is checked.
        assertFalse(removal.getDisclaimer(activity).isEmpty());
    }

    /** Job 7: the loaded advisories show in the advisory dialog by importance; on a server with manual follow-ups Accept
     *  waits until the user takes a follow-up action and gives a reason, and accepting logs them with those choices and
     *  hands the action back. */
    @Test
    public void loadedAdvisoriesShowAndAnAcceptIsLogged() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/bpa/loaded").toURI()), 0).start();
        // The MANUAL_BPA_FOLLOWUPS capability is what puts the dialog into the
        // follow-up-and-reason mode tested below.
        RoverPatientActivity activity = openPatient(server, new Gson().fromJson("{\"capabilities\":[\"MANUAL_BPA_FOLLOWUPS\"]}", ServerInfo.class));
        StepFragment step = startLoader(activity);
        for (int i = 0; i < 1000 && step.loaded == null; i++) settle();
        HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();
        AlertGroupDataModel model = AlertGroupFactory.instance.fromEntity(step.loaded, "Z100", "D1", "Advisories", application);
        // The dialog is typed by its host and shown in the step's child fragment manager; the
        // accept's ManualAction arrives in step.action.
        BpaDialogFragment<StepFragment> dialog = new BpaDialogFragment<>();
        dialog.setArguments(BpaDialogFragment.newArguments(model, false));
        dialog.show(step.getChildFragmentManager(), "bpa");
        // One settle runs the show transaction, so getDialog returns the dialog on the next line.
        settle();
        android.view.View shown = dialog.getDialog().getWindow().getDecorView();
        // The dialog's texts joined by newlines, used to check each group header with its count
        // and the follow-up action label.
        String text = textOf(shown);
        assertTrue(text, text.contains("Critical (1)") && text.contains("Suggestion (1)") && text.contains("Remove restraint order"));
        android.widget.Button accept = shown.findViewById(BpaIds.ACCEPT_BUTTON);
        // Accept starts disabled while neither a follow-up action nor a reason has been chosen.
        assertFalse(accept.isEnabled());
        android.widget.Button take = shown.findViewById(BpaIds.followupPositive);
        take.performClick();
        // Taking the positive follow-up marks its button as selected.
        assertTrue(take.isSelected());
        // viewWithText ignores visibility, unlike shownText, so the reason is found wherever it
        // sits in the dialog.
        viewWithText(shown, "Not applicable").performClick();
        settle();
        // Both choices are made, so Accept is now enabled.
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Polls up to 1000 settles for the action that accepting hands back.
        for (int i = 0; i < 1000 && step.action == null; i++) settle();
        server.stop();

        assertEquals(BpaFragment.ManualAction.AcceptManualActions, step.action);
        String logged = null;
        // Keeps the latest LogBPAs body, in the same way as lastRequest.
        for (String[] request : server.getLog()) {
            if (request[0].endsWith("Epic.Mobile.BPA.LogBPAs")) logged = request[1];
        }
        assertNotNull(logged);
        assertTrue(logged, logged.contains("\"Accept\":true") && logged.contains("\"PatientID\":\"Z100\""));
        // the chosen removal and the chosen reason go with the advisory
        assertTrue(logged, logged.contains("\"ID\":\"O5\"},\"Selected\":true"));
        assertTrue(logged, logged.contains("\"DisplayText\":\"Not applicable\",\"QuickButton\":true,\"CommentRequired\":false,\"Selected\":true"));
    }

    /**
     * Like shownText, but it ignores visibility and returns a plain View; the first match in a
     * depth-first walk wins.
     */
    private static android.view.View viewWithText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text, each followed by a newline, in depth-first order. The children
     * of a TextView are not visited, and other leaf views add nothing. Hidden text is included.
     */
    private static String textOf(android.view.View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(textOf(group.getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void aFailedLoadOffersContinueFromTheSecondFailure() throws Exception {
        // The /bpa/error folder makes every advisory load fail.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/bpa/error").toURI()), 0).start();
        RoverPatientActivity activity = openPatient(server);
        StepFragment step = startLoader(activity);
        // With no previous dialog to skip, any error dialog whose Dialog exists counts.
        BpaLoadingErrorDialogFragment dialog = waitForDialog(step, null);
        assertNotNull(dialog);
        // The first failure offers only a retry.
        assertEquals(activity.getString(BpaStrings.message), messageOf(dialog));
        // OK retries: the loader asks again and fails again.
        click(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
        // Passing the first dialog makes the wait skip it, so only a newly added dialog counts as
        // the second failure.
        BpaLoadingErrorDialogFragment second = waitForDialog(step, dialog);
        assertEquals(activity.getString(BpaStrings.continueMessage), messageOf(second));
        // Two advisory requests: the first load and the retry.
        assertEquals(2, bpaRequests(server).size());
        // The negative button on the second dialog continues without advisories, which the loader
        // reports through onBpasLoadFailed.
        click(second, android.content.DialogInterface.BUTTON_NEGATIVE);
        settle();
        server.stop();
        assertTrue(step.failed);
    }

    /** The advisory loads among the server's requests (the patient's first page asks its own). */
    private static List<String[]> bpaRequests(StubServer server) {
        List<String[]> asked = new java.util.ArrayList<>();
        for (String[] request : server.getLog()) {
            if (request[0].endsWith("Epic.Mobile.BPA.GetBPAs")) asked.add(request);
        }
        return asked;
    }

    /**
     * Treats the fragment's dialog as a platform AlertDialog and looks the button up by its
     * DialogInterface constant.
     */
    private static void click(BpaLoadingErrorDialogFragment dialog, int button) {
        ((android.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    /**
     * Reads the text of the AlertDialog's standard message view.
     */
    private static String messageOf(BpaLoadingErrorDialogFragment dialog) {
        return ((android.widget.TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Finds the loader by its class-name tag among the step's child fragments, which is the tag
     * startLoader uses. The error dialog is found by its own class-name tag inside the loader's
     * child fragments. A dialog counts only once its Dialog exists and it is not previous. Returns
     * null after 1000 polls.
     */
    private static BpaLoadingErrorDialogFragment waitForDialog(StepFragment step, Fragment previous) throws Exception {
        for (int i = 0; i < 1000; i++) {
            settle();
            Fragment loader = step.getChildFragmentManager().findFragmentByTag(BpaDataLoaderFragment.class.getName());
            Fragment dialog = loader == null ? null : loader.getChildFragmentManager().findFragmentByTag(BpaLoadingErrorDialogFragment.class.getName());
            if (dialog != null && dialog != previous && ((BpaLoadingErrorDialogFragment) dialog).getDialog() != null) {
                return (BpaLoadingErrorDialogFragment) dialog;
            }
        }
        return null;
    }

    private static RoverPatientActivity openPatient(StubServer server) throws Exception {
        return openPatient(server, new ServerInfo());
    }

    /**
     * Patient Z100 on encounter D1; the tests check that the requests carry these ids.
     */
    private static RoverPatientActivity openPatient(StubServer server, ServerInfo serverInfo) throws Exception {
        OpenPatientTest.signIn(server, serverInfo);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        return Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
    }

    /**
     * Adds a view-less StepFragment and commits it at once so its child fragment manager is ready.
     * It then adds the loader for the FileDocFlowsheets action under the tag that waitForDialog
     * looks for.
     */
    private static StepFragment startLoader(RoverPatientActivity activity) throws Exception {
        StepFragment step = new StepFragment();
        activity.getSupportFragmentManager().beginTransaction().add(step, "step").commitNow();
        BpaIdentifierFactory.createIdentifier(BPAAction.FileDocFlowsheets, activity, null)
                .showIfNotAdded(step.getChildFragmentManager(), BpaDataLoaderFragment.class.getName());
        settle();
        return step;
    }

    /**
     * The short sleep gives background work time to post its results, and idling the main looper
     * then runs the callbacks that deliver them.
     */
    private static void settle() throws Exception {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
