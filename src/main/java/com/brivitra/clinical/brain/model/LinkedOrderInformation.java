/*
 * Describes how a medication order is linked to others: the link type, its index and the group key
 * that linked orders share. Medication.getUniqueLinkedGroupKey reads the group key from here, so a
 * null key makes that method return null.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.clinical.model.mar.LinkedOrderType;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.Brain.Model.LinkedOrderInformation")
public final class LinkedOrderInformation implements Serializable {
    
    private LinkedOrderType _orderLinkType;
    /**
     * Defaults to 0 until set; as a primitive int it cannot express "no index".
     */
    private int _linkIndex;
    /**
     * When null, Medication.getUniqueLinkedGroupKey builds no key for the medication.
     */
    private String _linkGroupKey;
    
    /**
     * c'tor
     */
    public LinkedOrderInformation() {
        
    }
    /**
     * Gets the _orderLinkType
     * @return The link type for a linked medication
     */
    public LinkedOrderType getOrderLinkType() {
        return _orderLinkType;
    }

    /**
     * Gets the _linkIndex
     * @return The link index for a linked medication
     */
    public int getLinkIndex() {
        return _linkIndex;
    }

    /**
     * Gets the _linkGroupKey
     * @return The key of the group that a medication is part of
     */
    public String getLinkGroupKey() {
        return _linkGroupKey;
    }
    
    /**
     * Sets the _orderLinkType
     * @param orderLinkType The new order link type
     */
    public void setOrderLinkType(LinkedOrderType orderLinkType){
        this._orderLinkType = orderLinkType;
    }
    
    /**
     * Sets the _linkIndex
     * @param linkIndex The new link index
     */
    public void setLinkIndex(int linkIndex){
        this._linkIndex = linkIndex;
    }
    
    /**
     * Sets the _linkGroupKey
     * @param linkGroupKey The new link group key
     */
    public void setLinkGroupKey(String linkGroupKey){
        this._linkGroupKey = linkGroupKey;
    }
	
}
