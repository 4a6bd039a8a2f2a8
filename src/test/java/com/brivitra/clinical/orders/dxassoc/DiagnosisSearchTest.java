/*
 * End-to-end Robolectric tests of picking a diagnosis for an order, run against a stub server
 * loaded with the dxpick fixtures. Robolectric does not launch started activities, so each hop is
 * done by hand: next builds the screen the current one started for a result and records its intent
 * in lastStarted, and back waits for that screen to finish and feeds its result code and intent to
 * the caller under that same intent. The first test walks card, association page, search,
 * calculator and back again; the second drives the search screen alone. Request bodies are read
 * from the server log after the server stops.
 */
package com.brivitra.clinical.orders.dxassoc;

import static com.brivitra.clinical.orders.OrderSessionTest.body;
import static com.brivitra.clinical.orders.OrderSessionTest.waitFor;
import static com.brivitra.clinical.orders.OrderSessionTest.waitForStartedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderSessionTest;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.OrdersActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.server.StubServer;

/** Job 5 from the review: an order card's diagnoses open their association; the order's page searches for another
 * diagnosis, one needing the calculator is resolved there by its modifiers, and it comes back associated with the order, is filed when
 * the association closes and shows on the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DiagnosisSearchTest {
    @Test
    public void aDiagnosisSearchedFromTheOrderCardIsResolvedAssociatedAndFiled() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxpick").toURI()), 0).start();
        OrdersActivity orders = OrderSessionTest.openOrders(server, "{\"capabilities\":[\"DX_ASSOCIATION\"]}").get();
        // Matched by id, visibility and exact prompt text, so only the card whose order still
        // needs a diagnosis is clicked.
        View diagnoses = waitFor(orders, v -> v.getId() == OrderViewIds.order_item_diagnoses && v.isShown()
                && "Diagnosis required: tap to associate".contentEquals(((TextView) v).getText()));
        assertNotNull("the card says the order needs a diagnosis", diagnoses);
        diagnoses.performClick();

        // The click only records a start for result; next builds the association screen from that
        // recorded intent.
        DxAssocActivity association = (DxAssocActivity) next(orders);
        View search = waitFor(association, v -> v.getId() == OrderViewIds.page_search_diagnosis && v.isShown());
        assertNotNull("the order's page offers the diagnosis search", search);
        search.performClick();

        DxSelectActivity select = (DxSelectActivity) next(association);
        // The first shown EditText is taken as the query box, and the search runs through the
        // editor's search action rather than a button.
        EditText query = (EditText) waitFor(select, v -> v instanceof EditText && v.isShown());
        query.setText("otitis");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) waitFor(select, v -> v.getId() == OrderViewIds.results_list && v.isShown()
                && ((ListView) v).getAdapter() != null);
        results.performItemClick(null, 0, 0);   // Otitis media, which needs the calculator

        DxCalculatorActivity calculator = (DxCalculatorActivity) next(select);
        // Choosing Chronic must disable Left ear, which shows each choice narrows the remaining
        // modifiers to combinations the fixtures still have.
        modifier(calculator, "Chronic").performClick();
        assertFalse("no chronic otitis media of the left ear", modifier(calculator, "Left ear").isEnabled());
        // Acute with Right ear leaves one combination, so the calculator shows a single match to
        // click.
        modifier(calculator, "Acute").performClick();
        modifier(calculator, "Right ear").performClick();
        View match = waitFor(calculator, v -> v.getId() == OrderViewIds.calculator_match && v.isShown());
        assertEquals("Acute otitis media, right ear", ((TextView) match).getText().toString());
        match.performClick();
        // Results travel back one screen at a time, innermost first: calculator to search, then
        // search to the association page.
        back(select, calculator);
        back(association, select);

        // Leaving the association page is what files it and finishes it with the association as
        // its result.
        association.onBackPressed();
        back(orders, association);
        // The card text must change to the resolved name, which proves the association result
        // reached the orders screen.
        assertNotNull("the card shows the diagnosis", waitFor(orders, v -> v.getId() == OrderViewIds.order_item_diagnoses
                && "Acute otitis media, right ear".contentEquals(((TextView) v).getText())));
        server.stop();
        String filed = body(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        // The filed request must carry D71, the diagnosis the calculator resolved, both as its
        // unique ID and as the order's association, while the calculator request was made for D7,
        // the diagnosis picked in the search.
        assertTrue(filed, filed.contains("\"UniqueID\":\"D71\"") && filed.contains("\"Associations\":[\"D71\"]"));
        assertTrue(body(server, "Epic.Mobile.Clinical.Diagnosis.CalculateDx").contains("\"DiagnosisID\":\"D7\""));
    }

    /** A searched diagnosis the encounter already has comes back as the encounter's own (its unique ID kept). */
    @Test
    public void aSearchedDiagnosisTheEncounterHasIsReturnedAsItsOwn() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxpick").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        ArrayList<EncounterDiagnosis> encounter = new ArrayList<>();
        // UPPER_CAMEL_CASE maps the capitalized JSON keys onto the model's fields, giving an
        // encounter diagnosis with ID D9 and unique ID U9.
        encounter.add(new com.google.gson.GsonBuilder().setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson("{\"DiagnosisID\":\"D9\",\"Name\":\"Otalgia\",\"UniqueID\":\"U9\"}", EncounterDiagnosis.class));
        // Started directly, with the encounter's diagnoses in the EncounterDiagnoses extra, so the
        // search can match a result against them.
        DxSelectActivity select = Robolectric.buildActivity(DxSelectActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), DxSelectActivity.class)
                .putExtra("Patient", new Patient("45 y", "Z100", "66000", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false))
                .putExtra("EncounterDAT", new Encounter("66000")).putExtra("EncounterDiagnoses", encounter)).setup().get();
        EditText query = (EditText) waitFor(select, v -> v instanceof EditText && v.isShown());
        query.setText("ot");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) waitFor(select, v -> v.getId() == OrderViewIds.results_list && v.isShown()
                && ((ListView) v).getAdapter() != null);
        // The row is expected to match the encounter's D9 entry, so the result must carry that
        // entry's unique ID U9 rather than a new one.
        results.performItemClick(null, 1, 1);   // Otalgia
        server.stop();

        // No calculator step comes in between: the pick itself finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("U9", DxSelectActivity.getResolvedDiagnosis(shadowOf(select).getResultIntent()).getUniqueID());
    }

    private static View modifier(Activity calculator, String name) throws Exception {
        // Modifiers are found by their CheckBox label, and that box's enabled state shows whether
        // the choice is still allowed.
        View found = waitFor(calculator, v -> v instanceof android.widget.CheckBox && name.contentEquals(((TextView) v).getText()));
        assertNotNull(name, found);
        return found;
    }

    /** Builds the activity the page started for a result. */
    private static Activity next(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = waitForStartedForResult(from);
        assertNotNull(from.getClass().getSimpleName() + " starts its next screen", started);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        // Gives the built screen a calling activity, as a real start for result would.
        shadowOf(activity).setCallingActivity(from.getComponentName());
        // Kept so back can pass the original request intent to receiveResult, which uses it to
        // match the result to the pending start.
        lastStarted.put(activity, started.intent);
        return activity;
    }

    /**
     * Maps each screen built by next to the intent that started it; back looks the finished screen
     * up here.
     */
    private static final java.util.Map<Activity, android.content.Intent> lastStarted = new java.util.HashMap<>();

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity finished) throws Exception {
        // At most 400 rounds, each a 5 ms sleep plus 50 ms of looper time, so about 2 seconds real
        // and 20 seconds of looper clock; if the screen never finishes, its current result is
        // handed back anyway.
        for (int i = 0; i < 400 && !finished.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(to).receiveResult(lastStarted.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
