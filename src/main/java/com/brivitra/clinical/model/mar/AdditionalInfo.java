/*
 * What a medication barcode told about the package scanned: the dispense it came from, the
 * product, lot, manufacturer, NDC and expiry, the dose and concentration it holds, the order it
 * was dispensed for, how many scans the dose takes, and whether the scan was found invalid.
 */
package com.brivitra.clinical.model.mar;

import java.util.Date;
import java.io.Serializable;

public class AdditionalInfo implements Serializable {
    private String dispenseDAT;
    private String dispensedProduct;
    private String productFullName;
    private String lotNum;
    private String manufacturer;
    private String ndcCSN;
    private String expirDate;
    private boolean isExpired;
    private String scannedDose;
    private String scannedDoseUnit;
    private String concentration;
    private String concentrationUnit;
    private String scannedORDID;
    private int scansRequired;
    private boolean isInvalidScan;
    private boolean isComponentScan;
    private String erxID;
    private String scannedBarcode;
    private String subsequentMatch;
    private int subsequentPackageCount;
    private String productName;
    private String concentrationDisplay;
    private Date expirationDate;

    public String getDispenseDAT() {
        return dispenseDAT;
    }

    public String getDispensedProduct() {
        return dispensedProduct;
    }

    public String getProductFullName() {
        return productFullName;
    }

    public String getLotNum() {
        return lotNum;
    }

    /**
     * @return the manufacturer's ID.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public String getNdcCSN() {
        return ndcCSN;
    }

    /**
     * @return the package's expiry as a serial day.
     */
    public String getExpirDate() {
        return expirDate;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getScannedDose() {
        return scannedDose;
    }

    /**
     * @return the scanned dose's unit, by the ID of the system's dose units.
     */
    public String getScannedDoseUnit() {
        return scannedDoseUnit;
    }

    public String getConcentration() {
        return concentration;
    }

    public String getConcentrationUnit() {
        return concentrationUnit;
    }

    /**
     * @return the order the package was dispensed for; empty when it matched by product alone.
     */
    public String getScannedORDID() {
        return scannedORDID;
    }

    /**
     * @return how many package scans one admin of the dose takes.
     */
    public int getScansRequired() {
        return scansRequired;
    }

    public boolean getIsInvalidScan() {
        return isInvalidScan;
    }

    public void setIsInvalidScan(boolean isInvalidScan) {
        this.isInvalidScan = isInvalidScan;
    }

    /**
     * @return whether the package scanned was one component of a mixture (replayed against the
     *         mixture's ingredients), not the whole dose.
     */
    public boolean isComponentScan() {
        return isComponentScan;
    }

    /**
     * @return the medication record (ERX) of the scanned package.
     */
    public String getErxID() {
        return erxID;
    }

    /**
     * @return the barcode as scanned, to match again (a mixture's component scans are replayed).
     */
    public String getScannedBarcode() {
        return scannedBarcode;
    }

    /**
     * @return the key the scanned package's subsequent packages (bags) share.
     */
    public String getSubsequentMatch() {
        return subsequentMatch;
    }

    /**
     * @return how many packages (bags) the scanned package's dose is given in.
     */
    public int getSubsequentPackageCount() {
        return subsequentPackageCount;
    }

    public String getProductName() { return productName; }
    public String getConcentrationDisplay() { return concentrationDisplay; }
    public Date getExpirationDate() { return expirationDate; }
}
