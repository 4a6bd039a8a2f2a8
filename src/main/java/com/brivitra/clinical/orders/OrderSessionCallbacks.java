/*
 * Queries and actions a host exposes for an order session: signing readiness, unsaved changes,
 * per-node summary loading state and reload triggers, and the session itself.
 * AbstractOrderSessionFragment implements the summary-tracking members and leaves canSign,
 * isReadyToSign and hasUnsavedChanges to subclasses.
 */
package com.brivitra.clinical.orders;

import com.brivitra.clinical.orders.model.IOrderSession;
import com.brivitra.haiku.android.solberen.EncounterHolder;

import java.util.Set;

/**
 * Callbacks of a host of an order session
 */
public interface OrderSessionCallbacks extends EncounterHolder {
    boolean isSigningOrders();
    boolean canSign();
    boolean isReadyToSign();
    boolean hasUnsavedChanges();
    boolean hasPendingSummaries();
    boolean hasMissingSummaries();
    Set<String> getLoadingNodeIDs();
    Set<String> getFailedNodeIDs();
    boolean isLoadingSummary(String nodeID);
    void loadAllOrderSummaries();
    void loadMissingOrderSummaries();
    IOrderSession getOrderSession();
}
