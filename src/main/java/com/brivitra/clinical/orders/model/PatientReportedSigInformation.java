/*
 * How the patient reports taking a medication, against how it was prescribed: who entered the
 * report and when, who informed it, why it varies, and both sigs.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public class PatientReportedSigInformation implements Serializable {
    /**
     * One sig, made of its structured instructions, a free-text sig and whether defaults may be
     * used. The same type holds both the reported side and the prescribed side.
     */
    public static class SigInformation implements Serializable {
        private String _instructions;
        private String _freeTextSig;
        private boolean _canUseDefaults;

        public String getInstructions() {
            return _instructions;
        }

        public void setInstructions(String instructions) {
            _instructions = instructions;
        }

        public String getFreeTextSig() {
            return _freeTextSig;
        }

        public void setFreeTextSig(String freeTextSig) {
            _freeTextSig = freeTextSig;
        }

        public boolean getCanUseDefaults() {
            return _canUseDefaults;
        }

        public void setCanUseDefaults(boolean canUseDefaults) {
            _canUseDefaults = canUseDefaults;
        }
    }

    private String _entryDate;
    private String _enteringUser;
    private String _informant;
    private String _reasonForVariance;
    /**
     * Returned as stored, so it may be null, unlike the prescribed side.
     */
    private SigInformation _reportedInformation;
    private SigInformation _prescribedInformation;

    public String getEntryDate() {
        return _entryDate;
    }

    public String getEnteringUser() {
        return _enteringUser;
    }

    public String getInformant() {
        return _informant;
    }

    public String getReasonForVariance() {
        return _reasonForVariance;
    }

    public SigInformation getReportedInformation() {
        return _reportedInformation;
    }

    public SigInformation getPrescribedInformation() {
        // The prescribed side is created empty on first request, so callers never get null and can
        // fill it through its setters. The same instance is returned afterwards, so those edits
        // stay on this object.
        if (_prescribedInformation == null) {
            _prescribedInformation = new SigInformation();
        }
        return _prescribedInformation;
    }
}
