/*
 * Runs the lab specimen collection screen for one patient. It loads the collection from the server
 * into a list adapter that switches between a print (accession) view and a collect view. Changes
 * go back to the server through asynchronous commands: collections, questionnaire answers, order
 * selections and label reprints. Barcode scans resolve to a specimen, a printer or a patient ID,
 * and feed a patient-scan manager whose state decides whether later saves prompt for a patient
 * scan. Before a specimen is collected or a save is sent, validation steps run one after another
 * in a ValidationQueue, and their single boolean result picks the next step. Every request sets a
 * busy flag and a progress dialog, and its response clears them. When the scan-at-end setting is
 * on, saving waits until back or navigation triggers one save of every collectable specimen.
 */
package com.brivitra.clinical.lab.collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabPostAccessionState;
import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.model.PrinterRequirement;
import com.brivitra.clinical.lab.model.SpecimenField;
import com.brivitra.clinical.lab.model.TaskSettings;
import com.brivitra.clinical.lab.orderinquiry.PrintLabelsFragment;
import com.brivitra.clinical.lab.services.AccessionOrders;
import com.brivitra.clinical.lab.services.DoNotCancelOrder$Request;
import com.brivitra.clinical.lab.services.DoNotCancelOrder$Response;
import com.brivitra.clinical.lab.services.GetSettings;
import com.brivitra.clinical.lab.services.LoadCollectionInitial;
import com.brivitra.clinical.lab.services.ReprintLabels$Request;
import com.brivitra.clinical.lab.services.ReprintLabels$Response;
import com.brivitra.clinical.lab.services.ResolveBarcode;
import com.brivitra.clinical.lab.services.SaveCollection;
import com.brivitra.clinical.lab.services.SaveQuestionnaires;
import com.brivitra.clinical.lab.services.UpdateProcedureSelection$Request;
import com.brivitra.clinical.lab.services.UpdateProcedureSelection$Response;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.lab.sharedviews.LabOrderInfoDialog;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.services.SaveAltECF;
import com.brivitra.clinical.model.worklist.PatientScanRequirement;
import com.brivitra.clinical.model.worklist.PatientScanRequirementKt;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.ForwardingPatientScanManager;
import com.brivitra.haiku.android.solberen.LabPatientScanManager;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.solberen.PatientScanManager;
import com.brivitra.haiku.android.solberen.ScanManagerException;
import com.brivitra.haiku.android.solberen.ScanStateException;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.MarPrinterSearchFragment;
import com.brivitra.rover.printerselection.MarPrinterSelectionListener;
import com.brivitra.rover.printerselection.PrinterFragments;
import com.brivitra.rover.printerselection.PrinterSelectionStore;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppMenus;
import app.resource.ids.AppStrings;
import app.lab.response.CollectionQuestionnaireFragment;
import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.shared.clinical.lab.util.PatientInfoSettings;
import alerts.AuthenticationAlertFragment;
import alerts.BarcodeAlertPresenter;
import alerts.CloseMode;
import alerts.ContainerScanListener;
import alerts.MissingRecommendedFieldsFragment;
import alerts.MissingRequiredFieldsFragment;
import alerts.OverrideResultListener;
import app.shared.clinical.lab.validation.PatientInfoFragment;
import app.shared.clinical.lab.validation.RequirementCallback;
import alerts.ScanRequirement;
import alerts.SpecimenScanFragment;
import alerts.ValidationFragment;
import alerts.ValidationQueue;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements many listener interfaces so the banner, the adapter, child screens, dialogs,
 * validation steps and slide animations all call straight back into this one object, which holds
 * all the shared screen state.
 */
public class CollectionFragment<T> extends BaseFragment<T, AuthenticatedHost> implements CollectionBannerManager.BannerClickListener, PrinterSelectionDialogFragment.PrinterSelectionListener, LabOrderInfoDialog.DismissListener, PrintLabelsFragment.PrintLabelsCallbacks, CollectionDetailsFragment.CollectionListener, LabCollectionAdapter.CollectionListener, Animation.AnimationListener, CollectionQuestionnaireFragment.CompletionListener, BackPressHandler, MarPrinterSelectionListener, ContainerScanListener, ResultCallback, OverrideResultListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the accession states are
     * stored through the adapter, and the rest map one-to-one to fields below.
     */
    private static final String KEY_SHOW_TO_PRINT_VIEW = "CollectionFragment.show_to_print_view";
    private static final String KEY_DEFER_SAVE = "CollectionFragment.defer_save";
    private static final String KEY_ALREADY_LOADED = "CollectionFragment.already_loaded";
    private static final String KEY_PRINTER_NAMES = "CollectionFragment.printer_names";
    private static final String KEY_BARCODE_LISTENER_STATE = "CollectionFragment.barcode_listener_state";
    private static final String KEY_TASK_SETTINGS = "CollectionFragment.task_settings";
    private static final String KEY_ACCESSION_OVERRIDE_REASON = "CollectionFragment.accession_override_reason_before_error";
    private static final String KEY_ACCESSION_ERRORS = "CollectionFragment.accession_errors";
    private static final String KEY_PRE_ACCESSION_STATE = "CollectionFragment.lab_pre_accession_state";
    private static final String KEY_POST_ACCESSION_STATE = "CollectionFragment.lab_post_accession_state";

    /**
     * Decides whether a finished or abandoned save proceeds with navigation. startSave sets it
     * from saveAnyway, onOverrideResult sets it from DiscardAndContinue or GoBack, and
     * saveOrComplete and applySaveResponse read it.
     */
    private boolean closeAfterSave;
    /**
     * Non-null only while a validation chain is running; onRequirementsResult clears it, and
     * onPause cancels and clears it if its dialog is still open.
     */
    private ValidationQueue pendingRequirements;
    /**
     * Result of the specimen scan step: reset by startSpecimenCollect, filled by
     * onContainerScanned, wiped by an override in onSpecimenScanResult, and read by
     * collectSpecimenIfConfirmed.
     */
    private String containerBarcode;
    private boolean containerScanned;
    private String alertOverrideReason;
    /**
     * An edit handed back by the details screen through onCollectionSaved; onResume applies it
     * once this screen is visible again, and onPause drops it.
     */
    private CollectionState pendingSpecimenEdit;
    private LinearLayout rootLayout;
    protected Patient patient;
    protected Encounter encounter;
    private TaskSettings taskSettings;
    private SwipeRefreshLayout refreshLayout;
    private LabCollectionAdapter adapter;
    private CollectionBannerManager bannerView;
    private LinearLayout contentLayout;
    /**
     * The AlertDialog currently on screen, or null after it is dismissed; deep links are refused
     * while it is set.
     */
    private AlertDialog dialog;
    /**
     * Navigation held back while a deferred save runs; completeNavigation later proceeds with it
     * or cancels it.
     */
    private NavigationEvent pendingNavigation;
    /**
     * Errors from the last accession; a non-empty array keeps the screen in print view with the
     * print banner shown.
     */
    private String[] accessioningErrors;
    private String printerNames;
    /**
     * Override reason from the last accession request that came back with a question or errors, so
     * an override or a retry can resend it; a real patient scan clears it.
     */
    private String accessionOverrideReason;
    /**
     * True while the print view is shown, false in the collect view; onCreate starts in print view
     * when nothing is loaded yet.
     */
    private boolean showToPrintView;
    private boolean alreadyLoaded;
    /**
     * Scan-at-end mode, copied from the lab settings' patient-scan-at-end flag on every load; it
     * holds collected specimens locally until one final save.
     */
    private boolean deferSave;
    /**
     * Mirrors whether barcodeListener is registered with BarcodeReader, so start and stop are
     * never called twice in a row.
     */
    private boolean barcodeListening;
    /**
     * Set while a request or a transition is running; barcodeListener drops scans while it is set.
     */
    private boolean busy;
    private LabRecord printer;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    protected ForwardingPatientScanManager scanManager;
    protected WorkflowActivity workflow;
    /**
     * Empty until a load or accession response supplies a task ID; it is sent with every load,
     * save and scan request.
     */
    protected String taskId = "";

    /**
     * Registered with BarcodeReader by resumeBarcodeListening; it presents this fragment as the
     * scan host with a floating camera button.
     */
    private ScanHost barcodeListener = new ScanHost() {

        @Override
        public Fragment getHostFragment() {
            return CollectionFragment.this;
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Floating;
        }

        @Override
        public void barcodeReceived(String barcode) {
            // Drops empty scans, scans on a read-only encounter, and scans that arrive while
            // another request is still running.
            if (!TextUtils.isEmpty(barcode) && !isReadOnly() && !busy) {
                resolveBarcode(barcode);
            }
        }
    };

    private LabSettings getLabSettings() {
        return LabHelper.getSettings(this);
    }

    private void onReloadCollection(DialogInterface dialogInterface, int i) {
        loadCollection();
    }

    /**
     * Marks the screen busy and requests the initial collection for this patient, encounter and
     * task; the callback receives the fragment itself and goes through it to handleLoadError or
     * applyLoadedCollection.
     */
    private void loadCollection() {
        startRefresh();
        LoadCollectionInitial.Request request = new LoadCollectionInitial.Request();
        request.setPatientID(this.patient.getID());
        request.setPatientDAT(Encounter.getDAT(this.encounter));
        request.setTaskID(this.taskId);
        request.setWorkflowActivity(getWorkflowActivity());
        getEpicConnection().createCommand("Epic.Mobile.Lab.LoadCollectionInitial", request, LoadCollectionInitial.Response.class).beginExecute(this, new ServiceCallback<LoadCollectionInitial.Request, LoadCollectionInitial.Response, CollectionFragment>() {
            @Override
            public void didFinish(CollectionFragment fragment, Command<LoadCollectionInitial.Request, LoadCollectionInitial.Response> command) {
                if (command.hasError()) {
                    fragment.handleLoadError(command.getError());
                    return;
                }
                fragment.applyLoadedCollection(command.getResponse());
            }
        });
    }

    /**
     * Resetting alreadyLoaded makes the next onResume try the load again instead of trusting stale
     * data.
     */
    private void handleLoadError(CommandError error) {
        showError(getString(AppStrings.lab_collection), error);
        adapter.clearAll();
        alreadyLoaded = false;
    }

    /**
     * Shared start of a full load: runs the base refresh, sets busy so scans are dropped, and
     * shows the progress bar until showContentView or clearBusyState.
     */
    private void startRefresh() {
        super.onRefresh();
        busy = true;
        showProgressBar();
    }

    /**
     * Routes a resolved barcode to one of three handlers, in this order. If a specimen ID came
     * back, it goes to handleResolvedSpecimen. If no patient ID came back and the request either
     * skipped the patient check, also checked for a specimen, or returned a printer, it is a
     * printer scan. Anything else goes to handleScannedPatient.
     */
    private void handleBarcodeResolved(ResolveBarcode.Request request, ResolveBarcode.Response res) {
        // The screen may have been torn down while the request ran; alreadyLoaded is reset so the
        // data is loaded again later.
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        // Any specimen error message is handed to the message helper before any branch runs, so it
        // also appears for printer and patient scans.
        LabDialogs.showSimpleMessageFragment(res.getSpecimenErrorMessage(), getString(AppStrings.lab_collection), getChildFragmentManager());

        if (!TextUtils.isEmpty(res.getSpecimenID())) {
            handleResolvedSpecimen(res, false);
        } else if (TextUtils.isEmpty(res.getScannedPatientID()) && (!request.getCheckPatientScan() || request.getCheckSpecimenScan() || res.getPrinter() != null)) {
            // A printer is taken only when it has a record ID and the adapter currently accepts
            // printer scans; otherwise the scan just ends the busy state.
            if (res.getPrinter() != null && !TextUtils.isEmpty(res.getPrinter().getRecordID()) && adapter.hasPrinter()) {
                selectPrinterFromBarcode(res);
            } else {
                clearBusyState();
            }
        } else {
            handleScannedPatient(request, res);
        }
    }

    /**
     * A specimen the server sent in full is added to the adapter and may update the printer
     * banner; otherwise the ID is looked up among the specimens already shown. A found specimen
     * moves the screen to the collect view and starts the container and patient checks. With
     * isContainerScan true, the patient-scan prompt is skipped and busy is cleared further down
     * the chain.
     */
    protected void handleResolvedSpecimen(ResolveBarcode.Response res, boolean isContainerScan) {
        LabSpecimen specimen = res.getSpecimen();
        if (specimen != null) {
            adapter.addSpecimen(specimen);
            if (!TextUtils.isEmpty(res.getPrinterNames())) {
                printerNames = res.getPrinterNames();
                refreshPrinterBanner();
            }
        } else {
            specimen = findSpecimen(res.getSpecimenID());
        }
        if (specimen != null) {
            if (isShowingPrintView()) {
                switchToCollectView(false);
            }
            if (isContainerScan) {
                handleContainerScan(res.getContainerID(), specimen, true);
            } else {
                clearBusyState();
                handleContainerScan(res.getContainerID(), specimen, false);
            }
        } else {
            clearBusyState();
        }
    }

    /**
     * Handles a scan that resolved to a patient. A different patient ID raises the wrong-patient
     * alert, and a server error message shows a titled alert; in both cases the scan manager is
     * reset. A matching ID records the scan and continues saving. Any other result is shown as
     * patient not found.
     */
    private void handleScannedPatient(ResolveBarcode.Request request, ResolveBarcode.Response res) {
        if (!TextUtils.isEmpty(res.getScannedPatientID()) && !res.getScannedPatientID().equals(this.patient.getID())) {
            showWrongPatientAlert(request.getBarcode(), res.getPatientErrorMessage());
            getScanManager().reset();
            clearBusyState();
            if (isShowingPrintView()) {
                updateButtons();
            }
        } else if (!TextUtils.isEmpty(res.getPatientErrorMessage())) {
            TitledAlert alert = new TitledAlert(getHaikuActivity(), res.getPatientErrorMessage(), getString(AppStrings.patient_scan_title));
            new AlertManager(getHaikuActivity(), (result, model, list) -> {}).enqueueAlert(alert);
            getScanManager().reset();
            clearBusyState();
            if (isShowingPrintView()) {
                updateButtons();
            }
        } else if (res.getScannedPatientID() != null && res.getScannedPatientID().equals(patient.getID())) {
            // A matching scan is recorded as a real patient scan with no alert ID or reason, which
            // clears any stored override reasons.
            handlePatientScan(true, "", "");
            if (isShowingPrintView()) {
                // The real scan replaces any earlier accession override, so proceedToSave will not
                // reuse an old reason.
                accessionOverrideReason = "";
                // Unsaved collectable specimens need a confirmation first; Proceed goes on to
                // proceedToSave and Go Back just clears busy.
                if (hasCollectableSpecimens()) {
                    showSaveDialog((dialogInterface, i) -> onAccessionConfirmed(dialogInterface, i), (dialogInterface, i) -> onCancelCollect(dialogInterface, i));
                } else {
                    proceedToSave(true);
                }
            } else {
                clearBusyState();
                // In the collect view with nothing to save, the scan only shows the
                // nothing-to-print toast; otherwise it saves every collectable specimen with
                // continueScanning set.
                if (adapter.getDirtySpecimens().isEmpty()) {
                    showLabelToast();
                    refreshCollectionState();
                } else {
                    startSave(getCollectableSpecimens(), "", true, false);
                }
            }
        } else {
            TitledAlert alert = new TitledAlert(getHaikuActivity(), "", getString(AppStrings.patient_not_found));
            new AlertManager(getHaikuActivity(), (result, model, list) -> {}).enqueueAlert(alert);
            getScanManager().reset();
            clearBusyState();
            if (isShowingPrintView()) {
                updateButtons();
            }
        }
    }

    /**
     * Stores the scanned printer for this environment and login, so getPrinterRecord reloads it on
     * the next onResume; in print view the adapter's printer row is refreshed too.
     */
    private void selectPrinterFromBarcode(ResolveBarcode.Response res) {
        printer = new LabRecord(res.getPrinter());
        PrinterSelectionStore.savePrinter(getContext(), printer, getEnvironmentGuid(), getLoginId());
        if (isShowingPrintView()) {
            adapter.refresh();
            refreshCollectionState();
        }
        updateButtons();
        clearBusyState();
    }

    /**
     * Picks the view after a load. In print view with no print items but some collect items, it
     * switches to collect. In collect view with no collect items but some print items, it switches
     * to print. Otherwise it calls the onViewUnchanged hook. The local names are inverted:
     * showingPrint holds hasPrintViewItems and requiresPrinting holds hasCollectViewItems.
     */
    private void updateScanRequirement() {
        boolean showingPrint = adapter.hasPreData();

        boolean requiresPrinting = adapter.hasPostData();

        if (isShowingPrintView() && !showingPrint && requiresPrinting) {
            switchToCollectView(false);
        } else if (!isShowingPrintView() && !requiresPrinting && showingPrint) {
            switchToPrintView(false);
        } else {
            onViewUnchanged();
        }
    }

    /**
     * Used only by initBanner when data was already loaded, so a recreated banner matches the
     * restored state; pending accession errors show the print banner instead of the normal
     * buttons.
     */
    private void refreshBanners() {
        if (bannerView == null) {
            return;
        }
        if ((accessioningErrors != null) && (accessioningErrors.length > 0)) {
            updatePrintBanner();
        } else {
            updateButtons();
        }
        refreshPrinterBanner();
        updateSaveEnabled();
        updateBanner();
    }

    private void showContentView() {
        busy = false;
        showContent();
    }

    private boolean isNursingWorkflow() {
        return getWorkflowActivity().isNursing();
    }

    /**
     * Asks the server to accession the print-view orders with the chosen printer, or an empty ID
     * when there is none. The override reason is sent only to servers without the
     * patient-scan-alert capability. Servers with it receive the scan manager's last alert ID
     * instead.
     */
    protected void accessionOrders(String reason, boolean skipQuestionCheck) {
        showProgressMessage(getString(AppStrings.saving));
        String printerID = printer != null ? printer.getID() : "";
        AccessionOrders.Request request = new AccessionOrders.Request();
        request.setPatientID(patient.getID());
        if (!getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT)) {
            request.setOverrideReason(reason);
        }
        request.setAlertID(getScanManager().getLastScanAltID());
        request.setPatientDAT(Encounter.getDAT(encounter));
        request.setPatientDeptID(patient.getServiceUnitID());
        request.setPrinterID(printerID);
        request.setSkipQuestionCheck(skipQuestionCheck);
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        request.setWorkflowActivity(getWorkflowActivity());
        getEpicConnection().createCommand("Epic.Mobile.Lab.AccessionOrders", request, AccessionOrders.Response.class)
                .beginExecute(this, new ServiceCallback<AccessionOrders.Request, AccessionOrders.Response, CollectionFragment>() {
                    @Override
                    public void didFinish(CollectionFragment fragment, Command<AccessionOrders.Request, AccessionOrders.Response> command) {
                        if (command.hasError()) {
                            fragment.clearBusyState();
                            fragment.updateButtons();
                            fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                            return;
                        }
                        // The override reason actually sent, which is null on capable servers, is
                        // passed on so a question or error reply can remember it.
                        fragment.applyAccessionResponse(command.getResponse(), command.getRequest().getOverrideReason());
                    }
                });
    }

    /**
     * Handles a reply in this order: missing adapter, then a plain error message, then a question
     * that needs an answer, then success. Only the success path updates the adapter's accession
     * states, the printer names and the banners.
     */
    protected void applyAccessionResponse(AccessionOrders.Response res, String requestedAlertID) {
        if (adapter == null) {
            clearBusyState();
            updateButtons();
            alreadyLoaded = false;
            return;
        }
        if (!TextUtils.isEmpty(res.getError())) {
            LabDialogs.showSimpleMessageFragment(res.getError(), getString(AppStrings.lab_collection), getChildFragmentManager());
            clearBusyState();
            updateButtons();
            return;
        }
        if (!TextUtils.isEmpty(res.getQuestionMessage())) {
            // The reason is kept so that confirming the warning resends the same reason through
            // onAccessionOverrideConfirmed.
            accessionOverrideReason = requestedAlertID;
            showAccessionQuestion(res.getQuestionMessage(), res.getQuestionMessageIsWarning());
            clearBusyState();
            updateButtons();
            return;
        }
        // On older servers the alert ID comes back in the reply and is stored in the scan manager,
        // so the later SaveCollection request can send it as its alert ID.
        if (!TextUtils.isEmpty(res.getAlertID()) && !getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT)) {
            getScanManager().setLastScanAltID(res.getAlertID());
        }
        LabPreAccessionState preAccessionState = res.getPreAccessionState();
        LabPostAccessionState postAccessionState = res.getPostAccessionState();
        printerNames = postAccessionState.getPrinterNames();
        adapter.setAccessionState(preAccessionState, postAccessionState);
        accessioningErrors = res.getAccessioningErrors();
        // No accessioning errors means the labels went through: switch to collect view and adopt
        // the new task ID and any task settings; with errors the screen stays in print view with
        // the print banner.
        if (accessioningErrors == null || accessioningErrors.length == 0) {
            switchToCollectView(false);
            updateButtons();
            taskId = res.getTaskID();
            if (res.getTaskSettings() != null) {
                taskSettings = res.getTaskSettings();
            }
        } else {
            accessionOverrideReason = requestedAlertID;
            updatePrintBanner();
            getActivity().invalidateOptionsMenu();
        }
        refreshPrinterBanner();
        updateSaveEnabled();
        updateBanner();
        clearBusyState();
    }

    /**
     * Builds the accession question dialog. For a warning, the title is the warning title and two
     * buttons are offered: Proceed resends the accession with the question check skipped, and
     * Cancel only refreshes the buttons. For an error, only an OK button that refreshes the
     * buttons is offered. The variable named yesText is used as the dialog title.
     */
    private void showAccessionQuestion(String questionMessage, boolean isWarning) {
        DialogInterface.OnClickListener dismissHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onDialogDismissed(dialogInterface, i);
            }
        };
        String yesText;
        String noText;
        String closeText;
        DialogInterface.OnClickListener yesHandler;

        if (isWarning) {
            yesText = getString(AppStrings.accession_warning_title);
            noText = getString(AppStrings.cancel);
            closeText = getString(AppStrings.proceed);
            yesHandler = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onAccessionOverrideConfirmed(dialogInterface, i);
                }
            };
        } else {
            yesText = getString(AppStrings.accession_error_title);
            noText = getString(AppStrings.ok);
            // An empty positive text makes showConfirmDialog leave out the positive button, so an
            // error can only be dismissed.
            closeText = "";
            yesHandler = null;
        }
        showConfirmDialog(yesText, questionMessage, closeText, noText, yesHandler, dismissHandler);
    }

    private void onAccessionOverrideConfirmed(DialogInterface dialogInterface, int i) {
        // Resends with skipQuestionCheck true so the server does not return the same question
        // again.
        accessionOrders(accessionOverrideReason, true);
    }

    private void onDialogDismissed(DialogInterface dialogInterface, int i) {
        updateButtons();
    }

    /**
     * Pair of showProgressMessage and startRefresh; called on every ending path so scans are
     * accepted again.
     */
    private void clearBusyState() {
        busy = false;
        hideProgressDialog();
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of the buttons; a button with
     * empty text is left out, and showDialog tracks the dialog until it is dismissed.
     */
    private void showConfirmDialog(String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        View view = getLayoutInflater().inflate(AppLayouts.dialog_title_message, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        TextView titleView = view.findViewById(AppIds.dialog_title);
        titleView.setText(title);
        TextView messageView = view.findViewById(AppIds.dialog_message);
        messageView.setText(message);
        builder.setView(view);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, posClick);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negClick);
        }
        showDialog(builder);
    }

    private void onRetrySave(DialogInterface dialogInterface, int i) {
        loadSettingsOrCollection();
    }

    protected boolean hasCollectableSpecimens() {
        return !getCollectableSpecimens().isEmpty();
    }

    private void onCancelCollect(DialogInterface dialogInterface, int i) {
        clearBusyState();
        updateButtons();
    }

    private void onAccessionConfirmed(DialogInterface dialogInterface, int i) {
        proceedToSave(true);
    }

    private void onPrintLabelsConfirmed(DialogInterface dialogInterface, int i) {
        showProgressMessage(getString(AppStrings.saving));
        proceedToSave(false);
    }

    /**
     * Save stays enabled unless all of these hold: something was printed, the screen is not in
     * collection mode or has nothing collectable, every printed specimen is collected, and no
     * required or recommended field is empty. For example, in the nursing workflow with one
     * printed, collected and complete specimen, save is disabled. With deferSave on, the banner
     * then shows the scan-at-end message.
     */
    protected void updateSaveEnabled() {
        if (!isReadOnly() && bannerView != null) {
            boolean collectionMode = isCollectionMode();
            boolean nothingPrinted = adapter.getAccessionedSpecimens().isEmpty();
            boolean enabled = true;
            if (!nothingPrinted && (!collectionMode || !hasCollectableSpecimens()) && !hasUncollectedSpecimens()
                    && !hasAnyEmptyFields(getCollectableSpecimens())) {
                enabled = false;
            }
            bannerView.setBannersActive(enabled);
            if (!enabled && deferSave && isNursingWorkflow()) {
                bannerView.setDocumentedBannerText(getString(AppStrings.scan_at_end_message));
            }
        }
    }

    /**
     * True when any printed specimen is not yet marked collected; an empty printed list gives
     * false.
     */
    protected boolean hasUncollectedSpecimens() {
        for (LabSpecimen specimen : adapter.getAccessionedSpecimens()) {
            if (!specimen.getIsCollected()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAnyEmptyFields(ArrayList<LabSpecimen> specimens) {
        return hasRequiredEmptyFields(specimens) || hasRecommendedEmptyFields(specimens);
    }

    private boolean hasRecommendedEmptyFields(ArrayList<LabSpecimen> specimens) {
        return getRecommendedEmptyFields(specimens).size() > 0;
    }

    /**
     * Labels are gathered in a HashSet, so a field missing on several specimens appears once, and
     * the returned list has no fixed order.
     */
    private ArrayList<String> getRecommendedEmptyFields(ArrayList<LabSpecimen> specimens) {
        Set<String> uniqueFields = getEmptyFieldLabels(DataRequirement.Recommended, specimens);
        return new ArrayList<>(uniqueFields);
    }

    private boolean hasRequiredEmptyFields(ArrayList<LabSpecimen> specimens) {
        return getRequiredEmptyFields(specimens).size() > 0;
    }

    /**
     * Also adds the required-questions label when any required question is unanswered; that check
     * reads the adapter's print questions in print view even when the specimen list is empty.
     */
    protected ArrayList<String> getRequiredEmptyFields(ArrayList<LabSpecimen> specimens) {
        Set<String> uniqueFields = getEmptyFieldLabels(DataRequirement.Required, specimens);
        if (hasRequiredQuestionsUnanswered(specimens)) {
            uniqueFields.add(getString(AppStrings.required_questions));
        }
        return new ArrayList<>(uniqueFields);
    }

    /**
     * For each specimen, asks its collection info which fields of the given requirement level are
     * empty under the current task and lab settings, and turns each field name into a display
     * string. Two specimens missing the same field add one entry.
     */
    private Set<String> getEmptyFieldLabels(DataRequirement type, ArrayList<LabSpecimen> specimens) {
        Set<String> uniqueFields = new HashSet<>();
        for (LabSpecimen specimen : specimens) {
            for (SpecimenField field : specimen.getCollectionInfo().emptyFieldsWithSettingsForRequirement(getTaskSettings().getOccSettings(), type, getLabSettings(), getContext())) {
                uniqueFields.add(getString(field.getFieldName(true)));
            }
        }
        return uniqueFields;
    }

    /**
     * A deferred save is pending only in scan-at-end mode with at least one collectable specimen;
     * back and navigation use this to force one final save.
     */
    private boolean hasDeferredSave() {
        return deferSave && hasCollectableSpecimens();
    }

    private void showSaveDialog(DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        showCustomDialog(getString(AppStrings.unsaved_changes_title), getString(AppStrings.unsaved_changes_message), getString(AppStrings.proceed), getString(AppStrings.go_back), getContext(), posClick, negClick);
    }

    /**
     * Builds a non-cancellable dialog with a custom title view; empty button text leaves that
     * button out, and a null listener just closes the dialog.
     */
    private void showCustomDialog(String title, String message, String neutral, String cancel, Context context, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView titleView = (TextView) LayoutInflater.from(getActivity()).inflate(AppLayouts.dialog_custom_title, null);
        titleView.setText(title);
        builder.setCancelable(false);
        builder.setCustomTitle(titleView);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(neutral)) {
            builder.setPositiveButton(neutral, posClick);
        }
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, negClick);
        }
        showDialog(builder);
    }

    /** Hook called after the collection has been loaded. */
    protected void notifyCollectionChanged() {
    }

    /** Hook called when neither view needs to be switched after loading. */
    protected void onViewUnchanged() {
    }

    /**
     * Keeps the dialog in the field until dismissed; onNavigationChangeRequested refuses deep
     * links while it is set.
     */
    private void showDialog(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.setOnDismissListener(dialogInterface -> onDismissDialog(dialogInterface));
        dialog.show();
    }

    private void onDismissDialog(DialogInterface dialogInterface) {
        dialog = null;
    }

    private void showLabelToast() {
        Toast.makeText(getActivity().getBaseContext(), AppStrings.nothing_to_print, Toast.LENGTH_LONG).show();
    }

    /**
     * Only used in scan-at-end mode on a writable encounter; the scan-at-end banner gets whether
     * anything is collectable and whether no automatic override reason applies to the patient's
     * department.
     */
    protected void updateBanner() {
        if (!deferSave || isReadOnly() || bannerView == null) {
            return;
        }
        bannerView.setScanAtEndState(hasCollectableSpecimens(), getAutomaticOverrideReason() == null);
        updateSaveEnabled();
    }

    protected LabCollectionAdapter getAdapter() {
        return adapter;
    }

    /**
     * Tapping a collected specimen runs the patient-scan check and then opens its details. Tapping
     * an uncollected one runs the required-field check, then the patient-scan check, then the
     * specimen scan, and finally collects it. Each step continues only when its result is true.
     */
    @Override
    public void onSpecimenSelected(LabSpecimen specimen) {
        if (isReadOnly()) {
            return;
        }
        if (specimen.getIsCollected()) {
            checkPatientScanForPatient(new RequirementCallback() {
                @Override
                public void onResult(boolean viewDetails) {
                    onViewSpecimenAnswer(specimen, viewDetails);
                }
            });
        } else {
            checkPatientScanForSpecimen(specimen, new RequirementCallback() {
                @Override
                public void onResult(boolean isCollection) {
                    onSpecimenAnswer(specimen, isCollection);
                }
            });
        }
    }

    private void onViewSpecimenAnswer(LabSpecimen specimen, boolean details) {
        if (details) {
            openSpecimenDetail(specimen);
        }
    }

    private void onSpecimenAnswer(LabSpecimen specimen, boolean collection) {
        if (collection) {
            checkPatientScanForPatient(new RequirementCallback() {
                @Override
                public void onResult(boolean wasVerified) {
                    onPatientScanAnswer(specimen, wasVerified);
                }
            });
        }
    }

    private void onPatientScanAnswer(LabSpecimen specimen, boolean isCollection) {
        if (isCollection) {
            startSpecimenCollect(specimen);
        }
    }

    /**
     * Barcode listening stops while the details screen is pushed; the counter text, such as a
     * position within the group, is passed only when the specimen's group has more than one
     * member.
     */
    private void openSpecimenDetail(LabSpecimen specimen) {
        stopBarcodeListening();
        String counterText = hasGroupedSpecimens(specimen) ? adapter.getGroupPositionText(specimen) : "";
        openSpecimenQuestions(specimen, counterText);
    }

    private boolean hasGroupedSpecimens(LabSpecimen specimen) {
        return adapter.getPostSpecimensByKey(specimen.getGroupKey()).size() > 1;
    }

    /**
     * The scan results are cleared before the specimen-scan step, so a container or override from
     * an earlier specimen cannot carry over.
     */
    private void startSpecimenCollect(LabSpecimen specimen) {
        containerBarcode = "";
        containerScanned = false;
        alertOverrideReason = "";
        runRequirementChain(Collections.singletonList(createSpecimenScanRequirement(specimen)), new RequirementCallback() {
            @Override
            public void onResult(boolean nextStep) {
                collectSpecimenIfConfirmed(specimen, nextStep);
            }
        });
    }

    /**
     * A container scan with no override reason only marks that container, which may finish the
     * collection. An override reason, or a step that never scanned, collects the specimen directly
     * and passes that reason, which may be empty.
     */
    private void collectSpecimenIfConfirmed(LabSpecimen specimen, boolean shouldCollect) {
        if (shouldCollect) {
            if (TextUtils.isEmpty(alertOverrideReason) && containerScanned) {
                markContainerScanned(containerBarcode, specimen);
            } else {
                collectSpecimen(specimen, alertOverrideReason);
            }
        }
    }

    /**
     * Records the container. The specimen is collected only once every container is scanned, so
     * with two containers the first scan just refreshes the list and the second collects it.
     */
    private void markContainerScanned(String containerId, LabSpecimen specimen) {
        specimen.setContainerWasScanned(containerId);
        if (!specimen.getIsCollected() && specimen.getAllContainersScanned()) {
            collectSpecimen(specimen, "");
        } else {
            refreshCollectionState();
            clearBusyState();
        }
    }

    /**
     * Marks the specimen collected. If no pending collection info was waiting, a default is built.
     * Collection time is now, passed through LabHelper.truncateToHour. The user comes from the
     * session. The department is the patient's service unit, or the login department when the
     * patient has none. The draw type is the specimen default, or the user's last draw type.
     */
    private void collectSpecimen(LabSpecimen specimen, String alertReason) {
        specimen.setIsCollected(true);
        if (!specimen.applyPendingCollectionInfo()) {
            LabCollectionInfo collectionInfo = new LabCollectionInfo();
            Date collectionDate = new Date();
            LabHelper.truncateToHour(collectionDate);
            collectionInfo.setCollectionInstant(collectionDate);
            LabRecord user = new LabRecord();
            user.setID(getEpicSettings().getUserID());
            user.setName(getEpicSettings().getUserName());
            collectionInfo.setUser(user);
            LabRecord department = new LabRecord();
            if (!TextUtils.isEmpty(patient.getServiceUnitID())) {
                department.setID(patient.getServiceUnitID());
                department.setName(patient.getServiceUnit());
            } else {
                department.setID(getEpicSettings().getDepartment().getID());
                department.setName(getEpicSettings().getDepartment().getName());
            }
            collectionInfo.setDepartment(department);
            if (!TextUtils.isEmpty(specimen.getDefaultDrawType())) {
                collectionInfo.setDrawType(specimen.getDefaultDrawType());
            } else {
                collectionInfo.setDrawType(getLabSettings().getLabUser().getLastDrawType());
            }
            specimen.copyCollectionInfo(collectionInfo, false);
        }
        // The reason is expected to be an integer string, and only values above zero are stored on
        // the specimen, so "0" is not stored.
        if (!TextUtils.isEmpty(alertReason) && Integer.parseInt(alertReason) > 0) {
            specimen.setOverrideReason(alertReason);
        }
        ArrayList<LabSpecimen> collectionSpecimenList = new ArrayList<>();
        collectionSpecimenList.add(specimen);
        // Sends a save at once only outside scan-at-end mode, when the info changed, and in
        // collection mode; otherwise the change stays local and only the banner and list refresh.
        if (deferSave || !specimen.getCollectionInfo().getDirty() || !isCollectionMode()) {
            updateBanner();
            refreshCollectionState();
            clearBusyState();
        } else {
            startSave(collectionSpecimenList, alertReason, false, false);
        }
    }

    protected void refreshCollectionState() {
        adapter.refresh();
    }

    /**
     * The scan manager keeps separate override reasons for the print and collect phases; the
     * current view picks the slot, and other manager types ignore the call.
     */
    private void setScanOverrideReason(String reason) {
        if (getScanManager() instanceof LabPatientScanManager) {
            if (isShowingPrintView()) {
                ((LabPatientScanManager) getScanManager()).setPatientScanOverrideReasonDuringPrint(reason);
            } else {
                ((LabPatientScanManager) getScanManager()).setPatientScanOverrideReasonDuringCollect(reason);
            }
        }
    }

    /**
     * A passed chain saves; a failed one skips the save and finishes or cancels pending
     * navigation, depending on closeAfterSave.
     */
    private void saveOrComplete(ArrayList<LabSpecimen> specimens, String alertReason, boolean allRequirementsMet) {
        if (allRequirementsMet) {
            saveCollection(specimens, alertReason);
        } else {
            completeNavigation(closeAfterSave);
        }
    }

    /**
     * Sends the given specimens through the legacy SaveCollection service, along with the user,
     * login department, device, printer override, patient, encounter, task and the last draw type.
     * Servers with the patient-scan-alert capability get the scan manager's alert ID. Older
     * servers get the stored patient-scan override reason for the current phase instead.
     */
    protected void saveCollection(ArrayList<LabSpecimen> specimens, String alertReason) {
        showProgressMessage(getString(AppStrings.saving));
        Command command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.SaveCollection");
        command.setRequestClass(SaveCollection.Request.class);
        command.setResponseClass(SaveCollection.Response.class);

        LabSettings settings = getLabSettings();

        String lastDrawType = settings.getLabUser().getLastDrawType();

        CategoryList drawTypes = settings.getDrawTypes();
        // The last draw type is sent as its category entry, or null when the settings have no draw
        // type list.
        CategoryValue drawTypeCategory = drawTypes != null ? drawTypes.getCategory(lastDrawType) : null;

        String printerId = printer != null ? printer.getID() : "";
        SaveCollection.Request saveReq = (SaveCollection.Request) command.getRequest();
        saveReq.setUserID(getEpicSettings().getUserID());
        saveReq.setLoginDeptID(getEpicSettings().getDepartment().getID());
        saveReq.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        saveReq.setOverridePrinter(printerId);
        saveReq.setAlertID(getScanManager().getLastScanAltID());
        saveReq.setPatientID(patient.getID());
        saveReq.setPatientDAT(Encounter.getDAT(encounter));
        saveReq.setPatientDeptID(patient.getServiceUnitID());
        saveReq.setSpecimens(specimens);
        saveReq.setOverrideReason(alertReason);
        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT)) {
            saveReq.setPatientScanAltID(getScanManager().getLastScanAltID());
        } else {
            saveReq.setPatientOverrideReason(getPatientScanOverrideReason());
        }
        saveReq.setLastDrawType(drawTypeCategory);
        saveReq.setWorkflowActivity(getWorkflowActivity());
        saveReq.setTaskID(taskId);

        ServiceRequestTracker.of(command).track("LabSaveCollectionRequest");

        command.beginExecute(this, new ServiceCallback<SaveCollection.Request, SaveCollection.Response, CollectionFragment>() {
            @Override
            public void didFinish(CollectionFragment fragment, Command<SaveCollection.Request, SaveCollection.Response> command) {
                if (command.hasError()) {
                    fragment.handleSaveError(command.getError());
                    // Listening resumes on both outcomes, since the user may scan the next
                    // specimen right after the save.
                    fragment.resumeBarcodeListening();
                    return;
                }
                fragment.applySaveResponse(command.getResponse());
                fragment.resumeBarcodeListening();
            }
        });
    }

    /**
     * Reads the override reason for the current phase from the lab scan manager; any other manager
     * type yields an empty string.
     */
    private String getPatientScanOverrideReason() {
        if (getScanManager() instanceof LabPatientScanManager) {
            if (isShowingPrintView()) {
                return ((LabPatientScanManager) getScanManager()).getPatientScanOverrideReasonDuringPrint();
            }
            return ((LabPatientScanManager) getScanManager()).getPatientScanOverrideReasonDuringCollect();
        }
        return "";
    }

    /**
     * Uses the cached lab settings when present, copying their scan-at-end flag before loading;
     * otherwise it fetches the settings first, and that reply starts the load.
     */
    private void loadSettingsOrCollection() {
        LabSettings settings = getLabSettings();
        if (settings == null) {
            loadSettings();
        } else {
            deferSave = settings.getPatientScanAtEnd();
            loadCollection();
        }
    }

    /**
     * Requests both general and user lab settings for this workflow; handleSettingsResponse caches
     * them and continues to loadCollection.
     */
    private void loadSettings() {
        startRefresh();
        Command command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.GetSettings");
        command.setRequestClass(GetSettings.Request.class);
        command.setResponseClass(GetSettings.Response.class);
        GetSettings.Request req = (GetSettings.Request) command.getRequest();
        req.setSettings(true);
        req.setUserSettings(true);
        req.setWorkflowActivity(getWorkflowActivity());
        ServiceRequestTracker.of(command).track("LabGetSettingsRequest");
        command.beginExecute(this, new ServiceCallback<GetSettings.Request, GetSettings.Response, CollectionFragment>() {
            @Override
            public void didFinish(CollectionFragment fragment, Command<GetSettings.Request, GetSettings.Response> command) {
                if (command.hasError()) {
                    fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                    return;
                }
                fragment.handleSettingsResponse(command.getResponse());
            }
        });
    }

    private void handleSettingsResponse(GetSettings.Response res) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        // The reply is shown through the message helper before its error is checked; on error the
        // screen shows its current content without loading the collection.
        LabDialogs.showMessageFragment(res, getString(AppStrings.lab_collection), getChildFragmentManager());
        if (res.getError() == null) {
            LabHelper.setSettings(this, res.getSettings());
            deferSave = getLabSettings().getPatientScanAtEnd();
            loadCollection();
        } else {
            updateButtons();
            showContentView();
        }
    }

    /**
     * Runs a single patient-scan step when the scan manager says collection needs one; otherwise
     * the callback gets true at once.
     */
    private void checkPatientScanForPatient(RequirementCallback requirementCallback) {
        if (shouldPromptOnCollect()) {
            runRequirementChain(Collections.singletonList(createPatientScanRequirement(CloseMode.Normal, getTaskSettings().getPatientIDRequired())), requirementCallback);
        } else {
            requirementCallback.onResult(true);
        }
    }

    /**
     * On older servers the phlebotomy workflow never prompts when a specimen is marked collected;
     * all other cases follow the shared rule, given the scan manager state and the task's
     * patient-scan requirement.
     */
    private boolean shouldPromptOnCollect() {
        boolean noPatientScanAlt = !getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT);
        if (workflow.isPhlebotomy() && noPatientScanAlt) {
            return false;
        }
        return PatientScanRequirementKt.shouldPromptForPatientScanOnMarkingSpecimenAsCollected(getScanManager(), getTaskSettings().getRequirePatientScan());
    }

    /**
     * Despite its name, this runs only the missing required-fields step for that one specimen, and
     * only when saves are immediate and the screen is in collection mode; otherwise it passes
     * straight through.
     */
    private void checkPatientScanForSpecimen(LabSpecimen specimen, RequirementCallback requirementCallback) {
        if (!deferSave && isCollectionMode()) {
            runRequirementChain(Collections.singletonList(createRequiredFieldRequirement(new ArrayList<>(Collections.singletonList(specimen)))), requirementCallback);
        } else {
            requirementCallback.onResult(true);
        }
    }

    /**
     * No setting in the code asks for a field beyond the specimens' own, nor for a suggestion
     * before a save; a screen that has one says so.
     */
    protected boolean isExtraFieldMissing() {
        return false;
    }

    protected boolean shouldSuggestBeforeSave() {
        return false;
    }

    protected boolean shouldPromptOnOpen() {
        return PatientScanRequirementKt.shouldPromptForPatientScanOnOpeningTask(getScanManager(), getTaskSettings().getRequirePatientScan(), getTaskSettings().getDeferPatientScan());
    }

    /**
     * Uses RequiredWithID when the task requires the patient ID, and passes the configured
     * override reasons, an empty string for blank scan instructions, and the patient, encounter,
     * department and task.
     */
    protected BarcodeAlertPresenter<? extends CollectionFragment> createPatientScanRequirement(CloseMode mode, boolean requirePatientSpecID) {
        BarcodeAlertPresenter<? extends CollectionFragment> scanRequirement = new BarcodeAlertPresenter<>(getWorkflowActivity(), requirePatientSpecID ? ScanRequirement.RequiredWithID : ScanRequirement.Required, mode, getLabSettings().getScanOverrideReasons().getList(), TextUtils.isEmpty(getLabSettings().getPatientScanInstructions()) ? "" : getLabSettings().getPatientScanInstructions(), patient.getID(), Encounter.getDAT(encounter), patient.getServiceUnitID(), taskId, getLabSettings());
        return scanRequirement;
    }

    /**
     * Required only when task settings demand a specimen scan; otherwise the step is built with
     * ScanRequirement.None.
     */
    private SpecimenScanFragment<? extends CollectionFragment> createSpecimenScanRequirement(LabSpecimen specimen) {
        return new SpecimenScanFragment<>(getWorkflowActivity(), getSpecimenScanRequirement(), specimen, getLabSettings().getSpecimenScanOverrideReasons().getList(), patient.getID(), Encounter.getDAT(encounter), taskId);
    }

    private MissingRequiredFieldsFragment<?> createRequiredFieldRequirement(ArrayList<LabSpecimen> specimens) {
        return new MissingRequiredFieldsFragment<>(getRequiredEmptyFields(specimens));
    }

    private MissingRecommendedFieldsFragment<?> createRecommendedFieldRequirement(ArrayList<LabSpecimen> specimens) {
        return new MissingRecommendedFieldsFragment<>(getRecommendedEmptyFields(specimens));
    }

    private AuthenticationAlertFragment<?> createAuthenticationRequirement() {
        return new AuthenticationAlertFragment<>();
    }

    private PatientInfoFragment createPatientInfoRequirement() {
        return new PatientInfoFragment<>(patient.getID(), Encounter.getDAT(encounter), getWorkflowActivity());
    }

    /**
     * Pull-to-refresh entry point, ignored in the nursing workflow. With collectable specimens it
     * asks first, and Proceed reloads settings or the collection. Go Back has a null listener and
     * only closes the dialog.
     */
    private void onSaveRequested() {
        if (isNursingWorkflow()) {
            return;
        }
        if (hasCollectableSpecimens()) {
            showSaveDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onRetrySave(dialogInterface, i);
                }
            }, null);
        } else {
            loadSettingsOrCollection();
        }
    }

    /**
     * Builds the save callback and the patient-scan decision, then runs the checks. saveAnyway
     * also sets closeAfterSave and picks the SaveAndClose order, which puts the patient scan
     * first. Note that continueScanning is what gets passed to shouldPromptOnSave as its
     * saveAnyway argument.
     */
    protected void startSave(ArrayList<LabSpecimen> specimens, String alertReason, boolean continueScanning, boolean saveAnyway) {
        RequirementCallback saveCallback = createSaveCallbackFor(specimens, alertReason);
        boolean promptOnSave = shouldPromptOnSave(continueScanning);

        closeAfterSave = saveAnyway;
        if (saveAnyway) {
            runRequirements(promptOnSave, false, CloseMode.SaveAndClose, specimens, saveCallback);
        } else {
            runRequirements(promptOnSave, false, CloseMode.Normal, specimens, saveCallback);
        }
    }

    /**
     * Older servers in the phlebotomy workflow skip the prompt during the collect phase when saves
     * are immediate. Otherwise the shared rule decides, from the scan manager, the task's scan and
     * defer settings, scan-at-end in the collect phase, and the saveAnyway flag.
     */
    private boolean shouldPromptOnSave(boolean saveAnyway) {
        boolean patientScanAlt = getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT);
        if (workflow.isPhlebotomy() && !patientScanAlt && isCollectPhase() && !deferSave) {
            return false;
        }
        boolean isCrisAndDeferredSave = deferSave && isCollectPhase();
        return PatientScanRequirementKt.shouldPromptForPatientScanOnSavingTask(getScanManager(), getTaskSettings().getRequirePatientScan(), getTaskSettings().getDeferPatientScan(), isCrisAndDeferredSave, saveAnyway);
    }

    protected boolean isCollectPhase() {
        return !showToPrintView;
    }

    protected RequirementCallback createSaveCallbackFor(ArrayList<LabSpecimen> specimens, String alertReason) {
        return new RequirementCallback() {
            @Override
            public void onResult(boolean nextStep) {
                saveOrComplete(specimens, alertReason, nextStep);
            }
        };
    }

    /**
     * When the chain included a patient scan, the reason is read again from the scan manager,
     * since the scan step may have changed it; a passed chain then accessions with that reason.
     */
    private void proceedAfterAlert(String overrideReason, boolean shouldPromptOnSave, boolean shouldCallSave) {
        if (shouldPromptOnSave) {
            overrideReason = getPatientScanOverrideReason();
        }
        if (shouldCallSave) {
            accessionOrders(overrideReason, false);
        } else {
            updateButtons();
        }
    }

    private void saveAllCollections() {
        startSave(getCollectableSpecimens(), "", false, true);
    }

    /**
     * Gets ready to accession the print view. Orders with no specimens to print need no patient
     * scan and no reason. With nothing at all to print, it stops, and shows a toast only when
     * continueScanning is set. A stored accession override reason is reused and put back into the
     * scan manager, so no new prompt is needed.
     */
    private void proceedToSave(boolean continueScanning) {
        boolean hasSpecimensToPrint = !adapter.getSpecimensToPrint().isEmpty();
        boolean hasOrdersToPrint = !adapter.getOrdersToCancel().isEmpty();
        boolean shouldPrompt = shouldPromptOnSave(continueScanning);
        // The arrived-patient check applies only to the phlebotomy workflow, when the patient info
        // setting is on and the encounter has a non-empty DAT.
        boolean requireArrivedPatient = PatientInfoSettings.isRequired(getEpicSettings()) && !TextHelper.isEmpty(Encounter.getDAT(encounter), false) && workflow.isPhlebotomy();
        String overrideReason = getPatientScanOverrideReason();
        if (hasOrdersToPrint && !hasSpecimensToPrint) {
            overrideReason = "";
            shouldPrompt = false;
        } else {
            if (!hasOrdersToPrint && !hasSpecimensToPrint) {
                clearBusyState();
                if (continueScanning) {
                    showLabelToast();
                }
                return;
            }
            if (!TextUtils.isEmpty(accessionOverrideReason)) {
                overrideReason = accessionOverrideReason;
                setScanOverrideReason(overrideReason);
                shouldPrompt = false;
            }
        }

        String finalOverrideReason = overrideReason;
        boolean finalShouldPrompt = shouldPrompt;
        // An empty specimen list means the field steps find no empty fields, although the required
        // step can still flag unanswered print-view questions.
        runRequirements(shouldPrompt, requireArrivedPatient, CloseMode.Normal, new ArrayList<>(), new RequirementCallback() {
            @Override
            public void onResult(boolean shouldCallSave) {
                proceedAfterAlert(finalOverrideReason, finalShouldPrompt, shouldCallSave);
            }
        });
    }

    /**
     * Builds the validation steps in order. SaveAndClose runs the patient scan, then required
     * fields, then recommended fields. Every other mode runs the field steps before the scan.
     * Authentication and patient info come last in both orders, each only when needed.
     */
    private void runRequirements(boolean requirePatientScan, boolean requireArrivedPatient, CloseMode type, ArrayList<LabSpecimen> specimens, RequirementCallback nextFunction) {
        ArrayList<ValidationFragment<?>> requirements = new ArrayList<>();

        if (type == CloseMode.SaveAndClose) {
            if (requirePatientScan) {
                requirements.add(createPatientScanRequirement(type, getTaskSettings().getPatientIDRequired()));
            }
            requirements.add(createRequiredFieldRequirement(specimens));
            requirements.add(createRecommendedFieldRequirement(specimens));
            if (getTaskSettings().getNeedAuthentication()) {
                requirements.add(createAuthenticationRequirement());
            }
            if (requireArrivedPatient) {
                requirements.add(createPatientInfoRequirement());
            }
        } else {
            requirements.add(createRequiredFieldRequirement(specimens));
            requirements.add(createRecommendedFieldRequirement(specimens));
            if (requirePatientScan) {
                requirements.add(createPatientScanRequirement(type, getTaskSettings().getPatientIDRequired()));
            }
            if (getTaskSettings().getNeedAuthentication()) {
                requirements.add(createAuthenticationRequirement());
            }
            if (requireArrivedPatient) {
                requirements.add(createPatientInfoRequirement());
            }
        }
        runRequirementChain(requirements, nextFunction);
    }

    /**
     * Starts the queue with progress shown and barcode listening stopped, so a scan cannot start
     * another request while validation dialogs are open.
     */
    protected void runRequirementChain(List<ValidationFragment<?>> requirements, RequirementCallback nextFunction) {
        pendingRequirements = new ValidationQueue(getChildFragmentManager(), requirements, nextStep -> onRequirementsResult(nextFunction, nextStep));
        showProgressMessage(getString(AppStrings.loading));
        stopBarcodeListening();
        pendingRequirements.start();
    }

    /**
     * Cleans up before calling next, so next can safely start another chain or request; the camera
     * scan button is docked back into this screen's container.
     */
    private void onRequirementsResult(RequirementCallback next, boolean nextStep) {
        pendingRequirements = null;
        clearBusyState();
        resumeBarcodeListening();
        attachScannerView();
        next.onResult(nextStep);
    }

    private ScanRequirement getSpecimenScanRequirement() {
        if (getTaskSettings().getRequireSpecimenScan()) {
            return ScanRequirement.Required;
        }
        return ScanRequirement.None;
    }

    private boolean isPendingDialogShowing() {
        return pendingRequirements != null && pendingRequirements.hasPending();
    }

    /**
     * Blocks touches on the whole window during the slide transition and ties busy to the same
     * state, so scans are ignored too.
     */
    private void setTouchEnabled(boolean enabled) {
        if (enabled) {
            busy = false;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            busy = true;
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Every printed specimen with unsaved changes goes back to its last server copy and loses its
     * dirty flag and override reason, then the error is shown.
     */
    private void handleSaveError(CommandError error) {
        for (LabSpecimen s : adapter.getAccessionedSpecimens()) {
            if (s.getCollectionInfo().getDirty()) {
                // Save failed; discard any local changes.
                s.restoreServerCollectionInfo();
                clearDirtyFlag(s);
            }
        }
        updateBanner();
        refreshCollectionState();
        clearBusyState();
        showError(getString(AppStrings.lab_collection), error);
    }

    /**
     * Clears the unsaved mark and the specimen override reason, so the next save does not send
     * either again.
     */
    private void clearDirtyFlag(LabSpecimen specimen) {
        specimen.getCollectionInfo().setDirty(false);
        specimen.setOverrideReason("");
    }

    /**
     * For each printed specimen listed in the reply, there are three cases. If the server sent
     * updated info, that info is adopted and the save counts as failed. Otherwise, on success, the
     * local info becomes the new server copy. Otherwise the local info is reverted and the save
     * fails. Navigation continues only if nothing failed and the screen is in collection mode; for
     * example, one updated specimen out of two keeps the user here.
     */
    protected void applySaveResponse(SaveCollection.Response res) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        showSaveResult(res);
        boolean success = true;
        for (LabSpecimen specimen : adapter.getAccessionedSpecimens()) {
            if (res.getSpecimens() != null && res.getSpecimens().contains(specimen.getID())) {
                if (res.getUpdateSpecs() != null && res.getUpdateSpecs().containsKey(specimen.getID())) {
                    LabCollectionInfo specInfo = (LabCollectionInfo) res.getUpdateSpecs().get(specimen.getID());
                    specimen.getCollectionInfo().setServerCollectionInfo(specInfo.deepCopy());
                    specimen.restoreServerCollectionInfo();
                    success = false;
                } else if (res.getSuccess()) {
                    // Copies the local version of LabCollectionInfo to the server version as the save was successful.
                    specimen.getCollectionInfo().setServerCollectionInfo(specimen.getCollectionInfo().deepCopy());
                } else {
                    // A failed save without updated info puts the local info back to the last
                    // server copy.
                    specimen.restoreServerCollectionInfo();
                    success = false;
                }
                clearDirtyFlag(specimen);
            }
        }
        updateSaveEnabled();
        updateBanner();
        refreshCollectionState();
        clearBusyState();
        if (success && isCollectionMode()) {
            completeNavigation(closeAfterSave);
        }
    }

    /**
     * Starts listening for barcode scans.
     */
    protected void resumeBarcodeListening() {
        // The flag keeps the listener from being registered twice when several paths resume
        // listening.
        if (!barcodeListening) {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
            barcodeListening = true;
        }
    }

    private void stopBarcodeListening() {
        if (barcodeListening) {
            BarcodeReader.stopReceivingBarcodes();
            barcodeListening = false;
        }
    }

    /**
     * Moves the camera scan button back into this screen's container, docked, after an alert has
     * taken it. It returns quietly if the container, the fragment or its view is missing, or if
     * the button already sits in the container.
     */
    private void attachScannerView() {
        FrameLayout containerView = (FrameLayout) rootLayout.findViewById(AppIds.scan_button_container);
        if (containerView == null) {
            return;
        }

        CameraScanButtonFragment scanFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (scanFragment == null) {
            return;
        }

        View scanButton = scanFragment.getView();
        if (scanButton == null) {
            return;
        }

        ViewGroup currentParent = (ViewGroup) scanButton.getParent();
        if (currentParent == containerView) {
            // Already attached to the correct container.
            return;
        }

        if (currentParent != null) {
            currentParent.removeView(scanButton);
        }
        scanFragment.setButtonType(ButtonType.Docked);
        containerView.addView(scanButton);

        scanFragment.dismissCameraBarcodeScannerView();
    }

    @Override
    public void onQuestionnaireCompleted(ArrayList<LabQuestionnaire> questionnaires, boolean goBack) {
        notifyHost();
        saveQuestionnaires(questionnaires);
    }

    /**
     * Barcode listening stays off while the questionnaire screen is on top; the save that follows
     * its completion turns it back on.
     */
    private void openQuestionnaire(ArrayList<LabQuestionnaire> orderBanks, int orderPosition) {
        stopBarcodeListening();
        Bundle args = CollectionQuestionnaireFragment.createArguments(orderBanks, orderPosition);
        ((FragmentContainer) getParentFragment()).pushFragment(CollectionQuestionnaireFragment.class, args, this, 0, CollectionQuestionnaireFragment.class.getName(), false, true);
    }

    /**
     * A null argument resends the adapter's questionnaires for the current view, while a list
     * replaces them first. A null or empty result sends nothing and only resumes listening.
     */
    protected void saveQuestionnaires(ArrayList<LabQuestionnaire> questionnaires) {
        if (isShowingPrintView()) {
            if (questionnaires == null) {
                questionnaires = adapter.getPreQuestionnaires();
            } else {
                adapter.setPreQuestionnaires(questionnaires);
            }
        } else if (questionnaires == null) {
            questionnaires = adapter.getPostQuestionnaires();
        } else {
            adapter.setPostQuestionnaires(questionnaires);
        }
        if (questionnaires != null && !questionnaires.isEmpty()) {
            showProgressMessage(getString(AppStrings.saving));
            SaveQuestionnaires.Request request = new SaveQuestionnaires.Request();
            request.setMode("51000");
            request.setQuestionnaires(questionnaires);
            request.setWorkflowActivity(getWorkflowActivity());
            getEpicConnection().createCommand("Epic.Mobile.Lab.SaveQuestionnaires", request, SaveQuestionnaires.Response.class)
                    .beginExecute(this, new ServiceCallback<SaveQuestionnaires.Request, SaveQuestionnaires.Response, CollectionFragment>() {
                        @Override
                        public void didFinish(CollectionFragment fragment, Command<SaveQuestionnaires.Request, SaveQuestionnaires.Response> command) {
                            if (command.hasError()) {
                                fragment.clearBusyState();
                                fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                                fragment.resumeBarcodeListening();
                                return;
                            }
                            fragment.applyQuestionnaireResponse(command.getResponse());
                            fragment.resumeBarcodeListening();
                        }
                    });
            return;
        }
        resumeBarcodeListening();
    }

    /**
     * A reported error opens the questionnaire error dialog; otherwise the new answer IDs and
     * times are copied back and the list refreshes.
     */
    protected void applyQuestionnaireResponse(SaveQuestionnaires.Response res) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        clearBusyState();
        if (!TextUtils.isEmpty(res.getError())) {
            showQuestionnaireError(res.getError(), res.getCanTryAgain());
            return;
        }
        applyQuestionnaireAnswers(res.getUpdatedQuestionnaires());
        if (isShowingPrintView()) {
            updateButtons();
        }
        refreshCollectionState();
    }

    /**
     * Builds the questionnaire error dialog. When a retry is possible, the positive Retry button
     * resends the stored questionnaires, and the negative Cancel button reloads the whole
     * collection. Otherwise only an OK button is shown, and it also reloads.
     */
    private void showQuestionnaireError(String errorMessage, boolean retry) {
        DialogInterface.OnClickListener posClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onReloadCollection(dialogInterface, i);
            }
        };

        String posButton;
        String neutralButton;
        DialogInterface.OnClickListener negClickListener;
        if (retry) {
            neutralButton = getString(AppStrings.cancel);
            posButton = getString(AppStrings.retry);
            negClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onQuestionnaireDismiss(dialogInterface, i);
                }
            };
        } else {
            neutralButton = getString(AppStrings.ok);
            posButton = "";
            negClickListener = null;
        }
        showConfirmDialog(getString(AppStrings.questionnaire_error_title), errorMessage, posButton, neutralButton, negClickListener, posClickListener);
    }

    /**
     * Relies on the server returning the questionnaires in the same order, and at least as many as
     * are shown, since it pairs the two lists by index.
     */
    private void applyQuestionnaireAnswers(ArrayList<LabQuestionnaire> updatedQuestionnaires) {
        // Copy the saved answers back to the shown questionnaires by position.
        ArrayList<LabQuestionnaire> originalQuestionnaires;
        if (isShowingPrintView()) {
            originalQuestionnaires = adapter.getPreQuestionnaires();
        } else {
            originalQuestionnaires = adapter.getPostQuestionnaires();
        }
        for (int i = 0; i < originalQuestionnaires.size(); i++) {
            LabQuestionnaire original = originalQuestionnaires.get(i);
            LabQuestionnaire updated = updatedQuestionnaires.get(i);
            original.setAnswerID(updated.getAnswerID());
            original.setAnswerUpdateInstant(updated.getAnswerUpdateInstant());
        }
    }

    private void onQuestionnaireDismiss(DialogInterface dialogInterface, int i) {
        saveQuestionnaires(null);
    }

    /**
     * In print view, checks the adapter's print questions through isQuestionAnswered. In collect
     * view, walks each specimen's orders, questionnaires and questions, and treats a required
     * question with a null or empty answer list as unanswered.
     */
    private boolean hasRequiredQuestionsUnanswered(ArrayList<LabSpecimen> specimens) {
        if (isShowingPrintView()) {
            for (LabQuestion question : adapter.getPreQuestions()) {
                if (question.getRequired() && !question.isQuestionAnswered()) {
                    return true;
                }
            }
        } else {
            for (LabSpecimen specimen : specimens) {
                for (LabOrder order : specimen.getAssociatedOrders()) {
                    for (LabQuestionnaire questionnaire : order.getQuestionnaires()) {
                        for (LabQuestion question : questionnaire.getQuestions()) {
                            if (question.getRequired()
                                    && (question.getAnswers() == null || question.getAnswers().size() == 0)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the specimen IDs to be reprinted on the given printer, or an empty printer ID when it
     * is null.
     */
    private void reprintLabels(ArrayList<String> specimenKeys, LabRecord toPrinter) {
        startRefresh();
        String printerID = toPrinter != null ? toPrinter.getID() : "";
        ReprintLabels$Request request = new ReprintLabels$Request();
        request.setSpecimenIDs(specimenKeys);
        request.setPrinterID(printerID);
        request.setWorkflowActivity(getWorkflowActivity());
        getEpicConnection().createCommand("Epic.Mobile.Lab.ReprintLabels", request, ReprintLabels$Response.class).beginExecute(this, new ServiceCallback<ReprintLabels$Request, ReprintLabels$Response, CollectionFragment>() {
            @Override
            public void didFinish(CollectionFragment fragment, Command<ReprintLabels$Request, ReprintLabels$Response> command) {
                if (command.hasError()) {
                    fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                    return;
                }
                fragment.handleReprintResponse(command.getResponse());
            }
        });
    }

    private void handleReprintResponse(ReprintLabels$Response res) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        LabDialogs.showSimpleMessageFragment(res.getError(), getString(AppStrings.lab_collection), getChildFragmentManager());
        // The printer banner changes only when the reprint succeeded and named the printers used.
        if (res.getSuccess() && !TextUtils.isEmpty(res.getPrinterNames())) {
            printerNames = res.getPrinterNames();
            refreshPrinterBanner();
        }
        showContentView();
    }

    @Override
    public void onOrderSelected(LabOrder order) {
        if (isReadOnly()) {
            return;
        }
        // A selected order is sent as a one-key do-not-cancel request; the reply updates the
        // pre-accession state.
        doNotCancelOrders(new String[]{order.getOrderKey()});
    }

    @Override
    public void onOrderAction(LabOrder order) {
        if (isReadOnly()) {
            return;
        }
        // Removing an order, or its whole panel, from printing sends deselect; collecting later
        // sends select.
        confirmProcedureSelection(getOrderIdsForOrder(order, true), true);
    }

    @Override
    public void onOrderCollectLater(LabOrder order) {
        if (isReadOnly()) {
            return;
        }
        confirmProcedureSelection(getOrderIdsForOrder(order, false), false);
    }

    @Override
    public void onSelectPrinterRequested() {
        if (isReadOnly()) {
            return;
        }
        openPrinterSelection();
    }

    /**
     * A panel with several order keys asks for confirmation first, with barcode listening paused;
     * a single order is updated at once. The server receives the opposite of deselect as its
     * selected flag.
     */
    private void confirmProcedureSelection(ArrayList<String> orderKeys, boolean deselect) {
        if (orderKeys.size() > 1) {
            stopBarcodeListening();
            String title;
            String message;
            String confirmText;
            String cancelText;
            if (deselect) {
                title = getString(AppStrings.deselect_order_title);
                message = getString(AppStrings.deselect_order_message);
                confirmText = getString(AppStrings.deselect_order_confirm);
                cancelText = getString(AppStrings.deselect_order_cancel);
            } else {
                title = getString(AppStrings.select_order_title);
                message = getString(AppStrings.select_order_message);
                confirmText = getString(AppStrings.select_order_confirm);
                cancelText = getString(AppStrings.select_order_cancel);
            }
            showCustomDialog(title, message, confirmText, cancelText, getContext(),
                    (dialogInterface, i) -> onProcedureSelectionConfirmed(orderKeys, deselect, dialogInterface, i),
                    (dialogInterface, i) -> onProcedureSelectionCancelled(dialogInterface, i));
            return;
        }
        updateProcedureSelection(orderKeys, !deselect);
    }

    private void onProcedureSelectionConfirmed(ArrayList<String> orderKeys, boolean deselect, DialogInterface dialogInterface, int i) {
        updateProcedureSelection(orderKeys, !deselect);
        resumeBarcodeListening();
    }

    private void onProcedureSelectionCancelled(DialogInterface dialogInterface, int i) {
        resumeBarcodeListening();
    }

    protected void updateProcedureSelection(ArrayList<String> orderKeys, boolean isSelected) {
        showProgressMessage(getString(AppStrings.loading));
        UpdateProcedureSelection$Request request = new UpdateProcedureSelection$Request();
        request.setPatientID(patient.getID());
        request.setOrderKeys(orderKeys);
        request.setIsSelected(isSelected);
        request.setWorkflowActivity(getWorkflowActivity());
        getEpicConnection().createCommand("Epic.Mobile.Lab.UpdateProcedureSelection", request, UpdateProcedureSelection$Response.class)
                .beginExecute(this, new ServiceCallback<UpdateProcedureSelection$Request, UpdateProcedureSelection$Response, CollectionFragment>() {
                    @Override
                    public void didFinish(CollectionFragment fragment, Command<UpdateProcedureSelection$Request, UpdateProcedureSelection$Response> command) {
                        if (command.hasError()) {
                            fragment.clearBusyState();
                            fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                            return;
                        }
                        UpdateProcedureSelection$Response res = command.getResponse();
                        fragment.applyPreAccessionState(res.getPreAccessionState(), res.getError());
                    }
                });
    }

    /**
     * For a panel, deselecting gathers matching keys from the specimens to print, and selecting
     * gathers them from the unselected orders; a single order gives a one-item list.
     */
    private ArrayList<String> getOrderIdsForOrder(LabOrder order, boolean showToPrintView) {
        ArrayList<String> orders;
        if (order.getIsPanel()) {
            if (showToPrintView) {
                orders = getPanelOrderKeys(order.getPanelKey(), adapter.getSpecimensToPrint());
            } else {
                orders = getOrderKeysForPanel(order.getPanelKey(), adapter.getOrdersToCollectLater());
            }
        } else {
            orders = new ArrayList<>();
            orders.add(order.getOrderKey());
        }
        return orders;
    }

    private ArrayList<String> getOrderKeysForPanel(String panelKey, ArrayList<LabOrder> items) {
        ArrayList<String> ordersInPanel = new ArrayList<>();
        for (LabOrder order : items) {
            if (order.getPanelKey().equals(panelKey)) {
                ordersInPanel.add(order.getOrderKey());
            }
        }
        return ordersInPanel;
    }

    private ArrayList<String> getPanelOrderKeys(String panelKey, ArrayList<LabSpecimen> specimenList) {
        ArrayList<String> ordersInPanel = new ArrayList<>();
        for (LabSpecimen specimen : specimenList) {
            for (LabOrder order : specimen.getAssociatedOrders()) {
                if (order.getPanelKey().equals(panelKey)) {
                    ordersInPanel.add(order.getOrderKey());
                }
            }
        }
        return ordersInPanel;
    }

    private void doNotCancelOrders(String[] orderKeys) {
        showProgressMessage(getString(AppStrings.loading));
        DoNotCancelOrder$Request request = new DoNotCancelOrder$Request();
        request.setPatientID(patient.getID());
        request.setOrderKeys(orderKeys);
        request.setWorkflowActivity(getWorkflowActivity());

        getEpicConnection().createCommand("Epic.Mobile.Lab.DoNotCancelOrder", request, DoNotCancelOrder$Response.class)
                .beginExecute(this, new ServiceCallback<DoNotCancelOrder$Request, DoNotCancelOrder$Response, CollectionFragment>() {
                    @Override
                    public void didFinish(CollectionFragment fragment, Command<DoNotCancelOrder$Request, DoNotCancelOrder$Response> command) {
                        if (command.hasError()) {
                            fragment.clearBusyState();
                            fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                            return;
                        }
                        DoNotCancelOrder$Response res = command.getResponse();
                        fragment.applyPreAccessionState(res.getPreAccessionState(), res.getError());
                    }
                });
    }

    /**
     * Only the pre-accession state is updated here; null is passed for the post-accession state.
     */
    private void applyPreAccessionState(LabPreAccessionState preAccessionState, String errorMsg) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        LabDialogs.showSimpleMessageFragment(errorMsg, getString(AppStrings.lab_collection), getChildFragmentManager());
        adapter.setAccessionState(preAccessionState, null);
        updateButtons();
        clearBusyState();
    }

    /**
     * With no connection the screen is treated as read-only, so every handler that checks this
     * ignores input.
     */
    protected boolean isReadOnly() {
        Connection connection = getEpicConnection();
        if (connection == null) {
            return true;
        }
        return Encounter.isEncounterReadOnly(encounter) || getEpicConnection().getServerInfo().isReadOnly();
    }

    @Override
    public void onOrderRemoved(LabOrder order) {
        openCollectionInstructions(order);
    }

    /**
     * A non-cancelled edit is saved into the specimen's info, and its dirty flag is checked again.
     * When applyToGroup is set, the specimen's info is copied to each other group member, and
     * overwriteExisting controls whether their existing values are replaced.
     */
    private void applyCollectionEdit(CollectionState state) {
        if (state.getAction() != CollectionState.CollectionAction.Cancel) {
            state.getSpecimen().getCollectionInfo().saveFromCollectionInfo(state.getCollectionInfo());
            state.getSpecimen().checkDirty();
        }
        if (state.getApplyToGroup()) {
            for (LabSpecimen specimen : adapter.getPostSpecimensByKey(state.getSpecimen().getGroupKey())) {
                // Apply the collection details to the other specimens of the group.
                if (!specimen.equals(state.getSpecimen())) {
                    specimen.copyCollectionInfo(state.getSpecimen().getCollectionInfo(), state.getOverwriteExisting());
                }
            }
        }
    }

    /**
     * The info dialog opens only when the order has instructions or a comment; listening pauses
     * until onDismissed.
     */
    private void openCollectionInstructions(LabOrder order) {
        if (!TextUtils.isEmpty(order.getCollectionInstructions()) || !TextUtils.isEmpty(order.getOrderComment())) {
            LabOrderInfoDialog infoDialog = new LabOrderInfoDialog();
            infoDialog.setArguments(LabOrderInfoDialog.newArguments(order));
            infoDialog.setTargetFragment(this, 0);
            stopBarcodeListening();
            infoDialog.show(getFragmentManager(), LabOrderInfoDialog.class.getName());
        }
    }

    @Override
    public void onDismissed() {
        resumeBarcodeListening();
    }

    @Override
    public void onDialogDismissed() {
        resumeBarcodeListening();
    }

    @Override
    public void onPrinterSelected(LabRecord printer) {
        // The printer search (a child under its class name) and the print-labels screen both
        // report here; a pick in the search changes the screen's printer.
        if (getChildFragmentManager().findFragmentByTag(MarPrinterSearchFragment.class.getName()) != null) {
            onPrinterSelectionChanged(printer);
            return;
        }
        notifyHost();
        if (printer != null) {
            printerNames = printer.hasValue() ? printer.getName() : "";
            this.printer = printer;
            refreshPrinterBanner();
        }
    }

    private void createAdapter(LabPreAccessionState labPreAccessionState, LabPostAccessionState labPostAccessionState) {
        adapter = new LabCollectionAdapter(getActivity(), this, isShowingPrintView(), isReadOnly());
        adapter.setListener(this);
        if (labPreAccessionState != null || labPostAccessionState != null) {
            adapter.setAccessionState(labPreAccessionState, labPostAccessionState);
        }
    }

    /**
     * With pending navigation, proceeds or cancels it and forgets it; with none, a true result
     * finishes the activity.
     */
    private void completeNavigation(boolean done) {
        NavigationEvent navigation = pendingNavigation;
        if (navigation != null) {
            if (done) {
                navigation.proceed(getActivity());
            } else {
                navigation.cancel(getActivity());
            }
            pendingNavigation = null;
        } else if (done) {
            getActivity().finish();
        }
    }

    /**
     * Reprints every printed specimen on the chosen printer; with nothing printed no request is
     * sent.
     */
    @Override
    public void onPrinterOverridden(LabRecord printer) {
        ArrayList<String> specimenKeys = new ArrayList<>();
        for (LabSpecimen specimen : adapter.getAccessionedSpecimens()) {
            specimenKeys.add(specimen.getID());
        }
        if (!specimenKeys.isEmpty()) {
            reprintLabels(specimenKeys, printer);
        }
    }

    protected void showSaveResult(SaveCollection.Response res) {
        LabDialogs.showMessageFragment(res, getString(AppStrings.lab_collection), getChildFragmentManager());
    }

    /**
     * Shows the print-labels banner when there are specimens or orders to print.
     */
    private void updatePrintBanner() {
        if (!isReadOnly() && bannerView != null) {
            boolean noSpecimensToPrint = adapter.getSpecimensToPrint().isEmpty();
            boolean hasOrdersToPrint = !adapter.getOrdersToCancel().isEmpty();
            bannerView.setPrintLabelsVisible(!noSpecimensToPrint || hasOrdersToPrint);
        }
    }

    /**
     * A scan override records a scan with its reason, and a plain override records an overridden
     * scan. DiscardAndContinue and GoBack only set whether the next finished save closes the
     * screen.
     */
    @Override
    public void onOverrideResult(AlertResult result, String reason, String requestId) {
        switch (result) {
            case ScanOverride:
                handlePatientScan(true, reason, "");
                break;
            case Override:
                handlePatientScan(false, reason, requestId);
                break;
            case DiscardAndContinue:
                closeAfterSave = true;
                break;
            case GoBack:
                closeAfterSave = false;
                break;
            default:
                break;
        }
    }

    /**
     * A scan clears both stored override reasons and records the scan, passing the encounter DAT
     * only in the nursing workflow. An override stores the reason for the current phase, then
     * tells the scan manager; for the nursing workflow on one exact server version the reason goes
     * along with the alert ID.
     */
    private void handlePatientScan(boolean wasPatientScanned, String alertID, String reason) {
        if (wasPatientScanned) {
            accessionOverrideReason = "";
            setScanOverrideReason("");
            getScanManager().onPatientScan(patient.getID(), isNursingWorkflow() ? Encounter.getDAT(encounter) : "", alertID);
        } else {
            setScanOverrideReason(reason);
            if (workflow.isNursing() && getEpicConnection().getServerInfo().getVersion().equals("9.4")) {
                getScanManager().onPatientScanOverridden(alertID, reason);
            } else {
                getScanManager().onPatientScanOverridden(alertID);
            }
        }
    }

    @Override
    public void onContainerScanned(String containerBarcode) {
        this.containerBarcode = containerBarcode;
        containerScanned = true;
        alertOverrideReason = "";
    }

    @Override
    public void onAlertResult(AlertResult result, String reason) {
        // An override discards any container scan, so the specimen is collected directly with the
        // chosen reason.
        if (result == AlertResult.Override) {
            alertOverrideReason = reason;
            containerBarcode = "";
            containerScanned = false;
        }
    }

    /**
     * Runs the required-field check for the scanned specimen, then marks the container either at
     * once (forcePatientScan) or after a patient-scan check; the specimen is highlighted in the
     * list.
     */
    private void handleContainerScan(String containerID, LabSpecimen specimen, boolean forcePatientScan) {
        checkPatientScanForSpecimen(specimen, new RequirementCallback() {
            @Override
            public void onResult(boolean isCollection) {
                onPatientScanVerified(forcePatientScan, specimen, containerID, isCollection);
            }
        });
    }

    private void onPatientScanVerified(boolean forcePatientScan, LabSpecimen specimen, String containerID, boolean isCollection) {
        if (isCollection) {
            if (forcePatientScan) {
                adapter.scrollToSpecimen(specimen);
                markContainerScanned(containerID, specimen);
            } else {
                checkPatientScanForPatient(verified -> collectScannedSpecimen(specimen, containerID, verified));
            }
        }
    }

    private void collectScannedSpecimen(LabSpecimen specimen, String containerID, boolean verified) {
        if (verified) {
            adapter.scrollToSpecimen(specimen);
            markContainerScanned(containerID, specimen);
        }
    }

    private LabSpecimen findSpecimen(String specimenId) {
        return adapter.findSpecimenById(specimenId);
    }

    @Override
    public void onPrintingFinished() {
        notifyHost();
    }

    /**
     * The nursing workflow disables pull-to-refresh; elsewhere a pull calls onSaveRequested.
     */
    private void initRefresh(View rootLayout) {
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(AppIds.swipe_refresh);
        if (isNursingWorkflow()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onSwipeRefresh();
                }
            });
        }
    }

    private void onSwipeRefresh() {
        onSaveRequested();
        // The spinner is hidden at once, since any load shows its own progress.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSelectionStopped(boolean isDismissed) {
        PrinterFragments.removeFragment(this, MarPrinterSearchFragment.class.getName());
        resumeBarcodeListening();
    }

    /**
     * Persists the new printer for this environment and login, closes the search screen, and
     * refreshes the list and buttons.
     */
    private void onPrinterSelectionChanged(LabRecord printer) {
        PrinterSelectionStore.savePrinter(getContext(), printer, getEnvironmentGuid(), getLoginId());
        PrinterFragments.removeFragment(this, MarPrinterSearchFragment.class.getName());
        resumeBarcodeListening();
        this.printer = printer;
        refreshCollectionState();
        updateButtons();
    }

    private String getLoginId() {
        return getEpicSettings().getLoginID();
    }

    /**
     * Pushes the current state to the banner buttons. The patient-scan hint is shown only when a
     * save would prompt and no automatic override reason applies; the tooltip is shown when
     * required questions are unanswered.
     */
    protected void updateButtons() {
        if (bannerView == null) {
            return;
        }
        boolean needToolTip = hasRequiredQuestionsUnanswered(getCollectableSpecimens());
        boolean needsPrinterSelected = needsPrinterSelection();
        boolean showPrintLabel = !adapter.getSpecimensToPrint().isEmpty();
        boolean enablePrintOrders = !adapter.getOrdersToCancel().isEmpty();
        boolean shouldPrompt = shouldPromptOnSave(false) && getAutomaticOverrideReason() == null;

        bannerView.updateButtons(showPrintLabel, enablePrintOrders, shouldPrompt, needToolTip, needsPrinterSelected, isReadOnly());
    }

    /**
     * In collection mode, the patient-scan requirement becomes Always under scan-at-end and Yes
     * otherwise. A transition animates the panel and swaps the content at its midpoint; otherwise
     * the items and banner switch at once.
     */
    protected void switchToCollectView(boolean withTransition) {
        showToPrintView = false;
        if (isCollectionMode()) {
            getTaskSettings().setRequirePatientScan(deferSave ? PatientScanRequirement.Always : PatientScanRequirement.Yes);
        }
        if (withTransition) {
            slideOutPanel();
        } else {
            adapter.switchToPostMode();
            bannerView.showCollectBanner();
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Printing always uses the Yes patient-scan requirement in collection mode.
     */
    protected void switchToPrintView(boolean withTransition) {
        showToPrintView = true;
        if (isCollectionMode()) {
            getTaskSettings().setRequirePatientScan(PatientScanRequirement.Yes);
        }

        if (withTransition) {
            slideOutPanel();
        } else {
            adapter.switchToPreMode();
            bannerView.showPrintViewBanners();
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Shows a critical alert, using the server message or the default wrong-patient text, and
     * files a wrong-patient alert on the server only when it supports that capability.
     */
    private void showWrongPatientAlert(String scannedValue, String displayMessage) {
        String displayValue = TextUtils.isEmpty(displayMessage) ? getString(AppStrings.wrong_patient_message) : displayMessage;

        new AlertManager(getHaikuActivity(), (result, alertModel, list) -> {})
                .enqueueAlert(new TextAlert(getContext(), displayValue, getString(AppStrings.patient_scan_title), AlertSeverity.Critical));

        AlertModel model = AlertModel.createWrongPatientScannedAlert(getContext(), scannedValue);

        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_FILE_ALT_ECF)) {
            SaveAltECF.Companion.fileAlert(getEpicConnection(), this, patient.getID(), Encounter.getDAT(encounter), model, getWorkflowActivity().getAlertSource());
        }
    }

    /**
     * Null when settings are not loaded yet or the patient's department has no automatic reason
     * for this workflow.
     */
    private CategoryValue getAutomaticOverrideReason() {
        if (getLabSettings() == null) {
            return null;
        }
        return getLabSettings().automaticOverrideReasonForDepartment(patient.getServiceUnitID(), getWorkflowActivity());
    }

    protected boolean isShowingPrintView() {
        return showToPrintView;
    }

    private boolean isCollectionMode() {
        return !isNursingWorkflow();
    }

    @Override
    public MARSession getMarSession() {
        return new MARSession(getEpicSettings());
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Second half of the two-step transition. When the slide-out ends, the items and banner are
     * swapped and the panel slides in from the other side. Going to print, it leaves to +width and
     * comes in from -width; going to collect, it is the reverse. When the slide-in ends, touches
     * come back and the menu is rebuilt.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideOutAnimation) {
            int horizontalDirection = 1;
            if (isShowingPrintView()) {
                adapter.switchToPreMode();
                bannerView.showPrintViewBanners();
                horizontalDirection = -1;
            } else {
                adapter.switchToPostMode();
                bannerView.showCollectBanner();
            }
            slideInAnimation = new TranslateAnimation(contentLayout.getWidth() * horizontalDirection, 0.0F, 0.0F, 0.0F);
            slideInAnimation.setDuration(150L);
            slideInAnimation.setAnimationListener(this);
            contentLayout.startAnimation(slideInAnimation);
        } else if (animation == slideInAnimation) {
            setTouchEnabled(true);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Slides the panel its own width in 150 ms, to the right when going to print and to the left
     * when going to collect, with touches blocked until the slide-in finishes.
     */
    private void slideOutPanel() {
        int horizontalDirection = isShowingPrintView() ? 1 : -1;
        setTouchEnabled(false);

        slideOutAnimation = new TranslateAnimation(0.0F, contentLayout.getWidth() * horizontalDirection, 0.0F, 0.0F);
        slideOutAnimation.setDuration(150L);
        slideOutAnimation.setAnimationListener(this);
        contentLayout.clearAnimation();
        contentLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Print labels starts printing. Reprint and collections-documented both open reprinting.
     * Scan-at-end saves every collectable specimen. Any other banner type is ignored.
     */
    @Override
    public void onBannerClick(int bannerType) {
        if (bannerType == CollectionBannerManager.BannerType.PrintLabelBannerType.getValue().intValue()) {
            onPrintLabelBanner();
        } else if (bannerType != CollectionBannerManager.BannerType.ReprintLabelBannerType.getValue().intValue()
                && bannerType != CollectionBannerManager.BannerType.CollectionsDocumentedBannerType.getValue().intValue()) {
            if (bannerType == CollectionBannerManager.BannerType.ScanAtEndBannerType.getValue().intValue()) {
                onScanAtEndBanner();
            }
        } else {
            onReprintBanner();
        }
    }

    /**
     * Ignored when read-only or when nothing is left to print; unsaved collectable specimens need
     * confirmation before accessioning.
     */
    private void onPrintLabelBanner() {
        if (isReadOnly() || (adapter.getSpecimensToPrint().isEmpty() && adapter.getOrdersToCancel().isEmpty())) {
            return;
        }

        if (hasCollectableSpecimens()) {
            showSaveDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onPrintLabelsConfirmed(dialogInterface, i);
                }
            }, null);
        } else {
            showProgressMessage(getString(AppStrings.saving));
            proceedToSave(false);
        }
    }

    private void showProgressMessage(String message) {
        busy = true;
        showProgressDialog(message, Boolean.FALSE);
    }

    /**
     * With known printer names, opens the reprint printer dialog; otherwise opens the print labels
     * screen for the printed specimens.
     */
    private void onReprintBanner() {
        if (isReadOnly() || adapter.getAccessionedSpecimens().isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(printerNames)) {
            openReprintDialog();
        } else {
            openOrderInquiry();
        }
    }

    private void onScanAtEndBanner() {
        startSave(getCollectableSpecimens(), "", false, false);
    }

    /**
     * Pops the host's back stack, which is how pushed child screens such as details,
     * questionnaires and printing close.
     */
    protected void notifyHost() {
        ((CollectionHost) getFragmentHost()).refreshCollection();
    }

    protected void openSpecimenQuestions(LabSpecimen specimen, String orderInfo) {
        Bundle args = CollectionDetailsFragment.createArguments(specimen, orderInfo, null);
        ((FragmentContainer) getParentFragment()).pushFragment(CollectionDetailsFragment.class, args, this, 0, CollectionDetailsFragment.class.getName(), false, true);
    }

    /**
     * Only records the edit and pops the details screen; onResume applies it once this screen is
     * showing again.
     */
    @Override
    public void onCollectionSaved(LabSpecimen specimen, LabCollectionInfo collectionInfo, boolean applyToGroup, boolean overwriteExisting, boolean cancelled) {
        pendingSpecimenEdit = new CollectionState();
        pendingSpecimenEdit.setAction(cancelled ? CollectionState.CollectionAction.Cancel : CollectionState.CollectionAction.Save);
        pendingSpecimenEdit.setSpecimen(specimen);
        pendingSpecimenEdit.setCollectionInfo(collectionInfo);
        pendingSpecimenEdit.setApplyToGroup(applyToGroup);
        pendingSpecimenEdit.setOverwriteExisting(overwriteExisting);
        notifyHost();
    }

    /**
     * True when any other specimen in the group would conflict with the copied info; the specimen
     * itself is skipped.
     */
    @Override
    public boolean shouldConfirm(LabSpecimen specimen, LabCollectionInfo collectionInfo) {
        for (LabSpecimen other : adapter.getPostSpecimensByKey(specimen.getGroupKey())) {
            if (!other.equals(specimen) && other.hasConflictWithCopiedCollectionInfo(collectionInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the scan button is docked in this screen's container, it moves into the same container
     * ID inside the alert while the alert is shown; attachScannerView moves it back.
     */
    @Override
    public void onResult(BaseAlert alert) {
        CameraScanButtonFragment scanFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (scanFragment != null) {
            View scanButton = scanFragment.getView();
            if (scanButton != null) {
                FrameLayout parent = (FrameLayout) scanButton.getParent();
                if (parent != null) {
                    int parentId = parent.getId();
                    int containerId = AppIds.scan_button_container;
                    if (parentId == containerId) {
                        // Move the scan button into the alert while it is shown.
                        parent.removeView(scanButton);
                        ((FrameLayout) alert.getContentView().findViewById(containerId)).addView(scanButton);
                        scanFragment.setButtonType(ButtonType.Alert);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The message helper is attached first so that any load started below can show its
        // messages.
        LabDialogs.showTooltip(this);

        resumeBarcodeListening();

        // The printer is reloaded on every resume, so a change saved on another screen is picked
        // up.
        printer = LabHelper.getPrinterRecord(this);

        // Fresh data only refreshes the print buttons. Otherwise it loads, except when scan-at-end
        // holds unsaved collectable specimens, which keeps them in place.
        if (alreadyLoaded && !LabHelper.isCollectionNeedsUpdate(this)) {
            if (isShowingPrintView()) {
                updateButtons();
            }
        } else if (!deferSave || !hasCollectableSpecimens()) {
            loadSettingsOrCollection();
        }

        CollectionState pending = pendingSpecimenEdit;
        if (pending != null) {
            onPendingEdit(pending);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // An unfinished validation dialog is cancelled, because its callback should not run
        // against a paused screen.
        if (isPendingDialogShowing()) {
            pendingRequirements.cancel();
            pendingRequirements = null;
        }

        LabDialogs.hideTooltip(this);

        stopBarcodeListening();

        // An edit not applied by the time of pause is dropped.
        pendingSpecimenEdit = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is read into a local variable and null-checked, since it may never have been
        // created.
        LabCollectionAdapter currentAdapter = adapter;
        if (currentAdapter != null) {
            currentAdapter.clearAll();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed to run the final scan-at-end save instead of leaving with unsaved
        // collections.
        if (hasDeferredSave()) {
            saveAllCollections();
            return true;
        }
        return false;
    }

    @Override
    public WorkflowActivity getWorkflowActivity() {
        return workflow;
    }

    protected CollectionBannerManager getBanner() {
        return bannerView;
    }

    /**
     * Applies a loaded collection. It marks the data fresh and clears the stored accession reason.
     * Then it takes the printer names and any task settings, fills the adapter, picks the view and
     * refreshes every banner before showing the content.
     */
    protected void applyLoadedCollection(LoadCollectionInitial.Response res) {
        if (adapter == null) {
            clearBusyState();
            alreadyLoaded = false;
            return;
        }
        alreadyLoaded = true;
        LabHelper.setCollectionNeedsUpdate(this, false);
        accessionOverrideReason = "";
        LabDialogs.showSimpleMessageFragment(res.getError(), getString(AppStrings.lab_collection), getChildFragmentManager());
        LabPreAccessionState labPreAccessionState = res.getPreAccessionState();
        LabPostAccessionState labPostAccessionState = res.getPostAccessionState();
        printerNames = labPostAccessionState != null ? labPostAccessionState.getPrinterNames() : "";
        if (res.getTaskSettings() != null) {
            taskSettings = res.getTaskSettings();
        }
        adapter.setAccessionState(labPreAccessionState, labPostAccessionState);
        updateScanRequirement();
        refreshPrinterBanner();
        updateSaveEnabled();
        updateButtons();
        updateBanner();
        showContentView();
        notifyCollectionChanged();
    }

    protected ArrayList<LabSpecimen> getCollectableSpecimens() {
        return adapter.getDirtySpecimens();
    }

    /**
     * The banner is built with the current view and refreshed at once when restoring already
     * loaded data.
     */
    private void initBanner(View rootLayout) {
        bannerView = new CollectionBannerManager((LinearLayout) rootLayout.findViewById(AppIds.banner_container), getContext(), isShowingPrintView());
        bannerView.setBannerListener(this);
        if (alreadyLoaded) {
            refreshBanners();
        }
    }

    /**
     * The printer banner shows the known printer names and whether any labels were printed before.
     */
    private void refreshPrinterBanner() {
        if (bannerView == null) {
            return;
        }
        boolean hasPreviouslyPrintedLabels = !adapter.getAccessionedSpecimens().isEmpty();
        bannerView.setPrinterNames(printerNames, hasPreviouslyPrintedLabels);
    }

    private void openReprintDialog() {
        PrinterSelectionDialogFragment fragment = new PrinterSelectionDialogFragment();
        fragment.setArguments(PrinterSelectionDialogFragment.newArguments(printerNames, printer, isNursingWorkflow()));
        fragment.setTargetFragment(this, 0);
        stopBarcodeListening();
        fragment.show(getFragmentManager(), PrinterSelectionDialogFragment.class.getName());
    }

    /**
     * Opens printer search as a child fragment with listening paused; the no-print option is
     * offered only when the printer requirement is Optional.
     */
    private void openPrinterSelection() {
        stopBarcodeListening();
        boolean enableDontPrint = adapter.getPrinterRequirement() == PrinterRequirement.Optional;
        Bundle args = MarPrinterSearchFragment.createMarArguments(this, printer, false, null, false, enableDontPrint);
        Fragment fragment = new MarPrinterSearchFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(fragment, MarPrinterSearchFragment.class.getName());
        transaction.commit();
    }

    @Override
    public LabRecord getPrinterRecord() {
        return printer;
    }

    private void openOrderInquiry() {
        Bundle args = PrintLabelsFragment.createArgumentsWithSource(adapter.getAccessionedSpecimens(), isNursingWorkflow());
        ((FragmentContainer) getParentFragment()).pushFragment(PrintLabelsFragment.class, args, this, 0, PrintLabelsFragment.class.getName(), false, true);
    }

    /**
     * A saved edit outside scan-at-end mode first runs the field checks on that specimen, with no
     * patient scan, then saves. A cancelled or deferred edit is only applied locally, and a
     * cancelled one is not applied at all.
     */
    private void onPendingEdit(CollectionState state) {
        final CollectionState edit = state;
        if (edit.getAction() != CollectionState.CollectionAction.Cancel && !deferSave) {
            RequirementCallback afterRequirements = new RequirementCallback() {
                @Override
                public void onResult(boolean nextStep) {
                    onEditResult(edit, nextStep);
                }
            };
            runRequirements(false, false, CloseMode.Normal, new ArrayList<>(Collections.singletonList(edit.getSpecimen())), afterRequirements);
        } else {
            if (edit.getAction() != CollectionState.CollectionAction.Cancel) {
                applyCollectionEdit(edit);
            }
            updateBanner();
            refreshCollectionState();
            resumeBarcodeListening();
        }
    }

    /**
     * Passing the checks applies the edit and saves every collectable specimen, including that
     * one; failing them only refreshes, leaving the edit unapplied.
     */
    private void onEditResult(CollectionState state, boolean nextStep) {
        if (nextStep) {
            applyCollectionEdit(state);
            if (hasCollectableSpecimens()) {
                saveCollection(getCollectableSpecimens(), "");
            }
        } else {
            updateBanner();
            refreshCollectionState();
        }
    }

    /**
     * A printer is needed only when there are specimens to print, the printer is required, and
     * there is no printer or its ID is null.
     */
    protected boolean needsPrinterSelection() {
        if (!adapter.getSpecimensToPrint().isEmpty() && adapter.getPrinterRequirement() == PrinterRequirement.Required) {
            LabRecord existingPrinter = printer;
            if (existingPrinter == null || existingPrinter.getID() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the questionnaires of the current view at the tapped page.
     */
    @Override
    public void onPageChanged(int index) {
        if (isReadOnly()) {
            return;
        }
        openQuestionnaire(isShowingPrintView() ? adapter.getPreQuestionnaires() : adapter.getPostQuestionnaires(), index);
    }

    /**
     * Every error also clears busy.
     */
    @Override
    public void showError(CharSequence title, CommandError error) {
        super.showError(title, error);
        busy = false;
    }

    /**
     * Sends the barcode for this patient and task to be resolved. The patient check is skipped
     * only in the nursing print view, and printer results are allowed when the adapter takes
     * printer scans.
     */
    private void resolveBarcode(String barcode) {
        showProgressMessage(getString(AppStrings.loading));
        boolean acceptsPrinter = adapter.hasPrinter();
        boolean checkPatientScan = !isNursingWorkflow() || !isShowingPrintView();
        ResolveBarcode.Request request = ResolveBarcode.createRequest(patient.getID(), Encounter.getDAT(encounter), barcode, checkPatientScan, true, acceptsPrinter, getWorkflowActivity(), taskId);
        getEpicConnection().createCommand("Epic.Mobile.Lab.ResolveBarcode", request, ResolveBarcode.Response.class)
                .beginExecute(this, new ServiceCallback<ResolveBarcode.Request, ResolveBarcode.Response, CollectionFragment>() {
                    @Override
                    public void didFinish(CollectionFragment fragment, Command<ResolveBarcode.Request, ResolveBarcode.Response> command) {
                        if (command.hasError()) {
                            fragment.clearBusyState();
                            fragment.showError(fragment.getString(AppStrings.lab_collection), command.getError());
                            return;
                        }
                        fragment.handleBarcodeResolved(command.getRequest(), command.getResponse());
                    }
                });
    }

    /**
     * Created lazily for this patient, then loaded with the shared scan state kept for the current
     * settings, so scans done elsewhere count here too.
     */
    protected ForwardingPatientScanManager getScanManager() {
        if (scanManager == null) {
            scanManager = new LabPatientScanManager();
            scanManager.onPatientOpened(patient.getID(), "");
            try {
                if (false) {
                    throw (ScanManagerException) null;
                }
                if (false) {
                    throw (ScanStateException) null;
                }
                scanManager.applyStateFrom(PatientScanManager.Companion.getSharedInstance(getEpicSettings()));
            } catch (ScanManagerException | ScanStateException e) {
                e.printStackTrace();
            }
        }
        return scanManager;
    }

    /**
     * Falls back to default task settings until a load or accession reply provides real ones.
     */
    protected TaskSettings getTaskSettings() {
        if (taskSettings == null) {
            taskSettings = TaskSettings.Companion.createDefault();
        }
        return taskSettings;
    }

    /**
     * The host must be a CollectionHost, or an IllegalStateException is thrown. The activity must
     * be a RoverPatientActivity, since the cast needs it, and it supplies the patient and
     * encounter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getFragmentHost() instanceof CollectionHost)) {
            throw new IllegalStateException("The host of " + CollectionFragment.class.getName() + " must implement "
                    + CollectionHost.class.getName());
        }
        PatientHolderActivity activity = (RoverPatientActivity) context;
        patient = activity.getPatient();
        encounter = activity.getEncounter();
    }

    /**
     * The adapter's accession states are saved so the list can be rebuilt without a load; a
     * running validation chain is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_SHOW_TO_PRINT_VIEW, showToPrintView);
        outState.putBoolean(KEY_DEFER_SAVE, deferSave);
        outState.putBoolean(KEY_ALREADY_LOADED, alreadyLoaded);
        outState.putString(KEY_PRINTER_NAMES, printerNames);
        outState.putString(KEY_ACCESSION_OVERRIDE_REASON, accessionOverrideReason);
        outState.putSerializable(KEY_ACCESSION_ERRORS, accessioningErrors);
        outState.putSerializable(KEY_PRE_ACCESSION_STATE, adapter.getPreAccessionState());
        outState.putSerializable(KEY_POST_ACCESSION_STATE, adapter.getPostAccessionState());
        outState.putBoolean(KEY_BARCODE_LISTENER_STATE, barcodeListening);
        outState.putSerializable(KEY_TASK_SETTINGS, taskSettings);
        super.onSaveInstanceState(outState);
    }

    /**
     * The workflow is fixed to Collection. With no loaded data, the screen starts in print view
     * with an empty adapter. With restored data, the adapter is rebuilt from the saved accession
     * states. Leftover validation fragments are removed, since their queue is not restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppStrings.lab_collection);
        workflow = WorkflowActivity.Collection;
        if (savedInstanceState != null) {
            alreadyLoaded = savedInstanceState.getBoolean(KEY_ALREADY_LOADED);
            showToPrintView = savedInstanceState.getBoolean(KEY_SHOW_TO_PRINT_VIEW);
            deferSave = savedInstanceState.getBoolean(KEY_DEFER_SAVE);
            printerNames = savedInstanceState.getString(KEY_PRINTER_NAMES);
            accessionOverrideReason = savedInstanceState.getString(KEY_ACCESSION_OVERRIDE_REASON);
            accessioningErrors = (String[]) savedInstanceState.getSerializable(KEY_ACCESSION_ERRORS);
            barcodeListening = savedInstanceState.getBoolean(KEY_BARCODE_LISTENER_STATE);
            taskSettings = (TaskSettings) savedInstanceState.getSerializable(KEY_TASK_SETTINGS);
        }
        if (!alreadyLoaded) {
            showToPrintView = true;
            createAdapter(null, null);
        } else if (savedInstanceState != null) {
            createAdapter((LabPreAccessionState) savedInstanceState.getSerializable(KEY_PRE_ACCESSION_STATE), (LabPostAccessionState) savedInstanceState.getSerializable(KEY_POST_ACCESSION_STATE));
        }
        ValidationQueue.companion.removeAllFragments(getChildFragmentManager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore, the content is shown at once instead of the loading state.
        if (savedInstanceState != null) {
            showContentView();
        }
    }

    /**
     * The adapter from onCreate must exist before the banner and list are set up; the root view is
     * handed to the base class, whose view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppLayouts.fragment_collection, container, false);

        rootLayout = (LinearLayout) v;
        setContentView(v);

        initBanner(v);

        initRefresh(v);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(AppIds.specimen_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        contentLayout = (LinearLayout) v.findViewById(AppIds.content_layout);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isCollectionMode()) {
            inflater.inflate(AppMenus.collection, menu);
        }
    }

    /**
     * A base refresh always reloads settings or the collection.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadSettingsOrCollection();
    }

    /**
     * Deep links are refused while any dialog or validation step is showing. With a pending
     * deferred save, the navigation is held and everything collectable is saved. Once the save
     * finishes, that same event is passed back, and the inequality check lets it through instead
     * of saving again.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent navigationAction) {
        switch (navigationAction.getEntry().getKind()) {
            case DeepLink:
                if (dialog != null || isPendingDialogShowing()) {
                    navigationAction.cancel(getActivity());
                    Toast.makeText(getActivity().getBaseContext(), AppStrings.navigation_blocked, Toast.LENGTH_LONG).show();
                    return true;
                }
                break;
            default:
                break;
        }
        if (pendingNavigation != navigationAction && hasDeferredSave()) {
            pendingNavigation = navigationAction;
            saveAllCollections();
            return true;
        }
        pendingNavigation = null;
        return super.onNavigationChangeRequested(navigationAction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == AppIds.action_collect_view) {
            switchToCollectView(true);
            return true;
        }
        if (id == AppIds.action_print_view) {
            switchToPrintView(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The switch item is shown only when the other view has items to show.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isCollectionMode()) {
            MenuItem switchItem = menu.findItem(AppIds.action_switch_view);
            MenuItem collectItem = menu.findItem(AppIds.action_collect_view);
            MenuItem printItem = menu.findItem(AppIds.action_print_view);
            printItem.setVisible(!isShowingPrintView() && adapter.hasPreData());
            collectItem.setVisible(isShowingPrintView() && adapter.hasPostData());
            switchItem.setVisible(printItem.isVisible() || collectItem.isVisible());
        }
    }
}
