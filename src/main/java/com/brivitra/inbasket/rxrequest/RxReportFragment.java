/*
 * Opens patient reports from an in-basket prescription request only after break-the-glass access.
 * An open method stores the request in reportParams and asks BtgManager for access, and showReport
 * later reads those params to pick the report screen. The error, dismissed and cleared callbacks
 * each unregister this listener and drop the pending params, and showReport also unregisters it.
 * reportParams is written to and read back from the instance state bundle, so a pending request
 * survives the fragment being recreated. Ordering reports skip the access step and are shown
 * directly.
 */
package com.brivitra.inbasket.rxrequest;

import android.os.Bundle;

import com.brivitra.clinical.orders.OrderingTypeReportFragment;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.activities.HaikuServerReportActivity;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.listener.BtgAccessListener;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.rxrequest.model.RXRPatientReportParams;

/**
 * Requests break-the-glass access and then displays either the HTML report or a patient report
 */
public class RxReportFragment extends InBasketHostFragment implements StringResources.ReportListener, BtgAccessListener
{
    /**
     * Key under which reportParams is kept in the saved state bundle.
     */
    private static final String PARAMS = "RXReportParams";
    /**
     * Report id that openPatientReport stores and that showReport checks to choose its embedded
     * ReportFragment branch.
     */
    private static final String MEDREC_ORGANIZER = "78505";
    /**
     * Pending request held between an open call and showReport; null when none is pending or after
     * a callback or the typed branch clears it.
     */
    private RXRPatientReportParams reportParams;


    @Override
    public void onBtgError(CommandError commandError)
    {
        // A failed request ends the pending report, so the listener is removed and the stored
        // params are dropped; the next open call starts over.
        BtgManager.unregister(this);
        reportParams = null;
    }

    @Override
    public void onBtgDismissed()
    {
        BtgManager.unregister(this);
        reportParams = null;
    }

    @Override
    public void closeReport()
    {
        // use the parent fragment's child fragment manager if there is a parent, otherwise the activity's
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        } else {
            getHostActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onBtgCleared()
    {
        BtgManager.unregister(this);
        reportParams = null;
    }

    @Override
    public void openPatientReport(Patient patient, String encounterCSN)
    {
        // Tags the request with MEDREC_ORGANIZER so showReport takes its ReportFragment branch;
        // the access request that follows is the same as for typed reports.
        reportParams = new RXRPatientReportParams(patient, encounterCSN, MEDREC_ORGANIZER);
        BtgManager.requestAccess(this, patient, encounterCSN, OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
    }


    @Override
    public void openPatientReportOfType(Patient patient, String encounterCSN, ReportType reportType)
    {
        // Stores the ReportType so showReport's switch can choose a title; only four types are
        // accepted there and any other throws.
        reportParams = new RXRPatientReportParams(patient, encounterCSN, reportType);
        BtgManager.requestAccess(this, patient, encounterCSN, OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
    }

    @Override
    public void openOrderingReport(String orderingContextOrganizerIEN, String ctsRoleIEN)
    {
        // display the HTML report for this client order
        Bundle clientOrderHTMLArgs = OrderingTypeReportFragment.createArguments(
                new OrderingTypeReportIdentifier(ctsRoleIEN, orderingContextOrganizerIEN, getEpicContext().getDepartment().getID(), "78506"),
                InbasketResourceIds.ORDERING_REPORT_TITLE);
        // No break-the-glass request is made for ordering reports; the arguments built above carry
        // the department ID from the current context, and the fragment is shown in place with its
        // class name as tag.
        invalidateTitles();
        showFragment(OrderingTypeReportFragment.class, clientOrderHTMLArgs, OrderingTypeReportFragment.class.getName());
    }

    @Override
    public void showReport()
    {
        // The listener is removed before either branch runs; reportParams must already be set by
        // an open method or a restore, or the next line throws NullPointerException.
        BtgManager.unregister(this);

        // Calling equals on the constant keeps a null report id from throwing; a matching id shows
        // an embedded ReportFragment in this host, and any other id opens a separate activity.
        if (MEDREC_ORGANIZER.equals(reportParams.getReportId()))
        {
            Bundle arguments = ReportFragment.createArguments(
                    GetReportHTMLIdentifier.forSpecificReportRequest(reportParams.getPatient().getID(), reportParams.getEncounterDAT(), "", getEpicSettings(), MEDREC_ORGANIZER, ReportType.InBasket),
                    InbasketResourceIds.MEDREC_REPORT_TITLE);

            showFragment(ReportFragment.class, arguments, ReportFragment.class.getName());
            invalidateTitles();
        }
        else
        {
            int titleResourceId;

            // Each supported type maps to its own title resource, e.g. Allergies gives
            // ALLERGIES_REPORT_TITLE; any other type throws, so callers of openPatientReportOfType
            // must pass one of these four.
            switch (reportParams.getType())
            {
                case Medications:
                    titleResourceId = InbasketResourceIds.MEDICATIONS_REPORT_TITLE;
                    break;
                case Allergies:
                    titleResourceId = InbasketResourceIds.ALLERGIES_REPORT_TITLE;
                    break;
                case MedicationsAndAllergies:
                    titleResourceId = InbasketResourceIds.MEDICATIONS_AND_ALLERGIES_REPORT_TITLE;
                    break;
                case TreatmentPlans:
                    titleResourceId = InbasketResourceIds.TREATMENT_PLANS_REPORT_TITLE;
                    break;
                default:
                    throw new UnsupportedOperationException("Shouldn't support any patient ID only report types for RXR other than 10-12");
            }

            // The formatted patient banner becomes the activity's title text, passed alongside the
            // title resource chosen above.
            String title = new PatientBannerFormatter(getContext()).format(PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT, reportParams.getPatient(), true, false).toString();
            GetReportHTMLIdentifier identifier = GetReportHTMLIdentifier.forReportTypeRequest(reportParams.getPatient().getID(), reportParams.getEncounterDAT(), "", getEpicSettings(), reportParams.getType());
            startActivity(HaikuServerReportActivity.createIntent(getHostActivity(), identifier, titleResourceId, title));
            // Cleared once the activity is started, so a later save or showReport does not reuse
            // this request.
            reportParams = null;
        }
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState)
    {
        super.onCreateSecure(savedInstanceState);

        // A null bundle means a fresh start, so reportParams stays null until an open method sets
        // it.
        if (savedInstanceState != null)
        {
            reportParams = (RXRPatientReportParams) savedInstanceState.getSerializable(PARAMS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore yields null rather than stale params.
        outState.putSerializable(PARAMS, reportParams);
    }
}
