/*
 * The choice of a diagnosis's modifiers in the calculator: which modifiers may be chosen given
 * those already chosen, choosing and clearing one, and the one diagnosis the choice leaves, if
 * any.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.Modifier;

interface ModifierSelectionPolicy {
    String findSingleMatchId();

    void deselect(Modifier modifier);

    void select(Modifier modifier);

    boolean isSelectable(Modifier modifier);

    boolean isSelected(Modifier modifier);
}
