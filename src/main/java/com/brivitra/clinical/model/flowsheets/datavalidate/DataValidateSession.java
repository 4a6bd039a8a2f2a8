/*
 * The state of validating device data for a patient: the flowsheet settings, the rows device data
 * may be filed to and their definitions, the device associations and the data of each, the one
 * selected, the time interval shown, how many values are selected to file, and the messages of the
 * last save still to show.
 */
package com.brivitra.clinical.model.flowsheets.datavalidate;

import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;

import android.content.Context;

import com.brivitra.clinical.model.IRoverSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataValidateSession implements IRoverSession {
    private final boolean readOnly;
    private FlowsheetsSettingsEntity flowsheetSettings;
    private List<String> allFloIds;
    private ArrayList<String> floIdsForDeviceData;
    private Map<String, RowEntity> rowDefinitions;
    private ArrayList<Association> associations;
    private ArrayList<DeviceData> allDeviceData;
    private HashMap<Object, Object> dataByAssociation;
    private Association selectedAssociation;
    private TimeIntervals timeIntervals;
    private int validatedDataCount;
    private boolean validationComplete;
    private final LinkedList<SaveDataMessageEntity> saveMessages = new LinkedList<>();

    public DataValidateSession(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Device data not yet filed is only read from the device again, so the session always closes. */
    @Override
    public HandleCloseResult handleClose(Context context) {
        HandleCloseResult result = new HandleCloseResult();
        result.canClose = true;
        return result;
    }

    @Override
    public void close() {
        saveMessages.clear();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public FlowsheetsSettingsEntity getFlowsheetSettings() {
        return flowsheetSettings;
    }

    public void setFlowsheetSettings(FlowsheetsSettingsEntity flowsheetSettings) {
        this.flowsheetSettings = flowsheetSettings;
    }

    /** The intervals of the settings, the default one selected. */
    public void createTimeIntervals() {
        timeIntervals = new TimeIntervals(flowsheetSettings == null ? null : flowsheetSettings.timeIntervalEntityList);
    }

    public TimeIntervals getTimeIntervals() {
        return timeIntervals;
    }

    public List<String> getAllFloIds() {
        return allFloIds;
    }

    public void setAllFloIds(List<String> allFloIds) {
        this.allFloIds = allFloIds;
    }

    public ArrayList<String> getFloIdsForDeviceData() {
        return floIdsForDeviceData;
    }

    public void setFloIdsForDeviceData(ArrayList<String> floIdsForDeviceData) {
        this.floIdsForDeviceData = floIdsForDeviceData;
    }

    public Map<String, RowEntity> getRowDefinitions() {
        return rowDefinitions;
    }

    public void setRowDefinitionEntities(Map<String, RowEntity> rowDefinitions) {
        this.rowDefinitions = rowDefinitions;
    }

    public ArrayList<Association> getAssociations() {
        return associations;
    }

    public void setAssociations(ArrayList<Association> associations) {
        this.associations = associations == null ? new ArrayList<Association>() : associations;
    }

    public ArrayList<DeviceData> getAllDeviceData() {
        return allDeviceData;
    }

    public void setAllDeviceData(ArrayList<DeviceData> allDeviceData) {
        this.allDeviceData = allDeviceData;
    }

    /** The data of each association, keyed by the association's hash code. */
    public HashMap<Object, Object> getDataByAssociation() {
        return dataByAssociation;
    }

    public void setDataByAssociation(HashMap<Object, Object> dataByAssociation) {
        this.dataByAssociation = dataByAssociation;
    }

    public Association getSelectedAssociation() {
        return selectedAssociation;
    }

    public void setSelectedAssociation(Association selectedAssociation) {
        this.selectedAssociation = selectedAssociation;
    }

    /** A selection no longer among the associations (or with no data left) is dropped for the first that has data. */
    public void checkSelectedAssociationExists() {
        if (selectedAssociation != null && associations != null && associations.contains(selectedAssociation)
                && dataByAssociation != null && dataByAssociation.containsKey(selectedAssociation.hashCode()))
            return;
        selectedAssociation = null;
        if (associations != null && dataByAssociation != null)
            for (Association association : associations)
                if (dataByAssociation.containsKey(association.hashCode())) {
                    selectedAssociation = association;
                    return;
                }
    }

    @SuppressWarnings("unchecked")
    public List<DeviceData> getDataForSelectedAssociation() {
        if (selectedAssociation == null || dataByAssociation == null)
            return new ArrayList<>();
        Object data = dataByAssociation.get(selectedAssociation.hashCode());
        return data == null ? new ArrayList<DeviceData>() : (List<DeviceData>) data;
    }

    /** The row definitions and the device data are both there. */
    public boolean finishedLoading() {
        return rowDefinitions != null && dataByAssociation != null;
    }

    public void initializeValidatedDataCount(int count) {
        validatedDataCount = count;
    }

    public int getValidatedDataCount() {
        return validatedDataCount;
    }

    public void incrementValidatedDataCount() {
        validatedDataCount++;
    }

    public void decrementValidatedDataCount() {
        validatedDataCount--;
    }

    public void markValidationComplete() {
        validationComplete = true;
    }

    public boolean isValidationComplete() {
        return validationComplete;
    }

    public void setSaveMessages(List<SaveDataMessageEntity> messages) {
        saveMessages.clear();
        if (messages != null)
            saveMessages.addAll(messages);
    }

    public boolean hasMoreSaveMessages() {
        return !saveMessages.isEmpty();
    }

    public SaveDataMessageEntity getNextSaveMessage() {
        return saveMessages.peek();
    }

    public void onSaveMessageCompleted() {
        saveMessages.poll();
    }
}
