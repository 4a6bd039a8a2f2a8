/*
 * Tests PrinterLookupFragment.show under a Parent fragment against a StubServer. The server's
 * reply directory is a per-test TemporaryFolder; setUp starts the server before each test and
 * tearDown stops it afterwards. lookUp signs in, starts the lookup and waits until Parent records
 * an outcome. A test writes the reply file before calling lookUp, or writes none to reach the
 * failure path.
 */
package com.brivitra.rover.printerselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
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

import stubs.server.StubServer;

/** A scanned printer id is looked up on the server (PrinterLookup) and the parent hears the printer, or the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PrinterLookupFragmentTest {
    public static class Parent extends Fragment implements PrinterLookupFragment.PrinterLookupCallback {
        /**
         * Null until a callback runs. It then holds the printer's ID and name joined by a space,
         * or "failed".
         */
        String outcome;

        @Override
        public void onPrinterChosen(LabRecord printer) {
            outcome = printer.getID() + " " + printer.getName();
        }

        @Override
        public void onPrinterLookupFailed() {
            outcome = "failed";
        }
    }

    /**
     * The service name; the stub's reply for it is the file NAME plus ".json".
     */
    private static final String NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Printing.PrinterLookup";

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

    private Parent lookUp(String printerId) throws Exception {
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Parent parent = new Parent();
        // Parent is added without a container, so it has no view and only receives the callbacks.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        PrinterLookupFragment.show(parent, printerId);
        // Waits up to 1000 rounds of 5 ms for either callback, idling the main looper so the reply
        // handler runs.
        for (int i = 0; i < 1000 && parent.outcome == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return parent;
    }

    @Test
    public void theServersPrinterIsHandedToTheParent() throws Exception {
        Files.write(folder.getRoot().toPath().resolve(NAME + ".json"),
                "{\"Printer\":{\"ID\":\"P12\",\"Name\":\"Ward 3 labels\"}}".getBytes(StandardCharsets.UTF_8));

        Parent parent = lookUp("P12");

        assertEquals("P12 Ward 3 labels", parent.outcome);
        // The request wraps the scanned ID as PrinterID inside LabPrinterLookupRequest.
        assertTrue(server.getLog().get(0)[1].contains("\"LabPrinterLookupRequest\":{\"PrinterID\":\"P12\"}"));
    }

    @Test
    public void aServerErrorReportsTheLookupFailed() throws Exception {
        // No reply file is written for the service, so no printer comes back and Parent hears
        // onPrinterLookupFailed.
        assertEquals("failed", lookUp("P99").outcome);
    }
}
