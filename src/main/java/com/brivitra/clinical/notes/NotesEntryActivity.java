/*
 * The patient's screen for writing one note: a new one, an offline one (by its identifier) or an
 * existing one (by its ID and DAT), in NoteEntryFragment once the patient is there. The note
 * fragment's arguments travel in the intent.
 */
package com.brivitra.clinical.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentTransactionBuilder;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.solberen.EncounterHolder;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.switchboard.Identifier;

import dictation.speech.service.SpeechToTextService;

/**
 * The activity holds a patient context from BasePatientActivity and shows a single
 * NoteEntryFragment. The three static factories differ only in the NOTE_ARGUMENTS bundle they add
 * to the intent, and showNoteEntry passes that bundle to the fragment unchanged.
 */
public class NotesEntryActivity extends BasePatientActivity implements EncounterHolder, SpeechToTextService {
    /**
     * This is the intent extra key for the fragment's argument bundle. A new note's intent has no
     * such extra, so getBundleExtra returns null and the transaction is given null arguments.
     */
    private static final String NOTE_ARGUMENTS = "NoteArguments";

    /**
     * A new note is the bare patient intent from the base class's createIntent, with no
     * NOTE_ARGUMENTS extra.
     */
    public static Intent createNewNoteIntent(Context context, Patient patient, Encounter encounter, OpenPatientSource source) {
        return createIntent(context, NotesEntryActivity.class, patient, encounter, source);
    }

    /**
     * Builds on the new-note intent and adds arguments that name the offline note by its
     * identifier. The patient's ID and the encounter's DAT are read from the objects passed in.
     */
    public static Intent createOfflineNoteIntent(Context context, Patient patient, Encounter encounter, OpenPatientSource source, Identifier identifier) {
        return createNewNoteIntent(context, patient, encounter, source)
                .putExtra(NOTE_ARGUMENTS, NoteEntryFragment.identifierArguments(identifier, patient.getID(), Encounter.getDAT(encounter)));
    }

    /**
     * Unlike the offline case, the encounter DAT comes from the encounterDat parameter, not from
     * the encounter object, and the note is named by noteId and noteDat.
     */
    public static Intent createEditNoteIntent(Context context, Patient patient, Encounter encounter, String encounterDat,
                                              String noteId, String noteDat, OpenPatientSource source) {
        return createNewNoteIntent(context, patient, encounter, source)
                .putExtra(NOTE_ARGUMENTS, NoteEntryFragment.existingNoteArguments(noteId, noteDat, patient.getID(), encounterDat));
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // The fragment is shown only on a first creation, since after a restore the framework
        // brings back the fragments it had. If the patient is not loaded yet, onPatientLoaded
        // shows the fragment instead.
        if (savedInstanceState == null && getPatient() != null) {
            showNoteEntry();
        }
    }

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        super.onPatientLoaded(patient, encounter, source);
        // The entry is shown on every completed patient load, without the savedInstanceState check
        // that onContentReady makes.
        showNoteEntry();
    }

    private void showNoteEntry() {
        showFragment(NoteEntryFragment.class, new FragmentTransactionBuilder.Callback<NoteEntryFragment>() {
            @Override
            public void onTransaction(FragmentTransactionBuilder<NoteEntryFragment> transaction) {
                // The intent's bundle becomes the fragment's arguments. The tag is the class name,
                // so the fragment can be found again under NoteEntryFragment.class.getName().
                transaction.setArguments(getIntent().getBundleExtra(NOTE_ARGUMENTS));
                transaction.setTag(NoteEntryFragment.class.getName());
            }
        });
    }

    /** This device has no dictation engine: the fields are typed. */
    @Override
    public void enableSpeechToTextForViews(View view) {
    }
}
