package com.brivitra.haiku.android.infrastructure.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.StubServer;

/** The record search dialog searches the server for the submitted text and hands on the chosen row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class GoalViewHolderTest {
    public static class PrinterSearch extends GoalViewHolder<Record> {
        Record chosen;

        @Override
        protected String getHintText() {
            return "hint";
        }

        @Override
        protected ProblemRequest getSearchType() {
            return ProblemRequest.PrinterSelection;
        }

        @Override
        public void onRecordSelected(Record record) {
            super.onRecordSelected(record);
            chosen = record;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot().toPath(), 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void submittedTextIsSearchedOnTheServerAndTheChosenRowHandedOn() throws Exception {
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.SearchRecords.json"),
                "{\"Records\":[{\"RecordID\":\"P1\",\"DisplayName\":\"Ward 3\"},{\"RecordID\":\"P2\",\"DisplayName\":\"Ward 4\"}],\"Total\":2}"
                        .getBytes(StandardCharsets.UTF_8));
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrinterSearch dialog = new PrinterSearch();
        dialog.setArguments(GoalViewHolder.createArguments(new ArrayList<Record>(), false, true, false));
        dialog.show(activity.getSupportFragmentManager(), "search");
        shadowOf(Looper.getMainLooper()).idle();

        EditText search = dialog.getDialog().findViewById(R.id.search_text);
        search.setText("ward");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 1000 && dialog.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, dialog.getAdapter().getItemCount());
        assertTrue(server.getLog().get(0)[1].contains("\"SearchTerm\":\"ward\""));
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) search.getParent()).getChildAt(2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).performClick();
        assertEquals("P2", dialog.chosen.getRecordID());
    }
}
