/*
 * Drives the simple flowsheet flow, moving between a group list screen and a per-group data entry
 * screen, with the shared session from getFsSession() holding settings, columns and row data.
 * Settings arrive first through onSettingsLoaded, which stores them and shows content; updated
 * then accepts the loaded entity only while a full reload is pending and settings exist.
 * populateColumns keeps the in-range columns, finds or creates the column for the current interval
 * and applies row data. It then either enables the panels or requests that column's data. Saves
 * always file the template, and finishSave unwinds the child screens and clears the template data.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetViewMode;
import com.brivitra.clinical.flowsheets.FlowsheetsBaseFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsDataSaverFragment;
import com.brivitra.clinical.flowsheets.LoadFsSettingsWorkerFragment;
import com.brivitra.clinical.flowsheets.SaveFlowsheetWorkerFragment;
import com.brivitra.clinical.flowsheets.SaveResultCallback;
import com.brivitra.clinical.flowsheets.dataentry.SelectionListener;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsDataHostFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.command.TrackFeatureUseWorkerFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlowsheetHostFragment<T, Host> extends FlowsheetsBaseFragment<T, Host> implements BackPressHandler, LoadFsSettingsWorkerFragment.SettingsCallback, SaveFlowsheetWorkerFragment.FlowsheetEntityClientProvider {
    /**
     * Bundle key for the flag that createArguments writes.
     */
    private static final String arg_create_new_column = "com.brivitra.clinical.simplefs.create_new_column";

    /**
     * Builds the base arguments with the Flowsheets settings context and a true flag, then adds
     * mustCreateNewColumn under arg_create_new_column.
     */
    public static Bundle createArguments(FltIdentifier fltIdentifier, boolean mustCreateNewColumn) {
        Bundle args = FlowsheetsBaseFragment.createArguments(fltIdentifier, FlowsheetsBaseFragment.SettingsContext.Flowsheets, true);

        args.putBoolean(arg_create_new_column, mustCreateNewColumn);

        return args;
    }

	@Override
	protected void updateFormulaState(){

	}

    /**
     * Called from updated after the entity is stored in the session; rebuilds the session's
     * columns from the entity and picks the column the user edits.
     */
    protected void populateColumns(FlowsheetsEntity entity, Date loadTime) {
	    FlowsheetUtils.localizeOtherGroupNames(getHostContext(), getFsSession().getGroups());

        List<ColumnEntity> mostRecentColumns = new ArrayList<>();

        // Only columns inside the session's load range that also have a key are kept and marked
        // loaded; every other column is dropped from the session.
        for(ColumnEntity column : entity.columns) {
            if(getFsSession().isColumnWithinLoadRange(column.date) && column.columnKey != null) {
                column.isLoaded = true;
                mostRecentColumns.add(column);
            }
        }

        getFsSession().setColumns(mostRecentColumns);

        // The starting column's time is loadTime cut to the template's interval, and that time
        // plus the encounter DAT forms the key looked up below.
        Date current = DateUtils2.truncateToMinuteInterval(loadTime, entity.template.interval);

        Patient patient = ((PatientContext)getHostContext()).getPatient();
        Encounter encounter = ((PatientContext)getHostContext()).getEncounter();

        ColumnEntity currentColumn;
        String startingColumnKey = FlowsheetsSession.generateColumnKey(current, encounter.getDAT());
        // An existing column with this key is reused; otherwise a new one is added to the session
        // for this patient, so the session always ends up with a current column.
        if(getFsSession().doesColumnExist(startingColumnKey)) {
            currentColumn = getFsSession().getColumn(startingColumnKey);
        } else {
            currentColumn = getFsSession().addNewColumn(current, encounter.getDAT(), patient.getID());
            mostRecentColumns.add(currentColumn);
        }

        // Row data is applied only after the column list is final.
        getFsSession().setRowDataAndApplyOverrides(entity.rowData);

        if(getViewMode() == null) {
            showGroupList();
        }

        // Without a row id, the row note is set from the current column; with one, getColumn()
        // replaces the column chosen above.
        if (getCurrentColumnKey() == null) {
            setCurrentColumnKey(currentColumn.columnKey);
        } else {
            currentColumn = getColumn();
        }

        // Panels are enabled at once only when the column's data is already in the session;
        // otherwise LOAD_CURRENT_COLUMN_CMD requests that column's date and patient DAT for all
        // session row IDs.
        if (currentColumn.isLoaded) {
            setPanelsEnabled(true);
        } else {
            loadMiniFlowsheet("LOAD_CURRENT_COLUMN_CMD", currentColumn.date, currentColumn.patientDat, getFsSession().getRowIDs(), null);
        }

        // If a group screen is open for a valid group (index not -1) whose editing is now blocked,
        // refreshRows sends the user back to the group list.
        Fragment groupFragment = getChildFragmentManager().findFragmentByTag(SimpleGroupFragment.class.getName());

        if (groupFragment != null) {
            int groupIndex = ((SimpleGroupFragment) groupFragment).getGroupIndex();

            if(groupIndex != -1) {
                if(FlowsheetUtils.isGroupEditBlocked(groupIndex, getFsSession(), getCurrentColumnKey(), getContext())) {
                    this.refreshRows();
                }
            }
        }
    }

    /**
     * The requested action is ignored; every save here uses FileTemplate.
     */
    @Override
	public <S extends FlowsheetsDataHostFragment> boolean saveColumns(List<String> columnKeysToSave, FlowsheetsEntity.SaveAction action, SaveResultCallback<S> callback) {
		return super.saveColumns(columnKeysToSave, FlowsheetsEntity.SaveAction.FileTemplate, callback);
	}

    /**
     * The list fragment is tagged with its class name so getGroupListFragment and finishSave can
     * find it by that tag.
     */
    private void showGroupList() {
        setCurrentScreen(FlowsheetViewMode.GroupList);
        showFragment(FlowsheetGridFragment.class, null, FlowsheetGridFragment.class.getName());
    }

    /**
     * After a save, if a screen is active, this pops the group screen (only from DataEntry,
     * refreshing titles), then the group list, then this host from its parent. It then drops the
     * template data and resets the mode to null.
     */
    @Override
    public void finishSave(boolean refreshed) {
        super.finishSave(refreshed);

        if (getViewMode() != null) {
            if (getViewMode() == FlowsheetViewMode.DataEntry) {
                // 1 pops the back stack inclusive of the named entry
                getChildFragmentManager().popBackStack(SimpleGroupFragment.class.getName(), 1);
                invalidateTitles();
            }
            getChildFragmentManager().popBackStack(FlowsheetGridFragment.class.getName(), 1);
            getFragmentManager().popBackStack(FlowsheetHostFragment.class.getName(), 1);
            getFsSession().clearAllTemplateData();
            setCurrentScreen(null);
        }
    }

    /**
     * Stops the refresh indicator and shows the content again or reloads it.
     */
    @Override
    public void onSaveCanceled(FlowsheetsDataSaverFragment fragment) {
        super.onSaveCanceled(fragment);

        setRefreshing(false);
        showContentOrReload();
    }

    /**
     * Feature use is recorded only for errors that are neither server errors nor need a reload,
     * and only while a host is attached. Only three template IDs each map to a feature code; any
     * other ID records nothing.
     */
    @Override
    public void onSaveError(FlowsheetsDataSaverFragment fragment, List<String> failedRowIds, boolean serverError, boolean requiresFlowsheetReload) {
        super.onSaveError(fragment,failedRowIds, serverError, requiresFlowsheetReload);
        if(!serverError && !requiresFlowsheetReload && getHostContext() != null) {
	        // The host is cast to HaikuActivity to read the department ID used as the tracking
	        // context.
	        String departmentId =  ((HaikuActivity)getHostContext()).getEpicSettings().getDepartment().getID();
	        String fltIdStr = getFsSession().getTemplate().fltID;
	        // Record feature use for the known template IDs
		    if(fltIdStr.equals("3")){
			    TrackFeatureUseWorkerFragment.trackFeatureUse(this, getTag(), "800400", TrackFeatureUseWorkerFragment.ContextType.Department,departmentId,false,1);
		    }else if(fltIdStr.equals("63")){
			    TrackFeatureUseWorkerFragment.trackFeatureUse(this, getTag(), "800402", TrackFeatureUseWorkerFragment.ContextType.Department,departmentId,false,1);
		    }else if(fltIdStr.equals("64")){
			    TrackFeatureUseWorkerFragment.trackFeatureUse(this, getTag(), "800401", TrackFeatureUseWorkerFragment.ContextType.Department,departmentId,false,1);
		    }
	    }
        // The reload branch runs independently of the tracking above.
        if (requiresFlowsheetReload) {
            setRefreshing(false);
            showContentOrReload();
        }
    }

    /**
     * Acts only on a non-null, non-busy resource while a full reload is pending and settings are
     * loaded.
     */
    @Override
    public void updated(FlowsheetsEntity resource, ResourceStatus status) {
        if (resource != null && !status.isBusy() && currentlyReloadingAllData && hasFsSettings()) {
            showContent();

            // The flag is cleared before populating, so further updates are ignored until a new
            // full reload sets it again.
            currentlyReloadingAllData = false;
            getFsSession().setEntity(resource);

            populateColumns(resource, resource.loadInstant);
        }
    }

    @Override
    public boolean checkValues(String itemID, List<String> filledVals) {
        return true;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public void setListener(SelectionListener selection) {

    }

    @Override
    public void removeListener(SelectionListener selection) {

    }

    /**
     * Returns early if the fragment is leaving; otherwise settings and security must be in the
     * session before updated will accept data through hasFsSettings.
     */
    @Override
    public void onSettingsLoaded(FlowsheetsSettingsAndSecurityEntity settings) {
        if (isLeaving()) {
            return;
        }

        getFsSession().setFsSettings(settings.settingsEntity);
        getFsSession().setFsSecurity(settings.securityEntity);

        setRefreshing(true);
        showContentIfIdle();
    }

    /**
     * Returns null when no list fragment with this tag has been added.
     */
    public FlowsheetGridFragment getGroupListFragment(){
        return (FlowsheetGridFragment) getChildFragmentManager().findFragmentByTag(FlowsheetGridFragment.class.getName());
    }

    /**
     * DataEntry mode is recorded before the group fragment is shown with the group index and
     * current row id, tagged by class name so refreshRows and finishSave can pop it.
     */
    public void showDataEntry(int groupIndex) {
        setCurrentScreen(FlowsheetViewMode.DataEntry);
        showFragment(SimpleGroupFragment.class, SimpleGroupFragment.Companion.newArguments(groupIndex, getCurrentColumnKey()), SimpleGroupFragment.class.getName(), false);
    }

    @Override
    public void onResume(){
        super.onResume();

        showContentIfIdle();
    }

    /**
     * Refreshing is turned on while paused; onResume calls showContentIfIdle again.
     */
    @Override
    public void onPause(){
        super.onPause();
        setRefreshing(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Homescreen - do not show the list of groups if we are restoring.
        if (getGroupListFragment() == null && getViewMode() == null) {
            // Always default to the group list if no group was previously selected.
            showGroupList();
        }
    }
    
    /**
     * Does nothing outside DataEntry; otherwise pops the group screen, returns to GroupList mode
     * and re-enables the panels.
     */
    @Override
    public void refreshRows(){
        if (getViewMode() == FlowsheetViewMode.DataEntry) {
	        getChildFragmentManager().popBackStack(SimpleGroupFragment.class.getName(), 1);
	        setCurrentScreen(FlowsheetViewMode.GroupList);
            invalidateTitles();
            setPanelsEnabled(true);
        }
    }
}
