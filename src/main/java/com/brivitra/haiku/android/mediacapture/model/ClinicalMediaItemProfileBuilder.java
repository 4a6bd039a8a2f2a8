package com.brivitra.haiku.android.mediacapture.model;

/** A server reply that describes the media capture profile. */
public interface ClinicalMediaItemProfileBuilder {
    ClinicalMediaItemProfile asClinicalMediaItemProfile();
}
