/*
 * Defines the asynchronous operations for flowsheet device-data validation: loading settings and
 * flowsheet IDs, loading row definitions, fetching unvalidated device data, checking a height or
 * weight value, saving readings, and sending a height/weight message. Every operation except
 * sendHtWtIbMessages takes a callback that extends FailureCallback. A single callback object
 * therefore handles both the success result and a back-end error. Results are delivered in entity
 * types (RowEntity, SaveDataMessageEntity, security and settings entities), except unvalidated
 * data, which arrives as the raw service Response.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.List;
import java.util.Map;

/**
 * Centralized interface for performing operations related to the Flowsheet Data Validation feature.
 */
public interface FlowsheetValidationService {
    /**
     * FlowsheetValidationClient calls exactly one of onError or the callback's success method for
     * each request.
     */
    interface FailureCallback {
        /**
         * Called when an error occurred when contacting the back end
         * @param error The error
         */
        void onError(CommandError error);
    }

    /**
     * onSettingsLoaded is still called when code is not NoError, so implementations must check
     * code as well as onError.
     */
    interface SettingsCallback extends FailureCallback {
        /**
         * Called when settings and flowsheet IDs are loaded
         * @param security The security
         * @param settings The settings
         * @param floIds List of flowsheet IDs
         * @param code Error code
         */
        void onSettingsLoaded(FlowsheetsSecurityEntity security,
                              FlowsheetsSettingsEntity settings,
                              List<String> floIds,
                              GetSettingsAndFloIDs.SettingsErrorCode code);
    }

    /**
     * The map keys are the same keys the service returned, and each RowEntity was built with its
     * key.
     */
    interface RowDefinitionsCallback extends FailureCallback {
        /**
         * Called when row definitions are loaded
         * @param rowDefinitions The row definitions
         */
        void onRowDefinitions(Map<String, RowEntity> rowDefinitions);
    }

    interface SuspectHtWtCallback extends FailureCallback {
        /**
         * valid and errorMessage come straight from the service reply. valid is false when the
         * reply leaves it unset.
         */
        void onSuspectResult(boolean valid, String errorMessage);
    }

    interface UnvalidatedDataCallback extends FailureCallback {
        /**
         * Receives the service Response unchanged, so implementations deal with its lists
         * directly, including any that are null.
         */
        void onUnvalidatedData(GetUnvalidatedDeviceData.Response response);
    }

    /**
     * onSaveComplete receives the server messages converted to SaveDataMessageEntity objects.
     */
    interface SaveDataCallback extends FailureCallback {
        void onSaveComplete(List<SaveDataMessageEntity> entities);
    }

    /**
     * @param model The flowsheet settings
     * @param validDeviceData The device data to save
     * @param callback Callback for when complete
     */
    void saveDeviceData(FlowsheetsSettingsEntity model,
                        Map<String, RowEntity> rowsById,
                        List<DeviceData> validDeviceData,
                        SaveDataCallback callback);

    /**
     * Fetches settings and flowsheet IDs
     * @param callback Callback for when complete
     */
    void fetchSettingsAndFloIds(SettingsCallback callback);

    /**
     * Check if provided HT or WT value is valid.
     * @param deviceData Data as returned from the device
     * @param valueType Value type to test (Height or Weight)
     * @param callback Callback for when complete
     */
    void suspectHtWt(DeviceData deviceData, ValueType valueType, SuspectHtWtCallback callback);

    /**
     * Get unvalidated data recorded on the device
     * @param floIds List of flowsheet IDs to fetch
     * @param intIntervalSeconds Interval in seconds
     * @param callback Callback for when complete
     */
    void fetchUnvalidatedDeviceData(List<String> floIds,int intIntervalSeconds, UnvalidatedDataCallback callback);

    /**
     * Invokes the 'SendHtWtIBMessages' service; the response is ignored.
     * @param message The message
     * @param heightWeightFlag The height/weight flag
     */
    void sendHtWtIbMessages(String message, boolean heightWeightFlag);

    /**
     * Load row definitions for the given flowsheet(s)
     * @param floIds List of flowsheet IDs to load
     * @param callback Callback for when complete
     */
    void fetchRowDefinitions(List<String> floIds, RowDefinitionsCallback callback);
}
