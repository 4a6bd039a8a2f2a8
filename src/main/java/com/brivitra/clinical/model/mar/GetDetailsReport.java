/*
 * The order details report (the given ...Rover.MAR.GetDetailsReport): the order, its admin and
 * linked orders with the patient's identity and the items to show go to the server, which answers
 * with the report as HTML.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The private constructor and final modifier leave this class only as a holder for its nested
 * Request and Response types.
 */
public final class GetDetailsReport {

    private GetDetailsReport() {
    }

    /**
     * Every field is set on its own by a setter that only stores the value, with nothing checked
     * or derived from other fields, so a caller must fill each field the report needs.
     */
    public static final class Request implements Serializable {
        private Medication medication;
        private Admin admin;
        private ArrayList<Medication> linkedMedications;
        /**
         * The override medication, linked medications and admin sit beside medication,
         * linkedMedications and admin; of all the fields, only the override medication can be read
         * back here.
         */
        private Medication overrideMedication;
        private ArrayList<Medication> overrideLinkedMedications;
        private Admin overrideAdmin;
        private String displayItems;
        private String nurseDiscretion;
        private Date date;
        private State state;
        /**
         * Both flags stay false until their setters are called, so a request that never sets them
         * reports neither case.
         */
        private boolean forAdminForm;
        private boolean isLocked;
        /**
         * The patient's date of birth is stored as a string as given, not as a Date like the date
         * field.
         */
        private String patientDobString;
        private String patientLegalName;
        private String patientMRN;
        private String patientPreferredName;
        /**
         * The title and message for multiple packages are stored as given, with no check that both
         * are set together.
         */
        private String multiplePackageTitle;
        private String multiplePackageMessage;

        public void setMedication(Medication medication) { this.medication = medication; }
        public void setAdmin(Admin admin) { this.admin = admin; }
        public void setLinkedMedications(ArrayList<Medication> linkedMedications) { this.linkedMedications = linkedMedications; }
        public Medication getOverrideMedication() { return overrideMedication; }
        public void setOverrideMedication(Medication overrideMedication) { this.overrideMedication = overrideMedication; }
        public void setOverrideLinkedMedications(ArrayList<Medication> meds) { this.overrideLinkedMedications = meds; }
        public void setOverrideAdmin(Admin overrideAdmin) { this.overrideAdmin = overrideAdmin; }
        public void setDisplayItems(String displayItems) { this.displayItems = displayItems; }
        public void setNurseDiscretion(String nurseDiscretion) { this.nurseDiscretion = nurseDiscretion; }
        public void setDate(Date date) { this.date = date; }
        public void setState(State state) { this.state = state; }
        public void setForAdminForm(boolean forAdminForm) { this.forAdminForm = forAdminForm; }
        public void setIsLocked(boolean isLocked) { this.isLocked = isLocked; }
        public void setPatientDobString(String dob) { this.patientDobString = dob; }
        public void setPatientLegalName(String name) { this.patientLegalName = name; }
        public void setPatientMRN(String mrn) { this.patientMRN = mrn; }
        public void setPatientPreferredName(String name) { this.patientPreferredName = name; }
        public void setMultiplePackageTitle(String title) { this.multiplePackageTitle = title; }
        public void setMultiplePackageMessage(String message) { this.multiplePackageMessage = message; }
    }

    public static final class Response implements Serializable {
        /**
         * There is no setter, so nothing here fills the report; getReport returns null until the
         * field is filled.
         */
        private String report;

        public String getReport() {
            return report;
        }
    }
}
