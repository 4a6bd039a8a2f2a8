/*
 * One recipient of an in-basket message: a user or pool by ID and name, whether the message goes
 * to it directly (To) or as a copy (CC), and whether it is assigned responsibility for it.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class Recipient implements Serializable {
    public enum CarbonCopyStatus {
        To, CC
    }

    private String _id;
    private String _name;
    private CarbonCopyStatus _recipientCarbonCopyStatus;
    private boolean _assignedResponsibility;

    public Recipient() {
    }

    /** The sender of a message being answered, as the answer's recipient. */
    public Recipient(String id, String name) {
        _id = id;
        _name = name;
    }

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public CarbonCopyStatus getRecipientCarbonCopyStatus() {
        return _recipientCarbonCopyStatus;
    }

    public void setRecipientCarbonCopyStatus(CarbonCopyStatus status) {
        _recipientCarbonCopyStatus = status;
    }

    public boolean getAssignedResponsibility() {
        return _assignedResponsibility;
    }
}
