/*
 * Barcode validation check for one specimen. startCheck reads the scan requirement. None and
 * RequiredWithID finish at once through notifyAlertResult(None), while Required shows a
 * SpecimenContainerAlert in an alert session. Scanned barcodes become ResolveBarcode requests.
 * handleResponse either queues an error alert, or on a match gives the host the container ID,
 * stores the barcode on the primary alert and calls scanOverride. notifyAlertResult always
 * forwards the result and reason to the host before it cancels or completes.
 */
package alerts;

import app.lab.specimen.collection.R;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.services.ResolveBarcode;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.List;
import java.util.Objects;

/**
 * Validates the specimen using the provided scan requirement. Alerts the user
 * if the scan does not occur if one is needed, or if the specimen cannot be
 * found using the provided barcode or identifier.
 */
public final class SpecimenScanFragment<Host extends BaseFragment<Object, Object> & ContainerScanListener & ResultCallback>
    extends BarcodeValidationFragment<Host>
    implements AlertResultCallback {
    //region Properties
    private final LabSpecimen specimen;
    //endregion

    public SpecimenScanFragment(
        WorkflowActivity workflowActivity,
        ScanRequirement scanRequirement,
        LabSpecimen specimen,
        List<? extends CategoryValue> overrideReasons,
        String eptID,
        String eptDAT,
        String taskID) {
        // Everything except the specimen is held by the parent and read back through its getters.
        super(workflowActivity, scanRequirement, overrideReasons, eptID, eptDAT, taskID);
        this.specimen = specimen;
    }

    //region Helper methods
    private void showSpecimenScanAlert(final LabSpecimen specimen) {
        // Wraps the parent's override reasons in a CategoryList, the type the alert constructor
        // takes.
        CategoryList overrideReasons = new CategoryList();
        overrideReasons.setList(this.getOverrideReasons());

        // The session receives this fragment and the parent's barcode validation.
        AlertManager alertManager = new AlertManager(getHaikuActivity(), this, getBarcodeValidation());
        // The host also satisfies ResultCallback through the type bound, so it can be registered
        // as the second listener.
        alertManager.setListener(getFragmentHost());

        alertManager.enqueueAlert(new SpecimenContainerAlert(getHaikuActivity(), specimen, overrideReasons));
        // handleResponse looks this session up and returns early when none is set.
        setAlertSession(alertManager);
    }
    //endregion

    //region Workflow overrides

    @Override
    public void startCheck() {
        // A requirement not listed in the switch leaves the check without completing or
        // cancelling.
        switch (getScanRequirement()) {
            case None:
                notifyAlertResult(AlertResult.None, null, null);
                break;

            case Required:
                showSpecimenScanAlert(specimen);
                break;

            case RequiredWithID:
                notifyAlertResult(AlertResult.None, null, null);
                break;

            default:
                break;
        }
    }
    //endregion

    //region BarcodeValidationFragment overrides

    @Override
    public ResolveBarcode.Request buildRequest(final String barcode) {

        // Combines the parent's patient and task values with the scanned barcode; the three flags
        // are fixed as true, false, false.
        return ResolveBarcode.createRequest(getEptId(), getEptDat(),
                                            barcode,
                                            true,
                                            false,
                                            false,
                                            getWorkflowActivity(),
                                            getTaskId());
    }

    @Override
    public void handleResponse(
        final ResolveBarcode.Request request,
        final ResolveBarcode.Response response) {

        AlertManager alertManager = getAlertSession();

        // No session means the Required alert was never shown, so the response is dropped.
        if (alertManager == null) {
            // do nothing
            return;
        }

        // Checks run in order: error message, then a missing specimen ID, then a match. For
        // example, an empty error and an empty ID queue the not-a-specimen alert.
        if (response.getSpecimenErrorMessage() != null && response.getSpecimenErrorMessage().length() > 0) {
            // there was an error of some sort associated with the specimen
            alertManager.enqueueAlert(
                new TitledAlert(
                    getHaikuActivity(),
                    response.getSpecimenErrorMessage(),
                    getString(R.string.error_title)));
        } else if (response.getSpecimenID() == null || response.getSpecimenID().length() <= 0) {
            // the barcode does not resolve to a specimen
            alertManager.enqueueAlert(
                new TitledAlert(
                    getHaikuActivity(),
                    getString(R.string.barcode_is_not_a_specimen),
                    getString(R.string.error_title)));
        } else if (response.getSpecimenID().equals(specimen.getID())) {
            // the scanned specimen matches the specimen in context
            getFragmentHost().onContainerScanned(Objects.requireNonNull(response.getContainerID()));
            // The match is an exact comparison of the resolved ID. requireNonNull throws if a
            // matching response has no container ID. The barcode is stored before scanOverride
            // runs.
            alertManager.hasCascading().getModel().setBarcode(request.getBarcode());
            alertManager.scanOverride();
        } else {
            // Any other resolved specimen queues a mismatch error.
            alertManager.enqueueAlert(
                new TitledAlert(
                    getHaikuActivity(),
                    getString(R.string.specimen_does_not_match),
                    getString(R.string.error_title)));
        }
    }
    //endregion

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel triggeringAlert,
                                  List<AlertModel> alertModels) {
        // Propagate the result to the host first
        getFragmentHost().onAlertResult(alertResult, (triggeringAlert != null) ? triggeringAlert.getReason() : null);

        // ScanOverride, Override, None, any other result and null all complete; only Cancel
        // cancels.
        if (alertResult != null) {
            switch (alertResult) {
                case ScanOverride:
                    complete();
                    return;
                case Override:
                    complete();
                    return;

                case Cancel:
                    cancel();
                    return;
                case None:
                    complete();
                    return;

                default:
                    break;
            }
        }
        complete();
    }

    //region cleanup

    @Override
    public void clearCache() { }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
