/*
 * What the medication alternatives page tells the order screen: the alternatives were looked at
 * (keep the medication), one was chosen, or the previous order is to be reordered instead.
 */
package com.brivitra.clinical.orders.alternatives;

import com.brivitra.clinical.orders.command.LoadMedAlternatives;
import com.brivitra.clinical.orders.model.AltMed;
import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;

public interface AlternativesListener {
    String getOriginalMedName();

    void onReorderRequested();

    void onAlternativeSelected(AltMed altSelected);

    void onAlternativesLoaded(LoadMedAlternatives.Response response);

    IEditableOrderNodeItem getEditableNodeItem(String sessionID, String nodeID);
}
