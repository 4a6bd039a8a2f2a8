/*
 * What the provider choice of signing tells the signing screen: the providers chosen (null keeps
 * the default) or that the user cancelled.
 */
package com.brivitra.clinical.orders.providerselection;

import com.brivitra.core.GenericCategory;
import com.brivitra.model.ProviderRecord;

public interface ProviderSelectionCallbacks {
    void onProvidersSelected(ProviderRecord authorizingProvider, ProviderRecord supervisingProvider,
                             ProviderRecord cosigningProvider, GenericCategory supervisionType);

    void onProviderSelectionCancelled();
}
