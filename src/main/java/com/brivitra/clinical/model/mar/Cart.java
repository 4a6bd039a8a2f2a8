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
     * Told when the cart's admins changed; nothing in this build listens to the cart.
     */
    public void notifyCartAdminsChanged() {
    }

    /**
     * @return whether the cart's admins are validated (med-room validation) before they are
     *         submitted: the patient's settings ask for it and an admin has not had it yet.
     */
    public boolean shouldValidate(MARSession session) {
        return !admins.isEmpty() && session.isNextStepMedRoomValidate(admins.values());
    }
}
