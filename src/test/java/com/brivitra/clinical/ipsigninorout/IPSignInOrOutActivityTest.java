/*
 * Runs the whole IP sign-in flow under Robolectric against a stub server that answers from the
 * ipsignin test resources. The test builds settings and a connection and installs them as the
 * application context. It then opens the screen through the user drawer's menu entry and walks one
 * activity through three steps: updating the sign-in, the shift details form, and choosing a
 * patient on the groupers list. Each wait polls: it sleeps 5 ms, drains the main looper and looks
 * again, for up to 1000 tries. The stub server's request log is then searched to check the bodies
 * of the sign-in and reassign calls.
 */
package com.brivitra.clinical.ipsigninorout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.ipsigninorout.datetime.DateUtils2;
import com.brivitra.clinical.ipsigninorout.reassign.ReassignPatientsDialog;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.user.UserDrawerActivity;
import com.brivitra.util.AccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Paths;
import java.util.Calendar;

import stubs.server.StubServer;

/** The home drawer's IP sign-in/out entry opens the sign-in-or-out screen; updating the sign-in opens the shift details form, whose
 * submit goes on to the groupers screen, which lists the server's departments and their patients, signs in to the chosen ones with the shift details, and hands the patients the server could not give the user to a chosen provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class IPSignInOrOutActivityTest {
    @Test
    public void theDrawerEntryShowsTheGroupersAndSignsInToTheChosenPatient() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/ipsignin").toURI()), 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(new ServerInfo());
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        settings.setAccessibility(HaikuSecurityPoint.IPSignInOrOut, AccessLevel.Enabled);
        Connection connection = new Connection(new URL(server.getUrl()));
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        // connect gets the same settings that carry the session token and the timeout set above.
        connection.connect(settings);
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);

        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        // The entry is picked by its key; if no entry matches, nothing is started,
        // getNextStartedActivity returns null and the next line fails with a NullPointerException.
        for (NavigationEntry entry : drawer.getMenuEntries()) {
            if ("IP SIGN IN OUT".equals(entry.getKey())) {
                drawer.onMenuEntrySelected(entry, null);
            }
        }
        // Robolectric only records the started activity, so the activity is then built by hand
        // from the same intent.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(IPSignInOrOutActivity.class.getName(), started.getComponent().getClassName());
        IPSignInOrOutActivity activity = Robolectric.buildActivity(IPSignInOrOutActivity.class, started).setup().get();
        // The sign-in-or-out screen first: the user, signed in to a shift, updates the sign-in.
        RecyclerView actions = null;
        // The loop stops once the list exists and has an adapter, or after 1000 tries; on a
        // timeout actions may still be null and the layout call fails.
        for (int i = 0; i < 1000 && (actions == null || actions.getAdapter() == null); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            actions = activity.findViewById(ViewIds.itemRecyclerView);
        }
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        layout(actions);
        assertEquals("Update sign-in", text(actions, 0, ViewIds.titleTextView));
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The shift details next, from the loaded shift: a quick length sets the end, and the required contact number
        // must be there before the form is done.
        TextView startTime = null;
        for (int i = 0; i < 1000 && startTime == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            startTime = activity.findViewById(ViewIds.startTimeTextView);
        }
        // The expected start is built in the local time zone and formatted by DateUtils2, then
        // compared with the label's text.
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.DECEMBER, 16, 7, 0, 0);
        assertEquals(DateUtils2.formatDateTime(start.getTime()), startTime.getText().toString());
        RecyclerView lengths = activity.findViewById(ViewIds.shiftLengthsButtonRecyclerView);
        layout(lengths);
        TextView eightHours = lengths.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.textView);
        assertEquals("8 h", eightHours.getText().toString());
        eightHours.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first quick length, 8 h, moves the end to the start plus eight hours: a 07:00 start
        // gives 15:00, the same end instant checked later in the sign-in request.
        start.add(Calendar.HOUR_OF_DAY, 8);
        assertEquals(DateUtils2.formatDateTime(start.getTime()), ((TextView) activity.findViewById(ViewIds.endTimeTextView)).getText().toString());
        // With the contact number still empty, submitting only raises the toast, so the number is
        // filled in and the form submitted again.
        shadowOf(activity).clickMenuItem(ViewIds.submitMenuItem);
        assertEquals("A contact number is required", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(ViewIds.contactNumberEditText)).setText("555-0100");
        shadowOf(activity).clickMenuItem(ViewIds.submitMenuItem);
        RecyclerView list = null;
        // Here the wait needs at least three items in the adapter, not just an adapter.
        for (int i = 0; i < 1000 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(ViewIds.groupersRecyclerView);
        }
        layout(list);
        assertEquals("ICU", text(list, 0, ViewIds.grouperTitleTextView));
        assertEquals("Ward 2", text(list, 1, ViewIds.grouperTitleTextView));

        // Expanding the department shows its patient; checking the patient enables sign-in.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Expanding ICU inserts its patient row at position 1 and pushes Ward 2 down, so the list
        // is laid out again to get a holder for the new row.
        layout(list);
        assertEquals("Doe, Jane", text(list, 1, ViewIds.patientNameTextView));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View signIn = activity.findViewById(ViewIds.signInButton);
        assertTrue(signIn.isEnabled());

        // The server could not give the patient to the user: the reassign screen opens with it, and
        // the chosen provider gets it.
        signIn.performClick();
        // The dialog sits two fragment managers deep: under the first top-level fragment is the
        // fragment in the groupers content frame, and under that the dialog, tagged with its
        // simple class name; if no top-level fragment exists yet, get(0) throws.
        ReassignPatientsDialog dialog = null;
        for (int i = 0; i < 1000 && dialog == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment reassign = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(ViewIds.groupersContentFrame);
            dialog = reassign == null ? null : (ReassignPatientsDialog) reassign.getChildFragmentManager().findFragmentByTag(ReassignPatientsDialog.class.getSimpleName());
        }
        // Each log entry holds the request path first and its body second; get() throws if no
        // SignIn.SignIn request was logged.
        String signInRequest = server.getLog().stream().filter(r -> r[0].endsWith("SignIn.SignIn")).findFirst().get()[1];
        assertTrue(signInRequest, signInRequest.contains("\"P1\""));
        // It signs in with the shift details given on the form.
        assertTrue(signInRequest, signInRequest.contains("\"ShiftEndInstant\":\"2026-12-16T15:00:00\"") && signInRequest.contains("\"ContactNumber\":\"555-0100\""));
        // The contact type the shift was loaded with (Phone, not the list's first entry) stays chosen.
        assertTrue(signInRequest, signInRequest.contains("\"ContactType\":{\"Value\":\"Phone\""));
        // Calls the dialog's selection callback directly, as if provider record 77 had been picked
        // from its list.
        dialog.onRecordSelected(new Record("SER", "77", "Provider, Pat"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView patients = activity.findViewById(IdResources.patientReassignRecyclerView);
        layout(patients);
        assertEquals("Doe, Jane", text(patients, 0, IdResources.reassignPatientNameTextView));
        // The loop waits until the reassign list has left the view tree.
        activity.findViewById(IdResources.finishButtonConstraint).performClick();
        for (int i = 0; i < 1000 && activity.findViewById(IdResources.patientReassignRecyclerView) != null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        // The reassign body must name both patient P1 and the chosen provider 77.
        String reassign = server.getLog().stream().filter(r -> r[0].endsWith("SignIn.Reassign")).findFirst().get()[1];
        assertTrue(reassign, reassign.contains("\"P1\"") && reassign.contains("\"77\""));
        // After the reassign screen closes, the groupers list is still shown.
        assertTrue(activity.findViewById(ViewIds.groupersRecyclerView) != null);
    }

    /**
     * Lays the list out at a fixed 480 by 800 pixels so it binds its visible rows; a row below
     * that height gets no holder.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Throws a NullPointerException if the row at that position is not laid out or has no view
     * with that id.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
