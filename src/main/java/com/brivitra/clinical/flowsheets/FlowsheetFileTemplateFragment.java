/*
 * A flowsheet data-entry fragment for filing a template. refreshRows saves every dirty column with
 * the FileTemplate action, and the save callback always finishes with finishSave(false). Any
 * finishSave, including a pended one, ends by calling dismissSelf. The save-action dialog uses
 * request code 5: OK retries the save worker, while cancel drops the unsaved columns and delivers
 * the worker's result. In row-list mode, a loaded flowsheet with rows gets the selected row
 * inserted at position 0.
 */
package com.brivitra.clinical.flowsheets;

import android.app.Activity;
import android.content.Intent;

import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * A fragment which displays data entry for a flowsheet.
 *
 */
public class FlowsheetFileTemplateFragment extends FlowsheetsTemplateHostFragment {

    private void dismissSelf() {
        getFragmentManager().popBackStack();
    }

    /**
     * Static, so the serializable anonymous callback captures no fragment instance; the fragment
     * arrives as an argument instead. The response and its error flag are ignored.
     */
    private static SaveResultCallback<FlowsheetFileTemplateFragment> createSaveCallback() {
        return new SaveResultCallback<FlowsheetFileTemplateFragment>() {
            @Override
            public void onSaved(FlowsheetFileTemplateFragment fragment, SaveFlowsheetEntity entity, boolean unexpectedResponse) {
                fragment.finishSave(false);
            }
        };
    }

    @Override
    protected void applyLoadedFlowsheet(FlowsheetsEntity flowsheet, boolean readOnly, Date selectColumnTime) {
        super.applyLoadedFlowsheet(flowsheet, readOnly, selectColumnTime);
        ArrayList<String> rowIds = getFsSession().getRowIDs();
        // A null or empty row list means no row is inserted.
        boolean hasRows = rowIds != null && !rowIds.isEmpty();
        boolean isRowMode = getViewMode() == FlowsheetViewMode.RowList;

        // In row list mode with any rows, insert the selected row at the first position.
        if (isRowMode && hasRows) {
            insertRow(0, getCurrentColumnKey(), false, false);
        }
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    protected boolean hasTemplateLock() {
        return true;
    }

    @Override
    protected void showSaveActionDialog(FlowsheetsEntity.SaveAction saveAction) {
        // Request code 5 routes the dialog's result to the first case in onActivityResult.
        showDialog(null, getString(FlowsheetsStrings.saveActionDialogMessage), getString(FlowsheetsStrings.saveActionDialogPositive), getString(FlowsheetsStrings.saveActionDialogNegative), 5, false);
    }

    @Override
    public void finishSave(boolean pended) {
        super.finishSave(pended);
        // Dismissal comes after the base class finishes the save, whether or not it was pended.
        dismissSelf();
    }

    @Override
    public void refreshRows() {
        super.refreshRows();
        // The dirty column keys serve as the column-time list the save worker carries and passes
        // to startSave.
        saveColumns(FlowsheetUtils.getDirtyColumnKeys(getFsSession().getColumns()), FlowsheetsEntity.SaveAction.FileTemplate, createSaveCallback());
    }

    @Override
    protected boolean saveAsPended() {
        // Returns true after finishing the save as pended, which also dismisses the fragment.
        finishSave(true);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the save action dialog
            case 5:
                // Any result code other than OK or CANCELED does nothing.
                boolean doRetry = resultCode == Activity.RESULT_OK;
                boolean doCancel = resultCode == Activity.RESULT_CANCELED;
                FlowsheetsDataSaverFragment saveWorker = getSaveFragment();
                if (doRetry) {
                    saveWorker.retrySave();
                } else if (doCancel) {
                    // Unsaved columns are removed from the session before deliverResult.
                    // deliverResult only acts if the worker is in ResponseReceived.
                    getFsSession().removeUnsavedColumns(saveWorker.getColumnTimes());
                    saveWorker.deliverResult();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
