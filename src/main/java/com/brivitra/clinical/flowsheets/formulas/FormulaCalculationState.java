/*
 * Works out one formula recalculation for a single column: which rows depend on a root row, which
 * of them can be computed from the values present, and which cannot. calculate() first runs
 * detectCycle to collect the dependent rows and stop on circular references. It then runs
 * resolveRow on each of them, which walks the dependency chains recursively and fills the failed,
 * resolved and with-value lists. reset() rebuilds those lists and customValues at the start of
 * every calculate(), so references taken earlier still point to the previous run's lists.
 * Instances are Serializable, and FormulaCalculator keeps queued ones in a saved-state Bundle.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.text.TextUtils;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FormulaDependencyRowEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FormulaCalculationState</br>
 * </br>
 * Resolves the rows of a formula calculation and stores the results.
 */
public class FormulaCalculationState implements Serializable {

    //region Class Variables

    private boolean cyclicDependency;
    /**
     * This flag is set once any resolved row's definition allows cascading. reset() does not clear
     * it, so once true it stays true for the life of this object.
     */
    private boolean cascading;
    /**
     * Holds the rows outside the formula list that already have a non-empty value in the column.
     * FormulaCalculator reads their values as inputs for the server request.
     */
    private List<String> rowsWithValues;
    /**
     * The failed and resolved lists hold each row ID at most once, because markFailed and
     * markResolved check before adding.
     */
    private List<String> failedRows;
    private List<String> resolvedRows;
    private Patient patient;
    private Encounter encounter;
    private String columnKey;
    private Date date;
    private String rootRowId;
    private List<String> rowsToCalculate;
    /**
     * Maps row ID to input value. It is filled by addCustomValues after calculate() and emptied by
     * reset().
     */
    private Map<String, String> customValues;
    private String formulaId;

    //endregion

    //region Constructor

    /**
     * Creates a new FormulaCalculationState.
     *
     * @param patient        The patient for which the calculation is being performed.
     * @param encounter      The encounter for which the calculation is being performed.
     * @param columnKey       The currently selected column to calculate.
     * @param rootRowID      The originating rowID performing the calculation.
     * @param rows           The list of rows that need to be calculated.
     * @param formulaID      The custom formula id to calculate. Pass null if it is not a custom formula.
     */
    public FormulaCalculationState(Patient patient, Encounter encounter, ColumnEntity columnKey, String rootRowID, List<String> rows, String formulaID) {
        this.patient = patient;
        this.encounter = encounter;
        // Only the column's key and date are kept, not the ColumnEntity. calculate() looks the
        // column up again from the session on each run.
        this.columnKey = columnKey.columnKey;
        this.date = columnKey.date;
        this.rootRowId = rootRowID;
        this.rowsToCalculate = rows;
        this.formulaId = formulaID;

        // Calling reset() here creates the result lists, so the getters return empty lists rather
        // than null before the first calculate().
        reset();
    }

    //endregion

    //region Calculation

    /**
     * Resolves all the rows.</br>
     * </br>
     * If there are not enough values to populate a row that row is marked as failed.
     *
     * @param session The session in which the rows reside.
     * @return true if a cyclic dependency is detected, false otherwise.
     */
    public boolean calculate(FlowsheetsSession session) {
        // detectCycle fills this list with the rows that depend on the root row, in the order it
        // finds them. Only these rows are resolved below.
        List<String> rowsInDependency = new ArrayList<>();
        // Clearing first keeps repeated calls from mixing results: each run starts with empty
        // failed, resolved and value lists.
        reset();
        ColumnEntity column = session.getColumn(columnKey);

        // Cycle detection runs before any resolution, so a circular formula leaves nothing marked
        // resolved or failed.
        cyclicDependency = detectCycle(session, rootRowId, rowsToCalculate, rowsInDependency, new ArrayList<>());

        if (!cyclicDependency) {
            for (String rid : rowsInDependency) {
                // Each row starts with a fresh visited list. Rows already resolved or failed
                // during an earlier iteration's recursion are answered from those lists without
                // being recomputed.
                if (resolveRow(session, rid, rowsInDependency, column, new ArrayList<>())) {
                    markResolved(rid);
                    if (!cascading) {
                        // The definition is non-null here because resolveRow returns false
                        // whenever it is missing.
                        if (session.getRowDef(rid, columnKey).canCascade) {
                            cascading = true;
                        }
                    }
                } else {
                    markFailed(rid);
                }
                // resolveRow can also find a cycle through the shared cyclicDependency flag. The
                // loop stops at the first one and returns true.
                if (cyclicDependency) {
                    break;
                }
            }
        }

        return cyclicDependency;
    }


    /**
     * Resolve a row for calculation.
     *
     * @param session The session in which the incoming row resides.
     * @param rowID   The current row's ID.
     * @param rows    The rows being calculated in the session.
     * @param column  The column being calculated in the session.
     * @param visited The list of visited items.
     * @return A value indicating if the row was resolved.
     */
    private boolean resolveRow(FlowsheetsSession session, String rowID, List<String> rows, ColumnEntity column, ArrayList<String> visited) {

        RowEntity row = session.getRowDef(rowID, column.columnKey);

        if (row == null) {
            // if any dependent rows are not loaded return false, we cannot perform the calculations
            return false;
        }

        // The visited list holds only the chain of rows on the current recursion path. Meeting the
        // same row again on that path means the row depends on itself through its children.
        if (cyclicDependency || visited.contains(rowID)) {
            // cyclic dependency, abort
            cyclicDependency = true;
            return false;
        }

        // The row is added before the memo checks so that deeper calls on this path see it.
        visited.add(rowID);

        if (failedRows.contains(rowID)) {
            // No need to recompute. The row has already failed before.
            return false;
        }

        if (resolvedRows.contains(rowID)) {
            // No need to recompute. The row has already been resolved before.
            return true;
        }

        // A row outside the formula list is a plain input. It counts as available only when its
        // item in the column has a non-empty value. It is then recorded in rowsWithValues, never
        // in the resolved or failed lists.
        if (!rows.contains(rowID)) {
            // either this is a non-formula row or we need to grab the value
            // grab existing value
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowID);
            if (item != null && !TextUtils.isEmpty(item.value)) {
                addValueRow(rowID);
                return true;
            }
            return false;
        }

        // This becomes true once at least one dependency resolves. A formula whose dependencies
        // all fell back to defaults still fails below.
        boolean hasValues = false;

        List<FormulaDependencyRowEntity> dependencies = row.formulaDependencyRows;
        if (dependencies != null) {
            for (FormulaDependencyRowEntity r : dependencies) {
                String childRowID = r.rowID;

                RowEntity childRow = session.getRowDef(childRowID, column.columnKey);

                if (childRow == null) {
                    // if any dependent rows are not loaded return false, we cannot perform the calculations
                    row.disallowDefaultValueUsageInCalculations = true;
                    return false;
                }

                // Each branch gets its own copy of visited, so shared children are not mistaken
                // for cycles. Example: F depends on B and C, and both depend on D. D is visited on
                // path F,B and again on path F,C, and neither path holds D twice.
                if (resolveRow(session, childRowID, rows, column, new ArrayList<>(visited))) {
                    hasValues = true;
                } else {
                    // A failed dependency is tolerated only when it has a default value and its
                    // definition still allows defaults. Example: F = A + B, B has a default, A is
                    // 5 and B is empty. A resolves, B fails but is skipped, hasValues is true and
                    // F resolves. If A and B are both empty with defaults, hasValues stays false
                    // and F fails.
                    if (!r.hasDefaultValue || childRow.disallowDefaultValueUsageInCalculations) {
                        markFailed(rowID);
                        return false;
                    }
                }
            }
        }

        if (hasValues) {
            markResolved(rowID);
            return true;
        }

        markFailed(rowID);
        return false;
    }

    //endregion

    //region Cycle

    /**
     * Detects any cyclic dependencies in the formula.</br>
     * </br>
     * A cycle happens when A = B + C and B = A + C or C = A + B
     *
     * @param session         The current session
     * @param rootRowID       The prime row that is performing all of the calculations
     * @param rows            All of the rows to calculate
     * @param intersectionRows The rows that depend on the root row
     * @param visited The list of visited IDs
     * @return A value indicating whether there is a cycle
     */
    private boolean detectCycle(FlowsheetsSession session, String rootRowID, List<String> rows, List<String> intersectionRows, List<String> visited) {
        // The method returns on the first cycle found. intersectionRows is shared by all recursive
        // calls, while visited is copied for each call.
        boolean cycle = false;

        // A root that is already on the current chain closes a loop. Example, with no rows
        // carrying direct-and-indirect lists: root A, visited [A]. B lists A as a direct
        // dependency, so B is added and the call recurses with root B, visited [A, B]. A lists B,
        // so the call recurses with root A, which is already visited, and the result is true.
        if (visited.contains(rootRowID)) { // circular reference scenario
            cycle = true;
        } else {
            visited.add(rootRowID);
            for (String rid : rows) {
                RowEntity row = session.getRowDef(rid, getColumnKey());
                if (row == null) {
                    continue;
                }

                // first look if the row is a child
                List<String> calcDeps = row.directAndIndirectDependencyRows;
                // c = a | a + b
                if (calcDeps != null && calcDeps.contains(rootRowID)) {
                    // if it is a dependency, add it to the children
                    if (!intersectionRows.contains(rid)) {
                        // A row whose full dependency list already includes the root needs no
                        // recursion, since its whole chain is known. It is only recorded.
                        intersectionRows.add(rid);
                    }
                } else {
                    List<FormulaDependencyRowEntity> deps = row.formulaDependencyRows;

                    // Otherwise only a direct dependency on the root counts. The row is followed
                    // recursively so that rows depending on it are found too. The contains check
                    // means each row is followed at most once per calculate().
                    if (deps != null &&
                            FormulaDependencyRowEntity.findDependencyRowWithID(deps, rootRowID) != null &&
                            !intersectionRows.contains(rid)) {
                        intersectionRows.add(rid);
                        cycle = detectCycle(session, rid, rows, intersectionRows, new ArrayList<>(visited));
                    }
                }

                if (cycle) {
                    return true;
                }
            }
        }

        return cycle;
    }

    //endregion

    //region Group Methods

    /**
     * Resets the current calculation state.
     */
    private void reset() {
        // Only per-run results are replaced. cascading, the column key, date, root and row list
        // are left as they are.
        failedRows = new ArrayList<>();
        resolvedRows = new ArrayList<>();
        rowsWithValues = new ArrayList<>();
        customValues = new HashMap<>();
        cyclicDependency = false;
    }

    /**
     * Marks a row as failed for calculation.
     *
     * @param rowID The row to mark as failed.
     */
    private void markFailed(String rowID) {
        if (!failedRows.contains(rowID)) {
            failedRows.add(rowID);
        }
    }

    /**
     * Marks a row as resolved for calculation.
     *
     * @param rowID The row to mark as resolved.
     */
    private void markResolved(String rowID) {
        if (!resolvedRows.contains(rowID)) {
            resolvedRows.add(rowID);
        }
    }

    /**
     * Marks a row as having values.
     *
     * @param rowID The row to add.
     */
    private void addValueRow(String rowID) {
        if (!rowsWithValues.contains(rowID)) {
            rowsWithValues.add(rowID);
        }
    }

    //endregion

    //region Formula Getters

    public Date getDate() {
        return this.date;
    }

    public String getColumnKey() {
        return this.columnKey;
    }

    /**
     * The getters return the internal lists themselves, so callers see the current run's contents
     * and can change them.
     */
    public List<String> getRowsWithValues() {
        return this.rowsWithValues;
    }

    public Map<String, String> getCustomValues() {
        return this.customValues;
    }

    public Encounter getEncounter() {
        return this.encounter;
    }

    public String getFormulaId() {
        return this.formulaId;
    }

    public Patient getPatient() {
        return this.patient;
    }

    public List<String> getFailedRows() {
        return this.failedRows;
    }

    public List<String> getResolvedRows() {
        return this.resolvedRows;
    }

    public boolean isCascading() {
        return this.cascading;
    }

    /**
     * Add custom values to the list.
     *
     * @param values The values to copy and store.
     */
    public void addCustomValues(Map<String, String> values) {
        // Entries are copied into the existing map, with later keys overwriting earlier ones. A
        // later calculate() clears them all.
        customValues.putAll(values);
    }

    //endregion
}
