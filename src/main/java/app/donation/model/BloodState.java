/*
 * What a blood product's details page holds about the unit when it hands it to its host: each
 * field's model as the page left it, the values filed with the admin (unit number, registration,
 * product code, blood type, expiration, product name), whether each was scanned, the unit
 * number's text and label, the match's product info (the matched result), the barcode kind, and
 * when it was scanned. The page writes it once (BloodDetailsFragment.buildState) and reads it back
 * to restore itself; the blood host and the MAR read it under their own names, which point at the
 * same values.
 */
package app.donation.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A plain mutable Serializable holder: each field starts as null or false and changes only through
 * its setter, which stores the given reference without checks or copying. The only derived value
 * is hasProductInfo, which tests productInfo. The alias getters in the second block call the
 * primary getters, so a value set once is read the same way under either name. The two charset
 * fields at the end are set and read separately from the barcode family in codeType.
 */
public class BloodState implements Serializable {
    /**
     * Each field model is kept by reference, so later edits to the same FieldModel object show
     * here too. A caller that wants a snapshot must pass a copy, for example from FieldModel's
     * copy constructor.
     */
    private FieldModel unitNumberField;
    private FieldModel productCodeField;
    private FieldModel registrationField;
    private FieldModel expirationField;
    private FieldModel bloodTypeField;
    private FieldModel productNameField;
    /**
     * The list is stored and returned as given, so adding to the returned list changes this state.
     */
    private ArrayList<String> productNames;
    /**
     * A matched result's identifier, also read through getResId; null or empty means no match was
     * recorded.
     */
    private String productInfo;
    /**
     * These four flags read false until the page sets them; none of them is derived from the field
     * models or the values below.
     */
    private boolean overridden;
    private BarcodeType2 codeType;
    private boolean compound;
    private boolean complete;
    /**
     * The filed values are separate from the FieldModel objects above, so setting one does not
     * update the other.
     */
    private String unitNumber;
    private String registration;
    private String productCode;
    private String bloodType;
    /**
     * Date is mutable and held by reference, so a caller that changes the Date it passed also
     * changes the stored expiration.
     */
    private Date expiration;
    private String productName;
    /**
     * Scan flags stay null until set, so a reader must handle null as well as the YesNoNA values.
     */
    private YesNoNA unitNumberScanned;
    private YesNoNA productCodeScanned;
    private YesNoNA bloodTypeScanned;
    private YesNoNA registrationScanned;
    private YesNoNA expirationScanned;
    private String unitNumberText;
    /**
     * The label has no alias getter, unlike unitNumberText, which is returned under two more
     * names.
     */
    private String label;
    private boolean productNameRequired;
    private Date scanTime;

    public FieldModel getUnitNumberField() {
        return unitNumberField;
    }

    public void setUnitNumberField(FieldModel unitNumberField) {
        this.unitNumberField = unitNumberField;
    }

    public FieldModel getProductCodeField() {
        return productCodeField;
    }

    public void setProductCodeField(FieldModel productCodeField) {
        this.productCodeField = productCodeField;
    }

    public FieldModel getRegistrationField() {
        return registrationField;
    }

    public void setRegistrationField(FieldModel registrationField) {
        this.registrationField = registrationField;
    }

    public FieldModel getExpirationField() {
        return expirationField;
    }

    public void setExpirationField(FieldModel expirationField) {
        this.expirationField = expirationField;
    }

    public FieldModel getBloodTypeField() {
        return bloodTypeField;
    }

    public void setBloodTypeField(FieldModel bloodTypeField) {
        this.bloodTypeField = bloodTypeField;
    }

    public FieldModel getProductNameField() {
        return productNameField;
    }

    public void setProductNameField(FieldModel productNameField) {
        this.productNameField = productNameField;
    }

    public ArrayList<String> getProductNames() {
        return productNames;
    }

    public void setProductNames(ArrayList<String> productNames) {
        this.productNames = productNames;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * @return whether the unit matched a result whose values are to be filed with the admin.
     */
    public boolean hasProductInfo() {
        // TextUtils.isEmpty is true for both null and "", so a state whose productInfo was never
        // set and one set to "" both report no product info.
        return !TextUtils.isEmpty(productInfo);
    }

    public boolean isOverridden() {
        return overridden;
    }

    public void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }

    public BarcodeType2 getCodeType() {
        return codeType;
    }

    public void setCodeType(BarcodeType2 codeType) {
        this.codeType = codeType;
    }

    public boolean isCompound() {
        return compound;
    }

    public void setCompound(boolean compound) {
        this.compound = compound;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public YesNoNA getUnitNumberScanned() {
        return unitNumberScanned;
    }

    public void setUnitNumberScanned(YesNoNA unitNumberScanned) {
        this.unitNumberScanned = unitNumberScanned;
    }

    public YesNoNA getProductCodeScanned() {
        return productCodeScanned;
    }

    public void setProductCodeScanned(YesNoNA productCodeScanned) {
        this.productCodeScanned = productCodeScanned;
    }

    public YesNoNA getBloodTypeScanned() {
        return bloodTypeScanned;
    }

    public void setBloodTypeScanned(YesNoNA bloodTypeScanned) {
        this.bloodTypeScanned = bloodTypeScanned;
    }

    public YesNoNA getRegistrationScanned() {
        return registrationScanned;
    }

    public void setRegistrationScanned(YesNoNA registrationScanned) {
        this.registrationScanned = registrationScanned;
    }

    public YesNoNA getExpirationScanned() {
        return expirationScanned;
    }

    public void setExpirationScanned(YesNoNA expirationScanned) {
        this.expirationScanned = expirationScanned;
    }

    public String getUnitNumberText() {
        return unitNumberText;
    }

    public void setUnitNumberText(String unitNumberText) {
        this.unitNumberText = unitNumberText;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isProductNameRequired() {
        return productNameRequired;
    }

    public void setProductNameRequired(boolean productNameRequired) {
        this.productNameRequired = productNameRequired;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    // The same values under the names the blood host and the MAR pages read them by.

    public String getBloodInfoUnit() {
        return getUnitNumber();
    }

    public String getBloodInfoReg() {
        return getRegistration();
    }

    public String getBloodInfoProdCode() {
        return getProductCode();
    }

    public String getBloodInfoType() {
        return getBloodType();
    }

    public Date getBloodInfoExpDt() {
        return getExpiration();
    }

    /**
     * Returns productInfo itself, so a non-null result here can still be "" while hasProductInfo
     * reports false.
     */
    public String getResId() {
        return getProductInfo();
    }

    /**
     * The scan-completion aliases pass the YesNoNA values through unchanged, null included.
     */
    public YesNoNA getScanCompUnit() {
        return getUnitNumberScanned();
    }

    public YesNoNA getScanCompReg() {
        return getRegistrationScanned();
    }

    public YesNoNA getScanCompProdCode() {
        return getProductCodeScanned();
    }

    public YesNoNA getScanCompType() {
        return getBloodTypeScanned();
    }

    public YesNoNA getScanCompExpDt() {
        return getExpirationScanned();
    }

    /**
     * Returns the family enum stored by setCodeType (ISBT, Codabar or Unknown), not the specific
     * BarcodeType of a scanned part.
     */
    public BarcodeType2 getBarcodeFormat() {
        return getCodeType();
    }

    /**
     * Both formatted unit number names return the same unitNumberText, so they cannot differ.
     */
    public String getFormattedUnitNumber() {
        return getUnitNumberText();
    }

    public String getExternalUnitNumberFormatted() {
        return getUnitNumberText();
    }

    /**
     * The field data aliases return the stored FieldModel object itself. Only the unit number,
     * product code and registration fields have such aliases.
     */
    public FieldModel getUnitNumberFieldData() {
        return getUnitNumberField();
    }

    public FieldModel getProductCodeFieldData() {
        return getProductCodeField();
    }

    public FieldModel getRegistrationFieldData() {
        return getRegistrationField();
    }

    // --- the parser's charset state when the record was made: the last scan's and the default

    private CharsetType lastScanInfo;
    /**
     * Both charset fields are null until set, and nothing else in this class reads them.
     */
    private CharsetType parserHistory;

    public CharsetType getLastScanInfo() {
        return lastScanInfo;
    }

    public void setLastScanInfo(CharsetType lastScanInfo) {
        this.lastScanInfo = lastScanInfo;
    }

    public CharsetType getParserHistory() {
        return parserHistory;
    }

    public void setParserHistory(CharsetType parserHistory) {
        this.parserHistory = parserHistory;
    }
}
