/*
 * Tests two server-backed pickers: a record search dialog built on GoalViewHolder and
 * CategoryDialogFragment. A StubServer answers each command from a JSON file in a temporary
 * folder, where the file name is the full command name. setUp and tearDown start and stop a new
 * server for every test. connect installs a signed-in Connection in the application singleton, and
 * each test writes its reply file before connecting and showing its dialog. RecyclerViews are
 * measured and laid out by hand so that their rows exist and can be clicked.
 */
package com.brivitra.haiku.android.infrastructure.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.Record;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.text.DateTimeResultParser;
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

/**
 * The record search dialog searches the server for the submitted text and hands on the chosen row;
 * the category picker loads its categories from the server and hands the checked ones to its target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class GoalViewHolderTest {
    /**
     * Fixes the hint and the search type, and records the chosen record so the test can assert on
     * it.
     */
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
            // Calls the base handling first, then keeps the record.
            super.onRecordSelected(record);
            chosen = record;
        }
    }

    /**
     * Stands in as the picker's target fragment and captures the request code and the
     * SELECTED_ITEMS list that come back through onActivityResult.
     */
    public static class Target extends Fragment {
        int requestCode;
        ArrayList<GenericCategory> chosen;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            // This is an unchecked cast of the serializable extra, so it only works if the picker
            // sends an ArrayList of GenericCategory.
            chosen = (ArrayList<GenericCategory>) DateTimeResultParser.getExtras(data).getSerializable("SELECTED_ITEMS");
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

    private FragmentActivity connect() throws Exception {
        // The settings get a session token before connect and are installed together with the
        // connection, so the code under test can find both through the application singleton.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return activity;
    }

    @Test
    public void submittedTextIsSearchedOnTheServerAndTheChosenRowHandedOn() throws Exception {
        // Two records with Total 2. The search must show both rows before the loop below stops
        // waiting.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.SearchRecords.json"),
                "{\"Records\":[{\"RecordID\":\"P1\",\"DisplayName\":\"Ward 3\"},{\"RecordID\":\"P2\",\"DisplayName\":\"Ward 4\"}],\"Total\":2}"
                        .getBytes(StandardCharsets.UTF_8));
        FragmentActivity activity = connect();
        PrinterSearch dialog = new PrinterSearch();
        dialog.setArguments(GoalViewHolder.createArguments(new ArrayList<Record>(), false, true, false));
        dialog.show(activity.getSupportFragmentManager(), "search");
        shadowOf(Looper.getMainLooper()).idle();

        EditText search = dialog.getDialog().findViewById(R.id.search_text);
        search.setText("ward");
        // IME_ACTION_SEARCH acts like the keyboard's search key, which submits the typed text.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 1000 && dialog.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, dialog.getAdapter().getItemCount());
        // Reads entry 0, so the search has to be the first request the dialog sends.
        assertTrue(server.getLog().get(0)[1].contains("\"SearchTerm\":\"ward\""));
        // The rows list is taken as the third child of the search field's parent, so this depends
        // on the dialog's layout order.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) search.getParent()).getChildAt(2);
        // A detached RecyclerView creates no item views until it is measured and laid out. Without
        // these two calls, getChildAt would return null. A measure spec of 0 is UNSPECIFIED.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Row index 1 is the second record, P2.
        rows.getChildAt(1).performClick();
        assertEquals("P2", dialog.chosen.getRecordID());
    }

    @Test
    public void loadedCategoriesAreCheckedAndTheSelectionReturned() throws Exception {
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.SearchCategories.json"),
                "{\"Categories\":[{\"Value\":\"1\",\"Title\":\"Blood\"},{\"Value\":\"2\",\"Title\":\"Urine\"}]}"
                        .getBytes(StandardCharsets.UTF_8));
        FragmentActivity activity = connect();
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        // The first two arguments must reach the request as INI "LLB" and ITEM "100".
        CategoryDialogFragment dialog = CategoryDialogFragment.newInstance("LLB", "100", "Types", null, true);
        // The request code 7 is sent back to the target's onActivityResult.
        dialog.setTargetFragment(target, 7);
        dialog.show(activity.getSupportFragmentManager(), "categories");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && dialog.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, dialog.getAdapter().getItemCount());
        // Uses the last logged request because the categories load is the one that matters here.
        String request = server.getLog().get(server.getLog().size() - 1)[1];
        assertTrue(request, request.contains("\"INI\":\"LLB\"") && request.contains("\"ITEM\":\"100\""));
        RecyclerView rows = dialog.getDialog().findViewById(R.id.recyclerViewId);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Checking the second row and then pressing the positive button must return only that
        // category, Urine.
        rows.getChildAt(1).performClick();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, target.requestCode);
        assertEquals(1, target.chosen.size());
        assertEquals("Urine", target.chosen.get(0).getTitle());
    }
}
