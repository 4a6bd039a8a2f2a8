/*
 * The worklist settings InitTaskList returns: the filters shown as tabs (each with its name and
 * the HrxID its task list loads) and the user's security to edit, complete or undo tasks of
 * others.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkListSettings implements Serializable {
    private ArrayList<Filter> _filters;
    private boolean _hasEditOrCompTaskForOtherDispSecurity;
    private boolean _hasUndoTaskCompForOtherSecurity;

    /**
     * @return the filters, or null when the list has a single unfiltered tab.
     */
    public ArrayList<Filter> getFilters() {
        return _filters;
    }

    public boolean getHasEditOrCompTaskForOtherDispSecurity() {
        return _hasEditOrCompTaskForOtherDispSecurity;
    }

    public boolean getHasUndoTaskCompForOtherSecurity() {
        return _hasUndoTaskCompForOtherSecurity;
    }

    public static class Filter implements Serializable {
        private String _hrxID;
        private String _name;

        public String getHrxID() {
            return _hrxID;
        }

        public String getName() {
            return _name;
        }
    }
}
