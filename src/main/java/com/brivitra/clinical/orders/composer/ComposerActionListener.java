/*
 * What the order composer asks of the screen that loaded the order: its node items, title and
 * busy state, the reports it opens, saving the composed order, switching to another node and
 * presigning.
 */
package com.brivitra.clinical.orders.composer;

import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;

public interface ComposerActionListener {
    void showReorderPreviousReport();

    boolean hasPendingChanges();

    /** @param selectedInfo the composed order's details, kept as its draft */
    void onSaveComposer(String selectedInfo);

    void onSwitchNode(String newNode);

    void showOrderDefinitionReport(String name);

    IEditableOrderNodeItem getNodeItem(String orderSessionId, String orderNode);

    String getOriginalMedName();

    String getOrderTitle();

    boolean isBusy();

    void onPresignRequested();
}
