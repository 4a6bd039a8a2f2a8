/*
 * Runs the signing of one order session as a fixed chain of steps: pharmacy association, best
 * practice advisories, diagnosis association, interaction alerts, provider selection, order
 * validation, authentication and the final sign or file command. Each start method marks its row
 * in the progress view as current and records currentStep. It then either sends a server command,
 * whose response arrives in the matching @ServiceName handler, or shows a child fragment or
 * activity, whose callback starts the next step. A failed step shows a banner whose retry button
 * reruns a step through retryStep. Step position, chosen providers and authentication data are
 * saved in the instance state and read back in onCreate. onResume then either starts the first
 * applicable step or redraws the saved one, and acts on flags left by onActivityResult. Every
 * outcome, whether closing the workflow or reporting signed call-in orders, goes to the parent
 * fragment, which must implement SigningHost.
 */
package com.brivitra.clinical.orders.signing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.DialogResult;

import com.brivitra.authentication.AuthenticationResult;
import com.brivitra.authentication.fragment.AuthenticationFragment;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisoryModel;
import com.brivitra.clinical.bpa.services.BpaSource;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.OrdersActivity;
import com.brivitra.clinical.orders.OrdersColorIds;
import com.brivitra.clinical.orders.SignDxAssocFragment;
import com.brivitra.clinical.orders.alert.BPAActivity;
import com.brivitra.clinical.orders.command.GetBPAs;
import com.brivitra.clinical.orders.command.GetInteractions;
import com.brivitra.clinical.orders.command.GetSignInfo;
import com.brivitra.clinical.orders.command.LoadPharmacies;
import com.brivitra.clinical.orders.command.LoadProviders;
import com.brivitra.clinical.orders.command.LoadProvidersAndSupervisionTypes;
import com.brivitra.clinical.orders.command.SavePharmacies;
import com.brivitra.clinical.orders.command.SaveProviders;
import com.brivitra.clinical.orders.command.SignOrders;
import com.brivitra.clinical.orders.command.ValidateOrders;
import com.brivitra.clinical.orders.dxassoc.DxAssociationFragment;
import com.brivitra.clinical.orders.model.IMutableOrderSession;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.clinical.orders.model.PharmacyType;
import com.brivitra.clinical.orders.model.ProviderSelectionInfo;
import com.brivitra.clinical.orders.pharmacy.PharmacyCallbacks;
import com.brivitra.clinical.orders.pharmacy.PharmacyListFragment;
import com.brivitra.clinical.orders.pharmacy.PharmacySearchFragment;
import com.brivitra.clinical.orders.pharmacy.PharmacySelectionFragment;
import com.brivitra.clinical.orders.providerselection.ProviderSelectionCallbacks;
import com.brivitra.clinical.orders.providerselection.ProviderSelectionFragment;
import com.brivitra.clinical.orders.providerselection.ProviderSelectionInfoFragment;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ResultRegistry;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.ErrorBanner;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.ProviderRecord;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.model.orderentry.ErrorMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment displayed while an order session is being signed.
 */
public final class OrderSigningFragment extends FragmentContainer
    implements BackPressHandler, SigningCallbacks, ProviderSelectionCallbacks, PharmacyCallbacks, ProviderSelectionFragment.Callbacks, DxAssociationFragment.DxAssociationCallbacks, PatientContext, AuthenticationFragment.AuthenticationCallbacks, PharmacySearchFragment.Callbacks, AlertDialogFragment2.ResultListener
{

    // Used to track which step of signing we've made it to
    private enum SignStep
    {
        /**
         * Ordinals matter. currentStep is saved as its ordinal and read back with values()[i], and
         * advanceTo ticks every step whose ordinal lies between 1 and the target's. Reordering or
         * inserting constants therefore changes both restored state and which rows get ticked.
         */
        PharmacyAssociation(OrderViewIds.pharmacy_association_row, OrderStrings.pharmacy_association_step), // technically the first step, but skipped if unneeded
        BestPracticeAdvisories(OrderViewIds.best_practice_advisories_row, OrderStrings.best_practice_advisories_step),
        DiagnosisAssociation(OrderViewIds.diagnosis_association_row, OrderStrings.diagnosis_association_step),
        InteractionAlerts(OrderViewIds.interaction_alerts_row, OrderStrings.interaction_alerts_step),
        ProviderSelection(OrderViewIds.provider_selection_row, OrderStrings.provider_selection_step),
        OrderValidation(OrderViewIds.order_validation_row, OrderStrings.order_validation_step),
        Authentication(OrderViewIds.authentication_row, OrderStrings.authentication_step), // may be skipped
        SignOrder(OrderViewIds.sign_order_row, OrderStrings.sign_order_step)
        ;

        /**
         * Row view ID inside the progress container. A value of 0 makes markStepDone,
         * markStepCurrent and hideStep return without touching any view.
         */
        private final int _layoutID;
        private final int _titleID;
        SignStep(int layoutID, int titleID)
        {
            _layoutID = layoutID;
            _titleID = titleID;
        }

        public int getRowID()
        {
            return _layoutID;
        }

        public int getTitleID()
        {
            return _titleID;
        }

    }

    //region Setup & Arguments

    private SigningHost host;
    /**
     * Created in onViewCreated and set to null in onDestroyView, so every start method that
     * touches it expects the view to exist.
     */
    private ProgressIndicator progressIndicator;
    /**
     * Looked up lazily by showStepError the first time a step fails, and filled with one error
     * banner at child index 0. Null means the current view has no banner yet. It is cleared in
     * onDestroyView so a recreated view builds its own banner.
     */
    private ViewGroup errorContainer;
    /**
     * Replaced only when provider selection passes a non-null category. startValidateOrders sends
     * its value only when it is non-null.
     */
    private GenericCategory supervisionType;

    /**
     * Set from each ValidateOrders response as the inverse of getSuppressRevalidation. It decides
     * whether the Authentication step runs or is ticked and skipped before signing.
     */
    private boolean needsAuthentication;
    /**
     * Taken from the ValidateOrders response and passed unchanged to the authentication fragment.
     */
    private int[] authenticationContexts;

    /**
     * Key of the alert group handed to the BPA activity. It is set in showBpaActivity, used and
     * then set to null in onActivityResult, and kept in the saved state so the stored BPAs can
     * still be removed after the fragment is recreated.
     */
    private String bpaBlobKey;

    /**
     * Request code for the BPA activity, matched in onActivityResult.
     */
    static final int BPA_REQUEST = 6327;

    // the last sign command ran and its results, for the alert dialog fragment.
    private String lastCommandName;
    /**
     * Kept together with lastCommandName so that onAlertResult can resume with handleSignResponse
     * once the error dialog closes. Both are saved in the instance state, so this still works if
     * the fragment is rebuilt while the dialog is showing.
     */
    private SignOrders.AbstractResponse lastCommandResponse;

    /**
     * Defines various workflow variations. Some workflows will have steps
     * skipped or conditional, using this key we can make the correct call.
     */
    public enum SignWorkflow
    {
        /**
         * The workflow travels in the arguments as its ordinal, so reordering these constants
         * changes how existing argument bundles are read.
         */
        ePrescribe,
        RefillRequest,
    }

    /**
     * @return the state argument bundle for this Fragment.
     */
    public static Bundle createArguments(String orderSessionId, SignWorkflow workflow)
    {
        // onCreate reads these exact keys and turns the stored ordinal back into a SignWorkflow.
        // The session ID is not checked here; onCreate throws if it is null or blank.
        Bundle bundle = new Bundle();
        bundle.putString("OrderSession", orderSessionId);
        bundle.putInt("SignWorkflow", workflow.ordinal());
        return bundle;
    }

    /**
     * Identifies the session in every request this fragment sends; onCreate guarantees it is
     * non-blank.
     */
    private String orderSessionId;
    private SignWorkflow signWorkflow;
    /**
     * The host is the parent fragment cast to SigningHost, so a parent that does not implement it
     * fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Need to interact with our host's API
        host = ((SigningHost) getParentFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setTitle(OrderStrings.sign_orders_title);

        orderSessionId = getArguments().getString("OrderSession");
        // Bundle.getInt returns 0 for a missing key, so arguments without a workflow fall back to
        // the first constant, ePrescribe.
        signWorkflow = SignWorkflow.values()[getArguments().getInt("SignWorkflow")];
        // The trim makes whitespace-only IDs fail too: "  " is rejected the same way as null or
        // "".
        if (orderSessionId == null || orderSessionId.trim().isEmpty())
        {
            throw new IllegalArgumentException("Order session cannot be undefined for " + OrderSigningFragment.class.getName());
        }

        // On a fresh start only these two fields are reset. Every other field keeps its declared
        // default: empty supervising and cosigning IDs, a visible progress view, and a null
        // currentStep, which makes onResume start from the first step.
        if (savedInstanceState == null)
        {
            isCanceling = false;
            authorizingProviderId = "";
        }
        else
        {
            isCanceling = savedInstanceState.getBoolean("IsCancelingSigningWorkflow");
            authorizingProviderId = savedInstanceState.getString("AuthorizingProviderID");
            cosigningProviderId = savedInstanceState.getString("CosigningProviderID");
            supervisingProviderId = savedInstanceState.getString("SupervisingProviderID");
            supervisionType = (GenericCategory) savedInstanceState.getSerializable("supervisionType");
            progressViewVisible = savedInstanceState.getBoolean("progressViewVisible");
            needsAuthentication = savedInstanceState.getBoolean("needsAuthentication");
            authenticationContexts = savedInstanceState.getIntArray("AuthenticationContexts");
            // Restored so that a back press still cannot leave while a sign command started before
            // recreation is in flight.
            signOrdersRunning = savedInstanceState.getBoolean("IsSignOrdersCommandRunning", false);
            bpaBlobKey = savedInstanceState.getString("BPABlobKey");
            lastCommandName = savedInstanceState.getString("LastCommandName");
            lastCommandResponse = (SignOrders.AbstractResponse)savedInstanceState.getSerializable("LastCommandResponse");
            // onSaveInstanceState writes this key only for a non-null step, so a workflow saved
            // before any step began stays at null and starts over in onResume.
            if (savedInstanceState.containsKey("signWorkFlowStep")) {
                currentStep = SignStep.values()[savedInstanceState.getInt("signWorkFlowStep")];
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu passed in, so the signing screen shows no option
        // items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must hold sign_progress, one row per step, diagnosis_association_row and
        // sign_error_container; later code looks each of them up by ID.
        return inflater.inflate(OrderLayouts.sign_orders_fragment, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        progressIndicator = null;
        errorContainer = null;
        progressViewVisible = true; // Resume in 'clean' state
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both checks run on every resume. A recreated view starts with all rows visible, so the
        // skipped rows must be hidden again each time.
        boolean bpaRequired = isBpaRequired();
        boolean pharmacyStepRequired = isPharmacyStepRequired();

        // Hide the rows of steps this workflow skips
        if (!bpaRequired) {
            progressIndicator.hideStep(SignStep.BestPracticeAdvisories);
        }
        if (!pharmacyStepRequired) {
            progressIndicator.hideStep(SignStep.PharmacyAssociation);
        }
        // Restores whether the progress rows were hidden, for example by a child fragment or by
        // the BPA activity, as recorded through setIndicatorVisible.
        progressIndicator.setIndicatorVisible(progressViewVisible);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Start at the first step, or restore the step we were on
        if (currentStep == null) {
            if (pharmacyStepRequired) {
                startPharmacyLoad();
            } else if (bpaRequired) {
                startBpaCheck();
            } else {
                startDiagnosisAssociation();
            }
        } else {
            // Only the Authentication step is started again here. For any other saved step this
            // call only redraws the rows: earlier ones ticked and the saved one spinning.
            progressIndicator.advanceTo(currentStep);
            if (currentStep == SignStep.Authentication) {
                // startAuthentication returns early when the authentication fragment is already
                // shown, so a resume does not stack a second one.
                startAuthentication();
            }
        }

        // Act on results delivered by onActivityResult
        if (pendingExit) {
            host.onSigningRefreshRequested();
            pendingExit = false;
        }
        // For example, the BPA activity returns RESULT_OK, onActivityResult sets this flag, and
        // here the BPA row is ticked and the diagnosis step begins.
        if (returnedFromBpa) {
            progressIndicator.markStepDone(SignStep.BestPracticeAdvisories);
            startDiagnosisAssociation();
            returnedFromBpa = false;
        }
        // Set when the interactions activity returns AcceptAlerts; the workflow continues with
        // provider selection.
        if (interactionsAccepted) {
            progressIndicator.markStepDone(SignStep.InteractionAlerts);
            startProviderSelection();
            interactionsAccepted = false;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Every key written here must match the key onCreate reads, or that value silently comes
        // back as its default.
        outState.putBoolean("IsCancelingSigningWorkflow", isCanceling);
        outState.putString("AuthorizingProviderID", authorizingProviderId);
        outState.putString("CosigningProviderID", cosigningProviderId);
        outState.putString("SupervisingProviderID", supervisingProviderId);
        outState.putSerializable("supervisionType", supervisionType);
        outState.putBoolean("needsAuthentication", needsAuthentication);
        outState.putBoolean("progressViewVisible", progressViewVisible);
        outState.putIntArray("AuthenticationContexts", authenticationContexts);
        outState.putBoolean("IsSignOrdersCommandRunning", signOrdersRunning);
        outState.putString("BPABlobKey", bpaBlobKey);
        outState.putString("LastCommandName", lastCommandName);
        outState.putSerializable("LastCommandResponse", lastCommandResponse);
        if (currentStep != null) {
            // Stored as an ordinal, so it depends on the SignStep constant order.
            outState.putInt("signWorkFlowStep", currentStep.ordinal());
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Produce our 'progress' indicator management object
        progressIndicator = new ProgressIndicator((ViewGroup) view.findViewById(OrderViewIds.sign_progress));

        // If the Diagnosis Association workflow is not present, hide the DX association row
        if (!needsDxAssociation()) {
            view.findViewById(OrderViewIds.diagnosis_association_row).setVisibility(View.GONE);
        }

    }

    //endregion

    //region Helpers

    private boolean isBpaRequired() {
        // True for every workflow except RefillRequest. For a refill request it is true only when
        // the server reports the REFILL_REQUEST_BPA capability.
        return signWorkflow != SignWorkflow.RefillRequest || 
                getEpicConnection().getServerInfo().hasCapability(HaikuCapability.REFILL_REQUEST_BPA);
    }

    /*-
       +==================================================================+
       |  Name  : isPharmacyStepRequired
       |  Descr : Only needed for 8.4 and later, outside refill requests
       +==================================================================+
     */
    private boolean isPharmacyStepRequired() {
        // This is false for every refill request, while isBpaRequired is true for every other
        // workflow. So whenever the pharmacy step runs, the BPA step runs as well, and
        // processLoadPharmaciesResponse can call startBpaCheck directly without checking.
        return signWorkflow != SignWorkflow.RefillRequest && getEpicConnection().getServerInfo().versionIsAtLeast("8.4");
    }

    /*-
       +==================================================================+
       |  Name  :  needsDxAssociation
       |
       |  Descr : Returns if Dx Association is needed
       +==================================================================+
     */
    private boolean needsDxAssociation() {
            // Both conditions must hold: the connection's DX_ASSOCIATION capability and the
            // session's own flag. The result is used in onViewCreated to hide the row and in
            // startDiagnosisAssociation to skip the step.
            return getEpicConnection().hasCapability(HaikuCapability.DX_ASSOCIATION) 
                    && host.getOrderSession().needsDxAssocInSigningWorkflow();
    }

    /**
     * Dismissing this container ends the whole signing workflow through the host.
     */
    @Override
    public void onDismiss() {
        host.onSigningRefreshRequested();
    }

    //endregion

    //region Command Plumbing

    private void startSignOrders() {

        // signOrdersRunning makes onBackPressed swallow back presses while the command runs.
        // handleSignOrdersResult clears it when the command reports an error.
        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.SignOrder);
        currentStep = SignStep.SignOrder;
        signOrdersRunning = true;
        Command<? extends SignOrders.AbstractRequest, ? extends SignOrders.AbstractResponse> cmdSignOrders = buildSignCommand();
        cmdSignOrders.addOption(ConnectionOption.SuppressConnectionErrors);
        // The response is delivered to the handler whose @ServiceName matches the command name
        // chosen in buildSignCommand.
        cmdSignOrders.beginExecuteWithEvents(this);
    }

    /**
     * Builds the command that signs the order session: FileOrders when full ordering
     * is available, otherwise the SignOrders variant for the current workflow.
     */
    private Command<? extends SignOrders.AbstractRequest, ? extends SignOrders.AbstractResponse> buildSignCommand()
    {

        Command<? extends SignOrders.AbstractRequest, ? extends SignOrders.AbstractResponse> command;
        SignOrders.AbstractRequest cmdSignOrderReq;
        Class<? extends SignOrders.AbstractResponse> responseClass;
        String commandName;

        // The choice is made from a capability check. For example, a refill request without
        // FULL_ORDERING builds a LimitedOrderingSignRequest with the flag false and the
        // SignOrdersRxR command name, while ePrescribe without FULL_ORDERING gets the flag true
        // and the SignOrders name.
        if (getEpicSettings().hasCapability(HaikuCapability.FULL_ORDERING))
        {
            // New cmd, "FileOrders".
            cmdSignOrderReq = new SignOrders.FileOrdersRequest(orderSessionId);
            responseClass = SignOrders.FileOrdersResponse.class;
            commandName = "Epic.Mobile.OrderEntry.FileOrders";
        }
        else
        {
            // Old cmd, "SignOrders": There are two versions of this:
            //   SignOrders is for the ePrescribe workflow.
            //   SignOrdersRxR is for the refill request workflow.
            cmdSignOrderReq = new SignOrders.LimitedOrderingSignRequest(orderSessionId, signWorkflow != SignWorkflow.RefillRequest);
            responseClass = SignOrders.LimitedOrderingSignResponse.class;
            // The default branch covers ePrescribe and any SignWorkflow constant added later.
            switch (signWorkflow)
            {
                case RefillRequest: // refill request type sign orders
                    commandName = "Epic.Mobile.InBasket.RxRequest.SignOrdersRxR";
                    break;
                default: // the original ePrescribe sign orders
                    commandName = "Epic.Mobile.OrderEntry.SignOrders";
                    break;
            }
        }

        // The command name picks both the @ServiceName handler that receives the response and the
        // branch handleSignResponse and dispatchLimitedSignResponse take. These strings must match
        // those handlers exactly.
        command = new Command(getEpicConnection(), commandName, cmdSignOrderReq, responseClass);
        return command;
    }

    private void startBpaCheck() {

        //send BPA request
        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.BestPracticeAdvisories);
        currentStep = SignStep.BestPracticeAdvisories;

        // BpaSource.SignOrder marks the advisories as requested from the signing step; the
        // response lands in processGetBPAsResponse.
        GetBPAs.Request req = new GetBPAs.Request(orderSessionId, BpaSource.SignOrder);
        startCommand("Epic.Mobile.OrderEntry.GetBPAs", req, GetBPAs.Response.class, false);
    }

    /**
     * When the step is not needed, this falls straight through to the interaction check without
     * marking the diagnosis row, which onViewCreated already hid.
     */
    private void startDiagnosisAssociation() {

        // Nothing to do if we don't need to run the DX workflow...

        if (!needsDxAssociation()) {
            startInteractionCheck();
            return;
        }

        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.DiagnosisAssociation);
        currentStep = SignStep.DiagnosisAssociation;

        // The workflow resumes when the diagnosis fragment calls openOrderSession, or ends through
        // onCancel.
        showDiagnosisFragment();

    }

    /**
     * The response lands in processGetInteractionsResponse, which either opens the interactions
     * activity or moves on to provider selection.
     */
    private void startInteractionCheck() {

        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.InteractionAlerts);
        currentStep = SignStep.InteractionAlerts;

        GetInteractions.Request req = new GetInteractions.Request();
        req.setOrderSession(orderSessionId);
        req.setDisplayAssociatedOrdersOnBottom(true);
        startCommand("Epic.Mobile.OrderEntry.GetSignInteractions", req, GetInteractions.Response.class, false);
    }

    /**
     * Reached only when isPharmacyStepRequired holds; the response lands in
     * processLoadPharmaciesResponse.
     */
    private void startPharmacyLoad() {        
        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.PharmacyAssociation);
        currentStep = SignStep.PharmacyAssociation;

        LoadPharmacies.Request req = new LoadPharmacies.Request();
        req.setOrderSession(orderSessionId);
        req.setSignWorkflow(true);
        startCommand("Epic.Mobile.OrderEntry.LoadPharmacies", req, LoadPharmacies.Response.class, false);
    }

    /**
     * There are two paths. With FILE_WIZARD, a combined provider and supervision load leads to
     * ProviderSelectionFragment and then onProvidersSaved. Otherwise GetSignInfo leads to
     * ProviderSelectionInfoFragment and then onProvidersSelected. Both paths continue with
     * startValidateOrders.
     */
    private void startProviderSelection() {
        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.ProviderSelection);
        currentStep = SignStep.ProviderSelection;

        // Use the File Wizard service when the server supports it
        if (getEpicSettings().hasCapability(HaikuCapability.FILE_WIZARD)) {
            loadProvidersAndSupervision();
        } else {
            startSignInfoCommand();
        }
    }

    /**
     * Loads the signing info when the File Wizard service isn't available.
     */
    private void startSignInfoCommand() {
        // Sends the current authorizingProviderId: empty on a first run, or the value restored
        // from saved state.
        GetSignInfo.Request req = new GetSignInfo.Request();
        req.setOrderSession(orderSessionId);
        req.setMedAuthorizingProvider(authorizingProviderId);
        req.setReturnCosignInfoOnly(false);
        startCommand("Epic.Mobile.OrderEntry.GetSignInfo", req, GetSignInfo.Response.class, false);
    }

    //endregion

    //region FileOrders/SignOrders Callbacks

    @ServiceName(name = "Epic.Mobile.OrderEntry.FileOrders")
    public void processFileOrdersResponse(Command<SignOrders.FileOrdersRequest, SignOrders.FileOrdersResponse> command) {
        handleSignOrdersResult(command);
    }

    @ServiceName(name = "Epic.Mobile.InBasket.RxRequest.SignOrdersRxR")
    @Deprecated
    public void processSignOrderRXRResponse(Command<SignOrders.LimitedOrderingSignRequest, SignOrders.LimitedOrderingSignResponse> command) {
        handleSignOrdersResult(command);
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.SignOrders")
    @Deprecated
    public void processSignOrderERXResponse(Command<SignOrders.LimitedOrderingSignRequest, SignOrders.LimitedOrderingSignResponse> command) {
        handleSignOrdersResult(command);
    }

    private void handleSignOrdersResult(Command<? extends SignOrders.AbstractRequest, ? extends SignOrders.AbstractResponse> cmdSignOrders)
    {
        // A transport or service error leaves the workflow on the SignOrder step and shows a toast
        // plus the retry banner, whose retry calls startSignOrders again.
        if (cmdSignOrders.getError() != null)
        {
            signOrdersRunning = false;
            Toast.makeText(getActivity(), getString(OrderStrings.sign_orders_failed), Toast.LENGTH_LONG).show();
            showStepError(cmdSignOrders.getError().getMessageText(), SignStep.SignOrder);
            return;
        }
        // Remove the error view if it's present
        hideErrorContainer();

        // Track this for the alert
        lastCommandName = cmdSignOrders.getName();
        lastCommandResponse = cmdSignOrders.getResponse();

        // Regardless of the type of the command, get the errors. If any are severe,
        // show them in a modal dialog.
        List<ErrorMessage> errors = lastCommandResponse.getErrors();
        // Example: if the worst error is InputValidation or less severe, each error becomes a
        // toast and signing continues at once. If it is more severe, a modal dialog shows it and
        // nothing advances until onAlertResult. A null highest severity counts as the mild case.
        if (!errors.isEmpty()) // only bother to call util if we have to. expected not to have entries.
        {
            ErrorMessage.Severity highestSeverity = ErrorMessage.getHighestSeverity(errors);
            if (highestSeverity != null && highestSeverity.isMoreSevereThan(ErrorMessage.Severity.InputValidation))
            {
                // Show dialog; the workflow resumes in onAlertResult
                showHighestSeverityError(OrderSigningFragment.this, errors);
            }
            else
            {
                // Show non modal messages as Toast, and continue on
                showErrorToasts(this, errors);
                handleSignResponse(lastCommandName, lastCommandResponse);
            }
        }
        else
        {
            handleSignResponse(lastCommandName, lastCommandResponse);
        }
    }

    /**
     * Called when the sign error dialog closes. It resumes from the stored name and response, and
     * handleSignResponse then decides whether the workflow ends or reports signed orders.
     */
    @Override
    public void onDialogClosed(AlertDialogFragment2 dialog)
    {
        // Clean up the fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(dialog);
        transaction.commitNow();

        // Resume regular workflow
        handleSignResponse(lastCommandName, lastCommandResponse);
    }

    /*-
       +==================================================================+
       |  Name  :  handleSignResponse
       |
       |  Descr : Take the successful (or at least non-error) response from
       |          sign orders and handle it.
       |
       |  Input : commandName - A specific, hard-value to indicate the command
       |                        we're dealing with.
       |          response - The response from the command execution.
       |  Returns: void
       +==================================================================+
     */
    private void handleSignResponse(String commandName, SignOrders.AbstractResponse response) {

        // This uses a different threshold from handleSignOrdersResult: there, the dialog appears
        // above InputValidation; here, anything more severe than Warning ends the workflow. So an
        // error above both thresholds first shows the dialog and then closes signing once it is
        // dismissed.
        boolean orderEntryError = false;

        // Errors more severe than warnings end the workflow.
        List<ErrorMessage> errors = response.getErrors();
        ErrorMessage.Severity highestSeverity = (errors.isEmpty() ? null : ErrorMessage.getHighestSeverity(errors));
        if (highestSeverity != null && highestSeverity.isMoreSevereThan(ErrorMessage.Severity.Warning))
        {
            orderEntryError = true;
            // The workflow closes without ticking the SignOrder row or reporting any orders to the
            // host.
            host.onSigningRefreshRequested();
        }

        // Exit if we received an Order Entry error
        if (orderEntryError) {
            return;
        }

        progressIndicator.markStepDone(SignStep.SignOrder);

        // Advancing means different things for the different commands.
        // For FileOrders, report the call-in orders, if any.
        if (commandName.equals("Epic.Mobile.OrderEntry.FileOrders")) {
            host.signOrders(((SignOrders.FileOrdersResponse) response).getCallInOrders());
        }
        else
        {
            dispatchLimitedSignResponse(commandName, (SignOrders.LimitedOrderingSignResponse) response);

        }
    }

    /**
     * Only the two LimitedOrdering command names from buildSignCommand reach this method.
     * SignOrdersRxR reports call-in orders; the ePrescribe SignOrders also passes the new order
     * session ID returned by the server. Any other name throws IllegalStateException.
     */
    private void dispatchLimitedSignResponse(String commandName, SignOrders.LimitedOrderingSignResponse response) {
        switch (commandName) {
            case "Epic.Mobile.InBasket.RxRequest.SignOrdersRxR":
                host.signOrders(response.getCallInOrders());
                break;
            case "Epic.Mobile.OrderEntry.SignOrders":
                host.startNewSessionAfterSigning(response.getNewOrderSessionID(), response.getCallInOrders());
                break;
            default:
                throw new IllegalStateException("Unknown command name for SignOrders."); // should never get here
        }
    }

    /**
     * Shows the most severe error in a dialog and the remaining ones as toasts.
     */
    private static <T extends Fragment & AlertDialogFragment2.ResultListener> void showHighestSeverityError(T fragment, List<ErrorMessage> errors) {
        if (fragment != null && errors != null && errors.isEmpty()) {
            return;
        }
        // The most severe error goes into the dialog. It is removed from a copy, so the caller's
        // list stays whole, and the rest are shown as toasts. A null error text falls back to the
        // unknown_error string.
        ErrorMessage highestSeverityError = ErrorMessage.getHighestSeverityError(errors);
        List<ErrorMessage> remainingErrors = new ArrayList<>(errors);
        remainingErrors.remove(highestSeverityError);
        String message = highestSeverityError.getText() != null
                ? highestSeverityError.getText() : fragment.getString(OrderStrings.unknown_error);
        AlertDialogFragment2.Companion.showMessage(fragment.getChildFragmentManager(), fragment.getString(OrderStrings.sign_error_title), message);
        showErrorToasts(fragment, remainingErrors);
    }

    /**
     * Each error gets its own long toast. Errors more severe than Warning are wrapped in the
     * sign_error_format string, while milder ones show their raw text.
     */
    private static <T extends Fragment> void showErrorToasts(T fragment, List<ErrorMessage> errors) {
        for (ErrorMessage message : errors) {
            String text = message.getSeverity().isMoreSevereThan(ErrorMessage.Severity.Warning)
                    ? fragment.getString(OrderStrings.sign_error_format, message.getText()) : message.getText();
            Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region VALIDATE Command Callback

    @ServiceName(name = "Epic.Mobile.OrderEntry.ValidateOrders")
    public void processValidateOrdersResponse(Command<ValidateOrders.Request, ValidateOrders.Response> command)
    {
        // A failed request maps back to the OrderValidation step in handleStepError and shows the
        // retry banner.
        if (command.getError() != null)
        {
            handleStepError(command);
            return;
        }

        // Remove error container if it was earlier present
        hideErrorContainer();

        ValidateOrders.Response response = command.getResponse();
        // Example: a response with suppressRevalidation true sets needsAuthentication to false, so
        // on success the Authentication row is ticked and signing starts directly.
        needsAuthentication = !response.getSuppressRevalidation();
        authenticationContexts = response.getAuthenticationApplicableContextList();
        // Validation problems are shown in the validation fragment.
        if (response.getValidationStatus() != 0)
        {
            showValidationFragment(response);
        }
        else
        {
            // show we've moved from the Validation step
            progressIndicator.markStepDone(SignStep.OrderValidation);
            // Advance to the next step of the flow
            if (!needsAuthentication)
            {
                progressIndicator.markStepDone(SignStep.Authentication);
                startSignOrders();
            }
            else
            {
                startAuthentication();
            }
        }
    }

    /**
     * Provider IDs are sent as they stand, which may be empty strings if selection never set them.
     * The supervision type is added only once one has been chosen.
     */
    private void startValidateOrders() {
        progressIndicator.setIndicatorVisible(true);
        progressIndicator.markStepCurrent(SignStep.OrderValidation);
        currentStep = SignStep.OrderValidation;

        ValidateOrders.Request req = new ValidateOrders.Request();
        req.setOrderSession(orderSessionId);
        req.setAuthorizingProviderID(authorizingProviderId);
        req.setCosignerID(cosigningProviderId);
        req.setSupervisingProviderID(supervisingProviderId);
        if (supervisionType != null) {
            req.setSupervisionType(supervisionType.getValue());
        }
        startCommand("Epic.Mobile.OrderEntry.ValidateOrders", req, ValidateOrders.Response.class, false);
    }




    //endregion

    //region Errors/UI Helpers


    private void handleStepError(Command command) {
        // This local variable shadows the field of the same name, so the workflow's currentStep is
        // not changed here. Only ValidateOrders, GetSignInteractions, LoadPharmacies, GetBPAs and
        // GetSignInfo are mapped to steps; any other command name throws IllegalStateException.
        SignStep currentStep;

        // Identify the step by command name and report it.
        String name = command.getName();

        switch (name) {
            case "Epic.Mobile.OrderEntry.ValidateOrders":
                currentStep = SignStep.OrderValidation;
                break;
            case "Epic.Mobile.OrderEntry.GetSignInteractions":
                currentStep = SignStep.InteractionAlerts;
                break;
            case "Epic.Mobile.OrderEntry.LoadPharmacies":
                currentStep = SignStep.PharmacyAssociation;
                break;
            case "Epic.Mobile.OrderEntry.GetBPAs":
                currentStep = SignStep.BestPracticeAdvisories;
                break;
            case "Epic.Mobile.OrderEntry.GetSignInfo":
                currentStep = SignStep.ProviderSelection;
                break;
            default:
                throw new IllegalStateException("An unknown signing step occurred");
        }

        // The mapped step supplies the banner's title and the step to retry.
        showStepError(command.getError().getMessageText(), currentStep);
    }

    /**
     * Hides the progress rows so the banner takes their place. The banner is built only once per
     * view; later calls only update its text on child 0.
     */
    private void showStepError(String errorMessage, final SignStep currentStep) {

        // Remove any progress view if it's present
        progressIndicator.setIndicatorVisible(false);

        // Put errorContainer with an error in view if that hasn't already happened
        if (errorContainer == null) {
            errorContainer = (ViewGroup) getView().findViewById(OrderViewIds.sign_error_container);
            ViewGroup container = ErrorBanner.create(getResources().getString(OrderStrings.retry),
                    getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry tap hides the banner before the step starts, and the step's start
                    // method shows the progress rows again.
                    errorContainer.setVisibility(View.GONE);
                    retryStep(OrderSigningFragment.this.currentStep);
                }
            });
            // Added as the first child, which the ErrorBanner.update call below reads with
            // getChildAt(0).
            errorContainer.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        ErrorBanner.update((ViewGroup) errorContainer.getChildAt(0),
                getString(currentStep.getTitleID()), getString(OrderStrings.error_label), errorMessage, getActivity());
        errorContainer.setVisibility(View.VISIBLE);
    }


    /*-
       +==================================================================+
       |  Name  :  retryStep
       |
       |  Descr : Retries the given step of signing
       +==================================================================+
     */
    private void retryStep(SignStep currentStep) {

        // Each step is rerun through its normal start method, so a retried ProviderSelection
        // repeats the whole provider load, and a retried SignOrder sends a fresh sign command.
        switch (currentStep) {
            case PharmacyAssociation:
                startPharmacyLoad();
                break;
            case BestPracticeAdvisories:
                startBpaCheck();
                break;
            case DiagnosisAssociation:
                startDiagnosisAssociation();
                break;
            case InteractionAlerts:
                startInteractionCheck();
                break;
            case ProviderSelection:
                startProviderSelection();
                break;
            case OrderValidation:
                startValidateOrders();
                break;
            case Authentication:
                startAuthentication();
                break;
            case SignOrder:
                startSignOrders();
                break;
        }
    }

    /**
     * Does nothing before the first error, because the banner is built only in showStepError.
     */
    private void hideErrorContainer() {
        if (errorContainer != null) {
            errorContainer.setVisibility(View.GONE);
        }
    }

    //endregion

    //region ProviderSelection Step

    @ServiceName(name = "Epic.Mobile.OrderEntry.GetSignInfo")
    public void processGetSignInfoResponse(Command<GetSignInfo.Request, GetSignInfo.Response> command) {

        if (command.getError() != null) {
            handleStepError(command);
            return;
        }

        // Remove any error container if it's present
        hideErrorContainer();

        GetSignInfo.Response signInfo = command.getResponse();

        // Default the auth and supervising providers here.
        if (signInfo.getDefaultAuthorizingProvider() != null) {
            authorizingProviderId = signInfo.getDefaultAuthorizingProvider().getProviderID();
        }

        if (signInfo.getDefaultSupervisingProvider() != null) {
            supervisingProviderId = signInfo.getDefaultSupervisingProvider().getProviderID();
        }

        showProviderSelectionFragment(signInfo);
    }


    //endregion

    //region ProviderSelection Callback

    @Override
    public void onProvidersSelected(ProviderRecord authorizingProvider, ProviderRecord supervisingProvider,
                                    ProviderRecord cosigningProvider, GenericCategory supervisionType) {

        // A null argument keeps the previous value, so leaving a provider unchosen keeps the
        // default applied from GetSignInfo.
        if (authorizingProvider != null)
            authorizingProviderId = authorizingProvider.getProviderID();
        if (supervisingProvider != null)
            supervisingProviderId = supervisingProvider.getProviderID();
        if (cosigningProvider != null)
            cosigningProviderId = cosigningProvider.getProviderID();
        if (supervisionType != null)
            this.supervisionType = supervisionType;

        // Discard the provider selection fragment, if present
        Fragment providerSelectionFrag = getChildFragmentManager().findFragmentByTag(ProviderSelectionInfoFragment.class.getName());
        if (providerSelectionFrag != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(providerSelectionFrag);
            transaction.commit();
        }

        // show we've moved from the Selection step
        progressIndicator.markStepDone(SignStep.ProviderSelection);

        // Move on to the next step

        startValidateOrders();

    }

    //endregion

    //region ProviderSelectionFragment Callbacks

    @Override
    public void onProvidersSaved(SaveProviders.Request request) {
        // Discard the provider selection fragment, if present
        Fragment providerSelectionFrag = getChildFragmentManager().findFragmentByTag(ProviderSelectionFragment.class.getName());
        if (providerSelectionFrag != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(providerSelectionFrag);
            transaction.commit();
        }

        // show we've moved from the Selection step
        progressIndicator.markStepDone(SignStep.ProviderSelection);

        // Move on to the next step
        startValidateOrders();
    }

    private void loadProvidersAndSupervision()
    {
        // Unlike the other steps, this command uses an explicit ServiceCallback instead of a
        // @ServiceName handler. The callback's caller parameter is the fragment passed to
        // beginExecute.
        Command loadProviderCmd = new LoadProvidersAndSupervisionTypes(getEpicConnection(), orderSessionId);
        loadProviderCmd.addOption(ConnectionOption.SuppressConnectionErrors);
        loadProviderCmd.beginExecute(this, new ServiceCallback<Object, LoadProvidersAndSupervisionTypes.Response, OrderSigningFragment>() {
            @Override
            public void didFinish(OrderSigningFragment caller, Command<Object, LoadProvidersAndSupervisionTypes.Response> command) {

                // On failure the error banner is shown and the selection fragment is not opened.
                if (command.hasError()) {
                    caller.showStepError(command.getError().getMessageText(), caller.currentStep);
                    return;
                }

                // The combined response is split into provider field information and supervision
                // categories for ProviderSelectionFragment.
                LoadProviders.Response providers = command.getResponse().getLoadProvidersResponse();
                SearchCategories.Response supTypes = command.getResponse().getSearchCategoriesResponse();
                caller.showProviderSelectionSetup(providers.getFieldInformation(), supTypes.getCategories());
            }
        });
    }

    //endregion

    //region PharmacyList Callback

    @Override
    public void onPharmacySaved(Pharmacy pharmacy, String[] updatedOrderIDs, String successMessage, boolean resumeFlow) {
        // The new pharmacy is stored only when the session can be changed; other session types
        // keep their pharmacy.
        if (host.getOrderSession() instanceof IMutableOrderSession) {
            ((IMutableOrderSession) host.getOrderSession()).setPharmacy(pharmacy);
        }

        // Example: with updatedOrderIDs ["A"] and session nodes A and B, node A gets the eRx error
        // flag set to true and B set to false. When the list is null, every node is flagged true.
        if (updatedOrderIDs != null) {
            for (String nodeId : host.getOrderSession().getNodeIDs()) {
                host.getOrderSession().getNodeItem(nodeId)
                        .setHasErxError(Arrays.asList(updatedOrderIDs).contains(nodeId));
            }
        } else {
            // Without a list of updated orders, mark all the orders with an error.
            for (String nodeId : host.getOrderSession().getNodeIDs()) {
                host.getOrderSession().getNodeItem(nodeId).setHasErxError(true);
            }
        }
        if (!TextUtils.isEmpty(successMessage)) {
            Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
        }
        if (resumeFlow) {
            getChildFragmentManager().popBackStackImmediate();
        }

        // Remove the pharmacy selection fragment & advance.
        advanceAfterPharmacy(getChildFragmentManager().findFragmentByTag(PharmacySelectionFragment.class.getName()));

    }

    /**
     * Shared by saving and by closing either pharmacy picker. It ticks the pharmacy row, removes
     * the given fragment when one was found, then continues with the BPA check or, when BPAs are
     * not required, the interaction check.
     */
    private void advanceAfterPharmacy(Fragment frag) {

        // show we've moved from the Pharmacy Association step
        progressIndicator.markStepDone(SignStep.PharmacyAssociation);

        // Fragment found, remove this
        if (frag != null){
            // Dismiss the fragment
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(frag);
            transaction.commit();
        }

        if (isBpaRequired()) {
            startBpaCheck();
        } else {
            startInteractionCheck();
        }
    }

    @Override
    public void onPharmacySearchClosed() {
        // Remove pharmacy picker, advance to steps
        Fragment pharmacySearchFrag = getChildFragmentManager().findFragmentByTag(PharmacySearchFragment.class.getName());
        advanceAfterPharmacy(pharmacySearchFrag);
    }

    @Override
    public void onPharmacySelectionClosed() {
        // Remove pharmacy picker, advance to steps
        Fragment pharmacyFrag = getChildFragmentManager().findFragmentByTag(PharmacySelectionFragment.class.getName());
        advanceAfterPharmacy(pharmacyFrag);
    }

    //endregion

    //region Validation Callbacks

    @Override
    public void onValidationResult(boolean validationResult) {

        // Clean up the cached response
        ResultRegistry.Registry.forFragment(this, ValidateOrders.Response.class).setValue(null);

        // Acceptance continues exactly like a clean ValidateOrders response: authentication when
        // needed, otherwise straight to signing. Rejection ends the workflow.
        if (validationResult) {
            progressIndicator.markStepDone(SignStep.OrderValidation);

            // Discard the fragment
            Fragment fragment = getChildFragmentManager().findFragmentByTag(ValidationFragment.class.getName());
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();

            // begin sign orders if we don't need to authenticate.
            // otherwise start authentication
            if (!needsAuthentication) {
                progressIndicator.markStepDone(SignStep.Authentication);
                startSignOrders();
            } else {
                startAuthentication();
            }
        } else {
            host.onSigningRefreshRequested();
        }
    }

    //endregion

    //region Interactions Step

    @ServiceName(name = "Epic.Mobile.OrderEntry.GetSignInteractions")
    public void processGetInteractionsResponse(Command<GetInteractions.Request, GetInteractions.Response> command) {

        if (command.getError() != null) {
            handleStepError(command);
            return;
        }

        // Remove any error container if present
        hideErrorContainer();

        GetInteractions.Response genericResponse = command.getResponse();

        // See if we even need to move to interactions.
        if (InteractionsActivity.shouldShowInteractions(genericResponse)) {
            Patient patient = ((PatientContext) getActivity()).getPatient();
            Encounter encounter = ((PatientContext) getActivity()).getEncounter();
            OpenPatientSource originalOPS = ((PatientContext) getActivity()).getOriginalOpenPatientSource();
            startActivityForResult(InteractionsActivity.createIntent(getActivity(),
                    orderSessionId, genericResponse, patient, encounter, originalOPS, false), 4919);
        } else {
            // show we've handled the Interactions step
            progressIndicator.markStepDone(SignStep.InteractionAlerts);

            // Move on to the next step
            startProviderSelection();
        }
    }

    //endregion

    //region BPA Callbacks
    
    @ServiceName(name = "Epic.Mobile.OrderEntry.GetBPAs")
    public void processGetBPAsResponse(Command<GetBPAs.Request, GetBPAs.Response> command) {

        if (command.getError() != null) {
            handleStepError(command);
            return;
        }

        // Remove the error container if it's present
        hideErrorContainer();

        GetBPAs.Response genericResponse = command.getResponse();

        // See if we even need to show the BPA's.

        BestPracticeAdvisoryModel bpaModel = genericResponse.getBPAModel();
        // With no advisories the step is ticked immediately and the workflow moves on to diagnosis
        // association.
        if (bpaModel.getHasBPAs())
            showBpaActivity(bpaModel);
        else {
            // show we've handled the BPAs step
            progressIndicator.markStepDone(SignStep.BestPracticeAdvisories);

            // Move on to the next step
            startDiagnosisAssociation();
        }

    }

    /**
     * Set in onActivityResult after a RESULT_OK return from the BPA activity and consumed, then
     * cleared, in onResume.
     */
    private boolean returnedFromBpa;
    private void showBpaActivity(BestPracticeAdvisoryModel bpaModel) {

        // if we have BPAs, hide the progress view to show the BPA activity
        progressIndicator.setIndicatorVisible(false);

        AlertGroupDataModel alertGroup = AlertGroupFactory.instance.fromModel(bpaModel, getPatient().getID(), getEncounter().getDAT(), "", getHaikuApplication());

        alertGroup.setNegativeActionType(DialogResult.Cancel);
        // Remembered so the stored alert group can be removed once the BPA activity returns.
        bpaBlobKey = alertGroup.getBlobKey();

        Intent bpaIntent = BPAActivity.createBpaIntent(getContext(), getPatient(), getEncounter(),
                getOriginalOpenPatientSource(), alertGroup, orderSessionId);
        startActivityForResult(bpaIntent, BPA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the BPA activity removes the stored BPAs. RESULT_OK continues the
        // workflow in onResume; every other result code, such as a cancelled activity, makes
        // onResume close the workflow.
        if (requestCode == BPA_REQUEST) {
            // remove the stored BPAs
            BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
            bpaBlobKey = null;

            if (resultCode == Activity.RESULT_OK) {
                returnedFromBpa = true;
            }else {
                pendingExit = true;
            }
        }

        // Handle return value from the interactions activity.
        if (requestCode == 4919) {
            // AcceptAlerts continues to provider selection in onResume, while CancelAlerts and
            // QuitAlerts end the workflow there.
            InteractionResolution resolution = (InteractionResolution) data.getSerializableExtra("result_key_resolution");
            switch (resolution) {

                case AcceptAlerts:
                    interactionsAccepted = true;
                    break;

                case CancelAlerts:
                case QuitAlerts:
                    pendingExit = true;
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set for an AcceptAlerts result and consumed by onResume, which then ticks the interactions
     * row and starts provider selection.
     */
    private boolean interactionsAccepted;

    //endregion

    //region DxAssociationCallbacks

    /* - - - =======================================================================             
     * Name   : openOrderSession
     * Brief  : Diagnosis association has completed.
     * =======================================================================- - - */
     
    @Override
    public void openOrderSession(List<AssociationOrder> orderList, List<EncounterDiagnosis> diagnosesList, String replacementDxType, boolean bypass) 
    {
        // Runs when diagnosis association ends. The association lists, replacement type and bypass
        // flag are not read here; only the fragment removal and the isCanceling flag matter.
        Fragment dxAssocFragment = getChildFragmentManager().findFragmentByTag(SignDxAssocFragment.class.getName());        
        
        // If there is an instance of the dxassociation fragment, get it out
        if (dxAssocFragment != null) 
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(dxAssocFragment);
            transaction.commit();
        }

        // isCanceling is set by onBackPressed, so a back press during diagnosis association ends
        // the whole workflow instead of advancing.
        if (!isCanceling)
        {
            BusyIndicator.dismiss(getActivity());
            progressIndicator.markStepDone(SignStep.DiagnosisAssociation);
            // Move on to the next step.
            startInteractionCheck();
        }
        else
        {
            host.onSigningRefreshRequested();
        }
    }

    @Override
    public void onCancel()
    {
        // Cancelling diagnosis association ends the whole signing workflow.
        host.onSigningRefreshRequested();

    }


    //endregion

    //region ProgressIndicator Helper
    
    /**
     * Manages the rows of the signing progress view.
     */
    private class ProgressIndicator
    {

        /**
         * Each row is expected to hold a title TextView at child 0, a busy spinner at child 1 and
         * a check mark at child 2. The methods below toggle those children by index.
         */
        final ViewGroup container;
        private ProgressIndicator(ViewGroup container)
        {
            // verify our creation internals
            if (container == null)
            {
                throw new IllegalArgumentException("Progress view cannot be null");
            }
            this.container = container;
        }

        public void markStepDone(SignStep step) {

            // Rows with an ID of 0 are skipped.
            if (step.getRowID() == 0) {
                return;
            }

            LinearLayout row = container.findViewById(step.getRowID());
            TextView ucRowText = (TextView)row.getChildAt(0);
            // Completed steps show their title in the sign_step_done colour as well as the check
            // mark.
            ucRowText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), OrdersColorIds.sign_step_done));

            // show the check
            row.getChildAt(1).setVisibility(View.GONE);
            row.getChildAt(2).setVisibility(View.VISIBLE);
        }

        public void hideStep(SignStep step) {

            if (step.getRowID() == 0) {
                return;
            }

            LinearLayout row = container.findViewById(step.getRowID());
            row.setVisibility(View.GONE);
        }

        /**
         * Also records the state in progressViewVisible, which onSaveInstanceState saves and
         * onResume reapplies.
         */
        public void setIndicatorVisible(boolean isVisible)
        {
            progressViewVisible = isVisible;
            container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        public void markStepCurrent(SignStep step)
        {
            if (step.getRowID() == 0)
            {
                return;
            }

            // The spinner shows and the check hides, undoing any earlier markStepDone on the same
            // row.
            LinearLayout row = container.findViewById(step.getRowID());
            // show the 'busy' spinner
            row.getChildAt(1).setVisibility(View.VISIBLE);
            row.getChildAt(2).setVisibility(View.GONE);
        }

        /*- - - =======================================================================             
            * Name   : advanceTo
            * Brief  : Marks the steps before this one (after the first) complete, and shows this current step.
            * Input  : newStep
            * Output : void
            * =======================================================================- - - */
        public void advanceTo(SignStep newStep)
        {
            // The loop starts at ordinal 1, so PharmacyAssociation is never ticked here. Example:
            // advancing to OrderValidation, ordinal 5, ticks BestPracticeAdvisories,
            // DiagnosisAssociation, InteractionAlerts and ProviderSelection, then spins the
            // validation row.
            if (newStep == null)
            {
                throw new IllegalArgumentException("Cannot update to null step");
            }
            // Mark all previous steps as done
            for (int i = 1; i < newStep.ordinal(); i++)
            {
                markStepDone(SignStep.values()[i]);
            }
            // Show this step as current
            markStepCurrent(newStep);
        }
    }

    /**
     * Null until the first step starts, and saved as an ordinal.
     */
    private SignStep currentStep;
    /**
     * Starts true and is reset to true in onDestroyView, so a new view shows its progress rows
     * unless saved state says otherwise.
     */
    private boolean progressViewVisible = true;

    //endregion

    //region Authenticator Callback
    private void startAuthentication() {

        // Never show more than one instance of authentication fragment
        if (AuthenticationFragment.isShownIn(this))
        {
            // Prevents a second authentication fragment when onResume and the validation callbacks
            // both reach this method.
            return;
        }

        // Show progress indicator
        progressIndicator.markStepCurrent(SignStep.Authentication);
        currentStep = SignStep.Authentication;

        // set our title to 'Authentication'
        setTitle(OrderStrings.authentication_title);

        // throw up the fragment
        AuthenticationFragment.showInChildFragment(this, null, false, false, authenticationContexts);
    }

    @Override
    public void onDetailsReceived(AuthenticationResult result)
    {
        // The result itself is not inspected; any successful authentication callback moves
        // straight on to signing.
        progressIndicator.markStepDone(SignStep.Authentication);
        startSignOrders(); // go to the next step!
    }

    //endregion
    
    //region HOST CALLS
    private boolean pendingExit;

    /**
     * Each show method hides the progress rows first so the child fragment takes their place. The
     * next start method shows the rows again through setIndicatorVisible(true).
     */
    private void showDiagnosisFragment() { 
        Bundle args = SignDxAssocFragment.createArguments(host.getOrderSession());
        progressIndicator.setIndicatorVisible(false);
        showChildFragment(SignDxAssocFragment.class, args, SignDxAssocFragment.class.getName(), true, false);
    }

    private void showValidationFragment(ValidateOrders.Response response) {
        progressIndicator.setIndicatorVisible(false);
        // The response travels through the registry keyed to this fragment rather than through
        // arguments, since null arguments are passed.
        ResultRegistry.Registry.forFragment(this, ValidateOrders.Response.class).setValue(response);
        showChildFragment(ValidationFragment.class, null,
                ValidationFragment.class.getName(), false, false);
    }

    private void showProviderSelectionFragment(GetSignInfo.Response response) {
        progressIndicator.setIndicatorVisible(false);
        showChildFragment(ProviderSelectionInfoFragment.class,
                ProviderSelectionInfoFragment.createArguments(orderSessionId, response),
                ProviderSelectionInfoFragment.class.getName(), true, false);
    }

    private void showPharmacySelectionFragment() {
        progressIndicator.setIndicatorVisible(false);
        boolean typeSearchEnabled = ((OrdersActivity) getActivity()).getOrderSettings().getTypeSearchEnabled();
        // The selection fragment is seeded with the patient ID and session, with the flag set to
        // true.
        Bundle args = PharmacySelectionFragment.createArguments(getPatient().getID(), orderSessionId, true, typeSearchEnabled);
        showChildFragment(PharmacySelectionFragment.class, args, PharmacySelectionFragment.class.getName(), true, false);

    }

    private void showPharmacyAssociationFragment() {
        progressIndicator.setIndicatorVisible(false);
        boolean typeSearchEnabled = ((OrdersActivity) getActivity()).getOrderSettings().getTypeSearchEnabled();
        // The search fragment starts from the session's current pharmacy, which
        // processLoadPharmaciesResponse may have just set to the server default.
        Bundle args = PharmacySearchFragment.createArguments(host.getOrderSession().getPharmacy(), typeSearchEnabled);
        showChildFragment(PharmacySearchFragment.class, args, PharmacySearchFragment.class.getName(), true, false);
    }

    @Override
    public void onPharmacySearchRequested() {
        // Take you back to the pharmacy list
        showPharmacySelectionFragment();
    }

    @Override
    public void externalSave(SavePharmacies.Request cmd, Pharmacy pharmacy) {
        // Always throws, so pharmacy changes during signing must arrive through onPharmacySaved.
        throw new IllegalStateException("OESignHostFragment should always use onPharmacySaved and not externalSave");
    }

    private void showProviderSelectionSetup(ProviderSelectionInfo providerInfo, GenericCategory[] supTypes) {
        progressIndicator.setIndicatorVisible(false);
        // Shown on the FILE_WIZARD path with the provider field information and supervision
        // categories from loadProvidersAndSupervision.
        showChildFragment(ProviderSelectionFragment.class,
                ProviderSelectionFragment.createArguments(orderSessionId, providerInfo, supTypes),
                ProviderSelectionFragment.class.getName(), true, false);
    }

    @Override
    public void showDiscardPrompt(String message, boolean hasOrdersToDiscard, boolean wasCancelAlert) {
        // The message and flags are ignored; any discard prompt request ends the signing workflow.
        host.onSigningRefreshRequested();
    }

    @Override
    public void showPharmacyList(AssociationOrder[] associationOrders, boolean isRequired, ArrayList<PharmacyType> pharmacyTypes, int searchResults) {
        // Unlike the other show methods, this one leaves the progress rows as they are.
        Bundle pharmacyListArgs = PharmacyListFragment.createArguments(getPatient().getID(), orderSessionId,
                isRequired, pharmacyTypes, associationOrders, false, searchResults);
        showChildFragment(PharmacyListFragment.class, pharmacyListArgs, PharmacyListFragment.class.getName(), false, false);

    }

    @Override
    public Encounter getEncounter() {
        return host.getEncounter();
    }

    @Override
    public Patient getPatient() {
        return host.getPatient();
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return host.getOriginalOpenPatientSource();
    }

    /**
     * Set only by onBackPressed and read in openOrderSession.
     */
    private boolean isCanceling;
    private boolean signOrdersRunning;
    /**
     * Empty strings until a default or a selection fills them, and sent as they are to GetSignInfo
     * and ValidateOrders.
     */
    private String authorizingProviderId = "";
    private String supervisingProviderId = "";
    private String cosigningProviderId = "";

    @Override
    public boolean onBackPressed() {
        // Flagged before any branch, so even a back press handled by a child fragment marks the
        // workflow as cancelling for openOrderSession.
        isCanceling = true;

        // Every branch returns true, so a back press never passes beyond this fragment. Child
        // handling comes first, then the press is swallowed while signing runs, and otherwise the
        // workflow closes.
        if (super.onBackPressed())
        {
            return true; // we're delegating to the super class
        }
        else if (signOrdersRunning) // can't cancel out of this.
        {
            return true;
        }
        else
        {
            host.onSigningRefreshRequested();
            return true;
        }
    }

    /** The authentication activity finished without a user: show the authentication again. */
    @Override
    public void onAuthenticated()
    {
        startAuthentication();
    }

    @Override
    public void onCancelled()
    {
        onSigningCancelled();
    }

    @Override
    public void onSigningCancelled()
    {
        // Cancellation from the signing UI ends the workflow through the host.
        host.onSigningRefreshRequested();
    }

    @Override
    public void onProviderSelectionCancelled()
    {
        // Discard the provider selection fragment, if present
        Fragment providerSelectionFrag = getChildFragmentManager().findFragmentByTag(ProviderSelectionFragment.class.getName());
        if (providerSelectionFrag != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(providerSelectionFrag);
            transaction.commit();
        }
        // Cancelling provider selection ends the whole signing workflow, not just that step.
        host.onSigningRefreshRequested();
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.LoadPharmacies")
    public void processLoadPharmaciesResponse(Command<LoadPharmacies.Request, LoadPharmacies.Response> command)
    {
        if (command.getError() != null) {
            handleStepError(command);
            return;
        }

        // Remove any error container if present
        hideErrorContainer();

        LoadPharmacies.Response resp = command.getResponse();

        // The server's default pharmacy is stored before the check below, so the search picker
        // opens pre-filled with it.
        if (host.getOrderSession() instanceof IMutableOrderSession) {
            ((IMutableOrderSession) host.getOrderSession()).setPharmacy(resp.getDefaultPharmacy());
        }

        // With no eRx orders the step completes at once. startBpaCheck is called directly because
        // the pharmacy step only runs in workflows where isBpaRequired is true.
        if (resp.getOrders().length == 0) {
            //No ERx orders present.. move on to next step
            progressIndicator.markStepDone(SignStep.PharmacyAssociation);
            startBpaCheck();
        } else {
            // If a pharmacy is already known, the search fragment opens to confirm or change it;
            // otherwise the selection list opens.
            if (host.getOrderSession().getPharmacy() != null)
                showPharmacyAssociationFragment();
            else
                showPharmacySelectionFragment();
        }
    }

    //endregion
}
