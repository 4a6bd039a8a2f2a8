package com.brivitra.clinical.lab.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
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

import app.resource.ids.AppIds;
import app.resource.ids.AppStrings;
import stubs.server.StubServer;

/** The specimen collection page loads the patient's printed specimens (its menu switches between them and those to print); a scanned label and then the wristband the patient-scan alert asks for collect the specimen, and the collection is saved; another patient's wristband is filed as a wrong-patient scan and collects nothing. */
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

    /** With specimens to print besides the collected one, the page opens on them; its menu switches to the collected one and back. */
    @Test
    public void theMenuSwitchesBetweenTheSpecimensToPrintAndToCollect() throws Exception {
        Path data = data();
        addSpecimenToPrint(data, "");
        StubServer server = new StubServer(data, 0).start();
        RoverPatientActivity activity = open(server);
        assertNotNull("the specimen to print", OpenMarTest.waitForText(activity, "BMP"));
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);

        assertTrue(toolbar.getMenu().performIdentifierAction(AppIds.action_collect_view, 0));
        assertNotNull("the collected specimen", OpenMarTest.waitForText(activity, "CBC"));
        assertTrue(toolbar.getMenu().performIdentifierAction(AppIds.action_print_view, 0));
        assertNotNull("the specimen to print again", OpenMarTest.waitForText(activity, "BMP"));
        server.stop();
    }

    /**
     * With the patient's scan at the end, a collected specimen asks for that scan in a banner of the collect view; the page
     * rebuilt while it shows the specimens to print (back from a question of theirs) still gives that banner its message.
     */
    @Test
    public void theScanAtEndBannerKeepsItsMessageWhenThePrintViewIsRebuilt() throws Exception {
        Path data = data();
        Path settings = data.resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.GetSettings.json");
        Files.write(settings, new String(Files.readAllBytes(settings), StandardCharsets.UTF_8).replace("\"LabEnabled\":true", "\"LabEnabled\":true,\"PatientScanAtEnd\":true").getBytes(StandardCharsets.UTF_8));
        addSpecimenToPrint(data, "{\"ID\":\"QN1\",\"Questions\":[{\"ID\":\"Q1\",\"Prompt\":\"Fasting?\",\"Type\":\"YesNo\"}]}");
        Files.write(data.resolve("Epic.Mobile.Lab.SaveQuestionnaires.json"), "{\"UpdatedQuestionnaires\":[{\"ID\":\"QN1\",\"AnswerID\":\"A9\"}]}".getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data, 0).start();
        RoverPatientActivity activity = open(server);
        assertNotNull("the specimen to print", OpenMarTest.waitForText(activity, "BMP"));
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(AppIds.action_collect_view, 0));
        assertNotNull("the collected specimen", OpenMarTest.waitForText(activity, "CBC"));
        // The label and then the patient's wristband collect the specimen; its save waits for the scan at the end.
        scan("LBL-S1");
        waitFor(server, "Epic.Mobile.Lab.ResolveBarcode");
        Files.write(data.resolve("Epic.Mobile.Lab.ResolveBarcode.json"), "{\"ScannedPatientID\":\"Z100\"}".getBytes(StandardCharsets.UTF_8));
        scan("WB-Z100");
        assertTrue(toolbar.getMenu().performIdentifierAction(AppIds.action_print_view, 0));
        View question = OpenMarTest.waitForText(activity, "Fasting?");
        while (question.getId() != AppIds.answer_container) question = (View) question.getParent();
        question.performClick();
        settle(20);
        activity.onBackPressed();
        waitFor(server, "Lab.SaveQuestionnaires");

        assertTrue(toolbar.getMenu().performIdentifierAction(AppIds.action_collect_view, 0));
        settle(20);
        View banner = activity.findViewById(AppIds.scan_at_end_banner);
        server.stop();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(AppStrings.scan_at_end_printed_text), ((TextView) banner.findViewById(AppIds.lab_banner_text)).getText().toString());
    }

    /** A copy of the page's test data, which a test may change. */
    private Path data() throws Exception {
        Path data = Files.createTempDirectory("lab-collection");
        try (Stream<Path> files = Files.list(Paths.get(getClass().getResource("/lab/collection").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName().toString()));
        }
        return data;
    }

    /** Opens the page from the patient's menu entry, scans specimen S1's label, then a wristband that resolves to the patient given, and waits for the command given. */
    private StubServer scanLabelThenWristband(String wristbandPatient, String awaited) throws Exception {
        Path data = data();
        StubServer server = new StubServer(data, 0).start();
        open(server);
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

    /** Puts a specimen to print (S2, order BMP, with the given questionnaires) before the loaded collection. */
    private static void addSpecimenToPrint(Path data, String questionnaires) throws Exception {
        Path load = data.resolve("Epic.Mobile.Lab.LoadCollectionInitial.json");
        Files.write(load, new String(Files.readAllBytes(load), StandardCharsets.UTF_8).replaceFirst("\\{", "{\"PreAccessionState\":{\"SpecimensToPrint\":[{\"ID\":\"S2\","
                + "\"AssociatedOrders\":[{\"ID\":\"O2\",\"Name\":\"BMP\",\"OrderKey\":\"K2\",\"Questionnaires\":[" + questionnaires + "]}],"
                + "\"CollectionContainers\":[{\"ContainerID\":\"C2\",\"Name\":\"Green\"}],"
                + "\"CollectionInfo\":{\"TubeType\":\"1\",\"ContainerCount\":\"1\",\"SpecType\":\"Blood\"}}],\"OrdersToCancel\":[],\"OrdersToCollectLater\":[],\"OrderErrors\":[]},").getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in, opens the patient's specimen collection page and waits for its load. */
    private static RoverPatientActivity open(StubServer server) throws Exception {
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\",\"ROVER_BEAKER_FILE_PATIENT_SCAN_ALT\",\"ROVER_FILE_ALT_ECF\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.SpecimenCollection), false, null).dispatch(activity);
        waitFor(server, "Lab.LoadCollectionInitial");
        return activity;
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
