/*
 * The MAR load: a LoadMAR reply from the server stand-in goes into the session (its lists and tabs,
 * its orders with their admins, its settings), and the rules the MAR's rows and alerts read from it
 * hold: an admin's requirement state follows the fields still missing, the route's requirements
 * and the documented action; the actions an alert offers follow the given/not-given flags and are
 * left out when they would need a reason the alert does not have.
 */
package com.brivitra.clinical.model.mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceName;
import com.brivitra.model.CategoryValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MarLoadTest {
    private StubServer server;
    private final MARSession session = new MARSession(null);
    private final List<Command<LoadMAR.Request, LoadMAR.Response>> loads = new ArrayList<>();

    @ServiceName(name = LoadMAR.SERVICE_NAME)
    private void loaded(Command<LoadMAR.Request, LoadMAR.Response> command) {
        loads.add(command);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLoadFillsTheSessionAndItsRulesReadIt() throws Exception {
        Path data = Paths.get(getClass().getResource("/mar/" + LoadMAR.SERVICE_NAME + ".json").toURI()).getParent();
        server = new StubServer(data, 0).start();
        Connection connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("token");
        connection.connect(settings);

        LoadMAR.loadMAR(connection, null, false, true, this);
        for (int i = 0; i < 400 && loads.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, loads.size());
        assertFalse(loads.get(0).hasError());
        session.parseLoadMARResponse(loads.get(0).getResponse());

        assertEquals("Z1001", session.getMarState().getEptID());
        assertEquals(2, session.getMarView().getLists().size());
        MedList due = session.getMarView().getLists().get(0);
        assertEquals("Due", due.getTab().getAbbreviation());
        assertTrue(due.getTab().getContainsOverdueMeds());
        assertEquals(1, due.getTotalItems());
        due.updateLocalizedStrings(null, session);
        assertEquals("Scheduled", due.getSections().get(0).getHeaderText());
        assertEquals(300, session.getPatientSettings().getInterruptionDuration());

        Medication cefazolin = session.getMeds().get("O1");
        assertEquals("Every 8 hours", cefazolin.frequencyDisplayText());
        Admin admin = cefazolin.getAdmins().get(due.getSections().get(0).getItems().get(0).getAdminTime());
        assertNotNull(admin);
        assertSame(cefazolin, admin.getMedication());

        // No action and no dose yet: required fields are missing.
        MarRequirementSettings oral = new MarRequirementSettings(session, new CategoryValue("Oral", "PO"));
        assertEquals(DataRequirement.Required, admin.getRequirementState(oral));
        Action given = session.getPatientSettings().getActions().get("G");
        admin.setAction(given);
        admin.setDose(new CategoryMeasurable("1", new CategoryValue("g", "g")));
        assertEquals(DataRequirement.Recommended, admin.getRequirementState(oral));
        // The IV route asks for the site.
        assertEquals(DataRequirement.Required, admin.getRequirementState(new MarRequirementSettings(session, new CategoryValue("Intravenous", "IV"))));
        // A held dose asks for nothing more than its action.
        admin.setAction(session.getPatientSettings().getActions().get("H"));
        admin.setDose(null);
        assertEquals(DataRequirement.None, admin.getRequirementState(oral));

        List<CategoryValue> reasons = new ArrayList<>();
        assertEquals(List.of(given), session.setupActionsList(admin, null, true, false));
        // Without reasons only the held action (excluded from this alert's reasons) is left.
        assertEquals(List.of(session.getPatientSettings().getActions().get("H")),
                session.setupActionsList(admin, reasons, true, true, AlertType.PatientNotScanned));
        reasons.add(new CategoryValue("Scanner broken", "1"));
        assertEquals(2, session.setupActionsList(admin, reasons, true, true, AlertType.PatientNotScanned).size());
    }
}
