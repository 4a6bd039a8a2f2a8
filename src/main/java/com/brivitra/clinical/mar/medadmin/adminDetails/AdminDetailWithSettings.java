/*
 * Extends an admin detail with the patient's settings, fixed at construction, and exposes the
 * admin's property for this field type when that property is a Record.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.core.Record;

/**
 * Admin detail that also holds the patient's settings
 */
public final class AdminDetailWithSettings extends AdminDetail {

    private final PatientSettings patientSettings;

    public AdminDetailWithSettings(
            Admin admin,
            AdminFieldType adminFieldType,
            DataRequirement dataRequirement,
            PatientSettings patientSettings
    ) {
        super(admin, adminFieldType, dataRequirement);
        this.patientSettings = patientSettings;
    }

    public final PatientSettings getPatientSettings() {
        return patientSettings;
    }

    /**
     * Returns null both when the property is absent and when it is some other type, so callers
     * need only a null check.
     */
    public final Record getRecordProperty()  {
        Object propObj = getAdmin().getProperty(getFieldType());
        return (Record) (!(propObj instanceof Record) ? null : propObj);
    }
}
