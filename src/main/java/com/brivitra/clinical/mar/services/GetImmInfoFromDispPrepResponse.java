/*
 * Holds the immunization details returned for a dispense preparation: whether preparation info
 * exists, plus lot number, expiration, manufacturer and NDC code and ID. Each value is only stored
 * and returned, with no checks between the flag and the other fields.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.model.CategoryValue;

import java.util.Date;

@TransportClass(name = "Epic.Mobile.MAR.GetImmInfoFromDispPrepResponse")
public final class GetImmInfoFromDispPrepResponse {
    /**
     * The expiration Date is stored and returned by reference, so changing it through the getter
     * changes this response.
     */
    private Date _expiration;
    /**
     * Defaults to false when never set, so a response without this value reads as having no
     * dispense preparation info.
     */
    private boolean _hasDispensePrepInfo;
    private String _lotNumber;
    /**
     * The manufacturer is a CategoryValue rather than plain text, unlike the lot number and NDC
     * values, which are strings.
     */
    private CategoryValue _manufacturer;
    private String _NDCCode;
    private String _NDCId;

    public Date getExpiration() {
        return _expiration;
    }

    public boolean getHasDispensePrepInfo() {
        return _hasDispensePrepInfo;
    }

    public String getLotNumber() {
        return _lotNumber;
    }

    public CategoryValue getManufacturer() {
        return _manufacturer;
    }

    public String getNDCCode() {
        return _NDCCode;
    }

    public String getNDCId() {
        return _NDCId;
    }

    public void setExpiration(Date value) {
        _expiration = value;
    }

    public void setHasDispensePrepInfo(boolean value) {
        _hasDispensePrepInfo = value;
    }

    public void setLotNumber(String value) {
        _lotNumber = value;
    }

    public void setManufacturer(CategoryValue value) {
        _manufacturer = value;
    }

    public void setNDCCode(String value) {
        _NDCCode = value;
    }

    public void setNDCId(String value) {
        _NDCId = value;
    }
}
