/*
 * What every diagnosis has: its ID, name, and code within a code set.
 */
package com.brivitra.model.clinical.diagnosis;

import java.io.Serializable;

/**
 * Plain holder for the ID, name, code and code set of a diagnosis; each field starts null and is
 * set only through its setter.
 */
public abstract class AbstractDiagnosis implements Serializable {
    /**
     * EncounterDiagnosis.added copies this ID as the unique ID of a newly picked diagnosis, so it
     * must be set before that copy is made.
     */
    private String diagnosisID;
    private String name;
    private String code;
    private String codeSet;

    public String getDiagnosisID() {
        return diagnosisID;
    }

    public void setDiagnosisID(String diagnosisID) {
        this.diagnosisID = diagnosisID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeSet() {
        return codeSet;
    }

    public void setCodeSet(String codeSet) {
        this.codeSet = codeSet;
    }
}
