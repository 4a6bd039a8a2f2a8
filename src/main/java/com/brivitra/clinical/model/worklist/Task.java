/*
 * A worklist task as LoadTasks returns it: its ID, name and how it is documented (documentation
 * type, flowsheet template and rows, MAR order, multistep and specimen collection flags), its
 * frequency, priority and order status for display, what the user may do with it (skip, document
 * in the worklist, own task), and its due instances keyed by their instant.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each field keeps its Java default until set: object fields start null and flags false, so
 * callers must cope with a null documentation type, instance map or flowsheet row list.
 */
public class Task implements Serializable {
    private String _taskID;
    private String _name;
    private TaskDocumentationType _docType;
    /**
     * Instances are looked up by Date, which compares by exact millisecond, so a lookup must use
     * the very same instant; a Date key changed after it was put in the map can no longer be
     * found.
     */
    private HashMap<Date, TaskInstance> _instances;
    private boolean _allowMSinMM;
    private boolean _blockInWLDoc;
    private boolean _blockSkip;
    private String _displayFrequency;
    private boolean _displayOrderStatus;
    private String _doneButtonCaption;
    private ArrayList<String> _flowsheetFLOList;
    private String _flowsheetFLT;
    private int _flowsheetLookback;
    private boolean _isDiscontinued;
    private boolean _isMyTask;
    private boolean _isPRN;
    private boolean _isSupportedFlowsheetType;
    private boolean _isUserTask;
    private boolean _MARIsOrderCompleted;
    private String _marOrderID;
    private String _marOrderStatus;
    private Date _orderExpiredTime;
    private String _priority;
    private String _sourcePriority;
    private boolean _usesBeakerCollection;

    public String getTaskID() {
        return _taskID;
    }

    /**
     * Only the ID, name and documentation type have setters here; every other field can only be
     * read through this class.
     */
    public void setTaskID(String value) {
        _taskID = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public TaskDocumentationType getDocType() {
        return _docType;
    }

    public void setDocType(TaskDocumentationType value) {
        _docType = value;
    }

    /**
     * Returns the map itself rather than a copy, so adding or removing instances through it
     * changes this task.
     */
    public HashMap<Date, TaskInstance> getInstances() {
        return _instances;
    }

    /**
     * Like every flag of this class, this reads false until a value is set.
     */
    public boolean getAllowMSinMM() {
        return _allowMSinMM;
    }

    public boolean getBlockInWLDoc() {
        return _blockInWLDoc;
    }

    public boolean getBlockSkip() {
        return _blockSkip;
    }

    public String getDisplayFrequency() {
        return _displayFrequency;
    }

    public boolean getDisplayOrderStatus() {
        return _displayOrderStatus;
    }

    public String getDoneButtonCaption() {
        return _doneButtonCaption;
    }

    /**
     * Returns the stored list itself, which is null when no rows were set.
     */
    public ArrayList<String> getFlowsheetFLOList() {
        return _flowsheetFLOList;
    }

    public String getFlowsheetFLT() {
        return _flowsheetFLT;
    }

    /**
     * A primitive int, so an unset lookback reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    public int getFlowsheetLookback() {
        return _flowsheetLookback;
    }

    public boolean getIsDiscontinued() {
        return _isDiscontinued;
    }

    public boolean getIsMyTask() {
        return _isMyTask;
    }

    public boolean getIsPRN() {
        return _isPRN;
    }

    public boolean getIsSupportedFlowsheetType() {
        return _isSupportedFlowsheetType;
    }

    public boolean getIsUserTask() {
        return _isUserTask;
    }

    public boolean getMARIsOrderCompleted() {
        return _MARIsOrderCompleted;
    }

    public String getMarOrderID() {
        return _marOrderID;
    }

    public String getMarOrderStatus() {
        return _marOrderStatus;
    }

    /**
     * Null when no expiry was set; a caller comparing it with the current time must check for null
     * first.
     */
    public Date getOrderExpiredTime() {
        return _orderExpiredTime;
    }

    public String getPriority() {
        return _priority;
    }

    public String getSourcePriority() {
        return _sourcePriority;
    }

    public boolean getUsesBeakerCollection() {
        return _usesBeakerCollection;
    }
}
