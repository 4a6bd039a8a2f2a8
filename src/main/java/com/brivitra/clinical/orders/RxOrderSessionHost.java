/*
 * Adds request-level operations for an Rx request session to OrderSessionCallbacks (edit or remove
 * a node, load and reload the session, refresh the request), and narrows getOrderSession to return
 * an RxRequestOrderSession.
 */
package com.brivitra.clinical.orders;

import com.brivitra.clinical.orders.model.RxRequestOrderSession;

/**
 * Order session callbacks for an Rx request session.
 */
public interface RxOrderSessionHost extends OrderSessionCallbacks {
    boolean isRequestEditable();
    boolean hasPendingResponse();
    boolean isResponseReady();
    void editNode(String nodeID);
    void removeNode(String nodeID);
    void onSessionReloaded(String loadedSessionID, boolean validateNodeStatus);
    void onSessionLoaded(String loadedSessionID);
    String getRequestID();
    void refreshRequest();

    RxRequestOrderSession getOrderSession();
}
