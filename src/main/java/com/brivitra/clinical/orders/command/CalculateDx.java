/*
 * Epic.Mobile.Clinical.Diagnosis.CalculateDx: the more specific diagnoses a diagnosis that needs the
 * calculator resolves to, for the patient's encounter.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.clinical.diagnosis.Diagnosis;

import java.io.Serializable;

public final class CalculateDx {
    private CalculateDx() {
    }

    public static final class Request implements Serializable {
        private final String _patientID;
        private final String _encounterDAT;
        private final String _diagnosisID;
        private final Diagnosis.DxCalculatorRequirement _requirement;

        public Request(String patientID, String encounterDAT, String diagnosisID,
                       Diagnosis.DxCalculatorRequirement requirement) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
            _diagnosisID = diagnosisID;
            _requirement = requirement;
        }
    }

    public static final class Response implements Serializable {
        private Diagnosis[] _diagnoses;

        public Diagnosis[] getDiagnoses() {
            return _diagnoses != null ? _diagnoses : new Diagnosis[0];
        }
    }
}
