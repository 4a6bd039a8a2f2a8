/*
 * Carries the inputs of a CompTaskRequest for one task: its ID, the status to record, the task
 * instant, the worklist State, the last load instant and two flags. The getters and setters only
 * store and return values. The task instant is a java.util.Date while the last load instant is
 * kept as a String, so the two are not interchangeable.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.TaskInstanceStatus;

import data.binding.core.api.TransportName;

import java.util.Date;

@TransportName(transportName = "CompTaskRequest")
public class CompTask$Request {
    private String _lastLoadInstant;
    /**
     * Both boolean flags, skipped and userTask, are primitives and read false unless set.
     */
    private boolean _skipped;
    private State _state;
    private TaskInstanceStatus _status;
    private String _taskID;
    private Date _taskInstant;
    private boolean _userTask;

    public String getLastLoadInstant() {
        return this._lastLoadInstant;
    }

    public boolean getSkipped() {
        return this._skipped;
    }

    public State getState() {
        return this._state;
    }

    public TaskInstanceStatus getStatus() {
        return this._status;
    }

    public String getTaskID() {
        return this._taskID;
    }

    public Date getTaskInstant() {
        return this._taskInstant;
    }

    public boolean getUserTask() {
        return this._userTask;
    }

    public void setLastLoadInstant(String lastLoadInstant) {
        this._lastLoadInstant = lastLoadInstant;
    }

    public void setSkipped(boolean skipped) {
        this._skipped = skipped;
    }

    public void setState(State state) {
        this._state = state;
    }

    public void setStatus(TaskInstanceStatus status) {
        this._status = status;
    }

    public void setTaskID(String taskID) {
        this._taskID = taskID;
    }

    public void setTaskInstant(Date taskInstant) {
        this._taskInstant = taskInstant;
    }

    public void setUserTask(boolean userTask) {
        this._userTask = userTask;
    }
}
