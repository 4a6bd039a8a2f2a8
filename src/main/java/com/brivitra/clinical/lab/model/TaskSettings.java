/*
 * Bundles the settings for the current Lab task: authentication, printer requirement and default
 * printer, specimen and patient scan rules, admit date, the patient ID rule, and the
 * collection-page OccSettings. The fields are plain properties with no logic of their own. The
 * Companion factory builds a default instance that differs from a bare constructor call in three
 * fields.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.clinical.model.worklist.PatientScanRequirement;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.rover.printerselection.LabRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * Settings that apply to the current Lab task.
 */
@TransportType(name = "Epic.Mobile.Lab.TaskSettings")
public final class TaskSettings implements Serializable
{
    private boolean needAuthentication;
    public boolean getNeedAuthentication() { return needAuthentication; }
    public void setNeedAuthentication(boolean needAuthentication) { this.needAuthentication = needAuthentication; }

    /**
     * Initialized to None, so a newly constructed object does not hold null here.
     */
    private PrinterRequirement printerRequirement = PrinterRequirement.None;
    public PrinterRequirement getPrinterRequirement() { return printerRequirement; }
    public void setPrinterRequirement(PrinterRequirement printerRequirement) { this.printerRequirement = printerRequirement; }

    private boolean requireSpecimenScan;
    public boolean getRequireSpecimenScan() { return requireSpecimenScan; }
    public void setRequireSpecimenScan(boolean requireSpecimenScan) { this.requireSpecimenScan = requireSpecimenScan; }

    private Date admitDate;
    public Date getAdmitDate() { return admitDate; }
    public void setAdmitDate(Date admitDate) { this.admitDate = admitDate; }

    /**
     * A bare constructor starts this at No, while createDefault sets it to Yes.
     */
    private PatientScanRequirement requirePatientScan = PatientScanRequirement.No;
    public PatientScanRequirement getRequirePatientScan() { return requirePatientScan; }
    public void setRequirePatientScan(PatientScanRequirement requirePatientScan) { this.requirePatientScan = requirePatientScan; }

    /**
     * Null after plain construction; createDefault fills it with an OccSettings whose requirements
     * are all None.
     */
    private OccSettings occSettings;
    public OccSettings getOccSettings() { return occSettings; }
    public void setOccSettings(OccSettings occSettings) { this.occSettings = occSettings; }

    private LabRecord defaultPrinter;
    public LabRecord getDefaultPrinter() { return defaultPrinter; }
    public void setDefaultPrinter(LabRecord defaultPrinter) { this.defaultPrinter = defaultPrinter; }

    private boolean deferPatientScan;
    public boolean getDeferPatientScan() { return deferPatientScan; }
    public void setDeferPatientScan(boolean deferPatientScan) { this.deferPatientScan = deferPatientScan; }

    private boolean patientIDRequired;
    public boolean getPatientIDRequired() { return patientIDRequired; }
    public void setPatientIDRequired(boolean patientIDRequired) { this.patientIDRequired = patientIDRequired; }

    /** Provides the factory for default TaskSettings instances. */
    public final static TaskSettingsDefaults Companion = new TaskSettingsDefaults();

    /**
     * Creates default instances of the TaskSettings type.
     */
    public final static class TaskSettingsDefaults
    {
        /**
         * The private constructor keeps Companion as the only instance.
         */
        private TaskSettingsDefaults() { }

        /**
         * Creates a TaskSettings with default settings: no authentication required, no printer required.
         */
        public TaskSettings createDefault()
        {
            // Compared with new TaskSettings(), specimen scan becomes required, patient scan
            // becomes Yes and OccSettings is filled in. The other setters restate the field
            // defaults.
            TaskSettings taskSettings = new TaskSettings();
            taskSettings.setNeedAuthentication(false);
            taskSettings.setPrinterRequirement(PrinterRequirement.None);
            taskSettings.setRequireSpecimenScan(true);
            taskSettings.setAdmitDate(null);
            taskSettings.setRequirePatientScan(PatientScanRequirement.Yes);
            taskSettings.setOccSettings(OccSettings.Companion.createDefault());
            taskSettings.setDefaultPrinter(null);
            taskSettings.setDeferPatientScan(false);
            taskSettings.setPatientIDRequired(false);
            return taskSettings;
        }
    }
}
