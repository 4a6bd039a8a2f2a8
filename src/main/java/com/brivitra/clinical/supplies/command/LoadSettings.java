/*
 * Fetches supply capture settings for the current patient and encounter. load builds a Request
 * from the patient ID and encounter DAT and runs a Command. The reply fills a Response with
 * boolean flags, handling modes for barcodes and unauthorized matches, a caption and a list of
 * waste reasons. Through DisplayMessage the Response also carries success, message and title, so
 * callers can show a server message alongside the settings. The Request has the same shape as the
 * one used to load pick lists.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.solberen.PatientContext;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Provides the ability to interact with the server to get settings for
 * supply capture.
 */
public final class LoadSettings {

    /**
     * Loads supply capture settings for the specified patient.
     * @param callContext The call context.
     * @param connection The server connection.
     * @param patientContext The patient context.
     * @param responseDelegate The response delegate.
     */
    public static void load(CallContext callContext, Connection connection, PatientContext patientContext,
                            ResponseDelegate<? super Request, ? super Response> responseDelegate) {
        // Both the patient and the encounter must be set on the context, otherwise the chained
        // getters fail before the command is built.
        Request request = new Request(patientContext.getPatient().getID(), patientContext.getEncounter().getDAT());

        // The reply type is given as Response.class, and callers read the results only through the
        // delegate.
        new Command<>(connection, "Epic.Mobile.Supplies.LoadSettings", request, Response.class)
                .beginExecuteWithDelegate(callContext, responseDelegate);
    }

    /**
     * Response to a load settings request.
     */
    @TransportClass(name="Epic.Mobile.Supplies.LoadSettings.Response")
    public static final class Response implements DisplayMessage, Serializable {
        /**
         * The server sets this to report the outcome. Message and title come with it so it can be
         * shown through DisplayMessage.
         */
        private boolean _success;
        private String _message;
        private String _title;
        private boolean _allowOneTimeSupplyCreation;
        private boolean _displayWarningForZeroNumbers;
        private boolean _enableUniqueSupplyIdentifiers;
        private boolean _hideLatexIndicators;
        private boolean _hideSerialLotExpiration;
        private boolean _patientHasLatexAllergy;
        /**
         * The enum-typed fields stay null when the reply does not fill them, so callers must
         * handle null as well as each enum value.
         */
        private PromptMode _nonStandardBarcodeHandlingMethod;
        private ScanInterpretation _secondaryBarcodeHandlingMethod;
        private BarcodeWarningLevel _warnForExistingSupplies;
        private AuthorizationPriority _unauthorizedMatchesHandlingMethod;
        private String _uniqueSupplyIdentifierCaption;
        /**
         * Unlike the items getter in LoadPickLists, this list is returned exactly as stored and
         * may be null.
         */
        private ArrayList<GenericCategory> _reasonsSupplyWasWasted;

        @Override
        public String getMessage() {
            return _message;
        }

        public PromptMode getNonStandardBarcodeHandlingMethod() {
            return _nonStandardBarcodeHandlingMethod;
        }

        public ArrayList<GenericCategory> getReasonsSupplyWasWasted() {
            return _reasonsSupplyWasWasted;
        }

        public ScanInterpretation getSecondaryBarcodeHandlingMethod() {
            return _secondaryBarcodeHandlingMethod;
        }

        public boolean getSuccess() {
            return _success;
        }

        @Override
        public String getTitle() {
            return _title;
        }

        public AuthorizationPriority getUnauthorizedMatchesHandlingMethod() {
            return _unauthorizedMatchesHandlingMethod;
        }

        /**
         * The caption is returned as sent and is null when the reply leaves it out.
         */
        public String getUniqueSupplyIdentifierCaption() {
            return _uniqueSupplyIdentifierCaption;
        }

        public BarcodeWarningLevel getWarnForExistingSupplies() {
            return _warnForExistingSupplies;
        }

        /**
         * The getter name has no get or is prefix, so the annotation supplies the transport name
         * that pairs it with setAllowOneTimeSupplyCreation. The same pattern repeats for the other
         * boolean flags below.
         */
        @TransportField(transportName="AllowOneTimeSupplyCreation")
        public boolean allowOneTimeSupplyCreation() {
            return _allowOneTimeSupplyCreation;
        }

        public void setAllowOneTimeSupplyCreation(boolean allowOneTimeSupplyCreation) {
            _allowOneTimeSupplyCreation = allowOneTimeSupplyCreation;
        }

        @TransportField(transportName="DisplayWarningForZeroNumbers")
        public boolean displayWarningForZeroNumbers() {
            return _displayWarningForZeroNumbers;
        }

        public void setDisplayWarningForZeroNumbers(boolean displayWarningForZeroNumbers) {
            _displayWarningForZeroNumbers = displayWarningForZeroNumbers;
        }

        @TransportField(transportName="EnableUniqueSupplyIdentifiers")
        public boolean enableUniqueSupplyIdentifiers() {
            return _enableUniqueSupplyIdentifiers;
        }

        public void setEnableUniqueSupplyIdentifiers(boolean enableUniqueSupplyIdentifiers) {
            _enableUniqueSupplyIdentifiers = enableUniqueSupplyIdentifiers;
        }

        @TransportField(transportName="HideLatexIndicators")
        public boolean hideLatexIndicators() {
            return _hideLatexIndicators;
        }

        public void setHideLatexIndicators(boolean hideLatexIndicators) {
            _hideLatexIndicators = hideLatexIndicators;
        }

        /**
         * Here the getter adds a "should" prefix, so the transport name has to follow the setter's
         * name, HideSerialLotExpiration, not the method's name.
         */
        @TransportField(transportName="HideSerialLotExpiration")
        public boolean shouldHideSerialLotExpiration() {
            return _hideSerialLotExpiration;
        }

        public void setHideSerialLotExpiration(boolean hideSerialLotExpiration) {
            _hideSerialLotExpiration = hideSerialLotExpiration;
        }

        @TransportField(transportName="PatientHasLatexAllergy")
        public boolean patientHasLatexAllergy() {
            return _patientHasLatexAllergy;
        }

        public void setPatientHasLatexAllergy(boolean patientHasLatexAllergy) {
            _patientHasLatexAllergy = patientHasLatexAllergy;
        }

        public void setMessage(String message) {
            _message = message;
        }

        public void setNonStandardBarcodeHandlingMethod(PromptMode nonStandardBarcodeHandlingMethod) {
            _nonStandardBarcodeHandlingMethod = nonStandardBarcodeHandlingMethod;
        }

        /**
         * The list is stored as given, without a copy, so changes made through either reference
         * are shared.
         */
        public void setReasonsSupplyWasWasted(ArrayList<GenericCategory> reasonsSupplyWasWasted) {
            _reasonsSupplyWasWasted = reasonsSupplyWasWasted;
        }

        public void setSecondaryBarcodeHandlingMethod(ScanInterpretation secondaryBarcodeHandlingMethod) {
            _secondaryBarcodeHandlingMethod = secondaryBarcodeHandlingMethod;
        }

        public void setSuccess(boolean success) {
            _success = success;
        }

        public void setTitle(String title) {
            _title = title;
        }

        public void setUnauthorizedMatchesHandlingMethod(AuthorizationPriority unauthorizedMatchesHandlingMethod) {
            _unauthorizedMatchesHandlingMethod = unauthorizedMatchesHandlingMethod;
        }

        public void setUniqueSupplyIdentifierCaption(String uniqueSupplyIdentifierCaption) {
            _uniqueSupplyIdentifierCaption = uniqueSupplyIdentifierCaption;
        }

        public void setWarnForExistingSupplies(BarcodeWarningLevel warnForExistingSupplies) {
            _warnForExistingSupplies = warnForExistingSupplies;
        }
    }

    /**
     * Request for load settings.
     */
    @TransportClass(name="Epic.Mobile.Supplies.LoadSettings.Request")
    public static final class Request implements Serializable {
        /**
         * These hold the patient ID and encounter DAT, which load reads from the PatientContext.
         */
        private String _eptId;
        private String _eptDat;

        /**
         * The transport uses this constructor together with the setters. load uses the
         * two-argument constructor instead.
         */
        public Request() { }

        public Request(String patientId, String patientDat) {
            _eptId = patientId;
            _eptDat = patientDat;
        }

        public String getEptDat() {
            return _eptDat;
        }

        public String getEptId() {
            return _eptId;
        }

        public void setEptDat(String eptDat) {
            _eptDat = eptDat;
        }

        public void setEptId(String eptId) {
            _eptId = eptId;
        }
    }

}
