/*
 * The MAR's pre-save check: the server's reply (through the server stand-in) brings the alerts to
 * show before the save, each with its kind (hard or soft stop) and a severity the dialog shows as
 * the MAR's alert severity.
 */
package com.brivitra.clinical.mar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.clinical.model.AlertTemplate;
import com.brivitra.clinical.model.AlertTemplateType;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

/**
 * The test is its own CallContext: the command collection built from it routes the reply for NAME
 * to the annotated checked method, which records the command.
 */
@RunWith(RobolectricTestRunner.class)
public class PreSaveCheckTest implements CallContext {
    /**
     * The full command name; it names both the reply file the server serves and the service the
     * reply is routed to.
     */
    private static final String NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.PreSaveCheck";
    private StubServer server;
    /**
     * Filled by checked. The test polls this list, so an empty list means no reply has been
     * delivered yet.
     */
    private final List<Command<PreSaveCheck.Request, PreSaveCheck.Response>> checks = new ArrayList<>();

    @Override
    public CommandCollection getCommandCollection() {
        // A new collection on each call, wrapping this test so its @ServiceName method receives
        // replies.
        return new CommandCollection(this);
    }

    @ServiceName(name = NAME)
    private void checked(Command<PreSaveCheck.Request, PreSaveCheck.Response> command) {
        checks.add(command);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServersAlertsComeBackWithKindAndSeverity() throws Exception {
        // Finds the reply file by its full name and serves that file's whole folder.
        Path data = Paths.get(getClass().getResource("/mar/" + NAME + ".json").toURI()).getParent();
        server = new StubServer(data, 0).start();
        Connection connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        // The session token is the only thing set on the settings before connecting.
        settings.setSessionToken("token");
        connection.connect(settings);

        // Apart from "nurse", every argument is false, null or empty, and this test receives the
        // reply.
        PreSaveCheck.sendPreSaveCheck(connection, false, false, null, null, "nurse", null, null, null, null,
                Collections.emptyList(), Collections.emptyMap(), Collections.emptyList(), this);
        // Up to 400 rounds of a 5 ms sleep plus a main looper drain, about 2 s, which is where the
        // reply reaches checked.
        for (int i = 0; i < 400 && checks.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one reply arrives, and it carries no error.
        assertEquals(1, checks.size());
        assertFalse(checks.get(0).hasError());
        List<AlertTemplate> alerts = checks.get(0).getResponse().getAlerts();
        assertEquals(2, alerts.size());
        assertEquals(AlertTemplateType.SoftStopYesNo, alerts.get(0).getType());
        assertEquals("Duplicate dose", alerts.get(0).getTitle());
        // fromAlertTemplateSeverity maps the template's severity onto the MAR's scale: the first
        // alert's to VeryImportant, the second's to Critical, and null to NotSpecified.
        assertEquals(AlertSeverity.VeryImportant, AlertSeverity.fromAlertTemplateSeverity(alerts.get(0).getSeverity()));
        assertEquals(AlertTemplateType.HardStopOk, alerts.get(1).getType());
        assertEquals(AlertSeverity.Critical, AlertSeverity.fromAlertTemplateSeverity(alerts.get(1).getSeverity()));
        assertEquals(AlertSeverity.NotSpecified, AlertSeverity.fromAlertTemplateSeverity(null));
    }
}
