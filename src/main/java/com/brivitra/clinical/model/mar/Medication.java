/*
 * One medication order of a patient's MAR: its admins by admin time, the orders it is linked with
 * and how, and the last update and last verify stamps the server checks when the order is saved
 * or locked.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Medication implements Serializable {
    private String orderID;
    private String name;
    private String routeName;
    private String lastUpdate;
    private String lastVerifyTime;
    private LinkedOrderType linkedOrderType = LinkedOrderType.None;
    private ArrayList<String> linkedOrders = new ArrayList<>();
    private LinkedHashMap<Date, Admin> admins = new LinkedHashMap<>();

    public String getOrderID() {
        return orderID;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of the order's route, or null.
     */
    public String getRouteName() {
        return routeName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastVerifyTime() {
        return lastVerifyTime;
    }

    public void setLastVerifyTime(String lastVerifyTime) {
        this.lastVerifyTime = lastVerifyTime;
    }

    public LinkedOrderType getLinkedOrderType() {
        return linkedOrderType;
    }

    /**
     * @return the IDs of the orders linked with this one.
     */
    public List<String> getLinkedOrders() {
        return linkedOrders;
    }

    /**
     * @return the admins of this order by admin time.
     */
    public Map<Date, Admin> getAdmins() {
        return admins;
    }

    /**
     * @return the session's meds of the orders this one is Or-linked with (this one among them);
     *         empty when the order is not Or-linked.
     */
    public List<Medication> getOrLinkedMeds(MARSession session) {
        List<Medication> meds = new ArrayList<>();
        if (linkedOrderType != LinkedOrderType.Or || session.getMeds() == null) {
            return meds;
        }
        for (String linkedOrderID : linkedOrders) {
            Medication med = session.getMeds().get(linkedOrderID);
            if (med != null) {
                meds.add(med);
            }
        }
        return meds;
    }
}
