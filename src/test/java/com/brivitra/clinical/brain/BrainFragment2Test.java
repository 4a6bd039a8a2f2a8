package com.brivitra.clinical.brain;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/** The patient's schedule (drawer entry "brain") lays out the server's tasks by hour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BrainFragment2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /** The test data's tasks fall in the current hour (the schedule shows the current day): "@HOUR@" becomes it. */
    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath();
        String hour = new SimpleDateFormat("yyyy-MM-dd'T'HH").format(new Date());
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource("/pages/brain").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8").replace("@HOUR@", hour).getBytes("UTF-8"));
            }
        }
        server = new StubServer(data, 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theScheduleShowsThePatientsTasksOfTheHour() throws Exception {
        RoverPatientActivity activity = openSchedule(server);

        assertNotNull(waitForText(activity, "Check vital signs"));
        assertNotNull(waitForText(activity, "Turn patient"));
    }

    /** Signs in with the timeline's security point, opens the patient and its "brain" page. */
    static RoverPatientActivity openSchedule(StubServer server) throws Exception {
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setAccessibility(HaikuSecurityPoint.Brain, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().visible().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.Brain), false, null).dispatch(activity);
        return activity;
    }

    /** Lets the app and the server stand-in work until a view shows the text (or about five seconds pass). */
    static View waitForText(RoverPatientActivity activity, String text) throws Exception {
        View found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(activity.getWindow().getDecorView(), text);
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
