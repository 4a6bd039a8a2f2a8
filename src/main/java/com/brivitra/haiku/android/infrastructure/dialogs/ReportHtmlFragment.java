/*
 * Shows one server-rendered patient report (GetReportHTMLIdentifier: patient, encounter, report
 * type or report ID), loaded through the report's resource client, under the title createArgs
 * names.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.fragment.BaseReportFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.resources.ResourceClient;

/**
 * Shows one server-rendered report chosen by a GetReportHTMLIdentifier. The static builders store
 * the identifier in the same bundle where createBaseArguments keeps the title. BaseReportFragment
 * calls createResourceClient from its onCreate, which reads the identifier back into
 * reportIdentifier and asks the application for the matching client. The patient and encounter
 * getters read that field, so they give meaningful values only after onCreate has run.
 */
public class ReportHtmlFragment extends BaseReportFragment {
    private static final String ARG_IDENTIFIER = "ReportHtmlFragment.identifier";

    private GetReportHTMLIdentifier reportIdentifier;

    public static Bundle createArgs(GetReportHTMLIdentifier identifier, int screenTitleResID) {
        Bundle bundle = createBaseArguments(screenTitleResID);
        bundle.putSerializable(ARG_IDENTIFIER, identifier);
        return bundle;
    }

    public static Bundle createArguments(GetReportHTMLIdentifier identifier, int screenTitleResID) {
        return createArgs(identifier, screenTitleResID);
    }

    /**
     * A title of 0 means the base onCreate sets no screen title, because it skips any title equal
     * to 0.
     */
    public static Bundle createArguments(GetReportHTMLIdentifier identifier) {
        return createArgs(identifier, 0);
    }

    public static Bundle toArguments(GetReportHTMLIdentifier identifier) {
        return createArgs(identifier, 0);
    }

    @Override
    protected ResourceClient<ReportHTMLEntity> createResourceClient() {
        // This is the only place reportIdentifier is assigned. requireArguments throws when the
        // fragment was created without arguments.
        reportIdentifier = (GetReportHTMLIdentifier) requireArguments().getSerializable(ARG_IDENTIFIER);
        return getHaikuApplication().getClientFor(reportIdentifier);
    }

    @Override
    public String getPatientID() {
        return reportIdentifier.EncounterIdentifier.PatientIdentifier.PatientID;
    }

    @Override
    public String getEncounterDAT() {
        return reportIdentifier.EncounterIdentifier.EncounterDAT;
    }
}
