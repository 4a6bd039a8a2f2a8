/*
 * The providers part of signing an order session: which provider fields (authorizing,
 * supervising, cosigning) the user fills and their defaults.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.ProviderSelectionInfo;

import java.io.Serializable;

public final class LoadProviders {
    private LoadProviders() {
    }

    public static final class Response implements Serializable {
        private ProviderSelectionInfo _fieldInformation;

        public ProviderSelectionInfo getFieldInformation() {
            return _fieldInformation != null ? _fieldInformation : new ProviderSelectionInfo();
        }
    }
}
