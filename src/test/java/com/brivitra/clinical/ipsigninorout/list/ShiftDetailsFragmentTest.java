package com.brivitra.clinical.ipsigninorout.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.IPSignInOrOutActivity;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.clinical.ipsigninorout.datetime.DateUtils2;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateViewModel;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Calendar;

import stubs.server.StubServer;

/** The shift details form starts from the loaded shift; a quick length sets the end; a required contact number must be there before the form is done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class ShiftDetailsFragmentTest {
    @Test
    public void aQuickLengthEndsTheShiftAndTheRequiredNumberGatesDone() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/ipsignin").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        IPSignInOrOutActivity activity = Robolectric.buildActivity(IPSignInOrOutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IPSignInOrOutActivity.class)).setup().get();
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        GroupersStateViewModel state = new ViewModelProvider(container).get(GroupersStateViewModel.class);
        for (int i = 0; i < 1000 && state.getResponse().getValue() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        ShiftDetailsFragment details = new ShiftDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("LOADED_SIGN_IN_BUNDLE_KEY", state.getResponse().getValue());
        details.setArguments(arguments);
        container.getChildFragmentManager().beginTransaction().replace(ViewIds.groupersContentFrame, details).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.DECEMBER, 16, 7, 0, 0);
        assertEquals(DateUtils2.formatDateTime(start.getTime()), ((TextView) activity.findViewById(ViewIds.startTimeTextView)).getText().toString());
        RecyclerView lengths = activity.findViewById(ViewIds.shiftLengthsButtonRecyclerView);
        lengths.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        lengths.layout(0, 0, 480, 200);
        TextView eightHours = lengths.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.textView);
        assertEquals("8 h", eightHours.getText().toString());
        eightHours.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start.add(Calendar.HOUR_OF_DAY, 8);
        assertEquals(DateUtils2.formatDateTime(start.getTime()), ((TextView) activity.findViewById(ViewIds.endTimeTextView)).getText().toString());

        details.onOptionsItemSelected(new RoboMenuItem(ViewIds.submitMenuItem));
        assertEquals("A contact number is required", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isAdded());

        ((EditText) activity.findViewById(ViewIds.contactNumberEditText)).setText("555-0100");
        details.onOptionsItemSelected(new RoboMenuItem(ViewIds.submitMenuItem));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!(container.getChildFragmentManager().findFragmentById(ViewIds.groupersContentFrame) instanceof ShiftDetailsFragment));
    }
}
