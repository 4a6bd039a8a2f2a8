/*
 * Robolectric tests drive the patient activity against a StubServer that serves the test resource
 * folder. setUp signs in, enables custom reports, and opens RoverPatientActivity for patient Z100
 * and encounter E1. Each test then acts on the UI through navigation events, list clicks, a
 * toolbar item or a web view link. waitFor idles the main looper until the result shows, and the
 * test checks the views and the server's request log. The server and activity fields are made
 * fresh for every test and the server is stopped after it.
 */
package solberen.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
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

import solberen.summary.documents.CareEverywhereDocumentFragment;
import stubs.server.StubServer;

/** The opened patient shows its summary, which its menu reloads; the patient's results open a trendable result's trend and, from a point of it, its report; an outside encounter opens its Care Everywhere document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class ResultDetailFragmentTest {
    /**
     * Each server log entry is read as a pair: r[0] names the request and r[1] holds its JSON
     * body.
     */
    private StubServer server;
    private RoverPatientActivity activity;

    @Before
    public void setUp() throws Exception {
        // Responses come from the files under the test resources' /solberen/summary folder.
        server = new StubServer(Paths.get(getClass().getResource("/solberen/summary").toURI()), 0).start();
        // Capabilities are parsed by Gson into ServerInfo as the server would report them; the
        // settings that come back are changed on the next line.
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2012\",\"RESULTS_LIST_E4C\"]}", ServerInfo.class));
        // Custom reports must be enabled, or the summary would not show the server's report first.
        settings.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        // Z100 is the patient ID that the summary request is checked for.
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        // E1 is the encounter that the results and contact-type requests must carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E1"));
        activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server here means the next test's setUp starts a new one.
        server.stop();
    }

    /**
     * Polls at most 1000 times: each pass sleeps 5 ms so real time passes for the server, then
     * runs the main looper's pending work. A condition that is already true runs no passes. A
     * timeout ends in a failed assert rather than a silent return.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Dispatches the navigation and idles so the page's fragment transaction runs. It then waits
     * until the shown fragment's section list has rows. The fragment in content_frame must be a
     * FragmentContainer, or the cast throws.
     */
    private FragmentContainer open(MenuEntry entry) throws Exception {
        new NavigationEvent(new NavigationEntry(entry), false, null).dispatch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentContainer page = (FragmentContainer) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        waitFor(() -> list(page) != null && list(page).getAdapter().getItemCount() > 0);
        return page;
    }

    /**
     * Returns null until a fragment is shown and its view has been created, so waitFor can poll it
     * safely.
     */
    private static RecyclerView list(FragmentContainer page) {
        Fragment shown = page.getShownFragment();
        return shown != null && shown.getView() != null ? shown.getView().findViewById(R.id.sectionList) : null;
    }

    /** The user may see the server's reports, so opening the patient shows the summary report over the first page. */
    @Test
    public void theOpenedPatientShowsItsSummaryFirst() throws Exception {
        // Opening the patient lands on the summary page before any navigation.
        assertEquals(MenuEntry.PatientSummary, activity.getDisplayedPage().getMenuEntry());
        PatientSummaryFragment summary = (PatientSummaryFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        // The report loads asynchronously, so the test waits for a ReportHtmlFragment holding a
        // report.
        waitFor(() -> summary.getShownFragment() instanceof ReportHtmlFragment && ((ReportHtmlFragment) summary.getShownFragment()).getReport() != null);
        // Type 0 marks the summary report request.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("GetReportHTML") && r[1].contains("\"Type\":0") && r[1].contains("\"PatientID\":\"Z100\"")));
    }

    /** The summary's refresh item, in the page's toolbar, loads its report again. */
    @Test
    public void theSummarysRefreshItemLoadsItAgain() throws Exception {
        PatientSummaryFragment summary = (PatientSummaryFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        waitFor(() -> summary.getShownFragment() instanceof ReportHtmlFragment && ((ReportHtmlFragment) summary.getShownFragment()).getReport() != null);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        // performIdentifierAction returns false when no item has that id, which fails with the
        // given message.
        assertTrue("the refresh item", toolbar.getMenu().performIdentifierAction(com.brivitra.rover.R.id.refreshMenuItem, 0));
        // Exactly two Type 0 requests are expected: one from opening and one from the refresh. A
        // count that skipped past 2 would time out.
        waitFor(() -> server.getLog().stream().filter(r -> r[0].endsWith("GetReportHTML") && r[1].contains("\"Type\":0")).count() == 2);
    }

    /** A report's edit-contact-type link offers the allowed types by name, sends the chosen one for the page's encounter, and the page closes. */
    @Test
    public void aReportsContactTypeLinkSendsTheChosenType() throws Exception {
        PatientSummaryFragment summary = (PatientSummaryFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        waitFor(() -> summary.getShownFragment() instanceof ReportHtmlFragment && ((ReportHtmlFragment) summary.getShownFragment()).getReport() != null);
        ReportHtmlFragment report = (ReportHtmlFragment) summary.getShownFragment();
        // The id and name lists are paired in order; the asserts expect Call, which pairs with id
        // 3, as the first row and as the choice sent when the positive button is pressed.
        String link = "ecmd:?EpicCommmand=editContactTypeLink&allowedLctIdList=7%063&allowedLctNameList=Visit%06Call";
        // Returning true means the app's WebViewClient took the ecmd link instead of letting the
        // web view load it.
        assertTrue(shadowOf(report.getWebView()).getWebViewClient().shouldOverrideUrlLoading(report.getWebView(), link));
        // Idling lets the dialog the link opened appear.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Call", dialog.getListView().getAdapter().getItem(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report's child fragments are gone once the edit flow finishes, so the request has
        // been sent.
        waitFor(() -> report.getChildFragmentManager().getFragments().isEmpty());
        String request = server.getLog().get(server.getLog().size() - 1)[1];
        assertTrue(request, server.getLog().get(server.getLog().size() - 1)[0].endsWith("EditContactType")
                && request.contains("\"SelectedLctID\":\"3\"") && request.contains("\"EptDAT\":\"E1\""));
        // Any of these three states counts as the page closing.
        assertTrue(report.isRemoving() || !report.isAdded() || activity.isFinishing());
    }

    @Test
    public void aTrendableResultOpensItsTrendAndAPointItsReport() throws Exception {
        // The trend request's body is read from the log's last entry below, so the steps run in
        // this order.
        FragmentContainer page = open(MenuEntry.Results);
        RecyclerView results = list(page);
        // The section's header, then the two results.
        assertEquals(3, results.getAdapter().getItemCount());
        // Position 0 is the header, so the first result is at position 1.
        assertEquals("Potassium", ((TextView) results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.resultName)).getText().toString());
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("GetResults") && r[1].contains("\"EncounterDAT\":\"E1\"")));

        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView trend = page.getShownFragment().getView().findViewById(R.id.trendList);
        // The trend loads asynchronously; two points are expected.
        waitFor(() -> trend.getAdapter().getCount() == 2);
        assertEquals("12/10/2026  3.2  L", trend.getAdapter().getItem(0));

        // Clicking point 0 replaces the trend in the same page with that point's report.
        trend.performItemClick(trend, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ReportHtmlFragment report = (ReportHtmlFragment) page.getShownFragment();
        waitFor(() -> report.getReport() != null);
        assertEquals("<p>Potassium 3.2</p>", report.getReport().HtmlData);
        String request = server.getLog().get(server.getLog().size() - 1)[1];
        // Type 2 with ItemKeyID R0 marks the report request for the tapped point.
        assertTrue(request, request.contains("\"ItemKeyID\":\"R0\"") && request.contains("\"Type\":2"));
    }

    @Test
    public void anOutsideEncounterOpensItsDocument() throws Exception {
        FragmentContainer page = open(MenuEntry.Encounters);
        // Adapter position 2 is the outside encounter's row in the served data.
        list(page).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CareEverywhereDocumentFragment document = (CareEverywhereDocumentFragment) page.getShownFragment();
        waitFor(() -> document.getReport() != null);
        // Only the document's HTML text is checked, not its layout.
        assertTrue(document.getReport().HtmlData.contains("Outside clinic visit"));
    }
}
