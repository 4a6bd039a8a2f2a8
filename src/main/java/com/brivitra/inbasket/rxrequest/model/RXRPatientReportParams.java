/*
 * The patient report a refill request asked for, kept while access to the patient is checked:
 * the patient, the encounter and either the report's ID or its type.
 */
package com.brivitra.inbasket.rxrequest.model;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

import java.io.Serializable;

public class RXRPatientReportParams implements Serializable {
    private final Patient patient;
    private final String encounterDAT;
    private final String reportId;
    private final ReportType type;

    public RXRPatientReportParams(Patient patient, String encounterDAT, String reportId) {
        this(patient, encounterDAT, reportId, null);
    }

    public RXRPatientReportParams(Patient patient, String encounterDAT, ReportType type) {
        this(patient, encounterDAT, null, type);
    }

    private RXRPatientReportParams(Patient patient, String encounterDAT, String reportId, ReportType type) {
        this.patient = patient;
        this.encounterDAT = encounterDAT;
        this.reportId = reportId;
        this.type = type;
    }

    public Patient getPatient() {
        return patient;
    }

    public String getEncounterDAT() {
        return encounterDAT;
    }

    public String getReportId() {
        return reportId;
    }

    public ReportType getType() {
        return type;
    }
}
