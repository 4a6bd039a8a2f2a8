/*
 * Shows an ordering-type report: the identifier that createArguments stores in the arguments
 * selects the resource client and supplies the patient ID.
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.fragment.BaseReportFragment;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.resources.ResourceClient;

public class OrderingTypeReportFragment extends BaseReportFragment {
    private OrderingTypeReportIdentifier reportIdentifier;

    public static Bundle createArguments(OrderingTypeReportIdentifier reportIdentifier, int screenTitleResID) {
        Bundle bundle = BaseReportFragment.createBaseArguments(screenTitleResID);
        // This key must match the one read in createResourceClient.
        bundle.putSerializable("OrderingTypeReportIdentifier", reportIdentifier);
        return bundle;
    }

    @Override
    protected ResourceClient<ReportHTMLEntity> createResourceClient() {
        // Also caches the identifier that getPatientID reads, so that method depends on this one
        // having run first.
        this.reportIdentifier =
                (OrderingTypeReportIdentifier) getArguments().getSerializable("OrderingTypeReportIdentifier");

        return getHaikuApplication().getClientFor(this.reportIdentifier);
    }

    @Override
    public String getPatientID() {
        return this.reportIdentifier.EncounterIdentifier.PatientIdentifier.PatientID;
    }

    @Override
    public String getEncounterDAT() {
        return "";
    }
}
