/*
 * An order session as its hosts hand it out: its id, the encounter it orders for, the pharmacy
 * chosen and its order nodes (each node one order being entered), in session order.
 */
package com.brivitra.clinical.orders.model;

import java.util.Set;

public interface IOrderSession {
    String getSessionID();

    String getEncounterDAT();

    String getEncounterType();

    Pharmacy getPharmacy();

    /** The node ids, in the session's order. */
    Set<String> getNodeIDs();

    IOrderNodeItem getNodeItem(String nodeID);

    boolean isEmpty();
}
