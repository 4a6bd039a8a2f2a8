/*
 * Represents one medication administration as a TaskItem. It pairs per-administration state with a
 * MedicationInfo for order details and a MetaData that carries timing. Completion is derived from
 * the task status. The completed time, the high-priority flag and the linked group key are
 * computed from that status, the info and the metadata rather than stored. getUniqueLinkedGroupKey
 * joins the group key, start time and completion into one string, so administrations in the same
 * linked group with the same start and state share a key.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.Brain.Model.Medication")
public final class Medication implements Serializable, TaskItem{
    
    /**
     * May be null; getIsHighPriority and getUniqueLinkedGroupKey both check for that before
     * reading it.
     */
    private MedicationInfo _info;
    private MetaData _metaData;
    /**
     * Separate from MedicationInfo's own PRN flag; the TaskItem getter returns this one.
     */
    private boolean _isPRN;
    private boolean _isAutoHeld;
    private String _orderAdminLine;
    private String _MARAction;
    /**
     * Drives getIsComplete. Any value other than Incomplete, null included, counts as complete.
     */
    private TaskStatus _taskStatus;
    private Date _originalDue;
    private boolean _isPended;
    /**
     * Reported by getCompletedTime only while the task counts as complete.
     */
    private Date _instantTaken;
    
	
	/**
     * c'tor
     */
    public Medication() {
            
    }
        
    /**
     * Gets the _info
     * @return The info to the medication
     */
    @TransportField(local = true)
    public MedicationInfo getInfo() {
        return _info;
    }

    /**
     * Gets the _metaData
     * @return The metadata of the medication
     */
    @Override
    public MetaData getMetaData() {
        return _metaData;
    }

    /**
     * Gets the _isPRN
     * @return Whether or not the medication is PRN
     */
    @Override
    public boolean getIsPRN() {
        return _isPRN;
    }

    /**
     * Gets the _isAutoHeld
     * @return Whether or not the medication is AutoHeld
     */
    @TransportField(transportName = "IsAutoHeld")
    public boolean getIsAutoHeld() {
        return _isAutoHeld;
    }

    /**
     * Gets the _orderAdminLine
     * @return The order admin line of the medication
     */
    public String getOrderAdminLine() {
        return _orderAdminLine;
    }

    /**
     * Gets the _MARAction
     * @return The MAR action of the medication
     */
    public String getMARAction() {
        return _MARAction;
    }

    /**
     * Gets the _taskStatus
     * @return The status of the task of the medication
     */
    public TaskStatus getTaskStatus() {
        return _taskStatus;
    }

    /**
     * Gets the _originalDue
     * @return The original time due of the medication
     */
    public Date getOriginalDue() {
        return _originalDue;
    }

    /**
     * Gets the _isPended
     * @return Whether or not the medication is pended
     */
    public boolean getIsPended() {
        return _isPended;
    }

    /**
     * Gets the _instantTaken
     * @return The time that the medication was taken
     */
    public Date getInstantTaken() {
        return _instantTaken;
    }
    
    /**
     * Sets the _info
     * @param info The new info
     */
    public void setInfo(MedicationInfo info){
        this._info = info;
    }
    
    /**
     * Sets the _metaData
     * @param metaData The new metadata
     */
    public void setMetaData(MetaData metaData){
        this._metaData = metaData;
    }
    
    /**
     * Sets the _isPRN
     * @param isPRN Whether or not the medication is PRN
     */
    public void setIsPRN(boolean isPRN){
        this._isPRN = isPRN;
    }
    
    /**
     * Sets the _isAutoHeld
     * @param isAutoHeld Whether or not the medication is AutoHeld
     */
    @TransportField(transportName = "IsAutoHeld")
    public void setIsAutoHeld(boolean isAutoHeld){
        this._isAutoHeld = isAutoHeld;
    }
    
    /**
     * Sets the _orderAdminLine
     * @param orderAdminLine The new order admin line
     */
    public void setOrderAdminLine(String orderAdminLine){
        this._orderAdminLine = orderAdminLine;
    }
    
    /**
     * Sets the _MARAction
     * @param MARAction The new MAR action
     */
    public void setMARAction(String MARAction){
        this._MARAction = MARAction;
    }
    
    /**
     * Sets the _taskStatus
     * @param taskStatus The new task status
     */
    public void setTaskStatus(TaskStatus taskStatus){
        this._taskStatus = taskStatus;
    }
    
    /**
     * Sets the _originalDue
     * @param originalDue The new original time due
     */
    public void setOriginalDue(Date originalDue){
        this._originalDue = originalDue;
    }

    /**
     * Sets the _isPended
     * @param isPended Whether or not the medication is pended
     */
    public void setIsPended(boolean isPended){
        this._isPended = isPended;
    }
    
    /**
     * Sets the _instantTaken
     * @param instantTaken The new time taken
     */
    public void setInstantTaken(Date instantTaken){
        this._instantTaken = instantTaken;
    }

    @Override
    public DocumentationType getDocumentationType() {
        return DocumentationType.MAR;
    }

    @Override
    public Date getCompletedTime() {
        // Returns null for an incomplete task even if an instant taken has been set.
        return getIsComplete() ? getInstantTaken() : null;
    }

    
    /**
     * Checks if the status of the task (incomplete etc... - see TaskStatus) is complete
     * @return Returns 'true' if the task is not incomplete.
     */
    @Override
    public boolean getIsComplete() {
        // Compares against Incomplete only, so a null status is treated as complete.
        return getTaskStatus() != TaskStatus.Incomplete;
    }

    @Override
    @TransportField(local = true)
    public TaskType getTaskType() {
        return TaskType.Administration;
    }

    /**
     * Checks to see whether or not the current part of task is a high priority order. 
     * @return Returns 'true' if the medication is a high priority order. 
     */
    @Override
    @TransportField(local = true)
    public boolean getIsHighPriority(){
        // Short-circuits to false when no info is attached.
        return _info != null && _info.getIsHighPriority();
    }
    
    /**
     * Gets the current link group key for this medication if it belongs to one, otherwise returns null
     * @return Returns the unique link group key of the item or null
     */
    @TransportField(local = true)
    public String getUniqueLinkedGroupKey(){
        // Builds groupKey^start^done only when the info, its link information and the group key
        // are all present. For example, key G1 starting at 1000 ms and complete gives "G1^1000^1",
        // while the same key with no start time and incomplete gives "G1^PRN^0". Metadata is read
        // without a null check, so it must be set whenever a group key exists.
        if (getInfo() != null && getInfo().getLinkedOrderInformation() != null && getInfo().getLinkedOrderInformation().getLinkGroupKey() != null)
            return getInfo().getLinkedOrderInformation().getLinkGroupKey() +
                                "^" + 
                                (getMetaData().getStartTime() != null ? Long.toString(getMetaData().getStartTime().getTime()) : "PRN") + 
                                "^" + (getIsComplete() ? "1" : "0");
        // Medications outside a linked group return null.
        return null;
    }
    
    
	
}
