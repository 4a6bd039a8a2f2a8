/*
 * Pending and saving a session's cart through SaveAdmins against the server stand-in: one command
 * a session at a time, admins marked with their pending type, the response's save information
 * read back; a session holding admins or a running save refuses to close or start activities; and
 * an Or-linked order's linked meds are the session's meds of its linked orders.
 */
package com.brivitra.clinical.model.mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.serialization.TransportNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * Robolectric supplies the main Looper that command callbacks are posted to, and the application
 * context that handleClose needs.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAdminsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Connection connection;
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty cart and no
     * running save.
     */
    private final MARSession session = new MARSession(null);
    private final Owner owner = new Owner();

    /**
     * Collects each finished SaveAdmins command; awaitFinished counts these entries to know when
     * replies have arrived.
     */
    private static final class Owner implements InvocableObject {
        final List<Command<SaveAdmins.Request, SaveAdmins.Response>> finished = new ArrayList<>();
    }

    /**
     * Passed to pendCart. didFinish gets the owner back together with the completed command and
     * records that command on the owner.
     */
    private final ServiceCallback<SaveAdmins.Request, SaveAdmins.Response, Owner> callback =
            new ServiceCallback<SaveAdmins.Request, SaveAdmins.Response, Owner>() {
                @Override
                public void didFinish(Owner o, Command<SaveAdmins.Request, SaveAdmins.Response> command) {
                    o.finished.add(command);
                }
            };

    @Before
    public void setUp() throws Exception {
        Files.write(folder.getRoot().toPath().resolve(SaveAdmins.SERVICE_NAME + ".json"),
                "{\"Information\":{\"O1\":{\"OrderID\":\"O1\",\"LastUpdate\":\"U2\",\"LastVerify\":\"V2\"}}}"
                        .getBytes(StandardCharsets.UTF_8));
        // The URL is read from the started server instead of being fixed, and that URL is what the
        // connection uses.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
        connection = new Connection(new URL(server.getUrl()));
        EpicSettings settings = new EpicSettings(null);
        settings.setSessionToken("token");
        // The session token is set before connecting, so commands sent through this connection
        // carry a signed-in session.
        connection.connect(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Admin admin(String orderID) {
        Admin admin = new Admin();
        admin.setOrderID(orderID);
        return admin;
    }

    /**
     * Polls up to 400 times, 5 ms apart, idling the main Looper each round so posted callbacks
     * run. It then asserts the exact count, so an extra finished command fails the test too.
     */
    private void awaitFinished(int count) throws InterruptedException {
        for (int i = 0; i < 400 && owner.finished.size() < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, owner.finished.size());
    }

    @Test
    public void pendingSendsTheCartOnceUntilTheCommandFinishes() throws Exception {
        assertFalse(SaveAdmins.pendCart(connection, session, PendingType.RoverBackground, null, owner, callback));

        session.getCart().replaceAllWithAdmins(List.of(admin("O1"), admin("O2")));
        assertTrue(SaveAdmins.pendCart(connection, session, PendingType.TimeOut, null, owner, callback));
        // A second pend is refused while the first command is still running, so a session sends
        // one command at a time.
        assertFalse(SaveAdmins.pendCart(connection, session, PendingType.RoverBackground, null, owner, callback));
        // Every admin in the cart takes the pending type of the accepted call (TimeOut), not that
        // of the refused one.
        for (Admin admin : session.getCart().getAdmins().values()) {
            assertEquals(PendingType.TimeOut, admin.getPendingType());
        }

        awaitFinished(1);
        // Only one request reached the server, so both refused calls sent nothing. Element 0 of a
        // log entry is the service name.
        assertEquals(1, server.getLog().size());
        assertEquals(SaveAdmins.SERVICE_NAME, server.getLog().get(0)[0]);
        SaveAdminsInformation information = owner.finished.get(0).getResponse().getInformation().get("O1");
        assertEquals("U2", information.getLastUpdate());
        assertEquals("V2", information.getLastVerify());

        // commandFinished clears the session's running save; without this call, the next pendCart
        // would still be refused.
        SaveAdmins.commandFinished(session);
        // The cart still holds its admins after the save, so pending again sends a second request.
        assertTrue(SaveAdmins.pendCart(connection, session, PendingType.RoverBackground, null, owner, callback));
        awaitFinished(2);
        assertEquals(2, server.getLog().size());
    }

    @Test
    public void aSessionWithAdminsOrARunningSaveHoldsThePatient() {
        // With nothing in the cart and no save running, handleClose returns null and activities
        // may start.
        assertNull(session.handleClose(RuntimeEnvironment.getApplication()));
        assertTrue(session.canStartActivity(null));

        session.getCart().replaceAllWithAdmins(List.of(admin("O1")));
        // Once the cart holds an admin, handleClose returns a result whose canClose is false.
        assertFalse(session.handleClose(RuntimeEnvironment.getApplication()).canClose);

        // saveCart marks the cart's admins RoverPresave, and while that save runs the session
        // refuses to start activities.
        assertTrue(SaveAdmins.saveCart(connection, session, null, owner));
        assertEquals(PendingType.RoverPresave, session.getCart().getAdmins().get("O1").getPendingType());
        assertFalse(session.canStartActivity(null));
    }

    @Test
    public void onlyAnOrLinkedOrderHasLinkedMedsAndOnlyThoseTheSessionHolds() {
        // LinkedHashMap keeps the order A, B, C, which is the order the session receives them in.
        Map<String, Medication> meds = new LinkedHashMap<>();
        // A and B are Or-linked to each other; A also lists X, which the session never holds. C is
        // And-linked and lists A.
        for (String json : new String[]{
                "{\"OrderID\":\"A\",\"LinkedOrderType\":\"Or\",\"LinkedOrders\":[\"A\",\"B\",\"X\"]}",
                "{\"OrderID\":\"B\",\"LinkedOrderType\":\"Or\",\"LinkedOrders\":[\"A\",\"B\"]}",
                "{\"OrderID\":\"C\",\"LinkedOrderType\":\"And\",\"LinkedOrders\":[\"C\",\"A\"]}"}) {
            // The transport Gson maps these JSON keys onto Medication fields, the same way server
            // replies are read.
            Medication med = TransportNames.getGson().fromJson(json, Medication.class);
            meds.put(med.getOrderID(), med);
        }
        session.addMeds(meds);

        // A's linked meds are A itself and B, in the order listed. X is left out because the
        // session has no med X.
        List<Medication> linked = meds.get("A").getOrLinkedMeds(session);
        assertEquals(2, linked.size());
        assertEquals("A", linked.get(0).getOrderID());
        assertEquals("B", linked.get(1).getOrderID());
        // C lists A as a linked order, but an And link gives no Or-linked meds at all.
        assertTrue(meds.get("C").getOrLinkedMeds(session).isEmpty());
    }
}
