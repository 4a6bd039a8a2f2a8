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

/** The specimen collection page loads the patient's printed specimens; a scanned label and then the wristband the patient-scan alert asks for collect the specimen, and the collection is saved; another patient's wristband is filed as a wrong-patient scan and collects nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CollectionFragmentTest {
    @Test
    public void aScannedLabelAndWristbandCollectTheSpecimenAndSaveIt() throws Exception {
        StubServer server = scanLabelThenWristband("Z100", "Lab.SaveCollection");

        String[] save = find(server, "Lab.SaveCollection");
        assertTrue(save[1], save[1].contains("\"PatientID\":\"Z100\"") && save[1].contains("\"ID\":\"S1\"") && save[1].contains("\"PatientScanAltID\":\"A1\""));
        assertEquals(2, server.getLog().stream().filter(r -> r[0].endsWith("Lab.ResolveBarcode")).count());
        assertTrue(find(server, "SaveAltECF")[1].contains("\"ShownToUser\":\"ShownToUser\""));
    }

    @Test
    public void anotherPatientsWristbandIsFiledAsWrongPatientAndCollectsNothing() throws Exception {
        StubServer server = scanLabelThenWristband("Z999", "SaveAltECF");

        assertTrue(find(server, "SaveAltECF")[1], find(server, "SaveAltECF")[1].contains("\"Type\":\"WrongPatientScanned\""));
        assertTrue(server.getLog().stream().noneMatch(r -> r[0].endsWith("Lab.SaveCollection")));
    }

    /** Opens the page from the patient's menu entry, scans specimen S1's label, then a wristband that resolves to the patient given, and waits for the command given. */
    private StubServer scanLabelThenWristband(String wristbandPatient, String awaited) throws Exception {
        Path data = Files.createTempDirectory("lab-collection");
        try (Stream<Path> files = Files.list(Paths.get(getClass().getResource("/lab/collection").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName().toString()));
        }
        StubServer server = new StubServer(data, 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\",\"ROVER_BEAKER_FILE_PATIENT_SCAN_ALT\",\"ROVER_FILE_ALT_ECF\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.SpecimenCollection), false, null).dispatch(activity);
        waitFor(server, "Lab.LoadCollectionInitial");

        scan("LBL-S1");
        waitFor(server, "Epic.Mobile.Lab.ResolveBarcode");
        // The label resolves to the specimen; its collection waits for the patient's wristband.
        String reply = "Z100".equals(wristbandPatient) ? "{\"ScannedPatientID\":\"Z100\"}"
                : "{\"ScannedPatientID\":\"" + wristbandPatient + "\",\"PatientErrorMessage\":\"This wristband belongs to another patient\"}";
        Files.write(data.resolve("Epic.Mobile.Lab.ResolveBarcode.json"), reply.getBytes(StandardCharsets.UTF_8));
        scan("WB-" + wristbandPatient);
        waitFor(server, awaited);
        server.stop();
        return server;
    }

    private static void scan(String barcode) throws Exception {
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
