/*
 * Drives the notes screens on Robolectric against a StubServer that answers from a resource
 * folder; each test picks its folder through signIn. Assertions read the server's request log,
 * where each entry holds the service name first and the request body second. waitFor idles the
 * main Looper between polls, so replies and UI work run while a test waits.
 */
package com.brivitra.clinical.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.rover.R;
import com.brivitra.util.AccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** From the patient's notes page a new note is written and signed (saved once: the closing editor does not pend it again); an existing note opens and is pended; a signature the server refuses keeps the note open with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class NoteEntryTest {
    /**
     * "D1" is also the encounter ID passed with the patient, and the save body is expected to
     * carry it as PatientDAT.
     */
    private static final Patient PATIENT = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);

    @Test
    public void aNewNoteIsWrittenAndSigned() throws Exception {
        StubServer server = signIn("/notes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", PATIENT).putExtra("Encounter", new Encounter("D1"));
        // setup() takes the patient activity through create, start and resume, so it can take
        // navigation and menu clicks.
        RoverPatientActivity patientActivity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        // The test waits for two logged requests, so the notes page has been answered before the
        // new-note menu is used.
        new NavigationEvent(new NavigationEntry(MenuEntry.Notes), false, null).dispatch(patientActivity);
        waitFor(() -> server.getLog().size() >= 2);
        assertTrue(shadowOf(patientActivity).clickMenuItem(R.id.newNote));
        // Robolectric records the started intent without launching the activity, so the editor is
        // built from that intent on the next line.
        Intent started = shadowOf(patientActivity).getNextStartedActivityForResult().intent;

        ActivityController<NotesEntryActivity> controller = Robolectric.buildActivity(NotesEntryActivity.class, started).setup();
        NotesEntryActivity entry = controller.get();
        EditText body = entry.findViewById(R.id.body_edit_text);
        // The body stays disabled until the note has been loaded from the server, so text set
        // earlier could be lost.
        waitFor(() -> body.isEnabled());
        // The description comes from the server's reply for the new note.
        assertEquals("Office Visit", ((TextView) entry.findViewById(R.id.description_text)).getText().toString());
        body.setText("Patient resting comfortably.");
        assertTrue(shadowOf(entry).clickMenuItem(R.id.menu_sign));
        waitFor(entry::isFinishing);
        // The closing editor is paused: the note just signed is not saved (pended) again.
        controller.pause();
        // This waits for a second SaveNote that should never come, so it uses its whole polling
        // time before the count is checked.
        waitFor(() -> server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Notes.SaveNote")).count() > 1);
        server.stop();
        assertEquals(1, server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Notes.SaveNote")).count());

        String[] save = server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Notes.SaveNote")).findFirst().get();
        assertTrue(save[1], save[1].contains("\"SaveAction\":1") && save[1].contains("Patient resting comfortably.")
                && save[1].contains("\"NoteUniqueKey\":\"K1\"") && save[1].contains("\"PatientDAT\":\"D1\""));
        // RESULT_OK tells the notes page that opened the editor that the note was signed.
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
    }

    /** An editor left while nothing is written (so nothing is saved then) still closes when the note is signed. */
    @Test
    public void aNoteSignedAfterTheEmptyEditorWasLeftCloses() throws Exception {
        StubServer server = signIn("/notes");
        // The editor is opened straight from a new-note intent, without going through the notes
        // page.
        Intent intent = NotesEntryActivity.createNewNoteIntent(RuntimeEnvironment.getApplication(), PATIENT, new Encounter("D1"), OpenPatientSource.Unspecified);
        ActivityController<NotesEntryActivity> controller = Robolectric.buildActivity(NotesEntryActivity.class, intent).setup();
        NotesEntryActivity entry = controller.get();
        EditText body = entry.findViewById(R.id.body_edit_text);
        waitFor(() -> body.isEnabled());
        controller.pause().resume();
        body.setText("Patient resting comfortably.");
        assertTrue(shadowOf(entry).clickMenuItem(R.id.menu_sign));
        waitFor(entry::isFinishing);
        server.stop();

        // Exactly one SaveNote was sent, the signature, so leaving the empty editor sent no save.
        assertEquals(1, server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Notes.SaveNote")).count());
        assertTrue(entry.isFinishing());
    }

    /** A note opened from the list is loaded from the server before it can be changed; pending it saves it under its ID. */
    @Test
    public void anExistingNoteIsLoadedAndPended() throws Exception {
        StubServer server = signIn("/notes");
        // N9 is the note's ID and comes back as HnoID in the save body.
        Intent intent = NotesEntryActivity.createEditNoteIntent(RuntimeEnvironment.getApplication(), PATIENT, new Encounter("D1"), "D1",
                "N9", "65010", OpenPatientSource.Unspecified);
        NotesEntryActivity entry = Robolectric.buildActivity(NotesEntryActivity.class, intent).setup().get();
        EditText body = entry.findViewById(R.id.body_edit_text);
        waitFor(() -> body.isEnabled());
        // The body is filled from the server's copy of the note before it can be edited.
        assertEquals("Chest pain resolved overnight.", body.getText().toString());
        assertTrue(shadowOf(entry).clickMenuItem(R.id.menu_pend));
        waitFor(entry::isFinishing);
        server.stop();

        String[] save = server.getLog().stream().filter(r -> r[0].endsWith("Epic.Mobile.Notes.SaveNote")).findFirst().get();
        assertTrue(save[1], save[1].contains("\"SaveAction\":2") && save[1].contains("\"HnoID\":\"N9\""));
    }

    @Test
    public void aRefusedSignatureKeepsTheNoteOpen() throws Exception {
        StubServer server = signIn("/notes-refused");
        Intent intent = NotesEntryActivity.createNewNoteIntent(RuntimeEnvironment.getApplication(), PATIENT, new Encounter("D1"), OpenPatientSource.Unspecified);
        NotesEntryActivity entry = Robolectric.buildActivity(NotesEntryActivity.class, intent).setup().get();
        EditText body = entry.findViewById(R.id.body_edit_text);
        waitFor(() -> body.isEnabled());
        body.setText("Wound healing well.");
        assertTrue(shadowOf(entry).clickMenuItem(R.id.menu_sign));
        // The refusal is shown in an AppCompat AlertDialog, and its message view is
        // android.R.id.message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        server.stop();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your signing credentials have expired.", message.getText().toString());
        assertFalse(entry.isFinishing());
    }

    private static StubServer signIn(String data) throws Exception {
        StubServer server = new StubServer(Paths.get(NoteEntryTest.class.getResource(data).toURI()), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setAccessibility(HaikuSecurityPoint.NotesEntry, AccessLevel.Enabled);
        settings.setAccessibility(HaikuSecurityPoint.NotesReview, AccessLevel.Enabled);
        return server;
    }

    /**
     * Polls up to 1000 times, 5 ms apart, and never fails on timeout; callers assert after it
     * returns.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
