/*
 * Asks the server whether a scanned barcode identifies the session's patient (MatchPatientBarcode
 * service): the barcode, the cart's administrations the scan is for, where it was scanned and the
 * session's MAR state go out, and the kind of match comes back.
 */
package com.brivitra.clinical.model.services;

import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.ArrayList;

import app.messages.LegacyServerCommand;

public final class MatchPatientBarcode {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.MatchPatientBarcode";

    private MatchPatientBarcode() {
    }

    /**
     * The command that matches the barcode; the caller begins it.
     */
    public static LegacyServerCommand<Request, Response> getService(String barcode, ArrayList<String> adminIds, BarcodeScanContext scanContext,
                                                                    MARSession session, Connection connection) {
        Request request = new Request();
        request.barcode = barcode;
        request.adminIds = adminIds;
        request.scanContext = scanContext;
        request.state = session != null ? session.getMarState() : null;
        return new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
    }

    public static final class Request implements Serializable {
        private String barcode;
        private ArrayList<String> adminIds;
        private BarcodeScanContext scanContext;
        private State state;

        public String getBarcode() {
            return barcode;
        }

        public ArrayList<String> getAdminIds() {
            return adminIds;
        }

        public BarcodeScanContext getScanContext() {
            return scanContext;
        }

        public State getState() {
            return state;
        }
    }

    public static final class Response implements Serializable {
        private ScanResultType resultType;

        /**
         * The kind of match, or null when the server found none.
         */
        public ScanResultType getResultType() {
            return resultType;
        }
    }
}
