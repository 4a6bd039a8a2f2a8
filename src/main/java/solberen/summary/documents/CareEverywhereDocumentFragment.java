/*
 * Shows a Care Everywhere document as a report: the identifier that createArgs stores selects the
 * resource client and names the patient.
 */
package solberen.summary.documents;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.fragment.BaseReportFragment;
import com.brivitra.haiku.resources.solberen.reports.CareEverywhereReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.resources.ResourceClient;

/**
 * Everything it shows comes from the identifier in its arguments, so it must be built with
 * createArgs.
 */
public class CareEverywhereDocumentFragment extends BaseReportFragment {
    private static final String IDENTIFIER_KEY = "CareEverywhereReportIdentifier";

    public static Bundle createArgs(CareEverywhereReportIdentifier identifier, int titleResID) {
        // Starts from the base report arguments, which carry the title, and adds the identifier
        // beside them.
        Bundle bundle = BaseReportFragment.createBaseArguments(titleResID);
        bundle.putSerializable(IDENTIFIER_KEY, identifier);
        return bundle;
    }

    private CareEverywhereReportIdentifier getIdentifier() {
        return (CareEverywhereReportIdentifier) getArguments().getSerializable(IDENTIFIER_KEY);
    }

    @Override
    protected ResourceClient<ReportHTMLEntity> createResourceClient() {
        // The application picks the resource client that matches this identifier, and that client
        // supplies the report's HTML.
        return getHaikuApplication().getClientFor(getIdentifier());
    }

    @Override
    public String getPatientID() {
        // The patient comes from the identifier, not from the host activity.
        return getIdentifier().PatientIdentifier.PatientID;
    }

    @Override
    public String getEncounterDAT() {
        return "";
    }
}
