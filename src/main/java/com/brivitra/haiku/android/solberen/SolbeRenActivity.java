/*
 * Base activity for clinical review screens; it makes sure an encounter is settled before
 * subclasses render through showEncounter. When a patient loads, or onStart finds the check not
 * yet done, an existing encounter is shown (after a prompt in onStart). A missing encounter starts
 * encounter creation if the server supports it, and otherwise falls back to a null encounter. Two
 * flags, saved and restored with instance state, keep this check from repeating. Command errors,
 * cancels and creation failures all finish the activity, and encounter changes are pushed to
 * shared patient and open-encounter objects before they are shown.
 */
package com.brivitra.haiku.android.solberen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.android.PatientLoadedListenerProvider;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.SharedObjectUpdater;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.PromptActionEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.PromptEntity;

public abstract class SolbeRenActivity extends BasePatientActivity
                                             implements EncounterHolder,
                                                        PatientContext,
                                                        PatientLoadedListenerProvider,
                                                        PatientNavigator.PatientChangeListener,
                                                        EncounterCreationFragment.Listener,
                                                        PromptFragment.PromptActionListener
{
    /**
     * Set once showEncounter has been called; together with checkedAutomaticEncounter it stops
     * onStart from running the encounter check again.
     */
    private boolean calledOnEncounterInitialized = false;
    /**
     * Set as soon as encounter creation is requested, even when that falls back to a null
     * encounter.
     */
    private boolean checkedAutomaticEncounter = false;

    protected abstract void showEncounter(@Nullable Encounter encounter);

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);
        // Flags are restored only on recreation; on a fresh start both stay false, so onStart runs
        // the check.
        if (savedInstanceState !=  null)
        {
            calledOnEncounterInitialized = savedInstanceState.getBoolean("CalledOnEncounterInitialized");
            checkedAutomaticEncounter = savedInstanceState.getBoolean("CheckedAutomaticEncounter");
        }
    }

    private void onEncounterReady(@Nullable Encounter encounter)
    {
        // This is the single path into showEncounter, so the flag is set before subclasses render.
        calledOnEncounterInitialized = true;
        this.showEncounter(encounter);
    }

    private void requestEncounterCreation() {
        // Marked first, so a later onStart does not request creation again while the creation
        // fragment is pending.
        checkedAutomaticEncounter = true;
        // If the server does not support creating new encounters from Haiku, just use null encounter
        if (getEpicSettings().getServerInfo().hasCapability(HaikuCapability.ENCOUNTER_CREATION_CAPABILITY)) {
            EncounterCreationFragment.show(this);
        } else {
            onEncounterReady(null);
        }
    }

    private void showErrorAndFinish(CommandError error)
    {
        final Activity activity = this;
        final String message = error.getDisplayMessage();
        // The toast is shown before finish() so the message stays visible after the activity
        // closes.
        Toast.makeText(activity,
                       message,
                       Toast.LENGTH_LONG)
                .show();
        this.finish();
    }

    @Override
    public final void onCancelled()
    {
        this.finish();
    }

    @Override
    public final void onCommandError(@NonNull CommandError error)
    {
        this.showErrorAndFinish(error);
    }

    @CallSuper
    @Override
    public void onError(@NonNull String errorMessage)
    {
        // Subclasses that override this must call super, which finishes the activity.
        this.finish();
    }

    @Override
    public final void onCreationFailed(@NonNull String message)
    {
        final Activity activity = this;
        final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.show();
        this.finish();
    }

    @CallSuper
    @Override
    public void onFinished()
    {
        this.finish();
    }

    @Nullable
    @Override
    public PatientLoadedListener getPatientLoadedListener()
    {
        // Returns null before settings exist; otherwise the shared SharedPatientHolder object
        // serves as the listener.
        if (this.getEpicSettings() == null)
        {
            return null;
        }
        return this.getEpicSettings().sharedObject(SharedPatientHolder.class);
    }

    @CallSuper
    @Override
    public void onPatientLoaded(@NonNull Patient patient, @Nullable Encounter encounter, OpenPatientSource source)
    {
        super.onPatientLoaded(patient, encounter, source);
        // Encounter.exists decides the path: a missing encounter starts creation, and an existing
        // one is shown directly.
        if (!Encounter.exists(encounter))
        {
            this.requestEncounterCreation();
        }
        else
        {
            this.onEncounterReady(encounter);
        }
    }

    @CallSuper
    @Override
    public void onEncounterChanged(@Nullable Encounter selectedEncounter, OpenPatientSource source)
    {
        // Shared objects are updated only when settings exist, but the local encounter and the
        // display are always updated.
        if (this.getEpicSettings() != null)
        {
            this.getEpicSettings().sharedObject(SharedOpenEncounter.class).updateOpenEncounter(this.getPatient(), selectedEncounter, source, (HaikuApplication) this.getApplication());

            this.getEpicSettings().updateSharedObjectsOfType(SharedPatientHolder.class, new PatientLoadedUpdater(this.getPatient(), selectedEncounter, source));
        }
        this.setEncounter(selectedEncounter);

        this.onEncounterReady(selectedEncounter);
    }

    @Override
    public void onPromptAction(@NonNull PromptEntity prompt, @NonNull PromptActionEntity action)
    {
        // Whatever action was chosen, the current encounter is shown.
        this.onEncounterReady(this.getEncounter());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs only when neither flag is set. With no patient yet nothing happens, and
        // onPatientLoaded takes over later. An existing encounter goes through PromptFragment
        // first, and its action arrives in onPromptAction.
        if (!calledOnEncounterInitialized && !checkedAutomaticEncounter) {
            if (this.getPatient() != null) {
                if (Encounter.exists(this.getEncounter())) {
                    PromptFragment.show(this, this.getPatient(), this.getEncounter(), null, false);
                } else {
                    // Start encounter creation process
                    requestEncounterCreation();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Both flags are saved under the keys that onContentReady reads back.
        outState.putBoolean("CalledOnEncounterInitialized", calledOnEncounterInitialized);
        outState.putBoolean("CheckedAutomaticEncounter", checkedAutomaticEncounter);
    }

    /**
     * Replays a patient load on each SharedPatientHolder, so a holder for the same patient picks
     * up the selected encounter and source.
     */
    private static class PatientLoadedUpdater implements SharedObjectUpdater<SharedPatientHolder>
    {
        private final Patient patient;
        private final Encounter encounter;
        private final OpenPatientSource source;

        private PatientLoadedUpdater(Patient patient, Encounter encounter, OpenPatientSource source)
        {
            this.patient = patient;
            this.encounter = encounter;
            this.source = source;
        }

        @Override
        public void update(SharedPatientHolder holder)
        {
            // Update holder if it holds the same patient
            if (holder.getPatient().getID().equals(this.patient.getID()))
            {
                holder.onPatientLoaded(this.patient, this.encounter, this.source);
            }
        }
    }
}
