/*
 * Holds one blood order that can be released, as a serializable bean whose fields are only set and
 * read through paired getters and setters so the transport layer can map it by its class-level
 * transport name. Instances arrive in the list carried by the GetReleasableBloodOrdersDetails
 * response. Nothing is validated: counts may be any int, references may be null, and no field
 * depends on another.
 */
package com.brivitra.clinical.mar.releasingblood;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The transport layer matches this class by the name given here, so changing it changes which
 * incoming type is mapped onto this class.
 */
@TransportClass(name = "Epic.Mobile.MAR.Blood.ReleasableBloodOrder")
public final class ReleasableBloodOrder implements Serializable {

    private String inactiveReason;
    /**
     * Questions and answers are kept in two separate lists; nothing in this class ties them
     * together by index, so any pairing is left to the code that reads them.
     */
    private ArrayList<String> orderAnswers;
    private String orderID;
    private String orderName;
    private ArrayList<String> orderQuestions;
    /**
     * The three int counts default to 0 when never set, and no rule here keeps unitsReleased at or
     * below totalUnits.
     */
    private int ordersToRelease;
    private String releaseString;
    private ArrayList<String> specialRequirements;
    /**
     * The Date is stored by reference, so the getter hands back the same mutable instance and
     * changes made through it alter this order.
     */
    private Date timeOrdered;
    private int totalUnits;
    private boolean isTransfuse;
    private int unitsReleased;

    public final String getInactiveReason() {
        return inactiveReason;
    }

    /**
     * The lists are returned as stored, not copied, so callers that add or remove items change
     * this order's data.
     */
    public final ArrayList<String> getOrderAnswers() {
        return orderAnswers;
    }

    public final String getOrderID() {
        return orderID;
    }

    public final String getOrderName() {
        return orderName;
    }

    public final ArrayList<String> getOrderQuestions() {
        return orderQuestions;
    }

    public final int getOrdersToRelease() {
        return ordersToRelease;
    }

    public final String getReleaseString() {
        return releaseString;
    }

    public final ArrayList<String> getSpecialRequirements() {
        return specialRequirements;
    }

    public final Date getTimeOrdered() {
        return timeOrdered;
    }

    public final int getTotalUnits() {
        return totalUnits;
    }

    public final int getUnitsReleased() {
        return unitsReleased;
    }

    /**
     * This boolean accessor follows the is-prefix form, so the annotation names its transport
     * field explicitly; the setter carries the same name so reading and writing map to one field.
     */
    @TransportField(transportName = "IsTransfuse")
    public final boolean isTransfuse() {
        return isTransfuse;
    }

    public final void setInactiveReason(String inactiveReason) {
        this.inactiveReason = inactiveReason;
    }

    public final void setOrderAnswers(ArrayList<String> orderAnswers) {
        this.orderAnswers = orderAnswers;
    }

    public final void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public final void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public final void setOrderQuestions(ArrayList<String> orderQuestions) {
        this.orderQuestions = orderQuestions;
    }

    public final void setOrdersToRelease(int ordersToRelease) {
        this.ordersToRelease = ordersToRelease;
    }

    public final void setReleaseString(String releaseString) {
        this.releaseString = releaseString;
    }

    public final void setSpecialRequirements(ArrayList<String> specialRequirements) {
        this.specialRequirements = specialRequirements;
    }

    public final void setTimeOrdered(Date timeOrdered) {
        this.timeOrdered = timeOrdered;
    }

    public final void setTotalUnits(int totalUnits) {
        this.totalUnits = totalUnits;
    }

    /**
     * Must keep the same transport name as the getter, or the flag would be written and read under
     * different fields.
     */
    @TransportField(transportName = "IsTransfuse")
    public final void setTransfuse(boolean isTransfuse) {
        this.isTransfuse = isTransfuse;
    }

    public final void setUnitsReleased(int unitsReleased) {
        this.unitsReleased = unitsReleased;
    }
}
