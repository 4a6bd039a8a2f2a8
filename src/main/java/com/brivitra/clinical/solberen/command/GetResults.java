/*
 * The patient's results for an encounter (Epic.Mobile.SolbeRen.GetResults): the request names the
 * patient and the encounter's DAT, the reply lists the results, each with its order's ID and DAT,
 * name, date and whether it can be trended.
 */
package com.brivitra.clinical.solberen.command;

public final class GetResults {
    private GetResults() {
    }

    public static class Request {
        public String PatientID;
        public String EncounterDAT;

        public Request(String patientID, String encounterDAT) {
            PatientID = patientID;
            EncounterDAT = encounterDAT;
        }
    }

    public static class Response {
        private Result[] Results;

        public Result[] getResults() {
            return Results;
        }

        public void setResults(Result[] results) {
            Results = results;
        }
    }

    public static class Result {
        private String OrderID;
        private String OrderDAT;
        private String Name;
        private String Date;
        private boolean Trendable;

        public Result(String orderID, String orderDAT, String name, String date, boolean trendable) {
            OrderID = orderID;
            OrderDAT = orderDAT;
            Name = name;
            Date = date;
            Trendable = trendable;
        }

        public String getOrderID() {
            return OrderID;
        }

        public String getOrderDAT() {
            return OrderDAT;
        }

        public String getName() {
            return Name;
        }

        public String getDate() {
            return Date;
        }

        public boolean getTrendable() {
            return Trendable;
        }
    }
}
