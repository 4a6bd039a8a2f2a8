/*
 * Holds the per-task details that Task reads to decide how a task is documented and shown. It is a
 * plain serializable bean whose getters return the stored values and whose setters overwrite them
 * without checks. Several fields feed Task's rules: the document-type category, the worklist block
 * flag, the multistep allowance, the review type, the skip block and the flowsheet inputs. Any of
 * these may be null or unset, and Task supplies defaults for them.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.Brain.Model.TaskInfo")
public final class TaskInfo implements Serializable {
    /**
     * Read by Task when the documentation type is Multistep: it both allows multistep tasks and,
     * when false, marks them unsupported on Rover.
     */
    private boolean _allowMSinMM;
    private boolean _alwayShow;
    /**
     * Checked by most of Task's documentation rules; when set it suppresses the jump-to menu entry
     * and inline completion.
     */
    private boolean _blockDocumentationInWL;
    private boolean _blockSkipping;
    private String _comments;
    private Date _discontinuedTime;
    /**
     * Task matches this category's integer value against DocumentationType; a null category makes
     * the type Undefined.
     */
    private GenericCategory _docType;
    /**
     * The flowsheet fields may stay null, because Task substitutes an empty string or empty list
     * before building the flowsheet action.
     */
    private String _flowsheetFLT;
    private ArrayList<String> _flowsheetFloList;
    private ArrayList<String> _flowsheetLdaList;
    private boolean _isHighPriority;
    /**
     * Separate from Task's own PRN flag; Task's PRN checks never read this one.
     */
    private boolean _isPRN;
    private boolean _isUnactionable;
    private String _ltrID;
    private String _multiStepAcceptCaption;
    private String _orderLink;
    private GenericCategory _priority;
    /**
     * For DocumentationReview tasks, Task treats null, empty or "1" as one case and every other
     * value as another.
     */
    private String _reviewType;
    private String _taskFrequency;
    private String _taskID;
    private String _type;
    private boolean _usesBeakerCollection;

    public boolean getAllowMSinMM() {
        return _allowMSinMM;
    }

    public boolean getAlwayShow() {
        return _alwayShow;
    }

    public boolean getBlockDocumentationInWL() {
        return _blockDocumentationInWL;
    }

    public boolean getBlockSkipping() {
        return _blockSkipping;
    }

    public String getComments() {
        return _comments;
    }

    public Date getDiscontinuedTime() {
        return _discontinuedTime;
    }

    public GenericCategory getDocType() {
        return _docType;
    }

    public String getFlowsheetFLT() {
        return _flowsheetFLT;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<String> getFlowsheetFloList() {
        return _flowsheetFloList;
    }

    public ArrayList<String> getFlowsheetLdaList() {
        return _flowsheetLdaList;
    }

    public boolean getIsHighPriority() {
        return _isHighPriority;
    }

    public boolean getIsPRN() {
        return _isPRN;
    }

    public boolean getIsUnactionable() {
        return _isUnactionable;
    }

    public String getLtrID() {
        return _ltrID;
    }

    public String getMultiStepAcceptCaption() {
        return _multiStepAcceptCaption;
    }

    public String getOrderLink() {
        return _orderLink;
    }

    public GenericCategory getPriority() {
        return _priority;
    }

    public String getReviewType() {
        return _reviewType;
    }

    public String getTaskFrequency() {
        return _taskFrequency;
    }

    public String getTaskID() {
        return _taskID;
    }

    public String getType() {
        return _type;
    }

    public boolean getUsesBeakerCollection() {
        return _usesBeakerCollection;
    }

    public void setAllowMSinMM(boolean allowMSinMM) {
        _allowMSinMM = allowMSinMM;
    }

    public void setAlwayShow(boolean alwayShow) {
        _alwayShow = alwayShow;
    }

    public void setBlockDocumentationInWL(boolean blockDocumentationInWL) {
        _blockDocumentationInWL = blockDocumentationInWL;
    }

    public void setBlockSkipping(boolean blockSkipping) {
        _blockSkipping = blockSkipping;
    }

    public void setComments(String comments) {
        _comments = comments;
    }

    public void setDiscontinuedTime(Date date) {
        _discontinuedTime = date;
    }

    public void setDocType(GenericCategory genericCategory) {
        _docType = genericCategory;
    }

    public void setFlowsheetFLT(String flowsheetFLT) {
        _flowsheetFLT = flowsheetFLT;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it are seen here.
     */
    public void setFlowsheetFloList(ArrayList<String> arrayList) {
        _flowsheetFloList = arrayList;
    }

    public void setFlowsheetLdaList(ArrayList<String> arrayList) {
        _flowsheetLdaList = arrayList;
    }

    public void setIsHighPriority(boolean isHighPriority) {
        _isHighPriority = isHighPriority;
    }

    public void setIsPRN(boolean isPRN) {
        _isPRN = isPRN;
    }

    public void setIsUnactionable(boolean isUnactionable) {
        _isUnactionable = isUnactionable;
    }

    public void setLtrID(String ltrID) {
        _ltrID = ltrID;
    }

    public void setMultiStepAcceptCaption(String caption) {
        _multiStepAcceptCaption = caption;
    }

    public void setOrderLink(String orderLink) {
        _orderLink = orderLink;
    }

    public void setPriority(GenericCategory genericCategory) {
        _priority = genericCategory;
    }

    public void setReviewType(String reviewType) {
        _reviewType = reviewType;
    }

    public void setTaskFrequency(String taskFrequency) {
        _taskFrequency = taskFrequency;
    }

    public void setTaskID(String taskID) {
        _taskID = taskID;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setUsesBeakerCollection(boolean usesBeakerCollection) {
        _usesBeakerCollection = usesBeakerCollection;
    }
}
