/*
 * Where a document type lets a captured document be filed: on the patient, or on an encounter.
 */
package com.brivitra.haiku.android.mediacapture.model;

public enum LevelLimit {
    PatientLevel,
    EncounterLevel
}
