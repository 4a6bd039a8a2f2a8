/*
 * Epic.Mobile.OrderEntry.LoadOrderEdit: loads one order of a session for editing. The reply names
 * the session and node, any fatal error or other pending order, the advisories met, the diagnoses
 * the load added, the indications, the medication's titles, coverage and sigs.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.GetBPAs$Response;
import com.brivitra.clinical.orders.model.DAWDisplayItem;
import com.brivitra.clinical.orders.model.DiagnosisAssociationInfo;
import com.brivitra.clinical.orders.model.IndicationsDisplayItem;
import com.brivitra.clinical.orders.model.PatientReportedSigInformation;

import java.io.Serializable;

public final class LoadOrderEdit {
    private LoadOrderEdit() {
    }

    /**
     * Filled through setters in any order; a field that is never set stays null, or false for the
     * boolean.
     */
    public static final class Request implements Serializable {
        private String _patientID;
        private String _orderSession;
        private String _patientContact;
        private boolean _usePatientReportedSig;
        private String _node;
        private String _orderDefinitionID;
        private String _reorderID;
        private String _alternativeReorderID;
        private String _templateID;
        private String _alternativeLoggingInfo;

        public void setPatientID(String patientID) {
            _patientID = patientID;
        }

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setPatientContact(String patientContact) {
            _patientContact = patientContact;
        }

        /**
         * This flag has a getter as well as a setter, so callers can read back which sig mode the
         * request asked for.
         */
        public boolean getUsePatientReportedSig() {
            return _usePatientReportedSig;
        }

        public void setUsePatientReportedSig(boolean usePatientReportedSig) {
            _usePatientReportedSig = usePatientReportedSig;
        }

        public void setNode(String node) {
            _node = node;
        }

        public void setOrderDefinitionID(String orderDefinitionID) {
            _orderDefinitionID = orderDefinitionID;
        }

        public void setReorderID(String reorderID) {
            _reorderID = reorderID;
        }

        public void setAlternativeReorderID(String alternativeReorderID) {
            _alternativeReorderID = alternativeReorderID;
        }

        public void setTemplateID(String templateID) {
            _templateID = templateID;
        }

        public String getAlternativeLoggingInfo() {
            return _alternativeLoggingInfo;
        }
    }

    /**
     * Every field is private and has only a getter, so the reply is read-only to callers; no
     * method here changes it.
     */
    public static final class Response implements Serializable {
        private String _orderSession;
        private String _node;
        private String _fatalError;
        private boolean _otherPending;
        private GetBPAs$Response _BPAInfo;
        private BestPracticeAdvisory[] _alerts;
        private DiagnosisAssociationInfo _addedDiagnosisAssociationInfo;
        private FileDx.Response _dxFileInfo;
        private IndicationsDisplayItem _indications;
        private DAWDisplayItem _DAWDisplayItem;
        private String _DAWToggleOnName;
        private String _DAWToggleOffName;
        private String _brandCoverageInfo;
        private String _genericCoverageInfo;
        private String _patientInstructions;
        private boolean _suppressSig;
        private PatientReportedSigInformation _patientReportedSigInformation;

        public String getOrderSession() {
            return _orderSession;
        }

        public String getNode() {
            return _node;
        }

        /**
         * Returns null when the reply carries no fatal error.
         */
        public String getFatalError() {
            return _fatalError;
        }

        /**
         * False unless the reply sets it.
         */
        public boolean getOtherPending() {
            return _otherPending;
        }

        /**
         * Returns the nested advisory reply as received, or null; getAlerts reads a separate array
         * and is not derived from it.
         */
        public GetBPAs$Response getBPAInfo() {
            return _BPAInfo;
        }

        /**
         * May be null; among the getters of this reply, only getDAWDisplayItem substitutes a
         * default.
         */
        public BestPracticeAdvisory[] getAlerts() {
            return _alerts;
        }

        public DiagnosisAssociationInfo getAddedDiagnosisAssociationInfo() {
            return _addedDiagnosisAssociationInfo;
        }

        /**
         * Uses FileDx's reply type, the same type that SaveDxFromIndications carries, for the
         * diagnosis filing state.
         */
        public FileDx.Response getDxFileInfo() {
            return _dxFileInfo;
        }

        public IndicationsDisplayItem getIndications() {
            return _indications;
        }

        public DAWDisplayItem getDAWDisplayItem() {
            // A missing item becomes a new default DAWDisplayItem on each call, so callers never
            // get null, but changes made to that returned object are lost because the field stays
            // null.
            return _DAWDisplayItem != null ? _DAWDisplayItem : new DAWDisplayItem();
        }

        /**
         * The two toggle names are separate strings, and each is null when absent; nothing here
         * checks that they arrive together.
         */
        public String getDAWToggleOnName() {
            return _DAWToggleOnName;
        }

        public String getDAWToggleOffName() {
            return _DAWToggleOffName;
        }

        public String getBrandCoverageInfo() {
            return _brandCoverageInfo;
        }

        public String getGenericCoverageInfo() {
            return _genericCoverageInfo;
        }

        /**
         * OrderComposerFragment uses this as the starting text of its instructions field.
         */
        public String getPatientInstructions() {
            return _patientInstructions;
        }

        /**
         * False unless the reply sets it.
         */
        public boolean getSuppressSig() {
            return _suppressSig;
        }

        /**
         * Null when the reply carries no patient-reported sig.
         */
        public PatientReportedSigInformation getPatientReportedSigInformation() {
            return _patientReportedSigInformation;
        }
    }
}
