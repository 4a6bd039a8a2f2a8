/*
 * Drives the device data validation flow between a view and the validation service. Loading runs
 * as a chain of callbacks: settings and flowsheet IDs if not yet loaded, then unvalidated device
 * data for the selected time interval, then row definitions, then grouping by association and
 * display of the grid for the selected association. Selection changes flip DeviceData flags and
 * keep the validated count in the shared session in step. Submission checks each suspect height or
 * weight value one after another through ValidateCallback and ConfirmCallback, saves, and then
 * shows the save messages one at a time.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import com.brivitra.clinical.flowsheets.datavalidate.communication.FlowsheetValidationService;
import com.brivitra.clinical.flowsheets.datavalidate.communication.GetSettingsAndFloIDs;
import com.brivitra.clinical.flowsheets.datavalidate.communication.GetUnvalidatedDeviceData;
import com.brivitra.clinical.flowsheets.datavalidate.communication.UnvalidatedDataStatus;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.DeviceDataFilter;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.ErrorMessageMapper;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.PageMath;
import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DataValidateSession;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataValidatePresenter implements DataValidateActions {

    final DataValidateView view;
    final FlowsheetValidationService communicator;

    /**
     * Set while a save request is outstanding so that a second save is ignored; both save
     * callbacks clear it.
     */
    private boolean saving;

    interface SaveCompleteCallback {
        void onComplete();
    }

    interface ConfirmListener {
        void onConfirm(boolean confidence);
    }

    private DataValidateSession session;

    public DataValidatePresenter(FlowsheetValidationService communicator, DataValidateView view) {
        this.communicator = communicator;
        this.view = view;
        session = new DataValidateSession(false);
    }

    private void fetchRowDefinitions() {
        view.setLoading(true);

        communicator.fetchRowDefinitions(session.getFloIdsForDeviceData(), rowDefinitionsCallback);
    }

    /**
     * Sends the settings, row definitions and data of the selected association together; the
     * result arrives in saveCallback.
     */
    private void saveValidatedData() {
        if (saving) return;

        saving = true;
        communicator.saveDeviceData(session.getFlowsheetSettings(), session.getRowDefinitions(),
                session.getDataForSelectedAssociation(), saveCallback);
    }

    private void refreshAssociationData() {

        // The selection is checked against the current associations first, so that a stale
        // selection leads to the no-associations state below.
        session.checkSelectedAssociationExists();

        if(session.getSelectedAssociation()==null)
        {
            showDataState(UnvalidatedDataStatus.NoAssociations);
        } else {
            final List<DeviceData> data = session.getDataForSelectedAssociation();
            final List<Date> dates = DeviceDataFilter.distinctDates(data);
            final List<String> floIds = DeviceDataFilter.distinctFloIds(data);
            final Map<Date, Map<String,DeviceData>> entries = DeviceDataFilter.groupByDateAndFlo(data);
            view.showGrid(floIds, dates, entries, session.isReadOnly(), session.getRowDefinitions(), session.getFlowsheetSettings());
            view.showAssociations(session.getAssociations());
            view.showAssociation(session.getSelectedAssociation());
            view.showTimeWindow(session.getTimeIntervals());
            view.showInterval(session.getTimeIntervals().getSelectedTimeInterval());
            // The count starts from the entries already selected in this association's data, and
            // onDateValueSet then adjusts it by one per toggle.
            session.initializeValidatedDataCount(PageMath.countSelected(data));
            updateValidatedCount();
            view.setLoading(false);
        }

    }

    /**
     * Shows save messages one at a time: each message's callback marks it done and asks for the
     * next, until none remain and loading is hidden.
     */
    private void saveNextMessage() {
        if (session.hasMoreSaveMessages()) {
            SaveCompleteCallback callback = new SaveCompleteCallback() {
                @Override
                public void onComplete() {
                    session.onSaveMessageCompleted();
                    saveNextMessage();
                }
            };

            view.showSaveResult(session.getNextSaveMessage(), callback);
        } else {
            view.hideLoading();
        }
    }

    private void showDataState(UnvalidatedDataStatus state) {

        // Without associations, only the message ids are shown; otherwise the association list is
        // cleared and the intervals smaller than the selected one are offered.
        if (state == UnvalidatedDataStatus.NoAssociations) {
            final int labelResId = dataStateCode();
            final int detailResId = intervalStateCode(session.getTimeIntervals().isSmallestIntervalSelected());
            view.scrollTo(labelResId, detailResId);
        } else {
            view.showAssociations(new ArrayList<>());
            view.showTimeWindow(session.getTimeIntervals());
            view.showInterval(session.getTimeIntervals().getSelectedTimeInterval());
            
            final int labelResId = dataStateCode();
            final int detailResId = intervalStateCode(session.getTimeIntervals().isSmallestIntervalSelected());
            final List<TimeIntervalEntity> intervals = session.getTimeIntervals().sublistOfIntervalsSmallerThanSelected();
            view.scrollTo(labelResId, detailResId);
            view.showIntervals(intervals);
        }

        view.setLoading(false);
    }

    private void updateValidatedCount() {
        view.showMessage(session.getValidatedDataCount());
    }

    private void advanceAssociation() {
        // The current association is dropped from the session, and the next one, if any, becomes
        // selected.
        session.getAssociations().remove(session.getSelectedAssociation());
        if (!session.getAssociations().isEmpty()) {
            session.setSelectedAssociation(session.getAssociations().get(0));
            refreshAssociationData();
        } else {

            session.markValidationComplete();
            view.clearSelection();
            view.setLoading(false);
        }
    }

    /**
     * Checks the values one at a time: each call waits for the suspect result before moving on,
     * and reaching the end of the list starts the save.
     */
    final void validateNext(List<DeviceData> data, int index) {
        if (index == data.size()) {
            saveValidatedData();
        } else {
            DeviceData value = data.get(index);
            // The value type is taken from the row definition for the value's flowsheet ID, so row
            // definitions must be loaded first.
            ValueType type = session.getRowDefinitions().get(value.getFloID()).valueType;
            communicator.suspectHtWt(value, type, new ValidateCallback(this,data,index,type));
        }
    }

    /**
     * Data is keyed by the association's hashCode, and associations with no matching data are
     * removed afterward, not inside the loop, because removing from the list while iterating it
     * would throw.
     */
    private void groupDataByAssociation() {
        session.setDataByAssociation(new HashMap<>());
        List<Association> noData = new ArrayList<>();

        for (Association association : session.getAssociations()) {
            List<DeviceData> associationData = DeviceDataFilter.forAssociation(session.getAllDeviceData(), association);
            if (!associationData.isEmpty()) session.getDataByAssociation().put(association.hashCode(), associationData);
            else noData.add(association);
        }

        for (Association a : noData) session.getAssociations().remove(a);
    }

    private UnvalidatedDataStatus computeDataState() {

        // Associations are checked first, so an empty association list reports NoAssociations even
        // when device data exists.
        if (session == null || session.getAssociations() == null || session.getAssociations().size() == 0) {
            return UnvalidatedDataStatus.NoAssociations;
        } else if (session.getAllDeviceData() == null || session.getAllDeviceData().size() == 0) {
            return UnvalidatedDataStatus.NoData;
        } else {
            return UnvalidatedDataStatus.HasData;
        }

    }

    private int intervalStateCode(boolean smallestSelected) {
        UnvalidatedDataStatus dataStatus = computeDataState();
        return ErrorMessageMapper.associationErrorMessage(dataStatus, smallestSelected);
    }

    private int dataStateCode() {
        UnvalidatedDataStatus dataStatus = computeDataState();
        return ErrorMessageMapper.associationErrorDetail(dataStatus);
    }

    private void fetchDeviceData() {
        view.setLoading(true);
        communicator.fetchUnvalidatedDeviceData(session.getAllFloIds(), session.getTimeIntervals().getSelectedIntervalSeconds(), deviceDataCallback);
    }

    @Override
    public void onDateValueSet(Date date, String floId) {

        // Flips the selection of the entry matching the date and flowsheet ID and moves the count
        // up or down to match; if no entry matches, nothing changes.
        DeviceData data = DeviceDataFilter.findByDateAndFlo(session.getDataForSelectedAssociation(), date, floId);

        if (data != null) {
            boolean selected = data.getSelected();
            data.setSelected(!selected);

            if (selected) session.decrementValidatedDataCount();
            else session.incrementValidatedDataCount();

            updateValidatedCount();
        }

    }


    @Override
    public void onSessionLoaded(DataValidateSession session) {

        // Adopts the session first, which may already refresh the grid when it has finished
        // loading.
        onSessionSaved(session);

        // Pending save messages take priority, then a finished validation, and only otherwise is
        // the grid or an empty state resumed.
        if (this.session.hasMoreSaveMessages()) {

            saveNextMessage();
        } else if (this.session.isValidationComplete()) {

            view.clearSelection();
        } else {
            // Resume at GRID, SETTINGS, etc

            UnvalidatedDataStatus status = computeDataState();
            if (status == UnvalidatedDataStatus.HasData) {
                refreshAssociationData();
            } else {
                showDataState(status);
            }
        }

    }

    @Override
    public void onAssociationSelected(Association association) {
        // Picking the association that is already selected does nothing.
        if (!session.getSelectedAssociation().equals(association)) {
            view.setLoading(true);
            session.setSelectedAssociation(association);
            refreshAssociationData();
        }
    }

    @Override
    public void onIntervalSelected(TimeIntervalEntity interval) {
        // Only a change of interval triggers a new fetch of device data.
        if (!session.getTimeIntervals().isSelected(interval)) {
            session.getTimeIntervals().setSelectedTimeInterval(interval);
            fetchDeviceData();
        }
    }

    @Override
    public void onCancel() {

        view.setLoading(true);
        // Only selected-association values on vitals rows are checked; when there are none, the
        // save goes ahead directly.
        List<String> vitalsFloIds = PageMath.collectVitalsIds(session.getRowDefinitions().values());
        if (!vitalsFloIds.isEmpty()) {
            List<DeviceData> selectedVitalsData = DeviceDataFilter.selectedInFlos(session.getDataForSelectedAssociation(), vitalsFloIds);
            if (!selectedVitalsData.isEmpty()) {
                validateNext(selectedVitalsData, 0);
                return;
            }
        }

        saveValidatedData();
    }

    @Override
    public void onSessionSaved(DataValidateSession session) {
        this.session = session;

        if (session.finishedLoading()) {
            refreshAssociationData();
        }
    }

    @Override
    public void onRefresh() {
        advanceAssociation();
    }

    @Override
    public void onClose() {
        view.setLoading(true);
        // Settings are fetched only once per session; after that only device data is reloaded.
        if (session.getFlowsheetSettings() == null) {
            communicator.fetchSettingsAndFloIds(settingsCallback);
        } else {
            fetchDeviceData();
        }
    }

    private final FlowsheetValidationService.SettingsCallback settingsCallback = new FlowsheetValidationService.SettingsCallback() {
        @Override
        public void onSettingsLoaded(FlowsheetsSecurityEntity securityEntity, FlowsheetsSettingsEntity settings, List<String> floIds, GetSettingsAndFloIDs.SettingsErrorCode errorCode) {
            if (errorCode != GetSettingsAndFloIDs.SettingsErrorCode.NoError) {
                view.setLoading(false);
                view.scrollTo(ErrorMessageMapper.settingsErrorDetail(errorCode), ErrorMessageMapper.settingsErrorMessage(errorCode));
            } else {
                session.setFlowsheetSettings(settings);
                session.setAllFloIds(floIds);
                // Time intervals must exist before fetchDeviceData, which reads the selected
                // interval's seconds.
                session.createTimeIntervals();
                fetchDeviceData();
            }
        }

        @Override
        public void onError(CommandError error) {
            view.showCommError(error);
        }
    };

    private final FlowsheetValidationService.SaveDataCallback saveCallback = new FlowsheetValidationService.SaveDataCallback() {
        @Override
        public void onSaveComplete(List<SaveDataMessageEntity> saveMessages) {
            saving = false;
            session.setSaveMessages(saveMessages);
            saveNextMessage();
        }

        @Override
        public void onError(CommandError error) {
            saving = false;
            view.showCommError(error);
        }
    };

    private final FlowsheetValidationService.RowDefinitionsCallback rowDefinitionsCallback =
            new FlowsheetValidationService.RowDefinitionsCallback() {
        @Override
        public void onRowDefinitions(Map<String, RowEntity> rowEntityMap) {
            session.setRowDefinitionEntities(rowEntityMap);
            // Grouping runs before the refresh, so associations without data are already removed
            // when the selection is checked.
            groupDataByAssociation();
            refreshAssociationData();
        }

        @Override
        public void onError(CommandError error) {
            view.showCommError(error);
        }
    };

    private final FlowsheetValidationService.UnvalidatedDataCallback deviceDataCallback =
            new FlowsheetValidationService.UnvalidatedDataCallback() {
        @Override
        public void onUnvalidatedData(GetUnvalidatedDeviceData.Response response) {
            session.setAssociations(response.getAssociations());
            session.setAllDeviceData(response.getUnvalidatedDeviceData());
            session.setFloIdsForDeviceData(response.getFloIDs());
            UnvalidatedDataStatus status = computeDataState();

            // Row definitions are requested only when both associations and data exist; otherwise
            // the matching empty state is shown.
            if (status == UnvalidatedDataStatus.HasData) {
                fetchRowDefinitions();
            } else {
                showDataState(status);
            }
        }

        @Override
        public void onError(CommandError error) {
            view.showCommError(error);
        }
    };


}
