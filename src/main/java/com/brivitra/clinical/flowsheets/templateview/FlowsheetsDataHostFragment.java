/*
 * Base fragment for flowsheet data entry that files or pends dirty columns, reloads columns, and
 * guards navigation while unsaved data exists. A save starts in saveColumns, which adds a headless
 * save worker tagged "SAVE_DATA_CMD". The request is held while the FormulaCalculator has queued
 * formulas. Once the response arrives it goes through a lock-error dialog, then each server save
 * message in turn, then the BPA step unless pending, and finally deliverResult, which runs the
 * caller's SaveResultCallback. Dialog results return through onActivityResult keyed by request
 * code. onCreate must run before anything touches saveController, and onActivityCreated gives it
 * the patient, encounter and session.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.components.activities.NavigationHelper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.browser.BrowserFragment;
import com.brivitra.clinical.components.callbacks.OrderStateCallback;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.flowsheets.FlowsheetDataHost;
import com.brivitra.clinical.flowsheets.FlowsheetNavigationFragment;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetViewMode;
import com.brivitra.clinical.flowsheets.FlowsheetsDataSaverFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LoadMiniFsWorkerFragment;
import com.brivitra.clinical.flowsheets.SaveResultCallback;
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.flowsheets.formulas.CustomFormulaWorkerFragment;
import com.brivitra.clinical.flowsheets.formulas.FormulaCalculationState;
import com.brivitra.clinical.flowsheets.formulas.FormulaCalculator;
import com.brivitra.clinical.flowsheets.formulas.SaveDataAlertFactory;
import com.brivitra.clinical.flowsheets.simple.RowInfoFragment;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserFragment;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasIdentifier;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity.SaveAction;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.switchboard.resources.ResourceError;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaDataLoaderFragment;
import app.bpa.BpaFragment;
import app.bpa.BpaIdentifierFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the save worker, the formula-state refresh and the full column reload. The
 * private state below is written to the instance state in onSaveInstanceState and read back in
 * onCreate, so an in-progress save message, a pending navigation or a BPA blob key survive
 * recreation.
 */
public abstract class FlowsheetsDataHostFragment<T, Host> extends FragmentContainer<T, Host> implements FlowsheetDataHost, BpaCallbacks,
        FormulaCalculator.FormulaCalculatorCallback, CustomFormulaWorkerFragment.CustomFormulaWorkerListener, FlowsheetsDataSaverFragment.DataSaverListener,
        LoadMiniFsWorkerFragment.MiniFsHost, BpaDataLoaderFragment.Listener, OrderStateCallback {

    /**
     * Column key to display in the template
     */
    private String currentColumn = null;

    /**
     * index of the message in {@link SaveFlowsheetEntity#saveDataMessageEntities} to show
     */
    private int currentSaveMessageIndex = -1;

    /**
     * Content screen to display
     */
    private FlowsheetViewMode currentScreen = null;

    /**
     * whether we're currently showing the saving spinner
     */
    private boolean savingSpinnerShowing = false;

    /**
     * The current key used to store the BPA blob. Set when a BPA flow is started.
     */
    private String bpaBlobKey;

    /**
     * whether we're leaving the current data grid
     */
    private boolean exiting = false;

    /**
     * the controller used to hold state for saving/calculating
     */
    private FormulaCalculator saveController;

    /**
     * Replaced by every showSaveMessage call and null until the first one; dismissDialogs and
     * onPause dismiss whatever instance is held here.
     */
    private AlertManager alertDialogHandler;

    /**
     * Set while a navigation waits on a confirmation dialog or a filing save; completeNavigation
     * and cancelNavigation both reset it to null after acting on it.
     */
    private NavigationEvent pendingNavigationEvent = null;

    /**
     * Starts true, so the first showContentOrReload does a full reload; beginReloadAllColumns
     * resets it to false and setRefreshing can set it again.
     */
    protected boolean needsReloadAllColumns = true;

    /**
     * Set true by beginReloadAllColumns and carried across recreation through the instance state.
     */
    protected boolean currentlyReloadingAllData;

    /**
     * Create the save fragment used to save flowsheet data
     *
     * @return a new instance of {@link FlowsheetsDataSaverFragment} or a subclass
     */
    protected abstract FlowsheetsDataSaverFragment createSaveFragment();

    /**
     * Called before a calculation starts, after one finishes, and when a custom formula fails, so
     * the subclass can reflect the calculator's current state.
     */
    protected abstract void updateFormulaState();

    /**
     * Invoked by beginReloadAllColumns only after outstanding mini-flowsheet workers are dismissed
     * and the progress bar is shown.
     */
    protected abstract void reloadAllColumns();

    /**
     * Request code 4 routes the dialog result to handleSaveMessages in onActivityResult whatever
     * the result code, so acknowledging the lock error still moves on to the save messages or the
     * BPA/save step.
     */
    private void showLockErrorDialog(String lockError) {
        showDialog(getContext().getString(FlowsheetsStrings.lockErrorTitle), lockError,
                getContext().getString(FlowsheetsStrings.lockErrorButton), null, 4, true);
    }

    /**
     * Lists the dates of columns whose pended items were just marked for filing; markPendedColumns
     * only calls it with a non-empty list.
     */
    private void showPendedTimesDialog(List<Date> pendedTimes) {
        if (pendedTimes.isEmpty()) {
            throw new IllegalArgumentException("pendedTimes must not be empty");
        }
        // Sorts the caller's list in place, so the dialog lists the times earliest first and the
        // caller sees the reordered list.
        Collections.sort(pendedTimes);
        // The host activity's application must expose locale settings, which supply the date
        // formatter used for each line.
        DateFormatter formatter = ((HaikuApplication) getHostActivity().getApplication()).getLocaleSettings();
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(FlowsheetsStrings.pendedTimesHeader));
        for (final Date pendedTime : pendedTimes) {
            sb.append("\n");
            // Each time goes on its own line under the header, formatted with the date pattern
            // "M/d/yy" and the time pattern "HHmm".
            sb.append(formatter.formatDateTime(pendedTime, "M/d/yy", "HHmm", null, null));
        }
        showMessageDialog(sb.toString());
    }

    /**
     * Looks in the parent fragment manager, where showDialogFragment puts dialogs, for the tag
     * used by onCustomFormulaError, so repeated formula errors show only one dialog.
     */
    private boolean hasCustomFormulaErrorDialog() {
        return getFragmentManager().findFragmentByTag("CUSTOM_FORMULA_ERROR_DIALOG") != null;
    }

    /**
     * Marks the event as handled, so when onNavigationChangeRequested is called again it will no-op
     *
     * @param navigationEvent the event to mark as handled
     */
    public static void markEventHandled(NavigationEvent navigationEvent) {
        // A fresh event may carry no extras, so a bundle is created before the flag is written.
        if (navigationEvent.getExtras() == null) {
            navigationEvent.setExtras(new Bundle());
        }
        // onNavigationChangeRequested checks this flag first and hands such events straight to
        // super, so proceeding with a completed navigation does not start another save or prompt.
        navigationEvent.getExtras().putBoolean("com.brivitra.flowsheets.flowsheetsDataHostFragment.EVENT_HANDLED", true);
    }

    @Override
    public boolean isSelected() {
        // Files every dirty column as a template save and reports true when one was started;
        // saveColumns returns false only when a save worker already exists. Example: dirty keys
        // ["A"] and no save in flight gives true; no dirty columns gives false.
        boolean result = false;
        FlowsheetsSession session = getFsSession();
        // Without a session or its columns there is nothing to save, so the result stays false.
        if (session != null && getFsSession().getColumns() != null) {
            List<String> dirtyColumnKeys = FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns());
            if (!dirtyColumnKeys.isEmpty() && saveColumns(dirtyColumnKeys, SaveAction.FileTemplate, createRefreshCallback())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isEditable() {
        // Files all dirty columns with the soft-input callback. When nothing is dirty or settings
        // are missing, saveColumns runs the callback at once, so the soft input mode is reset and
        // finishSave runs before this returns. The result is false only when a save is already in
        // flight.
        return saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()),
                SaveAction.FileTemplate, createSoftInputCallback());
    }

    @Override
    public boolean hasChanges() {
        // Reports changes unconditionally; nothing in this class alters the answer.
        return true;
    }

    public void setRefreshing(final boolean refresh) {
        // The flag is read by showContentOrReload, so setting it true makes the next show trigger
        // a full reload.
        needsReloadAllColumns = refresh;
    }

    @Override
    public void clearRows() {
        // Delegates directly to the container's clearContent.
        clearContent();
    }

    @Override
    public boolean hasPendingChanges() {
        // True while any mini-flowsheet load worker is still attached as a child fragment.
        return !getDataEntryFragments().isEmpty();
    }

    public void onCloseRequested() {
        // With dirty columns the user must confirm through request code 8, whose OK result calls
        // onSaveReady in onActivityResult; otherwise onSaveReady runs immediately.
        if (!FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()).isEmpty()) {
            showDialog(null, getContext().getString(FlowsheetsStrings.closeConfirmMessage),
                    getContext().getString(FlowsheetsStrings.closeConfirmPositive),
                    getContext().getString(FlowsheetsStrings.closeConfirmNegative), 8, true);
        } else {
            onSaveReady();
        }
    }

    @Override
    public boolean isColumnValid(final String columnKey) {
        // The column's date and patDat are read before the save, so the key must already be in the
        // session. The column is filed alone, and its mini-flowsheet is reloaded once the save
        // completes.
        final ColumnEntity column = getFsSession().getColumn(columnKey);
        ArrayList<String> columnKeys = new ArrayList<String>(1);
        columnKeys.add(columnKey);
        return saveColumns(columnKeys, SaveAction.FileColumn, createLoadMiniFsCallback(column.date, column.patientDat, getSelectedValues()));
    }

    /**
     * Gets the current view mode of the hosted tab.  This can be used by external components to determine
     * the current context of the hosted flowsheets data.
     *
     * @return the current view mode of the tab.
     */
    @Override
    public final FlowsheetViewMode getViewMode() {
        return currentScreen;
    }

    @Override
    public void onMiniFsResult(final LoadMiniFsWorkerFragment sender, MiniFsEntity response) {
        // The worker's column key identifies which column this reload was for.
        String rowID = sender.getColumnKey();
        String responseColumnID = null;
        // Checks whether the server response actually returned that column.
        for (ColumnEntity columnEntity : response.miniFlowsheet.columns) {
            if (rowID.equals(columnEntity.columnKey)) {
                responseColumnID = columnEntity.columnKey;
                break;
            }
        }
        ColumnEntity column;
        // When it did, the stale session column is replaced by the fresh one together with the
        // response's row data. Otherwise the existing session column is flagged dirty again.
        if (rowID.equals(responseColumnID)) {
            getFsSession().removeColumn(rowID);
            column = FlowsheetUtils.findColumnByKey(responseColumnID, response.miniFlowsheet.columns);
            getFsSession().addColumnToSession(column, response.miniFlowsheet.rowData);
        } else {
            column = getFsSession().getColumn(rowID);
            if (column != null) {
                FlowsheetUtils.setColumnDirty(column, getContext(), getFsSession(), true);
            }
        }
        // setColumn passes the column to markPendedColumns, which may mark pended items for filing
        // and show the pended-times dialog.
        if (column != null) {
            setColumn(column);
        }
        // The options menu is rebuilt because loading state changed; loadMiniFlowsheet did the
        // same when the load began.
        getHostActivity().invalidateOptionsMenu();
        showContent();
    }

    @Override
    public boolean handleSaveResponse(final FlowsheetsDataSaverFragment sender, final SaveFlowsheetEntity response, final boolean wasError) {
        // On success, the order is: lock error dialog, then the server's save messages starting at
        // index 0, then runBpaOrSave. Every path returns false.
        if (! wasError) {
            if (response.lockError != null) {
                showLockErrorDialog(response.lockError);
            } else if (response.saveDataMessageEntities.size() > 0) {
                currentSaveMessageIndex = 0;
                showSaveMessage(0);
            } else {
                runBpaOrSave();
            }
            return false;
        }
        // On failure the dialog depends on the worker's save action; its result comes back through
        // onActivityResult codes 2 or 3, where OK cancels the save and cancel removes unsaved
        // columns and delivers the result.
        showSaveActionDialog(sender.getSaveAction());
        clearSavingSpinner();
        return false;
    }

    @Override
    public boolean canSendRequest(final FlowsheetsDataSaverFragment sender) {
        // While formulas are still queued the request is held (false) and the queue is started
        // behind the saving spinner; onQueueEmpty later sends the held request.
        if (getSaveController().hasQueued()) {
            beginSaving();
            dispatchPendingSave();
            return false;
        }
        return true;
    }

    @Override
    public void onSaveCanceled(final FlowsheetsDataSaverFragment sender) {
        // Only the spinner is cleared here; the worker handles its own teardown.
        clearSavingSpinner();
    }

    @Override
    public void onSaveError(final FlowsheetsDataSaverFragment sender, final List<String> columnKeys, final boolean wasError, final boolean wasFiling) {
        // Columns are marked clean unless the failure happened while filing. Example:
        // wasError=true with wasFiling=false clears the dirty flags, while wasError=true with
        // wasFiling=true leaves them dirty for another try.
        if (!wasError || !wasFiling) {
            for (String key : columnKeys) {
                FlowsheetUtils.setColumnDirty(getFsSession().getColumn(key), getContext(), getFsSession(), false);
            }
        }
        clearSavingSpinner();
    }

    @Override
    public void onCustomFormulaError(final CustomFormulasIdentifier key, final ResourceError error) {
        // Formula state is refreshed first so the subclass reflects the failure before any dialog
        // appears.
        updateFormulaState();
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver != null) {
            // The error dialog is shown and the save cancelled only when a save worker exists; the
            // fixed tag keeps repeated errors from stacking dialogs.
            if (!hasCustomFormulaErrorDialog()) {
                showDialogFragment(null, getString(FlowsheetsStrings.customFormulaError), //body
                        getString(FlowsheetsStrings.okButton),
                        null,
                        1,
                        true,
                        "CUSTOM_FORMULA_ERROR_DIALOG");
            }
            saver.cancelSave();
        }
        // For a retryable error the queue is left where it is. A fatal one is reported, the
        // failing formula is skipped and the rest of the queue continues.
        if (! error.isRetryable()) {
            showMessageDialog(getString(FlowsheetsStrings.customFormulaFatalError));
            saveController.skipCurrent();
            saveController.processQueue();
        }
    }

    @Override
    public final void onManualAction(final BpaFragment.ManualAction action) {
        // Drops the blob stored under the key set by startBpaFlow before that key is cleared, then
        // pops the BPA screen pushed under the FlowsheetNavigationFragment name.
        BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
        bpaBlobKey = null;
        // 1 pops inclusively
        getChildFragmentManager().popBackStack(FlowsheetNavigationFragment.class.getName(), 1);
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                saveFlowsheet();
            }
        });
    }

    @Override
    public void onBpasLoaded(final BpasEntity bpaData) {
        // A host activity that implements OrderStateCallback is asked to refresh before the BPA
        // screen is pushed.
        if (getHostActivity() != null && getHostActivity() instanceof OrderStateCallback) {
            OrderStateCallback callback = ((OrderStateCallback) getHostActivity());
            callback.refresh();
        }

        startBpaFlow(bpaData);
    }

    @Override
    public void onSaveRequested(final FlowsheetsDataSaverFragment sender, final FlowsheetsEntity entity) {
        // Only shows the spinner; beginSaving ignores the call if the spinner is already visible.
        beginSaving();
    }

    /**
     * Creates a callback that notifies the hosting activity after saving.
     *
     * @return the created callback
     */
    private static SaveResultCallback<FlowsheetsDataHostFragment> createRefreshCallback() {
        // Declared in a static method, so the anonymous callback captures no fragment instance;
        // the host is passed in when it runs.
        return new SaveResultCallback<FlowsheetsDataHostFragment>() {
            @Override
            public void onSaved(FlowsheetsDataHostFragment host, SaveFlowsheetEntity response, boolean wasCanceled) {
                if (host.getHostActivity() != null && host.getHostActivity() instanceof OrderStateCallback) {
                    OrderStateCallback callback = ((OrderStateCallback) host.getHostActivity());
                    // Notifies a host activity that implements OrderStateCallback through
                    // refresh() once the save completes.
                    callback.refresh();
                }
            }
        };
    }

    /**
     * Used by isEditable: once the save completes, the window is put back to adjust-pan input mode
     * if still attached.
     */
    private static SaveResultCallback<FlowsheetsDataHostFragment> createSoftInputCallback() {
        return new SaveResultCallback<FlowsheetsDataHostFragment>() {
            @Override
            public void onSaved(FlowsheetsDataHostFragment host, SaveFlowsheetEntity response, boolean wasCanceled) {
                if (host.getHostActivity() != null) {
                    host.getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                // finishSave receives whether the save was cancelled; it marks the fragment as
                // exiting and dismisses open dialogs and the spinner.
                host.finishSave(wasCanceled);
            }
        };
    }

    /**
     * Create a callback instance that will reload an existing template flowsheet column, keeping its date
     * and patDat.
     *
     * @param date     the configured date of the template
     * @param patDat   the configured patDat of the template
     * @param itemKeys the item keys used to load the template
     * @return the created callback
     */
    private static SaveResultCallback<FlowsheetsDataHostFragment> createLoadMiniFsCallback(final Date date, final String patDat,
                                                                                           final List<String> itemKeys) {
        // The date, patDat and keys are captured when the callback is built. On completion,
        // cancelled or not, the column is reloaded with tag "LOAD_MINI_FS_CMD" and no extra
        // callback.
        return new SaveResultCallback<FlowsheetsDataHostFragment>() {
            @Override
            public void onSaved(FlowsheetsDataHostFragment host, SaveFlowsheetEntity response, boolean wasCanceled) {
                host.loadMiniFlowsheet("LOAD_MINI_FS_CMD", date, patDat, itemKeys, null);
            }
        };
    }

    /**
     * Create a callback that completes the pending navigation after saving, or cancels it otherwise
     *
     * @return the built callback
     */
    private static SaveResultCallback<FlowsheetsDataHostFragment> createNavigationCallback() {
        // Ties a filing save to pendingNavigationEvent: a cancelled callback cancels the
        // navigation, and a completed one proceeds with it.
        return new SaveResultCallback<FlowsheetsDataHostFragment>() {
            @Override
            public void onCanceled(FlowsheetsDataHostFragment host) {
                host.cancelNavigation();
            }
            @Override
            public void onSaved(FlowsheetsDataHostFragment host, SaveFlowsheetEntity response, boolean wasCanceled) {
                // After a cancelled save the selected column is cleared, because setCurrentColumnKey sets
                // currentColumn.
                if (wasCanceled) {
                    host.setCurrentColumnKey(null);
                }
                // Transient template data is cleared before leaving. Setting exiting makes
                // isLeaving true, so onPause will not pend the columns again on the way out.
                host.getFsSession().clearTransientTemplateData();
                host.exiting = true;
                host.completeNavigation();
            }
        };
    }

//==================================================================================================
//                  Saving/Filing
//==================================================================================================

    /**
     * Runs the BPA flow by creating a BPA data model and setting up the BpaFragment to start the flow
     *
     * @param bpa the external BPA entity
     */
    private void startBpaFlow(BpasEntity bpa) {
        // The spinner is cleared before the BPA screen is pushed.
        clearSavingSpinner();
        // The host activity must implement PatientContext; the patient, encounter and application
        // feed the alert group model.
        Patient pat = ((PatientContext) getHostActivity()).getPatient();
        Encounter enc = ((PatientContext) getHostActivity()).getEncounter();
        AlertGroupDataModel model = AlertGroupFactory.instance
                .fromEntity(bpa,
                        pat.getID(),
                        enc.getDAT(),
                        pat.getName(),
                        getHaikuApplication());
        // The blob key is kept so onManualAction can remove the stored blob later; it is also
        // saved in the instance state.
        bpaBlobKey = model.getBlobKey();
        // The screen is pushed under the FlowsheetNavigationFragment class name, the same name
        // onManualAction pops back to.
        pushFragment(FlowsheetNavigationFragment.class, BpaFragment.newArguments(model), FlowsheetNavigationFragment.class.getName());
    }

    /**
     * Uses request code 1, which onActivityResult has no case for, so dismissing the warning
     * triggers nothing further.
     */
    public final void showCancelWarning() {
        showDialog(getString(FlowsheetsStrings.cancelWarningTitle),
                getString(FlowsheetsStrings.cancelWarningMessage),
                getString(FlowsheetsStrings.okButton),
                null,
                1,
                true);
    }

    @Override
    public void setCurrentColumnKey(String columnKey) {
        // Sets the column key that getCurrentColumnKey returns and getColumnEntity and hasUnsavedChanges look
        // up.
        currentColumn = columnKey;
    }

    /**
     * Central entry for pending or filing columns. It returns false only when a save worker is
     * already attached; otherwise it returns true, whether a save was started or the callback was
     * completed at once.
     */
    public <S extends FlowsheetsDataHostFragment> boolean saveColumns(final List<String> columnKeys,
                                                                      SaveAction saveAction,
                                                                      final SaveResultCallback<S> callback) {
        // Only one save runs at a time, since getSaveFragment finds the single worker by its tag.
        if (isSaving()) {
            return false;
        }
        // With no keys, or without both settings and security, nothing is sent and the code falls
        // through to complete the callback with an empty response.
        if (!columnKeys.isEmpty() && hasFsSettings()) {
            // A forced pend overrides the requested action, so a FileTemplate request then takes
            // the Pend branch and skips markColumnPended.
            if (getFsSession().getFsSettings().forcePend) {
                saveAction = SaveAction.Pend;
            }
            for (String key : columnKeys) {
                ColumnEntity column = getFsSession().getColumn(key);
                if (column != null) {
                    // Each action prepares the session columns first: Pend marks dirty data
                    // pended, FileTemplate unpends the items this user may file, and FileColumn
                    // hands the column to FlowsheetUtils.fileColumn. Keys missing from the session
                    // are skipped.
                    switch (saveAction) {
                        case Pend:
                            Column.setDirtyDataToPended(column, true);
                            break;
                        case FileTemplate:
                            markColumnPended(getFsSession().getColumn(key));
                            break;
                        case FileColumn:
                            FlowsheetUtils.fileColumn(getFsSession(), key, getHostActivity(), saveAction);
                            break;
                        default:
                            break;
                    }
                }
            }
            // The session's shared entity is filled in for this request; isFile is true only for
            // FileColumn.
            FlowsheetsEntity flowsheetsEntity = getFsSession().getEntity();
            flowsheetsEntity.filingColumns = columnKeys;
            flowsheetsEntity.isFile = saveAction == SaveAction.FileColumn;
            flowsheetsEntity.empInternalId = getFsSession().getFsSettings().empInternalID;
            flowsheetsEntity.fltId = getFsSession().getSelectedIdentifier().getID();
            // LDA location info is sent only while a new LDA is being added and that LDA asks for
            // its location to be saved; otherwise null.
            flowsheetsEntity.ldaLocationInfo = (!getFsSession().isAddingNewLda() ? null :
                    (getFsSession().getPendingLda().shouldSaveLdaLocation() ? getFsSession().getPendingLda().generateLdaLocationInfo() : null));

            // The worker is added without a container under "SAVE_DATA_CMD", the tag
            // getSaveFragment and isSaving look for; its arguments carry the keys, the action
            // and the callback.
            Fragment saveFragment = createSaveFragment();
            saveFragment.setArguments(FlowsheetsDataSaverFragment.createArgs(columnKeys, saveAction, callback));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(saveFragment, "SAVE_DATA_CMD");
            ft.commitNow();
            return true;
        }
        //if we don't have settings there isn't anything we can do.
        if (callback != null) {
            // The unchecked cast hands this fragment to the callback as its subtype, with an empty
            // response and not cancelled. Example: no dirty keys with a navigation callback
            // completes the navigation immediately.
            callback.onSaved((S) this, new SaveFlowsheetEntity(), false);
        }
        return true;
    }

    /**
     * Marks the items of the column that the current user may file as dirty and no longer pended.
     *
     * @return true if and only if this method updated an item.
     */
    protected boolean markColumnPended(ColumnEntity selectedColumn) {
        // A column without items gains nothing, so the result is false.
        if (selectedColumn.itemEntities == null || selectedColumn.itemEntities.isEmpty()) {
            return false;
        }
        boolean filingDirectiveUpdated = false;
        for (int i = 0; i < selectedColumn.itemEntities.size(); i++) {
            ItemEntity item = selectedColumn.itemEntities.get(i);
            // Each item is checked against the current user's ID to see whether that user may file
            // it.
            String currentUserID = getEpicSettings().getUserID();
            // For each fileable item, both the item and its column are flagged dirty and edited,
            // and the item's pended status is cleared so it goes out as filed. Example: three
            // items of which two are fileable updates those two and returns true.
            if (FlowsheetUtils.canFilePendedByUser(item, item.key, selectedColumn.columnKey, currentUserID, getFsSession(), getContext())) {
                selectedColumn.isDirty = true;
                item.isDirty = true;
                Item.setItemPendedStatus(item, false);
                item.isEdited = true;
                filingDirectiveUpdated = true;
            }
        }
        return filingDirectiveUpdated;
    }

    public final boolean hasFsSettings() {
        // Saving needs both flowsheet settings and security; saveColumns uses this to decide
        // whether a request can be built.
        return getFsSession().getFsSettings() != null && getFsSession().getFsSecurity() != null;
    }

    @Override
    public final boolean hasUnsavedChanges() {
        // Looks only at the column selected through setCurrentColumnKey. That column must be loaded and
        // either dirty or holding pended items the user can file; with no column the result is
        // false.
        String rowID = getCurrentColumnKey();
        ColumnEntity column = getColumn();
        return column != null && column.isLoaded
                && (column.isDirty || FlowsheetUtils.hasFileablePendedItems(rowID, getFsSession(), getContext()));
    }

    /**
     * Same branch as a successful handleSaveResponse, minus the lock check. It is reached after
     * the lock error dialog and does nothing without a worker that holds a response.
     */
    private void handleSaveMessages() {
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver != null && saver.getResponse() != null) {
            if (saver.getResponse().saveDataMessageEntities.size() > 0) {
                currentSaveMessageIndex = 0;
                showSaveMessage(0);
            } else {
                runBpaOrSave();
            }
        }
    }

    @Override
    public boolean hasErrors() {
        // True when settings are present and no mini-flowsheet load is outstanding.
        return hasFsSettings() && !hasPendingChanges();
    }

    @Override
    public final boolean isSaving() {
        // True while a save worker is attached; this blocks new saves in saveColumns and content
        // refreshes in showContentIfIdle.
        return getSaveFragment() != null;
    }

    /**
     * @return whether the save controller is currently calculating
     */
    protected final boolean isSaveControllerBusy() {
        // Delegates to the calculator; dispatchPendingSave uses it to avoid starting the queue
        // again during a calculation.
        return getSaveController().isCalculating();
    }

    /**
     * Begin saving data.  This will show the saving animation if one is not already shown.
     */
    protected final void beginSaving() {
        // The flag keeps the busy indicator from being shown twice when several save steps each
        // call this.
        if (!isSavingSpinnerShowing()) {
            savingSpinnerShowing = true;
            BusyIndicator.show(this);
        }
    }

    /**
     * Dismiss the saving animation.
     */
    protected final void clearSavingSpinner() {
        // Hides unconditionally and resets the flag, so it is safe to call when no spinner is
        // showing.
        savingSpinnerShowing = false;
        BusyIndicator.hide(this);
    }

    /**
     * Dispatches pending save actions if there any exist and the save controller is not calculating.
     */
    protected final void dispatchPendingSave() {
        //perform a pending save action if we have one.
        if (saveController.hasQueued() && !isSaveControllerBusy()) {
            // Called from onResume and canSendSave; processing the queue starts the formulas that
            // must finish before the held save request goes out.
            saveController.processQueue();
        }
    }

    /**
     * Determine if the save message should be shown
     */
    protected final boolean isResumingSave() {
        // An index of -1 means no save message is in progress; a restored index with an attached
        // worker makes onResume show that message again.
        return isSaving() && currentSaveMessageIndex != -1;
    }

    /**
     * @return whether this fragment is currently leaving the template
     */
    public final boolean isLeaving() {
        // Covers both a completed save or navigation (exiting) and the fragment being removed;
        // onPause skips pending in either case.
        return exiting || isRemoving();
    }

    /**
     * @return whether we are currently showing the saving spinner
     */
    protected final boolean isSavingSpinnerShowing() {
        return savingSpinnerShowing;
    }

    /**
     * Marks the pended items of the loaded columns for filing and lists the times of the updated columns
     */
    public void markPendedColumns(List<ColumnEntity> columns) {
        // Only loaded columns are considered, and a column's date is collected only when
        // markColumnPended changed at least one of its items. Example: A loaded and updated, B not
        // loaded gives one time in the dialog.
        List<Date> pendedTimes = new ArrayList<>();
        for (ColumnEntity column : columns) {
            if (column.isLoaded && markColumnPended(column)) {
                pendedTimes.add(column.date);
            }
        }
        if (!pendedTimes.isEmpty()) {
            showPendedTimesDialog(pendedTimes);
        }
    }

    /**
     * Advance to the next save message, moving onto BPA or saving if none are pending
     */
    protected final void advanceSaveMessage() {
        // Called after each save message alert. Example with two messages: index 0 is shown, the
        // first result moves to 1 and shows it, the second result reaches 2, which is at least the
        // size, so the index resets to -1 and runBpaOrSave runs.
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver != null && saver.getResponse() != null) {
            currentSaveMessageIndex++;
            if (currentSaveMessageIndex >= saver.getResponse().saveDataMessageEntities.size()) {
                currentSaveMessageIndex = -1;
                runBpaOrSave();
            } else {
                showSaveMessage(currentSaveMessageIndex);
            }
        }
    }

    /**
     * Run a BPA definition command right before saving
     */
    protected void runBpaOrSave() {
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        // A save counts as pending when the worker's action is Pend or when settings force
        // pending; forcePend alone is enough even without a worker.
        boolean isPending = (saver != null && saver.getSaveAction() == SaveAction.Pend) || getFsSession().getFsSettings().forcePend;
        // If we are only pending, then don't run the BPA flow.
        if (isPending) {
            saveFlowsheet();
        } else {
            // A special template uses the TravelUpdate action and any other uses
            // FileDocFlowsheets. The command runs as a child under "FLOWSHEET_BPA_CMD" and needs
            // the host activity to be a PatientContext.
            final BPAAction commandType = (FlowsheetUtils.isSpecialTemplate(getFsSession().getTemplate()) ? BPAAction.TravelUpdate : BPAAction.FileDocFlowsheets);
            BpaIdentifierFactory.createIdentifier(commandType, (PatientContext) getHostActivity(), null)
                    .showIfNotAdded(getChildFragmentManager(), "FLOWSHEET_BPA_CMD");
        }
    }

    /**
     * Delivers the result of the current save fragment, if there is one.
     */
    protected final void saveFlowsheet() {
        // Final step of the save chain: the worker delivers its result, which reaches the
        // SaveResultCallback given to saveColumns.
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver != null) {
            saver.deliverResult();
        }
    }

    /**
     * Shows a dialog with a save action
     */
    protected void showSaveActionDialog(final SaveAction saveAction) {
        // These dialogs are not cancelable and their results arrive in onActivityResult: codes 2
        // (FileColumn and Pend) and 3 (FileTemplate) share one handler. Any other action shows no
        // dialog.
        switch (saveAction) {
            case FileColumn:
                showDialog(null, getString(FlowsheetsStrings.fileColumnMessage), getString(FlowsheetsStrings.fileColumnPositive), null, 2, false);
                break;
            case Pend:
                showDialog(null, getString(FlowsheetsStrings.pendedMessage), getString(FlowsheetsStrings.okButton), null, 2, false);
                break;
            case FileTemplate:
                showDialog(null, getString(FlowsheetsStrings.fileTemplateMessage), getString(FlowsheetsStrings.fileTemplatePositive),
                        getString(FlowsheetsStrings.fileTemplateNegative),
                        3, false);
                break;
            default:
                break;
        }
    }

//==================================================================================================
//                  Content display
//==================================================================================================

    public void setCurrentScreen(FlowsheetViewMode current) {
        // Stored as-is; getViewMode returns it, and onNavigationChangeRequested uses it to detect
        // data entry mode.
        this.currentScreen = current;
    }

    /**
     * If we need to reload all columns then finish any in flight requests and show the progress bar.
     * Otherwise ensure the content is shown.
     */
    protected void showContentOrReload() {
        // A pending full reload takes priority over simply showing what is already loaded.
        if (needsReloadAllColumns) {
            beginReloadAllColumns();
        } else {
            showContent();
        }
    }

    /**
     * Shows the content or reloads it, unless a save is in progress.
     */
    protected void showContentIfIdle() {
        // Skipped while a save worker is attached, so the content is not rebuilt mid-save.
        if (!isSaving()) {
            showContentOrReload();
        }
    }

    private void beginReloadAllColumns() {
        // The flags are updated before any work starts; the reload flag is cleared so a repeated
        // show does not start a second reload.
        currentlyReloadingAllData = true;
        needsReloadAllColumns = false;
        // Outstanding single-column loads are dismissed so that only the full reload remains.
        for (LoadMiniFsWorkerFragment worker : getDataEntryFragments()) {
            worker.dismiss();
        }
        showProgressBar();
        getHostActivity().invalidateOptionsMenu();
        reloadAllColumns();
    }

    /**
     * Show the loading indicator and start loading a mini-flowsheet with the specified columns.
     *
     * @param tag        to identify the mini flowsheet worker
     * @param date       the date to load the mini-flowsheet for
     * @param patDat     the patDat to load the mini-flowsheet for
     * @param columnKeys a list of columns to retrieve
     * @param callback   the callback to run after getting the mini-flowsheet result
     */
    public final void loadMiniFlowsheet(final String tag, final Date date,
                                        final String patDat,
                                        final List<String> columnKeys,
                                        final LoadMiniFsWorkerFragment.MiniFsCallback callback) {
        // Resets the container's first-load flag so the progress bar stays until this load
        // finishes.
        firstLoadFinished = false;
        showProgressBar();
        getHostActivity().invalidateOptionsMenu();

        // The host activity must implement PatientContext; the load is keyed by the current user,
        // the department, the patient, patDat, the date and the given keys.
        PatientContext host = (PatientContext) getHostActivity();
        LoadMiniFsWorkerFragment.show(this, tag, getEpicSettings().getUserID(),
                getEpicSettings().getDepartment().getID(),
                host.getPatient().getID(),
                patDat,
                columnKeys, date, getFsSession(), callback);
    }

//==================================================================================================
//                  Control Overrides
//==================================================================================================

    @Override
    public boolean isValueValid(final String columnKey, final String itemKey) {
        // Wraps the single item in a one-element list and validates it through validateItems with
        // the same column key.
        List<String> itemList = new ArrayList<String>(1);
        itemList.add(itemKey);
        return checkValues(columnKey, itemList);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void setSelectedValues(List<String> values, boolean isMultiSelect) {

    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void clearSelection() {

    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void refresh() {

    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void setValue(String itemKey, String value) {

    }

    /**
     * Shows a dialog with the given contents
     *
     * @param contents the contents of the dialog
     */
    public void showMessageDialog(String contents) {
        // Request code 1 has no case in onActivityResult, so the dialog is informational only.
        showDialog(null, contents, getString(FlowsheetsStrings.okButton), null, 1, true);
    }

    public void showDialog(String title, String body, String positive, String negative, int requestCode, boolean isCancelable) {
        // All plain dialogs share the MessageDialog class name as their tag.
        showDialogFragment(title, body, positive, negative, requestCode, isCancelable, MessageDialog.class.getName());
    }

    /**
     * The target fragment and request code send the dialog result back to this fragment's
     * onActivityResult. The dialog lives in the parent fragment manager, which getOpenDialogs
     * searches.
     */
    public void showDialogFragment(final String title, final String body, final String positive, final String negative, final int requestCode, final boolean isCancelable, final String tag) {
        final MessageDialog dialog = new MessageDialog();
        dialog.setArguments(MessageDialog.buildArguments(title, body, positive, negative, isCancelable));
        dialog.setCancelable(isCancelable);
        dialog.setTargetFragment(this, requestCode);
        dialog.show(getFragmentManager(), tag);
    }

    @Override
    public final void openWebLink(String linkUri, String displayText) {
        // The browser screen is pushed under the BrowserFragment class name, with the link and
        // display text as arguments.
        pushFragment(BrowserFragment.class, WebViewBrowserFragment.createArguments(linkUri, true, displayText), BrowserFragment.class.getName());
    }

    @Override
    public void onBpasLoadFailed() {
        // Returning from the BPA screen resumes the save chain at its final step.
        saveFlowsheet();
    }

//==================================================================================================
//                  Dialog-related things
//==================================================================================================

    /**
     * Dismiss any open dialogs and active alerts
     */
    protected final void dismissDialogs() {
        // Only MessageDialogs in the parent fragment manager are found; the alert manager and
        // spinner are handled separately below.
        for (MessageDialog messageDialog : getOpenDialogs()) {
            messageDialog.dismiss();
        }
        AlertManager alertManager = alertDialogHandler;
        if (alertManager != null) {
            alertManager.dismissAll();
        }
        // The spinner is hidden only if this fragment is showing it.
        if (savingSpinnerShowing) {
            clearSavingSpinner();
        }
    }

    /**
     * @return a list of all open {@link MessageDialog}s
     */
    protected final List<MessageDialog> getOpenDialogs() {
        // Searches the parent fragment manager because showDialogFragment shows dialogs there, not
        // among this fragment's children.
        List<MessageDialog> results = new ArrayList<MessageDialog>();
        List<Fragment> children = getFragmentManager().getFragments();
        for (Fragment fragment : children) {
            if (fragment instanceof MessageDialog) {
                results.add((MessageDialog) fragment);
            }
        }
        return results;
    }

//==================================================================================================
//                  Pending mini-flowsheet loads
//==================================================================================================

    /**
     * @return all outstanding mini-flowsheet load fragments
     */
    protected final List<LoadMiniFsWorkerFragment> getDataEntryFragments() {
        // Workers are children of this fragment, so the child fragment manager is searched, unlike
        // getOpenDialogs.
        List<LoadMiniFsWorkerFragment> results = new ArrayList<LoadMiniFsWorkerFragment>();
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof LoadMiniFsWorkerFragment) {
                results.add((LoadMiniFsWorkerFragment) child);
            }
        }
        return results;
    }

//==================================================================================================
//                  Formula calculation + completion event handling
//==================================================================================================

    /**
     * @return the fragment used to calculate formulas on the fly
     */
    protected final CustomFormulaWorkerFragment getCalculationFragment() {
        // Uses the same tag that startCalculation starts the worker under.
        return (CustomFormulaWorkerFragment) getChildFragmentManager().findFragmentByTag(
                "ON_THE_FLY_CF_CALCULATION_CMD");
    }

    /**
     * @return the controller managing the queue of formulas to run before saving this
     */
    public final FormulaCalculator getSaveController() {
        // Null until onCreate creates the calculator.
        return saveController;
    }

    /**
     * @return the current save fragment, or null if there is none
     */
    protected final FlowsheetsDataSaverFragment getSaveFragment() {
        // Null when no save is in progress; that null is what isSaving tests.
        return (FlowsheetsDataSaverFragment)
                getChildFragmentManager().findFragmentByTag("SAVE_DATA_CMD");
    }

    @Override
    public final void onCustomFormulaUpdated
            (CustomFormulasIdentifier identifier, CustomFormulasEntity entity) {
        // Hands the worker's result to the calculator, which holds the queue state.
        saveController
                .applyCustomFormulaResult(identifier, entity);
    }

    @Override
    public void onCustomFormulaCalculated(CustomFormulasIdentifier customIdentifier, CustomFormulasEntity entity) {
        // Only the formula state is refreshed; queue progress is driven by the calculator.
        updateFormulaState();
    }

    @Override
    public final boolean startCalculation(FormulaCalculationState state) {
        // Returns false while the fragment is not resumed. onResume calls dispatchPendingSave,
        // which processes the queue again.
        if (!isResumed()) {
            return false;
        }
        updateFormulaState();
        CustomFormulaWorkerFragment
                .show(getChildFragmentManager(), "ON_THE_FLY_CF_CALCULATION_CMD",
                        state);
        return true;
    }

    /**
     * Sends the request of the current save fragment, if there is one
     */
    @Override
    public void onQueueEmpty() {
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver != null) {
            // This is where a request held back by canSendSave is finally sent, once no formulas
            // remain queued.
            saver.sendRequest();
        }
    }

//==================================================================================================
//                  State-related things
//==================================================================================================

    /**
     * @return the column associated with the currently set row
     */
    @Override
    public final ColumnEntity getColumn() {
        // Looks up the session column for the key set by setCurrentColumnKey.
        return getFsSession().getColumn(getCurrentColumnKey());
    }

    @Override
    public final String getCurrentColumnKey() {
        return currentColumn;
    }

    @Override
    public final void setColumn(ColumnEntity column) {
        // Wraps the single column so it goes through the same marking and pended-times dialog as a
        // batch.
        List<ColumnEntity> columns = new ArrayList<>(1);
        columns.add(column);
        markPendedColumns(columns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A new calculator is created on every creation before restoreState, so saved queue state
        // is applied to the fresh instance.
        super.onCreate(savedInstanceState);
        saveController = new FormulaCalculator(getEpicSettings(), this);
        if (savedInstanceState != null) {
            // The fallback values match the field initializers, so a bundle missing a key behaves
            // like a first creation.
            this.savingSpinnerShowing = savedInstanceState.getBoolean("SAVING_SPINNER_SHOWING", false);
            this.currentColumn = savedInstanceState.getString("CURRENT_COLUMN", null);
            this.currentSaveMessageIndex = savedInstanceState.getInt("CURRENT_SAVE_MESSAGE", -1);
            this.pendingNavigationEvent = (NavigationEvent) savedInstanceState.getSerializable("CURRENT_NAVIGATION_EVENT");
            this.needsReloadAllColumns = savedInstanceState.getBoolean("NEEDS_RELOAD_ALL_COLUMNS", true);
            this.currentlyReloadingAllData = savedInstanceState.getBoolean("CURRENTLY_RELOADING_ALL_DATA", false);
            // The screen is written only when non-null, so a missing key leaves currentScreen
            // null.
            if (savedInstanceState.containsKey("CURRENT_SCREEN")) {
                currentScreen = FlowsheetViewMode.valueOf(savedInstanceState.getString("CURRENT_SCREEN"));
            }
            saveController.restoreState(savedInstanceState);
            bpaBlobKey = savedInstanceState.getString("BPABlobKey");
        }
    }

    @Override
    public void onNavigationChange(NavigationEvent event) {
        // Dialogs, alerts and the spinner from this screen are dismissed once navigation actually
        // changes.
        super.onNavigationChange(event);
        dismissDialogs();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        // An event already marked as handled is passed on unchanged.
        if (event.getExtras() != null && event.getExtras().getBoolean("com.brivitra.flowsheets.flowsheetsDataHostFragment.EVENT_HANDLED", false)) {
            return super.onNavigationChangeRequested(event);
        }
        // Going offline with unsaved changes or from data entry asks the user first; request code
        // 24 resolves the stored event in onActivityResult.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.ApplicationSwitchOffline
                && (hasUnsavedChanges() || (getViewMode() != null && getViewMode() == FlowsheetViewMode.DataEntry))) {
            pendingNavigationEvent = event;
            showDialog(getString(FlowsheetsStrings.leaveDataEntryTitle),
                    getString(FlowsheetsStrings.leaveDataEntryMessage),
                    getString(FlowsheetsStrings.leaveDataEntryPositive),
                    getString(FlowsheetsStrings.leaveDataEntryNegative), 24, false);
            return true;
        }
        // Going online from data entry also asks first. Elsewhere dirty columns are filed right
        // away, and the navigation callback proceeds or cancels the stored event.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.ApplicationSwitchOnline) {
            if (getViewMode() != null && getViewMode() == FlowsheetViewMode.DataEntry) {
                pendingNavigationEvent = event;

                showDialog(getString(FlowsheetsStrings.leaveDataEntryTitle),
                        getString(FlowsheetsStrings.leaveDataEntryMessage),
                        getString(FlowsheetsStrings.leaveDataEntryPositive),
                        getString(FlowsheetsStrings.leaveDataEntryNegative), 24, false);
                return true;
            } else {
                // Always filing columns in template view.
                pendingNavigationEvent = event;
                saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()),
                        SaveAction.FileTemplate,
                        createNavigationCallback());
                return true;
            }
        }
        // A deep link during data entry is blocked when the data entry fragment is missing or
        // holds unsaved item changes; the event is cancelled and a toast explains it.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink
                && getViewMode() != null && getViewMode() == FlowsheetViewMode.DataEntry) {
            final DataEntryFragment df = (DataEntryFragment) getChildFragmentManager().findFragmentByTag(DataEntryFragment.class.getName());
            if (df == null || df.hasUnsavedItemChanges()) {
                event.cancel(getHostActivity());
                Toast.makeText(getContext(), FlowsheetsStrings.deepLinkBlockedMessage, Toast.LENGTH_LONG).show();
                return true;
            }
        }

        // Events that leave for another activity go through handleNavigationRequest, and are
        // cancelled when it returns false because a save is already running. The method reports
        // true on every path except the already-handled one.
        if (!NavigationHelper.isNavigatingToSameActivity((RoverPatientActivity) requireActivity(), event) && !handleNavigationRequest(event)) {
            event.cancel(getHostActivity());
        }
        return true;
    }

    protected void cancelNavigation() {
        // Reads the stored event into a local and clears the field only if an event was actually
        // pending.
        NavigationEvent event = pendingNavigationEvent;
        if (event != null) {
            event.cancel(getHostActivity());
            pendingNavigationEvent = null;
        }
    }

    protected void completeNavigation() {
        NavigationEvent event = pendingNavigationEvent;
        if (event != null) {
            // The event is marked handled before it proceeds, so when it comes back into
            // onNavigationChangeRequested it passes straight to super.
            markEventHandled(event);
            pendingNavigationEvent.proceed(getHostActivity());
            pendingNavigationEvent = null;
        }
    }

    /**
     * Handle a navigation request.  The default implementation stores the event and files the dirty
     * columns using {@link SaveAction#FileTemplate}, completing the navigation once saved.
     *
     * @param event the navigation event
     * @return the result of {@link #saveColumns(List, SaveAction, SaveResultCallback)}
     * @see #onNavigationChangeRequested(NavigationEvent)
     */
    protected boolean handleNavigationRequest(NavigationEvent event) {
        // The event is stored first because the navigation callback may run inside saveColumns
        // when nothing is dirty.
        pendingNavigationEvent = event;
        return saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()), SaveAction.FileTemplate, createNavigationCallback());
    }

    /**
     * Pends all dirty columns.
     */
    protected boolean saveAsPended() {
        // No callback is passed, so with nothing dirty this returns true with no further effect.
        return saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()), SaveAction.Pend, null);
    }

    @Override
    public void onResume() {
        // Resuming clears exiting, so a later pause pends dirty columns again.
        super.onResume();

        exiting = false;
        RoverPatientActivity activity = (RoverPatientActivity) requireActivity();
        activity.setPatientSummaryPopupEnabled(true);
        // Registers this fragment as the activity's current host; onPause unregisters it.
        activity.setCurrentFragmentHost(this);
        // Restarts any formula queue that startCalculation refused while paused.
        dispatchPendingSave();
        if (isResumingSave()) {
            showSaveMessage(currentSaveMessageIndex);
        }
    }

    @Override
    public void onPause() {
        // Unless the fragment is leaving, dirty columns are sent as pended when it pauses.
        if (!isLeaving()) {
            saveAsPended();
        }
        RoverPatientActivity activity = (RoverPatientActivity) requireActivity();
        activity.setPatientSummaryPopupEnabled(false);
        // The host is cleared only if this fragment is still the registered host.
        if (activity.getFragmentHost() == this) {
            activity.setCurrentFragmentHost(null);
        }
        // The save message alert is dismissed, but currentSaveMessageIndex is kept, so onResume
        // shows that message again.
        AlertManager alertManager = alertDialogHandler;
        if (alertManager != null) {
            alertManager.dismissAll();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        switch (requestCode) {
            // save action dialogs
            case 2:
            case 3:
                // These codes come from showSaveActionDialog after a failed save: OK cancels the
                // save, and cancel drops the unsaved columns by the worker's times and delivers
                // the result.
                boolean ok = resultCode == Activity.RESULT_OK;
                boolean cancel = resultCode == Activity.RESULT_CANCELED;
                if (ok) {
                    saver.cancelSave();
                } else if (cancel) {
                    getFsSession().removeUnsavedColumns(saver.getColumnTimes());
                    saver.deliverResult();
                }
                break;
            // lock error dialog
            case 4:
                // Code 4 comes from the lock error dialog and continues the save whatever the
                // result code.
                handleSaveMessages();
                break;
            // close confirmation dialog
            case 8:
                // Code 8 comes from the close confirmation; only OK finishes through onSaveReady.
                if (resultCode == Activity.RESULT_OK) {
                    onSaveReady();
                }
                break;
            // navigation confirmation dialog
            case 24:
                if (resultCode == Activity.RESULT_OK) {
                    // Code 24 comes from the leave-data-entry prompt. Going online files dirty
                    // columns before proceeding, while other kinds proceed at once; cancelling
                    // keeps the user where they are.
                    if (pendingNavigationEvent.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.ApplicationSwitchOnline) {
                        saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()), SaveAction.FileTemplate, createNavigationCallback());
                    } else {
                        exiting = true;
                        completeNavigation();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    cancelNavigation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads; the calculator writes its own state
        // into the same bundle.
        super.onSaveInstanceState(outState);
        this.saveController.saveState(outState);
        outState.putBoolean("SAVING_SPINNER_SHOWING", this.savingSpinnerShowing);
        outState.putString("CURRENT_COLUMN", this.currentColumn);
        outState.putInt("CURRENT_SAVE_MESSAGE", this.currentSaveMessageIndex);
        outState.putSerializable("CURRENT_NAVIGATION_EVENT", pendingNavigationEvent);
        outState.putBoolean("NEEDS_RELOAD_ALL_COLUMNS", needsReloadAllColumns);
        outState.putBoolean("CURRENTLY_RELOADING_ALL_DATA", currentlyReloadingAllData);
        if (currentScreen != null) {
            outState.putString("CURRENT_SCREEN", currentScreen.toString());
        }
        outState.putString("BPABlobKey", bpaBlobKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The calculator needs the patient, encounter and session from the host activity before
        // any formula runs, and saveController already exists from onCreate.
        super.onActivityCreated(savedInstanceState);
        saveController.setPatient(((PatientContext) getHaikuActivity()).getPatient());
        saveController.setEncounter(((PatientContext) getHaikuActivity()).getEncounter());
        saveController.setSession(getFsSession());
    }

    @Override
    public void removeRow(RowEntity row) {
        // Pushes the row info screen for the given row under the RowInfoFragment class name.
        pushFragment(RowInfoFragment.class, RowInfoFragment.Companion.createArguments(row), RowInfoFragment.class.getName());
    }

    /**
     * Show the save message at the specified index
     *
     * @param index the index of the save message entity
     */
    public final void showSaveMessage(final int index) {
        // A message can be shown only while a worker holds a response; otherwise this returns
        // without effect.
        FlowsheetsDataSaverFragment saver = getSaveFragment();
        if (saver == null || saver.getResponse() == null) { return; }

        final SaveDataMessageEntity message = saver.getResponse().saveDataMessageEntities.get(index);

        // Each message gets a new alert manager that replaces the previous reference. Any result
        // from the alert advances to the next message.
        alertDialogHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> activeAlerts) {
                advanceSaveMessage();
            }
        });
        // The message entity is turned into an alert model and queued for display.
        alertDialogHandler.enqueueAlert(SaveDataAlertFactory.createAlert(getContext(), message));
    }

    /**
     * Finish saving the flowsheet data and dismiss any open dialogs.
     */
    public void finishSave(boolean canceled) {
        // Setting exiting keeps onPause from pending columns, and dismissDialogs also clears the
        // spinner.
        exiting = true;
        dismissDialogs();
    }

    /**
     * Subclasses may override this; here it completes through finishSave with the cancelled flag
     * set.
     */
    protected void onSaveReady() {
        finishSave(true);
    }
}
