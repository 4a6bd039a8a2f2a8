/*
 * The MAR settings of the whole system (reason lists, units, blood matching...) as the MAR load
 * gives them. A reason list the load leaves out is empty (its alert then asks no reason).
 */
package com.brivitra.clinical.model.mar;

import java.util.HashMap;
import com.brivitra.model.CategoryList;

import java.io.Serializable;

public class SystemSettings implements Serializable {
    private CategoryList _adminWhenCompletedReasons = new CategoryList();
    private CategoryList _cumulativeDoseReasons = new CategoryList();
    private CategoryList _flowsheetNotDocumentedReasons = new CategoryList();
    private CategoryList _interactionOverrideReasons = new CategoryList();
    private CategoryList _manualEditReasons = new CategoryList();
    private CategoryList _medNotScannedReasons = new CategoryList();
    private CategoryList _offScheduleReasons = new CategoryList();
    private CategoryList _patientNotScannedReasons = new CategoryList();
    private CategoryList _pendTimeoutMedNotScannedReasons = new CategoryList();
    private CategoryList _pumpNotScannedReasons = new CategoryList();
    private CategoryList _rxMessageReasons = new CategoryList();
    private CategoryList _wrongDoseReasons = new CategoryList();
    private boolean _disableReleasingBloodOrders;
    private CategoryList _adminTypes = new CategoryList();
    private CategoryList _manufacturers;
    private boolean _acceptIsbtUnitAndCodabarProductCode;
    private HashMap<String, String> _bloodRegistrationNumberMap = new HashMap<>();
    private CategoryList _doseUnits = new CategoryList();
    private String _incompletePendName;
    private String _nursingDiscretionText;
    private boolean _readOnlyServer;
    private boolean _checkCharacterRequired;
    private Colors _colors = new Colors();

    // The reasons offered when an alert of each kind is overridden (null when none are set up).

    public CategoryList getAdminWhenCompletedReasons() {
        return _adminWhenCompletedReasons;
    }

    public CategoryList getCumulativeDoseReasons() {
        return _cumulativeDoseReasons;
    }

    public CategoryList getFlowsheetNotDocumentedReasons() {
        return _flowsheetNotDocumentedReasons;
    }

    public CategoryList getInteractionOverrideReasons() {
        return _interactionOverrideReasons;
    }

    public CategoryList getManualEditReasons() {
        return _manualEditReasons;
    }

    public CategoryList getMedNotScannedReasons() {
        return _medNotScannedReasons;
    }

    public CategoryList getOffScheduleReasons() {
        return _offScheduleReasons;
    }

    public CategoryList getPatientNotScannedReasons() {
        return _patientNotScannedReasons;
    }

    public CategoryList getPendTimeoutMedNotScannedReasons() {
        return _pendTimeoutMedNotScannedReasons;
    }

    public CategoryList getPumpNotScannedReasons() {
        return _pumpNotScannedReasons;
    }

    public CategoryList getRxMessageReasons() {
        return _rxMessageReasons;
    }

    public CategoryList getWrongDoseReasons() {
        return _wrongDoseReasons;
    }

    /**
     * @return whether releasing blood orders from the MAR is switched off.
     */
    public boolean getDisableReleasingBloodOrders() {
        return _disableReleasingBloodOrders;
    }

    /**
     * @return the kinds of admin (given, held, ...) by ID, with the titles the MAR shows them by.
     */
    public CategoryList getAdminTypes() {
        return _adminTypes;
    }

    public Colors getColors() {
        return _colors;
    }

    /**
     * @return the immunization manufacturers by ID; null when the MAR gives none.
     */
    public CategoryList getManufacturers() {
        return _manufacturers;
    }

    public boolean getAcceptIsbtUnitAndCodabarProductCode() { return _acceptIsbtUnitAndCodabarProductCode; }
    public HashMap<String, String> getBloodRegistrationNumberMap() { return _bloodRegistrationNumberMap; }
    public CategoryList getDoseUnits() { return _doseUnits; }
    public String getIncompletePendName() { return _incompletePendName; }
    public String getNursingDiscretionText() { return _nursingDiscretionText; }
    public boolean getReadOnlyServer() { return _readOnlyServer; }
    public boolean isCheckCharacterRequired() { return _checkCharacterRequired; }

    // --- blood (MAR 2)

    private boolean _enableAdvancedBloodMatching;

    /**
     * @return whether a scanned blood unit barcode is matched against the patient's blood results
     *         (unit number, registration, product code) before it is matched as a medication.
     */
    public boolean isEnableAdvancedBloodMatching() {
        return _enableAdvancedBloodMatching;
    }
}
