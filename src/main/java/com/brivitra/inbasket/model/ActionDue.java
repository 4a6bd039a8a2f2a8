/*
 * When a message's action is due: the action's description, its due date and time as the server
 * formats it, and whether it is overdue.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class ActionDue implements Serializable {
    private String _actionDescription;
    private String _dueDateTime;
    private boolean _isOverdue;

    public String getActionDescription() {
        return _actionDescription;
    }

    public String getDueDateTime() {
        return _dueDateTime;
    }

    public boolean getIsOverdue() {
        return _isOverdue;
    }
}
