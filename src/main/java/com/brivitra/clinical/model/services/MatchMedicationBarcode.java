/*
 * Asks the server what a scanned barcode is among the session's medications (MatchMedicationBarcode
 * service): the barcode, the order identifiers the caller limits the match to, where it was scanned
 * and the session's MAR state go out, and the scan result (its type, barcode and orders) comes back.
 */
package com.brivitra.clinical.model.services;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.ArrayList;

import app.messages.LegacyServerCommand;

public final class MatchMedicationBarcode {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.MatchMedicationBarcode";

    private MatchMedicationBarcode() {
    }

    /**
     * The command that matches the barcode; the caller begins it.
     */
    public static LegacyServerCommand<Request, Response> getService(String barcode, ArrayList<String> orderIds, BarcodeScanContext scanContext,
                                                                    MARSession session, Connection connection) {
        Request request = new Request();
        request.barcode = barcode;
        request.orderIds = orderIds;
        request.scanContext = scanContext;
        request.state = session != null ? session.getMarState() : null;
        return new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
    }

    public static final class Request implements Serializable {
        private String barcode;
        private ArrayList<String> orderIds;
        private BarcodeScanContext scanContext;
        private State state;

        public String getBarcode() {
            return barcode;
        }

        public ArrayList<String> getOrderIds() {
            return orderIds;
        }

        public BarcodeScanContext getScanContext() {
            return scanContext;
        }

        public State getState() {
            return state;
        }
    }

    public static final class Response implements Serializable {
        private ScanResult result;

        /**
         * What the barcode matched; its type is null when the server found no match.
         */
        public ScanResult getResult() {
            return result;
        }
    }
}
