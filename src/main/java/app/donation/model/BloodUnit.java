/*
 * Holds the scanned and entered data for one blood unit together with its UI state flags,
 * visibility and requirement modes and barcode settings, and derives a few answers from them. Most
 * members are plain accessors. isVisible, getDisplayName and hasValidCode read the stored codes
 * and dates; the last two do so by running them through BarcodeParser. getDisplayName caches its
 * result in displayName, so it reflects the donor code present at its first call. getSettings
 * falls back to default limits when no settings were set.
 */
package app.donation.model;

import android.text.TextUtils;

import app.res.scan.BarcodeParser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Fields start at Java defaults, with flags false and references null, so every getter except
 * getSettings and getDisplayName can return null until the matching setter runs.
 */
public class BloodUnit implements Serializable {

    /**
     * State flags with no logic attached here. Only editable and selected affect behaviour:
     * hasValidCode passes them straight into the parser.
     */
    private boolean selected;
    private boolean editable;
    private boolean locked;
    private boolean hidden;
    private boolean registered;
    private boolean donated;
    private boolean released;
    private boolean reviewed;
    private boolean printed;
    /**
     * visibility is the only mode that isVisible reads; requirement, settings, barcoding and
     * dataSource are only stored and returned, apart from the default in getSettings.
     */
    private RequirementMode requirement;
    private FieldVisibility visibility;
    private ThresholdSettings settings;
    private BarcodingMode barcoding;
    private LockMode dataSource;
    private String note;

    /**
     * Stored as given and never consulted inside this class.
     */
    private CodeLookup codeLookup;
    /**
     * Cache for getDisplayName. Null means not yet computed. Once computed it is never null again,
     * and it is the empty string when the donor code is rejected.
     */
    private String displayName;

    private boolean duplicate;
    private String productName;
    private String unitCode;
    private String donorCode;
    /**
     * These visibility and requirement values are stored independently of visibility and
     * requirement above, and nothing in this class reads them.
     */
    private FieldVisibility primaryVisibility;
    private FieldVisibility secondaryVisibility;
    private FieldVisibility specialVisibility;
    private RequirementMode printRequirement;
    private RequirementMode barcodingRequirement;
    private RequirementMode temporaryRequirement;

    /**
     * Of these, code, productCode, unitNumber and alternateNumber are the strings that isVisible
     * and hasValidCode test.
     */
    private String barcodeText;
    private String code;
    private String isbtCode;
    private String codabarCode;
    private String bloodTypeCode;
    /**
     * The three lists are stored and returned by reference, so later changes made through the
     * caller's list show up here.
     */
    private List<BloodTypeItem> components;
    private List<BloodTypeItem> alternates;
    private List<BloodTypeItem> identifiers;

    private String specimenCode;
    private Date collectionDate;

    private String productCode;
    private String unitNumber;
    private String alternateNumber;
    private String bloodGroup;

    /**
     * expiration also counts in isVisible and hasValidCode; issueDate is only stored.
     */
    private Date expiration;
    private Date issueDate;

    /**
     * How the blood product pages show each of the unit's fields (the dual sign-off card and the
     * details page hide a Hidden one), and the unit number as shown.
     */
    private FieldVisibility unitNumberVisibility;
    private FieldVisibility productCodeVisibility;
    private FieldVisibility bloodTypeVisibility;
    private FieldVisibility expirationVisibility;
    private String unitNumberDisplay;

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setDonorCode(String donorCode) {
        this.donorCode = donorCode;
    }

    public String getDonorCode() {
        return donorCode;
    }

    public void setSpecialVisibility(FieldVisibility specialVisibility) {
        this.specialVisibility = specialVisibility;
    }

    public FieldVisibility getSpecialVisibility() {
        return specialVisibility;
    }

    public void setDonated(boolean donated) {
        this.donated = donated;
    }

    public void setBarcodeText(String barcodeText) {
        this.barcodeText = barcodeText;
    }

    public void setIdentifiers(List<BloodTypeItem> identifiers) {
        this.identifiers = identifiers;
    }

    public void setAlternates(List<BloodTypeItem> alternates) {
        this.alternates = alternates;
    }

    public void setComponents(List<BloodTypeItem> components) {
        this.components = components;
    }

    public void setPrimaryVisibility(FieldVisibility primaryVisibility) {
        this.primaryVisibility = primaryVisibility;
    }

    public void setSecondaryVisibility(FieldVisibility secondaryVisibility) {
        this.secondaryVisibility = secondaryVisibility;
    }

    public void setRequirement(RequirementMode requirement) {
        this.requirement = requirement;
    }

    public void setPrintRequirement(RequirementMode printRequirement) {
        this.printRequirement = printRequirement;
    }

    public RequirementMode getPrintRequirement() {
        return printRequirement;
    }

    public void setBarcodingRequirement(RequirementMode barcodingRequirement) {
        this.barcodingRequirement = barcodingRequirement;
    }

    public RequirementMode getBarcodingRequirement() {
        return barcodingRequirement;
    }

    public void setTemporaryRequirement(RequirementMode temporaryRequirement) {
        this.temporaryRequirement = temporaryRequirement;
    }

    public RequirementMode getTemporaryRequirement() {
        return temporaryRequirement;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public void setAlternateNumber(String alternateNumber) {
        this.alternateNumber = alternateNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsbtCode(String isbtCode) {
        this.isbtCode = isbtCode;
    }

    public void setCodabarCode(String codabarCode) {
        this.codabarCode = codabarCode;
    }

    public void setBloodTypeCode(String bloodTypeCode) {
        this.bloodTypeCode = bloodTypeCode;
    }

    public void setSpecimenCode(String specimenCode) {
        this.specimenCode = specimenCode;
    }

    public void setCollectionDate(Date collectionDate) {
        this.collectionDate = collectionDate;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setBarcoding(BarcodingMode barcoding) {
        this.barcoding = barcoding;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public void setDataSource(LockMode dataSource) {
        this.dataSource = dataSource;
    }

    public void setVisibility(FieldVisibility visibility) {
        this.visibility = visibility;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BarcodingMode getBarcoding() {
        return barcoding;
    }

    public String getNote() {
        return note;
    }

    public String getBarcodeText() {
        return barcodeText;
    }

    public LockMode getDataSource() {
        return dataSource;
    }

    public FieldVisibility getVisibility() {
        return visibility;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDonated() {
        return donated;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPrinted() {
        return printed;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public List<BloodTypeItem> getIdentifiers() {
        return identifiers;
    }

    public List<BloodTypeItem> getAlternates() {
        return alternates;
    }

    public List<BloodTypeItem> getComponents() {
        return components;
    }

    public RequirementMode getRequirement() {
        return requirement;
    }

    public FieldVisibility getUnitNumberVisibility() {
        return unitNumberVisibility;
    }

    public FieldVisibility getProductCodeVisibility() {
        return productCodeVisibility;
    }

    public FieldVisibility getBloodTypeVisibility() {
        return bloodTypeVisibility;
    }

    public FieldVisibility getExpirationVisibility() {
        return expirationVisibility;
    }

    public String getUnitNumberDisplay() {
        return unitNumberDisplay;
    }

    public FieldVisibility getPrimaryVisibility() {
        return primaryVisibility;
    }

    public FieldVisibility getSecondaryVisibility() {
        return secondaryVisibility;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getAlternateNumber() {
        return alternateNumber;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getCode() {
        return code;
    }

    public String getIsbtCode() {
        return isbtCode;
    }

    public String getCodabarCode() {
        return codabarCode;
    }

    public String getBloodTypeCode() {
        return bloodTypeCode;
    }

    public String getSpecimenCode() {
        return specimenCode;
    }

    public Date getCollectionDate() {
        return collectionDate;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * A null visibility counts as not Hidden, so it takes the first branch.
     */
    public boolean isVisible() {
        boolean ret = false;
        if (getVisibility() != FieldVisibility.Hidden && !TextUtils.isEmpty(getAlternateNumber())) {
            ret = true;
        } else if (getVisibility() == FieldVisibility.Hidden && (getExpiration() != null || !TextUtils.isEmpty(getCode()) || !TextUtils.isEmpty(getProductCode()) || !TextUtils.isEmpty(getUnitNumber()) || !TextUtils.isEmpty(getAlternateNumber()))) {
            ret = true;
        }
        return ret;
    }

    // Computed once: the donor code is shown only if both parsers accept it without errors.
    public String getDisplayName() {
        // Every branch below assigns a non-null value, and nothing in this class resets
        // displayName. A setDonorCode call after the first getDisplayName call therefore has no
        // effect on the result.
        if (displayName == null) {
            if (!TextUtils.isEmpty(getDonorCode())) {
                // Both parses must pass, first with the second argument false and then the ISBT
                // parse. A failure in either one, or an empty donor code, yields "".
                ParsedValue parsedBarcode = BarcodeParser.parseProductCode(getDonorCode(), false);
                if (!parsedBarcode.hasErrors()) {
                    ParsedValue parsed = BarcodeParser.parseIsbtProductCode(getDonorCode());
                    if (!parsed.hasErrors()) {
                        displayName = getDonorCode();
                    } else {
                        displayName = "";
                    }
                } else {
                    displayName = "";
                }
            } else {
                displayName = "";
            }
        }
        return displayName;
    }

    public CodeLookup getCodeLookup() {
        return codeLookup;
    }

    public void setCodeLookup(CodeLookup codeLookup) {
        this.codeLookup = codeLookup;
    }

    public void ignoreLegacyText(String text) {

    }

    public void ignoreLegacyCode(String code) {

    }

    public void ignoreLegacyStatus(String status) {

    }

    // A unit number is enough; otherwise any field that parses as Codabar counts.
    public boolean hasValidCode() {
        boolean ret = false;
        if (!TextUtils.isEmpty(unitNumber)) {
            ret = true;
        } else {
            // A new parser is made on each call. Fields are tried in the order alternate number,
            // product code, expiration. Each is tried only when it is set and no earlier field
            // gave Codabar. Example: with unitNumber empty, alternateNumber parsed as a
            // non-Codabar type and productCode parsed as Codabar, the result is true and
            // expiration is never parsed.
            BarcodeParser parser = new BarcodeParser();
            ParsedValue parsedBarcode;
            if (!TextUtils.isEmpty(alternateNumber)) {
                parsedBarcode = parser.parseByType(FieldType.UnitNumber, alternateNumber, null, null, editable, BarcodeType2.Unknown, selected);
                if (parsedBarcode.getBarcodeType() == BarcodeType2.Codabar) {
                    ret = true;
                }
            }
            if (!ret && !TextUtils.isEmpty(productCode)) {
                parsedBarcode = parser.parseByType(FieldType.ProductCode, productCode, null, null, editable, BarcodeType2.Unknown, selected);
                if (parsedBarcode.getBarcodeType() == BarcodeType2.Codabar) {
                    ret = true;
                }
            }
            if (!ret && expiration != null) {
                // Unlike the two string fields, expiration goes in as the Date argument, with a
                // null string.
                parsedBarcode = parser.parseByType(FieldType.Expiration, null, expiration, null, editable, BarcodeType2.Unknown, selected);
                if (parsedBarcode.getBarcodeType() == BarcodeType2.Codabar) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public ThresholdSettings getSettings() {
        // When settings is null, a new default instance is built on each call and not kept.
        // Changes made through its setters are lost; only setSettings stores settings.
        return settings != null ? settings : new ThresholdSettings();
    }

    public void setSettings(ThresholdSettings settings) {
        this.settings = settings;
    }


    // --- the administration the unit is given in (the blood host sets these on the admin's unit)

    /**
     * How the order's blood units are scanned, as the MAR gives it: whether the patient is to be
     * scanned first (and whether that was waived), whether unit scanning is off or bypassed, and
     * whether no blood result needs to be filed with the admin.
     */
    private boolean resultNotRequired;
    private boolean scanningDisabled;
    private boolean scanningBypassed;
    private boolean patientScanRequired;
    private boolean patientScanWaived;
    /**
     * When the unit is given: the expiration is checked against it.
     */
    private Date instantAdministered;
    private boolean newBag;
    private boolean readOnly;

    public boolean isResultNotRequired() {
        return resultNotRequired;
    }

    public boolean isScanningDisabled() {
        return scanningDisabled;
    }

    public boolean isScanningBypassed() {
        return scanningBypassed;
    }

    public boolean isPatientScanRequired() {
        return patientScanRequired;
    }

    public boolean isPatientScanWaived() {
        return patientScanWaived;
    }

    public Date getInstantAdministered() {
        return instantAdministered;
    }

    public void setInstantAdministered(Date instantAdministered) {
        this.instantAdministered = instantAdministered;
    }

    public void setNewBag(boolean newBag) {
        this.newBag = newBag;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // --- the blood details page's settings for the unit, as the MAR gives them

    /**
     * Whether a typed ISBT unit number needs its check character and whether ISBT and Codabar
     * product codes may be mixed; how each field's barcode is required; the values fixed for the
     * unit (and the registration used when none is scanned); whether an expired unit may still be
     * given (tolerance), is blocked, or may be looked up by hand; the info buttons; the page's
     * header; a lookup that replaces scanning; and the matcher's group, source and registration.
     */
    private boolean checkCharacterRequired;
    private boolean mixedProductCodes;
    private RequirementMode unitNumberBarcodeRequirement;
    private RequirementMode productCodeBarcodeRequirement;
    private RequirementMode bloodTypeBarcodeRequirement;
    private RequirementMode expirationBarcodeRequirement;
    private String fixedUnitNumber;
    private String fixedRegistration;
    private String fixedProductCode;
    private String fixedBloodType;
    private Date fixedExpiration;
    private String defaultRegistration;
    private boolean expirationTolerance;
    private boolean expirationBlocking;
    private boolean manualLookupEnabled;
    private boolean infoButtonShown;
    private boolean productNameInfoShown;
    private String headerText;
    private String lookupOverride;
    private String matchingRules;
    private String productList;
    private String matchingOptions;

    public boolean isCheckCharacterRequired() {
        return checkCharacterRequired;
    }

    public boolean allowsMixedProductCodes() {
        return mixedProductCodes;
    }

    public RequirementMode getUnitNumberBarcodeRequirement() {
        return unitNumberBarcodeRequirement;
    }

    public RequirementMode getProductCodeBarcodeRequirement() {
        return productCodeBarcodeRequirement;
    }

    public RequirementMode getBloodTypeBarcodeRequirement() {
        return bloodTypeBarcodeRequirement;
    }

    public RequirementMode getExpirationBarcodeRequirement() {
        return expirationBarcodeRequirement;
    }

    public String getFixedUnitNumber() {
        return fixedUnitNumber;
    }

    public String getFixedRegistration() {
        return fixedRegistration;
    }

    public String getFixedProductCode() {
        return fixedProductCode;
    }

    public String getFixedBloodType() {
        return fixedBloodType;
    }

    public Date getFixedExpiration() {
        return fixedExpiration;
    }

    public String getDefaultRegistration() {
        return defaultRegistration;
    }

    public boolean getExpirationTolerance() {
        return expirationTolerance;
    }

    public boolean isExpirationBlocking() {
        return expirationBlocking;
    }

    public boolean isManualLookupEnabled() {
        return manualLookupEnabled;
    }

    public boolean showsInfoButton() {
        return infoButtonShown;
    }

    public boolean showsProductNameInfo() {
        return productNameInfoShown;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getLookupOverride() {
        return lookupOverride;
    }

    public String getMatchingRules() {
        return matchingRules;
    }

    public String getProductList() {
        return productList;
    }

    public String getMatchingOptions() {
        return matchingOptions;
    }
}
