/*
 * The values of a result's earlier and later resultings (Epic.Mobile.SolbeRen.GetResultTrend): the
 * request names the patient and the result's order ID and DAT; the reply lists the points in time
 * order, each with its own order ID and DAT, its date, value and flag.
 */
package com.brivitra.clinical.solberen.command;

public final class GetResultTrend {
    private GetResultTrend() {
    }

    public static class Request {
        public String PatientID;
        public String OrderID;
        public String OrderDAT;

        public Request(String patientID, String orderID, String orderDAT) {
            PatientID = patientID;
            OrderID = orderID;
            OrderDAT = orderDAT;
        }
    }

    public static class Response {
        public Point[] Points;
    }

    public static class Point {
        public String OrderID;
        public String OrderDAT;
        public String Date;
        public String Value;
        public String Flag;
    }
}
