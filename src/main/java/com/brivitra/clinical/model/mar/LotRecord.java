/*
 * A lot of an immunization product on hand, as the patient's MAR settings list it: the
 * immunization (IMM) it is of, its lot number, product, manufacturer, expiry and NDC code.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.Date;

public class LotRecord implements Serializable, IImmunizationCategory {
    private String immId;
    private String lotNumber;
    private String product;
    private CategoryValue manufacturer;
    private Date expiration;
    private String nDCCode;
    private String nDCInternalID;

    public String getImmId() {
        return immId;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public String getProduct() {
        return product;
    }

    public CategoryValue getManufacturer() {
        return manufacturer;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getNDCCode() {
        return nDCCode;
    }

    /** The NDC's internal ID (sent with the NDC code when the lot is chosen). */
    public String getNDCInternalID() {
        return nDCInternalID;
    }

    /** The lot number, as the lot list shows it. */
    @Override
    public String getName() {
        return getLotNumber();
    }
}
