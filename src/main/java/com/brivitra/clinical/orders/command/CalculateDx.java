/*
 * Epic.Mobile.Clinical.Diagnosis.CalculateDx: the more specific diagnoses a diagnosis that needs the
 * calculator resolves to, for the patient's encounter, and the modifiers they are told apart by.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.ModifierType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
        /** The diagnosis's modifiers, by type (absent: the diagnoses are picked from a list). */
        private List<ModifierType> _modifierTypes;
        /** Each specific diagnosis's ID with the IDs of the modifiers it is made of, '|'-separated. */
        private Map<String, String> _associatedModifierIDs;

        public List<ModifierType> getModifierTypes() {
            return _modifierTypes != null ? _modifierTypes : Collections.<ModifierType>emptyList();
        }

        public Map<String, String> getAssociatedModifierIDs() {
            return _associatedModifierIDs != null ? _associatedModifierIDs : Collections.<String, String>emptyMap();
        }

        public Diagnosis[] getDiagnoses() {
            return _diagnoses != null ? _diagnoses : new Diagnosis[0];
        }
    }
}
