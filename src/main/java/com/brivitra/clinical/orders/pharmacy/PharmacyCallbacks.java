/*
 * What the pharmacy screens of an order session tell their host: the orders were sent to a
 * pharmacy (which orders, a message, whether to go back), the choice was closed, a pharmacy list
 * is to be shown, or a save the host makes itself.
 */
package com.brivitra.clinical.orders.pharmacy;

import com.brivitra.clinical.orders.command.SavePharmacies;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.clinical.orders.model.PharmacyType;
import com.brivitra.model.orderentry.AssociationOrder;

import java.util.ArrayList;

public interface PharmacyCallbacks {
    void onPharmacySaved(Pharmacy pharmacy, String[] updatedOrderIDs, String successMessage, boolean resumeFlow);

    void onPharmacySelectionClosed();

    void externalSave(SavePharmacies.Request cmd, Pharmacy pharmacy);

    void showPharmacyList(AssociationOrder[] associationOrders, boolean isRequired, ArrayList<PharmacyType> pharmacyTypes, int searchResults);
}
