/*
 * Narrows PatientContext so that implementers promise a non-null encounter from getEncounter.
 */
package com.brivitra.haiku.android.solberen;

import androidx.annotation.NonNull;

import com.brivitra.haiku.android.infrastructure.Encounter;

public interface EncounterHolder extends PatientContext
{
    @Override
    @NonNull Encounter getEncounter();
}
