/*
 * Holds one cascade's groups of rows for a flowsheet, along with a bypass flag. It checks them
 * against a list of row IDs that are already present, answering two questions: whether the user
 * must be prompted, and which rows would still need adding. Both checks walk every group's
 * cascading rows and test membership with List.contains. Callers therefore pass one combined list
 * of template rows and already-selected rows.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.util.Pair;

import com.brivitra.haiku.resources.flowsheets.CascadingChildRowEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingMethod;
import com.brivitra.haiku.resources.flowsheets.CascadingRowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of rows affected by cascading
 */
public class CascadingRowSet implements Serializable
{
    private final String flowsheetId;
    private final String cascadeName;
    private final boolean bypassed;
    /**
     * Kept by reference as passed in, and getGroups returns this same list rather than a copy.
     */
    private final ArrayList<CascadingGroupEntity> groups;

    public CascadingRowSet(String flowsheetId, String cascadeName, boolean bypassed, ArrayList<CascadingGroupEntity> groups)
    {
        this.flowsheetId = flowsheetId;
        this.cascadeName = cascadeName;
        this.bypassed = bypassed;
        this.groups = groups;
    }

    public String getCascadeName()
    {
        return cascadeName;
    }

    public List<CascadingGroupEntity> getGroups()
    {
        return groups;
    }

    /**
     * Collects the non-LDA rows that are not in the current rows, together with their missing children.
     * Rows whose children are all already present are skipped.
     *
     * @return Pair with left side containing list of unmet row IDs and right side containing list of unmet names
     */
    public Pair<List<String>, List<String>> getUnmetRows(List<String> currentRows)
    {
        // These are parallel lists: each ID added to ids gets its name at the same index in names,
        // so position i of both describes one row.
        final List<String> names = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        for(CascadingGroupEntity group : getGroups())
        {
            for(CascadingRowEntity row : group.cascadingRows)
            {
                // LDA rows are never reported, whatever their children. Example: with current rows
                // [A] and an absent row B whose children are C and D, where only C is present, B
                // is unmet and ids becomes [B, D].
                if(!currentRows.contains(row.floId) && row.rowType != RowType.LDA)
                {
                    // An absent parent counts as met when every one of its children is present. An
                    // absent childless row is always unmet.
                    if(!row.children.isEmpty())
                    {
                        boolean met = true;
                        for(CascadingChildRowEntity child : row.children)
                        {
                            if(!currentRows.contains(child.floId))
                            {
                                met = false;
                                break;
                            }
                        }
                        if(met)
                        {
                            continue;
                        }
                    }

                    ids.add(row.floId);
                    names.add(row.name);

                    if(!row.children.isEmpty())
                    {
                        for(CascadingChildRowEntity child : row.children)
                        {
                            if(!currentRows.contains(child.floId))
                            {
                                ids.add(child.floId);
                                names.add(child.name);
                            }
                        }
                    }
                }
            }
        }

        // Order follows group order, then row order, and each parent is immediately followed by
        // its missing children.
        return new Pair<>(ids, names);
    }

    public String getFlowsheetId()
    {
        return flowsheetId;
    }

    public boolean isBypassed()
    {
        return bypassed;
    }

    /**
     * True if cascade modal is needed
     */
    public boolean requiresPrompt(List<String> currentRows)
    {
        // A bypassed set always takes the prompt path, before any row is examined.
        if(isBypassed())
        {
            return true;
        }

        for(CascadingGroupEntity group : groups)
        {
            for(CascadingRowEntity row : group.cascadingRows)
            {
                // Only rows with the Prompt approach can trigger the prompt. A childless Prompt
                // row triggers it when absent. A parent triggers it when any child is absent,
                // whether or not the parent itself is present.
                if(row.approach == CascadingMethod.Prompt)
                {
                    if(row.children.isEmpty())
                    {
                        if(!currentRows.contains(row.floId))
                        {
                            return true;
                        }
                        else
                        {
                            continue;
                        }
                    }

                    for(CascadingChildRowEntity child : row.children)
                    {
                        if(!currentRows.contains(child.floId))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when every Prompt row is satisfied, which includes the case of no groups at all.
        return false;
    }
}
