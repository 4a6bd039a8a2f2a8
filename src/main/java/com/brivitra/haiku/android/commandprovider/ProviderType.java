/*
 * Names the command providers that ClassNameProvider creates by reflection, each by its class name.
 * A type whose provider class is not part of the program has no name, so its command cannot run.
 */
package com.brivitra.haiku.android.commandprovider;

public enum ProviderType {
    LabLinkHandler("com.brivitra.clinical.lab.linkhandler.LabLinkHandlerCommandProvider"),
    InBasketHandler(null),
    EditDemographics(null);

    private final String providerClassName;

    ProviderType(String providerClassName) {
        this.providerClassName = providerClassName;
    }

    public String getProviderClassName() {
        return providerClassName;
    }
}
