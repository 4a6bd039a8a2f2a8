/*
 * An order as a lock request names it: its ID, the last update and last verify stamps the client
 * holds (the server refuses the lock when the order changed since), and the admin's time.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.Date;

public class OrderUpdateInfo implements Serializable {
    private String orderID;
    private String lastUpdate;
    private String lastVerifyTime;
    private Date instantAdministered;

    public OrderUpdateInfo(String orderID, String lastUpdate, String lastVerifyTime) {
        this(orderID, lastUpdate, lastVerifyTime, null);
    }

    public OrderUpdateInfo(String orderID, String lastUpdate, String lastVerifyTime, Date instantAdministered) {
        this.orderID = orderID;
        this.lastUpdate = lastUpdate;
        this.lastVerifyTime = lastVerifyTime;
        this.instantAdministered = instantAdministered;
    }

    public String getOrderID() {
        return orderID;
    }
}
