/*
 * The values an immunization admin starts with: product, manufacturer, lot number, expiry and
 * NDC (its code and ID), as the order gives them or as a scanned package and its lot record fill
 * them in.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.Date;

public class ImmDefaults implements Serializable {
    private String product;
    private CategoryValue manufacturer;
    private String lotNumber;
    private Date expirationDate;
    private String ndcCode;
    private String ndcID;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public CategoryValue getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(CategoryValue manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setNdcCode(String ndcCode) {
        this.ndcCode = ndcCode;
    }

    public void setNdcID(String ndcID) {
        this.ndcID = ndcID;
    }

    public String getNdcCode() {
        return ndcCode;
    }

    public String getNdcID() {
        return ndcID;
    }
}
