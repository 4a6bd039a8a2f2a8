/*
 * Holds a cascading dialog's state across recreation: header texts, a check tree of offered rows,
 * display-name overrides and per-row state pairs. loadCascadingData flattens each group so that
 * every parent row is followed by its children. It then builds one CheckNode per row, keyed by
 * flowsheet id, with each child linked under its parent. Which leaves start checked or pinned
 * depends on forced and the disabled ids, so both must be set before loading. getSelectedRows
 * later walks the flattened lists in order to produce parallel id and name lists.
 */
package com.brivitra.clinical.flowsheets.cascade;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.flowsheets.checkbox.CheckNode;
import com.brivitra.clinical.flowsheets.checkbox.CheckState;
import com.brivitra.clinical.flowsheets.checkbox.CheckTreeModel;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingMethod;
import com.brivitra.haiku.resources.flowsheets.CascadingRowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CascadingViewModel extends ViewModel
{
    enum CascadingRowState
    {
        AutomaticallyAdded,
        AlreadyOnTemplate,
        LDA
    }

    /**
     * Set by the dialog once loadArguments has run, so a recreated dialog reuses this data.
     */
    public boolean loaded = false;

    public String rowId = "";
    public String columnId = "";

    public String rowAbbreviation = "";
    public String title = "";
    public String subtitle = "";

    public boolean forced = false;

    public CheckTreeModel checkboxes = new CheckTreeModel();
    /**
     * Override names keyed by flowsheet id. getDisplayValue uses them for any row, but
     * getSelectedRows uses them only for duplicable rows.
     */
    public Map<String, String> overrideValues = new HashMap<>();

    private List<CascadingGroupEntity> groups = new ArrayList<>();
    private List<String> disabledRows = new ArrayList<>();
    private List<List<CascadingRowItem>> rowsByGroup = new ArrayList<>();

    /**
     * Holds entries only for rows that were fully checked when the tree was built. LDA rows start
     * with true and all others with false; toggleRowState flips that flag.
     */
    public Map<String, Pair<CascadingRowState, Boolean>> rowStates = new HashMap<>();

    private CheckNode addChildCheckbox(CascadingRowItem row, CheckNode parentNode)
    {
        CheckNode childNode = createCheckbox(row);
        parentNode.children.add(childNode.key);
        return childNode;
    }

    /**
     * Only leaf rows get pinned and state set; a row with children keeps CheckNode's defaults. A
     * disabled leaf always ends up checked, and is then marked not counted.
     */
    private CheckNode createCheckbox(CascadingRowItem row)
    {
        CheckNode newCheckbox = new CheckNode();
        newCheckbox.key = row.flowsheetId;

        if (!row.hasChildren())
        {
            newCheckbox.pinned = isLocked(row);
            newCheckbox.state = isChecked(row) ? CheckState.Checked : CheckState.Unchecked;

            if (disabledRows.contains(row.flowsheetId) && newCheckbox.state == CheckState.Checked)
                newCheckbox.counted = false;
        }

        return newCheckbox;
    }

    private boolean isChecked(CascadingRowItem row)
    {
        // Evaluates as (!forced && non-LDA automatic) || disabled. When not forced, an automatic
        // non-LDA row is checked and a manual one is not. When forced, only disabled rows are
        // checked. An LDA row is checked only if it is disabled.
        return !forced && (row.rowType != RowType.LDA && row.approach == CascadingMethod.Automatic) || disabledRows.contains(row.flowsheetId);
    }

    private boolean isLocked(CascadingRowItem row)
    {
        // LDA rows are always pinned, automatic rows are pinned unless forced, and disabled rows
        // are always pinned.
        return row.rowType == RowType.LDA || (!forced && row.approach == CascadingMethod.Automatic) || disabledRows.contains(row.flowsheetId);
    }

    private void recordRowState(CascadingRowItem row)
    {
        // The row's node, and for a parent its child nodes, must already be in the tree. Rows that
        // are not all checked get no entry. A non-LDA row whose own id, or every child's id, is
        // disabled gets AlreadyOnTemplate; otherwise automatic rows get AutomaticallyAdded and the
        // rest get AlreadyOnTemplate.
        if (checkboxes.isAllChecked(row.flowsheetId))
        {
            if (row.rowType == RowType.LDA)
                rowStates.put(row.flowsheetId, new Pair<>(CascadingRowState.LDA, true));
            else
            {
                if (isRowOrChildrenDisabled(row))
                    rowStates.put(row.flowsheetId, new Pair<>(CascadingRowState.AlreadyOnTemplate, false));
                else if (row.approach == CascadingMethod.Automatic)
                    rowStates.put(row.flowsheetId, new Pair<>(CascadingRowState.AutomaticallyAdded, false));
                else
                    rowStates.put(row.flowsheetId, new Pair<>(CascadingRowState.AlreadyOnTemplate, false));
            }
        }
    }

    private void buildRows()
    {
        // A group with parents A (children a1, a2) and B becomes [A, a1, a2, B]; getRowCount and
        // getRow index into these lists.
        rowsByGroup.clear();
        for (CascadingGroupEntity group : groups)
        {
            List<CascadingRowItem> rows = new ArrayList<>();
            for (CascadingRowEntity row : group.cascadingRows)
            {
                CascadingRowItem newRow = new CascadingRowItem(row);
                rows.add(newRow);
                rows.addAll(newRow.children);
            }
            rowsByGroup.add(rows);
        }
    }

    private void rebuildCheckboxes()
    {
        checkboxes.clear();

        for (List<CascadingRowItem> group : rowsByGroup)
        {
            for (CascadingRowItem row : group)
            {
                // Children are skipped here and handled under their parent, so each is added once
                // and linked. The parent's state is recorded after its children's nodes exist, so
                // isAllChecked can see them.
                if (row.isChild)
                    continue;

                CheckNode parentNode = createCheckbox(row);

                checkboxes.addNode(parentNode);

                for (CascadingRowItem item : row.children)
                {
                    CheckNode childNode = addChildCheckbox(item, parentNode);
                    checkboxes.addNode(childNode);

                    recordRowState(item);
                }

                recordRowState(row);
            }
        }
    }

    /**
     * @return The list of selected rows with applied overrides
     */
    public Pair<List<String>, List<String>> getSelectedRows()
    {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();

        for (List<CascadingRowItem> group : rowsByGroup)
        {
            for (CascadingRowItem item : group)
            {
                // A parent with children is added under its plain name when it is checked and not
                // every child is disabled. Any item that fails that test goes to the second
                // branch, which needs it checked, not disabled and not LDA. The ids check keeps
                // only the first occurrence of a row across groups, which keeps names aligned with
                // ids.
                if (item.hasChildren() && checkboxes.isChecked(item.flowsheetId) && !allChildrenDisabled(item) && !ids.contains(item.flowsheetId))
                {
                    ids.add(item.flowsheetId);
                    names.add(item.name);
                }
                else if (checkboxes.isChecked(item.flowsheetId) && !isRowDisabled(item.flowsheetId) && !ids.contains(item.flowsheetId) && item.rowType != RowType.LDA)
                {
                    ids.add(item.flowsheetId);

                    if (item.duplicable && overrideValues.containsKey(item.flowsheetId))
                        names.add(overrideValues.get(item.flowsheetId));
                    else
                        names.add(item.name);
                }
            }
        }

        return new Pair<>(ids, names);
    }

    public int getGroupCount()
    {
        // Equals the number of lists in rowsByGroup once buildRows has run.
        return groups.size();
    }

    public int getRowCount(int group)
    {
        return rowsByGroup.get(group).size();
    }

    public CascadingRowItem getRow(int group, int row)
    {
        return rowsByGroup.get(group).get(row);
    }

    public String getDisplayValue(CascadingRowItem row)
    {
        return overrideValues.containsKey(row.flowsheetId) ? overrideValues.get(row.flowsheetId) : row.name;
    }

    public boolean allChildrenDisabled(CascadingRowItem row)
    {
        if (!row.hasChildren())
            return false;

        for (CascadingRowItem item : row.children)
        {
            if (!isRowDisabled(item.flowsheetId))
                return false;
        }

        return true;
    }

    public boolean isRowDisabled(String rowId)
    {
        return disabledRows.contains(rowId);
    }

    public boolean isRowOrChildrenDisabled(CascadingRowItem row)
    {
        if (row.hasChildren())
            return allChildrenDisabled(row);
        else
            return isRowDisabled(row.flowsheetId);
    }

    public void loadCascadingData(List<CascadingGroupEntity> groups, List<String> disabledRows)
    {
        // Stores the given lists themselves. buildRows must run first, because rebuildCheckboxes
        // reads rowsByGroup.
        this.groups = groups;
        this.disabledRows = disabledRows;

        buildRows();
        rebuildCheckboxes();
    }

    public void putOverride(String rowId, String value)
    {
        overrideValues.put(rowId, value);
    }

    public void toggleRowState(String rowId)
    {
        // Does nothing for rows with no recorded state or with a null flag.
        if (rowStates.containsKey(rowId))
        {
            Pair<CascadingRowState, Boolean> node = rowStates.get(rowId);
            if (!(node.second == null))
            {
                rowStates.put(rowId, new Pair<>(node.first, !node.second));
            }
        }
    }

    public CascadingGroupEntity getGroup(int position)
    {
        return groups.get(position);
    }
}
