/*
 * Schedules formula recalculations for flowsheet columns and keeps item values consistent while
 * they run. A queue call builds a FormulaCalculationState and resolves it against the session.
 * Unless it finds a cycle, the state joins a FIFO queue. processQueue works only on the head
 * state: it recalculates the state locally, then hands it to the callback for a server round trip,
 * and it does nothing while that round trip is pending. rowCounts tracks how many pending states
 * still claim each row, and applyValues writes a row's value only once no state claims it.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.os.Bundle;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulaCalculator {
    //region Inner Classes

    public interface FormulaCalculatorCallback {
        /**
         * Called when a custom formula calculation is complete.
         */
        void onCustomFormulaCalculated(CustomFormulasIdentifier identifier, CustomFormulasEntity response);

        /**
         * Called when the queue is empty and all formulas have been processed.
         */
        void onQueueEmpty();

        /**
         * Called when queued formulas have been calculated client-side.</br>
         * </br>
         * Used to start custom formula server-side calculations.</br>
         * Callback should return true if it is handled by the callback, false otherwise.
         *
         * @return true if it was handled by the callback, false otherwise.
         */
        boolean startCalculation(FormulaCalculationState state);
    }

    //endregion

    //region Class Fields

    private EpicSettings settings;
    /**
     * Maps row ID to the number of queued states that resolved the row and still await a result.
     * An entry is removed whenever its count would reach zero or below. Failed rows are dropped
     * outright by adding Integer.MIN_VALUE.
     */
    private HashMap<String, Integer> rowCounts = new HashMap<>();

    /**
     * The head of the queue is the state being worked on. It stays there until finishCurrent
     * removes it.
     */
    private ArrayDeque<FormulaCalculationState> calculationQueue = new ArrayDeque<>();
    /**
     * True while the callback has taken a server calculation for the head state and no result,
     * skip or cancel has arrived yet.
     */
    private boolean calculating;
    /**
     * This flag reflects only the most recent queueFormula or queueRootFormula call.
     */
    private boolean cyclicDependency;
    private String rootRowId;
    private FlowsheetsSession session;
    private Patient patient;
    private Encounter encounter;
    private FormulaCalculatorCallback callback;

    //endregion

    //region Constructor

    /**
     * Creates a new FormulaCalculator.
     *
     * @param settings       The settings to use when manipulating items and values.
     * @param callback       Callback for performing additional operations.
     */
    public FormulaCalculator(EpicSettings settings, FormulaCalculatorCallback callback) {
        this.settings = settings;
        this.callback = callback;
    }

    //endregion

    //region Queue Management

    /**
     * Enqueues a formula calculation sequence.</br>
     * </br>
     * If a cyclic dependency is detected the calculation is not queued.
     *
     * @param columnKey       The current column.
     * @param formulaRowID    The parent formula id.
     * @param rowsToCalculate The rows to be calculated including the formulaRowID.
     */
    public void queueFormula(String columnKey, String formulaRowID, List<String> rowsToCalculate) {
        // This uses the session given to setSession. Calling it before setSession throws
        // NullPointerException.
        ColumnEntity column = session.getColumn(columnKey);

        // No custom formula id is passed here, unlike in queueRootFormula.
        FormulaCalculationState state = new FormulaCalculationState(patient, encounter, column, formulaRowID, rowsToCalculate, null);
        // The result overwrites the calculator-wide flag read by isCyclicDependency.
        cyclicDependency = state.calculate(session);

        if (!cyclicDependency) {
            enqueueDependents(state);
        }
    }

    /**
     * Enqueues a root formula calculation sequence.
     *
     * @param columnKey       The current column.
     * @param formulaRowID    The parent formula id.
     * @param rowsToCalculate The rows to be calculated including the formulaRowID.
     */
    public void queueRootFormula(String columnKey, String formulaRowID, List<String> rowsToCalculate) {
        ColumnEntity column = session.getColumn(columnKey);

        // The calculator's rootRowId, set through setRootRowId, is passed as the state's formula
        // id.
        FormulaCalculationState state = new FormulaCalculationState(patient, encounter, column, formulaRowID, rowsToCalculate, rootRowId);
        cyclicDependency = state.calculate(session);

        if (!cyclicDependency) {
            enqueueDependents(state);
        }
    }


    /**
     * Enqueues all of the calculated rows and removes the completed rows.</br>
     * </br>
     * A row can only be updated once it has completed calculations and all of its dependents have completed calculations.
     *
     * @param parentState The state whose references are being updated.
     */
    private void enqueueDependents(FormulaCalculationState parentState) {
        // Each resolved row gains one claim, and each failed row loses all of its claims at once.
        // Example: a row at count 2 that fails here becomes Integer.MIN_VALUE + 2. That is not
        // positive, so adjustRowCount removes the entry.
        adjustRowCounts(parentState.getResolvedRows(), 1);
        adjustRowCounts(parentState.getFailedRows(), Integer.MIN_VALUE);

        // This runs before the state joins the queue. Failed rows are blanked in the column, and
        // items are created for every claimed row, even while earlier states are still pending.
        applyUnresolvedValues(parentState);

        enqueue(parentState);
    }

    /**
     * Enqueues a formula calculation.</br>
     * </br>
     * Processes the queue if it is not already being processed.
     *
     * @param state The calculation state.
     */
    private void enqueue(FormulaCalculationState state) {
        calculationQueue.add(state);
        // If a server calculation is pending, processQueue returns at once and this state waits
        // its turn.
        processQueue();
    }

    //endregion

    //region Queue Processing

    /**
     * Processes the calculation queue.</br>
     * </br>
     * Checks to make sure the column is loaded then attempts to perform a server calculation by calling the callback.
     * If no rows were resolved then no server calculation is needed so we can skip to the next set of rows otherwise we wait for the server to respond.
     */
    public void processQueue() {
        if (calculationQueue.size() > 0) {
            // Only one state is handled at a time, so a pending server calculation blocks the rest
            // of the queue.
            if (calculating) {
                return;
            }

            FormulaCalculationState formulaParams = calculationQueue.getFirst();
            if (formulaParams != null) {
                // A column that is no longer loaded has its state dropped without any calculation.
                if (isColumnLoaded(formulaParams.getColumnKey())) {
                    // Perform client-side calculations first
                    calculateValues(formulaParams);

                    // No resolved rows means nothing for the server to compute, so the state
                    // finishes at once and the queue moves on. Otherwise calculating is set only
                    // if the callback reports it handled the request. If the callback returns
                    // false, the state stays at the head and a later processQueue call
                    // recalculates it.
                    if (formulaParams.getResolvedRows().size() > 0) {
                        // Attempt to resolve on the server side if there is something to resolve
                        calculating |= callback.startCalculation(formulaParams);
                    } else {
                        finishCurrent();
                    }
                } else {
                    finishCurrent();
                }
            }
        }
    }

    /**
     * Finishes processing the current queue item.
     */
    private void finishCurrent() {
        // This drops the head state, so the caller must make sure the queue is not empty.
        calculationQueue.removeFirst();

        if (calculationQueue.isEmpty()) {
            callback.onQueueEmpty();
        } else {
            // This calls back into processQueue, so a run of states that finish at once is handled
            // recursively, one nested call per state.
            processQueue();
        }
    }

    //endregion

    //region Calculation

    /**
     * Performs a client-side calculation on the rows indicated in the state.</br>
     * </br>
     * This resolves instant dependent calculations.</br>
     * Rows that cannot be resolved get blank values so the view stops animating them.
     *
     * @param state The current calculation state.
     * @return always true.
     */
    private boolean calculateValues(FormulaCalculationState state) {
        HashMap<String, String> calculatedValues = new HashMap<>();

        // The previous run's resolved rows give back their claims before recalculating, and the
        // new run's rows take claims again, so a state already counted when queued is not counted
        // twice. The old list must be read before calculate(), because reset() replaces it.
        adjustRowCounts(state.getResolvedRows(), -1);
        state.calculate(session);
        adjustRowCounts(state.getResolvedRows(), 1);
        adjustRowCounts(state.getFailedRows(), Integer.MIN_VALUE);

        ColumnEntity column = session.getColumn(state.getColumnKey());

        // Input rows contribute their current column value, or an empty string when the item or
        // its value is missing. These become the state's custom values.
        for (String rowID : state.getRowsWithValues()) {
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowID);
            String stateValue = item != null ? item.value : null;
            calculatedValues.put(rowID, stateValue != null ? stateValue : "");
        }

        // set a blank value for the resolved rows so that we can show that it is calculating to the end user.
        for (String rowID : state.getResolvedRows()) {
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowID);
            if (item != null) {
                // Clearing the value and setting isCalculating keeps the row pending until
                // applyValues writes a returned result.
                Item.setValue(item, "");
                item.isCalculating = true;
            }
        }

        // Failed rows are blanked, and every claimed row gets an item marked as calculating.
        applyUnresolvedValues(state);

        // This is added after calculate() because calculate() clears customValues.
        state.addCustomValues(calculatedValues);

        return true;
    }

    /**
     * Marks all rows currently being calculated as calculating in the column.</br>
     * </br>
     * If there is no item with a corresponding row an item is created with no value.
     */
    private void createMissingItems(String columnKey) {
        ColumnEntity col = session.getColumn(columnKey);
        // This covers every row still claimed in rowCounts, across all queued states, and looks
        // each one up in the given column.
        for (String rowID : rowCounts.keySet()) {
            ItemEntity item = ColumnEntity.itemWithRowID(col, rowID);
            if (item == null) {
                // A new item is built from the row definition and settings, passed through
                // setDefaultValuesUsingInstantTaken with the column date, and appended to the
                // column.
                item = Item.createNewItemEntity(session.getRowDef(rowID, columnKey), settings);
                Item.setDefaultValuesUsingInstantTaken(item, col.date, settings);
                col.itemEntities.add(item);
            }

            item.isCalculating = true;
        }
    }

    /**
     * Applies values from a dictionary to rows in a column.</br>
     * </br>
     * Items missing from the column are created.
     *
     * @param values           The calculated/returned values.
     * @param columnKey        The columnKey key to store values into.
     * @param isCalculatingVal Whether or not to write the received values or if we're waiting for values to come in.
     */
    private void applyValues(Map<String, String> values, String columnKey, boolean isCalculatingVal) {
        ColumnEntity column = session.getColumn(columnKey);
        // Every row in the map ends up with an item. Missing items are created the same way as in
        // createMissingItems.
        for (String rid : values.keySet()) {
            ItemEntity item = ColumnEntity.itemWithRowID(column, rid);
            if (item == null) {
                item = Item.createNewItemEntity(session.getRowDef(rid, columnKey), settings);
                Item.setDefaultValuesUsingInstantTaken(item, column.date, settings);
                column.itemEntities.add(item);
            }

            if (isCalculatingVal) {
                item.isCalculating = true;
            } else {
                // it is not calculating so we either need to set the value or re-enable the calculating
                if (!rowCounts.containsKey(rid) || rowCounts.get(rid) <= 0) {
                    item.value = values.get(rid);
                    // No state claims the row any more: it shows its value instead of the spinner.
                    item.isCalculating = false;
                    Item.setDefaultValuesUsingInstantTaken(item, column.date, settings);
                    // The column is marked dirty after each written value.
                    column.isDirty = true;
                    // calculate the correct severity
                    if (Item.isAbnormal(item, session.getRowDef(rid, column))) {
                        item.abnormalStatus = AbnormalStatus.Abnormal;
                    } else {
                        item.abnormalStatus = AbnormalStatus.Normal;
                    }
                } else {
                    item.isCalculating = true;
                }
            }
        }
    }

    /**
     * Applies unresolved values while custom formula calculations are being performed locally.</br>
     * </br>
     * Any unresolved values have blank values stored to them and then run through validation.
     *
     * @param calculationState The state from which to check unresolved items.
     */
    private void applyUnresolvedValues(FormulaCalculationState calculationState) {
        // Failed rows have already lost their claims, so applyValues writes the blank value to
        // them instead of marking them as calculating.
        HashMap<String, String> unfinishedValues = new HashMap<>();

        for (String rowID : calculationState.getFailedRows()) {
            unfinishedValues.put(rowID, "");
        }

        applyValues(unfinishedValues, calculationState.getColumnKey(), false);
        createMissingItems(calculationState.getColumnKey());
    }

    //endregion

    //region Row Counts

    private void adjustRowCounts(Collection<String> rowList, int mod) {
        for (String key : rowList) {
            adjustRowCount(key, mod);
        }
    }

    private void adjustRowCount(String key, int mod) {
        if (rowCounts.containsKey(key)) {
            // The new count is the stored count plus mod, and the entry is removed at zero or
            // below. A key not yet present is added only for a positive mod, so decrementing an
            // unknown row leaves the map unchanged.
            mod += rowCounts.get(key);

            if (mod <= 0) {
                //clean up
                rowCounts.remove(key);
                return;
            }
        }

        if (mod > 0) {
            rowCounts.put(key, mod);
        }
    }

    //endregion

    //region Queue Actions

    /**
     * Stops waiting on the element at the front of the queue and moves on to the next one.
     */
    public void skipCurrent() {
        // Clearing calculating first lets finishCurrent go on to the next state instead of being
        // blocked.
        calculating = false;
        if (!calculationQueue.isEmpty()) {
            finishCurrent();
        }
    }

    /**
     * Clears the queue and stops calculating.
     */
    public void cancel() {
        // onQueueEmpty fires only if something was queued. All row claims are released.
        calculating = false;
        rowCounts.clear();
        if (!calculationQueue.isEmpty()) {
            calculationQueue.clear();
            callback.onQueueEmpty();
        }
    }

    //endregion

    //region Custom Formulas

    /**
     * Applies values returned from the server after performing server calculations.</br>
     * </br>
     * Aborts if the column is no longer loaded.
     *
     * @param customValues The new custom values.
     */
    public void applyCustomFormulaResult(CustomFormulasIdentifier originalRequest, CustomFormulasEntity customValues) {
        HashMap<String, String> nextFormulaValues = new HashMap<>();
        // The pending round trip is over whether or not the column is still loaded.
        calculating = false;

        if (isColumnLoaded(originalRequest.columnKey)) {
            // calculatedRowIDs and calculatedRowValues are read as parallel lists, matched by
            // index.
            for (int i = 0; i < customValues.calculatedRowIDs.size(); i++) {
                nextFormulaValues.put(customValues.calculatedRowIDs.get(i), customValues.calculatedRowValues.get(i));
            }

            // Some rows may be missing values (always empty). Fill them in here
            String[] originalRows = originalRequest.formulaRows;
            if (originalRows != null) {
                for (String originalRow : originalRows) {
                    String newValue = nextFormulaValues.get(originalRow);

                    if (newValue == null) {
                        nextFormulaValues.put(originalRow, "");
                    }
                }
            }

            // these rows are no longer being calculated
            adjustRowCounts(nextFormulaValues.keySet(), -1);
            // Every row in the reply, including the blank-filled ones, gives up one claim first.
            // applyValues then writes the row unless another queued state still claims it.
            applyValues(nextFormulaValues, originalRequest.columnKey, false);

            // The callback is told before finishCurrent starts on the next state.
            callback.onCustomFormulaCalculated(originalRequest, customValues);
            finishCurrent();
        } else {
            // A result for a column that is no longer loaded is discarded, and the queue still
            // moves on.
            finishCurrent();
        }
    }

    //endregion

    //region Helpers

    /**
     * Checks to see if the specified column is loaded.
     *
     * @param columnKey The columnKey key representing the column to check.
     * @return true if the column is loaded, false otherwise.
     */
    private boolean isColumnLoaded(String columnKey) {
        // A missing column counts as not loaded.
        ColumnEntity column = getSession().getColumn(columnKey);
        return column != null && column.isLoaded;
    }

    //endregion

    //region Formula Calculator Properties

    /**
     * Returns true if any elements in the calculation queue will cascade their values, false otherwise.
     */
    public boolean hasCascading() {
        for (FormulaCalculationState state : calculationQueue) {
            if (state.isCascading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a cyclic dependency was detected when the last formula was queued, false otherwise.
     */
    public boolean isCyclicDependency() {
        return cyclicDependency;
    }

    /**
     * Returns true if there are any items queued up for server calculation, false otherwise.
     */
    public boolean hasQueued() {
        return !calculationQueue.isEmpty();
    }

    /**
     * Returns a value indicating if values are being calculated (server or instant).
     */
    public boolean isCalculating() {
        return calculating;
    }

    //endregion

    //region Lifecycle

    /**
     * Saves the current state of the calculator using the specified bundle.
     *
     * @param bundle The bundle to store state into.
     */
    public void saveState(Bundle bundle) {
        // Only the flags, the claims and the queue are saved. The session, patient, encounter,
        // root row and callback must be set again after restoring.
        bundle.putBoolean("CYCLIC_DEPENDENCY", cyclicDependency);
        bundle.putSerializable("ROWS_IN_CALCULATION_COUNTS", rowCounts);
        bundle.putSerializable("CALCULATION_QUEUE", calculationQueue);
        bundle.putBoolean("IS_CALCULATING_FORMULAS", calculating);
    }

    /**
     * Restores the state of the calculator using the specified bundle.
     *
     * @param bundle The bundle to restore state from.
     */
    public void restoreState(Bundle bundle) {
        cyclicDependency = bundle.getBoolean("CYCLIC_DEPENDENCY", false);
        calculating = bundle.getBoolean("IS_CALCULATING_FORMULAS", false);

        if (bundle.containsKey("ROWS_IN_CALCULATION_COUNTS")) {
            // An absent key keeps the current map, and a null value is replaced by an empty map.
            rowCounts = (HashMap) bundle.getSerializable("ROWS_IN_CALCULATION_COUNTS");
            if (rowCounts == null) {
                rowCounts = new HashMap<>();
            }
        }

        if (bundle.containsKey("CALCULATION_QUEUE")) {
            calculationQueue = (ArrayDeque) bundle.getSerializable("CALCULATION_QUEUE");
        }
    }

    //endregion

    //region Setters

    public void setEncounter(Encounter encounter) {
        this.encounter = encounter;
    }

    public void setSession(FlowsheetsSession session) {
        this.session = session;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setRootRowId(String rootRowId) {
        this.rootRowId = rootRowId;
    }

    public FlowsheetsSession getSession() {
        return session;
    }

    //endregion
}
