/*
 * A session's cart: the administrations the user has started and not yet saved, one an order,
 * keyed by the order ID, in the order they were added.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cart implements Serializable {
    private final LinkedHashMap<String, Admin> admins = new LinkedHashMap<>();
    private boolean changedSinceValidation;

    public Map<String, Admin> getAdmins() {
        return admins;
    }

    public int getTotalItems() {
        return admins.size();
    }

    public void removeItems(Collection<String> orderIDs) {
        for (String orderID : orderIDs) {
            admins.remove(orderID);
        }
    }

    public void removeAll() {
        admins.clear();
    }

    /**
     * Empties the cart and fills it with the given admins, each under its order.
     */
    public void replaceAllWithAdmins(List<Admin> newAdmins) {
        admins.clear();
        for (Admin admin : newAdmins) {
            admins.put(admin.getOrderID(), admin);
        }
    }

    /**
     * Marks the cart's admins changed by the user: they are validated again before they go on.
     */
    public void notifyCartAdminsChanged() {
        changedSinceValidation = true;
    }

    /**
     * @return whether the cart's admins are to be validated before the next page: some changed
     *         since, or med-room validation is the next step.
     */
    public boolean shouldValidate(MARSession session) {
        return !admins.isEmpty() && (changedSinceValidation || session.isNextStepMedRoomValidate(admins.values()));
    }
}
