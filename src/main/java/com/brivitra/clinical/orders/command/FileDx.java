/*
 * Epic.Mobile.Clinical.Diagnosis.FileDx: files diagnoses for the patient's encounter (with the
 * problems and orders they belong to) one wizard step at a time. The reply names the step that
 * comes next; DxRequirementFragment.Step.Completed when nothing is left.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;
import com.brivitra.model.orderentry.AssociationOrder;

import java.io.Serializable;

public final class FileDx {
    private FileDx() {
    }

    /** Where the filing comes from; sent by name. */
    public enum Workflow {
        BPAs,
        DBC
    }

    public static final class Request implements Serializable {
        private final String _patientID;
        private final String _encounterDAT;
        private final String _orderSession;
        private final Workflow _workflow;
        private final Integer _currentStep;
        private final boolean _addDiagnoses;
        private final EncounterDiagnosis[] _diagnoses;
        private final Problem[] _problems;
        private final AssociationOrder[] _orders;

        public Request(String patientID, String encounterDAT, String orderSession, Workflow workflow, Integer currentStep,
                       boolean addDiagnoses, EncounterDiagnosis[] diagnoses, Problem[] problems, AssociationOrder[] orders) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
            _orderSession = orderSession;
            _workflow = workflow;
            _currentStep = currentStep;
            _addDiagnoses = addDiagnoses;
            _diagnoses = diagnoses;
            _problems = problems;
            _orders = orders;
        }
    }

    public static final class Response implements Serializable {
        private Integer _currentStep;

        public Integer getCurrentStep() {
            return _currentStep;
        }
    }
}
