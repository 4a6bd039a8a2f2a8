/*
 * Implements FlowsheetValidationService by binding one connection, call context and set of
 * patient, employee and department identifiers to the static service calls in this package. Each
 * method forwards its arguments plus the stored identifiers to one service class. It passes an
 * anonymous ServiceCallback that checks command.hasError: on error it reports through onError, and
 * otherwise it converts the response into the entity types the interface promises. The fields are
 * final and set only in the constructor, so one client always serves the same patient context.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.clinical.model.flowsheets.services.SaveData;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements {@link FlowsheetValidationService}
 * @param <C> Call context type
 */
public class FlowsheetValidationClient<C extends CallContext> implements FlowsheetValidationService {
    /**
     * The same connection and call context are used for every request this client issues.
     */
    private final Connection connection;
    private final C user;

    /**
     * eptId and eptDat are passed to every call. Within this class, employeeId is read only by
     * saveDeviceData and departmentId only by suspectHtWt.
     */
    private final String eptDat;
    private final String eptId;
    private final String employeeId;
    private final String departmentId;

    /**
     * The constructor takes departmentId before employeeId, then eptId before eptDat, so callers
     * must keep this order; all four are Strings and the compiler will not catch a swap.
     */
    public FlowsheetValidationClient(Connection connection,
                                     C user,
                                    String departmentId,
                                    String employeeId,
                                    String eptId,
                                    String eptDat) {
        this.connection = connection;
        this.user = user;
        this.departmentId = departmentId;
        this.employeeId = employeeId;
        this.eptId = eptId;
        this.eptDat = eptDat;
    }

    @Override
    public void saveDeviceData(final FlowsheetsSettingsEntity model,
                               Map<String, RowEntity> rowsById,
                               List<DeviceData> validData,
                               final SaveDataCallback callback) {

        SaveDeviceData.save(connection, employeeId, eptId, eptDat, model, rowsById, validData, user,
                new ServiceCallback<SaveDeviceData.Request, SaveDeviceData.Response, C>() {
                    @Override
                    public void didFinish(C context, Command<SaveDeviceData.Request, SaveDeviceData.Response> command) {
                        // The error branch returns without touching the response, which may be
                        // absent when the command failed.
                        if(command.hasError()) {
                            callback.onError(command.getError());
                        }
                        else {
                            // Converts the model SaveDataMessage list into SaveDataMessageEntity
                            // objects before handing them on.
                            List<SaveDataMessageEntity> messages = SaveData.Response.getMessageEntities(command.getResponse().getMessages());
                            callback.onSaveComplete(messages);
                        }
                    }
                });
    }

    @Override
    public void fetchSettingsAndFloIds(final SettingsCallback callback) {
        GetSettingsAndFloIDs.fetch(connection, eptId, eptDat, user,
                new ServiceCallback<GetSettingsAndFloIDs.Request, GetSettingsAndFloIDs.Response, C>() {
                    @Override
                    public void didFinish(C context,
                                          Command<GetSettingsAndFloIDs.Request, GetSettingsAndFloIDs.Response> command) {
                        if(command.hasError()) {
                            callback.onError(command.getError());
                        }
                        else {
                            GetSettingsAndFloIDs.Response response = command.getResponse();
                            // Security and settings are converted with convertToEntity, while the
                            // flowsheet ID list and error code are forwarded as received. The code
                            // is passed through even when it is not NoError.
                            callback.onSettingsLoaded(
                                    response.getFlowsheetSecurity().convertToEntity(),
                                    response.getFlowsheetSettings().convertToEntity(),
                                    response.getFloIDs(),
                                    response.getErrorCode());
                        }
                    }
                });
    }

    @Override
    public void suspectHtWt(DeviceData deviceData, ValueType valueType, final SuspectHtWtCallback callback) {
        // Takes the flowsheet ID and the raw value from deviceData, and uses this client's
        // departmentId, which no other method sends.
        SuspectHtWt.suspect(connection, departmentId, eptDat, eptId,
                deviceData.getFloID(),
                valueType, deviceData.getValue(),
                user,
                new ServiceCallback<SuspectHtWt.Request, SuspectHtWt.Response, C>() {
                    @Override
                    public void didFinish(C context, Command<SuspectHtWt.Request, SuspectHtWt.Response> command) {
                        if(command.hasError())
                            callback.onError(command.getError());
                        else
                            callback.onSuspectResult(command.getResponse().getValid(), command.getResponse().getErrorMessage());
                    }
                });
    }

    @Override
    public void fetchUnvalidatedDeviceData(List<String> floIds, int intIntervalSeconds, final UnvalidatedDataCallback callback) {
        GetUnvalidatedDeviceData.fetch(connection, eptId, eptDat, floIds, intIntervalSeconds, user,
                new ServiceCallback<GetUnvalidatedDeviceData.Request, GetUnvalidatedDeviceData.Response, C>() {
                    @Override
                    public void didFinish(C context,
                                          Command<GetUnvalidatedDeviceData.Request, GetUnvalidatedDeviceData.Response> command) {
                        if(command.hasError())
                            callback.onError(command.getError());
                        else {
                            // The response is handed over without conversion, matching
                            // UnvalidatedDataCallback's signature.
                            callback.onUnvalidatedData(command.getResponse());
                        }
                    }
                });
    }

    @Override
    public void sendHtWtIbMessages(String message, boolean heightWeightFlag){
        // Nothing is reported back, because SendHtWtIBMessages.send takes no callback.
        SendHtWtIBMessages.send(connection, heightWeightFlag, message, eptDat, eptId, user);
    }

    @Override
    public void fetchRowDefinitions(List<String> floIds, final RowDefinitionsCallback callback) {
        GetRowDefinitions.fetch(connection, eptId, eptDat, floIds, user,
                new ServiceCallback<GetRowDefinitions.Request, GetRowDefinitions.Response, C>() {
            @Override
            public void didFinish(C context, Command<GetRowDefinitions.Request, GetRowDefinitions.Response> command) {
                if(command.hasError())
                    callback.onError(command.getError());
                else {
                    GetRowDefinitions.Response response = command.getResponse();
                    // Rebuilds the map with the same keys, converting each RowDef with
                    // convertToRowEntity and its key. For example, a reply with three entries
                    // yields three RowEntity values under the same three keys. SaveDeviceData.save
                    // performs the reverse conversion when saving.
                    Map<String, RowEntity> entityMap = new HashMap<>();
                    for(Map.Entry<String, RowDef> row : response.getRowDefinitions().entrySet()) {
                        entityMap.put(row.getKey(), row.getValue().convertToRowEntity(row.getKey()));
                    }
                    callback.onRowDefinitions(entityMap);
                }
            }
        });
    }
}
