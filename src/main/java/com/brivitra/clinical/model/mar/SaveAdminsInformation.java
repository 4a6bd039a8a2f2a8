/*
 * What the server reports for one saved order in a SaveAdmins response: the order's new last
 * update and last verify stamps, and the line the admin was saved on.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class SaveAdminsInformation implements Serializable {
    private String orderID;
    private String lastUpdate;
    private String lastVerify;
    private String savedLine;

    public String getOrderID() {
        return orderID;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLastVerify() {
        return lastVerify;
    }

    public String getSavedLine() {
        return savedLine;
    }
}
