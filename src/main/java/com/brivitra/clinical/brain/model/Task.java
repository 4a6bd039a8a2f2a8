/*
 * Models one worklist task received over transport and works out, from its attached TaskInfo, how
 * the task may be documented. Most decisions start from getDocumentationType, which turns the
 * info's document-type category into a DocumentationType. They then combine that type with info
 * flags such as blocked documentation, multistep allowance and review type. Every derived method
 * accepts a missing TaskInfo and gives a fixed answer for it, so a task can be built field by
 * field through the setters in any order.
 */
package com.brivitra.clinical.brain.model;

import android.text.TextUtils;

import com.brivitra.clinical.worklist.FlowsheetActionFactory;
import com.brivitra.clinical.worklist.TaskAction;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.util.EnumUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@TransportClass(name = "Epic.Mobile.Brain.Model.Task")
public final class Task implements Serializable, TaskItem {
    private Date _completedTime;
    private TaskInfo _info;
    /**
     * Task keeps its own PRN flag, separate from the one in TaskInfo; getIsPRN and the Rover
     * checks read only this one.
     */
    private boolean _isPRN;
    private String _legacyLoadTimestamp;
    private Date _lookaheadInstant;
    private Date _lookbackInstant;
    private MetaData _metaData;
    private TaskStatus _taskStatus;
    private TaskType _taskType;
    private boolean _undoTaskAllowed;

    @TransportField(local = true)
    public MenuEntry getActivityMenuEntryToJumpTo() {
        // Returns null when there is no info or when worklist documentation is blocked; otherwise
        // the documentation type, possibly Undefined, supplies the menu entry.
        if (getInfo() == null || getInfo().getBlockDocumentationInWL()) {
            return null;
        }
        return getDocumentationType().getMenuEntryToJumpTo();
    }

    @Override
    public Date getCompletedTime() {
        return _completedTime;
    }

    @Override
    public DocumentationType getDocumentationType() {
        // Falls back to Undefined when the info or its document type is missing, or when the
        // category's integer value matches no DocumentationType. For example, an info with a null
        // docType yields Undefined without the category ever being read.
        return (getInfo() == null || getInfo().getDocType() == null) ? DocumentationType.Undefined : EnumUtils.findByValueOrDefault(DocumentationType.class, GenericCategory.getIntValue(getInfo().getDocType()), DocumentationType.Undefined);
    }

    @TransportField(local = true)
    public TaskAction getFlowsheetTaskAction() {
        // Each null input is replaced by an empty string or an empty list, so the factory always
        // receives non-null arguments; with no info at all it gets all-empty inputs and blocking
        // off.
        String emptyFlt = "";
        boolean blockDocumentation = false;
        if (getInfo() != null) {
            String flowsheetFLT = getInfo().getFlowsheetFLT() != null ? getInfo().getFlowsheetFLT() : emptyFlt;
            List floList = getInfo().getFlowsheetFloList() != null ? getInfo().getFlowsheetFloList() : Collections.emptyList();
            List ldaList = getInfo().getFlowsheetLdaList() != null ? getInfo().getFlowsheetLdaList() : Collections.emptyList();
            boolean blockDocumentationInWL = getInfo().getBlockDocumentationInWL();
            return FlowsheetActionFactory.Companion.createAction(flowsheetFLT, floList, ldaList, blockDocumentationInWL);
        }
        List emptyFloList = Collections.emptyList();
        List emptyLdaList = Collections.emptyList();
        return FlowsheetActionFactory.Companion.createAction(emptyFlt, emptyFloList, emptyLdaList, blockDocumentation);
    }

    @TransportField(local = true)
    public TaskInfo getInfo() {
        return _info;
    }

    @Override
    public boolean getIsComplete() {
        // Any status other than Incomplete counts as complete, including a status that was never
        // set and is still null.
        return getTaskStatus() != TaskStatus.Incomplete;
    }

    @Override
    @TransportField(local = true)
    public boolean getIsHighPriority() {
        // Reads the field directly rather than through getInfo; a missing info means the task is
        // not high priority.
        TaskInfo taskInfo = _info;
        return taskInfo != null && taskInfo.getIsHighPriority();
    }

    @Override
    public boolean getIsPRN() {
        return _isPRN;
    }

    public String getLegacyLoadTimestamp() {
        return _legacyLoadTimestamp;
    }

    /**
     * The getter and setter carry the same transport name, so renaming it on one requires renaming
     * it on the other.
     */
    @TransportField(transportName = "LookaheadInst")
    public Date getLookaheadInstant() {
        return _lookaheadInstant;
    }

    @TransportField(transportName = "LookbackInst")
    public Date getLookbackInstant() {
        return _lookbackInstant;
    }

    @Override
    public MetaData getMetaData() {
        return _metaData;
    }

    public TaskStatus getTaskStatus() {
        return _taskStatus;
    }

    @Override
    public TaskType getTaskType() {
        return _taskType;
    }

    public boolean getUndoTaskAllowed() {
        return _undoTaskAllowed;
    }

    @TransportField(local = true)
    public boolean isAllowedMultistepTask() {
        // No info means not allowed. Otherwise the result is true for MultistepCollect, or for
        // Multistep only when the info's allowMSinMM flag is set; every other type gives false.
        if (getInfo() == null) {
            return false;
        }
        boolean allowed = true;
        boolean isMultistepCollect = getDocumentationType() == DocumentationType.MultistepCollect;
        boolean isAllowedMultistep = getDocumentationType() == DocumentationType.Multistep && getInfo().getAllowMSinMM();
        if (!isMultistepCollect && !isAllowedMultistep) {
            allowed = false;
        }
        return allowed;
    }

    @TransportField(local = true)
    public boolean isCompletableInLine() {
        boolean completable = false;
        // A missing info, blocked documentation or a type that is never completable inline each
        // rule the task out before its type is looked at further.
        if (getInfo() == null || getInfo().getBlockDocumentationInWL() || getDocumentationType().isNeverCompletableInline()) {
            return false;
        }
        // Only DocumentationReview depends on the review type; every other type that reaches this
        // point is completable.
        if (getDocumentationType() != DocumentationType.DocumentationReview) {
            return true;
        }
        // A null or empty review type counts as completable, as does exactly "1"; any other value,
        // such as "2", is not.
        if (TextUtils.isEmpty(getInfo().getReviewType())) {
            return true;
        }
        if (getInfo().getReviewType().equals("1")) {
            completable = true;
        }
        return completable;
    }

    @TransportField(local = true)
    public boolean isDocumentationUnsupportedOnRover() {
        // Without info the task is treated as supported.
        if (getInfo() == null) {
            return false;
        }
        // Multistep is unsupported when the info disallows it or the task is PRN; the value is
        // computed up front but used only by the Multistep case.
        boolean multistepUnsupported = !getInfo().getAllowMSinMM() || getIsPRN();
        switch (getDocumentationType()) {
            case Collection:
            case ScreeningForm:
            case DischargeTransportRequest:
            case RequiredDocumentation:
                return true;
            case DocumentationReview:
                // Review types that are empty or "1" defer to the block flag, the same split
                // isCompletableInLine uses; every other review type is always unsupported.
                if (TextUtils.isEmpty(getInfo().getReviewType()) || getInfo().getReviewType().equals("1")) {
                    return getInfo().getBlockDocumentationInWL();
                }
                return true;
            case Flowsheet:
            case MAR:
                return false;
            case Multistep:
                return multistepUnsupported;
            case MultistepCollect:
                // MultistepCollect is unsupported only for PRN tasks, whatever allowMSinMM says.
                return getIsPRN();
            default:
                // Types without a case of their own, including Undefined, depend only on the
                // worklist block flag.
                return getInfo().getBlockDocumentationInWL();
        }
    }

    @TransportField(local = true)
    public boolean isSkippingBlocked() {
        // Skipping is blocked when the info is missing, when the info blocks it, or when the
        // documentation type always blocks it; a task with no info can therefore never be skipped.
        return getInfo() == null || getInfo().getBlockSkipping() || getDocumentationType().getAlwaysBlockSkipping();
    }

    public void setCompletedTime(Date date) {
        _completedTime = date;
    }

    public void setInfo(TaskInfo taskInfo) {
        _info = taskInfo;
    }

    public void setIsPRN(boolean isPRN) {
        _isPRN = isPRN;
    }

    public void setLegacyLoadTimestamp(String legacyLoadTimestamp) {
        _legacyLoadTimestamp = legacyLoadTimestamp;
    }

    @TransportField(transportName = "LookaheadInst")
    public void setLookaheadInstant(Date date) {
        _lookaheadInstant = date;
    }

    @TransportField(transportName = "LookbackInst")
    public void setLookbackInstant(Date date) {
        _lookbackInstant = date;
    }

    public void setMetaData(MetaData metaData) {
        _metaData = metaData;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        _taskStatus = taskStatus;
    }

    public void setTaskType(TaskType taskType) {
        _taskType = taskType;
    }

    public void setUndoTaskAllowed(boolean undoTaskAllowed) {
        _undoTaskAllowed = undoTaskAllowed;
    }
}
