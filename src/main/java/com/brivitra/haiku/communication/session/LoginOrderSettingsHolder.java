/*
 * The signed-in session's ordering settings, shared by every screen of the login.
 */
package com.brivitra.haiku.communication.session;

import com.brivitra.clinical.orders.model.OrderSettings;
import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;

public final class LoginOrderSettingsHolder extends SharedObject {
    private final OrderSettings orderSettings = new OrderSettings();

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.ROOT;
    }

    public OrderSettings getOrderSettings() {
        return orderSettings;
    }
}
