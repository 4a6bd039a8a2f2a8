/*
 * What documenting an immunization asks of each of its fields (an order's ImmFields).
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.DataRequirement;

import java.io.Serializable;

/**
 * Each requirement matches one ImmFieldType, with lot for LotNumber and ndc for NDC.
 */
public class ImmFields implements Serializable {
    /**
     * Every requirement starts as None, so a field that is never given a value asks for nothing
     * rather than being null.
     */
    private DataRequirement lot = DataRequirement.None;
    private DataRequirement ndc = DataRequirement.None;
    private DataRequirement vis = DataRequirement.None;
    private DataRequirement product = DataRequirement.None;
    private DataRequirement expiration = DataRequirement.None;
    private DataRequirement manufacturer = DataRequirement.None;

    /**
     * There are no setters, so the requirements can only be read through these getters.
     */
    public DataRequirement getLot() {
        return lot;
    }

    public DataRequirement getNdc() {
        return ndc;
    }

    public DataRequirement getVis() {
        return vis;
    }

    public DataRequirement getProduct() {
        return product;
    }

    public DataRequirement getExpiration() {
        return expiration;
    }

    public DataRequirement getManufacturer() {
        return manufacturer;
    }
}
