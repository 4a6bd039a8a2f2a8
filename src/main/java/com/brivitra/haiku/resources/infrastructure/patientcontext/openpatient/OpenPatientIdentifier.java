/*
 * Names the open-patient context of one patient encounter, as a department opens it for a source:
 * the patient and encounter, the department, the case, the file token and step of a workflow that
 * continues, the user's answer to a prompt, and whether the record is to be locked.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.PromptSelection;
import com.brivitra.switchboard.Identifier;

/**
 * Instances come only from Builder, because the constructor is private. Every field is final, so
 * changing a value means building a new identifier, for example from a Builder filled the way
 * copy() fills one.
 */
public final class OpenPatientIdentifier extends Identifier {
    public final EncounterIdentifier Encounter;
    public final String DepartmentID;
    public final String CaseID;
    public final String FileToken;
    public final String CurrentStep;
    public final PromptSelection PromptSelection;
    public final boolean AcquireLock;
    public final OpenPatientSource Source;

    private OpenPatientIdentifier(Builder builder) {
        // Identifier receives the patient id, encounter DAT, department, case, file token, step,
        // lock flag and source, but not PromptSelection. Two identifiers that differ only in their
        // prompt selection therefore hand Identifier the same values.
        super(builder.patientId, builder.encounterDAT, builder.departmentId, builder.caseId, builder.fileToken,
                builder.currentStep, builder.acquireLock, builder.source);
        // The EncounterIdentifier is built from the same patient id and DAT given to super. If
        // setPatient was never called, both values are null.
        Encounter = new EncounterIdentifier(builder.patientId, builder.encounterDAT);
        DepartmentID = builder.departmentId;
        CaseID = builder.caseId;
        FileToken = builder.fileToken;
        CurrentStep = builder.currentStep;
        PromptSelection = builder.promptSelection;
        AcquireLock = builder.acquireLock;
        Source = builder.source;
    }

    @Override
    public String getURI() {
        // The URI depends only on the encounter. Department, case, step, prompt selection and lock
        // flag do not change it; the path is the encounter's URI with "/open" added.
        return Encounter.getURI() + "/open";
    }

    @Override
    public OpenPatientIdentifier copy() {
        // copy() rebuilds through a new Builder with the same source and every field. The
        // PromptSelection and the EncounterIdentifier values are passed by reference, so the copy
        // shares the same PromptSelection object.
        Builder builder = new Builder(Source);
        // The patient id and DAT are read back from Encounter, so they are exactly the values this
        // identifier was built with.
        builder.setPatient(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT);
        builder.setDepartmentId(DepartmentID);
        builder.setCaseId(CaseID);
        builder.setPromptSelection(PromptSelection);
        builder.setAcquireLock(AcquireLock);
        builder.setFileTokenAndStep(FileToken, CurrentStep);
        return builder.build();
    }

    /**
     * The source is fixed when the builder is constructed. The other fields stay null, or false
     * for acquireLock, until set. build() may be called many times, and each call gives a new
     * identifier holding the builder's current values.
     */
    public static final class Builder {
        private final OpenPatientSource source;
        private String patientId;
        private String encounterDAT;
        private String departmentId;
        private String caseId;
        private String fileToken;
        private String currentStep;
        private PromptSelection promptSelection;
        private boolean acquireLock;

        public Builder(OpenPatientSource source) {
            this.source = source;
        }

        /**
         * Patient id and encounter DAT are set as a pair because together they form the
         * EncounterIdentifier. A second call overwrites both.
         */
        public void setPatient(String patientId, String encounterDAT) {
            this.patientId = patientId;
            this.encounterDAT = encounterDAT;
        }

        public void setDepartmentId(String departmentId) {
            this.departmentId = departmentId;
        }

        public void setCaseId(String caseId) {
            this.caseId = caseId;
        }

        public void setPromptSelection(PromptSelection promptSelection) {
            this.promptSelection = promptSelection;
        }

        public void setAcquireLock(boolean acquireLock) {
            this.acquireLock = acquireLock;
        }

        /**
         * Token and step are stored together, and calling again replaces both, even when one
         * argument is null.
         */
        public void setFileTokenAndStep(String fileToken, String currentStep) {
            this.fileToken = fileToken;
            this.currentStep = currentStep;
        }

        public OpenPatientIdentifier build() {
            return new OpenPatientIdentifier(this);
        }
    }
}
