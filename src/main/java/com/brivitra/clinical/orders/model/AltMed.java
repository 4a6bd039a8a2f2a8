/*
 * An alternative to a medication being ordered (a cheaper or covered one), as
 * Epic.Mobile.OrderEntry.LoadMedAlternatives lists it, with the medication it would replace.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

/**
 * An alternative medication as the server lists it. It implements OELoadableMed, so order entry
 * can load it in place of the medication the user picked. Apart from originalSelectionMed, the
 * class has no setters, so its fields hold whatever the object was created or deserialized with.
 */
public class AltMed implements OELoadableMed, Serializable {
    private String _medDefinitionID;
    private String _displayName;
    private String _sourceOrderID;
    private String _alternativeReorderID;
    private String _templateID;
    private String _displayERXID;
    private String _coverage;
    private boolean _haikuCallInOnly;
    private boolean _orderable;
    private boolean _requiresPriorAuthorization;
    /**
     * The medication this alternative would replace. It is null until a caller sets it, because
     * the server-filled fields do not include it.
     */
    private OELoadableMed originalSelectionMed;

    public OELoadableMed getOriginalSelectionMed() {
        return originalSelectionMed;
    }

    public void setOriginalSelectionMed(OELoadableMed originalSelectionMed) {
        this.originalSelectionMed = originalSelectionMed;
    }

    /**
     * The coverage text of this alternative. It is not part of OELoadableMed, so callers need an
     * AltMed reference to read it.
     */
    public String getCoverage() {
        return _coverage;
    }

    @Override
    public boolean isPatientReported() {
        // Always false, because an alternative is offered for ordering and is never a
        // patient-reported medication.
        return false;
    }

    @Override
    public String getAlternativeReorderID() {
        return _alternativeReorderID;
    }

    @Override
    public String getDisplayERXID() {
        return _displayERXID;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String getMedDefinitionID() {
        return _medDefinitionID;
    }

    @Override
    public String getSourceOrderID() {
        return _sourceOrderID;
    }

    @Override
    public String getTemplateID() {
        return _templateID;
    }

    @Override
    public boolean isHaikuCallInOnly() {
        return _haikuCallInOnly;
    }

    @Override
    public boolean isOrderable() {
        return _orderable;
    }

    @Override
    public boolean requiresPriorAuthorization() {
        return _requiresPriorAuthorization;
    }
}
