/*
 * One due time of a worklist task as LoadTasks returns it: its instant, whether it is overdue,
 * complete (and by this user) or skipped, its due action and MAR hold text, and whether it is an
 * unscheduled PRN instance.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.Date;

public class TaskInstance implements Serializable {
    private Date _taskInstant;
    private String _dueAction;
    private boolean _isComplete;
    private boolean _isCompletedByUser;
    private boolean _isOverdue;
    private boolean _isSkipped;
    private String _MARHoldText;
    private boolean _unscheduledPRNInstance;

    public Date getTaskInstant() {
        return _taskInstant;
    }

    public void setTaskInstant(Date value) {
        _taskInstant = value;
    }

    public String getDueAction() {
        return _dueAction;
    }

    public boolean getIsComplete() {
        return _isComplete;
    }

    public boolean getIsCompletedByUser() {
        return _isCompletedByUser;
    }

    public boolean getIsOverdue() {
        return _isOverdue;
    }

    public boolean getIsSkipped() {
        return _isSkipped;
    }

    public String getMARHoldText() {
        return _MARHoldText;
    }

    public boolean getUnscheduledPRNInstance() {
        return _unscheduledPRNInstance;
    }
}
