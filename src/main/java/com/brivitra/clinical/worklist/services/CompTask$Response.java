/*
 * Holds the CompTaskResponse outcome, a completion result plus a lock result and lock message, and
 * turns them into user-facing text using Android string resources. The only logic is in
 * getLocalizedCompletionResultMessage, which reads the three fields through their getters.
 */
package com.brivitra.clinical.worklist.services;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.model.worklist.CompTaskResult;
import com.brivitra.clinical.model.worklist.LockTaskResult;
import com.brivitra.clinical.worklist.WorklistResourceIds;

import data.binding.core.api.MessageInfo;
import data.binding.core.api.TransportName;

@TransportName(transportName = "CompTaskResponse")
public class CompTask$Response {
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
