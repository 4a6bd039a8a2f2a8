/*
 * The patient's encounters for review (Epic.Mobile.SolbeRen.GetEncounterList): the request names
 * the patient; the reply lists the encounters, each with its DAT, name and date, how it is shown
 * (its own report, one or several Care Everywhere documents, an external claim or generic data),
 * its document or reference IDs and the break-the-glass status already known for it.
 */
package com.brivitra.clinical.solberen.command;

import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGCheckResult;

import java.io.Serializable;

public final class GetEncounterList {
    private GetEncounterList() {
    }

    public enum EncounterDisplayType {
        Encounter,
        SingleDocument,
        MultipleDocuments,
        ExternalClaim,
        GenericData
    }

    public static class Request {
        public String PatientID;

        public Request(String patientID) {
            PatientID = patientID;
        }
    }

    public static class Response {
        public ReviewEncounter[] Encounters;
    }

    public static class ReviewEncounter implements Serializable {
        private String DAT;
        private String Name;
        private String Date;
        private EncounterDisplayType DisplayType;
        private String DocumentID;
        private String DocumentDAT;
        private boolean DocumentUnavailable;
        private String ReferenceID;
        private BTGCheckResult BTGStatus;
        private String BTGMessage;

        public String getDAT() {
            return DAT;
        }

        public String getName() {
            return Name;
        }

        public String getDate() {
            return Date;
        }

        /** Encounter when the reply names no other way. */
        public EncounterDisplayType getEncounterDisplayType() {
            return DisplayType != null ? DisplayType : EncounterDisplayType.Encounter;
        }

        public String getDocumentID() {
            return DocumentID;
        }

        public String getDocumentDAT() {
            return DocumentDAT;
        }

        public boolean isDocumentUnavailable() {
            return DocumentUnavailable;
        }

        public String getReferenceID() {
            return ReferenceID;
        }

        /** NotChecked when the reply gives no status. */
        public BTGCheckResult getBTGStatus() {
            return BTGStatus != null ? BTGStatus : BTGCheckResult.NotChecked;
        }

        public String getBTGMessage() {
            return BTGMessage;
        }
    }
}
