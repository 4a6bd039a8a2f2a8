/*
 * The provider fields of signing: the default authorizing and supervising providers, and whether
 * a supervising provider is needed.
 */
package com.brivitra.clinical.orders.model;

import com.brivitra.model.ProviderRecord;

import java.io.Serializable;

public class ProviderSelectionInfo implements Serializable {
    private ProviderRecord _authorizingProvider;
    private ProviderRecord _supervisingProvider;
    private boolean _supervisionRequired;

    public ProviderRecord getAuthorizingProvider() {
        return _authorizingProvider;
    }

    public ProviderRecord getSupervisingProvider() {
        return _supervisingProvider;
    }

    public boolean getSupervisionRequired() {
        return _supervisionRequired;
    }
}
