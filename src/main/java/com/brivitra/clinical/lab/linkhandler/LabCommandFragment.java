/*
 * Runs one lab link command as a headless worker fragment with no view. It sits in the parent's
 * child fragment manager under its class-name tag. The command and flowsheet ids come from its
 * arguments. On each resume it fetches the lab settings once if LabHelper has none cached, then
 * dispatches the command. The command either sends a defer-draw request, opens the take/put-back
 * flow, pushes a picker or print screen onto the parent container, or opens a flowsheet. Results
 * come back through the implemented listener callbacks, and every path ends in dismissSelf.
 * onPause detaches the worker, so it never outlives a pause.
 */
package com.brivitra.clinical.lab.linkhandler;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment;
import com.brivitra.clinical.flowsheets.FlowsheetFileTemplateFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.lab.services.DeferDraw$Request;
import com.brivitra.clinical.lab.services.DeferDraw$Response;
import com.brivitra.clinical.lab.services.GetSettings;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.model.CategoryList;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;

import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.alerts.core.TakePutBackFragment;
import app.alerts.core.TakePutBackLauncher;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import app.resource.ids.AppStrings;
import solberen.summary.PatientSummaryFragment;

import java.util.ArrayList;
import java.util.Map;

public class LabCommandFragment extends BaseFragment<Object, Object> implements SelectionListFragment.SelectionListener,
        PrintLabelFragment.PrintLabelCallback,
        TakePutBackFragment.Host, NavigationListener {
    private static final String ARG_LAB_COMMAND = "LabCommand";
    private static final String ARG_FLOWSHEET_FLT = "flt";
    private static final String ARG_FLOWSHEET_FLO = "flo";

    private String fltId;
    private String floId;
    private String labCommand;
    /**
     * Set only by the patientlabel and adddefer commands, which push a screen onto the parent
     * container that must be unwound when the work ends.
     */
    private boolean popOnDetach;
    private ProgressDialog progressDialog;

    /**
     * Missing URL keys become null arguments. A null or empty command leads dispatchCommand to
     * dismiss the worker at once.
     */
    public static <T extends Fragment> void showCommandFragment(T parentFragment, Map<String, String> urlParameters) {
        String command = urlParameters.get("command");
        String flt = urlParameters.get("fltID");
        String flo = urlParameters.get("floID");
        addFragmentIfMissing(parentFragment.getChildFragmentManager(), command, flt, flo);
    }

    private static void addFragmentIfMissing(FragmentManager manager, String command, String flt, String flo) {
        // Only one worker can exist per child fragment manager. A second link that arrives while
        // one is still pending is ignored.
        LabCommandFragment fragment = (LabCommandFragment) manager.findFragmentByTag(LabCommandFragment.class.getName());
        if (fragment == null) {
            fragment = LabCommandFragment.newInstance(command, flt, flo);
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // Added with a tag and no container view, so the fragment has no UI and is found again
            // only through this tag.
            fragmentTransaction.add(fragment, LabCommandFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    private void popBackStackIfNeeded() {
        if (popOnDetach) {
            // Only the two picker commands set popOnDetach, so the direct server commands leave the
            // parent's back stack untouched.
            getFragmentManager().popBackStack();
            popOnDetach = false;
        }
    }

    private void sendDeferDraw(String reasonCode, String reasonText) {
        // Every defer-draw request goes through here. adddefer passes the picked reason code and
        // title, and cleardefer passes "0" with an empty comment.
        showProgress(getString(AppStrings.loading));
        Command<DeferDraw$Request, DeferDraw$Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.DeferDraw"); //NON-NLS
        command.setRequestClass(DeferDraw$Request.class);
        command.setResponseClass(DeferDraw$Response.class);

        PatientHolderActivity activity = (RoverPatientActivity) getContext();
        Patient patient = activity.getPatient();
        Encounter encounter = activity.getEncounter();
        DeferDraw$Request request = command.getRequest();
        request.setUserID(getEpicSettings().getUserID());
        request.setPatientID(patient.getID());
        request.setPatientDAT(encounter.getDAT());
        request.setReason(reasonCode);
        request.setComment(reasonText);
        // Always Summary, from getWorkflowActivity.
        request.setWorkflowActivity(getWorkflowActivity());
        ServiceRequestTracker.forCommand(command).track("LabDeferDrawRequest");

        command.beginExecute(this, new ServiceCallback<DeferDraw$Request, DeferDraw$Response, LabCommandFragment>() {
            @Override
            public void didFinish(LabCommandFragment instance, Command<DeferDraw$Request, DeferDraw$Response> command) {
                // The callback works on the instance it is handed. It unwinds the pushed picker
                // first, then clears progress, then reports the result or error, then removes the
                // worker.
                instance.popBackStackIfNeeded();
                instance.hideProgressDialog();
                if (!command.hasError()) {
                    DeferDraw$Response response = command.getResponse();
                    instance.showDeferDrawResult(response);
                } else {
                    CommandError error = command.getError();
                    LabDialogs.showSimpleMessage(error.getMessage(), error.getTitle(), getContext());
                }
                // A reason code of "0", which is what cleardefer sends, also refreshes the parent
                // summary so the cleared deferral shows up.
                if (TextUtils.equals(command.getRequest().getReason(), "0")) {            //NON-NLS
                    instance.notifyParentDone();
                }
                instance.dismissSelf();
            }
        });
    }

    private void dispatchCommand() {
        if (!TextUtils.isEmpty(labCommand)) {
            // take and putback do not dismiss here. Their outcome arrives later through
            // onTakeResult, onDeferred or onCancelled. patientlabel and adddefer likewise wait for
            // user input on the pushed screen.
            switch (labCommand) {
                case "putback": //NON-NLS
                    sendTakeOrPutBack(false);
                    break;
                case "patientlabel": //NON-NLS
                    popOnDetach = true;
                    showPatientLabelPicker(); // End result comes from user input
                    break;
                case "adddefer": //NON-NLS
                    popOnDetach = true;
                    showDeferReasonPicker(LabHelper.getSettings(this).getDeferDrawReasons());
                    break;
                case "take": //NON-NLS
                    sendTakeOrPutBack(true);
                    break;
                case "cleardefer": //NON-NLS
                    sendDeferDraw("0", "");
                    break;
                case "flowsheet": //NON-NLS
                    // Both ids must be present. With or without a flowsheet push, control
                    // continues into default, so the worker removes itself straight after.
                    if (!TextUtils.isEmpty(fltId) && !TextUtils.isEmpty(floId)) {
                        openFlowsheet(fltId, floId);
                    }
                default:
                    dismissSelf();
                    break;
            }
        } else {
            dismissSelf();
        }
    }

    private void showDeferDrawResult(DeferDraw$Response response) {
        LabDialogs.showMessage(response, getString(AppStrings.defer_draw), getContext());
    }

    private void handleSettingsResponse(GetSettings.Response response) {
        // A response-level error is shown as a toast with the server's text. Transport errors
        // never reach here, because requestSettings dismisses on those without a message.
        if (response.getError() == null) {
            // Caching the settings lets later workers skip requestSettings in onResume.
            LabHelper.setSettings(this, response.getSettings());
            dispatchCommand();
        } else {
            Toast.makeText(getActivity(), response.getError(), Toast.LENGTH_LONG).show();
            dismissSelf();
        }
    }

    private void showDeferReasonPicker(CategoryList categoryList) {
        // Picks go to onItemSelected, because this fragment is passed as the result target.
        Bundle args = SelectionListFragment.createArguments(
                categoryList, getString(AppStrings.defer_draw), "", true, true, false);
        ((FragmentContainer) getParentFragment())
                .pushFragmentForResult(SelectionListFragment.class, args, this,
                        0, SelectionListFragment.class.getName(), false, true);
    }

    private void showPatientLabelPicker() {
        ((FragmentContainer) getParentFragment())
                .pushFragmentForResult(PrintLabelFragment.class, null, this,
                        0, PrintLabelFragment.class.getName(), false, true);
    }

    /**
     * Display the flowsheet associated with this workflow
     */
    private void openFlowsheet(String flt, String flo) {
        // The flowsheet is limited to a single column, the one named by floID.
        ArrayList<String> colIds = new ArrayList<>();
        colIds.add(flo);
        FltIdentifier fltInfo = new FltIdentifier(flt, colIds);
        FlowsheetsSession readOnlyFlowsheetSession = new FlowsheetsSession();
        Bundle args = FlowsheetsTemplateHostFragment.newColumnArgsWithSession(fltInfo, true, false, readOnlyFlowsheetSession);
        ((FragmentContainer) getParentFragment())
                .pushFragment(FlowsheetFileTemplateFragment.class, args, FlowsheetFileTemplateFragment.class.getName(), false);
    }

    private void requestSettings() {
        showProgress(getString(AppStrings.loading));
        Command<GetSettings.Request, GetSettings.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.GetSettings"); //NON-NLS
        command.setRequestClass(GetSettings.Request.class);
        command.setResponseClass(GetSettings.Response.class);
        GetSettings.Request request = command.getRequest();
        request.setSettings(true);
        request.setUserSettings(true);
        // The device identifier comes from LabHelper for the current context.
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));

        request.setWorkflowActivity(getWorkflowActivity());
        ServiceRequestTracker.forCommand(command).track("LabGetSettingsRequest");
        command.beginExecute(this, new ServiceCallback<GetSettings.Request, GetSettings.Response, LabCommandFragment>() {
            @Override
            public void didFinish(LabCommandFragment instance, Command<GetSettings.Request, GetSettings.Response> command) {
                instance.hideProgressDialog();
                if (!command.hasError()) {
                    instance.handleSettingsResponse(command.getResponse());
                } else {
                    // A failed command removes the worker without running the lab command and
                    // without showing any message.
                    instance.dismissSelf();
                }
            }
        });
    }

    private static LabCommandFragment newInstance(String command, String flt, String flo) {
        // Keeping the values in the fragment arguments means they survive a fragment recreation,
        // and onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_LAB_COMMAND, command);
        args.putString(ARG_FLOWSHEET_FLT, flt);
        args.putString(ARG_FLOWSHEET_FLO, flo);
        LabCommandFragment fragment = new LabCommandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setResponsibility(LabProperties.Responsibility assignment) {
    }

    private void notifyParentDone() {
        // The parent must be a PatientSummaryFragment, or this cast throws a ClassCastException.
        PatientSummaryFragment parent = (PatientSummaryFragment) getParentFragment();
        parent.refreshSummary();
    }

    private void dismissSelf() {
        // Removal goes by tag through the static remove, so calling it again after the worker is
        // gone does nothing.
        remove(getFragmentManager());
    }

    private void showProgress(String msg) {
        // One dialog is reused across requests. It is made non-cancelable so the user cannot
        // dismiss it while a request is in flight.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void sendTakeOrPutBack(boolean taking) {
        showProgress(getString(AppStrings.loading));
        PatientHolderActivity activity = (RoverPatientActivity) getContext();
        Patient patient = activity.getPatient();
        Encounter encounter = activity.getEncounter();
        // The progress dialog stays up until onTakeResult hides it.
        TakePutBackLauncher.showTakePutBackFor(this, taking, false,
                patient.getID(), encounter.getDAT());
    }


    /**
     * Called from onPause. It unwinds any pushed picker and then commits a transaction that
     * applies s and n to this fragment.
     */
    private void detachWorkerFragment() {
        popBackStackIfNeeded();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.detach(this);
        transaction.commit();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private static void remove(FragmentManager manager) {
        LabCommandFragment fragment = (LabCommandFragment) manager.findFragmentByTag(LabCommandFragment.class.getName());
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onItemSelected(SelectionListFragment.SelectionItem item, SelectionListFragment.SelectionType type) {
        // An empty reason value is replaced with "99" before sending. Any other picked value is
        // sent unchanged as the reason code, with the item title as the comment.
        if (item != null && TextUtils.equals(item.getValue(), "")) {
            item.setValue("99");
        }
        sendDeferDraw(item.getValue(), item.getTitle());
    }

    @Override
    public void onBackRequested() {
        // Backing out of the picker ends the worker the same way as a print or a cancel: unwind
        // the pushed screen, then remove the worker.
        popBackStackIfNeeded();
        dismissSelf();
    }

    @Override
    public void onPrintFinished() {
        popBackStackIfNeeded();
        dismissSelf();
    }

    @Override
    public WorkflowActivity getWorkflowActivity() {
        // Tags every request from this worker. PrintLabelFragment also reads it through its
        // callback.
        return WorkflowActivity.Summary;
    }

    @Override
    public void onDeferred() {
        // A deferral from the take/put-back flow ends exactly like a completed take, including the
        // summary refresh.
        onTakeResult(false);
    }

    @Override
    public void onCancelled() {
        popBackStackIfNeeded();
        dismissSelf();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments exist only when the fragment was built through newInstance, so any other
        // construction fails right here.
        if (bundle == null) {
            throw new IllegalStateException("Bundle args cannot be null for " + LabCommandFragment.class.getName());
        }
        labCommand = bundle.getString(ARG_LAB_COMMAND);
        fltId = bundle.getString(ARG_FLOWSHEET_FLT);
        floId = bundle.getString(ARG_FLOWSHEET_FLO);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the progress dialog so it does not remain on screen after the worker leaves.
        hideProgressDialog();
    }

    @Override
    public void onNavigationChange(NavigationEvent event) {
        // Do nothing
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        switch (event.getEntry().getKind()) {
            case DeepLink:
                // While the worker exists, deep-link navigation is cancelled with a toast. Every
                // other target type returns false.
                event.cancel(getActivity());
                Toast.makeText(getActivity().getBaseContext(), AppStrings.navigation_blocked, Toast.LENGTH_LONG).show();

                return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        detachWorkerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without cached settings the command waits for the settings response. With them, it runs
        // right away.
        if (LabHelper.getSettings(this) == null) {
            requestSettings();
        } else {
            dispatchCommand();
        }

    }

    @Override
    public void onTakeResult(boolean fromClaim) {
        // fromClaim is not used. Every take result dismisses the take/put-back UI, refreshes the
        // parent summary and removes the worker.
        hideProgressDialog();
        TakePutBackLauncher.dismissTakePutBack(this);
        notifyParentDone();
        dismissSelf();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view keeps this fragment headless.
        return null;
    }
}
