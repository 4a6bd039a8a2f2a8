/*
 * The CompTask service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.TaskInstanceStatus;
import data.binding.core.api.TransportName;
import java.util.Date;
import android.content.Context;
import android.text.TextUtils;
import com.brivitra.clinical.model.worklist.CompTaskResult;
import com.brivitra.clinical.model.worklist.LockTaskResult;
import com.brivitra.clinical.worklist.WorklistResourceIds;
import data.binding.core.api.MessageInfo;

public final class CompTask {
/*
 * Carries the inputs of a CompTaskRequest for one task: its ID, the status to record, the task
 * instant, the worklist State, the last load instant and two flags. The getters and setters only
 * store and return values. The task instant is a java.util.Date while the last load instant is
 * kept as a String, so the two are not interchangeable.
 */
@TransportName(transportName = "CompTaskRequest")
public static class Request {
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

/*
 * Holds the CompTaskResponse outcome, a completion result plus a lock result and lock message, and
 * turns them into user-facing text using Android string resources. The only logic is in
 * getLocalizedCompletionResultMessage, which reads the three fields through their getters.
 */
@TransportName(transportName = "CompTaskResponse")
public static class Response {
    private CompTaskResult _completeResult;
    private String _lockMessage;
    private LockTaskResult _lockResult;

    public CompTaskResult getCompleteResult() {
        return this._completeResult;
    }

    @MessageInfo(local = true)
    public String getLocalizedCompletionResultMessage(Context context) {
        String text = null;
        if (getCompleteResult() == CompTaskResult.FailOther) {
            if (getLockResult() != LockTaskResult.FailOutdated) {
                text = !TextUtils.isEmpty(getLockMessage()) ? context.getString(WorklistResourceIds.taskLockFailedWithReason, getLockMessage()) : context.getString(WorklistResourceIds.taskLockFailed);
            } else {
                text = context.getString(WorklistResourceIds.taskOutdated);
            }
        }
        return text;
    }

    public String getLockMessage() {
        return this._lockMessage;
    }

    public LockTaskResult getLockResult() {
        return this._lockResult;
    }

    public void setCompleteResult(CompTaskResult completeResult) {
        this._completeResult = completeResult;
    }

    public void setLockMessage(String lockMessage) {
        this._lockMessage = lockMessage;
    }

    public void setLockResult(LockTaskResult lockResult) {
        this._lockResult = lockResult;
    }
}
}
