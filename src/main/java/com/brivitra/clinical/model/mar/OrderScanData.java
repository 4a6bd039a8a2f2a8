/*
 * What a medication scan matched for one order.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class OrderScanData implements Serializable {
    private String _orderID;
    private AdditionalInfo _additionalInfo;
    private String _ingredients;
    private java.util.List<PartialMatchIngredient> _partialMatchIngredients;
    private String dose;
    private String doseUnit;

    public String getOrderID() {
        return _orderID;
    }

    /**
     * @return what the barcode told about the package; null when it told nothing more.
     */
    public AdditionalInfo getAdditionalInfo() {
        return _additionalInfo;
    }

    /**
     * @return the ERX IDs of the mixture ingredients the scanned product is, comma separated, in
     *         the order to try them; "*" when it is the whole mixture; null when none.
     */
    public String getIngredients() {
        return _ingredients;
    }

    /**
     * @return the ingredients the scanned product matches only in part, each with why; may be null.
     */
    public java.util.List<PartialMatchIngredient> getPartialMatchIngredients() {
        return _partialMatchIngredients;
    }

    public String getDose() { return dose; }
    public String getDoseUnit() { return doseUnit; }
}
