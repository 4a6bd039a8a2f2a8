/*
 * Runs a report command link through CommandProvider with an anonymous host and captures the
 * activity start that Robolectric records. It then builds that activity from the captured intent
 * and waits for its media list. The stub server answers from the /solberen/media test resource
 * folder, and OpenPatientTest.signIn connects to it first.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** A report's media link opens the encounter media viewer for the page's patient, which lists the encounter's media documents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class EncounterBasedMediaViewerActivityTest {
    @Test
    public void theEncountersMediaAreListedOnceThePatientIsOpen() throws Exception {
        // getResource returns null when the folder is not on the test classpath, and toURI then
        // throws NullPointerException.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/solberen/media").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The link carries the encounter ID E7 and DAT D1, and the host supplies patient Z100 and
        // a plain Activity as the page. Both the fragment host and the settings are null.
        CommandProvider.runLink("ecmd:?EpicCommmand=wbsMediaLink&eptID=E7&eptDAT=D1", new CommandProviderHost() {
            public Object getFragmentHost() { return null; }
            public EpicSettings getEpicSettings() { return null; }
            public String getPatientID() { return "Z100"; }
            public String getEncounterDAT() { return "D1"; }
            public Activity getActivity() { return page; }
        });
        // The viewer is started from the page, and the shadow application records that start;
        // getNextStartedActivity removes the intent from the queue and returns it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EncounterBasedMediaViewerActivity.class.getName(), intent.getComponent().getClassName());
        EncounterBasedMediaViewerActivity activity = Robolectric.buildActivity(EncounterBasedMediaViewerActivity.class, intent).setup().get();
        ListView media = null;
        // Short-circuiting keeps getAdapter from being called while the list is still missing. The
        // loop ends once at least two rows are present or after about 5 seconds.
        for (int i = 0; i < 1000 && (media == null || media.getAdapter().getCount() < 2); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            media = activity.findViewById(R.id.mediaList);
        }
        server.stop();

        // Each adapter item is a single string with newline-separated lines.
        assertEquals("Wound, left heel\nWound photo\n12/14/2026", media.getAdapter().getItem(0));
        // Each log entry holds the command path at index 0 and the request body at index 1. The
        // encounter ID and DAT from the link must reach the LoadEncounterMedia request.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("LoadEncounterMedia") && r[1].contains("\"EncounterID\":\"E7\",\"EncounterDAT\":\"D1\"")));
    }
}
