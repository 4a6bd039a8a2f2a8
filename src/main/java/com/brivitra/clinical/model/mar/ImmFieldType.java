/*
 * The fields of an immunization's documentation, each with its title.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.mar.MarStrings;

public enum ImmFieldType {
    LotNumber(MarStrings.lotNumberTitle),
    NDC(MarStrings.imm_field_ndc),
    VIS(MarStrings.imm_field_vis),
    Product(MarStrings.imm_field_product),
    Expiration(MarStrings.imm_field_expiration),
    Manufacturer(MarStrings.imm_field_manufacturer);

    /**
     * Each constant's title is the int it is given from MarStrings.
     */
    private final int titleId;

    ImmFieldType(int titleId) {
        this.titleId = titleId;
    }

    /**
     * Returns the stored title of the field; a null type throws NullPointerException.
     */
    public static int fieldTitleForFieldType(ImmFieldType type) {
        return type.titleId;
    }
}
