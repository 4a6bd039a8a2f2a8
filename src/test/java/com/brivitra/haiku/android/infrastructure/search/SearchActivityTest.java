/*
 * Shows that SearchActivity recovers from a failed search through the retry action of its
 * snackbar. The server folder starts empty, so the first search finds no reply and fails. Once the
 * failure is visible, the test writes the reply file, clicks the retry action and waits for two
 * rows. waitFor advances the looper clock so that delayed work can run.
 */
package com.brivitra.haiku.android.infrastructure.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import stubs.server.StubServer;

/** A failed record search offers a retry, and the retry lists what the server then finds. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Supplies fixed values for each hook. A selected record is ignored because the test only
     * checks the list.
     */
    public static class Search extends SearchActivity {
        @NonNull @Override protected SubtitleStyle getSubtitleStyle() { return SubtitleStyle.ShowRecordIdAsSubtitle; }
        @NonNull @Override protected String getSearchHint() { return "hint"; }
        @NonNull @Override protected String getEmptyText() { return "none"; }
        @NonNull @Override protected ProblemRequest getSearchContext() { return ProblemRequest.PrinterSelection; }
        @Override protected HashMap<String, String> getSearchParams() { return null; }
        @Override protected void onRecordSelected(@NonNull Record selectedRecord) { }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round advances the paused main looper by 100 ms so that delayed posts run, such as a
     * typing delay or a snackbar. It gives up silently after 1000 rounds and leaves the failure to
     * the assertions that follow.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aFailedSearchOffersARetryThatListsTheRecords() throws Exception {
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        // The settings carry a session timeout and an empty ServerInfo, and the same settings
        // object is later passed to startSessionTimeout.
        settings.setSessionTimeout(600);
        settings.setServerInfo(new ServerInfo());
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        Search activity = Robolectric.buildActivity(Search.class).setup().get();

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("ward");
        // Typing starts a search while no reply file exists, so it fails and the snackbar's action
        // appears.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // The reply is written only after the failure has been seen, so only the retry can find
        // records.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.SearchRecords.json"),
                "{\"Records\":[{\"RecordID\":\"P1\",\"DisplayName\":\"Ward 3\"},{\"RecordID\":\"P2\",\"DisplayName\":\"Ward 4\"}],\"Total\":2}"
                        .getBytes(StandardCharsets.UTF_8));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        RecyclerView results = activity.findViewById(R.id.searchResultsList);
        waitFor(() -> results.getAdapter().getItemCount() == 2);

        assertEquals(2, results.getAdapter().getItemCount());
        // Exactly two requests are expected, the failed search and the retry. One more search
        // caused by typing would make the count three.
        assertEquals(2, server.getLog().size());
    }
}
