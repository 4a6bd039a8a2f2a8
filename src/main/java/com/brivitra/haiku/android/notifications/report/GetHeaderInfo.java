/*
 * The patient header of a notification's patient (Epic.Mobile.Patient.GetHeaderInfo): the request
 * names the patient and encounter DAT; the reply gives the patient's ID, name, MRN, primary
 * diagnosis, attending providers, location, demographics and the tooltip details.
 */
package com.brivitra.haiku.android.notifications.report;

public final class GetHeaderInfo {
    private GetHeaderInfo() {
    }

    public static class Request {
        private String ID;
        private String DAT;

        public void setID(String id) {
            ID = id;
        }

        public void setDAT(String dat) {
            DAT = dat;
        }

        public String getDAT() {
            return DAT;
        }
    }

    public static class Response {
        private String ID;
        private String Name;
        private String MRN;
        private String PrimaryDiagnosis;
        private String AttendingProviders;
        private String Location;
        private String Demographics;
        private String TooltipDetails;

        public String getID() {
            return ID;
        }

        public String getName() {
            return Name;
        }

        public String getMRN() {
            return MRN;
        }

        public String getPrimaryDiagnosis() {
            return PrimaryDiagnosis;
        }

        public String getAttendingProviders() {
            return AttendingProviders;
        }

        public String getLocation() {
            return Location;
        }

        public String getDemographics() {
            return Demographics;
        }

        public String getTooltipDetails() {
            return TooltipDetails;
        }
    }
}
