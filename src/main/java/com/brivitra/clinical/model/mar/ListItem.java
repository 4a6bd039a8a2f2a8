/*
 * One row of a MAR list: an admin of an order (by order ID and admin time), and where the row
 * stands in a group of linked orders (first, middle, last) for the link lines drawn beside it.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.Date;

public class ListItem implements Serializable {
    private String orderID;
    private Date adminTime;
    private String adminLine;
    private boolean firstLinked;
    private boolean middleLinked;
    private boolean lastLinked;

    public ListItem() {
    }

    ListItem(String orderID, Date adminTime, String adminLine) {
        this.orderID = orderID;
        this.adminTime = adminTime;
        this.adminLine = adminLine;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * @return the admin's time, its key among its order's admins; null for an order row.
     */
    public Date getAdminTime() {
        return adminTime;
    }

    /**
     * @return the line of the row's admin (an order's admins of one time on several lines).
     */
    public String getAdminLine() {
        return adminLine;
    }

    public boolean getFirstLinked() {
        return firstLinked;
    }

    public boolean getMiddleLinked() {
        return middleLinked;
    }

    public boolean getLastLinked() {
        return lastLinked;
    }
}
