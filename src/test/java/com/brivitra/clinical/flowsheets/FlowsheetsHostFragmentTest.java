package com.brivitra.clinical.flowsheets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.avatar.views.AvatarLayout;
import com.brivitra.clinical.avatar.views.BadgeButton;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsSpeechActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.mediacapture.DocumentTypeFragment;
import com.brivitra.haiku.android.mediacapture.MediaCaptureActivity;
import com.brivitra.haiku.android.mediacapture.PreviewImageActivity;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import lib.common.speech.SpeechVendor;
import lib.common.speech.session.SpeechHelper;

import stubs.server.StubServer;

/** The flowsheets page of the patient workspace lists the user's flowsheets (settings service); a picked flowsheet loads and shows its rows in time columns; a row's editor documents a value in the new column, which is filed; a value that cascades adds its row to the column; device data is validated and saved. The server's messages on a save are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class FlowsheetsHostFragmentTest {
    private StubServer server;
    private Path replies;
    private EpicSettings settings;
    private org.robolectric.android.controller.ActivityController<RoverPatientActivity> patientActivity;

    /** Signs in against the test's server, opens the patient and its flowsheets page (the gateway). */
    private RoverPatientActivity openFlowsheets() throws Exception {
        return openFlowsheets("/flowsheets");
    }

    private RoverPatientActivity openFlowsheets(String data) throws Exception {
        return openFlowsheets(data, "BASE_2014");
    }

    private RoverPatientActivity openFlowsheets(String data, String capability) throws Exception {
        replies = com.brivitra.clinical.mar.medlist.OpenMarTest.replies(Files.createTempDirectory("flowsheets"), data);
        server = new StubServer(replies, 0).start();
        settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"" + capability.replace(",", "\",\"") + "\",\"BASE_2012\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z1001", "E2001", "Able, Ann", "Able, Ann", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E2001"));
        patientActivity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup();
        RoverPatientActivity activity = patientActivity.get();
        new NavigationEvent(new NavigationEntry(MenuEntry.Flowsheets), false, null).dispatch(activity);
        return activity;
    }

    @Test
    public void aPickedFlowsheetShowsItsRows() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        TextView flowsheet = waitForText(activity, "Vital Signs");
        assertNotNull("the gateway lists the flowsheets", flowsheet);
        clickRowOf(flowsheet);
        TextView pulse = waitForText(activity, "Pulse");
        server.stop();

        assertNotNull("the flowsheet shows its rows", pulse);
        String load = lastRequest("Flowsheets.GetFlowsheet");
        assertTrue(load, load.contains("1001") && load.contains("Z1001"));
        // The server's 08:00 column shows the pulse with its unit (the new column at the current time is empty).
        assertNotNull("the column shows its value", findText(activity.getWindow().getDecorView(), "72 bpm"));
    }

    @Test
    public void aValueDocumentedWithItsEditorShowsInTheNewColumn() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        TextView documented = documentPulse(activity);
        server.stop();

        assertNotNull("the new column shows the documented pulse", documented);
    }

    @Test
    public void theTimelinesPlusAddsAColumnAtThePickedTime() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        clickRowOf(waitForText(activity, "Vital Signs"));
        waitForText(activity, "Pulse");
        // The plus button asks for the column's date and time; twelve hours from now (the other half of the day).
        waitForView(activity, "plus_button").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // On the phone the date and time pickers are taller than the screen: the user scrolls them to the end, where OK is.
        ViewGroup pickers = (android.widget.ScrollView) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        pickers.scrollTo(0, pickers.getChildAt(0).getHeight());
        View am = onScreenText(picker.getWindow().getDecorView(), "AM");
        View pm = onScreenText(picker.getWindow().getDecorView(), "PM");
        (((android.widget.Checkable) am).isChecked() ? pm : am).performClick();
        View ok = picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue("OK is on the screen", ok.getGlobalVisibleRect(new android.graphics.Rect()));
        ok.performClick();
        // The new column's rows are loaded for that instant.
        String load = lastRequest("Flowsheets.LoadMiniFlowsheets");
        server.stop();
        String now = new java.text.SimpleDateFormat("HH").format(new java.util.Date());
        String hour = String.format("%02d", (Integer.parseInt(now) + 12) % 24);
        assertTrue(load, load.contains("T" + hour + ":"));
    }

    @Test
    public void theOtherEditorsDocumentABloodPressureAListChoiceTextAndADate() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        clickRowOf(waitForText(activity, "Vital Signs"));
        // Blood pressure (a row with abnormal limits, shown as its editor's systolic and diastolic bars): the systolic and
        // diastolic fields of the BP row's editor.
        clickRowOf(waitForText(activity, "BP"));
        ((EditText) waitForView(activity, "systolicInput")).setText("124");
        ((EditText) waitForView(activity, "diastolicInput")).setText("78");
        activity.onBackPressed();
        assertNotNull("the column shows the blood pressure", waitForText(activity, "124/78"));
        // A list row: its editor lists the row's choices.
        clickRowOf(waitForText(activity, "Pain present"));
        View yes = waitForText(activity, "Yes");
        while (!(yes.getParent() instanceof AdapterView)) {
            yes = (View) yes.getParent();
        }
        AdapterView<?> choices = (AdapterView<?>) yes.getParent();
        choices.performItemClick(yes, choices.getPositionForView(yes), 0);
        activity.onBackPressed();
        waitForText(activity, "Comment");
        // Free text, then a date (today, the date editor's button).
        clickRowOf(waitForText(activity, "Comment"));
        ((EditText) waitForView(activity, "textEntryEdit")).setText("Dressing changed");
        // Its details (the expand button) show the row's information with its link.
        waitForView(activity, "expandButton").performClick();
        WebView info = (WebView) ((ViewGroup) waitForView(activity, "rowInfoContainer")).getChildAt(0);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<a href=\"https://example.org/wound-care\">guide</a>"));
        // Its link opens the browser, which back leaves for the editor and the unfiled column.
        assertTrue(shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "https://example.org/wound-care"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the link opens in the browser", find(activity.getSupportFragmentManager(), com.brivitra.clinical.components.browser.BrowserFragment.class));
        activity.onBackPressed();
        waitForView(activity, "textEntryEdit");
        activity.onBackPressed();
        clickRowOf(waitForText(activity, "Last dose date"));
        waitForView(activity, "today_button").performClick();
        activity.onBackPressed();
        // A time (further down the rows): the time editor's current-time button.
        TextView time = null;
        for (int i = 0; i < 4000 && time == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            scrollListsToTheirEnd(activity.getWindow().getDecorView());
            time = findText(activity.getWindow().getDecorView(), "Last dose time");
        }
        clickRowOf(time);
        waitForView(activity, "currentTimeButton").performClick();
        activity.onBackPressed();
        waitForText(activity, "Dressing changed");

        String filed = fileColumn(activity, "\"FD\":\"17\"");
        server.stop();
        assertTrue(filed, filed.contains("\"V\":\"124/78\"") && filed.contains("\"V\":\"Yes\"")
                && filed.contains("\"V\":\"Dressing changed\"") && filed.contains("\"FD\":\"13\"") && filed.matches(".*\"FD\":\"17\",\"V\":\"\\d+\".*"));
    }

    @Test
    public void aPastedLineBreakIsDroppedFromFreeTextAndItsBarsKept() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        clickRowOf(waitForText(activity, "Vital Signs"));
        clickRowOf(waitForText(activity, "Comment"));
        ((EditText) waitForView(activity, "textEntryEdit")).setText("Site A|B clean\n");
        activity.onBackPressed();
        assertNotNull("the column shows the text", waitForText(activity, "Site A|B clean"));
        String filed = fileColumn(activity, "clean");
        server.stop();
        assertTrue(filed, filed.contains("\"V\":\"Site A|B clean\""));
    }

    @Test
    public void anAbnormalListValueIsMarkedInItsEditorAndFiled() throws Exception {
        // Pain present's Yes is a choice marked abnormal: picked, its editor's field shows the abnormal marker.
        RoverPatientActivity activity = openFlowsheets();
        Path template = replies.resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.GetFlowsheet.json");
        Files.write(template, new String(Files.readAllBytes(template)).replace("\"ValueString\": \"1\"", "\"ValueString\": \"1\", \"Abnormal\": true").getBytes());
        clickRowOf(waitForText(activity, "Vital Signs"));
        clickRowOf(waitForText(activity, "Pain present"));
        pick(waitForText(activity, "Yes"));
        assertNotNull("the abnormal value is marked", ((TextView) waitForView(activity, "customListText")).getCompoundDrawables()[0]);
        activity.onBackPressed();
        assertNotNull("the column shows the value", waitForText(activity, "Yes"));
        String filed = fileColumn(activity, "\"V\":\"Yes\"");
        server.stop();
        assertTrue(filed, filed.contains("\"FD\":\"11\""));
    }

    @Test
    public void aSuspectWeightIsKeptOnlyOnceTheUserConfirmsTheServersMessage() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        clickRowOf(waitForText(activity, "Vital Signs"));
        // The patient's weight (the template's last row) in pounds and ounces; leaving the editor asks the server whether
        // the value is suspect.
        waitForText(activity, "Pulse");
        scrollListsToTheirEnd(activity.getWindow().getDecorView());
        clickRowOf(waitForText(activity, "Weight"));
        ((EditText) waitForView(activity, "primaryValueInput")).setText("180");
        ((EditText) waitForView(activity, "secondaryValueInput")).setText("0");
        activity.onBackPressed();
        assertNotNull("the server's message is shown to confirm", waitForText(activity, "Weight differs from the last weight by more than 10%."));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TextView kept = null;
        for (int i = 0; i < 4000 && kept == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            scrollListsToTheirEnd(activity.getWindow().getDecorView());
            kept = findText(activity.getWindow().getDecorView(), "weightEnglishFormat 180 0");
        }
        server.stop();

        assertNotNull("the confirmed weight is in the new column", kept);
        assertTrue(lastRequest("Flowsheets.SuspectHtWt"), lastRequest("Flowsheets.SuspectHtWt").contains("\"FloId\":\"14\",\"FloType\":\"Weight\",\"Val\":\"2880\""));
        // The kept value is reported to the in-basket with the server's message.
        assertTrue(lastRequest("Vitals.SendHtWtIBMessages"), lastRequest("Vitals.SendHtWtIBMessages")
                .contains("{\"HeightWeightFlag\":false,\"Message\":\"Weight differs from the last weight by more than 10%.\",\"PatientDAT\":\"E2001\",\"PatientID\":\"Z1001\"}"));
    }

    private static void scrollListsToTheirEnd(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollListsToTheirEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View waitForView(RoverPatientActivity activity, String idName) throws InterruptedException {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        for (int i = 0; i < 4000 && (found == null || !found.isShown() || found.getWidth() == 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = activity.findViewById(id);
        }
        assertTrue(idName + " is shown with a size", found != null && found.isShown() && found.getWidth() > 0);
        return found;
    }

    @Test
    public void aFormulaRowIsRecalculatedByTheServerFromItsDocumentedInput() throws Exception {
        // Shock index depends on the pulse (its formula dependency rows): documenting the pulse asks the server to
        // calculate it; the editor closes once the result is in, the row shows it and the filed column carries it.
        RoverPatientActivity activity = openFlowsheets("/flowsheets-formula");
        assertNotNull("the editor closes on the pulse", documentPulse(activity));
        String request = lastRequest("Flowsheets.CalculateCustomFormulas");
        assertTrue(request, request.contains("\"RowIDs\":[\"6\"],\"Values\":[\"80\"],\"FormulaRowIDs\":[\"15\"]"));
        assertNotNull("the formula row shows the server's value", waitForText(activity, "0.67"));
        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.fileColumnItem));
        String filed = lastRequest("Flowsheets.SaveFlowsheetData");
        server.stop();
        assertTrue(filed, filed.matches(".*\"15\":\\{[^}]*\"V\":\"0.67\".*"));
    }

    @Test
    public void aValueThatCascadesAddsItsRowToTheColumn() throws Exception {
        // With cascading on, a pulse over 60 cascades (the row's CG) to Heart rhythm, a row the template lacks: the
        // server adds it (AddRows), its definition comes with a partial load of the unsaved column, and the page shows it.
        RoverPatientActivity activity = documentACascadingPulse();
        String added = lastRequest("Flowsheets.AddRows");
        String partial = lastRequest("Flowsheets.LoadPartialFlowsheets");
        TextView rhythm = waitForText(activity, "Heart rhythm");
        // The loaded column does not replace the unsaved one: the documented pulse stays and is filed; the server's rhythm joins it.
        TextView pulse = findText(activity.getWindow().getDecorView(), "80 bpm");
        TextView regular = waitForText(activity, "Regular");
        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.fileColumnItem));
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        server.stop();

        assertTrue(added, added.contains("\"RowIds\":[\"30\"]"));
        assertTrue(partial, partial.contains("\"FltID\":\"1001\"") && partial.contains("\"FloIDs\":[\"30\"]"));
        assertNotNull("the cascaded row shows in the column", rhythm);
        assertNotNull("the documented pulse is kept", pulse);
        assertNotNull("the loaded rhythm shows in the column", regular);
        assertTrue(save, save.contains("\"V\":\"80\""));
    }

    @Test
    public void aCascadedListRowsLoadedValueOpensInItsEditor() throws Exception {
        // The rhythm the partial load brings (a server value without an abnormal status) opens in the list editor.
        RoverPatientActivity activity = documentACascadingPulse();
        waitForText(activity, "Regular");
        clickRowOf(waitForText(activity, "Heart rhythm"));
        TextView chosen = (TextView) waitForView(activity, "customListText");
        server.stop();

        assertTrue(chosen.getText().toString(), "Regular".contentEquals(chosen.getText()));
    }

    @Test
    public void aFiledColumnSendsItsValuesAndShowsTheServersMessages() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        documentPulse(activity);
        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.fileColumnItem));
        // The server files the column but reports a value it did not take; the message lists it.
        TextView message = waitForText(activity, "Values not filed");
        server.stop();

        assertNotNull("the save's message is shown", message);
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        assertTrue(save, save.contains("\"IsFile\":true") && save.contains("\"V\":\"80\"") && save.contains("\"FD\":\"6\""));
    }

    @Test
    public void validatedDeviceDataIsSavedAndTheServersMessageShown() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        clickRowOf(waitForText(activity, "dataValidateLabel"));
        // The monitor's weight and pulse readings of the last 24 hours are offered; the user picks both and saves.
        clickRowOf(waitForText(activity, "weightEnglishFormat 180 0"));
        scrollListsToTheirEnd(activity.getWindow().getDecorView());
        clickRowOf(waitForText(activity, "88 bpm"));
        activity.findViewById(ViewIds.save_button).performClick();
        // The server finds the weight suspect; the user keeps it (the in-basket is told) and the readings are saved.
        assertNotNull("the suspect weight's message asks to confirm", waitForText(activity, "Weight differs from the last weight by more than 10%."));
        clickRowOf(waitForText(activity, "yes"));
        TextView message = waitForText(activity, "The monitor reading is locked by another user");
        server.stop();

        assertNotNull("the save's message is shown", message);
        String save = lastRequest("Flowsheets.SaveDeviceData");
        assertTrue(save, save.contains("\"Value\":\"88\",\"DateTaken\":\"2026-12-16T22:00:00\",\"IntDevID\":\"M1\",\"IsAbnormal\":false,\"Selected\":true"));
        assertTrue(save, save.contains("\"Value\":\"2880\",\"DateTaken\":\"2026-12-16T22:00:00\",\"IntDevID\":\"M1\",\"IsAbnormal\":false,\"Selected\":true"));
        assertTrue(lastRequest("Vitals.SendHtWtIBMessages").contains("\"Message\":\"Weight differs from the last weight by more than 10%.\""));
    }

    @Test
    public void aReadingPickedOnOneMonitorIsSavedWhenAnotherSentOneAtTheSameTime() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        // Two monitors sent a pulse at 22:00; the first monitor's reading is shown and picked.
        Files.write(replies.resolve("Epic.Mobile.Devices.GetUnvalidatedDeviceData.json"), ("{\"Associations\":[{\"IntDevID\":\"M1\",\"DeviceName\":\"Monitor 4\"},"
                + "{\"IntDevID\":\"M2\",\"DeviceName\":\"Monitor 5\"}],\"FloIDs\":[\"6\"],\"UnvalidatedDeviceData\":["
                + "{\"FloID\":\"6\",\"Value\":\"91\",\"DateTaken\":\"2026-12-16T22:00:00\",\"IntDevID\":\"M2\"},"
                + "{\"FloID\":\"6\",\"Value\":\"88\",\"DateTaken\":\"2026-12-16T22:00:00\",\"IntDevID\":\"M1\"}]}").getBytes());
        clickRowOf(waitForText(activity, "dataValidateLabel"));
        clickRowOf(waitForText(activity, "88 bpm"));
        activity.findViewById(ViewIds.save_button).performClick();
        waitForText(activity, "The monitor reading is locked by another user");
        String save = lastRequest("Flowsheets.SaveDeviceData");
        server.stop();

        assertTrue(save, save.contains("\"Value\":\"88\",\"DateTaken\":\"2026-12-16T22:00:00\",\"IntDevID\":\"M1\",\"IsAbnormal\":false,\"Selected\":true"));
    }

    @Test
    public void aSimpleTemplatesChoicesJumpThroughAGroupAndLeavingItFilesThem() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-simple");
        // Its date button moves the groups to another time: this hour yesterday.
        java.util.Calendar yesterday = pickThisHourYesterday(activity);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("the groups show the picked day", waitForText(activity, new java.text.SimpleDateFormat("M/d/yy").format(yesterday.getTime())));
        // The simple template lists its groups for that time; a group shows its rows one at a time.
        clickRowOf(waitForText(activity, "Safety"));
        // Its first row's choice High jumps to the row its cascading group names; that row's answer ends the group.
        pick(waitForText(activity, "High"));
        assertNotNull("the choice moves on to the row it jumps to", waitForText(activity, "Restraints"));
        pick(waitForText(activity, "None"));
        assertNotNull("the group's last answer returns to the groups", waitForText(activity, "Safety"));
        // Leaving the groups files the template's answers and returns to the flowsheet list.
        activity.onBackPressed();
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        TextView list = waitForText(activity, "Admission");
        server.stop();

        assertNotNull("the filed template returns to the flowsheets", list);
        assertTrue(lastRequest("Flowsheets.GetFlowsheet").contains("\"FltID\":\"1003\""));
        assertTrue(save, save.contains("\"FltID\":\"1003\"") && save.contains("\"V\":\"High\"") && save.contains("\"V\":\"None\"") && save.contains("\"PND\":false"));
        // The filed column is the picked one, its time on the template's hourly interval.
        assertTrue(save, save.contains("\"D\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH").format(yesterday.getTime()) + ":00:00\""));
    }

    @Test
    public void aMinutePickedForAnHourlyTemplateKeepsThePickedDayAndHour() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-simple");
        java.util.Calendar yesterday = pickThisHourYesterday(activity);
        // The user also turns the time picker's minutes to 30; the template's columns are hourly.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        findView(dialog.getWindow().getDecorView(), android.widget.TimePicker.class).setMinute(30);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TextView day = waitForText(activity, new java.text.SimpleDateFormat("M/d/yy").format(yesterday.getTime()));
        server.stop();

        assertNotNull("the groups show the picked day, not the latest hour", day);
    }

    @Test
    public void anEditableGroupShowsItsChevron() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-simple");
        clickRowOf(waitForText(activity, "Admission"));
        View row = (View) waitForText(activity, "Safety").getParent();
        server.stop();

        assertTrue("the group opens on a tap", row.hasOnClickListeners());
        assertTrue("so it shows its chevron", row.findViewById(ViewIds.chevron).getVisibility() == View.VISIBLE);
    }

    private static <T extends View> T findView(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aGroupClearedFromItsMenuFilesNoneOfItsAnswers() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-simple");
        clickRowOf(waitForText(activity, "Admission"));
        clickRowOf(waitForText(activity, "Safety"));
        pick(waitForText(activity, "High"));
        pick(waitForText(activity, "None"));
        // The answered group opened again: its menu's clear item (in the page's toolbar) blanks its answers and returns to the groups.
        clickRowOf(waitForText(activity, "Safety"));
        waitForText(activity, "High");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        assertTrue("the group's clear item", toolbar.getMenu().performIdentifierAction(ViewIds.clear_group_data, 0));
        assertNotNull(waitForText(activity, "Safety"));
        activity.onBackPressed();
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        server.stop();

        assertTrue(save, save.contains("\"FltID\":\"1003\"") && !save.contains("\"V\":\"High\"") && !save.contains("\"V\":\"None\""));
    }

    @Test
    public void aRowsInfoShowsItsTextAndOpensItsLinks() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-simple");
        clickRowOf(waitForText(activity, "Admission"));
        clickRowOf(waitForText(activity, "Safety"));
        waitForText(activity, "High");
        clickRowOf(activity.findViewById(ViewIds.row_info_icon));
        WebView info = null;
        for (int i = 0; i < 4000 && info == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup scroll = activity.findViewById(ViewIds.row_info_scroll_view);
            info = scroll != null && scroll.getChildCount() > 0 ? (WebView) scroll.getChildAt(0) : null;
        }
        assertNotNull("the row info is shown", info);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<a href=\"https://example.org/fall-risk\">Fall risk scale</a>"));
        // A tap on its link opens the browser page.
        assertTrue(shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "https://example.org/fall-risk"));
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();

        assertNotNull("the link opens in the browser", find(activity.getSupportFragmentManager(), com.brivitra.clinical.components.browser.BrowserFragment.class));
    }

    /** Taps the list item that shows this view, as a touch on the list does. */
    private static void pick(View view) {
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void anFltLinkInAReportOpensItsTemplate() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        new NavigationEvent(new NavigationEntry(MenuEntry.Encounters), false, null).dispatch(activity);
        clickRowOf(waitForText(activity, "Hospital encounter"));
        FragmentContainer page = (FragmentContainer) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        for (int i = 0; i < 4000 && !(page.getShownFragment() instanceof ReportHtmlFragment && ((ReportHtmlFragment) page.getShownFragment()).getReport() != null); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The report's link (as a tap on it in the web view) names the template by its flt.
        WebView report = ((ReportHtmlFragment) page.getShownFragment()).getWebView();
        assertTrue(shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, "ecmd:?EpicCommmand=flowsheets&flt=1001"));
        TextView pulse = waitForText(activity, "Pulse");
        server.stop();

        assertNotNull("the linked template shows its rows", pulse);
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("ecmd:?EpicCommmand=flowsheets&flt=1001"));
        assertTrue(lastRequest("Flowsheets.GetFlowsheet").contains("\"FltID\":\"1001\""));
    }

    @Test
    public void theAvatarPageShowsThePatientsLdasWhereTheyArePlaced() throws Exception {
        // A 2017 server's settings offer the avatar; the patient has one line (with assessment rows), placed on the front
        // of the avatar.
        RoverPatientActivity activity = openFlowsheets("/flowsheets", "BASE_2017");
        clickRowOf(waitForText(activity, "ldaCountLabel 1"));
        AvatarLayout avatar = null;
        for (int i = 0; i < 4000 && (avatar == null || avatar.getChildCount() < 3); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            avatar = activity.findViewById(ViewIds.avatarLayout);
        }
        // A tap on the placed icon lists its LDAs; the line picked from the list opens its template.
        ((BadgeButton) avatar.getChildAt(2)).getButton().performClick();
        clickRowOf(waitForText(activity, "Peripheral IV 12/15 Left forearm"));
        TextView pulse = waitForText(activity, "Pulse");
        server.stop();

        assertNotNull("the avatar page is shown", avatar);
        assertTrue("the line's icon is placed on the avatar", avatar.getChildCount() == 3 && avatar.getChildAt(2) instanceof BadgeButton);
        assertTrue(lastRequest("Flowsheets.LoadActiveLDAs").contains("\"PatientID\":\"Z1001\""));
        assertNotNull("the picked line's template shows its rows", pulse);
        assertTrue(lastRequest("Flowsheets.GetFlowsheet").contains("\"LdaID\":\"L1\""));
    }

    @Test
    public void aWoundFromTheWoundsListGetsASignedNoteFiledWithItsValues() throws Exception {
        // Wound documentation is on (and no avatar): the wounds page lists the patient's wound.
        RoverPatientActivity activity = openFlowsheets("/flowsheets-wound");
        clickRowOf(waitForText(activity, "woundsCountLabel 1"));
        clickRowOf(waitForText(activity, "Pressure injury 12/14 Sacrum"));
        documentPulseInShownTemplate(activity);
        // The notes row generates the wound's note from the pended column; signing saves it, and the column is filed with it.
        clickRowOf(waitForText(activity, "woundNoteCount 0"));
        View sign = null;
        for (int i = 0; i < 4000 && (sign == null || !sign.isShown()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            sign = activity.findViewById(ViewIds.signButton);
        }
        assertTrue("the generated note is shown with its sign button", sign != null && sign.isShown());
        // A first save the server refuses shows its message and keeps the note, which is signed again.
        Path saveNote = replies.resolve("Epic.Mobile.Flowsheets.SaveNote.json");
        byte[] saved = Files.readAllBytes(saveNote);
        Files.write(saveNote, "{\"ErrorMessage\": \"The note is locked.\"}".getBytes("UTF-8"));
        sign.performClick();
        assertNotNull("the server's message is shown", waitForText(activity, "The note is locked."));
        ShadowDialog.getLatestDialog().dismiss();
        Files.write(saveNote, saved);
        activity.findViewById(ViewIds.signButton).performClick();
        String filed = "";
        for (int i = 0; i < 4000 && !filed.contains("\"AttachedNoteIDs\":[\"N77\"]"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            filed = lastRequest("Flowsheets.SaveFlowsheetData");
        }
        server.stop();

        assertTrue(lastRequest("Flowsheets.GetFlowsheet").contains("\"LdaID\":\"W1\""));
        assertTrue(lastRequest("Flowsheets.GenerateFlowsheetNote").contains("\"TemplateID\":\"2002\""));
        assertTrue(lastRequest("Flowsheets.SaveNote").contains("\"LdaID\":\"W1\",\"ColumnInstant\""));
        assertTrue(lastRequest("Flowsheets.SaveNote").contains("\"IsSign\":true,\"HTMLText\":\"\\u003cp\\u003eWound care note"));
        assertTrue(filed, filed.contains("\"V\":\"80\"") && filed.contains("\"AttachedNoteIDs\":[\"N77\"]"));
    }

    @Test
    public void aWoundsPhotosShowAndATakenPhotoIsUploadedAndFiledWithItsColumn() throws Exception {
        // A server with media capture, a phone with a camera, the user may import images and wound image linking is on:
        // the wound's image row shows the 08:00 column's photo (its thumbnail, DCS50).
        RoverPatientActivity activity = openWoundWithMediaCapture();
        assertTrue(lastRequest("MediaViewer.GetMediaThumbnail").contains("\"DcsID\":\"DCS50\""));

        // The new column's image row opens the wound image page, which takes a photo through media capture: the
        // camera's picture gets the wound type chosen on the type page.
        takeAWoundPhoto(activity, "Pressure injury photo");

        // The page uploads the photo (DCS77) and shows it; back on the flowsheet, filing the column files the photo.
        assertTrue(lastRequest("MediaManager.ImportPatientClinicalFile").contains("\"DocumentTypeID\":\"41\""));
        assertNotNull("the wound image page shows the uploaded photo", waitForText(activity, "1 / 4\nwoundImageCountLabel"));
        activity.onBackPressed();
        waitForText(activity, "Wound photo");
        String filed = fileColumn(activity, "\"IsFile\":true");
        server.stop();
        assertTrue(filed, filed.contains("\"IsFile\":true") && filed.contains("\"WoundImageDCSIDs\":[\"DCS77\"]"));
    }

    /** A server with media capture, a phone with a camera, the user may import images, wound image linking is on: the wound's template. */
    private RoverPatientActivity openWoundWithMediaCapture() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-wound", "BASE_2014,MEDIA_CAPTURE_SERVER_SETTINGS_CAPABILITY,MEDIA_CAPTURE_TYPE_SAVING");
        EpicSettings settings = activity.getEpicSettings();
        settings.putSetting("Feature_ROVER_WOUND_IMAGE_LINKING_FEATURE", "1");
        settings.setAccessibility(HaikuSecurityPoint.MediaManagerImportImage, AccessLevel.Enabled);
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        clickRowOf(waitForText(activity, "woundsCountLabel 1"));
        clickRowOf(waitForText(activity, "Pressure injury 12/14 Sacrum"));
        return activity;
    }

    /**
     * A profile of one general type and one wound type: the wound photo's type page picks the one wound type it lists,
     * and Save uploads the photo with it.
     */
    @Test
    public void aWoundPhotoGetsTheProfilesOnlyWoundType() throws Exception {
        RoverPatientActivity activity = openWoundWithMediaCapture();
        Files.write(replies.resolve("Epic.Mobile.MediaCapture.LoadProfileItems.json"), ("{\"DocumentTypes\": [{\"ID\": \"31\", \"Title\": \"Wound photo\", \"LevelLimits\": [\"EncounterLevel\"]}], "
                + "\"WoundDocumentTypes\": [{\"ID\": \"41\", \"Title\": \"Pressure injury photo\", \"LevelLimits\": [\"EncounterLevel\"]}]}").getBytes("UTF-8"));
        takeAWoundPhoto(activity, null);
        String upload = lastRequest("MediaManager.ImportPatientClinicalFile");
        server.stop();

        assertTrue(upload, upload.contains("\"DocumentTypeID\":\"41\""));
    }

    /**
     * The 08:00 column made current (the timeline's previous): its wound note loads the column's photo (DCS50: its 8x8
     * file and its information, GetImageData), Sign waits for it, and the signed note links the photo once, with its size.
     */
    @Test
    public void anEarlierColumnsWoundNoteIsSignedWithItsLoadedPhoto() throws Exception {
        RoverPatientActivity activity = openWoundWithMediaCapture();
        patientActivity.visible();
        waitForText(activity, "woundNoteCount 0");
        activity.findViewById(com.brivitra.clinical.controls.ResourceIds.previous_button).performClick();
        TextView notes = null;
        for (int i = 0; i < 400 && notes == null; i++) {
            // Frames run while time passes: drawn, the pager slides to the earlier column.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            View screen = activity.getWindow().getDecorView();
            screen.draw(new android.graphics.Picture().beginRecording(screen.getWidth(), screen.getHeight()));
            notes = onScreenText(screen, "woundNoteCount 0");
        }
        clickRowOf(notes);
        View sign = null;
        for (int i = 0; i < 4000 && (sign == null || !sign.isEnabled()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            sign = activity.findViewById(ViewIds.signButton);
        }
        assertTrue("Sign is enabled once the photo is loaded", sign != null && sign.isEnabled());
        sign.performClick();
        String note = lastRequest("Flowsheets.SaveNote");
        server.stop();

        assertTrue(lastRequest("Flowsheets.GetImageData").contains("\"DcsID\":\"DCS50\""));
        assertTrue(note, note.contains("\"ColumnInstant\":\"2026-12-16T08:00:00\"") && note.contains("\"ImagesToLink\":[{\"Width\":8.0,\"Height\":8.0,\"DcsID\":\"DCS50\"}]"));
    }

    /** The view of that text that is on the screen (a pager's other pages are not). */
    private static TextView onScreenText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = onScreenText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The current column's image row opens the wound image page, which takes a photo through media capture (of the type picked, or of the one the page picks). */
    private void takeAWoundPhoto(RoverPatientActivity activity, String typePicked) throws Exception {
        clickRowOf(waitForText(activity, "Wound photo"));
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = waitForStartedForResult(activity);
        MediaCaptureActivity media = Robolectric.buildActivity(MediaCaptureActivity.class, capture.intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(media).getNextStartedActivityForResult();
        shadowOf(media).receiveResult(camera.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        DocumentTypeFragment form = (DocumentTypeFragment) media.getSupportFragmentManager().findFragmentByTag("DocumentTypeFragment");
        for (int i = 0; i < 4000 && form.getDocumentTypes().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (typePicked != null) {
            form.getView().findViewById(media.getResources().getIdentifier("doc_type_button", "id", media.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View type = findText(((androidx.fragment.app.DialogFragment) media.getSupportFragmentManager()
                    .findFragmentByTag("DocumentTypeSelectDialogFragment")).getDialog().getWindow().getDecorView(), typePicked);
            while (!(type.getParent() instanceof AdapterView)) {
                type = (View) type.getParent();
            }
            AdapterView<?> types = (AdapterView<?>) type.getParent();
            types.performItemClick(type, types.getPositionForView(type), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        form.getView().findViewById(media.getResources().getIdentifier("save_button", "id", media.getPackageName())).performClick();
        shadowOf(activity).receiveResult(capture.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
    }

    @Test
    public void aWoundNotesThumbnailOpensThePreviewWhoseDeleteTakesThePhotoOffTheColumn() throws Exception {
        RoverPatientActivity activity = openWoundWithMediaCapture();
        takeAWoundPhoto(activity, "Pressure injury photo");
        waitForText(activity, "1 / 4\nwoundImageCountLabel");
        activity.onBackPressed();
        documentPulseInShownTemplate(activity);
        // The note shows the column's photo in its image grid; a tap on it opens the preview (the server names no
        // version: before 8.4 the grid is not the summary grid, whose thumbnails take no taps).
        clickRowOf(waitForText(activity, "woundNoteCount 0"));
        androidx.recyclerview.widget.RecyclerView grid = null;
        for (int i = 0; i < 4000 && (grid == null || grid.getChildCount() == 0 || !grid.getChildAt(0).hasOnClickListeners()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            grid = activity.findViewById(ViewIds.woundImageGrid);
        }
        grid.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = waitForStartedForResult(activity);
        patientActivity.pause().stop();
        PreviewImageActivity images = Robolectric.buildActivity(PreviewImageActivity.class, preview.intent).setup().get();
        // Its delete, confirmed, hands the image's index back; the image leaves the column and its note.
        shadowOf(images).clickMenuItem(com.brivitra.haiku.android.ViewIds.haiku_action_bar_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        patientActivity.restart();
        shadowOf(activity).receiveResult(preview.intent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        patientActivity.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the wound template, its pager shows the template's rows again.
        assertNotNull("the pager shows the template's rows", waitForText(activity, "Wound photo"));
        assertNotNull("the new column keeps the pulse documented before leaving", waitForText(activity, "80 bpm"));
        server.stop();
        grid = activity.findViewById(ViewIds.woundImageGrid);
        assertTrue("the note's grid holds no photo", grid.getAdapter().getItemCount() == 0);
    }

    private static org.robolectric.shadows.ShadowActivity.IntentForResult waitForStartedForResult(RoverPatientActivity activity) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 4000 && started == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("an activity is started for its result", started);
        return started;
    }

    @Test
    public void aNewLdaDraggedOntoTheAvatarIsFiledWithItsPlaceAndSuggestedProperties() throws Exception {
        // A 2017 server that lets LDAs be added: the avatar's tray offers the kinds of LDA to place.
        RoverPatientActivity activity = openFlowsheets("/flowsheets-lda", "BASE_2017,ROVER_FS_ADD_LDAS");
        placeCentralLine(activity);
        assertNotNull("the properties template shows the suggested pulse", waitForText(activity, "70 bpm"));
        activity.onBackPressed();
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        // The chosen kind heads the user's recently used lines.
        String recent = lastRequest("Flowsheets.SaveMostRecentlyUsedLDAs");
        server.stop();

        assertTrue(lastRequest("Flowsheets.GenerateSuggestedLdaPropertyValues").contains("\"LdaFloID\":\"501\",\"SelectedVelID\":\"1\""));
        assertTrue(recent, recent.contains("{\"IconType\":1,\"LdaDefinitions\":[{\"FloID\":\"501\",\"IconType\":1,\"DisplayName\":\"Central line\"},{\"FloID\":\"500\""));
        assertTrue(save, save.contains("\"LdaFloID\":\"501\"") && save.contains("\"IsProperties\":true") && save.contains("\"V\":\"70\""));
        assertTrue(save, save.contains("\"LdaLocationInfo\":{\"AllVelIDsAtPosition\":[\"1\"],\"ForceUsingSelectedVelID\":false,\"SelectedVelID\":\"1\""));
    }

    @Test
    public void aNewLdaWithAPlacementDateAndNoRemovalDateIsFiled() throws Exception {
        // The properties template has the placement date (row 700), which the server suggests; no removal date is given.
        RoverPatientActivity activity = openFlowsheets("/flowsheets-lda", "BASE_2017,ROVER_FS_ADD_LDAS");
        Path template = replies.resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.GetFlowsheet.json");
        Files.write(template, new String(Files.readAllBytes(template)).replace("\"8\"]", "\"8\", \"700\"]")
                .replace("\"Rows\": {", "\"Rows\": {\"700\": {\"S\": 0, \"RT\": 4, \"VT\": 4, \"A\": \"Placement date\", \"FI\": \"700\", \"FT\": \"\"}, ").getBytes());
        Path suggested = replies.resolve("Epic.Mobile.Flowsheets.GenerateSuggestedLdaPropertyValues.json");
        Files.write(suggested, new String(Files.readAllBytes(suggested)).replace("\"70\"", "\"70\",\"700\":\"67900\"").getBytes());
        placeCentralLine(activity);
        assertNotNull("the properties template shows the suggested pulse", waitForText(activity, "70 bpm"));
        activity.onBackPressed();
        String save = lastRequest("Flowsheets.SaveFlowsheetData");
        server.stop();
        assertTrue(save, save.matches(".*\"700\":\\{[^}]*\"V\":\"67900\".*"));
    }

    /** Opens the avatar page, drags a line from the tray onto the avatar's head, confirms the place and picks Central line. */
    private void placeCentralLine(RoverPatientActivity activity) throws InterruptedException {
        clickRowOf(waitForText(activity, "ldaCountLabel 1"));
        // The pager's scroll to the avatar page ends (it moves as frames are drawn).
        androidx.viewpager.widget.ViewPager pages = activity.findViewById(ViewIds.flowsheetsPager);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pages.computeScroll();
        }
        AvatarLayout avatar = null;
        for (int i = 0; i < 4000 && (avatar == null || avatar.getChildCount() < 3); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            avatar = activity.findViewById(ViewIds.avatarLayout);
        }
        clickRowOf(waitForText(activity, "+"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View line = activity.findViewById(activity.getResources().getIdentifier("linePloppable", "id", activity.getPackageName()));
        // The user drags the line from the tray (up, out of the tray, then across) onto the avatar's head and confirms.
        android.graphics.RectF body = avatar.getAvatarBounds();
        int[] at = new int[2];
        avatar.getLocationInWindow(at);
        int[] from = new int[2];
        line.getLocationInWindow(from);
        float x = from[0] + line.getWidth() / 2f, y = from[1] + line.getHeight() / 2f;
        float headX = at[0] + body.centerX(), headY = at[1] + body.top + body.height() * 0.11f;
        drag(line, x, y, x, y - 150, headX, Math.min(headY, y));
        View confirm = null;
        for (int i = 0; i < 4000 && (confirm == null || !confirm.isShown()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            confirm = activity.findViewById(ViewIds.confirmLdaConfirm);
        }
        assertTrue("the drop asks to confirm the place", confirm != null && confirm.isShown());
        confirm.performClick();
        // The kinds of line are listed, the recently used ones first once loaded; the chosen one's suggested properties fill its properties template.
        assertNotNull("the recently used lines are listed", waitForText(activity, "recentLdasHeader"));
        clickRowOf(waitForText(activity, "Central line"));
    }

    /** One touch through the points (x, y pairs, window coordinates), a frame between moves, as a finger drags. */
    private static void drag(View view, float... points) {
        View window = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int p = 2; p + 1 < points.length; p += 2) {
            for (int i = 1; i <= 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                        points[p - 2] + (points[p] - points[p - 2]) * i / 10, points[p - 1] + (points[p + 1] - points[p - 1]) * i / 10, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP,
                points[points.length - 2], points[points.length - 1], 0));
    }

    /** With cascading on, documents a pulse over 60 in the cascade template, whose partial load the server answers at the new column. */
    private RoverPatientActivity documentACascadingPulse() throws Exception {
        RoverPatientActivity activity = openFlowsheets("/flowsheets-cascade");
        settings.putSetting("Feature_ROVER_FLOWSHEETS_CASCADING", "1");
        clickRowOf(waitForText(activity, "Vital Signs"));
        waitForText(activity, "Pulse");
        // The server answers with its column at the new column's instant (the load's; key: its seconds and the contact).
        String instant = lastRequest("Flowsheets.GetFlowsheet").replaceAll(".*\"LoadInstant\":\"([^\"]*)\".*", "$1");
        long seconds = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(instant).getTime() / 1000;
        Path reply = replies.resolve("Epic.Mobile.Flowsheets.LoadPartialFlowsheets.json");
        Files.write(reply, new String(Files.readAllBytes(reply)).replace("NEW_COLUMN", seconds + "-E2001").replace("NEW_INSTANT", instant).getBytes());
        documentPulseInShownTemplate(activity);
        return activity;
    }

    /** Opens the simple template Admission and, with its date button, sets the picker to this hour yesterday, leaving it open. */
    private static java.util.Calendar pickThisHourYesterday(RoverPatientActivity activity) throws InterruptedException {
        clickRowOf(waitForText(activity, "Admission"));
        clickRowOf(waitForView(activity, "date_picker_button"));
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);
        find(activity.getSupportFragmentManager(), com.brivitra.clinical.flowsheets.simple.MinuteIntervalDateTimeDialog.class).setCalendar(yesterday);
        return yesterday;
    }

    /** Picks Vital Signs and documents a pulse of 80 in the new column with the number editor; gives the shown value. */
    private static TextView documentPulse(RoverPatientActivity activity) throws InterruptedException {
        clickRowOf(waitForText(activity, "Vital Signs"));
        return documentPulseInShownTemplate(activity);
    }

    public static TextView documentPulseInShownTemplate(RoverPatientActivity activity) throws InterruptedException {
        // The new column at the current time is the one shown; its pulse row opens the number editor.
        clickRowOf(waitForText(activity, "Pulse"));
        EditText value = null;
        for (int i = 0; i < 4000 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = findEditText(activity.getWindow().getDecorView());
        }
        assertNotNull("the pulse row opens its editor", value);
        value.setText("80");
        activity.onBackPressed();
        return waitForText(activity, "80 bpm");
    }

    /** Files the shown column from the menu; gives the last SaveFlowsheetData once it holds the text. */
    private String fileColumn(RoverPatientActivity activity, String holding) throws InterruptedException {
        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.fileColumnItem));
        String filed = "";
        for (int i = 0; i < 4000 && !filed.contains(holding); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            filed = lastRequest("Flowsheets.SaveFlowsheetData");
        }
        return filed;
    }

    private String lastRequest(String command) throws InterruptedException {
        String found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            for (String[] request : server.getLog()) {
                if (request[0].endsWith(command)) {
                    found = request[1];
                }
            }
            if (found == null) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertNotNull(command, found);
        return found;
    }

    @Test
    public void twoUtterancesFillTwoRowsAndAreFiledWithTheColumn() throws Exception {
        RoverPatientActivity activity = openFlowsheets();
        // A server 8.4 or later with the speech setting on, and a device with a speech engine whose microphone use
        // the user allowed: the template offers voice entry.
        EpicSettings settings = activity.getEpicSettings();
        settings.setServerInfo(new Gson().fromJson("{\"version\":\"11.2\",\"capabilities\":[\"BASE_2014\",\"BASE_2012\"]}", ServerInfo.class));
        settings.putSetting("Feature_ROVER_FLOWSHEETS_STEF", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        SpeechHelper.install(SpeechVendor.Nuance);
        try {
            clickRowOf(waitForText(activity, "Vital Signs"));
            waitForText(activity, "Pulse");
            activity.findViewById(activity.getResources().getIdentifier("speech_button", "id", activity.getPackageName())).performClick();
            // The server names the spoken terms (GetSpeechNames: "pulse" is row 6); the template starts the speech screen.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = waitForStartedForResult(activity);
            assertTrue(lastRequest("Flowsheets.GetSpeechNames").contains("Pulse"));
            FlowsheetsSpeechActivity speech = Robolectric.buildActivity(FlowsheetsSpeechActivity.class, started.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the engine takes the spoken text", SpeechHelper.recognise("pulse 80"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the engine takes a second utterance", SpeechHelper.recognise("temperature 98.6 degrees fahrenheit"));
            shadowOf(Looper.getMainLooper()).idle();

            // Done (counting the two rows the speech changed) hands the rows back: the new column shows the pulse,
            // and filing it carries both spoken values.
            TextView done = speech.findViewById(speech.getResources().getIdentifier("speech_done_button", "id", speech.getPackageName()));
            assertTrue(done.getText().toString(), done.getText().toString().endsWith("(2)"));
            done.performClick();
            assertTrue(speech.isFinishing());
            shadowOf(activity).receiveResult(started.intent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
            TextView pulse = waitForText(activity, "80 bpm");
            String filed = fileColumn(activity, "\"V\":\"98.6\"");
            server.stop();
            assertNotNull("the spoken pulse is in the new column", pulse);
            assertTrue(filed, filed.contains("\"V\":\"80\"") && filed.contains("\"V\":\"98.6\""));
        } finally {
            SpeechHelper.install(SpeechVendor.None);
        }
    }

    private static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> kind) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            T found = kind.isInstance(fragment) ? kind.cast(fragment) : find(fragment.getChildFragmentManager(), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void clickRowOf(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static EditText findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView waitForText(RoverPatientActivity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (found == null && dialog != null && dialog.isShowing()) {
                found = findText(dialog.getWindow().getDecorView(), text);
            }
        }
        return found;
    }

    private static TextView findText(View view, String text) {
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

    @Test
    public void deviceDataValidationWithNoReadingsShowsTheNoDataMessage() throws Exception {
        // The monitor is associated but sent nothing in the (smallest) last-24-hours interval.
        RoverPatientActivity activity = openFlowsheets("/flowsheets-nodata");
        clickRowOf(waitForText(activity, "dataValidateLabel"));
        TextView title = waitForText(activity, "association_error_no_data_detail");
        TextView message = waitForText(activity, "association_error_no_data_filtered");
        server.stop();

        assertNotNull("the no-data title is shown", title);
        assertNotNull("the filter may have hidden data", message);
    }
}
