/*
 * The ordering settings of the signed-in session that the order screens carry with them (the
 * launcher hands a copy to the orders screen): whether ordering searches by type.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public final class OrderSettings implements Serializable {
    private boolean _typeSearchEnabled;

    public OrderSettings() {
    }

    public OrderSettings(OrderSettings settings) {
        if (settings != null) {
            _typeSearchEnabled = settings._typeSearchEnabled;
        }
    }

    public boolean getTypeSearchEnabled() {
        return _typeSearchEnabled;
    }
}
