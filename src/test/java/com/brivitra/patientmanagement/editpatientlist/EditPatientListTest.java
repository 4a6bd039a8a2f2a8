/*
 * An end-to-end Robolectric test of the add and remove patient screens against a StubServer. It
 * writes canned JSON replies for three services, one file per service named after it, into a temp
 * directory. It then signs the app in through a Connection and EpicApplicationContext. One
 * PatientListModel is shared by AddPatientActivity and RemovePatientsActivity. The add step has to
 * run first, because the remove step checks the model size and the server log entries that the add
 * step leaves behind.
 */
package com.brivitra.patientmanagement.editpatientlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/** The add activity adds a patient it found (SearchPatients, AddPatientToList) to the shown list; the remove activity removes the checked one (RemovePatientsFromList). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class EditPatientListTest {
    /**
     * Builds a list row with an empty DAT; only the ID and name matter to these checks.
     */
    private static PLPatient patient(String id, String name) {
        PLPatient patient = new PLPatient();
        patient.setID(id);
        patient.setDAT("");
        patient.setName(name);
        return patient;
    }

    /**
     * Polls up to 1000 rounds of 5 ms, so at least about 5 seconds. Each round idles the main
     * looper so posted callbacks run. On timeout it returns without failing, so a timeout shows up
     * as a failed assertion afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPatientFoundBySearchIsAddedAndACheckedOneRemovedOnTheServerAndInTheList() throws Exception {
        Path dir = Files.createTempDirectory("edit");
        // The search reply holds one patient, P9, which the add step picks.
        Files.write(dir.resolve("Epic.Mobile.PatientManager.SearchPatients.json"), "{\"Patients\":[{\"ID\":\"P9\",\"DAT\":\"\",\"Name\":\"New, Nia\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("Epic.Mobile.PatientManager.AddPatientToList.json"), "{\"Success\":true}".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("Epic.Mobile.PatientManager.RemovePatientsFromList.json"), "{\"Success\":true}".getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(dir, 0).start();
        // The cast selects the constructor overload that takes an EpicSettings.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        // The activities are built after this line, so the connection and settings are in place
        // when they start.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));

        // The model starts with two patients. The add step makes it 3, and the remove step brings
        // it back to 2.
        PatientListModel node = new PatientListModel("L1");
        node.setPatients(new PLPatient[]{patient("P1", "Able, Ann"), patient("P2", "Zane, Bo")});
        node.setTotalNumberOfItems(2);

        AddPatientActivity add = Robolectric.buildActivity(AddPatientActivity.class,
                AddPatientActivity.newIntent(EpicApplication.getInstance(), settings, node)).setup().get();
        // The content view's first child is the screen's root. The test reaches its views by
        // position: child 0 is the search text, child 1 the search button and child 2 the result
        // list. Reordering that layout breaks these lookups.
        ViewGroup root = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("new");
        root.getChildAt(1).performClick();
        ListView results = (ListView) root.getChildAt(2);
        // Search results arrive through the server, so the test waits until the adapter has a row.
        waitFor(() -> results.getAdapter().getCount() > 0);
        // Clicking the only result (P9) adds it. The activity then finishes with RESULT_OK and the
        // new ID as an extra.
        shadowOf(results).performItemClick(0);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("P9", shadowOf(add).getResultIntent().getStringExtra("NewlyAddedPatientID"));
        assertEquals(3, node.getPatients().size());

        RemovePatientsActivity remove = Robolectric.buildActivity(RemovePatientsActivity.class,
                RemovePatientsActivity.newIntent(EpicApplication.getInstance(), settings, node)).setup().get();
        ViewGroup root2 = (ViewGroup) ((ViewGroup) remove.findViewById(android.R.id.content)).getChildAt(0);
        // On the remove screen, child 0 is the checkable patient list and child 1 the button that
        // removes the checked rows.
        ListView rows = (ListView) root2.getChildAt(0);
        // The log check below shows that row 0 is P1.
        rows.setItemChecked(0, true);
        root2.getChildAt(1).performClick();
        waitFor(remove::isFinishing);
        assertEquals(2, node.getPatients().size());
        // Log entries are in request order: 0 is the search, 1 is the add of P9 and 2 is the
        // removal of P1. Element 1 of an entry holds the request text.
        assertTrue(server.getLog().get(1)[1].contains("\"PatientIDs\":[\"P9\"]"));
        assertTrue(server.getLog().get(2)[1].contains("\"PatientIDs\":[\"P1\"]"));
        server.stop();
    }
}
