/*
 * Runs the medication administration workflow for one patient. It takes a MARSession from the
 * activity and shows each step as a child fragment: the med list, med home, pre-admin and pre-save
 * validations, the cart, BPA alerts, dual sign-off and the pump workflow. It also receives the
 * callbacks those children make back to their host. Deep-link parameters (pendingAdmins,
 * openAdmins, openOrder) are read when the activity is created or taken from navigation events,
 * and they are acted on only once the MAR is loaded and the med list is present. A save runs in
 * order through pre-save checks, the save service, response dialogs, IV pump preparation,
 * flowsheet-filing BPAs and the pump workflow. It ends in a reset once the cart is empty, and the
 * flags that drive this chain are kept in the instance state so a recreated fragment can pick it
 * up again.
 */
package com.brivitra.clinical.mar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaDataLoaderFragment;
import app.bpa.BpaFragment;
import app.bpa.BpaIdentifierFactory;
import app.messages.LegacyServerCommand;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.fragment.AuthenticationHostFragment;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.NavigationHelper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.components.callbacks.LoadingListener;
import com.brivitra.clinical.components.callbacks.SessionChangeListener;
import com.brivitra.clinical.components.interfaces.InterruptionRecoveryStepOwner;
import com.brivitra.clinical.components.callbacks.SessionLifecycleListener;
import com.brivitra.clinical.components.callbacks.SessionManager;
import com.brivitra.clinical.components.callbacks.SessionSelectionListener;
import com.brivitra.clinical.components.callbacks.SessionTypeProvider;
import com.brivitra.clinical.components.dialogs.DialogResultListener;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.components.fragments.SimpleLayoutFragment;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.mar.adminlist.AdminListHost;
import com.brivitra.clinical.mar.adminlist.CartFragment;
import com.brivitra.clinical.mar.devices.PumpWorkflowFragment;
import com.brivitra.clinical.mar.flowsheet.MarFlowsheetFragment;
import com.brivitra.clinical.mar.massimmunization.ImmunizationMarFragment;
import com.brivitra.clinical.mar.medadmin.AdminDetailsFragment;
import com.brivitra.clinical.mar.medadmin.BarcodeScanHost;
import com.brivitra.clinical.mar.medadmin.DualSignoffFragment;
import com.brivitra.clinical.mar.medadmin.FlowsheetColumnHost;
import com.brivitra.clinical.mar.medadmin.FlowsheetsHost;
import com.brivitra.clinical.mar.medadmin.ImmunizationDetailsFragment;
import com.brivitra.clinical.mar.medadmin.ImmunizationQuestionsFragment;
import com.brivitra.clinical.mar.medadmin.LinkedLineFragment;
import com.brivitra.clinical.mar.medadmin.MarAdminHost;
import com.brivitra.clinical.mar.medadmin.PreAdminValidationsFragment;
import com.brivitra.clinical.mar.medadmin.PreSaveValidationsFragment;
import com.brivitra.clinical.mar.medadmin.SaveResult;
import com.brivitra.clinical.mar.medhome.AdminInstructionsFragment;
import com.brivitra.clinical.mar.medhome.MedHomeFragment;
import com.brivitra.clinical.mar.medhome.MedHomeHost;
import com.brivitra.clinical.mar.medhome.OrderDetailsFragment;
import com.brivitra.clinical.mar.medlist.BooleanCallback;
import com.brivitra.clinical.mar.medlist.MarScreenHost;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsDialog;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsListener;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost;
import com.brivitra.clinical.mar.rxmessage.RxMessageFragment;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IActivityPostResumeDispatcher;
import com.brivitra.clinical.model.IActivityPostResumeListener;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.IRxKeepAliveRemover;
import com.brivitra.clinical.model.RoverSessionOwner;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.RowData;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.clinical.model.mar.ActionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.IMarSessionHolder;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.PendingActionName;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.clinical.model.mar.PendingType;
import com.brivitra.clinical.model.mar.SaveAdmins;
import com.brivitra.clinical.model.mar.SaveAdminsInformation;
import com.brivitra.clinical.model.mar.SaveWarning;
import com.brivitra.clinical.model.services.RemoveAdmins;
import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.CommandErrorType;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.command.TrackFeatureUseWorkerFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserFragment;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.pushnotifications.deeplink.DeepLink;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Host fragment for the MAR.  This fragment allows a clinician to manage administrations.  Child fragments describe the
 * workflow on the screen.
 *
 * When the patient has an encounter, the host fragment shows the med list as its root child.
 */
@MenuFragment
public class MARHostFragment extends AuthenticationHostFragment<Object, Object> implements MarScreenHost,
        MedHomeHost, BarcodeScanHost,
        FlowsheetColumnHost, AdminListHost, LoadingListener,
        BooleanCallback,
        MarAdminHost,
        FlowsheetsHost, IActivityPostResumeListener, DialogResultListener,
        MarFlowsheetFragment.FlowsheetHost,
        PumpWorkflowFragment.WorkflowHost,
        BpaCallbacks,
        MessageCallbackHolder, BpaDataLoaderFragment.Listener,
        SessionSelectionListener,
        SessionChangeListener, InterruptionRecoveryStepOwner {

    /**
     * Flowsheet state for the Flowsheets tab. openAdministrationTab replaces it with a fresh
     * instance each time that tab opens, and addMiniFlowsheetColumn fills in its settings,
     * security, groups and columns.
     */
    private FlowsheetsSession flowsheetsSession = new FlowsheetsSession();

    /**
     * Whether the pending admins list should be shown again once pending admin processing finishes.
     */
    private boolean pendingAdminsShown = false;

    /**
     * Whether the cart should be opened once pending admin processing finishes.
     */
    private boolean showCartOnResume = false;

    /**
     * Whether the cart icon is shown.
     */
    private boolean cartVisible = true;

    /**
     * Indicates if the patient has an encounter with a DAT.
     */
    private boolean hasEncounter;

    /**
     * Pending admins requested by a deep link.
     */
    private ArrayList<PendingAdmin> pendingAdmins;

    /**
     * Set by the pending admins dialog through setListener. deliverPendingAdmins
     * hands deep-linked admins to it only once both this field and pendingAdmins are present.
     */
    private PendingAdminsListener pendingAdminsListener;

    /**
     * Splits the link value on commas and each entry on underscores, and keeps only entries that
     * give exactly two parts: order ID, then the admin's line. For example, "A_3,B,C_2_X" yields one
     * PendingAdmin, for order A with line "3". Null or empty input returns an empty list,
     * never null, so callers can test isEmpty directly.
     */
    private ArrayList<PendingAdmin> parsePendingAdmins(String pendingAdminsDeepLinkValue) {
        ArrayList<PendingAdmin> pendingAdmins = new ArrayList<>();
        if (TextUtils.isEmpty(pendingAdminsDeepLinkValue)) {
            return pendingAdmins;
        }
        String pendingAdminStrings[] = pendingAdminsDeepLinkValue.split(",");
        for (String admin : pendingAdminStrings) {
            String pendingAdminString[] = admin.split("_");
            if (pendingAdminString.length == 2) {
                String orderId = pendingAdminString[0];
                String instantAdminstered = pendingAdminString[1];

                // The order ID goes in the third constructor position and the line in the
                // second. The first argument (the instant) is always null here.
                PendingAdmin pendingAdmin = new PendingAdmin(null, instantAdminstered, orderId);
                pendingAdmins.add(pendingAdmin);
            }
        }
        return pendingAdmins;
    }

    /**
     * Opens one queued admin per call. The next call comes from onFlowsheetSaved once that admin's
     * pre-admin screen reports back, so the queue is worked through strictly one admin at a time.
     * When the queue is empty but processing was active, it either shows the pending list again or
     * ends the selection, and then clears the flag. With no queue and no active processing, it
     * does nothing.
     */
    private void processPendingAdmins() {
        if (this.pendingAdminQueue != null && !this.pendingAdminQueue.isEmpty()) {
            PendingAdmin pendingAdmin = this.pendingAdminQueue.pop();
            String orderId = pendingAdmin.getOrderId();
            Date instantAdministered = pendingAdmin.getInstantTaken();
            // No scan data is passed, because these admins come from a list selection and not from
            // a barcode.
            openPreAdminFragment(orderId, instantAdministered, null);
        } else if (this.processingPendingAdmins) {
            // pendingAdminsShown is set only in the Refresh, Fail and FailAll branches of
            // onFlowsheetSaved, so the list reappears only when some admin in the run did not
            // validate. A run where every admin succeeded goes to cancelSelection, which can
            // reopen the cart instead.
            if (this.pendingAdminsShown && this.getSession().shouldShowPendingAdmins()) {
                showPendingAdmins(this.pendingAdminsCallbackTag);
            } else {
                cancelSelection();
            }
            // Clearing the flag after the end action makes a later call with an empty queue a
            // no-op.
            this.processingPendingAdmins = false;
        }
    }

    /**
     * Admins to open, as given by a deep link.
     */
    private String openAdminsParam;

    /**
     * Only the immunization MAR subclass resolves links. Every other host gets an empty list,
     * which openFirstAdmin turns into the failure dialog. For "A_T1,B_T2", where the session has
     * no admin for A at T1 but does have B at T2, the result is [B].
     */
    private ArrayList<Admin> parseAdmins(String openAdminsDeepLinkValue) {
        ArrayList<Admin> toOpenAdmins = new ArrayList<>();
        if (!(this instanceof ImmunizationMarFragment)) {
            return toOpenAdmins;
        }
        if (TextUtils.isEmpty(openAdminsDeepLinkValue)) {
            return toOpenAdmins;
        }
        String adminsStrings[] = openAdminsDeepLinkValue.split(",");
        for (String admin : adminsStrings) {
            String adminString[] = admin.split("_");
            if (adminString.length == 2) {
                String orderID = adminString[0];
                String instantAdministered = adminString[1];

                // getAdmin may give null for an order and instant the session does not hold. Such
                // entries are skipped and the loop goes on to the next one.
                Admin toOpenAdmin = this.getSession().getAdmin(orderID, instantAdministered);

                if (toOpenAdmin != null) {
                    toOpenAdmins.add(toOpenAdmin);
                    // Only the first matching admin is opened.
                    break;
                }
            }
        }
        return toOpenAdmins;
    }

    /**
     * The parameter is stored before the readiness check. If the session is not ready, the value
     * stays in openAdminsParam for isScanEnabled to act on later, and returning true stops
     * handleNavigationChange from trying openOrder on the same link.
     */
    private boolean handleOpenAdminsUri(Uri uri) {
        this.openAdminsParam = uri.getQueryParameter("openAdmins");

        if (isSessionNotReady()) return true;

        if (!TextUtils.isEmpty(this.openAdminsParam)) {
            // Barcode input is stopped before the pre-admin screen opens for the linked admin.
            BarcodeReader.stopReceivingBarcodes();
            ArrayList<Admin>  toOpenAdmins = parseAdmins(this.openAdminsParam);
            openFirstAdmin(toOpenAdmins);

            // Clear the supported tokens that we handled.
            this.openAdminsParam = "";

            return true;
        }

        return false;
    }

    /**
     * Order ID from an openOrder link. It is kept until handled, then set to the empty string so
     * isScanEnabled and handleOpenOrderUri skip it afterwards.
     */
    private String openOrderParam;

    /**
     * Returns null for a host that is not the immunization MAR, for an empty ID, or when the
     * session has no med map. openOrderForMedication turns any null into the order failure dialog.
     */
    private Medication findMedication(String orderID) {
        if (!(this instanceof ImmunizationMarFragment)) {
            return null;
        }
        if (TextUtils.isEmpty(orderID)) {
            return null;
        }
        if (this.getSession().getMeds() == null) {
            return null;
        }
        return this.getSession().getMeds().get(orderID);
    }

    /**
     * Follows the same pattern as handleOpenAdminsUri: store the value first, report it as handled
     * while the session is not ready, and consume it once it is acted on.
     */
    private boolean handleOpenOrderUri(Uri uri) {
        this.openOrderParam = uri.getQueryParameter("openOrder");

        if (isSessionNotReady()) return true;

        if (!TextUtils.isEmpty(this.openOrderParam)) {
            BarcodeReader.stopReceivingBarcodes();
            Medication toOpenOrder = this.findMedication(this.openOrderParam);
            openOrderForMedication(toOpenOrder);

            // Clear the supported tokens that we handled.
            this.openOrderParam = "";

            return true;
        }

        return false;
    }

    /**
     * The med list tag check depends on onActivityCreated having added the med list, which happens
     * only when the patient has an encounter. Without an encounter, every deep link is held back
     * indefinitely.
     */
    private boolean isSessionNotReady() {
        // Deep links are only handled once the MAR is loaded and the med list fragment is in place.
        return this.getSession() == null ||
                !this.getSession().isMARAlreadyLoaded() ||
                this.getSession().isRunningLoadMAR() ||
                this.getChildFragmentManager().findFragmentByTag(this.getMedListTag()) == null;
    }

    /**
     * Values come from getDeepLinkParam, which strips each parameter out of the launching intent,
     * so a later read of the same parameter falls back to the fragment arguments.
     */
    private ArrayList<PendingAdmin> readPendingAdmins() {
        String pendingAdminsDeepLinkVal = this.getDeepLinkParam("pendingAdmins");
        return parsePendingAdmins(pendingAdminsDeepLinkVal);
    }

    private String readOpenAdmins() {
        return this.getDeepLinkParam("openAdmins");
    }

    private String readOpenOrder() {
        return this.getDeepLinkParam("openOrder");
    }

    /**
     * Indicates that the MAR must be refreshed when the fragment is resumed.
     */
    private boolean marRefreshNeeded;
    /**
     * Indicates that the MAR must be refreshed after admins are removed.
     */
    private boolean shouldRefreshMar;

    /**
     * Callback tag to indicate who should be sent the admin removal completion event.
     */
    private String removeAdminsCallbackTag;
    /**
     * Callback tag to indicate who should be sent the pre save check completion event.
     */
    private String preSaveCheckCallbackTag;
    /**
     * Callback tag to indicate who should be sent the pending admin selection event.
     */
    private String pendingAdminsCallbackTag;

    /**
     * Order IDs for admins that are being requested for removal.
     */
    private ArrayList<String> removeRequestOrderIds;

    /**
     * Warnings returned by the server to be presented to the user when saving.
     */
    private List<SaveWarning> warnings;

    /**
     * Index of the next warning to display.
     */
    private int warningIndex;

    /**
     * Kept so both its own dismiss button and onPause can dismiss it.
     */
    private Snackbar snackbar;

    /**
     * Created from the user's selection in returnSelectedAdmins, in selection order. It is null
     * outside a pending admins run; hideLoading and a FailAll outcome both drop it.
     */
    private ArrayDeque<PendingAdmin> pendingAdminQueue;

    /**
     * True if the user has been presented BPAs and must be presented the IV Pump workflow next.
     */
    private boolean checkingBpasBeforePump;

    /**
     * True after Flowsheet data has been filed for the current pump and MAR scan sequence; false otherwise.
     */
    private boolean fsDataWasFiled;

    /**
     * Stores the inverse of "side navigation enabled". It is saved in the instance state and
     * applied again to the activity on every onResume.
     */
    private boolean sideNavigationHidden;

    /**
     * True while selected pending admins are being opened one after another.
     */
    private boolean processingPendingAdmins = false;
    /**
     * Stays null when the patient has no encounter, since onActivityCreated only fetches a session
     * in the encounter branch. Many methods check for null before using it.
     */
    protected MARSession session;

    /**
     * Created in onCreateView, before onActivityCreated attaches its click listener.
     * onPrepareOptionsMenu sets it to null when the session always hides the cart icon, and after
     * that clearSelection returns at once.
     */
    private CartIconView cartCounter;

    /**
     * Looks the dialog up by its tag, so it returns null whenever no pending admins dialog is
     * attached.
     */
    private PendingAdminsDialog getPendingAdminsDialog() {
        return (PendingAdminsDialog) getChildFragmentManager().findFragmentByTag(PendingAdminsDialog.tag);
    }

    /**
     * Key under which the BPA data for the current alert screen is stored. onManualAction removes
     * that data from the store and clears the key; the key is also saved in the instance state.
     */
    private String bpaBlobKey;

    /**
     * Creates a MAR session.
     * @param epicSettings Settings used to create the MAR session.
     * @return The created MAR session.
     */
    protected MARSession createSession(EpicSettings epicSettings) { return new MARSession(epicSettings); }

    /**
     * Subclasses may return another type. This value selects the activity's session, the session
     * registration and the saved save response, so all of them stay consistent with one another.
     */
    protected RoverSessionType getSessionType() { return RoverSessionType.MAR; }

    @Override
    public MARSession getSession() {
        return this.session;
    }

    /**
     * Uses this.session directly, so it must only be called once a session exists, which
     * showAdminDetails and showLinkedLines rely on.
     */
    private boolean isAdminMode(String orderID, Date instantAdministered) {
        return this.session.getAdminFormMode(orderID, instantAdministered) == AdminFormMode.AdminMode;
    }

    /**
     * When the arguments hold a DeepLink parcelable, the parameter is read from that link's URL
     * query. Otherwise it is read as a plain string argument. Without any arguments, the result is
     * null.
     */
    private String getArgumentOrDeepLink(String parameterName) {
        if (this.getArguments() == null) {
            return null;
        }

        DeepLink deepLink = this.getArguments().getParcelable("DeepLink");
        if (deepLink == null) {
            // No deep link, so the parameter is passed as an argument.
            return this.getArguments().getString(parameterName);
        }

        Uri deepLinkUri = Uri.parse(deepLink.getUrl());
        if (deepLinkUri != null) {
            return deepLinkUri.getQueryParameter(parameterName);
        }

        return null;
    }

    /**
     * Reads a parameter from the deep link of the launching intent.  If the parameter is part of that deep link,
     * it is stripped out of the intent so it is only handled once.  Otherwise the fragment arguments are used.
     */
    private String getDeepLinkParam(String parameterName) {
        // Requires an attached activity. For example, if the intent data carries
        // pendingAdmins=X_T1, the call returns "X_T1" and replaces the intent data with the same
        // URI minus that parameter. A second call, such as after recreation, then falls back to
        // the fragment arguments.
        Intent intent = this.getActivity().getIntent();
        Uri mediaIntentURI = intent.getData();
        String deepLinkVal = OpenPatientUriParser.getParameter(mediaIntentURI, parameterName);

        if (TextUtils.isEmpty(deepLinkVal)) {
            deepLinkVal = this.getArgumentOrDeepLink(parameterName);
        }
        else {
            Uri strippedUri = OpenPatientUriParser.removeParameter(mediaIntentURI, parameterName);
            intent.setData(strippedUri);
        }

        return deepLinkVal;
    }

    /**
     * The fragment is added under PreAdminValidationsFragment.TAG and with a back-stack entry of
     * the same name. isAdminValidationShowing finds it by that tag, so navigation stays blocked
     * while it is present.
     */
    protected void openPreAdminFragment(String orderID, Date instantAdministered, OrderScanData orderScanData) {
        String tag;
        PreAdminValidationsFragment fragment;
        fragment = new PreAdminValidationsFragment();
        Bundle args = PreAdminValidationsFragment.argumentsForOrder(orderID, instantAdministered, orderScanData);
        fragment.setArguments(args);
        tag = PreAdminValidationsFragment.TAG;

        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(MarIds.mar_host_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Derived from getMedHomeClass, so a subclass that overrides the class also gets a matching
     * tag. openMedHome adds the fragment under the same name.
     */
    protected String getMedHomeTag() {
        return getMedHomeClass().getName();
    }

    private String getMedListTag() {
        return getMedListClass().getName();
    }

    /**
     * A null or empty list shows the failure dialog under autoOpenFailTag, and onConfirmed later
     * reports that dialog to the med list. Otherwise the first admin is removed from the caller's
     * list and opened in the pre-admin screen.
     */
    private void openFirstAdmin(ArrayList<Admin> toOpenAdmins) {
        if (toOpenAdmins == null || toOpenAdmins.size() == 0) {
            String title = getString(MarStrings.auto_open_admin_failed_title);
            String message = getString(MarStrings.auto_open_admin_failed_message);
            String buttonTitle = getString(MarStrings.ok);
            MessageDialog dialog = MessageDialog.newDialog(title, message, buttonTitle, null);
            dialog.show(this.getChildFragmentManager(), "MarHostFragment.autoOpenFailTag");
        } else {
            Admin toOpenAdmin = toOpenAdmins.remove(0);
            showPreAdminForAdmin(toOpenAdmin);
        }
    }

    /**
     * A null medication shows the failure dialog under the same tag as a failed admin. A found
     * order opens med home with no instant.
     */
    private void openOrderForMedication(Medication toOpenOrder) {
        if (toOpenOrder == null) {
            String title = getString(MarStrings.auto_open_order_failed_title);
            String message = getString(MarStrings.auto_open_order_failed_message);
            String buttonTitle = getString(MarStrings.ok);
            MessageDialog dialog = MessageDialog.newDialog(title, message, buttonTitle, null);
            dialog.show(this.getChildFragmentManager(), "MarHostFragment.autoOpenFailTag");
        } else {
            openMedHome(toOpenOrder.getOrderID(), null);
        }
    }

    /**
     * The pump workflow fragment is present only between showPumpWorkflow and its removal in
     * showWorkflowDone or dismissPumpWorkflow.
     */
    private boolean isPumpWorkflowShown() {
        return getChildFragmentManager().findFragmentByTag(PumpWorkflowFragment.CLASS_NAME) != null;
    }

    /**
     * Checks run in order. An already consumed event passes. An open pump workflow blocks all
     * navigation with a toast. When the pending admins dialog is on screen, only pendingAdmins
     * links are taken here, so new selections reach the open dialog. In every other case the base
     * class handles the event first, and the link parameters are then processed by
     * handleNavigationChange.
     */
    private boolean handleNavigationRequest(NavigationEvent event) {
        if (event.isConsumed()) {
            return true;
        } else if (this.isPumpWorkflowShown()) {
            event.cancel(this.getActivity());
            Toast.makeText(this.getContext(), MarStrings.navigation_blocked_message, Toast.LENGTH_LONG).show();
            return true;
        }
        else if (this.getChildFragmentManager().findFragmentByTag(PendingAdminsDialog.tag) != null) {
            // If the pending admins dialog is already on screen, intercept only for pending admins links.
            Uri uri = event.getUri();
            if (uri != null && this.handlePendingAdminsUri(uri)) {
                return true;
            }
            return super.onNavigationChangeRequested(event);
        }
        else {
            boolean baseResult = super.onNavigationChangeRequested(event);
            this.handleNavigationChange(event);
            return baseResult;
        }
    }

    /**
     * True while a pre-admin or pre-save validation screen is on screen, or after a save has
     * started. The save flag is cleared in onResume. This blocks navigation and, through isLoaded,
     * keeps the cart menu from being built.
     */
    private boolean isBusy() {
        return isAdminValidationShowing() || (this.getSession() != null && this.getSession().saveCartInitiated());
    }

    /**
     * A link with no valid pendingAdmins entries returns false, which lets openAdmins and
     * openOrder be tried. While the session is not ready, the parsed list stays in pendingAdmins
     * for a later handleDeepLinkedPendingAdmins call. With the dialog closed, the admins are
     * presented; with it open, they go to the existing pending admins screen.
     */
    private boolean handlePendingAdminsUri(Uri uri) {
        this.pendingAdmins = this.parsePendingAdmins(uri.getQueryParameter("pendingAdmins"));
        if (this.pendingAdmins.isEmpty()) {
            // Not a pending admins URL, let navigation proceed.
            return false;
        }

        if (this.isSessionNotReady()) {
            return true;
        }

        if (this.getChildFragmentManager().findFragmentByTag(PendingAdminsDialog.tag) == null) {
            BarcodeReader.stopReceivingBarcodes();
            this.handleDeepLinkedPendingAdmins();
        }
        else {
            this.deliverPendingAdmins();
        }

        return true;
    }

    /**
     * Either side can arrive second: setListener and handlePendingAdminsUri both call
     * this. The list is cleared after delivery so the same selection is never applied twice, and
     * the use is recorded against the current department.
     */
    private void deliverPendingAdmins() {
        if (this.pendingAdminsListener != null) {
            if (this.pendingAdmins != null && !this.pendingAdmins.isEmpty()) {
                this.pendingAdminsListener.onAdminsSelected(this.pendingAdmins);
                this.pendingAdmins = null;
                this.trackDepartmentUsage();
            }
        }
    }

    /**
     * The pending admins dialog registers itself while it is resumed (null when it pauses).
     */
    @Override
    public void setListener(PendingAdminsListener listener) {
        this.pendingAdminsListener = listener;
        this.deliverPendingAdmins();
    }

    /**
     * The linked admins are dropped when the session does not show pending admins, or when all
     * their orders are already selected. If the session is null, the second test is skipped and
     * the list is presented.
     */
    @Override
    public void handleDeepLinkedPendingAdmins() {
        if (this.pendingAdmins != null && !this.pendingAdmins.isEmpty()) {
            if (this.session != null
                    && (!this.session.shouldShowPendingAdmins() || this.session.areAllOrdersForPendingAdminsAlreadySelected(this.pendingAdmins))) {
                this.pendingAdmins = null;
            } else {
                this.presentPendingAdmins();
            }
        }
    }

    /**
     * The list has changes waiting when the pending admins are shown to the user.
     */
    @Override
    public boolean hasPendingChanges() {
        return this.presentPendingAdmins();
    }

    public boolean presentPendingAdmins() {
        FragmentManager fm = this.getChildFragmentManager();
        String cartTag = CartFragment.TAG;
        if (fm.findFragmentByTag(cartTag) != null) {
            return this.hasOrder(cartTag);
        }
        return this.hasOrder(this.getMedListTag());
    }

    private boolean isAdminValidationShowing() {
        return this.getChildFragmentManager().findFragmentByTag(PreAdminValidationsFragment.TAG) != null || this.getChildFragmentManager().findFragmentByTag(PreSaveValidationsFragment.CLASS_NAME) != null;
    }

    /**
     * Link parameters are tried in a fixed order: pendingAdmins, then openAdmins, then openOrder.
     * The first handler that returns true stops the chain.
     */
    private void handleNavigationChange(NavigationEvent event) {
        if (event.isConsumed()) {
            return;
        }
        Uri uri = event.getUri();
        if (uri == null) {
            return;
        }
        if (this.handlePendingAdminsUri(uri)) {
            return;
        }
        if (this.handleOpenAdminsUri(uri)) {
            return;
        }
        this.handleOpenOrderUri(uri);
    }

    /**
     * The activity must implement EpicSettingsProvider. The department ID from its settings
     * becomes the context of the tracked use.
     */
    private void trackDepartmentUsage() {
        String departmentId = this.getEpicSettings().getDepartment().getID();
        TrackFeatureUseWorkerFragment.trackFeatureUse(this, getTag(), "800023",
                TrackFeatureUseWorkerFragment.ContextType.Department, departmentId, false, 1);
    }

    /**
     * The activity asks for the patient's pending admins (no caller waits for the choice).
     */
    @Override
    public void showPendingAdmins() {
        this.showPendingAdmins((String) null);
    }

    /**
     * Any open pending admins dialog is dismissed first, so only one is ever attached under
     * PendingAdminsDialog.tag.
     */
    private void showPendingAdmins(String pendingAdminsCallbackTag) {
        this.pendingAdminsCallbackTag = pendingAdminsCallbackTag;

        dismissPendingAdminsDialog();
        Bundle args = new Bundle();
        // The instructions flag is read and then switched off on the activity, so only the first
        // dialog after it was set shows the instructions label.
        boolean showInstructionsLabel = this.getRoverActivity().shouldShowPendingAdminsInstructions();
        args.putBoolean("PendingAdminsDialogFragment.showInstructionsLabel", showInstructionsLabel);
        PendingAdminsDialog pendingAdminsDialog = new PendingAdminsDialog();
        pendingAdminsDialog.setArguments(args);

        this.getRoverActivity().setShowPendingAdminsInstructions(false);

        // Show the Pending Admins Dialog
        pendingAdminsDialog.show(this.getChildFragmentManager(), PendingAdminsDialog.tag);
    }

    private void dismissPendingAdminsDialog() {
        PendingAdminsDialog pendingAdminsDialog = this.getPendingAdminsDialog();
        if (pendingAdminsDialog != null) {
            pendingAdminsDialog.dismiss();
        }
    }

    /**
     * Overridable factory, called from onCreateView before the base view is built.
     */
    protected CartIconView createCartIconView() {
        return new CartIconView(getContext());
    }

    /**
     * Does the same as openPreAdminFragment, except that the arguments are built from an Admin
     * object and not from an order ID and instant.
     */
    private void showPreAdminForAdmin(Admin selectedAdmin) {
        String tag;
        PreAdminValidationsFragment fragment;
        fragment = new PreAdminValidationsFragment();
        Bundle args = PreAdminValidationsFragment.argumentsForAdmin(selectedAdmin);
        fragment.setArguments(args);
        tag = PreAdminValidationsFragment.TAG;

        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(MarIds.mar_host_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * The child tag is the med home class name, which is the same value getMedHomeTag returns, so
     * openMedHomeForOrder can find this fragment again.
     */
    private void openMedHome(String orderID, Date instantAdministered) {
        this.pushFragment(this.getMedHomeClass(), MedHomeFragment.createArguments(orderID, instantAdministered), this.getMedHomeClass().getName());
    }

    /**
     * The order shown is read back from the med home fragment's own arguments. The same order is
     * left as it is. A different order first clears the current workflow through hideLoading, so
     * only one med home stays on screen.
     */
    protected void openMedHomeForOrder(String orderID) {
        BaseFragment medHomeFragment = (BaseFragment)this.getChildFragmentManager().findFragmentByTag(this.getMedHomeTag());
        if(medHomeFragment != null) {
            String oldOrderID = medHomeFragment.getArguments().getString("com.brivitra.clinical.mar.medhome.orderID");

            // If we are already showing the order, don't reopen it again.
            if(TextHelper.equalStrings(oldOrderID, orderID)) {
                return;
            }

            // Otherwise clear the current workflow before opening the order.
            this.hideLoading();
        }

        this.openMedHome(orderID, null);
    }

    /**
     * Ends a save cycle once the cart is empty: the content is restored, the MAR is refreshed and
     * the BPA-before-pump stage is closed. With that stage off, handleFlowsheetFiling can only
     * show the flowsheet-filing BPAs here and never the pump workflow.
     */
    protected void resetAfterEmptyCart() {
        this.hideLoading();
        this.showContent();
        this.accept(false);

        this.checkingBpasBeforePump = false;

        if (!this.isPumpWorkflowShown()) {
            this.handleFlowsheetFiling();
        }
    }

    /**
     * The tag and a copy of the IDs are stored for onConfirmed and onCancelled. If the
     * confirmation dialog is already showing, only those fields change and no second dialog is
     * opened.
     */
    private void confirmRemoveAdmins(Collection<String> orderIds, String callbackTag, boolean isOrderScan) {
        removeAdminsCallbackTag = callbackTag;
        removeRequestOrderIds = new ArrayList<>(orderIds);

        if (getChildFragmentManager().findFragmentByTag("MarHostFragment.removeAdminConfirmationTag") == null) {
            String message = buildRemoveMessage(orderIds, isOrderScan);

            MessageDialog dialog = MessageDialog.newDialogCancellable(getString(MarStrings.remove_admins_title), message,
                    getString(MarStrings.remove_admins_confirm), getString(MarStrings.remove_admins_cancel), true);
            dialog.show(getChildFragmentManager(), "MarHostFragment.removeAdminConfirmationTag");
        }
    }

    /**
     * The message is chosen by count, with the single-order test first. With 3 admins in the cart,
     * removing 3 gives the "all" text and removing 2 gives the "some" text. A cart of 1 always
     * gets the single-admin text. The session then builds the final prompt from that base message.
     */
    private String buildRemoveMessage(Collection<String> orderIds, boolean isOrderScan) {
        String message;
        if (orderIds.size() == 1) {
            message = getString(MarStrings.remove_single_admin_message);
        } else if (orderIds.size() == this.session.getCart().getAdmins().size()) {
            message = getString(MarStrings.remove_all_admins_message);
        } else {
            message = getString(MarStrings.remove_some_admins_message);
        }
        return this.getSession().getDeletionPromptForRemovingOrders(message, orderIds, isOrderScan, getContext());
    }

    @Override
    public boolean hasOrder(String orderID) {
        if (this.getSession().shouldShowPendingAdmins()) {
            this.showPendingAdmins(orderID);
            return true;
        }

        return false;
    }

    @Override
    public void clearSelection() {
        if (this.cartCounter == null) return;

        int cartCount = 0;
        if (this.session != null && this.session.getCart() != null) {
            cartCount = this.session.getCart().getAdmins().size();
        }
        this.cartCounter.setCartItemCount(cartCount);
    }

    /**
     * The cart's sign-off of its selected items (the cart passes its tag).
     */
    @Override
    public void showWarnings(List<String> mainWarnings, String callerTag) {
        this.showWarnings(new ArrayList<>(mainWarnings));
    }

    public void showWarnings(ArrayList<String> list) {
        this.pushFragment(DualSignoffFragment.class, DualSignoffFragment.createArguments(list), DualSignoffFragment.class.getName());
        this.setSideNavigationEnabled(false);
    }

    /**
     * Removes the admins of the given orders, asking the user to confirm first if any of them has flowsheet data.
     * @param orderIds IDs of the orders whose admins are removed.
     * @param callbackTag Callback tag for the removal completion event.
     */
    public void requestRemoveAdmins(List<String> orderIds, String callbackTag) {
        // Admins with no flowsheet data are removed at once, with no dialog. Otherwise the user
        // must confirm first; the progress bar shown meanwhile is cleared by onCancelled or by the
        // removal result.
        if (this.getSession().getAdministrationsWithFlowsheetsData(orderIds).isEmpty()) {
            this.clearAdmins(orderIds, callbackTag);
            return;
        }

        this.confirmRemoveAdmins(orderIds, callbackTag, false);
        this.showProgressBar();
    }

    private void clearAdmins(List<String> orderIds, String callbackTag) {
        clearAdminsAndRefresh(orderIds, callbackTag);
    }

    @Override
    public void setLoading(boolean isLoading, String callbackTag) {
        this.preSaveCheckCallbackTag = callbackTag;
        this.pushFragment(PreSaveValidationsFragment.class, PreSaveValidationsFragment.createArguments(isLoading), PreSaveValidationsFragment.CLASS_NAME);
    }

    @Override
    public void applyEvent(SaveResult result) {
        FragmentManager fm = this.getChildFragmentManager();
        fm.popBackStack(PreSaveValidationsFragment.CLASS_NAME, 1);

        // On AcceptSuccess, save the cart.  Forward other results to the pre save check callback.
        if (result == SaveResult.AcceptSuccess) {
            this.showProgressBar();

            boolean activeNetwork = SaveAdmins.saveCart(getEpicConnection(), this.getSession(), this.getContext(), this);
            if (!activeNetwork) {
                this.showContent();
            } else {
                requireActivity().invalidateOptionsMenu();
            }
        } else {
            this.forwardSaveResult(result);
        }

        this.setSideNavigationEnabled(true);
    }

    /**
     * No stored tag, or a tag with no fragment behind it, drops the result. The fragment found
     * must implement MarAdminHost, or the cast fails.
     */
    private void forwardSaveResult(SaveResult result) {
        if(this.preSaveCheckCallbackTag == null){
            return;
        }

        Fragment fragment = this.getChildFragmentManager().findFragmentByTag(this.preSaveCheckCallbackTag);
        if (fragment != null) {
            MarAdminHost adminFragment = (MarAdminHost) fragment;
            adminFragment.applyEvent(result);
        }
    }

    @Override
    public void onNavigationChange(NavigationEvent event) {
        super.onNavigationChange(event);
        this.marRefreshNeeded = true;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        if (this.isBusy()) {
            event.cancel(this.getActivity());
            DeepLink deepLink = null;
            if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
                deepLink = (DeepLink) event.getExtras().get("DeepLink");
            }
            if (deepLink != null && deepLink.isUrgent()) {
                Toast.makeText(this.getContext(), MarStrings.navigation_blocked_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.getContext(), MarStrings.navigation_blocked_in_progress, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (NavigationHelper.shouldInterceptNavigation((RoverPatientActivity) requireActivity(), event)) {
            return this.handleNavigationRequest(event);
        }
        return super.onNavigationChangeRequested(event);
    }

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.RemoveAdmins")
    private void removeAdminsFinished(LegacyServerCommand<RemoveAdmins.Request, RemoveAdmins.Response> apiResponse) {
        // Bring back the content and the menu.
        this.showContent();
        this.setMenuVisibility(true);
        if (this.removeAdminsCallbackTag != null) {
            Fragment fragment = getCallbackFragment();
            if (fragment == null) {
                return;
            }

            if (!(fragment instanceof RemoveAdminsCallback)) {
                throw new IllegalArgumentException("The specified callback must implement " + RemoveAdminsCallback.class.getSimpleName());
            }

            RemoveAdminsCallback callback = (RemoveAdminsCallback) fragment;
            callback.onAdminsRemoved();

            // Clear the callback now that it has been reported.
            this.removeAdminsCallbackTag = null;
        }

        // If we're not already refreshing the session and we are clearing infusion pump orders from the cart, make sure we refresh.
        if (!marRefreshNeeded) {
            // Removing an admin that could be programmed on an infusion pump forces a refresh,
            // even when only shouldRefreshMar would otherwise be checked.
            List<Admin> removedAdmins = apiResponse.getRequest().getAdminsToRemove();
            for (Admin removedAdmin : removedAdmins) {
                if (removedAdmin.getIsInfusionPumpProgrammable()) {
                    marRefreshNeeded = true;
                    break;
                }
            }
        }

        if (this.session.getCart().getAdmins().isEmpty()) {
            this.hideLoading();
        }

        if (this.shouldRefreshMar || this.marRefreshNeeded) {
            this.accept(false);
        }
    }

    /**
     * A tag equal to this class's runtime name means this host fragment itself is the callback;
     * any other tag is looked up among the child fragments.
     */
    private Fragment getCallbackFragment() {
        Fragment fragment;
        if (this.getClass().getName().equals(removeAdminsCallbackTag)) {
            fragment = this;
        } else {
            fragment = this.getChildFragmentManager().findFragmentByTag(removeAdminsCallbackTag);
        }
        return fragment;
    }

    /**
     * The activity keeps the save response per session type. The result is null when detached;
     * updateAdminsAfterSuccessfulInterruptionRecovery treats that as an error.
     */
    private SaveAdmins.Response getSaveResponse() {
        return this.getActivity() != null ? this.getRoverActivity().getSaveAdminsResponse(this.session.getSessionType()) : null;
    }

    /**
     * After filed flowsheet data, a busy indicator is shown and the flowsheet-filing BPAs are
     * loaded. showIfNotAdded under the loader's class name keeps duplicates from being added, and
     * the outcome arrives at onBpaAction or onBpasDismissed. With nothing filed but the BPA stage
     * active, the pump workflow opens directly.
     */
    private void handleFlowsheetFiling() {
        if (this.fsDataWasFiled) {
            BusyIndicator.show(MARHostFragment.this);

            BpaIdentifierFactory.createIdentifier(BPAAction.FileDocFlowsheets, (PatientContext) this.getActivity(), null).showIfNotAdded(this.getChildFragmentManager(), BpaDataLoaderFragment.class.getName());
            this.fsDataWasFiled = false;
        } else if (this.checkingBpasBeforePump) {
            this.showPumpWorkflow();
        }
    }

    public void onBpaAction(BpasEntity entity) {
        BusyIndicator.hide(this);
        Patient patient = ((PatientContext)this.getActivity()).getPatient();
        Encounter encounter = ((PatientContext)this.getActivity()).getEncounter();
        AlertGroupDataModel dataModel = AlertGroupFactory.instance.fromEntity(entity, patient.getID(), encounter.getDAT(), patient.getName(), this.getHaikuApplication());

        this.bpaBlobKey = dataModel.getBlobKey();

        this.pushFragment(BpaFragment.class, BpaFragment.newArguments(dataModel), BpaFragment.class.getName());
    }

    @Override
    public void onManualAction(BpaFragment.ManualAction manualAction) {
        BpaBlobStore.instance.removeBpas(this.getHaikuApplication().getSessionState(), this.bpaBlobKey);
        this.bpaBlobKey = null;

        FragmentManager fm = this.getChildFragmentManager();
        fm.popBackStackImmediate(BpaFragment.class.getName(), 1);

        this.resumeAfterBpas();
    }

    public void onBpasDismissed() {
        BusyIndicator.hide(this);
        this.resumeAfterBpas();
    }

    /**
     * Moves on to the pump workflow only during the BPA-before-pump stage. Filing BPAs outside
     * that stage end here.
     */
    private void resumeAfterBpas() {
        if (this.checkingBpasBeforePump) {
            this.showPumpWorkflow();
        }
    }

    /**
     * Adds the workflow only when it is not already present, so repeated calls do not stack
     * copies. The content is shown in either case.
     */
    private void showPumpWorkflow() {
        FragmentManager fm = this.getChildFragmentManager();
        String tag = PumpWorkflowFragment.CLASS_NAME;

        if (fm.findFragmentByTag(tag) == null) {
            this.pushFragment(PumpWorkflowFragment.class, null, tag);
            this.getChildFragmentManager().executePendingTransactions();
        }

        this.showContent();
    }

    @Override
    public void showWorkflowDone() {
        // Remove the workflow screen
        FragmentManager fm = this.getChildFragmentManager();
        String tag = PumpWorkflowFragment.CLASS_NAME;
        if (fm.findFragmentByTag(tag) != null) {
            this.getChildFragmentManager().popBackStackImmediate(tag, 1);
        }

        clearSelection();

        // The cart may be displayed behind the pump workflow.  Refresh it now that the workflow is dismissed.
        CartFragment cf = (CartFragment) this.getChildFragmentManager().findFragmentByTag(CartFragment.TAG);
        if (cf != null) {
            cf.reloadContent();
        }

        if (this.getSession().getCart().getAdmins().isEmpty()) {
            // The dual sign-off user is cleared only here and on a hard save error, when the
            // cart's work is over.
            this.getSession().setDualSignUserExternalID(null);
            this.resetAfterEmptyCart();
        }
        else if (!this.checkingBpasBeforePump) {
            this.checkingBpasBeforePump = true;
            this.handleFlowsheetFiling();
        }
        else {
            this.showPumpWorkflow();
        }
    }

    public void dismissPumpWorkflow() {
        this.getChildFragmentManager().popBackStack(PumpWorkflowFragment.CLASS_NAME, 1);
    }

    public void openAdminEdit(String orderID, Date instantAdministered) {
        this.openPreAdminFragment(orderID, instantAdministered, null);
    }

    @Override
    public void openAdminDetail(String orderID, Date instantAdministered) {
        this.openPreAdminFragment(orderID, instantAdministered, null);
    }

    @Override
    public void openTabForOrder(AdministrationTab selectedTab, String orderID, Date instantAdministered) {
        boolean gotNextFragment = false;

        switch (selectedTab) {
            case OrderDetails:
                this.pushFragment(OrderDetailsFragment.class, OrderDetailsFragment.newArguments(orderID, instantAdministered, false), OrderDetailsFragment.TAG);
                gotNextFragment = true;
                break;

            case AdministrationDetails:
                this.showAdminDetails(orderID, instantAdministered);
                gotNextFragment = true;
                break;

            case AdministrationInstructions:
                this.pushFragment(AdminInstructionsFragment.class, AdminInstructionsFragment.newArguments(orderID, instantAdministered), AdminInstructionsFragment.className);
                gotNextFragment = true;
                break;

            case Flowsheets:
                flowsheetsSession = new FlowsheetsSession();
                this.pushFragment(MarFlowsheetFragment.class, MarFlowsheetFragment.newArguments(orderID, instantAdministered), MarFlowsheetFragment.class.getName());
                gotNextFragment = true;
                break;

            case LinkedLines:
                this.showLinkedLines(orderID, instantAdministered);
                gotNextFragment = true;
                break;

            case Immunizations:
                this.pushFragment(ImmunizationDetailsFragment.class, ImmunizationDetailsFragment.newArguments(orderID, instantAdministered), ImmunizationDetailsFragment.class.getCanonicalName());
                gotNextFragment = true;
                break;

            case ImmunizationQuestions:
                this.pushFragment(ImmunizationQuestionsFragment.class, ImmunizationQuestionsFragment.buildArguments(orderID, instantAdministered), ImmunizationQuestionsFragment.class.getCanonicalName());
                gotNextFragment = true;
                break;
        }

        // If the tab hasn't been implemented
        if (!gotNextFragment) {
            Activity activity = this.getActivity();
            Toast.makeText(activity, "Not implemented", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public FlowsheetsSession getFlowsheetsSession() {
        return this.flowsheetsSession;
    }

    @Override
    public void onFlowsheetSaved(String orderID, PreAdminValidationsFragment.ValidationOutcome result, boolean shouldRemoveAdminsOnFail) {
        // Pop the validations screen.
        this.getChildFragmentManager().popBackStack(PreAdminValidationsFragment.TAG, 1);

        if (result != null) {
            switch (result) {
                case Refresh:
                    this.shouldRefreshMar = true;
                    this.hideLoading();
                case Fail:
                case FailAll:
                    if (shouldRemoveAdminsOnFail && this.session.getCart().getAdmins().containsKey(orderID)) {
                        this.clearSingleOrder(orderID, null);
                    }
                    else if (this.shouldRefreshMar) {
                        this.accept(false);
                    }

                    this.pendingAdminsShown = true;

                    if (result == PreAdminValidationsFragment.ValidationOutcome.FailAll) {
                        this.pendingAdminQueue = null;
                        this.processingPendingAdmins = false;
                        return;
                    }
                    break;
                case Success:
                    // On Success, the badge is updated first. During a pending run the next admin
                    // opens and the cart is marked to reappear at the end; otherwise the admin's
                    // requirements decide whether med home opens.
                    this.clearSelection();
                    // If processing pending admins, open the next one; otherwise check the admin's requirements.
                    if(this.processingPendingAdmins) {
                        this.showCartOnResume = true;
                        this.processPendingAdmins();
                        return;
                    } else {
                        this.checkAdminRequirement(orderID);
                        return;
                    }
                case CreateNewAdmin:
                    showOrderNotes(orderID);
                    break;
            }
        }

        processPendingAdmins();
    }

    @Override
    public void cancelSelection() {
        // Display the cart again if pending admins were processed into it.
        if (this.showCartOnResume && this.session.getCart().getTotalItems() > 0) {
            this.reopenCart();
            this.showCartOnResume = false;
        } else {
            FragmentManager fm = this.getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag(pendingAdminsCallbackTag);
            if (fragment != null) {
                this.getChildFragmentManager().executePendingTransactions();
                PendingAdminsHost pendingAdminsHost = (PendingAdminsHost) fragment;
                pendingAdminsHost.cancelSelection();
                pendingAdminsCallbackTag = null;
            }
        }
    }

    @Override
    public void openOrderScan(String orderID, String callbackTag) {
        ArrayList<String> orderIds = new ArrayList<>();
        orderIds.add(orderID);
        confirmRemoveAdmins(orderIds, callbackTag, true);
    }

    public void confirmRemoveAllAdmins(String callbackTag) {
        confirmRemoveAdmins(this.getSession().getCart().getAdmins().keySet(), callbackTag, false);
    }

    /**
     * Clears the admins of a single order.
     * @param orderID Order ID that is associated to the admins that will be removed.
     * @param callbackTag Fragment callback tag for the removal completion event.
     */
    private void clearSingleOrder(String orderID, String callbackTag) {
        final ArrayList<String> adminOrders = new ArrayList<>();
        adminOrders.add(orderID);
        clearAdmins(adminOrders, callbackTag);
    }

    /**
     * Clears the shopping cart
     * @param callbackTag Fragment callback tag for the removal completion event.
     */
    private void clearCartOrders(String callbackTag) {
        // Collects the order ID of every cart admin, so the whole cart is removed by one service
        // call.
        final ArrayList<String> adminOrders = new ArrayList<>();
        for (Admin admin : this.session.getCart().getAdmins().values()) {
            adminOrders.add(admin.getOrderID());
        }
        clearAdmins(adminOrders, callbackTag);
    }

    /**
     * Null or empty input only restores the content. Otherwise the tag is stored for
     * removeAdminsFinished, and the menu is hidden until that result arrives. The check for a
     * resolved interruption runs before the removal, while those admins are still in the cart. The
     * activity must implement IMarSessionHolder.
     */
    private void clearAdminsAndRefresh(List<String> adminOrderIds, String callbackTag) {
        if (adminOrderIds != null && !adminOrderIds.isEmpty()) {
            this.removeAdminsCallbackTag = callbackTag;

            this.showProgressBar();
            this.setMenuVisibility(false);

            // Refresh the MAR afterwards if any admin in the cart resolved an interruption.
            if (this.session != null
                    && this.session.getCart() != null
                    && !this.session.getCart().getAdmins().isEmpty()) {
                for (Admin admin : this.session.getCart().getAdmins().values()) {
                    if (admin.isResolvedInterruption()) {
                        this.shouldRefreshMar = true;
                        break;
                    }
                }
            }

            // Call the service to remove the selected admins.
            IMarSessionHolder holder = (IMarSessionHolder) this.getActivity();
            holder.clearAdminsFromSession(adminOrderIds, this, getSessionType());
            this.clearSelection();
        }
        else {
            this.showContent();
        }
    }

    public void openWebPage(String mediaUrl, String subtitle) {
        this.pushFragment(MarWebViewFragment.class, MarWebViewFragment.newArguments(mediaUrl, true, subtitle), MarWebViewFragment.class.getName());
    }

    public ColumnEntity addMiniFlowsheetColumn(LoadMiniFlowsheets.Response miniFsData, Admin admin, String columnKey, boolean showScanAlert) {
        this.getFlowsheetsSession().setFsSettings(miniFsData.getSettings().convertToEntity());
        this.getFlowsheetsSession().setFsSecurity(miniFsData.getSecurity().convertToEntity());
        ColumnEntity columnEntity = null;
        if (miniFsData.getMiniFlowsheet() != null) {
            MiniFsEntity.MiniFlowsheetEntity flowsheetEntity = miniFsData.getMiniFlowsheet().convertToEntity();
            if (flowsheetEntity.htWtOverride != null) {
                this.getFlowsheetsSession().setHtWtOverride(flowsheetEntity.htWtOverride);
            }
            if (flowsheetEntity.groups != null) {
                this.getFlowsheetsSession().setGroups(flowsheetEntity.groups);
            } else {
                List<FlowsheetGroupEntity> groups = new ArrayList<>();
                FlowsheetGroupEntity defaultGroup = FlowsheetGroupEntity.createDefaultGroup(admin.getMedication().getMiniFSRowIDs());
                groups.add(defaultGroup);
                this.getFlowsheetsSession().setGroups(groups);
            }
            FlowsheetUtils.localizeOtherGroupNames(getContext(), this.getFlowsheetsSession().getGroups());

            if (showScanAlert) {
                if ((columnEntity = FlowsheetUtils.findColumnByKey(columnKey, flowsheetEntity.columns)) != null) {
                    this.getFlowsheetsSession().addColumn(columnEntity);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(admin.getInstantAdministered());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    columnEntity = this.getFlowsheetsSession().addNewColumn(calendar.getTime(), ((PatientContext) this.getActivity()).getEncounter().getDAT(), ((PatientContext) this.getActivity()).getPatient().getID());
                }
                columnEntity.readOnly = !this.getSession().getCart().getAdmins().containsValue(admin);
            }
            if (flowsheetEntity.rowData != null) {
                if (showScanAlert) {
                    this.getFlowsheetsSession().addColumnToSession(columnEntity, flowsheetEntity.rowData);
                }

                HashMap<String, RowDef> rowDefMap = new HashMap<>();
                // Row definitions are taken from the raw response rows and keyed by row ID, so a
                // repeated row ID keeps the last definition.
                for (RowData rowData : miniFsData.getMiniFlowsheet().getRowData().values()) {
                    rowDefMap.put(rowData.getRowDef().getRowId(), rowData.getRowDef());
                }
                admin.setFsRowDefs(rowDefMap);
            }
        }
        return columnEntity;
    }

    @Override
    public ColumnEntity findColumn(LoadMiniFlowsheets.Response miniFlowsheetData, Admin admin, String key) {
        return addMiniFlowsheetColumn(miniFlowsheetData, admin, key, true);
    }

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveMAR")
    private void saveCartFinished(Command<SaveAdmins.Request, SaveAdmins.Response> command) {
        SaveAdmins.commandFinished(session);
        requireActivity().invalidateOptionsMenu();
        if (command.hasError()) {
            if (command.getError().getType() != CommandErrorType.NoConnection) {
                for (String orderId : this.getSession().getCart().getAdmins().keySet()) {
                    IRxKeepAliveRemover rxCaller = (IRxKeepAliveRemover) this.getActivity();
                    rxCaller.removeRxLock(orderId);
                }
                this.getSession().getCart().removeAll();
                this.preSaveCheckCallbackTag = null;
                this.hideLoading();
            }
            String title = getString(MarStrings.save_error_title);
            String message = command.getError().getMessage();
            this.showErrorDialog(title, message, "MarHostFragment.saveAdminErrorTag");
            this.showContent();
            this.clearSelection();
            this.forwardSaveResult(SaveResult.AcceptFail);
            return;
        }

        // Recorded before the response is handled, because showWorkflowDone and
        // handleFlowsheetFiling read it to decide whether the filing BPAs are shown.
        this.fsDataWasFiled = command.getResponse().getDataWasFiled();

        boolean doResetPreSaveCheck = this.handleSaveResponse(command.getResponse());

        if (doResetPreSaveCheck) {
            this.resetPreSaveCheck();
        }
    }

    /**
     * Only admins pending as RoverPresave that allow pump association are kept, and only when the
     * patient settings allow IV pumps. Each one is marked programmable and cloned. The clone's
     * original is the saved admin, whose own original and column are cut, and the clone takes the
     * saved line from the response. Every other admin has its Rx lock released. The cart then
     * holds only the clones, so with none of them showWorkflowDone resets.
     */
    private void prepareIvPumpAdmins(SaveAdmins.Response response) {
        boolean isC2WEnabled = this.getSession().getPatientSettings().getAllowIVPumps();

        final List<Admin> ivCartAdmins = new ArrayList<>();
        for (Admin admin : this.getSession().getCart().getAdmins().values()) {
            if (isC2WEnabled && admin.shouldAllowIvPumpAssociation(this.getEpicConnection().getServerInfo())
                    && admin.getPendingType() == PendingType.RoverPresave) {
                admin.setIsInfusionPumpProgrammable(true);

                // Keep a copy of the admin for the pump workflow, with the saved admin as its original.
                final Admin adminCopy = admin.makeClone();

                adminCopy.setOriginalAdmin(admin);
                adminCopy.getOriginalAdmin().setOriginalAdmin(null);
                adminCopy.getOriginalAdmin().setFsColumnEntity(null);
                if (response.getInformation() != null && response.getInformation().containsKey(adminCopy.getOrderID())) {
                    SaveAdminsInformation saveAdminInfo = response.getInformation().get(adminCopy.getOrderID());
                    adminCopy.setLine(saveAdminInfo.getSavedLine());
                }

                if (adminCopy.getFsColumnEntity() != null) {
                    adminCopy.getFsColumnEntity().isLoaded = true;
                }
                ivCartAdmins.add(adminCopy);
                continue;
            }
            // Remove admins that aren't eligible for a pump from the lock
            IRxKeepAliveRemover rxCaller = (IRxKeepAliveRemover) this.getActivity();
            rxCaller.removeRxLock(admin.getOrderID());
        }

        this.getSession().getCart().replaceAllWithAdmins(ivCartAdmins);
    }

    /**
     * Needs the save response the activity kept, and throws without it. Each admin pending as
     * RoverBackground gets a clone as its original, set to the Pending action and the incomplete
     * pend name. When the response has a saved line, both copies take it and the admin's alerts
     * are cleared; the admin is then updated for the resolved interruption.
     */
    private void updateAdminsAfterSuccessfulInterruptionRecovery() {
        SaveAdmins.Response response = this.getSaveResponse();
        if (response == null) {
            throw new IllegalStateException("The " + SaveAdmins.Response.class.getName() + " must not be null in "
                    + MARHostFragment.class.getName() + " updateAdminsAfterSuccessfulInterruptionRecovery().");
        }
        for (Admin admin : this.session.getCart().getAdmins().values()) {
            if (admin.getPendingType() == PendingType.RoverBackground) {
                Admin originalAdmin = admin.makeClone();
                originalAdmin.setAction(this.session.getPatientSettings().getActions()
                        .get(ActionType.Pending.getValue().toString()));
                originalAdmin.setPendingActionName(this.session.getSystemSettings().getIncompletePendName());
                originalAdmin.setPendingActionNameType(PendingActionName.Incomplete);
                admin.setOriginalAdmin(originalAdmin);
                originalAdmin.setOriginalAdmin(null);
                originalAdmin.setFsColumnEntity(null);
                if (admin.getFsColumnEntity() != null) {
                    admin.getFsColumnEntity().isLoaded = true;
                }
                String savedLine = response.getInformation().get(admin.getOrderID()).getSavedLine();
                if (!TextUtils.isEmpty(savedLine)) {
                    admin.setLine(savedLine);
                    originalAdmin.setLine(savedLine);
                    admin.setAlerts(null);
                }
                admin.updateUponResolvingInterruption();
            }
        }
    }

    /**
     * The activity flag is turned off after showing, so the snackbar appears once until the
     * activity sets the flag again. Its button dismisses it through the stored field.
     */
    private void showRecoverySnackbar() {
        if (this.getHaikuActivity() != null && this.getRoverActivity().shouldShowRecoverySnackbar()) {
            this.snackbar = this.getHaikuActivity().showSnackbar(getString(MarStrings.interruption_recovered_message), 0,
                    getString(MarStrings.dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MARHostFragment.this.snackbar.dismiss();
                }
            });
            this.getRoverActivity().setShowRecoverySnackbar(false);
        }
    }

    @Override
    public void showLoading() {
        // Remove all admins from the session.
        IMarSessionHolder holder = (IMarSessionHolder) this.getActivity();
        holder.clearAllAdminsFromSession(null, this.getSessionType());
        this.clearSelection();

        this.hideLoading();

        // Indicate that a refresh is necessary
        this.accept(true);

        this.showContent();
    }

    /**
     * Does nothing once admin details are on screen. An admin whose requirement state is Required
     * reopens its order in med home. Any other state, including an order missing from the cart,
     * which counts as None, clears the workflow.
     */
    protected void checkAdminRequirement(String orderID) {
        if (this.getChildFragmentManager().findFragmentByTag(AdminDetailsFragment.CLASS_NAME) != null) {
            return; // don't proceed if we've navigated already
        }

        // If the admin still has a required follow up, open its order.
        Admin selectedAdmin = this.getSession().getCart().getAdmins().get(orderID);
        DataRequirement adminRequirment = DataRequirement.None;
        if(selectedAdmin != null) {
            MarRequirementSettings requirementSettings = new MarRequirementSettings(this.getSession(), selectedAdmin.getRoute());
            adminRequirment = selectedAdmin.getRequirementState(requirementSettings);
        }

        switch (adminRequirment) {
            case Required:
                this.openMedHomeForOrder(orderID);
                break;
            default:
                this.hideLoading();
                break;
        }
    }

    @Override
    public void onItemAction(ListItem item, int action) {
        if (this.session == null) {
            throw new IllegalStateException("MARSession shouldn't be null at this point.");
        }

        openItemOrder(item);
    }

    @Override
    public void removeItem(ListItem item) {
        this.openItemOrder(item);
    }

    /**
     * Items with no order ID are ignored. The list item's admin time is passed only for orders not
     * already in the cart, so a carted order opens without an instant.
     */
    private void openItemOrder(ListItem item) {
        if (!TextUtils.isEmpty(item.getOrderID())) {
            Date adminTime = null;
            if (!this.session.getCart().getAdmins().containsKey(item.getOrderID())) {
                adminTime = item.getAdminTime();
            }
            openMedHome(item.getOrderID(), adminTime);
        }
    }

    @Override
    public boolean isLoaded() {
        return this.isBusy() || (this.getSession() != null && this.getSession().isRunningLoadMAR());
    }

    @Override
    public boolean hasOpenDialog() {
        for (Fragment fragment : this.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOptionsMenuSuppressed() {
        return !this.isMenuVisible();
    }

    @Override
    public boolean isWaitingForSession() {
        return this.getSession() == null || this.getSession().isRunningLoadMAR();
    }

    /**
     * Shows a message from one of the host's pages in a dialog.
     */
    public void showMessage(String message) {
        this.showErrorDialog(null, message, "MarHostFragment.messageTag");
    }

    @Override
    public void showOrderNotes(String orderID) {
        this.openPreAdminFragment(orderID, null, null);
    }

    @Override
    public void onMessage(String message) {
        this.showChildFragment(MarWebViewFragment.class, WebViewBrowserFragment.newArguments(message, true, ""), MarWebViewFragment.class.getName(), false);
    }

    public void selectMar(RoverSessionType selection) {
        this.showOrderLock(selection, this.getSessionManager().getCartAdmins(selection));
    }

    /**
     * With a kept save response, the order lock fragment is shown over a progress bar, and its
     * decision comes back through onSessionChanged. Without one, this fragment just unregisters
     * from that session type.
     */
    private void showOrderLock(RoverSessionType sessionType, ArrayList<Admin> adminsToLock) {
        if (this.getSaveResponse() != null) {
            this.showProgressBar();
            MarOrderLockFragment.show(this, this.getSession(), adminsToLock);
        } else {
            this.unregisterFromSessions(sessionType);
        }
    }

    /**
     * Opens the cart.
     */
    @Override
    public void onSave() {
        this.openCart();
    }

    protected void reopenCart() {
        this.openCart();
    }

    @Override
    public void returnSelectedAdmins(ArrayList<PendingAdmin> selectedAdmins) {
        this.pendingAdminsShown = false;
        this.showCartOnResume = false;
        this.processingPendingAdmins = true;
        this.pendingAdminQueue = new ArrayDeque<>(selectedAdmins);
        this.processPendingAdmins();
    }

    /**
     * Clears the current workflow and returns to the MAR.
     */
    @Override
    public void hideLoading() {
        // Shared reset used by most flows: navigation comes back, the callback tag and the pending
        // run are cleared, child workflows are closed and dialogs dismissed.
        this.setSideNavigationEnabled(true);
        super.clearCallbackTag();

        this.processingPendingAdmins = false;
        this.pendingAdminsShown = false;
        this.pendingAdminQueue = null;

        // Pop all child workflows.
        try {
            this.getChildFragmentManager().popBackStack(null, 1);
            dismissDialogFragments();
        } catch (IllegalStateException ex) {
            // A failure while closing fragments is only logged, so the flag and badge updates
            // below still run.
            ex.printStackTrace();
        }

        // Badge, cart visibility and menu are updated only while resumed; onResume brings them up
        // to date again otherwise.
        if (this.isResumed()) {
            this.clearSelection();
            this.onToggled(true);

            if (this.getActivity() != null) {
                this.getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        this.pushFragment(RxMessageFragment.class, RxMessageFragment.createArguments(barcode), RxMessageFragment.TAG);
    }

    @Override
    public BarcodeScanContext getBarcodeScanContext() {
        return BarcodeScanContext.MAR;
    }

    @Override
    public BarcodeMatcher createBarcodeMatcher(BarcodeMatchingCaller caller) {
        return new BarcodeMatcher(caller, this.getBarcodeScanContext(), this.getSession(), this.getRoverActivity().getNotifier());
    }

    @Override
    public boolean isScanEnabled() {
        // Open the admins or order given by a deep link, if any.
        if (!TextUtils.isEmpty(this.openAdminsParam)) {
            ArrayList<Admin> toOpenAdmins = parseAdmins(this.openAdminsParam);
            openFirstAdmin(toOpenAdmins);

            // Clear the supported tokens that we handled.
            this.openAdminsParam = "";
            return true;
        }

        if (!TextUtils.isEmpty(this.openOrderParam)) {
            Medication toOpenOrder = this.findMedication(this.openOrderParam);
            openOrderForMedication(toOpenOrder);

            // Clear the supported tokens that we handled.
            this.openOrderParam = "";
            return true;
        }

        return false;
    }

    /**
     * Turns the scanner off (a scan answered with an alert on an empty cart), or back on through
     * the medication list when it is shown.
     */
    public void setScanEnabled(boolean enabled) {
        if (!enabled) {
            BarcodeReader.stopReceivingBarcodes();
            return;
        }
        Fragment medList = this.getChildFragmentManager().findFragmentByTag(this.getMedListTag());
        if (medList instanceof MedListFragment && medList.isResumed()) {
            ((MedListFragment) medList).showMarList();
        }
    }

    /**
     * A null scan result is ignored. The scan data rides along with the order ID, and no instant
     * is given.
     */
    public void openAdminFromScan(OrderScanData orderScanData) {
        if (orderScanData != null) {
            this.openPreAdminFragment(orderScanData.getOrderID(), null, orderScanData);
        }
    }

    private void notifySessionStart() {
        notifySessionLifecycle(false);
    }

    private void notifySessionRecovered() {
        notifySessionLifecycle(true);
    }

    /**
     * Only children that are added and resumed, and that implement SessionLifecycleListener, hear
     * the event; the flag chooses between start and recovery.
     */
    private void notifySessionLifecycle(boolean isRecovered) {
        List<Fragment> childFragments = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment.isAdded() && fragment.isResumed()) {
                if (fragment instanceof SessionLifecycleListener) {
                    if (isRecovered) {
                        ((SessionLifecycleListener) fragment).onSessionRecovered();
                    } else {
                        ((SessionLifecycleListener) fragment).onSessionStart();
                    }
                }
            }
        }
    }

    private void unregisterFromSessions(RoverSessionType sessionType) {
        this.getSessionManager().unregisterSession(sessionType, this);
    }

    private void registerWithSessions(RoverSessionType sessionType) {
        this.getSessionManager().registerSession(sessionType, this);
    }

    /**
     * The activity must implement IRxKeepAliveRemover; locks added here are released in
     * saveCartFinished and prepareIvPumpAdmins.
     */
    @Override
    public void addRxLock(String keepAliveString) {
        ((IRxKeepAliveRemover) this.getActivity()).addRxLock(keepAliveString);
    }

    /**
     * Shows the cart fragment, or a message if the cart is empty.
     */
    public void openCart() {
        if (this.session.getCart().getAdmins().isEmpty()) {
            Activity activity = this.getActivity();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(activity, MarStrings.cart_empty, duration);
            toast.show();
        } else {
            BarcodeReader.stopReceivingBarcodes();

            // Clear the current workflow
            this.hideLoading();

            this.getChildFragmentManager().executePendingTransactions();

            // Put the cart on screen
            this.pushFragment(CartFragment.class, null, CartFragment.TAG);
        }
    }

    /**
     * Called when the MAR must be refreshed.  Nothing is refreshed while the cart has admins.
     *
     * @param accept Passed on to the med list.
     * @return True if the med list was asked to refresh.
     */
    @Override
    public boolean accept(boolean accept) {
        this.shouldRefreshMar = false;
        if (this.session == null) {
            return false;
        }

        if (!this.session.getCart().getAdmins().isEmpty()) {
            this.showContent();
            return false;
        } else if (this.isResumed()) {
            this.hideLoading();
        }

        // Find the MedList fragment that is responsible for showing the MAR.
        Fragment f = this.getChildFragmentManager().findFragmentByTag(this.getMedListTag());

        // Refresh the MedList.
        if (f != null) {
            if (!(f instanceof BooleanCallback)) {
                throw new IllegalStateException("Med list must implement " + BooleanCallback.class);
            }
            BooleanCallback medList = (BooleanCallback) f;
            medList.accept(accept);
        }

        return true;
    }

    /**
     * The activity itself acts as the session manager.
     */
    public SessionManager getSessionManager() {
        return this.getRoverActivity();
    }

    /**
     * Subclasses may supply their own med list class. Its name is also the med list tag that
     * deep-link readiness and accept look for.
     */
    protected Class<? extends MedListFragment> getMedListClass() {
        return MedListFragment.class;
    }

    protected Class<? extends MedHomeFragment> getMedHomeClass() {
        return MedHomeFragment.class;
    }

    protected int getCartMenuTitle() {
        return MarStrings.cart_menu_title;
    }

    public RoverPatientActivity getRoverActivity() {
        return (RoverPatientActivity) getActivity();
    }

    @Override
    public void clearCallbackTag() {
        super.clearCallbackTag();
        this.setMenuVisibility(true);
        this.setSideNavigationEnabled(true);
    }

    @Override
    public void onActivityPostResume() {
        if (this.getRoverActivity().isPendingInProgress(this.getSessionType())) {
            this.onSessionBusy();
        }
        else if (this.getRoverActivity().failedInterruptionRecovery(true, this.getSessionType())) {
            this.onSessionStart();
        }
        else if (this.getRoverActivity().shouldClearStack(true, this.getSessionType()) || this.session == null || this.session.getCart() == null || this.session.getCart().getAdmins().isEmpty()) {
            this.showLoading();
        }
        else {
            if (this.getRoverActivity().shouldAttemptRecovery(true, this.getSessionType())) {
                this.selectMar(this.getSessionType());
            }
        }
    }

    @Override
    public void onSessionStart() {
        this.notifySessionStart();
        this.showLoading();
    }

    @Override
    public void onSessionBusy() {
        if (this.isResumed()) {
            if(!this.getRoverActivity().isRestoringSession()) {
                this.hideLoading();
            }
            this.showProgressBar();
        }
    }

    @Override
    public void onSessionRecovered() {
        this.updateAdminsAfterSuccessfulInterruptionRecovery();
        this.showRecoverySnackbar();
        this.notifySessionRecovered();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // When cart icon is tapped, open the cart
        this.cartCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MARHostFragment.this.openCart();
            }
        });

        // Determine if encounter exists before we create MedList.
        Encounter encounter = ((PatientContext) this.getActivity()).getEncounter();
        this.hasEncounter = encounter != null && !TextUtils.isEmpty(encounter.getDAT());
        this.pendingAdmins = this.readPendingAdmins();
        this.openAdminsParam = this.readOpenAdmins();
        this.openOrderParam = this.readOpenOrder();

        if (!this.hasEncounter) {
            showChildFragment(SimpleLayoutFragment.class, null, SimpleLayoutFragment.class.getName(), true);
        } else {
            Activity activity = this.getActivity();
            if (!(activity instanceof IRoverContext)) {
                throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + IRoverContext.class.getSimpleName());
            }

            this.session = this.getOrCreateSession(activity);
            showChildFragment(this.getMedListClass(), null, this.getMedListTag(), true);
        }
    }

    /**
     * An existing session for this type is reused, so admins survive a new fragment instance. A
     * new one is stored on the activity under the same type.
     */
    private MARSession getOrCreateSession(Activity activity) {
        RoverSessionOwner roverContext = (IRoverContext) activity;

        MARSession result = (MARSession) roverContext.getSession(this.getSessionType());
        if (result == null) {
            // Create a new session and register it with the activity.
            result = this.createSession(this.getEpicSettings());

            roverContext.setSession(this.getSessionType(), result);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!this.getHaikuActivity().isReadyToStart()) {
            return;
        }

        if (savedInstanceState != null) {
            this.shouldRefreshMar = savedInstanceState.getBoolean("MarHostFragment.shouldRefreshMAR");

            this.removeAdminsCallbackTag = savedInstanceState.getString("MarHostFragment.removeAdminsRequestCallbackTag");
            this.preSaveCheckCallbackTag = savedInstanceState.getString("MarHostFragment.preSaveCheckCallbackTag");
            this.pendingAdminsCallbackTag = savedInstanceState.getString("MarHostFragment.pendingAdminsCallbackTag");
            this.removeRequestOrderIds = savedInstanceState.getStringArrayList("MarHostFragment.removeRequestOrderId");
            this.cartVisible = savedInstanceState.getBoolean("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.cart_visible");
            this.marRefreshNeeded = savedInstanceState.getBoolean("MarHostFragment.marRefreshNeeded");
            this.checkingBpasBeforePump = savedInstanceState.getBoolean("MarHostFragment.checkingBPAsBeforePumpWorkflow");
            this.fsDataWasFiled = savedInstanceState.getBoolean("MarHostFragment.fsDataWasFiled");
            this.sideNavigationHidden = savedInstanceState.getBoolean("ShouldHideNavigationDrawer", false);
            this.bpaBlobKey = savedInstanceState.getString("BPABlobKey");
        }

        // The cart in the toolbar (onCreateOptionsMenu).
        this.setHasOptionsMenu(true);

        // Warning progress always starts over, since neither the list nor the index is saved.
        this.warningIndex = 0;
        this.warnings = new ArrayList<>();

        this.setTitle(((PatientContext) this.getActivity()).getPatient().getName());
        this.setSubtitle(this.getRoverActivity().getPatientSubtitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        this.cartCounter = this.createCartIconView();

        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * The host's frame is the MAR's container: the med list, med home and the admin workflow pages
     * (pre-admin, pre-save) replace each other in it.
     */
    @Override
    public int getContainerViewId() {
        return MarIds.mar_host_container;
    }

    protected boolean hasEncounter() {
        return this.hasEncounter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only add an options menu if an encounter is found and no admin workflow is running.
        if (this.hasEncounter() && !this.isLoaded()) {
            inflater.inflate(MarMenus.mar_host, menu);

            MenuItem carButton = menu.findItem(MarIds.action_cart);
            MenuItemWrapper carWrapper = MenuItemWrapper.wrap(carButton);
            carWrapper.setTitleRes(this.getCartMenuTitle());
            carWrapper.setCustomView(this.cartCounter);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only update the options menu if an encounter is found and no admin workflow is running.
        if (this.hasEncounter() && !this.isLoaded()) {
            if (this.getSession().alwaysHideCartIcon()) {
                this.cartVisible = false;
                this.cartCounter = null;
            }

            MenuItem cart = menu.findItem(MarIds.action_cart);
            MenuItemWrapper.wrap(cart).setItemVisible(this.cartVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.updateSideNavigation();

        if (this.hasEncounter() && this.cartVisible) {
            this.clearSelection();
        }
        this.registerSessionFragments();

        Activity activity = this.getActivity();
        ((IRoverContext) activity).showTooltip(PatientTooltip.build(this.getContext(), ((PatientContext) activity).getPatient(), false, this.getHaikuApplication().getDateFormatter()));
        ((IRoverContext) this.getActivity()).setPatientSummaryPopupEnabled(true);

        if (((IActivityPostResumeDispatcher) this.getActivity()).isActivityPostResumed()) {
            this.onActivityPostResume();
        }
        else {
            ((IActivityPostResumeDispatcher) this.getActivity()).setActivityPostResumeListener(this);
        }

        if (this.session != null) {
            this.session.setSaveCartInitiated(false);
        }

        boolean changesManuallyApplied = this.marRefreshNeeded && this.accept(true);

        if (!changesManuallyApplied && this.getSession() != null && this.getSession().hasPendingScanResult()) {
            hideLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.getSession() != null && this.getSession().shouldPendAdmins()) {
            PreSaveValidationsFragment preSave = (PreSaveValidationsFragment) this.getChildFragmentManager().findFragmentByTag(PreSaveValidationsFragment.CLASS_NAME);
            if (preSave != null) {
                preSave.finishIfLastStep();
            }

            if (this.hasCallbackTag()) {
                super.clearCallbackTag();
            }
        }
        ((IActivityPostResumeDispatcher) this.getActivity()).setActivityPostResumeListener(null);
        this.unregisterSessionFragments();
        this.getRoverActivity().hideTooltip();
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(false);

        this.dismissPendingAdminsDialog();

        if(snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MarHostFragment.shouldRefreshMAR", this.shouldRefreshMar);

        outState.putString("MarHostFragment.removeAdminsRequestCallbackTag", this.removeAdminsCallbackTag);
        outState.putString("MarHostFragment.preSaveCheckCallbackTag", this.preSaveCheckCallbackTag);
        outState.putString("MarHostFragment.pendingAdminsCallbackTag", this.pendingAdminsCallbackTag);
        outState.putStringArrayList("MarHostFragment.removeRequestOrderId", this.removeRequestOrderIds);
        outState.putBoolean("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.cart_visible", this.cartVisible);
        outState.putBoolean("MarHostFragment.marRefreshNeeded", this.marRefreshNeeded);
        outState.putBoolean("MarHostFragment.checkingBPAsBeforePumpWorkflow", this.checkingBpasBeforePump);
        outState.putBoolean("MarHostFragment.fsDataWasFiled", this.fsDataWasFiled);
        outState.putBoolean("ShouldHideNavigationDrawer", this.sideNavigationHidden);
        outState.putString("BPABlobKey", this.bpaBlobKey);
    }

    /**
     * Either way, the view is refreshed for that session type afterwards.
     */
    private void updateSessionRegistration(boolean isRegister, RoverSessionType sessionType) {
        if (isRegister) {
            this.registerWithSessions(sessionType);
        }
        else {
            this.unregisterFromSessions(sessionType);
        }

        this.refreshAfterSessionChange(sessionType);
    }

    protected String getClassTag() {
        return MARHostFragment.class.getName();
    }

    /**
     * Restores the content, rebuilds the action bar and has the activity refresh its patient view
     * for the session type.
     */
    private void refreshAfterSessionChange(RoverSessionType sessionType) {
        this.showContent();
        this.invalidateActionBar();

        // Refresh the patient view in the rover activity.
        this.getRoverActivity().refreshPatientView(null, sessionType);
    }

    private void updateSideNavigation() {
        boolean isSideNavDisabled = this.sideNavigationHidden;
        this.getRoverActivity().setSideNavigationEnabled(!isSideNavDisabled);
    }

    /**
     * The stored value is the inverse of enabled, so onResume can reapply the last choice to the
     * activity.
     */
    public void setSideNavigationEnabled(boolean enabled) {
        this.sideNavigationHidden = !enabled;
        this.updateSideNavigation();
    }

    @Override
    public void onSessionChanged(SessionTypeProvider owner, boolean clientDesignationActive) {
        if (owner instanceof MarOrderLockFragment) {
            MarOrderLockFragment.remove(this);
            this.updateSessionRegistration(clientDesignationActive, owner.getSessionType());
        }
    }

    @Override
    public void onToggled(boolean show) {
        this.cartVisible = show;
    }

    /**
     * Registers under both activity registries with the same session type;
     * unregisterSessionFragments undoes both.
     */
    private void registerSessionFragments() {
        this.getRoverActivity().registerFragment(this.getSessionType(), this);
        this.getRoverActivity().registerSessionFragment(this.getSessionType(), this);
    }

    private void unregisterSessionFragments() {
        this.getRoverActivity().removeFragment(this.getSessionType());
        this.getRoverActivity().removeSessionFragment(this.getSessionType());
    }

    @Override
    public void onFlowsheetResult(boolean result, String item, String remark, List<String> events) {
        ResultCallback presaveFragment = (ResultCallback) this.getChildFragmentManager().findFragmentByTag(PreSaveValidationsFragment.CLASS_NAME);
        presaveFragment.onResult(result, item, remark, events);

        this.getChildFragmentManager().popBackStack(DualSignoffFragment.class.getName(), 1);
        this.setSideNavigationEnabled(true);
    }

    @Override
    public void dismiss() {
        this.marRefreshNeeded = false;
    }

    /**
     * Reloads the MAR's list, as a refresh after a save does.
     */
    @Override
    public void refresh() {
        this.accept(false);
    }

    @Override
    public void onCancelled(String callbackTag) {
        if ("MarHostFragment.removeAdminConfirmationTag".equals(callbackTag)) {
            this.showContent();

            Fragment fragment = this.getChildFragmentManager().findFragmentByTag(this.removeAdminsCallbackTag);
            if (fragment == null) {
                if (!this.getClassTag().equals(this.removeAdminsCallbackTag)) {
                    return;
                }
                fragment = this;
            }

            if (fragment instanceof RemoveAdminsCallback) {
                ((RemoveAdminsCallback)fragment).onRemoveAdminsCancelled();
            }

            this.removeAdminsCallbackTag = null;
        }
        else if ("MarHostFragment.saveAdminErrorTag".equals(callbackTag) || "MarHostFragment.softSaveAdminErrorTag".equals(callbackTag) || "MarHostFragment.hardSaveAdminErrorTag".equals(callbackTag) || "MarHostFragment.saveAdminWarningTag".equals(callbackTag)) {
            this.onConfirmed(callbackTag);
        }
    }

    @Override
    public void onConfirmed(String callbackTag) {
        if ("MarHostFragment.removeAdminConfirmationTag".equals(callbackTag)) {
            // Tell the server to remove administrations.
            this.clearAdmins(this.removeRequestOrderIds, this.removeAdminsCallbackTag);
        } else if ("MarHostFragment.saveAdminErrorTag".equals(callbackTag)) {
            this.showContent();
            this.accept(false);
        } else if ("MarHostFragment.softSaveAdminErrorTag".equals(callbackTag)) {
            this.resetPreSaveCheck();
        } else if ("MarHostFragment.hardSaveAdminErrorTag".equals(callbackTag)) {
            this.getSession().setDualSignUserExternalID(null);
            this.showContent();
            this.hideLoading();
            this.clearCartOrders(null);
        } else if ("MarHostFragment.saveAdminWarningTag".equals(callbackTag)) {
            if (this.warningIndex < this.warnings.size()) {
                this.showNextWarning();
            } else {
                this.warningIndex = 0;
                this.resetPreSaveCheck();
            }
        } else if ("MarHostFragment.autoOpenFailTag".equals(callbackTag)) {
            MedListFragment medList = (MedListFragment) this.getChildFragmentManager().findFragmentByTag(this.getMedListTag());
            if (medList != null) {
                medList.onAutoOpenFailConfirmed();
            }
        }
    }

    @Override
    public void onSuccess(AuthenticatedUserId userId, String callbackTag) {
        if (TextUtils.equals(this.getCallbackTag(), PreSaveValidationsFragment.CLASS_NAME) && this.session.getCart().getAdmins().isEmpty()) {
            this.popFragmentAndNotify(true);
        } else {
            super.onSuccess(userId, callbackTag);
            this.setSideNavigationEnabled(false);
        }
    }

    /**
     * Shows the warning at the current index and advances it. onConfirmed calls back here until
     * the index reaches the end of the list.
     */
    private void showNextWarning() {
        if (this.warningIndex < this.warnings.size()) {
            SaveWarning warning = this.warnings.get(this.warningIndex);
            this.warningIndex++;

            this.showErrorDialog(warning.getTitle(), warning.getMessage(), "MarHostFragment.saveAdminWarningTag");
        }
    }

    /**
     * Checked in precedence order: a critical integrity message or a lock message is hard; a
     * warning integrity message or a future volume message is soft; a warning list is shown one
     * item at a time; otherwise the save proceeds. Lock and future volume use the generic save
     * error title. For a response carrying both a lock message and a warning list, only the lock
     * error appears.
     */
    private boolean handleSaveResponse(SaveAdmins.Response response) {
        String title = null;
        String errorDetails;
        String tag = "MarHostFragment.softSaveAdminErrorTag";

        if (!TextUtils.isEmpty(response.getCriticalIntegrityMessage())) {
            title = response.getCriticalIntegrityMessage();
            errorDetails = response.getErrorDetails();
            tag = "MarHostFragment.hardSaveAdminErrorTag";
        }
        else if (TextUtils.isEmpty(response.getLockMessage())) {
            if (!TextUtils.isEmpty(response.getWarningIntegrityMessage())) {
                title = response.getWarningIntegrityMessage();
                errorDetails = response.getErrorDetails();
            }
            // Show any other warnings from the server.
            else if (response.getWarnings() != null && !response.getWarnings().isEmpty()) {
                this.warningIndex = 0;
                this.warnings = response.getWarnings();
                tag = "MarHostFragment.saveAdminWarningTag";
                errorDetails = null;
            }
            else if(!TextUtils.isEmpty(response.getFutureVolumeMessage())) {
                title = this.getString(MarStrings.save_error_title);
                errorDetails = response.getFutureVolumeMessage();
            }
            else {
                errorDetails = null;
                tag = null;
            }
        } else {
            title = this.getString(MarStrings.save_error_title);
            errorDetails = response.getLockMessage();
            tag = "MarHostFragment.hardSaveAdminErrorTag";
        }

        // Pump preparation runs before any soft dialog is shown, so the cart already holds only
        // pump admins by the time the dialog's callback continues the save.
        if(!"MarHostFragment.hardSaveAdminErrorTag".equals(tag)) {
            this.prepareIvPumpAdmins(response);
        }

        if ("MarHostFragment.saveAdminWarningTag".equals(tag)) {
            this.showNextWarning();
            return false;
        } else if (!TextUtils.isEmpty(title)) {
            this.showErrorDialog(title, errorDetails, tag);
            return false;   // Wait for callback to proceed
        }

        // Proceed.
        return true;
    }

    /**
     * Any dialog already shown under the same tag is dismissed first, so each tag names a single
     * dialog when onConfirmed routes its result.
     */
    private void showErrorDialog(String title, String message, String callbackTag) {
        MessageDialog dialog = (MessageDialog) this.getChildFragmentManager().findFragmentByTag(callbackTag);
        if (dialog != null) {
            dialog.dismiss();
        }

        MessageDialog.newDialog(title, message, this.getString(MarStrings.ok), null).show(this.getChildFragmentManager(), callbackTag);
    }

    /**
     * The pre-save tag is dropped before the post-save workflow step, so no later save outcome
     * reaches the old requester.
     */
    private void resetPreSaveCheck() {
        this.preSaveCheckCallbackTag = null;
        this.showWorkflowDone();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * An empty order ID opens nothing. The admin-mode flag comes from the session's form mode for
     * that order and instant.
     */
    private void showAdminDetails(String orderID, Date instantAdministered) {
        if (!TextUtils.isEmpty(orderID)) {
            Bundle args = AdminDetailsFragment.createArguments(isAdminMode(orderID, instantAdministered), orderID, instantAdministered);
            this.pushFragment(AdminDetailsFragment.class, args, AdminDetailsFragment.CLASS_NAME);
        }
    }

    /**
     * Follows the same rules as showAdminDetails, but the tag comes from
     * LinkedLineFragment.getClassTag.
     */
    private void showLinkedLines(String orderID, Date instantAdministered) {
        if (!TextUtils.isEmpty(orderID)) {
            Bundle args = LinkedLineFragment.newInstance(isAdminMode(orderID, instantAdministered), orderID, instantAdministered);
            this.pushFragment(LinkedLineFragment.class, args, LinkedLineFragment.getClassTag());
        }
    }

    /** The activity restarted the session (its recovery failed): as a new session. */
    @Override
    public void onStart2() {
        this.onSessionStart();
    }

    /** The activity kept the session (its order locks were regained): recovered with its cart. */
    @Override
    public void onStop2() {
        this.onSessionRecovered();
    }

    @Override
    public void cancelCommands() {
        this.getCommandCollection().cancelAll();
    }

    @Override
    public void selectSession(RoverSessionType sessionType) {
        this.selectMar(sessionType);
    }

    @Override
    public ColumnEntity getColumnEntity(LoadMiniFlowsheets.Response miniFsData, Admin admin, String columnKey, boolean showScanAlert) {
        return this.addMiniFlowsheetColumn(miniFsData, admin, columnKey, showScanAlert);
    }

    /** The pump workflow steps back one page. */
    @Override
    public void navigateBack() {
        this.getChildFragmentManager().popBackStack();
    }

    /** A link of an advisory opens in the MAR's web page. */
    @Override
    public void openWebLink(String link, String fallbackTitle) {
        this.openWebPage(link, fallbackTitle);
    }

    /** The advisories loaded for the admin: they open in the advisory page. */
    @Override
    public void onBpasLoaded(BpasEntity data) {
        this.onBpaAction(data);
    }

    /** No advisories could be loaded: the workflow goes on as if they were dismissed. */
    @Override
    public void onBpasLoadFailed() {
        this.onBpasDismissed();
    }
}
