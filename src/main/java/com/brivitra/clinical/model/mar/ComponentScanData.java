/*
 * What a component scan found, as kept on the ingredient it claimed: the result, the ERX ID the
 * scan matched by and the scanned product's name (null when the scan did not name it).
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class ComponentScanData implements Serializable {
    private final ComponentScanResult componentScanResult;
    private final String erxID;
    private final String productName;

    public ComponentScanData(ComponentScanResult componentScanResult, String erxID, String productName) {
        this.componentScanResult = componentScanResult;
        this.erxID = erxID;
        this.productName = productName;
    }

    public ComponentScanResult getComponentScanResult() {
        return componentScanResult;
    }

    public String getErxID() {
        return erxID;
    }

    public String getProductName() {
        return productName;
    }
}
