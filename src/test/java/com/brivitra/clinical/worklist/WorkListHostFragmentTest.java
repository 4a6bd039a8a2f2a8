package com.brivitra.clinical.worklist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.clinical.brain.BrainFragment2Test;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/** The worklist (drawer entry "tasklist") lists the patient's tasks from the server, and a task's skip button files it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class WorkListHostFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWorklistShowsATaskAndSkipsIt() throws Exception {
        // The task is due in half an hour, inside the list's window: "@SOON@" becomes that instant.
        Path data = folder.getRoot().toPath();
        String soon = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 1800000L));
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource("/pages/worklist").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8").replace("@SOON@", soon).getBytes("UTF-8"));
            }
        }
        StubServer server = new StubServer(data, 0).start();
        RoverPatientActivity activity = BrainFragment2Test.openPage(server, HaikuSecurityPoint.Worklist, MenuEntry.Worklist);

        assertNotNull(BrainFragment2Test.waitForText(activity, "Ambulate patient"));
        BrainFragment2Test.waitForText(activity, "worklistHintCaption").performClick();
        String skip = null;
        for (int i = 0; i < 1000 && skip == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] request : server.getLog()) {
                if (request[0].endsWith("TaskList.CompTask")) {
                    skip = request[1];
                }
            }
        }
        server.stop();

        assertTrue(skip, skip.contains("\"TaskID\":\"T10\"") && skip.contains("\"Skipped\":true") && skip.contains("\"EptID\":\"Z100\""));
    }
}
