/*
 * Hosts the mini flowsheet for one medication administration, which is identified by an order ID
 * and an admin time from the arguments. The admin is looked up first in the session's cart by
 * order ID and then among the medication's admins by time. Its flowsheet column is recorded when
 * the activity is created and is kept in step with the edited column through syncAdminColumn
 * before editability checks, navigation and pending. Every save is forced to pend and deep links
 * are blocked while this screen shows. Choosing a row pushes a data entry child, and refreshRows
 * returns to the row list.
 */
package com.brivitra.clinical.mar.flowsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.ColumnFragment;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetViewMode;
import com.brivitra.clinical.flowsheets.FlowsheetsDataSaverFragment;
import com.brivitra.clinical.flowsheets.SaveFlowsheetHelper;
import com.brivitra.clinical.flowsheets.SaveResultCallback;
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.flowsheets.dataentry.SelectionListener;
import com.brivitra.clinical.flowsheets.formulas.CustomFormulaWorkerFragment;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsDataHostFragment;
import com.brivitra.clinical.mar.BooleanCallback;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MarFlowsheetFragment extends FlowsheetsDataHostFragment<Object, MarFlowsheetFragment.FlowsheetHost> implements MiniFlowsheetsFragment.MiniFlowsheetsHost, NavigationListener {

    /**
     * Read from the arguments in onCreate; together with adminTime it locates the admin in
     * findAdmin.
     */
    private String orderId;
    private Date adminTime;
    /**
     * The admin's column as it was when the activity was created; it is put back on the admin when
     * the current column isn't loaded and saved, or after a pend without error.
     */
    private ColumnEntity adminColumn;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static Bundle newArguments(String orderId, Date adminTime) {
        Bundle arguments = new Bundle();
        arguments.putString("com.brivitra.clinical.mar.fsorderid", orderId);
        arguments.putSerializable("com.brivitra.clinical.mar.fsadmintime", adminTime);
        return arguments;
    }

    private void selectMiniFlowsheet() {
        // Without flowsheet settings nothing is selected.
        if (getFlowsheetsSession().getFsSettings() == null) {
            return;
        }
        // The settings' mini flowsheet template ID is selected with an empty list as its second
        // part.
        FltIdentifier selectedIdentifier = new FltIdentifier(getFlowsheetsSession().getFsSettings().miniFLT, new ArrayList<String>());
        getFlowsheetsSession().setSelectedIdentifier(selectedIdentifier);
    }

    /**
     * A cart admin keyed by order ID takes precedence; otherwise the medication's admin at
     * adminTime is used. Returns null when neither exists.
     */
    private Admin findAdmin() {
        if (getSession().getCart().getAdmins().containsKey(orderId)) {
            return getSession().getCart().getAdmins().get(orderId);
        }
        Medication med = getSession().getMeds().get(orderId);
        if (med != null && med.getAdmins().containsKey(adminTime)) {
            return med.getAdmins().get(adminTime);
        }

        return null;
    }

    private boolean isAdminColumn(ColumnEntity colEnt) {
        Admin admin = findAdmin();
        if (admin != null) {
            final ColumnEntity adminColumn = admin.getFsColumnEntity();
            // Columns match by columnKey; a null column on either side counts as no match.
            return colEnt != null && adminColumn != null && colEnt.columnKey.equals(adminColumn.columnKey);
        }
        return false;
    }

    private void setAdminColumn(ColumnEntity adminColumn) {
        Admin admin = findAdmin();
        // A null column is ignored, so the admin keeps the one it has.
        if (admin != null && adminColumn != null) {
            admin.setFsColumnEntity(adminColumn);
        }
    }

    /**
     * The current column counts only when it is loaded and has item entities. For example, a
     * loaded column with no items leaves the admin on the original adminColumn.
     */
    private void syncAdminColumn() {
        final ColumnEntity currentColumn = getCurrentColumn();
        boolean isColumnLoaded = (currentColumn != null) && currentColumn.isLoaded;
        boolean isColumnSaved = (currentColumn != null) && currentColumn.itemEntities != null && !currentColumn.itemEntities.isEmpty();

        if (isColumnLoaded && isColumnSaved) {
            setAdminColumn(currentColumn);
        } else {
            setAdminColumn(adminColumn);
        }
    }

    @Override
    public void onSaveError(FlowsheetsDataSaverFragment dataSaver, List<String> rowsWithErrors, boolean pended, boolean errorDuringSave) {
        super.onSaveError(dataSaver, rowsWithErrors, pended, errorDuringSave);

        // pended without an error: reinstate the admin's original column
        if (pended && !errorDuringSave) {
            setAdminColumn(adminColumn);
        } else {
            // After an error, the admin's column is marked dirty and flagged as pended from the
            // mini flowsheet; canEditColumn later uses that flag to block editing.
            Admin admin = findAdmin();
            if (admin != null && admin.getFsColumnEntity() != null) {
                //--Set column to dirty
                FlowsheetUtils.setColumnDirty(admin.getFsColumnEntity(), getContext(), getFlowsheetsSession(), true);
                admin.getFsColumnEntity().didPendMiniFS = true;
            }
            //--Refresh the visible mini flowsheets
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                // Only mini flowsheet children that are resumed get refreshed.
                if (fragment instanceof MiniFlowsheetsFragment && fragment.isResumed()) {
                    ((MiniFlowsheetsFragment) fragment).getTimelinePanel().refresh();
                    ((MiniFlowsheetsFragment) fragment).getColumnAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setCurrentColumnKey(String note) {
        super.setCurrentColumnKey(note);

        // Select the mini flowsheet template from the settings
        selectMiniFlowsheet();

        // The note string is used as the identifier to look up the column in the session.
        ColumnEntity column = getFlowsheetsSession().getColumn(note);
        setColumn(column);
    }

    @Override
    public boolean isEditable() {
        // The admin's column is synced before the base class decides editability.
        syncAdminColumn();
        return super.isEditable();
    }

    @Override
    public void onSaveRequested(FlowsheetsDataSaverFragment dataSaver, FlowsheetsEntity entity) {
        super.onSaveRequested(dataSaver, entity);
        // Clear the saving spinner if the fragment is no longer resumed or is being removed.
        if (!isResumed() || isRemoving()) {
            clearSavingSpinner();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the admin's column before any edits, as the fallback used by syncAdminColumn and
        // onSaveError.
        Admin admin = findAdmin();
        if (admin != null) {
            adminColumn = admin.getFsColumnEntity();
        }
    }

    public FlowsheetsSession getFlowsheetsSession() {
        // Delegates to the host instead of holding a session of its own.
        return getFragmentHost().getFlowsheetsSession();
    }

    protected CharSequence getPatientName() {
        // An empty title results when no patient is set.
        Patient p = ((PatientContext) getActivity()).getPatient();
        if (p != null) {
            return p.getName();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            adminTime = (Date) getArguments().getSerializable("com.brivitra.clinical.mar.fsadmintime");
            orderId = getArguments().getString("com.brivitra.clinical.mar.fsorderid");
        }

        // The save controller receives the order ID only when one was supplied.
        // (The build's calculator takes no order ID: its formulas run on the session's rows.)

        // The title is a CommonStrings whose getValue reads the patient name each time it is
        // asked.
        setTitle(new CommonStrings() {
            @Override
            public CharSequence getValue() {
                return getPatientName();
            }
        });
        setSubtitle(((RoverPatientActivity) getActivity()).buildPatientTitle());
    }

    @Override
    public <S extends FlowsheetsDataHostFragment> boolean saveColumns(List<String> rowsToSave, FlowsheetsEntity.SaveAction operation, SaveResultCallback<S> callback) {
        // no matter how we get this call, we should pend
        return super.saveColumns(rowsToSave, FlowsheetsEntity.SaveAction.Pend, callback);
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        // Deep-link navigation is aborted with a toast and reported as handled; other kinds go to
        // the base class.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
            event.abort(getHaikuActivity());
            Toast.makeText(getContext(), MarStrings.deep_link_not_allowed, Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onNavigationChangeRequested(event);
    }

    @Override
    public void onPause() {
        invalidateTitles();

        // Before pausing, a save in progress is cancelled and the view returns to the row list.
        if (isSaving()) {
            getSaveFragment().cancelSave();
        }

        refreshRows();

        super.onPause();
    }

    @Override
    protected boolean handleNavigationRequest(NavigationEvent event) {
        syncAdminColumn();
        return super.handleNavigationRequest(event);
    }

    @Override
    protected boolean saveAsPended() {
        syncAdminColumn();
        // Servers at or above the checked version get all dirty data marked as pended here, and
        // false is returned; older servers use the base behaviour.
        if (getEpicSettings().getServerInfo().versionIsAtLeast("8.4")) {
            getFlowsheetsSession().setAllDirtyDataToPended(true);
            return false;
        } else {
            return super.saveAsPended();
        }
    }

    protected boolean canEditColumn(ColumnEntity column) {
        // Only the active column can be edited, and the admin's own column is locked once its mini
        // flowsheet data has been pended.
        if (!column.columnKey.equals(getActiveColumnKey())) {
            return false;
        }
        boolean editable = !column.readOnly;
        // the admin's column can't be edited once it was pended from the mini flowsheet
        if (findAdmin() != null && isAdminColumn(column) && findAdmin().getFsColumnEntity().didPendMiniFS) {
            return false;
        }
        return editable;
    }

    @Override
    protected FlowsheetsDataSaverFragment createSaveFragment() {
        return new SaveFlowsheetHelper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // if brand new, not coming off of a back stack
        if (savedInstanceState == null) {
            // The new session's flowsheet, which a save fills in and sends.
            getFlowsheetsSession().setEntity(new FlowsheetsEntity());
            // The mini flowsheet child is added with its class name as tag, which
            // refreshColumnViews and finishSave use to find it.
            Bundle arguments = MiniFlowsheetsFragment.createArguments(orderId, adminTime);
            showChildFragment(MiniFlowsheetsFragment.class, arguments, MiniFlowsheetsFragment.class.getName(), true);

            setCurrentScreen(FlowsheetViewMode.RowList);
        }
    }

    @Override
    public void updateColumn(ColumnEntity column) {
        // Selects the mini flowsheet template before setting the column, as setCurrentColumnKey does.
        selectMiniFlowsheet();
        setColumn(column);
    }

    @Override
    public void setRowValue(int index, String date, boolean allowsMultipleSelections) {
        // Side navigation and the host toggle are turned off while data entry is open; refreshRows
        // turns the toggle back on.
        IRoverContext roverContext = (IRoverContext) getActivity();
        roverContext.setSideNavigationEnabled(false);

        getFragmentHost().onToggled(false);

        // index refers to a position in the list returned by getSelectedValues.
        String rowId = getSelectedValues().get(index);

        pushFragment(DataEntryFragment.class, DataEntryFragment.createArguments(rowId, date), DataEntryFragment.class.getName(), false);
        setCurrentScreen(FlowsheetViewMode.DataEntry);
    }

    @Override
    public HashMap<String, DataRequirement> getRequirements() {
        final Admin admin = findAdmin();
        // Requirements apply only while the admin is in admin mode with an action; otherwise an
        // empty map is returned. A new map is returned in both cases.
        if (admin != null && admin.isInAdminMode() && admin.getAction() != null) {
            //--return a copy of the admin's requirements
            return new HashMap<>(admin.getFlowsheetRowRequirements());
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public ColumnEntity applyMiniFlowsheetResponse(LoadMiniFlowsheets.Response response, Admin admin, String rowId, boolean needsFSSort) {
        return getFragmentHost().getColumnEntity(response, admin, rowId, needsFSSort);
    }

    @Override
    public MARSession getSession() {
        // The parent fragment must implement IMarHost, or the cast throws.
        return ((IMarHost) getParentFragment()).getSession();
    }

    /**
     * The selection and row hooks below do nothing in this fragment.
     */
    @Override
    public void setListener(SelectionListener listener) {}

    @Override
    public void removeValue(String date) {}

    @Override
    public void removeListener(SelectionListener listener) {}

    @Override
    public void addRow(ColumnVisibilityListener dataUpdatedListener, String rowId) {}

    @Override
    public void finishSave(boolean shouldDismiss) {
        super.finishSave(shouldDismiss);

        // Uses the class names as tags with POP_BACK_STACK_INCLUSIVE on the child and parent
        // managers, then clears template data and the current screen.
        getChildFragmentManager().popBackStack(MiniFlowsheetsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(MarFlowsheetFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFlowsheetsSession().clearAllTemplateData();
        setCurrentScreen(null);
    }

    @Override
    public List<String> getSelectedValues() {
        // Row IDs come from the flowsheets session when present, otherwise from the admin's
        // medication; the result is null when neither exists.
        if (getFlowsheetsSession() != null && getFlowsheetsSession().getRowIDs() != null) {
            return getFlowsheetsSession().getRowIDs();
        } else {
            Admin admin = findAdmin();
            if (admin != null) {
                return admin.getMedication().getMiniFSRowIDs();
            }
        }
        return null;
    }

    @Override
    public void refreshRows() {
        invalidateTitles();
        // Returns to the row list and turns the host toggle back on after setRowValue turned it
        // off.
        getChildFragmentManager().popBackStack(DataEntryFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setCurrentScreen(FlowsheetViewMode.RowList);
        getFragmentHost().onToggled(true);
    }

    protected void onColumnsUpdated() {}

    /** Formula results show in the column's rows: they are redrawn. */
    @Override
    protected void updateFormulaState() {
        refreshColumnViews();
    }

    @Override
    protected void reloadAllColumns() {
        refreshColumnViews();
    }

    /**
     * The column the admin documents in (the admin's column's key).
     */
    private String getActiveColumnKey() {
        Admin admin = findAdmin();
        return admin == null || admin.getFsColumnEntity() == null ? null : admin.getFsColumnEntity().columnKey;
    }

    /**
     * The session's column with the admin's key (as loaded), or null.
     */
    private ColumnEntity getCurrentColumn() {
        String key = getActiveColumnKey();
        return key == null || getFlowsheetsSession() == null ? null : getFlowsheetsSession().getColumn(key);
    }

    protected void refreshColumnViews() {
        // Only while the view exists and the row list is showing, each ColumnFragment under the
        // mini flowsheet child is notified of adapter changes.
        if (getView() != null && getViewMode().equals(FlowsheetViewMode.RowList)) {
            Fragment miniFltFragment = getChildFragmentManager().findFragmentByTag(MiniFlowsheetsFragment.class.getName());
            if (miniFltFragment != null && miniFltFragment.getChildFragmentManager() != null && miniFltFragment.getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : miniFltFragment.getChildFragmentManager().getFragments()) {
                    if (fragment != null && fragment instanceof ColumnFragment) {
                        ((ColumnFragment) fragment).notifyAdapterChanged();
                    }
                }
            }
        }
    }

    @Override
    public void commitChanges() {
        // Any open calculation is dismissed before the changes are committed.
        CustomFormulaWorkerFragment calculationFragment = getCalculationFragment();
        if (calculationFragment != null) {
            calculationFragment.dismiss();
        }

        getSaveController().processQueue();
    }

    /**
     * The host supplies the flowsheets session and builds column entities from mini flowsheet
     * responses.
     */
    public interface FlowsheetHost extends IMarHost, BooleanCallback {
        FlowsheetsSession getFlowsheetsSession();
        ColumnEntity getColumnEntity(LoadMiniFlowsheets.Response response, Admin admin, String rowId, boolean needsFSSort);
    }

    @Override
    public boolean checkValues(String rowId, List<String> values) {
        // Only the first value is saved, together with the selected row IDs; the check always
        // returns true.
        setValue(rowId, values.get(0));
        return true;
    }

    @Override
    protected void runBpaOrSave() {
        // Goes straight to saveFlowsheet.
        saveFlowsheet();
    }

    @Override
    public boolean hasErrors() {
        // True when there are selected rows and the session has columns.
        return getSelectedValues() != null && !getSelectedValues().isEmpty() && !getFragmentHost().getFlowsheetsSession().getColumns().isEmpty();
    }

    @Override
    public boolean isCompleted() {
        // Always reports that it is not completed.
        return false;
    }

    @Override
    public FlowsheetsSession getFsSession() {
        return getFlowsheetsSession();
    }
}
