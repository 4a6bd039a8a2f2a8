/*
 * Opens a patient's encounter report in RoverPatientActivity against a StubServer whose replies
 * come from the /commandprovider test resources. It signs in with a set of capabilities and
 * enables two security points. It then waits until the report's HTML is loaded. Each test follows
 * one link the way the web view client would on a tap. It then polls the main looper and checks
 * which page or dialog appears and what request bodies the server logged. The report instance is
 * kept, so one test can check that the same report is shown again.
 */
package com.brivitra.haiku.android.commandprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.FlowsheetFileTemplateFragment;
import com.brivitra.clinical.lab.linkhandler.LabCommandFragment;
import com.brivitra.clinical.lab.linkhandler.PrintLabelFragment;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.R;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

/** A command link tapped in a report of the patient workspace (an encounter's report) reaches the provider its command names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CommandLinkTest {
    private StubServer server;
    private RoverPatientActivity activity;
    private FragmentContainer page;
    private ReportHtmlFragment report;

    @Before
    public void openReport() throws Exception {
        server = new StubServer(Paths.get(getClass().getResource("/commandprovider").toURI()), 0).start();
        // The capabilities list is parsed into ServerInfo and passed to the shared sign-in helper,
        // which returns the settings the next lines change.
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2012\",\"BASE_2014\",\"RESULTS_LIST_E4C\",\"LAB_ANDROID_PHLEBOTOMY\"]}", ServerInfo.class));
        // Both points are enabled before the activity starts.
        settings.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        // Z100 is the patient ID the lab and label requests must carry.
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        // Navigates to the encounters page; the page is the FragmentContainer in content_frame.
        new NavigationEvent(new NavigationEntry(MenuEntry.Encounters), false, null).dispatch(activity);
        page = (FragmentContainer) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        // Waits until the section list has more than one item, since position 1 is tapped next.
        waitFor(() -> page.getShownFragment() != null && page.getShownFragment().getView() != null
                && ((RecyclerView) page.getShownFragment().getView().findViewById(R.id.sectionList)).getAdapter().getItemCount() > 1);
        ((RecyclerView) page.getShownFragment().getView().findViewById(R.id.sectionList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits until the report fragment is shown and its report has loaded; that instance is
        // kept for the later identity check.
        waitFor(() -> page.getShownFragment() instanceof ReportHtmlFragment && ((ReportHtmlFragment) page.getShownFragment()).getReport() != null);
        report = (ReportHtmlFragment) page.getShownFragment();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLabLinkDefersTheDrawWithThePickedReason() throws Exception {
        tapLink("Defer draw");
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Patient off unit") != null);
        ((View) findText(activity.getWindow().getDecorView(), "Patient off unit").getParent()).performClick();
        waitFor(() -> server.getLog().stream().anyMatch(r -> r[0].endsWith("Lab.DeferDraw")));

        String deferral = server.getLog().stream().filter(r -> r[0].endsWith("Lab.DeferDraw")).findFirst().get()[1];
        // The picked reason is sent as code "3" together with the patient ID.
        assertTrue(deferral, deferral.contains("\"PatientID\":\"Z100\"") && deferral.contains("\"Reason\":\"3\""));
        // The worker is gone from the report's page once the deferral is answered.
        FragmentManager pageFragments = page.getChildFragmentManager();
        // The lab worker is found in the page's child manager by its class name tag; it counts as
        // gone when the lookup returns null.
        waitFor(() -> pageFragments.findFragmentByTag(LabCommandFragment.class.getName()) == null);
    }

    /** Once the deferral is answered, the report whose link was tapped is shown again. */
    @Test
    public void theReportIsShownAgainAfterTheDeferral() throws Exception {
        tapLink("Defer draw");
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Patient off unit") != null);
        ((View) findText(activity.getWindow().getDecorView(), "Patient off unit").getParent()).performClick();
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag(LabCommandFragment.class.getName()) == null);

        // assertSame requires the very same fragment instance, not a newly built report.
        assertSame(report, page.getShownFragment());
    }

    /** The patient label link prints on the label page; once printed, the page and its "printing" progress are gone. */
    @Test
    public void aPatientLabelIsPrintedAndItsPageCloses() throws Exception {
        tapLink("Patient label");
        waitFor(() -> page.getShownFragment() instanceof PrintLabelFragment && page.getShownFragment().getView() != null);
        page.getShownFragment().getView().findViewById(R.id.print_button).performClick();
        waitFor(() -> server.getLog().stream().anyMatch(r -> r[0].endsWith("PrintGenericPatientLabel")));
        // The label page counts as closed when the shown fragment is no longer a
        // PrintLabelFragment.
        waitFor(() -> !(page.getShownFragment() instanceof PrintLabelFragment));

        String print = server.getLog().stream().filter(r -> r[0].endsWith("PrintGenericPatientLabel")).findFirst().get()[1];
        // One copy is requested for patient Z100.
        assertTrue(print, print.contains("\"PatientID\":\"Z100\"") && print.contains("\"NumCopies\":\"1\""));
        // No shown dialog is still showing, so the printing progress has closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The flowsheet link opens its row's editor in a new column; leaving the editor files the value and closes the page. */
    @Test
    public void aFlowsheetLinkOpensItsRowAndLeavingItFilesTheValue() throws Exception {
        tapLink("Open flowsheet");
        waitFor(() -> findEditText(activity.getWindow().getDecorView()) != null);
        assertTrue(page.getShownFragment() instanceof FlowsheetFileTemplateFragment);
        findEditText(activity.getWindow().getDecorView()).setText("88");
        // Leaving the editor with back is what files the value.
        activity.onBackPressed();
        waitFor(() -> server.getLog().stream().anyMatch(r -> r[0].endsWith("Flowsheets.SaveFlowsheetData")));
        waitFor(() -> !(page.getShownFragment() instanceof FlowsheetFileTemplateFragment));

        String load = server.getLog().stream().filter(r -> r[0].endsWith("Flowsheets.GetFlowsheet")).findFirst().get()[1];
        // The load asks for template FLT1 and row 6.
        assertTrue(load, load.contains("\"FltID\":\"FLT1\"") && load.contains("\"FloIDs\":[\"6\"]"));
        String save = server.getLog().stream().filter(r -> r[0].endsWith("Flowsheets.SaveFlowsheetData")).findFirst().get()[1];
        // The save carries value 88 for row 6 of FLT1.
        assertTrue(save, save.contains("\"FltID\":\"FLT1\"") && save.contains("\"V\":\"88\"") && save.contains("\"FD\":\"6\""));
    }

    @Test
    public void aJumpToLinkOpensTheNamedPage() throws Exception {
        tapLink("Results");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MenuEntry.Results, activity.getDisplayedPage().getMenuEntry());
    }

    /** Follows the report's link of that text as the web view does when it is tapped. */
    private void tapLink(String text) {
        WebView view = report.getWebView();
        // Takes the href of the anchor whose text is exactly text from the last loaded HTML; text
        // goes into the pattern as it is, so link texts with regex metacharacters would not match
        // literally.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // true means the app handled the link itself instead of the web view loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
    }

    private static TextView findText(View view, String text) {
        // Depth-first search that returns the first view whose text equals the given text, or null
        // if none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        // Only shown fields count, so hidden editors are skipped.
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls at most 1000 times, 5 ms apart; the final assert fails if the condition still does
        // not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
