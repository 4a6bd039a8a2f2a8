package com.brivitra.haiku.android.infrastructure.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The encounter media viewer opens its patient from the link and lists the encounter's media documents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class EncounterBasedMediaViewerActivityTest {
    @Test
    public void theEncountersMediaAreListedOnceThePatientIsOpen() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/solberen/media").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncounterBasedMediaViewerActivity.class)
                .setData(OpenPatientUriParser.buildUri(null, "Z100", "D1", OpenPatientSource.Unspecified, null))
                .putExtra("eptID", "Z100").putExtra("eptDAT", "D1");
        EncounterBasedMediaViewerActivity activity = Robolectric.buildActivity(EncounterBasedMediaViewerActivity.class, intent).setup().get();
        ListView media = null;
        for (int i = 0; i < 1000 && (media == null || media.getAdapter().getCount() < 2); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            media = activity.findViewById(R.id.mediaList);
        }
        server.stop();

        assertEquals("Wound, left heel\nWound photo\n12/14/2026", media.getAdapter().getItem(0));
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("LoadEncounterMedia") && r[1].contains("\"EncounterDAT\":\"D1\"")));
    }
}
