package com.brivitra.patientmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/** A scanned wristband is looked up on the server (PatientLookup) and the patient's link is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PatientBarcodeScanFragmentTest {
    public static class Parent extends Fragment implements PatientBarcodeScanFragment.Host {
        @Override
        public Fragment getFragment() {
            return this;
        }

        @Override
        public MenuEntry getMenuEntry() {
            return null;
        }

        @Override
        public boolean isScanEnabled() {
            return true;
        }
    }

    @Test
    public void aScannedWristbandOpensThePatientsLink() throws Exception {
        Path dir = Files.createTempDirectory("scan");
        Files.write(dir.resolve(com.brivitra.patientmanagement.patientlist.PatientLookup.COMMAND_NAME + ".json"),
                "{\"Patient\":{\"ID\":\"P7\",\"DAT\":\"\",\"Name\":\"Able, Ann\"},\"EncounterDAT\":\"E70\"}".getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(dir, 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        Application app = RuntimeEnvironment.getApplication();
        BarcodeReader.setContext(app);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Parent parent = new Parent();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        PatientBarcodeScanFragment scanner = PatientBarcodeScanFragment.attachTo(parent);
        shadowOf(Looper.getMainLooper()).idle();
        scanner.startBarcodeReceiving();
        app.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "WB-0007"));

        Intent opened = null;
        for (int i = 0; i < 1000 && opened == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("P7", OpenPatientUriParser.getPatientId(opened.getData()));
        assertEquals("E70", OpenPatientUriParser.parsePatientIds(opened.getData()).second);
        assertEquals(OpenPatientSource.Barcoding, OpenPatientUriParser.parseOpenPatientSource(opened.getData(), null));
        assertTrue(server.getLog().get(0)[1].contains("WB-0007"));
        server.stop();
    }
}
