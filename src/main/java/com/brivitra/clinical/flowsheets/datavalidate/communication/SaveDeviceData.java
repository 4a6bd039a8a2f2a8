/*
 * Saves a batch of device readings for one patient, together with the flowsheet settings and row
 * definitions they belong to. Before sending, save converts the caller's entity objects
 * (FlowsheetsSettingsEntity and RowEntity) into the model types (Settings and RowDef) that the
 * Request carries. It then issues a LegacyServerCommand tagged with the tracker request name. The
 * Response returns a list of SaveDataMessage, which FlowsheetValidationClient converts to entities
 * for its callback.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.Settings;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.clinical.model.flowsheets.SaveDataMessage;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invoke the 'SaveDeviceData' service.
 */
public final class SaveDeviceData {

    /**
     * empId fills the request's empID; FlowsheetValidationClient passes its employeeId here. A
     * null rowEntityKeyHashMap or validData throws NullPointerException before any command is
     * created.
     */
    public static <Z extends CallContext> void save(Connection connection,
                                                    String empId,
                                                    String eptId,
                                                    String eptDat,
                                                    FlowsheetsSettingsEntity entity,
                                                    Map<String, RowEntity> rowEntityKeyHashMap,
                                                    List<DeviceData> validData,
                                                    Z user,
                                                    ServiceCallback<Request, Response, Z> callback) {

        // A new HashMap is needed because Request stores a HashMap of RowDef rather than the
        // caller's Map of RowEntity. For example, a map with two entries yields a HashMap with the
        // same two keys, each value converted by RowDef.convertFromEntity. An empty map yields an
        // empty HashMap.
        HashMap<String, RowDef> rowHashMap = new HashMap<>();
        for (Map.Entry<String, RowEntity> rowEntity : rowEntityKeyHashMap.entrySet()) {
            rowHashMap.put(rowEntity.getKey(), RowDef.convertFromEntity(rowEntity.getValue()));
        }

        // The list passed as validData is copied and sent in the field named
        // unvalidatedDeviceData. The settings entity is converted through Settings.fromEntity at
        // this point, so later changes to the entity are not reflected.
        Request request = new Request(empId, eptId, eptDat, Settings.fromEntity(entity), rowHashMap, new ArrayList<>(validData));
        final Command<Request, Response> command =
                new LegacyServerCommand<>(connection,
                        "urn:epicsystems-com:EpicOnHand.2016.Services.Rover.Flowsheets.SaveDeviceData",
                        request,
                        Response.class);
        ServiceRequestTracker.forCommand(command).setRequestName("FSSaveDeviceDataRequest");
        command.beginExecute(user, callback);
    }

    @TransportName(transportName = "FSSaveDeviceDataResponse")
    public static class Response {
        /**
         * These server messages are turned into SaveDataMessageEntity objects by
         * SaveData.Response.getMessageEntities in FlowsheetValidationClient.
         */
        private ArrayList<SaveDataMessage> _messages;

        public ArrayList<SaveDataMessage> getMessages() {
            return _messages;
        }

        public void setMessages(ArrayList<SaveDataMessage> messages) {
            _messages = messages;
        }
    }

    @TransportName(transportName = "FSSaveDeviceDataRequest")
    public static class Request {
        private String _empID;
        private String _eptID;
        private String _eptDAT;
        private Settings _flowsheetSettings;
        /**
         * Keys match those of the RowEntity map supplied to save, so the server sees the same row
         * keys the caller used.
         */
        private HashMap<String, RowDef> _rowDefinitions;
        private ArrayList<DeviceData> _unvalidatedDeviceData;

        public Request() {
        }

        public Request(String empId,
                       String eptId,
                       String eptDat,
                       Settings flowsheetSettings,
                       HashMap<String, RowDef> rowDefinitions,
                       ArrayList<DeviceData> unvalidatedDeviceData) {
            _empID = empId;
            _eptID = eptId;
            _eptDAT = eptDat;
            _flowsheetSettings = flowsheetSettings;
            _rowDefinitions = rowDefinitions;
            _unvalidatedDeviceData = unvalidatedDeviceData;
        }

        /**
         * Returns <b>empID</b>.
         */
        public String getEmpID() {
            return _empID;
        }

        /**
         * Returns <b>eptDAT</b>.
         */
        public String getEptDAT() {
            return _eptDAT;
        }

        /**
         * Returns <b>eptID</b>.
         */
        public String getEptID() {
            return _eptID;
        }

        public Settings getFlowsheetSettings() {
            return _flowsheetSettings;
        }

        public HashMap<String, RowDef> getRowDefinitions() {
            return _rowDefinitions;
        }

        public ArrayList<DeviceData> getUnvalidatedDeviceData() {
            return _unvalidatedDeviceData;
        }

        /**
         * Sets <b>empID</b>.
         */
        public void setEmpID(String empId) {
            _empID = empId;
        }

        /**
         * Sets <b>eptDAT</b>.
         */
        public void setEptDAT(String eptDat) {
            _eptDAT = eptDat;
        }

        /**
         * Sets <b>eptID</b>.
         */
        public void setEptID(String eptId) {
            _eptID = eptId;
        }

        public void setFlowsheetSettings(Settings flowsheetSettings) {
            _flowsheetSettings = flowsheetSettings;
        }

        public void setRowDefinitions(HashMap<String, RowDef> rowDefinitions) {
            _rowDefinitions = rowDefinitions;
        }

        public void setUnvalidatedDeviceData(ArrayList<DeviceData> unvalidatedDeviceData) {
            _unvalidatedDeviceData = unvalidatedDeviceData;
        }
    }
}
