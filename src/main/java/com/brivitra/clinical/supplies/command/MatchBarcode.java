/*
 * Looks up a scanned barcode on the server for the current patient and encounter. match packs the
 * barcode, patient ID, encounter DAT and the list of earlier scans into a Request. It runs a
 * Command whose Response describes the result: a barcode ID, an error message, whether the barcode
 * is primary or HIBC, a matching pick list item, supplies and any unknown data. The caller's
 * delegate receives both the Request and the Response.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.command.Supply;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchBarcode {
    /**
     * Sends a match barcode request, which will return information based on the passed in barcode.
     *
     * @param callContext The call context.
     * @param connection The connection.
     * @param barcode A barcode to look up.
     * @param patientContext The currently selected patient.
     * @param previousScans A list of previous scans.
     * @param responseDelegate A response delegate.
     */
    public static void match(CallContext callContext, Connection connection, String barcode, PatientContext patientContext, ArrayList<String> previousScans, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
        // The earlier scans travel with the new barcode in the same Request. Both the patient and
        // the encounter must be present on the context, or the chained getters fail.
        Request request = new Request(barcode, patientContext.getPatient().getID(), patientContext.getEncounter().getDAT(), previousScans);
        new Command<>(connection, "Epic.Mobile.Supplies.MatchBarcode", request, Response.class).beginExecuteWithDelegate(callContext, responseDelegate);
    }

    @TransportClass(name="Epic.Mobile.Supplies.MatchBarcode.Response")
    public final static class Response implements Serializable {
        private String _barcodeID;
        public String getBarcodeID() {
            return _barcodeID;
        }

        private String _errorMessage;
        public String getErrorMessage() {
            return _errorMessage;
        }

        private boolean _isHIBC;
        public boolean getIsHIBC() {
            return _isHIBC;
        }

        private PickListItem _pickListItem;
        public PickListItem getPickListItem() {
            return _pickListItem;
        }

        private boolean _isPrimaryBarcode;
        public boolean getIsPrimaryBarcode() {
            return _isPrimaryBarcode;
        }

        private String _unknownData;
        public String getUnknownData() {
            return _unknownData;
        }

        /**
         * Returned exactly as stored, so this may be null as well as empty.
         */
        private ArrayList<Supply> _supplies;
        public ArrayList<Supply> getSupplies() {
            return _supplies;
        }

        public void setBarcodeID(String barcodeID) {
            _barcodeID = barcodeID;
        }

        public void setErrorMessage(String errorMessage) {
            _errorMessage = errorMessage;
        }

        public void setIsHIBC(boolean isHIBC) {
            _isHIBC = isHIBC;
        }

        public void setIsPrimaryBarcode(boolean isPrimaryBarcode) {
            _isPrimaryBarcode = isPrimaryBarcode;
        }

        public void setPickListItem(PickListItem pickListItem) {
            _pickListItem = pickListItem;
        }

        public void setSupplies(ArrayList<Supply> supplies) {
            _supplies = supplies;
        }

        public void setUnknownData(String unknownData) {
            _unknownData = unknownData;
        }
    }

    @TransportClass(name="Epic.Mobile.Supplies.MatchBarcode.Request")
    public final static class Request implements Serializable {
        private String _barcode;
        private String _eptId;
        private String _eptDat;
        private ArrayList<String> _previousScans;

        /**
         * The no-argument constructor lets the transport build the Request through the setters.
         */
        public Request() {

        }

        public Request(String barcode, String patientId, String patientDat, ArrayList<String> previousScans) {
            _barcode = barcode;
            _eptId = patientId;
            _eptDat = patientDat;
            // The list is stored by reference, not copied as DeletePickListItems does with its
            // items. Changes the caller makes to it therefore show through getPreviousScans.
            _previousScans = previousScans;
        }

        public String getBarcode() {
            return _barcode;
        }

        public void setBarcode(String barcode) {
            _barcode = barcode;
        }

        public String getEptDat() {
            return _eptDat;
        }

        public void setEptDat(String eptDat) {
            _eptDat = eptDat;
        }

        public String getEptId() {
            return _eptId;
        }

        public void setEptId(String eptId) {
            _eptId = eptId;
        }

        public ArrayList<String> getPreviousScans() {
            return _previousScans;
        }

        public void setPreviousScans(ArrayList<String> previousScans) {
            _previousScans = previousScans;
        }
    }
}
