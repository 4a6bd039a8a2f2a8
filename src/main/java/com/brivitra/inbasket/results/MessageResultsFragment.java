/*
 * One resulted order of a results message: the order's result report for the message's patient,
 * under the order's name.
 */
package com.brivitra.inbasket.results;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.fragment.BaseReportFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.switchboard.resources.ResourceClient;

/**
 * Shows the result report of one resulted order. createResultsArguments packs the order ID,
 * message ID, membership, title and patient into the base report arguments. When the base fragment
 * asks for a report client, createResourceClient sets the screen title and requests the
 * Result-type report HTML for the order. The patient's ID and encounter DAT come from the
 * serialized patient read back through getPatient.
 */
public class MessageResultsFragment extends BaseReportFragment {
    private static final String ARG_ORDER_ID = "MessageResultsFragment.orderId";
    private static final String ARG_MESSAGE_ID = "MessageResultsFragment.messageId";
    private static final String ARG_MEMBERSHIP = "MessageResultsFragment.membership";
    private static final String ARG_TITLE = "MessageResultsFragment.title";
    private static final String ARG_PATIENT = "MessageResultsFragment.patient";

    /**
     * The patient is stored as a Serializable, so getPatient must cast it back to Patient.
     */
    public static Bundle createResultsArguments(String orderId, String messageId, String membership, String title, Patient patient) {
        Bundle bundle = createBaseArguments(0);
        bundle.putString(ARG_ORDER_ID, orderId);
        bundle.putString(ARG_MESSAGE_ID, messageId);
        bundle.putString(ARG_MEMBERSHIP, membership);
        bundle.putString(ARG_TITLE, title);
        bundle.putSerializable(ARG_PATIENT, patient);
        return bundle;
    }

    /**
     * Returns the arguments bundle, not a fragment, and is the same as createResultsArguments.
     */
    public static Bundle newInstance(String orderId, String messageId, String membership, String title, Patient patient) {
        return createResultsArguments(orderId, messageId, membership, title, patient);
    }

    /**
     * requireArguments throws when the fragment has no arguments. A bundle without the patient
     * entry gives null here.
     */
    private Patient getPatient() {
        return (Patient) requireArguments().getSerializable(ARG_PATIENT);
    }

    @Override
    protected ResourceClient<ReportHTMLEntity> createResourceClient() {
        // The title is applied when the report client is created, and it comes from the title
        // argument.
        setTitle(requireArguments().getString(ARG_TITLE));
        // The order ID argument picks which result report is loaded. The patient and encounter
        // come from the overrides below.
        return getHaikuApplication().getClientFor(GetReportHTMLIdentifier.forReportTypeRequest(getPatientID(), getEncounterDAT(),
                requireArguments().getString(ARG_ORDER_ID), getEpicSettings(), ReportType.Result));
    }

    @Override
    public String getPatientID() {
        // With no patient stored, the report request gets a null ID instead of throwing.
        // getEncounterDAT below does the same for the encounter.
        return getPatient() != null ? getPatient().getID() : null;
    }

    @Override
    public String getEncounterDAT() {
        return getPatient() != null ? getPatient().getDAT() : null;
    }
}
