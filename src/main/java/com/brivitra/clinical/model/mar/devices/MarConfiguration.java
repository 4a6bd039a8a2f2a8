/*
 * The MAR's configuration for a patient, loaded once a session (Epic.Mobile.MAR.LoadMARConfiguration,
 * request PatientID and PatientDAT, reply Settings): when a subsequent infusion bag must be scanned
 * before its device detail opens.
 */
package com.brivitra.clinical.model.mar.devices;

import java.io.Serializable;

public class MarConfiguration implements Serializable {

    /**
     * When the scan of a subsequent infusion bag is asked for: never, always, or only when the
     * cart holds more than one admin.
     */
    public enum InfusionSubsequentScanRequirement {
        Never,
        Always,
        OnlyIfMoreThanOne
    }

    private final Settings settings;

    public MarConfiguration(Settings settings) {
        this.settings = settings != null ? settings : new Settings();
    }

    public InfusionSubsequentScanRequirement getSubsequentInfusionScanRequirement() {
        InfusionSubsequentScanRequirement requirement = settings._subsequentInfusionScanRequirement;
        return requirement != null ? requirement : InfusionSubsequentScanRequirement.Never;
    }

    public static class Settings implements Serializable {
        private InfusionSubsequentScanRequirement _subsequentInfusionScanRequirement;
    }

    public static class Request implements Serializable {
        private String _patientID;
        private String _patientDAT;

        public void setPatientID(String patientID) {
            _patientID = patientID;
        }

        public void setPatientDAT(String patientDAT) {
            _patientDAT = patientDAT;
        }
    }

    public static class Response implements Serializable {
        private Settings _settings;

        public Settings getSettings() {
            return _settings;
        }
    }
}
