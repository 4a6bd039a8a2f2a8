package com.brivitra.clinical.lab.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import stubs.server.StubServer;

/** The specimen collection page loads the patient's printed specimens; a scanned label and then the wristband the patient-scan alert asks for collect the specimen, and the collection is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CollectionFragmentTest {
    @Test
    public void aScannedLabelAndWristbandCollectTheSpecimenAndSaveIt() throws Exception {
        Path data = Files.createTempDirectory("lab-collection");
        try (Stream<Path> files = Files.list(Paths.get(getClass().getResource("/lab/collection").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName().toString()));
        }
        StubServer server = new StubServer(data, 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\",\"ROVER_BEAKER_FILE_PATIENT_SCAN_ALT\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.SpecimenCollection), false, null).dispatch(activity);
        waitFor(server, "Lab.LoadCollectionInitial");

        scan(activity, "LBL-S1");
        waitFor(server, "Epic.Mobile.Lab.ResolveBarcode");
        // The label resolves to the specimen; its collection waits for the patient's wristband.
        Files.write(data.resolve("Epic.Mobile.Lab.ResolveBarcode.json"), "{\"ScannedPatientID\":\"Z100\"}".getBytes(StandardCharsets.UTF_8));
        scan(activity, "WB-Z100");
        waitFor(server, "Lab.SaveCollection");
        server.stop();

        String[] save = find(server, "Lab.SaveCollection");
        assertTrue(save[1], save[1].contains("\"PatientID\":\"Z100\"") && save[1].contains("\"ID\":\"S1\"") && save[1].contains("\"PatientScanAltID\":\"A1\""));
        assertEquals(2, server.getLog().stream().filter(r -> r[0].endsWith("Lab.ResolveBarcode")).count());
        assertTrue(find(server, "SaveAltECF")[1].contains("\"ShownToUser\":\"ShownToUser\""));
    }

    private static void scan(RoverPatientActivity activity, String barcode) throws Exception {
        BarcodeReader.barcodeScanned(barcode);
        settle(20);
    }

    private static String[] find(StubServer server, String command) {
        return server.getLog().stream().filter(r -> r[0].endsWith(command)).findFirst().orElse(new String[]{command + " not sent", ""});
    }

    private static void waitFor(StubServer server, String command) throws Exception {
        for (int i = 0; i < 1000 && server.getLog().stream().noneMatch(r -> r[0].endsWith(command)); i++) settle(1);
        settle(20);
    }

    private static void settle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
