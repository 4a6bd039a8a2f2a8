/*
 * Carries order-level details for a medication, kept apart from the per-administration Medication
 * that points to it. The fields are plain values filled through setters. Medication reads the
 * high-priority flag and the linked order information from here. Schedule keeps these objects in a
 * map with String keys. Null link information means the order belongs to no linked group.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.Brain.Model.MedicationInfo")
public final class MedicationInfo implements Serializable {
    
    /**
     * Kept as a String; Order has an order ID of the same type, but nothing here connects the two.
     */
    private String _orderID;
    /**
     * Stored as received; no formatting or trimming happens here.
     */
    private String _adminInstructions;
    /**
     * Independent of Medication's own PRN flag; nothing here keeps the two in step.
     */
    private boolean _isPRN;
    /**
     * Read by Medication.getIsHighPriority, which reports false when a Medication has no info
     * attached.
     */
    private boolean _isHighPriority;
    /**
     * Null marks an unlinked order; Medication.getUniqueLinkedGroupKey then returns null.
     */
    private LinkedOrderInformation _linkedOrderInformation;
    /**
     * The status and the fields below are free-form Strings kept as received; no parsing or
     * validation happens in this class.
     */
    private String _orderStatus;
    /**
     * The hold status and its tooltip are stored independently; setting one does not require or
     * clear the other.
     */
    private String _marHoldStatus;
    private String _marHoldTooltip;
    private String _orderDisplaySummary;
    /**
     * Stored as a String, separate from the TaskStatus that Medication uses to decide completion.
     */
    private String _lastAdminAction;
    
    /**
     * c'tor
     */
    public MedicationInfo() {
        
    }
    
    /**
     * Gets the _orderID
     * @return The ID of an order tied to a medication
     */
    public String getOrderID() {
        return _orderID;
    }

    /**
     * Gets the _adminInstructions
     * @return The administration instructions of the medication
     */
    public String getAdminInstructions() {
        return _adminInstructions;
    }

    /**
     * Gets the _isPRN
     * @return Whether or not the medication is PRN
     */
    public boolean getIsPRN() {
        return _isPRN;
    }

    /**
     * Gets the _isHighPriority
     * @return Whether or not the medication is high priority
     */
    public boolean getIsHighPriority() {
        return _isHighPriority;
    }

    /**
     * Gets the _linkedOrderInformation
     * @return The link information of the linked medication
     */
    public LinkedOrderInformation getLinkedOrderInformation() {
        return _linkedOrderInformation;
    }

    /**
     * Gets the _orderStatus
     * @return The status of the order
     */
    public String getOrderStatus() { 
        return _orderStatus;
    }

    /**
     * Gets the _marHoldStatus
     * @return The hold status of the medication
     */
    public String getMarHoldStatus() {
        return _marHoldStatus;
    }

    /**
     * Gets the _marHoldTooltip
     * @return The hold tooltip of the medication
     */
    public String getMarHoldTooltip() {
        return _marHoldTooltip;
    }

    /**
     * Gets the _orderDisplaySummary
     * @return The display summary of the order
     */
    public String getOrderDisplaySummary() {
        return _orderDisplaySummary;
    }

    /**
     * Gets the _lastAdminAction
     * @return The last action of the medication
     */
    public String getLastAdminAction() {
        return _lastAdminAction;
    }
    
    /**
     * Sets the _orderID
     * @param orderID The new orderID
     */
    public void setOrderID(String orderID){
        this._orderID = orderID;
    }
    
    /**
     * Sets the _adminInstructions
     * @param adminInstructions The new administration instructions
     */
    public void setAdminInstructions(String adminInstructions){
        this._adminInstructions = adminInstructions;
    }
    
    /**
     * Sets the _isPRN
     * @param isPRN Whether or not the medication is PRN
     */
    public void setIsPRN(boolean isPRN){
        this._isPRN = isPRN;
    }
    
    /**
     * Sets the _isHighPriority
     * @param isHighPriority Whether or not the medication is high priority
     */
    public void setIsHighPriority(boolean isHighPriority){
        this._isHighPriority = isHighPriority;
    }
    
    /**
     * Sets the _linkedOrderInformation
     * @param linkedOrderInformation The new linked order information
     */
    public void setLinkedOrderInformation(LinkedOrderInformation linkedOrderInformation){
        this._linkedOrderInformation = linkedOrderInformation;
    }
    
    /**
     * Sets the _orderStatus
     * @param orderStatus The new order status
     */
    public void setOrderStatus(String orderStatus){
        this._orderStatus = orderStatus;
    }
    
    /**
     * Sets the _marHoldStatus
     * @param marHoldStatus The new hold status
     */
    public void setMarHoldStatus(String marHoldStatus){
        this._marHoldStatus = marHoldStatus;
    }
    
    /**
     * Sets the _marHoldTooltip
     * @param marHoldTooltip The new hold tooltip
     */
    public void setMarHoldTooltip(String marHoldTooltip){
        this._marHoldTooltip = marHoldTooltip;
    }
    
    /**
     * Sets the _orderDisplaySummary
     * @param orderDisplaySummary The new display summary
     */
    public void setOrderDisplaySummary(String orderDisplaySummary){
        this._orderDisplaySummary = orderDisplaySummary;
    }
    
    /**
     * Sets the _lastAdminAction
     * @param lastAdminAction The new last action
     */
    public void setLastAdminAction(String lastAdminAction){
        this._lastAdminAction = lastAdminAction;
    }
	
}
