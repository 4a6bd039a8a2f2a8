/*
 * Drives a screen for documenting specimen collection on a worklist task. It loads the task and
 * its collections from the server, lets the user check off collections by tap or barcode scan, and
 * lets them pick collection time, specimen type, source and label printer; it then saves or clears
 * the server-side orders. Two enum-driven state machines sequence the work: advanceLoadStep walks
 * LoadPhase, and advanceSaveCheck walks SavePhase before saveMSOrders. Each step either finishes
 * at once and calls its advancer again, or ends in an asynchronous server call or alert whose
 * callback re-enters the advancer, so phases should only change through these methods and the
 * reentry helpers. All screen state lives in fields shared by these flows, with loadDetails as the
 * central model, and refreshList rebuilds every list row from that state after each change.
 */
package com.brivitra.clinical.worklist.rows;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.PatientScanAlertHandler;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.dialogs.AcceptCancelAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.alerts.dialogs.OkAlert;
import com.brivitra.clinical.alerts.dialogs.SpecimenNotScannedAlert;
import com.brivitra.clinical.alerts.dialogs.SpecimenNotScannedAlert2;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.model.AltSource;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.LockingWorkflowKeepAliveCaller;
import com.brivitra.clinical.model.LockingWorkflowKeepAliveSender;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.clinical.model.worklist.Alert;
import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.PatientScanRequirement;
import com.brivitra.clinical.model.worklist.PatientScanRequirementKt;
import com.brivitra.clinical.model.worklist.PreSaveCheck;
import com.brivitra.clinical.model.worklist.SaveMSError;
import com.brivitra.clinical.model.worklist.SpecErrorType;
import com.brivitra.clinical.model.worklist.SpecimenCollectionError;
import com.brivitra.clinical.model.worklist.SpecimenContainer;
import com.brivitra.clinical.model.worklist.SpecimenScan;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.clinical.model.worklist.WorkListSpecimen;
import com.brivitra.clinical.worklist.TaskLayouts;
import com.brivitra.clinical.worklist.TaskViewIds;
import com.brivitra.clinical.worklist.WorkListHost;
import com.brivitra.clinical.worklist.WorklistCallback;
import com.brivitra.clinical.worklist.WorklistResourceIds;
import com.brivitra.clinical.worklist.services.CheckSpecimenSource$Request;
import com.brivitra.clinical.worklist.services.CheckSpecimenSource$Response;
import com.brivitra.clinical.worklist.services.ClearMSOrders$Request;
import com.brivitra.clinical.worklist.services.ClearMSOrders$Response;
import com.brivitra.clinical.worklist.services.CreateMSOrders$Request;
import com.brivitra.clinical.worklist.services.CreateMSOrders$Response;
import com.brivitra.clinical.worklist.services.FileALT;
import com.brivitra.clinical.worklist.services.LoadSpecimenCollection$Request;
import com.brivitra.clinical.worklist.services.LoadSpecimenCollection$Response;
import com.brivitra.clinical.worklist.services.LoadSpecimenObjects$Request;
import com.brivitra.clinical.worklist.services.LoadSpecimenObjects$Response;
import com.brivitra.clinical.worklist.services.SaveMSOrders$Request;
import com.brivitra.clinical.worklist.services.SaveMSOrders$Response;
import com.brivitra.clinical.worklist.services.SpecimenPreSaveCheck$Request;
import com.brivitra.clinical.worklist.services.SpecimenPreSaveCheck$Response;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandErrorType;
import com.brivitra.communication.Connection;
import com.brivitra.communication.KeepAliveTimer;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.solberen.PatientScanManager;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.printerselection.BasePrinterSearchFragment;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.MarPrinterSearchFragment;
import com.brivitra.rover.printerselection.MarPrinterSelectionListener;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.util.DateUtils2;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the callback interfaces of the alert, barcode matching, back press, lock keep-alive,
 * authentication, printer selection and search dialog components, so each of them calls straight
 * back into this fragment rather than through a separate listener object.
 */
public class SpecimenCollectionFragment extends BaseFragment<Object, WorklistCallback> implements AlertResultCallback, BarcodeMatchingCaller, BackPressHandler, LockingWorkflowKeepAliveCaller, ResultCallback, AuthenticationWorkflowFragment.WorkflowListener, MarPrinterSelectionListener, SpecimenSearchDialog.SearchHost {
    /**
     * Request code passed to the date-time picker through setTargetFragment; onActivityResult
     * matches it to recognise the picker's result and passes every other request code on to the
     * superclass.
     */
    private static final int DateTimeRequestCode = 369459428;

    /*
     * Loading steps are as follows:
     * 1) build basic view (LoadStepBaseLoad)
     * 2) Create MS orders (LoadStepCreateMSTask)
     * 3) Load specimen objects (LoadStepLoadSpecimenObjects)
     * 4) If a scan was handed in at launch, process it now (LoadStepProcessScan)
     * 5) Check whether to save right away (LoadStepCheckOneTouch)
     * 6) Populate view with data (LoadStepPopulateViewWithData)
     * 7) Check if a patient scan is needed on opening (LoadStepCheckPatientScan)
     * 8) Check if the task has specimen scan required (LoadStepCheckSpecimenScan)
     */
    private enum LoadPhase {
        /**
         * LoadStepNone is also where cancelPendingLoad and failures reset the phase, so the next
         * advanceLoadStep call from onResume starts again at LoadStepBaseLoad.
         */
        LoadStepNone, // Wait for OnResume, this will trigger the correct load phase
        LoadStepBaseLoad, // Perform base load, will lead into next
        LoadStepCreateMSTask, // Create the MS orders with given info
        LoadStepLoadSpecimenObjects,
        LoadStepProcessScan,
        LoadStepCheckOneTouch,
        LoadStepPopulateViewWithData,
        LoadStepCheckPatientScan,
        LoadStepCheckSpecimenScan,
        LoadStepDone {
            // LoadStepDone is terminal: further calls to advanceLoadStep keep landing on it and
            // rerun its attach-and-show branch instead of indexing past the end of values().
            @Override
            public LoadPhase next() {
                return LoadStepDone;
            }
        };

        /**
         * Moves to the constant declared right after this one, so declaration order is the load
         * order; for example LoadStepProcessScan.next() is LoadStepCheckOneTouch. Inserting or
         * reordering constants changes the sequence the loader runs.
         */
        public LoadPhase next() {
            return values()[(ordinal() + 1)];
        }
    }

    /*
     *Save steps
     * 1) Check required fields (SaveCheckRequired)
     * 2) Check recommended fields (SaveCheckRecommended)
     * 3) Check patient scan (SaveCheckPatientScan)
     * 4) Request Pre save checks (SaveCheckServerPreSaveChecks)
     * 5) Check if we need to reauth (SaveCheckReauthentication)
     * 6) File the remaining ALTs (SaveFileALTsRemaining)
     * 7) Save checks passed (SaveCheckPassed)
     */
    private enum SavePhase {
        /**
         * SaveCheckNone is the idle state; proceedSave, handleSaveRetry and the authentication
         * callbacks reset to it so the next advanceSaveCheck begins at SaveCheckRequired.
         */
        SaveCheckNone,
        SaveCheckRequired,
        SaveCheckRecommended,
        SaveCheckPatientScan,
        SaveCheckServerPreSaveChecks,
        SaveCheckReauthentication,
        SaveFileALTsRemaining,
        SaveCheckPassed,
        SaveCheckDone {
            // Unlike LoadStepDone this wraps back to SaveCheckNone instead of staying, so
            // advancing past a finished save leaves the save flow idle.
            @Override
            public SavePhase next() {
                return SaveCheckNone;
            }
        };

        /**
         * Ordinal plus one, for example SaveCheckPatientScan.next() is
         * SaveCheckServerPreSaveChecks; the order of the constants is the order in which the save
         * checks run.
         */
        public SavePhase next() {
            return values()[(ordinal() + 1)];
        }
    }

    /**
     * Records what to do once a server source or type validation of a single collection group
     * passes: reapply the pending scan or complete the pending tap. Its int value is what
     * onSaveInstanceStateSecure stores, and onCreate maps the stored int back to a constant.
     */
    private enum ValidationFollowUp {
        CheckOffCollectionsFromScan(1),
        CheckOffCollectionFromTap(2);

        ValidationFollowUp(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        private final int _value;
    }

    /**
     * Tells handleSaveRetry and resumeAfterPatientScan which flow the patient scan prompt
     * interrupted: Loading continues or abandons the whole task, ValidateSaving continues or just
     * resets the save checks.
     */
    private enum ReentryPoint {
        Loading,
        ValidateSaving;
    }

    /**
     * Session state taken from the arguments, or from the host session in onActivityCreated when
     * none was passed, and sent with most server requests.
     */
    private State state;
    /**
     * Task being documented; its documentation type decides whether loading proceeds at all and
     * whether the required and recommended field checks run at save.
     */
    private Task currentTask;

    /**
     * Rows backing the adapter; refreshList clears and rebuilds the whole list and then hands it
     * to adapter.replaceItems, so rows are never patched in place.
     */
    private ArrayList<WorkListRow> listRows = new ArrayList<>();
    /**
     * Set just before a single-group validation request in validateCollectionChange and read when
     * its response arrives in handleSingleSourceResponse.
     */
    private ValidationFollowUp validationFollowUp;
    private ArrayList<WorkListRow> originalSearchData = new ArrayList<>();
    /**
     * Created with the fragment, so it posts to the thread that constructed it; it schedules
     * RetryLoadTask while specimens are not yet accessioned.
     */
    private Handler handler = new Handler();

    private RecyclerView recyclerView;
    private LinearLayout rootView;
    /**
     * Recomputed from loadDetails.getRequirements() at the start of every refreshList; the
     * required and recommended save checks compare against these cached values.
     */
    private DataRequirement dateRequirement;
    private DataRequirement typeRequirement;
    private DataRequirement sourceRequirement;
    private Button firstButton;
    private Button secondButton;

    /**
     * Collection time chosen by the user or preset from the order collection; may be null, and its
     * seconds are cut off just before save.
     */
    private Date selectedDate;
    /**
     * True once a time has been chosen or loaded; refreshList uses it to mark the collection time
     * header as satisfied.
     */
    private boolean savedDate;

    /**
     * Current source and type choices, null when nothing is chosen; changing either may start a
     * server validation through checkSourceSelection or checkTypeSelection.
     */
    private CategoryValue selectedSource;
    private CategoryValue selectedType;

    private WorkListAdapter adapter;
    /**
     * Central model filled from the load and create responses and from specimen objects; nearly
     * every method reads collections, requirements and flags from it, and it is saved whole in the
     * instance state.
     */
    private WorkListState loadDetails;
    /**
     * Full lists the type and source choices come from; at most the first four feed the inline
     * rows and the whole list feeds the search dialog and the More row decision.
     */
    private CategoryList usedTypeList;
    private CategoryList usedSourceList;
    /**
     * True when the save started from the one-touch load step and false when started from the
     * accept button; sent with the pre-save and save requests and consulted by the authentication
     * callbacks.
     */
    private boolean multistep;
    /**
     * Set when authentication is prompted or cancelled during a multistep save or an unfinished
     * load; the next onResume then leaves the task instead of resuming.
     */
    private boolean resumeNeeded;

    /**
     * The collection the task was opened for; its row is locked in the list and groups containing
     * it sort first.
     */
    private WorkListCollection defaultCollection;

    /**
     * Which pre-save check to request next; an error response stores the server's value, and a
     * clean pass or a request error resets it to PreSaveCheck.None.
     */
    private PreSaveCheck serverPreSaveCheck;
    /**
     * Row for a value chosen through the search dialog, kept so the choice still shows when it is
     * not among the inline values.
     */
    private TypeRow extraTypeItem;
    private SourceRow extraSourceItem;

    private LoadPhase loadPhase = LoadPhase.LoadStepNone;
    private SavePhase savePhase = SavePhase.SaveCheckNone;

    /**
     * True while a CheckSpecimenSource request is outstanding; type and source picks and
     * collection validation are refused until the callback clears it.
     */
    private boolean runningSourceCheck;
    /**
     * Values offered as inline rows, built by buildShownValues in loadShownChoices and saved with
     * the instance state.
     */
    private ArrayList<CategoryValue> shownTypes;
    private ArrayList<CategoryValue> shownSources;

    /**
     * selectedPrinter is what save sends. defaultPrinter is a synthetic record with an empty ID,
     * made only when a printer is enabled but not required, and choosing it sends an empty printer
     * ID.
     */
    private LabRecord selectedPrinter;
    private LabRecord defaultPrinter;
    /**
     * Last matched scan, kept so later ALT filing can attach its barcode.
     */
    private ScanResult scanResult;
    private String titleString;

    /**
     * Copied from loadDetails in loadCollectionDetails; they decide whether the printer section
     * appears and whether a printer is required at save.
     */
    private boolean printerEnabled;
    private boolean printerRequired;
    /**
     * Shown while specimens are not yet accessioned and retries are pending; cancelling it
     * abandons the task.
     */
    private ProgressDialog specimenWaitDialog;
    /**
     * Specimen IDs grouped by specimen type ID; when set and collection mode is on, refreshList
     * lists rows by specimen instead of by collection type.
     */
    private HashMap<String, ArrayList<String>> specimenObjectsByType;
    /**
     * Selected order IDs that no returned specimen covered; they are listed under an error header.
     */
    private ArrayList<String> erroredSpecimens = new ArrayList<>();
    /**
     * Order IDs covered by returned specimens; when non-empty, collectionsForSave limits the saved
     * and cleared collections to these.
     */
    private ArrayList<String> nonErroredCollections = new ArrayList<>();

    /**
     * Parent captured in onAttach; onResume takes the shared MAR session from it when it is a
     * WorkListHost.
     */
    private Fragment parentFragment;
    private MARSession marSession;

    /**
     * One AlertManager per kind of alert so getActiveAlertController can tell on resume which kind
     * still has queued alerts; each is replaced with a new instance whenever a new alert of its
     * kind is shown.
     */
    private AlertManager generalAlertController;
    private AlertManager scanAlertController;
    private AlertManager saveAlertController;
    private AlertManager collectionAlertController;
    private AlertManager specimenAlertController;
    private AlertManager authAlertController;
    private AlertManager patientScanAlertController;

    /**
     * Keeps the task lock alive in the background; the lock is added after a clean load and
     * removed when the orders are cleared.
     */
    private LockingWorkflowKeepAliveSender lockingKeepAliveSender;
    private KeepAliveTimer keepAliveTimer;

    /**
     * Recreated on every onResume with the current marSession, and reports back through
     * barcodeMatched and barcodeMatchAbortedWithTitle.
     */
    private BarcodeMatcher barcodeScanner;
    private RetryLoadTask retryLoadTask = null;

    /**
     * True while the scan handed in at launch is applied during loading, so applyScan advances the
     * load instead of only refreshing the list.
     */
    private boolean processingScan;
    /**
     * The tapped collection and the pending scan waiting for a validation response;
     * handleSingleSourceResponse completes whichever validationFollowUp names.
     */
    private WorkListCollection validatingCollection;
    private SpecimenScan validatingSpecimenScan;
    /**
     * Scan passed in the launch arguments; applied with force during LoadStepProcessScan and used
     * for the barcode of a load-time override ALT.
     */
    private ScanResult initialScanResult;
    /**
     * Collections sharing the order or specimen of the one being validated; an invalid count equal
     * to its size means the whole group failed.
     */
    private ArrayList<WorkListCollection> collectionsToValidate;

    /**
     * Newline-separated names of collectionsToValidate, inserted into the single-group error text.
     */
    private String orderNames;

    /**
     * Chooses which handler receives the CheckSpecimenSource response: single-group validation
     * when true, the bulk recheck after a type or source change when false.
     */
    private boolean singleCollectionCheck;
    /**
     * When true, leaving drops the session locally instead of sending ClearMSOrders; it is set
     * while specimen objects are pending, failed or all cancelled.
     */
    private boolean doNotClearMSOrders;
    /**
     * Reset at each save start and set once a patient scan passes during that save, so the
     * save-time prompt is not shown again in the same attempt.
     */
    private boolean patientScanSatisfied;

    /**
     * Specimen-not-scanned overrides chosen in collection mode, filed one at a time in the
     * SaveFileALTsRemaining phase; keyed by specimen, so each specimen holds at most one pending
     * override.
     */
    private HashMap<WorkListSpecimen, AlertModel> altsToFileAtEnd = new HashMap<>();
    /**
     * Overrides parked while their specimen's collections are unchecked; checking them again in
     * toggleCollection moves the entry back to altsToFileAtEnd.
     */
    private HashMap<WorkListSpecimen, AlertModel> uncheckedAlts = new HashMap<>();
    /**
     * Stops a second picker from opening; cleared when the picker opens and set again on its
     * result and on every resume.
     */
    private boolean dateTimePickerAllowed = true;
    private DateTimePickerDialog dateTimeDialog;

    /**
     * Progress dialogs for general work, the save checks and ALT filing; dismissProgressDialogs
     * only handles the first two.
     */
    private ProgressDialog saveProgressDialog;
    private ProgressDialog presaveProgressDialog;
    private ProgressDialog fileAltDialog;

    /**
     * Receives barcodes from BarcodeReader on behalf of this fragment, which hosts the docked scan
     * button; most flows restart delivery by passing this object to startReceivingBarcodes.
     */
    private ScanHost scanHost = new ScanHost() {

        @Override
        public Fragment getHostFragment() {
            return SpecimenCollectionFragment.this;
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Docked;
        }

        // Matches the barcode against every collection's task ID; the result arrives in
        // barcodeMatched or barcodeMatchAbortedWithTitle, which restart receiving or show an
        // alert.
        @Override
        public void barcodeReceived(String barcodeString) {
            showProgress(getString(WorklistResourceIds.processingBarcode));
            ArrayList<String> taskIDs = new ArrayList<String>();
            for (WorkListCollection collection : loadDetails.getCollections().values()) {
                taskIDs.add(collection.getTaskID());
            }
            // Receiving stops before matching so a second scan cannot start a parallel match while
            // this one is in progress.
            BarcodeReader.stopReceivingBarcodes();
            barcodeScanner.scanBarcodeWithList(barcodeString, BarcodeMatchingType.ALL, taskIDs);
        }
    };

    /**
     * Handles row actions raised by WorkListAdapter; each action updates the shared state and
     * redraws through refreshList.
     */
    private ListActionListener listActionListener = new ListActionListener() {
        // Opens the picker preset to the selected time, or with no preset when none is chosen; the
        // result arrives in onActivityResult under DateTimeRequestCode.
        @Override
        public void onDateTimeClicked() {
            if (dateTimePickerAllowed) {
                dateTimeDialog = new DateTimePickerDialog();
                if (selectedDate != null) {
                    Calendar oldDate = new GregorianCalendar();
                    oldDate.setTime(selectedDate);

                    // Seconds and milliseconds are zeroed so the picker starts from whole minutes,
                    // the same precision truncateSeconds sends on save.
                    oldDate.set(Calendar.SECOND, 0);
                    oldDate.set(Calendar.MILLISECOND, 0);
                    dateTimeDialog.setArguments(DateTimePickerDialog.createArgumentsWithDate(getString(WorklistResourceIds.collectionTimePickerTitle), true, oldDate));
                } else {
                    dateTimeDialog.setArguments(DateTimePickerDialog.createArguments(getString(WorklistResourceIds.collectionTimePickerTitle), true));
                }
                dateTimeDialog.setTargetFragment(SpecimenCollectionFragment.this, DateTimeRequestCode);
                dateTimeDialog.show(getFragmentManager(), "DATETIMEKEY");
                // Further taps do nothing until onActivityResult or onResume sets this again.
                dateTimePickerAllowed = false;
            }
        }

        // Unchecking deselects the collection with its grouped siblings and, in collection mode,
        // parks any pending override for its specimen in uncheckedAlts. Checking an unlocked row
        // goes through toggleCollection, which may validate or ask for a scan before selecting.
        @Override
        public void onCollectionChecked(boolean value, CollectionItem item, WorkListCollection collection) {
            if (!value) {
                collection.setSelectionForGroupedCollectionsFromCollections(loadDetails.getCollections(), false);
                if (loadDetails.isCollectionEnabled()) {
                    WorkListSpecimen specimen = loadDetails.getSpecimens().get(collection.getSpecimenID());
                    if (altsToFileAtEnd.containsKey(specimen)) {
                        uncheckedAlts.put(specimen, altsToFileAtEnd.get(specimen));
                        altsToFileAtEnd.remove(specimen);
                    }
                }
                refreshList();
            } else {
                if (!item.isLocked()) {
                    toggleCollection(collection, false);
                } else {
                    collection.setIsSelected(true);
                    if (!item.isChecked()) {
                        item.setChecked(true);
                    }
                }
            }
        }

        // Toggles the specimen's expanded barcode display; the state lives on the specimen, so it
        // survives list rebuilds.
        @Override
        public void onExpandBarcodesClicked(WorkListSpecimen specimen) {
            specimen.setExpandedBarcodesShowing(!specimen.isExpandedBarcodesShowing());
            refreshList();
        }

        // Shows the specimen-not-scanned alert for one specimen object with barcodes paused. The
        // callback restarts receiving, then files a wrong-specimen ALT, marks a container scanned
        // on a scan override, or on an override marks the specimen's collections scanned and
        // queues the ALT for the save flow.
        @Override
        public void onSpecimenNotScannedClicked(WorkListSpecimen specimen) {
            AlertResultCallback resultCallback = new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel info, List<AlertModel> todo) {
                    BarcodeReader.startReceivingBarcodes(scanHost);
                    boolean correctContainerScan = false;
                    switch (result) {
                        case WrongSpecimen: {
                            SpecimenScan specimenScan = info.getScanResult().getSpecimenScan();
                            if (specimenScan != null && specimenScan.getAltInfo() != null && !specimenScan.getAltInfo().isEmpty()) {
                                // Only the first ALT info on the scan is filed, and the filing
                                // callback refreshes the list again when it finishes.
                                fileAltForScan(specimenScan.getAltInfo().get(0), false, info.getScanResult());
                            }
                            break;
                        }
                        case ScanOverride: {
                            // The override result carries a scan; its first matched order ID leads
                            // to the specimen object whose containers get marked.
                            SpecimenScan fakeScan = info.getScanResult().getSpecimenScan();
                            WorkListSpecimen correspondingSpecimenObject = null;
                            if (!fakeScan.getMatchedOrderIDs().isEmpty()) {
                                String correspondingSpecimenID = loadDetails.getCollections().get(fakeScan.getMatchedOrderIDs().get(0)).getSpecimenID();
                                correspondingSpecimenObject = loadDetails.getSpecimens().get(correspondingSpecimenID);
                                if (correspondingSpecimenObject == null) {
                                    break;
                                }
                                boolean skip = true;
                                for (SpecimenContainer container : correspondingSpecimenObject.getSpecimenContainers()) {
                                    // Marks at most one matching container that is not yet
                                    // scanned; once correctContainerScan is true later matches in
                                    // the same pass are left alone. Example: two matching
                                    // unscanned containers, only the first is marked.
                                    if (fakeScan.matchesSpecimenContainer(container) && !correspondingSpecimenObject.getScannedContainers().get(container) && !correctContainerScan) {
                                        correspondingSpecimenObject.setContainerScanned(container, true);
                                        correctContainerScan = true;
                                    }
                                    if (fakeScan.matchesSpecimenContainer(container)) {
                                        skip = false;
                                    }
                                }
                                if (skip) {
                                    // No container matched the scan, so mark the first unscanned one
                                    for (SpecimenContainer container : correspondingSpecimenObject.getSpecimenContainers()) {
                                        if (!correspondingSpecimenObject.getScannedContainers().get(container)) {
                                            correspondingSpecimenObject.setContainerScanned(container, true);
                                            correctContainerScan = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Also runs when nothing was matched, with a null specimen object;
                            // markCollectionsScanned then loops over an empty matched list.
                            markCollectionsScanned(fakeScan, correspondingSpecimenObject, correctContainerScan);
                            break;
                        }
                        case Override: {
                            // In collection mode an override is not filed at once; the ALT is
                            // stored and filed during the SaveFileALTsRemaining phase of the save.
                            specimen.setOverridden(true);
                            for (String orderID : specimen.getOrderIDs()) {
                                loadDetails.getCollections().get(orderID).setIsScanned(true);
                                loadDetails.getCollections().get(orderID).setIsSelected(true);
                            }

                            // Keyed by specimen, so a second override for the same specimen
                            // replaces the first.
                            altsToFileAtEnd.put(specimen, info);
                            break;
                        }
                        default:
                            break;
                    }
                    refreshList();
                }
            };
            // All task IDs and this specimen's order IDs let the alert manager relate a scan taken
            // inside the alert to the right collections.
            ArrayList<String> collectionIDs = new ArrayList<>();
            for (WorkListCollection listCollection : loadDetails.getCollections().values()) {
                collectionIDs.add(listCollection.getTaskID());
            }
            ArrayList<String> orderIDs = new ArrayList<>();
            for (String orderID : specimen.getOrderIDs()) {
                orderIDs.add(orderID);
            }
            collectionAlertController = new AlertManager(getHaikuActivity(), marSession, collectionIDs, orderIDs, resultCallback);
            BarcodeReader.stopReceivingBarcodes();

            String title;
            // The title mentions reasons only when the specimen-not-scanned list from the load
            // response, held under the printer categories name, has entries.
            if (loadDetails.getPrinterCategories() != null && loadDetails.getPrinterCategories().getList().size() > 0) {
                title = getString(WorklistResourceIds.specimenNotScannedWithReasons);
            } else {
                title = getString(WorklistResourceIds.specimenNotScanned);
            }
            SpecimenNotScannedAlert2 alert = new SpecimenNotScannedAlert2(getHostActivity(), loadDetails.getPrinterCategories(), title);
            collectionAlertController.enqueueAlert(alert);
        }

        @Override
        public void onTypeChosen(CategoryValue categoryValue) {
            onTypeSelected(categoryValue);
        }

        @Override
        public void onSourceChosen(CategoryValue categoryValue) {
            onSourceSelected(categoryValue);
        }

        // Choosing the default row stores the defaultPrinter instance itself, which saveMSOrders
        // detects by identity to send an empty printer ID.
        @Override
        public void onPrinterRowClicked(PrinterRow row) {
            row.setSelected(true);
            if (row.isVisible()) {
                selectedPrinter = defaultPrinter;
            } else {
                selectedPrinter = row.getLabRecord();
            }
            refreshList();
        }

        // Uses the device's current time; ignored while the picker is open so it cannot be
        // overwritten by the picker result.
        @Override
        public void onNowClicked() {
            if (dateTimePickerAllowed) {
                selectedDate = new Date();
                savedDate = true;
                refreshList();
            }
        }
    };

    /**
     * When nonErroredCollections has entries, returns a new map of just those IDs, skipping any no
     * longer loaded; otherwise returns the loaded collections map itself. Example: collections A,
     * B, C with nonErroredCollections [A, C] gives A and C.
     */
    private HashMap<String, WorkListCollection> collectionsForSave() {
        HashMap<String,WorkListCollection>   checkedCollections;
        if(nonErroredCollections!= null && nonErroredCollections.size() > 0){
            checkedCollections = new HashMap<String,WorkListCollection>();
            for(String id : nonErroredCollections){
                WorkListCollection collection = loadDetails.getCollections().get(id);
                if(collection != null){
                    checkedCollections.put(id,collection);
                }
            }
        }else{
            checkedCollections = loadDetails.getCollections();
        }

        return checkedCollections;
    }

    /**
     * Zeros seconds and milliseconds in the default time zone, so 10:42:37.512 becomes
     * 10:42:00.000.
     */
    private static Date truncateSeconds(Date date){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Turns the server's invalid entries, which are string positions in the iteration of the
     * collections map, into newline-prefixed names and unchecks those collections. Positions line
     * up with the keys sent by checkSpecimenSource, which number the same iteration. Example:
     * entry "1" with collections iterating A, B, C marks B; if A shares B's specimen ID, B is
     * dropped and the result is empty.
     */
    private String buildUnscannedNames(ArrayList<String> invalidCollections) {
        ArrayList<WorkListCollection> validCollections =  new ArrayList<WorkListCollection>();
        ArrayList<WorkListCollection> invalidWorkListCollections =  new ArrayList<WorkListCollection>();

        int invalidCount = invalidCollections == null ? 0 : invalidCollections.size();
        ArrayList<WorkListCollection> workListCollections = new ArrayList<>(loadDetails.getCollections().values());
        for (int i = 0; i < workListCollections.size(); i++) {
            WorkListCollection collection = workListCollections.get(i);

            boolean isInvalid = false;
            for (int j = 0; j < invalidCount; j++) {
                // parseInt throws on a non-numeric entry; every entry is compared against the
                // current position i.
                if (Integer.parseInt(invalidCollections.get(j)) == i) {
                    isInvalid = true;
                }
            }

            if (isInvalid) {
                invalidWorkListCollections.add(collection);
            } else {
                validCollections.add(collection);
            }
        }
        // An invalid collection that shares its specimen with a valid one is not reported
        for(WorkListCollection validCollection : validCollections){
            if(!TextUtils.isEmpty(validCollection.getSpecimenID())){
                Iterator<WorkListCollection> iterator = invalidWorkListCollections.iterator();
                while (iterator.hasNext()) {
                    WorkListCollection invalidCollection = iterator.next();
                    if(!TextUtils.isEmpty(invalidCollection.getSpecimenID())
                            && invalidCollection.getSpecimenID().equals(validCollection.getSpecimenID())){
                        iterator.remove();
                    }
                }
            }
        }
        StringBuilder unscannedNames = new StringBuilder();
        for (WorkListCollection collection : invalidWorkListCollections) {
            // Reported collections are unchecked as a side effect, and the list is rebuilt before
            // the names are returned.
            collection.setIsSelected(false);
            unscannedNames.append("\n" + collection.getNameWithoutID());
        }
        refreshList();
        return unscannedNames.toString();
    }

    /**
     * Moves to the next save phase and runs it. Phases with nothing to do call this again at once,
     * and phases that wait on an alert, a server call or reauthentication re-enter it from their
     * callbacks, so one call can run several phases.
     */
    private void advanceSaveCheck() {
        if (altsToFileAtEnd.isEmpty() || savePhase != SavePhase.SaveFileALTsRemaining) { //Only navigate the save phases if the altsToFileAtEnd list is empty or if we did not just finish file a ALT
            // Example with two pending ALTs: after the first is filed the phase stays
            // SaveFileALTsRemaining, the next call files the second, and once the map is empty the
            // following call moves on to SaveCheckPassed.
            savePhase = savePhase.next();
        }

        switch (savePhase) {

            case SaveCheckRequired: {
                // The saving progress shown here also stops barcode delivery for the duration of
                // the checks.
                showSavingProgress(getString(WorklistResourceIds.saving));
                // Required and recommended field checks apply only to MultiStepCollection tasks;
                // other task types pass straight through both.
                if (currentTask.getDocType() == TaskDocumentationType.MultiStepCollection) {
                    checkRequiredFields();
                } else {
                    advanceSaveCheck();
                }
                break;
            }
            case SaveCheckRecommended: {
                if (currentTask.getDocType() == TaskDocumentationType.MultiStepCollection) {
                    checkRecommendedFields();
                } else {
                    advanceSaveCheck();
                }
                break;
            }
            case SaveCheckPatientScan: {
                PatientScanRequirement patientScanRequirement = loadDetails.getScanRequirement();
                // Whether to prompt depends on the requirement, the defer-scan flag (stored as
                // isMultipleSelect), the scan-at-end flag (stored as isIncludeAll) and whether a
                // patient scan already passed in this save.
                boolean shouldPromptAtSave = PatientScanRequirementKt.shouldPromptForPatientScanOnSavingTask(getPatientScanManager(), patientScanRequirement, loadDetails.isMultipleSelect(), loadDetails.isIncludeAll(), patientScanSatisfied);
                if (shouldPromptAtSave) {
                    showPatientScanPrompt(ReentryPoint.ValidateSaving);
                } else {
                    advanceSaveCheck();
                }
                break;
            }
            case SaveCheckServerPreSaveChecks: {
                // Only selected collections are sent, keyed by order ID, unlike the final save
                // which uses collectionsForSave.
                HashMap<String, WorkListCollection> selectedCollections = new HashMap<>();
                for (WorkListCollection collection : loadDetails.getCollections().values()) {
                    if (collection.getIsSelected())
                        selectedCollections.put(collection.getOrderID(), collection);
                }
                // The response either advances directly or shows a stop alert whose result
                // re-enters the save flow or ends the attempt.
                requestPreSaveChecks(serverPreSaveCheck, loadDetails.getSessionID(), loadDetails.getSessionNode(), selectedDate, multistep, loadDetails.getOrder(), selectedCollections);
                break;
            }
            case SaveCheckReauthentication: {
                checkReauthentication();
                break;
            }
            case SaveFileALTsRemaining: {
                // Reached with an empty map when no overrides are pending; the recursive call then
                // moves on to SaveCheckPassed.
                if (altsToFileAtEnd.isEmpty()) {
                    advanceSaveCheck();
                    return;
                }

                //Get first element of altsToFileAtEnd
                Map.Entry<WorkListSpecimen, AlertModel> specimenToOverrideInfo = altsToFileAtEnd.entrySet().iterator().next();
                AlertModel info = specimenToOverrideInfo.getValue();
                WorkListSpecimen specimenToOverride = specimenToOverrideInfo.getKey();
                // Removed before filing so the re-entry from fileAltBeforeSave's callback picks
                // the next entry; a filing error is shown and the flow still moves on.
                altsToFileAtEnd.remove(specimenToOverride);
                // The ALT records an override of a specimen-not-scanned alert covering every order
                // ID of that specimen, with the reason chosen in the alert.
                Alert alt = new Alert();
                alt.setAction(AlertAction.Override.getValue().toString());
                alt.setAlertType(AlertType.SpecimenNotScanned.getValue().toString());
                alt.setComment("");
                alt.setReason(info.getReason());
                alt.setSource(AltSource.HandheldSpecimenCollection.getValue().toString());
                alt.setOrderIDs(specimenToOverride.getOrderIDs());
                fileAltBeforeSave(alt, info.getScanResult());
                break;
            }
            case SaveCheckPassed: {
                ArrayList<Integer> requirements = new ArrayList<>();

                if(selectedDate != null){
                    // Stored back into selectedDate, so the field keeps the truncated value if
                    // this save fails and is tried again.
                    selectedDate = truncateSeconds(selectedDate);
                }

                // Requirements travel as their integer codes in the order
                // loadDetails.getRequirements() holds them.
                for (DataRequirement requirement : loadDetails.getRequirements()) {
                    requirements.add(requirement.getValue());
                }

                // Moves the scan button back into the screen's own container before the save
                // request goes out.
                attachBarcodeView();
                saveMSOrders(collectionsForSave(),
                        requirements,
                        loadDetails.getOrder(),
                        selectedSource,
                        selectedType,
                        loadDetails.getSessionID(),
                        loadDetails.getSessionNode(),
                        getPatientScanManager().getLastScanAltID(),
                        selectedDate,
                        loadDetails.isLabelRequired(),
                        loadDetails.getScanRequirement(),
                        multistep,
                        selectedPrinter);
                // Set directly so onResume does not restart the load flow while the save is in
                // flight; the save callback either exits or resets to SaveCheckNone.
                savePhase = SavePhase.SaveCheckDone;
                break;
            }

            default:
                break;
        }
    }

    private PatientScanManager getPatientScanManager() {
        return PatientScanManager.Companion.getSharedInstance(getEpicSettings());
    }

    /**
     * Copy handed to the search dialog so it works on its own list rather than usedSourceList's.
     */
    private ArrayList<CategoryValue> copySourceList() {
        return new ArrayList<>(usedSourceList.getList());
    }

    /**
     * Midnight at the start of tomorrow in local time; onActivityResult accepts only picked times
     * before it, so 23:59 today passes and 00:00 tomorrow is refused.
     */
    private static Date getTomorrowDate() {
        Calendar tomorrow = new GregorianCalendar();
        DateUtils2.clearTimeOfDay(tomorrow);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow.getTime();
    }

    private ArrayList<CategoryValue> copyTypeList() {
        return new ArrayList<>(usedTypeList.getList());
    }

    /**
     * When addFirst is set and sourceList has entries, returns all of them; otherwise the first
     * four of the full list at most, so 7 entries give 4 and 3 give 3. The current selection is
     * then appended if missing so it always has an inline row.
     */
    private ArrayList<CategoryValue> buildShownValues(CategoryList sourceList, boolean addFirst, CategoryList usedSourceList, CategoryValue selectedSource) {
        // A fresh ArrayList in every case, so adding the selection below leaves the source lists
        // alone, and because the fields holding the result are saved and restored as ArrayList.
        ArrayList<CategoryValue> retList;

        if (sourceList.getList() != null && sourceList.getList().size() > 0 && addFirst) {
            retList = new ArrayList<>(sourceList.getList().subList(0, sourceList.getList().size()));
        } else if (usedSourceList.getList() != null && usedSourceList.getList().size() > 0) {
            int maxSize = usedSourceList.getList().size() <= 4 ? usedSourceList.getList().size() : 4;
            retList = new ArrayList<>(usedSourceList.getList().subList(0, maxSize));
        } else {
            retList = new ArrayList<>();
        }

        addValueIfMissing(selectedSource, retList);

        return retList;

    }

    /**
     * Advances one load phase and runs it; steps with nothing to do recurse and asynchronous steps
     * resume from their callbacks, so a single call may run several phases.
     */
    private void advanceLoadStep() {
        loadPhase = loadPhase.next();

        switch (loadPhase) {
            case LoadStepBaseLoad: {
                // Only MultiStepCollection and MultiStep tasks load; any other type resets to
                // LoadStepNone and shows a critical alert, whose dismissal reaches
                // notifyAlertResult and leaves the task.
                if (currentTask.getDocType() == TaskDocumentationType.MultiStepCollection || currentTask.getDocType() == TaskDocumentationType.MultiStep) {
                    showProgressBar();
                    loadSpecimenCollection(currentTask.getTaskID(), true);
                } else {
                    loadPhase = LoadPhase.LoadStepNone;
                    TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.taskTypeNotSupported), getString(WorklistResourceIds.taskLoadErrorTitle), AlertSeverity.Critical);
                    generalAlertController.enqueueAlert(alert);
                }
                break;
            }
            case LoadStepCreateMSTask: {
                // Sends the loaded order and collections back to create the server session;
                // onCreateOrdersResponse stores the session and field requirements and advances.
                createMSOrders(loadDetails.getOrder(), loadDetails.getCollections(), loadDetails.getTypeCategories(), loadDetails.getSourceCategories(), loadDetails.getTypeCategoryMap(), loadDetails.isUseProcSpecSource(), loadDetails.isExpanded());
                break;
            }
            case LoadStepLoadSpecimenObjects: {
                // Specimen objects are fetched only in collection mode; handleLoadObjectsResponse
                // may wait and retry several times before it advances.
                if (loadDetails.isCollectionEnabled()) {
                    loadSpecimenObjects(state, currentTask.getTaskID(), loadDetails.getSelectedIds());
                } else {
                    advanceLoadStep();
                }
                break;
            }
            case LoadStepProcessScan: {
                if (initialScanResult != null) {
                    // processingScan makes applyScan advance the load when done, and force skips
                    // its error display and server validation for the launch scan.
                    processingScan = true;
                    applyScan(initialScanResult.getSpecimenScan(), true);
                } else {
                    advanceLoadStep();
                }
                break;
            }
            case LoadStepCheckOneTouch: {
                // When the expanded flag from the load response is set, the save starts right away
                // as a multistep save and the load does not advance from this step.
                if (loadDetails.isExpanded()) {
                    multistep = true;
                    proceedSave();
                } else {
                    advanceLoadStep();
                }
                break;
            }
            case LoadStepPopulateViewWithData: {
                // The list is drawn before the patient and specimen prompts so they appear over
                // populated content.
                refreshList();
                advanceLoadStep();
                break;
            }
            case LoadStepCheckPatientScan: {
                PatientScanRequirement patientScanRequirement = loadDetails.getScanRequirement();
                // A passed or overridden scan resumes through resumeAfterPatientScan with Loading;
                // a cancel leaves the task.
                boolean shouldPromptAtOpen = PatientScanRequirementKt.shouldPromptForPatientScanOnOpeningTask(getPatientScanManager(), patientScanRequirement, loadDetails.isMultipleSelect());
                if(shouldPromptAtOpen) {
                    showPatientScanPrompt(ReentryPoint.Loading);
                } else {
                    advanceLoadStep();
                }
            }
                break;
            case LoadStepCheckSpecimenScan: {

                //Find task that we are working on
                final WorkListCollection current = loadDetails.getCollections().get(loadDetails.getCollectionId());

                // A specimen scan prompt is needed only without specimen objects, when labels are
                // required and the opened collection is not yet scanned.
                boolean needToCheckOffCollection = !loadDetails.isCollectionEnabled() && loadDetails.isLabelRequired() && !current.getIsScanned();

                if (needToCheckOffCollection) {
                    //When we enter this step we show the scan and wait for scan or cancel
                    AlertResultCallback resultCallback = new AlertResultCallback() {
                        @Override
                        public void notifyAlertResult(AlertResult result, AlertModel info, List<AlertModel> todo) {
                            switch (result) {
                                case WrongSpecimen: {
                                    if(info.getScanResult() != null && info.getScanResult().getSpecimenScan() != null && info.getScanResult().getSpecimenScan().getAltInfo() != null && !info.getScanResult().getSpecimenScan().getAltInfo().isEmpty()){
                                        fileAltForScan(info.getScanResult().getSpecimenScan().getAltInfo().get(0), false, info.getScanResult());
                                    }
                                    break;
                                }
                                case ScanOverride: {
                                    // Scanning the correct label marks every collection grouped
                                    // with the opened one as scanned and selected before loading
                                    // continues.
                                    ArrayList<WorkListCollection> collectionsInSpecimen = current.getGroupedCollectionsFromCollections(loadDetails.getCollections());
                                    for (WorkListCollection sibling : collectionsInSpecimen) {
                                        sibling.setIsScanned(true);
                                        sibling.setIsSelected(true);
                                    }
                                    advanceLoadStep();
                                    break;
                                }
                                case Override: {
                                    // An override files its ALT at once with advance set, so the
                                    // load continues from the filing callback rather than from
                                    // here.
                                    ArrayList<WorkListCollection> checkOffCollections = current.getGroupedCollectionsFromCollections(loadDetails.getCollections());

                                    ArrayList<String> collectionIDsToCheckOff = new ArrayList<>();
                                    for (WorkListCollection sibling : checkOffCollections) {
                                        sibling.setIsScanned(true);
                                        sibling.setIsSelected(true);
                                        collectionIDsToCheckOff.add(sibling.getOrderID());
                                    }

                                    Alert altToSave = new Alert();
                                    altToSave.setAction(AlertAction.Override.getValue().toString());
                                    altToSave.setAlertType(AlertType.SpecimenNotScanned.getValue().toString());
                                    altToSave.setComment("");
                                    altToSave.setReason(info.getReason());
                                    altToSave.setSource(AltSource.HandheldSpecimenCollection.getValue().toString());
                                    altToSave.setOrderIDs(collectionIDsToCheckOff);

                                    fileAltForScan(altToSave, true, initialScanResult);
                                    break;
                                }
                                // Any other result, such as cancel, unmarks the group and abandons
                                // the task.
                                default: {
                                    ArrayList<WorkListCollection> collectionsInSpecimen = current.getGroupedCollectionsFromCollections(loadDetails.getCollections());
                                    for (WorkListCollection sibling : collectionsInSpecimen) {
                                        sibling.setIsScanned(false);
                                        sibling.setIsSelected(false);
                                    }
                                    loadPhase = LoadPhase.LoadStepNone;
                                    clearOrdersAndExit();
                                    break;
                                }
                            }
                        }
                    };

                    showCollectionAlert(loadDetails.getCollections().get(loadDetails.getCollectionId()), resultCallback);
                } else {
                    advanceLoadStep();
                }

                break;
            }

            case LoadStepNone:
            // Reached once all steps are done, and again on every later call since LoadStepDone
            // stays put; it reattaches the scan button, resumes barcodes and shows the content.
            case LoadStepDone: {
                BarcodeReader.startReceivingBarcodes(scanHost);
                attachBarcodeView();
                showContent();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns the first controller with queued alerts in a fixed priority: general, collection,
     * specimen, scan, save. The auth and patient scan controllers are not consulted, so onResume
     * does not resume barcodes through them.
     */
    private AlertManager getActiveAlertController() {
        if (generalAlertController != null && generalAlertController.hasQueued()) {
            return generalAlertController;
        } else if (collectionAlertController != null && collectionAlertController.hasQueued()) {
            return collectionAlertController;
        } else if (specimenAlertController != null && specimenAlertController.hasQueued()) {
            return specimenAlertController;
        } else if (scanAlertController != null && scanAlertController.hasQueued()) {
            return scanAlertController;
        } else if (saveAlertController != null && saveAlertController.hasQueued()) {
            return saveAlertController;
        }
        return null;
    }

    /**
     * Selects every collection the scan matched and records its barcode; the barcode is added to
     * the collection's scanned list only when the scan counted for a new container. Empty order
     * IDs and IDs no longer loaded are skipped.
     */
    private void markCollectionsScanned(SpecimenScan scan, WorkListSpecimen correspondingSpecimenObject, boolean correctContainerScan) {
        for (String orderID : scan.getMatchedOrderIDs()) {
            if (TextUtils.isEmpty(orderID)) {
                continue;
            }
            WorkListCollection collectionToAdjust = loadDetails.getCollections().get(orderID);

            if (collectionToAdjust != null) {
                if (correctContainerScan) {
                    collectionToAdjust.addScannedBarcode(scan.getBarcode());
                }

                collectionToAdjust.setIsSelected(true);
                collectionToAdjust.setScannedBarcode(scan.getBarcode());

                // With specimen objects, a collection only counts as scanned once every container was scanned
                if (!loadDetails.isCollectionEnabled() || (correspondingSpecimenObject != null && collectionToAdjust.getScannedBarcodes() != null && collectionToAdjust.getScannedBarcodes().size() == correspondingSpecimenObject.getSpecimenContainers().size())) {
                    // Example: a specimen with 3 containers needs 3 counted scans before its
                    // collections are marked scanned, while without specimen objects one matching
                    // scan is enough.
                    collectionToAdjust.setIsScanned(true);
                }
            }
        }
    }

    /**
     * Posts the pre-save check with the check to run, session, time, multistep flag and selected
     * collections. A request error resets serverPreSaveCheck; CommandNotFound counts as a pass,
     * any other error ends the attempt.
     */
    private void requestPreSaveChecks(PreSaveCheck check, String sessionID, String sessionNode, Date selectedDate, boolean multistep, Order order, HashMap<String, WorkListCollection> collections) {
        SpecimenPreSaveCheck$Request request = new SpecimenPreSaveCheck$Request();
        request.setCheck(check);
        request.setSessionID(sessionID);
        request.setSessionNode(sessionNode);
        request.setInstant(selectedDate);
        request.setIsMultistep(multistep);
        request.setMSOrder(order);
        request.setCollections(collections);

        Command<SpecimenPreSaveCheck$Request, SpecimenPreSaveCheck$Response> presaveCommand = new LegacyServerCommand<>();
        presaveCommand.setConnection(getEpicConnection());
        presaveCommand.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.PreSaveChecks");
        presaveCommand.setRequest(request);
        presaveCommand.setResponseClass(SpecimenPreSaveCheck$Response.class);
        ServiceRequestTracker.of(presaveCommand).setRequestName("PreSaveCheckRequest");

        presaveCommand.beginExecute(this, new ServiceCallback<SpecimenPreSaveCheck$Request, SpecimenPreSaveCheck$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<SpecimenPreSaveCheck$Request, SpecimenPreSaveCheck$Response> command) {
                // Ending the attempt here resets the save flow and reenables scanning so the user
                // can press save again.
                if (command.hasError()) {

                    Log.e("error", command.getError().toString());

                    specimenCollectionFragment.serverPreSaveCheck = PreSaveCheck.None;
                    if (command.getError().getType() == CommandErrorType.CommandNotFound) {
                        //If the command is not found, advance to the next check
                        specimenCollectionFragment.advanceSaveCheck();
                    } else {
                        specimenCollectionFragment.handleSaveRetry(ReentryPoint.ValidateSaving);
                    }
                } else {
                    specimenCollectionFragment.handlePreSaveResponse(command.getResponse());
                }
            }
        });
    }

    /**
     * Called from onPause; cancels every outstanding command of this fragment and resets to
     * LoadStepNone, so onResume starts the load over from the base load.
     */
    private void cancelPendingLoad() {
        if (loadPhase != LoadPhase.LoadStepNone && loadPhase != LoadPhase.LoadStepDone) {
            getCommandCollection().cancelAll();
            loadPhase = LoadPhase.LoadStepNone;
            if (patientScanAlertController != null) {
                patientScanAlertController.dismissAll();
            }
            if (specimenWaitDialog != null) {
                specimenWaitDialog.dismiss();
            }
        }
    }

    /**
     * Cancels every outstanding command, then returns to idle and cancels the save and patient
     * scan alerts; an idle or finished save is left untouched.
     */
    private void cancelPendingSave() {

        if (savePhase != SavePhase.SaveCheckNone && savePhase != SavePhase.SaveCheckDone) {
            getCommandCollection().cancelAll();

            savePhase = SavePhase.SaveCheckNone;
            if (saveAlertController != null) {
                saveAlertController.dismissAll();
            }
            if (patientScanAlertController != null) {
                patientScanAlertController.dismissAll();
            }
        }
    }

    /**
     * During loading any failure leaves the task; during saving it resets the save flow and
     * reenables scanning so the user can retry from the accept button.
     */
    private void handleSaveRetry(ReentryPoint location) {
        if (location == ReentryPoint.Loading) {
            clearOrdersAndExit();
        } else {
            savePhase = SavePhase.SaveCheckNone;
            resetScanReceiver();
        }
    }

    /**
     * Clears the host's collection and reenables the side navigation that onResume disables.
     */
    private void exitToWorklist() {
        getFragmentHost().clearCollection();

        getFragmentManager().popBackStack();

        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);
    }

    /**
     * With a server session, sends ClearMSOrders and releases the task lock; the request's
     * callback nulls the session and calls this again, which then takes the no-session branch and
     * exits. With doNotClearMSOrders set the session is dropped locally and the screen exits
     * without the request.
     */
    private void clearOrdersAndExit() {

        if (!TextUtils.isEmpty(loadDetails.getSessionID())) {

            if (!doNotClearMSOrders) {
                clearMSOrders(loadDetails.getSessionID(),collectionsForSave());
            } else {
                loadDetails.setSessionID(null);
                loadDetails.setSessionNode(null);
                exitToWorklist();
            }
            // The lock is released right after the clear request is sent, without waiting for its
            // reply.
            lockingKeepAliveSender.removeLtkLock(loadDetails.getOrder().getTaskID());
        } else {
            exitToWorklist();
        }
    }

    /**
     * Loading continues with the next load step; saving restarts barcode delivery and continues
     * with the next save check.
     */
    private void resumeAfterPatientScan(ReentryPoint location) {
        if (location == ReentryPoint.Loading) {
            advanceLoadStep();
        } else {
            BarcodeReader.startReceivingBarcodes(scanHost);
            advanceSaveCheck();
        }
    }

    /**
     * Restarts the save checks from the top with the patient scan marked satisfied, so the
     * save-time prompt is skipped this time.
     */
    private void proceedAfterPatientScan() {
        patientScanSatisfied = true;
        savePhase = SavePhase.SaveCheckNone;
        advanceSaveCheck();
    }

    /**
     * Back always abandons the task and returns true so the default back handling does not also
     * run.
     */
    @Override
    public boolean onBackPressed() {
        clearOrdersAndExit();
        return true;
    }

    /**
     * The accept button always starts a non-multistep save from the first check.
     */
    private void onSaveRequested() {
        multistep = false;
        proceedSave();
    }

    /**
     * Stores the load response in loadDetails and groups the selected collections by specimen type
     * before advancing. A non-zero error code shows an alert instead and the load does not
     * advance.
     */
    private void onLoadCollectionResponse(LoadSpecimenCollection$Response response) {

        if (response.getErrorCode() != SpecimenCollectionError.TLSpecimenCollectionErrorNone) {
            showLoadError(response);
        } else {
            if (TextUtils.isEmpty(response.getLockMessage())) {
                //Add the lock to the keep alive sender so the lock gets kept alive in background
                lockingKeepAliveSender.addLtkLock(response.getMSOrder().getTaskID());
            }

            // Several response values are stored under loadDetails names that differ from the
            // getter names, and later code reads the loadDetails names; for example isShowCounts
            // carries the printer-enabled flag and isShowBlank the printer-required flag.
            loadDetails.setTypeCategories(response.getSourceList());
            loadDetails.setSourceCategories(response.getTypeList());
            loadDetails.setCollections(response.getCollections());
            loadDetails.setExpanded(response.getBlockPopup());
            loadDetails.setReserved(response.getIsInpatient());
            loadDetails.setNeedAuthentication(response.getNeedAuthentication());
            loadDetails.setScanRequirement(response.getPatientScanRequired());
            loadDetails.setBarcodeEnabled(response.getPatientIDRequired());
            loadDetails.setObsoleteFlag(response.getScanningEnabled());
            loadDetails.setLabelRequired(response.getSpecimenScanRequired());

            loadDetails.setUseProcSpecSource(response.getUseProcSpecSource());
            loadDetails.setSubtitle(response.getAcceptCaption());
            loadDetails.setBarcode(response.getFormCaption());
            loadDetails.setCollectionId(response.getOrderID());
            loadDetails.setSelectedIds(response.getSortedOrderIDs());

            loadDetails.setCollectionCategories(response.getSpecSourceDefaults());
            loadDetails.setDateCategories(response.getSpecTypeDefaults());
            loadDetails.setMoreCategories(response.getPatNotScannedList());
            loadDetails.setPrinterCategories(response.getSpecNotScannedList());

            loadDetails.setOrder(response.getMSOrder());
            loadDetails.setTypeCategoryMap(response.getProcSrcLists());

            loadDetails.setIncludeAll(response.getScanAtEnd());
            loadDetails.setSpecimenName(response.getPatientMismatchAlertText());
            loadDetails.setHeaderTitle(response.getGhostText());

            loadDetails.setShowBlank(response.isLabelPrinterRequired());
            loadDetails.setShowCounts(response.isLabelPrinterEnabled());
            loadDetails.setSelectAll(response.isAccessionRequired());
            loadDetails.setMultipleSelect(response.isDeferScan());

            // Builds the grouping refreshList uses outside collection mode, keeping the order of
            // the sorted order IDs within each specimen type.
            HashMap<String, ArrayList<WorkListCollection>> collectionsByType = new HashMap<>();
            if (loadDetails.getSelectedIds() != null) {
                for (String orderID : loadDetails.getSelectedIds()) {
                    WorkListCollection collection = loadDetails.getCollections().get(orderID);
                    if (collectionsByType.containsKey(collection.getSpecimenTypeID())) {
                        collectionsByType.get(collection.getSpecimenTypeID()).add(collection);
                    } else {
                        ArrayList<WorkListCollection> list = new ArrayList<>();
                        list.add(collection);
                        collectionsByType.put(collection.getSpecimenTypeID(), list);
                    }

                }
            }
            loadDetails.setCollectionsByType(collectionsByType);

            updateTitle();
            advanceLoadStep();
        }
    }

    @Override
    public Connection getCallingConnection() {
        return getEpicConnection();
    }

    @Override
    public HaikuActivity getCallerActivity() {
        return getHaikuActivity();
    }

    private void setRunningSourceCheck(boolean runningSourceCheck) {
        this.runningSourceCheck = runningSourceCheck;
    }

    private boolean isRunningSourceCheck() {
        return runningSourceCheck;
    }

    /**
     * Routes every matched scan by its result type. Each case either acts and restarts receiving,
     * or queues an error alert on a new scanAlertController whose closing restarts receiving.
     */
    private void onPrinterSelectionShown(ScanResult scanResult) {
        scanAlertController = new AlertManager(getHaikuActivity(), (lAlertResult, lAlertInfo, lEnqueuedAlerts) -> onScanAlertClosed(lAlertResult, lAlertInfo, lEnqueuedAlerts));

        switch (scanResult.getResultType()) {
            // A valid user scan starts the save flow from the first check.
            case UserValid: {
                resetScanReceiver();
                proceedSave();
                break;
            }
            case UserInvalid: {
                TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.userInvalid), getString(WorklistResourceIds.scanErrorTitle));
                scanAlertController.enqueueAlert(alert);
                break;
            }
            case UserMismatch: {
                TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.userMismatch), getString(WorklistResourceIds.scanErrorTitle));
                scanAlertController.enqueueAlert(alert);
                break;
            }
            case PatientDATMismatch: {
                TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.patientDatMismatch), getString(WorklistResourceIds.scanErrorTitle));
                scanAlertController.enqueueAlert(alert);
                break;
            }
            case PatientValid: {
                // Without the defer-scan and scan-at-end flags, a patient scan here only shows an
                // already-scanned notice; with either flag it counts as the save-time patient scan
                // and restarts the save checks.
                if (!loadDetails.isIncludeAll() && !loadDetails.isMultipleSelect()) {
                    TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.patientAlreadyScanned, ((PatientContext) getHostActivity()).getPatient().getName()), getString(WorklistResourceIds.patientScanTitle));
                    scanAlertController.enqueueAlert(alert);

                } else {
                    resetScanReceiver();
                    proceedAfterPatientScan();
                }
                break;
            }
            case PatientInvalid: {
                TextAlert alert = new TextAlert(getHostActivity(), scanResult.getErrorMessage(), getString(WorklistResourceIds.scanErrorTitle));
                scanAlertController.enqueueAlert(alert);
                break;
            }
            case PatientMismatch: {
                TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.patientMismatch), getString(WorklistResourceIds.scanErrorTitle));
                // A wrong-patient ALT is filed in the background when scan-at-end is set or the
                // server has the capability; its reply is ignored and the mismatch alert shows
                // either way.
                if (loadDetails.isIncludeAll() || getHaikuActivity().getEpicSettings().hasCapability(HaikuCapability.ROVER_WRONG_PATIENT_SCANNED_ALT)) {
                    String barcode = scanResult == null ? "" : scanResult.getBarcode();
                    AlertModel logAlert = AlertModel.createWrongPatientScannedAlert(getContext(), barcode);
                    SaveAlt.getFacadeService(getEpicConnection(), logAlert, marSession.getMarState(), null)
                            .beginExecute(SpecimenCollectionFragment.this, new ServiceCallback<SaveAlt.Request, SaveAlt.Response, SpecimenCollectionFragment>() {
                        @Override
                        public void didFinish(SpecimenCollectionFragment o, Command<SaveAlt.Request, SaveAlt.Response> command) {
                        }
                    });
                }
                scanAlertController.enqueueAlert(alert);
                break;
            }
            case Specimen: {
                // A live scan is not part of loading, so processingScan is cleared and applyScan
                // ends by refreshing the list.
                processingScan = false;
                resetScanReceiver();
                applyScan(scanResult.getSpecimenScan(), false);
                break;
            }
            case Printer: {
                String barcode = scanResult.getData();
                // Printer barcodes are caret-separated and need at least four fields; the third
                // becomes the printer ID and the fourth its name, so "a^b^c^d" yields ID c and
                // name d. Fewer fields, or printing disabled, is treated as an unrecognized
                // barcode.
                String[] values = barcode.split("\\^");
                if (!printerEnabled || values.length <= 3) {
                    showScanUnknownError();
                    break;
                }

                selectedPrinter = new LabRecord();
                selectedPrinter.setID(values[2]);
                selectedPrinter.setName(values[3]);

                // The scanned printer also becomes the stored default for this environment and
                // login.
                saveDefaultPrinter(selectedPrinter);

                refreshList();
                // Scrolls to the last row, which is near the printer section that refreshList
                // builds last.
                recyclerView.scrollToPosition(listRows.size() - 1);
                resetScanReceiver();
                break;
            }
            default:
                showScanUnknownError();
                break;
        }
    }

    private void showScanUnknownError() {
        TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.unrecognizedBarcode), getString(WorklistResourceIds.scanErrorTitle));
        scanAlertController.enqueueAlert(alert);
    }

    /**
     * Prefers the task name and falls back to the load response's header title; if both are empty
     * the earlier titleString is kept, which may still be null. A non-empty accept caption from
     * the response relabels the save button in upper case.
     */
    private void updateTitle() {
        if (TextUtils.isEmpty(currentTask.getName())) {
            if (!TextUtils.isEmpty(loadDetails.getHeaderTitle())) {
                titleString = loadDetails.getHeaderTitle();
            }
        } else {
            titleString = currentTask.getName();
        }

        setTitle(titleString);

        if (!TextUtils.isEmpty(loadDetails.getSubtitle())) {
            secondButton.setText(loadDetails.getSubtitle().toUpperCase());
        }
    }

    /**
     * Replaces any save or presave progress with a new indeterminate, non-cancelable dialog and
     * stops barcodes; resetScanReceiver undoes both.
     */
    private void showProgress(String text) {
        dismissProgressDialogs();
        saveProgressDialog = ProgressDialog.show(getHostActivity(), null, text, true);
        BarcodeReader.stopReceivingBarcodes();
    }

    /**
     * Shows the specimen-not-scanned alert for one collection, the variant used without specimen
     * objects; this fragment is the display listener, so onResult moves the scan button into
     * the alert.
     */
    private void showCollectionAlert(WorkListCollection collection, AlertResultCallback resultCallback) {
        ArrayList<String> collectionIDs = new ArrayList<>();
        for (WorkListCollection listCollection : loadDetails.getCollections().values()) {
            collectionIDs.add(listCollection.getTaskID());
        }
        collectionAlertController = new AlertManager(getHaikuActivity(), marSession, collectionIDs, collection, resultCallback);

        BarcodeReader.stopReceivingBarcodes();
        String title;
        if (loadDetails.getPrinterCategories() != null && loadDetails.getPrinterCategories().getList().size() > 0) {
            title = getString(WorklistResourceIds.specimenNotScannedWithReasons);
        } else {
            title = getString(WorklistResourceIds.specimenNotScanned);
        }
        SpecimenNotScannedAlert alert = new SpecimenNotScannedAlert(getHostActivity(), loadDetails.getPrinterCategories(), title);

        collectionAlertController.setListener(this);
        collectionAlertController.enqueueAlert(alert);
    }

    /**
     * Decides whether selecting a collection may go ahead at once. It returns true when no type or
     * source check applies or when the collection belongs with the opened one; otherwise it starts
     * a server check for the collection's group, returns false, and the response completes the
     * scan or tap through validationFollowUp.
     */
    private boolean validateCollectionChange(WorkListCollection collection, boolean validatingScans) {
        // While another check is running the change is refused outright with no follow-up.
        if (isRunningSourceCheck()) {
            return false;
        }

        if (!validatingScans) {
            validatingCollection = collection;
        }

        // With type validation support a check needs a shown type or source and a chosen value;
        // without it only a chosen source with per-procedure sources triggers one.
        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_WL_SPECIMEN_TYPE_VALIDATION)) {
            if (!hasTypeRequirement() && !hasSourceRequirement()) {
                return true;
            }
            if ((selectedType == null && !loadDetails.isUseProcSpecSource()) || (selectedType == null && selectedSource == null && loadDetails.isUseProcSpecSource())) {
                return true;
            }
        } else {
            if (!hasSourceRequirement()) {
                return true;
            }
            if (selectedSource == null || !loadDetails.isUseProcSpecSource()) {
                return true;
            }
        }

        WorkListCollection defaultCollection = loadDetails.getCollections().get(loadDetails.getCollectionId());

        // The opened collection and anything sharing its specimen skip the check and are accepted
        // directly.
        if (!collection.getOrderID().equals(loadDetails.getCollectionId()) && (TextUtils.isEmpty(collection.getSpecimenID()) || !collection.getSpecimenID().equals(defaultCollection.getSpecimenID()))) {
            HashMap<Integer, WorkListCollection> shareValid = new HashMap<>();
            orderNames = "";
            StringBuilder headerString = new StringBuilder();
            collectionsToValidate = new ArrayList<>();
            int index = 0;
            for (WorkListCollection listCollection : loadDetails.getCollections().values()) {
                // Every collection with the same order or specimen is checked together; map keys
                // are positions in the collections iteration, the same numbering the invalid lists
                // use.
                if (listCollection.getOrderID().equals(collection.getOrderID()) || (!TextUtils.isEmpty(listCollection.getSpecimenID()) && listCollection.getSpecimenID().equals(collection.getSpecimenID()))) {
                    shareValid.put(index, listCollection);
                    headerString.append("\n" + listCollection.getNameWithoutID());
                    collectionsToValidate.add(listCollection);
                }
                index++;
            }
            orderNames = headerString.toString();
            if (shareValid.size() == 0) {
                return true;
            }

            CategoryValue sourceValue = null;
            // Source is sent only when per-procedure sources are in use and the source field is
            // shown; type only when the type field is shown.
            if (loadDetails.isUseProcSpecSource() && hasSourceRequirement()) {
                sourceValue = selectedSource;
            }

            CategoryValue typeValue = null;
            if (hasTypeRequirement()) {
                typeValue = selectedType;
            }

            if (sourceValue == null && typeValue == null) {
                return true;
            }

            singleCollectionCheck = true;
            if (validatingScans) {
                validationFollowUp = ValidationFollowUp.CheckOffCollectionsFromScan;
            } else {
                validationFollowUp = ValidationFollowUp.CheckOffCollectionFromTap;
            }
            checkSpecimenSource(shareValid, sourceValue, typeValue);
            return false;
        }
        return true;
    }

    /**
     * Handles the bulk recheck after a type or source change: invalid collections are unchecked
     * and listed in one critical alert, source errors taking precedence over type errors; with
     * none, scanning simply restarts.
     */
    private void handleSpecimenSourceResponse(CheckSpecimenSource$Response response) {
        // If we have any invalid tests, show an alert
        String invalidTitle = buildUnscannedNames(response.getInvalidCollections());
        // Both lists are processed even when the first produced names, so collections with an
        // invalid type are unchecked too while only the source alert is shown.
        String invalidTypeTitle = buildUnscannedNames(response.getInvalidTypeCollections());

        specimenAlertController = new AlertManager(getHaikuActivity(),
                (alert, model, todo) -> onSpecimenErrorClosed(alert, model, todo));

        if (!TextUtils.isEmpty(invalidTitle)) {
            TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.invalidSourceForCollections, selectedSource.getTitle(), invalidTitle), getString(WorklistResourceIds.invalidSourceTitle), AlertSeverity.Critical);
            specimenAlertController.enqueueAlert(alert);
        } else if (!TextUtils.isEmpty(invalidTypeTitle)) {
            TextAlert alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.invalidTypeForCollections, selectedType.getTitle(), invalidTypeTitle), getString(WorklistResourceIds.invalidTypeTitle), AlertSeverity.Critical);
            specimenAlertController.enqueueAlert(alert);
        } else {
            resetScanReceiver();
        }
    }

    /**
     * Applies a specimen scan. Unless forced, an error scan shows its alert once and stops, and a
     * clean scan may first need server validation, which calls back here with force set. In
     * collection mode it marks one container of the matched specimen and withdraws a pending
     * override when all containers are scanned; it ends by advancing the load for the launch scan
     * or refreshing otherwise.
     */
    private void applyScan(SpecimenScan specimenScan, boolean force) {
        boolean correctContainerScan = false;

        if (!force) {
            if (specimenScan.getErrorType() != SpecErrorType.NoError) {

                // isAlertsChecked keeps the same scan object from showing its error alert twice.
                if (!specimenScan.isAlertsChecked()) {
                    showScanError(specimenScan);
                    specimenScan.setAlertsChecked(true);
                }
                return;

            } else {
                String orderID = specimenScan.getMatchedOrderIDs().get(0);
                if (!TextUtils.isEmpty(orderID)) {
                    WorkListCollection collection = loadDetails.getCollections().get(orderID);
                    if (collection != null) {
                        // Stored before validating so handleSingleSourceResponse can reapply this
                        // scan once the server agrees.
                        validatingSpecimenScan = specimenScan;
                        if (!validateCollectionChange(collection, true)) {
                            return;
                        }
                    }
                }
            }

        }

        WorkListSpecimen correspondingSpecimenObject = null;
        if (loadDetails.isCollectionEnabled() && !specimenScan.getMatchedOrderIDs().isEmpty()) {
            String correspondingSpecimenID = loadDetails.getCollections().get(specimenScan.getMatchedOrderIDs().get(0)).getSpecimenID();
            correspondingSpecimenObject = loadDetails.getSpecimens().get(correspondingSpecimenID);
            // A matched specimen that is not among the loaded objects ends the scan without
            // marking anything.
            if (correspondingSpecimenObject == null) {
                if (!processingScan) {
                    refreshList();
                } else {
                    advanceLoadStep();
                }
                return;
            }

            correctContainerScan = false;
            boolean skipAssignment = true;
            for (SpecimenContainer container : correspondingSpecimenObject.getSpecimenContainers()) {
                // Same container marking as the scan-override path: at most one new matching
                // container per scan, otherwise the first unscanned container.
                if (specimenScan.matchesSpecimenContainer(container) && !correspondingSpecimenObject.getScannedContainers().get(container) && !correctContainerScan) {
                    correspondingSpecimenObject.setContainerScanned(container, true);
                    correctContainerScan = true;
                }
                if (specimenScan.matchesSpecimenContainer(container)) {
                    skipAssignment = false;
                }
            }

            if (skipAssignment) {
                // No container matched the scan, so mark the first unscanned one
                for (SpecimenContainer container : correspondingSpecimenObject.getSpecimenContainers()) {
                    if (!correspondingSpecimenObject.getScannedContainers().get(container)) {
                        correspondingSpecimenObject.setContainerScanned(container, true);
                        correctContainerScan = true;
                        break;
                    }
                }
            }

            // Once every container is scanned, the specimen no longer counts as overridden and its
            // queued override ALT is dropped.
            boolean markSpecimenAsNotOverridden = true;
            for (SpecimenContainer container : correspondingSpecimenObject.getSpecimenContainers()) {
                if (!correspondingSpecimenObject.getScannedContainers().get(container)) {
                    markSpecimenAsNotOverridden = false;
                }
            }
            if (markSpecimenAsNotOverridden) {
                correspondingSpecimenObject.setOverridden(false);
                altsToFileAtEnd.remove(correspondingSpecimenObject);
            }
        }
        markCollectionsScanned(specimenScan,correspondingSpecimenObject,correctContainerScan);
        if (processingScan) {
            advanceLoadStep();
        } else {
            refreshList();
        }
    }

    /**
     * Critical and critical-and-continue errors show as critical, warnings as important, anything
     * else unspecified; closing the alert files the first ALT of the last matched scanResult, if
     * it has one.
     */
    private void showScanError(SpecimenScan specimenScan) {
        AlertSeverity severity = AlertSeverity.NotSpecified;

        switch (specimenScan.getErrorType()) {
            case CriticalError:
            case CriticalAndContinue:
                severity = AlertSeverity.Critical;
                break;
            case WarningError:
                severity = AlertSeverity.Important;
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(specimenScan.getTitle())) {
            // A default title is written into the scan object itself.
            specimenScan.setTitle(getString(WorklistResourceIds.specimenScanErrorTitle));
        }

        BarcodeReader.stopReceivingBarcodes();
        TextAlert alert = new TextAlert(getHostActivity(), specimenScan.getDetailMessage(), specimenScan.getTitle(), severity);

        AlertResultCallback resultCallback = (lAlertResult, lAlertInfo, lEnqueuedAlerts) -> onSpecimenOverrideAlert(lAlertResult, lAlertInfo, lEnqueuedAlerts);
        scanAlertController = new AlertManager(getHaikuActivity(), resultCallback);
        scanAlertController.enqueueAlert(alert);
    }

    /**
     * Moves the docked camera scan button's view from wherever it sits, such as an alert, into
     * this screen's barcode container and closes any open camera view; it does nothing if the
     * container, fragment or view is missing.
     */
    private void attachBarcodeView() {
        FrameLayout barcodeLayout = (FrameLayout) rootView.findViewById(TaskViewIds.barcodeContainer);
        if (barcodeLayout != null) {

            final CameraScanButtonFragment barcodeFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
            if (barcodeFragment != null) {
                View barcodeView = barcodeFragment.getView();
                if (barcodeView != null) {
                    ViewGroup contentView = (ViewGroup) barcodeView.getParent();
                    if (contentView != null) {
                        // A view can have only one parent, so it must be detached before being
                        // added to the container.
                        contentView.removeView(barcodeView);
                    }
                    barcodeFragment.setButtonType(ButtonType.Docked);
                    barcodeLayout.addView(barcodeView);
                    barcodeFragment.dismissCameraBarcodeScannerView();
                }
            }
        }
    }

    /**
     * Combines the first two requirement entries into the time field's requirement, taking the
     * stronger in the order Required, Recommended, None, Hidden; Recommended with Required gives
     * Required, Hidden with None gives None, and Hidden only when both are Hidden.
     */
    private DataRequirement computeDateRequirement() {
        DataRequirement requirement = loadDetails.getRequirements().get(0);
        DataRequirement labelPrinter = loadDetails.getRequirements().get(1);

        if (requirement == DataRequirement.Required || labelPrinter == DataRequirement.Required) {
            return DataRequirement.Required;
        } else if (requirement == DataRequirement.Recommended || labelPrinter == DataRequirement.Recommended) {
            return DataRequirement.Recommended;
        } else if (requirement == DataRequirement.None || labelPrinter == DataRequirement.None) {
            return DataRequirement.None;
        } else {
            return DataRequirement.Hidden;
        }
    }

    /**
     * Common end of most alert and server flows: drops save and presave progress and resumes
     * barcode delivery to scanHost.
     */
    private void resetScanReceiver() {
        dismissProgressDialogs();
        BarcodeReader.startReceivingBarcodes(scanHost);
    }

    /**
     * Only these two dialogs are handled here; fileAltDialog and specimenWaitDialog are dismissed
     * in their own flows.
     */
    private void dismissProgressDialogs() {
        if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
            saveProgressDialog.dismiss();
            saveProgressDialog = null;
        }
        if (presaveProgressDialog != null && presaveProgressDialog.isShowing()) {
            presaveProgressDialog.dismiss();
            presaveProgressDialog = null;
        }
    }

    /**
     * Default printer storage is delegated to PrinterSelectionFragment2, keyed by environment, and
     * also by login when saving.
     */
    private void saveDefaultPrinter(LabRecord printer) {
        PrinterSelectionFragment2.savePrinter(getContext(), printer, getEnvironmentGuid(), getLoginId());
    }

    private LabRecord getDefaultPrinter() {
        return PrinterSelectionFragment2.loadSavedPrinter(getContext(), getEnvironmentGuid());
    }

    /**
     * Reads the stored default on every call, so it reflects a printer saved moments earlier.
     */
    private boolean hasPrinter() {
        return getDefaultPrinter() != null;
    }

    /**
     * Hidden means the field is not shown at all; None, Recommended and Required all show it.
     */
    private boolean hasSourceRequirement() {
        return sourceRequirement != DataRequirement.Hidden;
    }

    private boolean hasTypeRequirement() {
        return typeRequirement != DataRequirement.Hidden;
    }

    private void onSpecimenErrorClosed(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        resetScanReceiver();
    }

    /**
     * Continue on the recommended-fields alert resumes the save checks and Cancel ends the
     * attempt; any other result leaves the flow as it is.
     */
    private void onSaveNoCheckResult(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        if (alertResult == AlertResult.Cancel) {
            handleSaveRetry(ReentryPoint.ValidateSaving);
        } else if (alertResult == AlertResult.Continue) {
            advanceSaveCheck();
        }
    }

    private void onSaveDeclined(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        handleSaveRetry(ReentryPoint.ValidateSaving);
    }

    /**
     * Stopping then starting restarts delivery to scanHost, which the erroring scan had stopped,
     * before filing the stored scan's first ALT.
     */
    private void onSpecimenOverrideAlert(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        BarcodeReader.stopReceivingBarcodes();
        BarcodeReader.startReceivingBarcodes(scanHost);
        if (scanResult != null && scanResult.getSpecimenScan() != null && scanResult.getSpecimenScan().getAltInfo() != null
                && !scanResult.getSpecimenScan().getAltInfo().isEmpty()) {
            fileAltForScan(scanResult.getSpecimenScan().getAltInfo().get(0), false, scanResult);
        }
    }

    /**
     * Same as showProgress but kept in presaveProgressDialog, which onPause dismisses.
     */
    private void showSavingProgress(String text) {
        dismissProgressDialogs();
        presaveProgressDialog = ProgressDialog.show(getHostActivity(), null, text, true);
        BarcodeReader.stopReceivingBarcodes();
    }

    /**
     * Adds the printer search as a child fragment; scanning stays off until onPrinterSelected or
     * onSelectionStopped restarts it.
     */
    public void showPrinterSelection() {
        stopBarcodeReceiving();

        Bundle bundle = MarPrinterSearchFragment.createMarArguments(this, selectedPrinter, false, null, false, !printerRequired);
        Fragment printerSearch = new MarPrinterSearchFragment();
        printerSearch.setArguments(bundle);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.add(printerSearch, MarPrinterSearchFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens the search dialog over a copy of the full type or source list with the current choice
     * preselected; the pick returns through onCategoryChosen, which restarts scanning.
     */
    public void showCategorySelection(SpecimenSearchDialog.SpecimenType type){
        stopBarcodeReceiving();

        if(type == SpecimenSearchDialog.SpecimenType.Type) {
            boolean canCreateCategories = true;
            SpecimenSearchDialog.show(this, copyTypeList(), canCreateCategories, selectedType, SpecimenSearchDialog.SpecimenType.Type, true);
        }else if(type == SpecimenSearchDialog.SpecimenType.Source) {
            boolean canCreateCategories = true;
            SpecimenSearchDialog.show(this, copySourceList(), canCreateCategories, selectedSource, SpecimenSearchDialog.SpecimenType.Source, true);
        }
    }

    private void stopBarcodeReceiving() {
        BarcodeReader.stopReceivingBarcodes();
    }

    /**
     * Stores the chosen printer as the default, closes the search, and shows the choice at the
     * bottom of the list.
     */
    @Override
    public void onPrinterSelected(LabRecord labRecord) {
        PrinterSelectionFragment2.savePrinter(getContext(), labRecord, getEnvironmentGuid(), getLoginId());
        BasePrinterSearchFragment.removeFragmentFrom(this, MarPrinterSearchFragment.class.getName());
        selectedPrinter = labRecord;
        refreshList();
        recyclerView.scrollToPosition(listRows.size() - 1);

        BarcodeReader.startReceivingBarcodes(scanHost);
    }

    /**
     * Closing without a choice keeps the previous printer and restarts scanning.
     */
    @Override
    public void onSelectionStopped(boolean isFinishing) {
        BasePrinterSearchFragment.removeFragmentFrom(this, MarPrinterSearchFragment.class.getName());
        BarcodeReader.startReceivingBarcodes(scanHost);
    }

    /**
     * Receives the result of every alert on generalAlertController, which is created with this
     * fragment as its callback, so load errors, cancelled specimens, lock timeouts and save errors
     * all end by leaving the task.
     */
    @Override
    public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> queued) {
        clearOrdersAndExit();
    }

    /**
     * Keeps the scan in scanResult for later ALT filing before routing it; a failed or empty match
     * just restarts scanning.
     */
    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode barcodeScanningDelegateReturnCode, ScanResultType scanResultType, ScanResult scanResult) {
        if (!barcodeScanningDelegateReturnCode.equals(BarcodeScanningDelegateReturnCode.Fail) && scanResult != null) {
            this.scanResult = scanResult;
            onPrinterSelectionShown(scanResult);
        } else {
            resetScanReceiver();
        }
    }

    /**
     * Shows an abort message only when both title and message are present, on the current
     * scanAlertController; otherwise scanning restarts.
     */
    @Override
    public void barcodeMatchAbortedWithTitle(String title, String message) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            resetScanReceiver();
        } else {
            TextAlert alert = new TextAlert(getHostActivity(), message, title);
            scanAlertController.enqueueAlert(alert);
        }
    }

    /**
     * Keeps the chosen value as an extra row so it stays visible even outside the inline values,
     * then applies it like an inline pick.
     */
    @Override
    public void onCategoryChosen(GenericCategory selectedCategory, SpecimenSearchDialog.SpecimenType fieldType) {
        BarcodeReader.startReceivingBarcodes(scanHost);
        switch (fieldType) {
            case Type:
                extraTypeItem = new TypeRow(selectedCategory.getTitle(), CategoryValue.from(selectedCategory));
                onTypeSelected(CategoryValue.from(selectedCategory));
                break;
            case Source:
                extraSourceItem = new SourceRow(selectedCategory.getTitle(), CategoryValue.from(selectedCategory));
                onSourceSelected(CategoryValue.from(selectedCategory));
                break;
            default:
                break;
        }
    }

    @Override
    public MARSession getMarSession() {
        return marSession;
    }

    /**
     * Either save or presave progress counts; onResume uses this to avoid starting barcodes under
     * a progress dialog.
     */
    private boolean isProgressShowing() {
        if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
            return true;
        }
        if (presaveProgressDialog != null && presaveProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Continue or Yes proceeds to the next save check; any other result ends the attempt.
     */
    private void onPreSaveAlertResult(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        if (alertResult == AlertResult.Continue || alertResult == AlertResult.Yes) {
            advanceSaveCheck();
        } else {
            handleSaveRetry(ReentryPoint.ValidateSaving);
        }
    }

    /**
     * Ignored while a source check runs, so a pending validation cannot be answered against a
     * different choice.
     */
    private void onTypeSelected(CategoryValue category) {
        if (isRunningSourceCheck())
            return;

        selectedType = category;
        checkTypeSelection();
    }

    private void onSourceSelected(CategoryValue category) {
        if (isRunningSourceCheck())
            return;

        selectedSource = category;
        checkSourceSelection();
    }

    /**
     * Rechecks other selected collections only when per-procedure sources are in use; the opened
     * collection's specimen group is left out by collectionsToRecheck.
     */
    private void checkSourceSelection() {
        if (selectedSource == null || !loadDetails.isUseProcSpecSource()) {
            refreshList();
        } else {
            HashMap<Integer, WorkListCollection> collectionsToUpdate = collectionsToRecheck();
            if (collectionsToUpdate.size() == 0) {
                refreshList();
            } else {
                singleCollectionCheck = false;
                checkSpecimenSource(collectionsToUpdate, selectedSource, null);
            }
        }
    }

    /**
     * Type rechecks happen only when the server has the type validation capability; the request
     * carries the type with a null source.
     */
    private void checkTypeSelection() {

        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_WL_SPECIMEN_TYPE_VALIDATION)) {
            if (selectedType == null) {
                refreshList();
            } else {
                HashMap<Integer, WorkListCollection> collectionsToUpdate = collectionsToRecheck();
                if (collectionsToUpdate.size() == 0) {
                    refreshList();
                } else {
                    singleCollectionCheck = false;
                    checkSpecimenSource(collectionsToUpdate, null, selectedType);
                }
            }
        } else {
            refreshList();
        }

    }

    /**
     * Sends the collections, keyed by their position in the collections iteration, with a source
     * and/or type; progress shows and scanning stops until the reply. The callback clears
     * runningSourceCheck after both success and error.
     */
    private void checkSpecimenSource(HashMap<Integer, WorkListCollection> collections, CategoryValue source, CategoryValue type) {
        setRunningSourceCheck(true);
        showProgress(getString(WorklistResourceIds.checkingSpecimenSource));

        CheckSpecimenSource$Request request = new CheckSpecimenSource$Request();
        request.setState(state);
        request.setProcIDs(collections);
        request.setSource(source);
        request.setType(type);

        Command<CheckSpecimenSource$Request, CheckSpecimenSource$Response> checkSpecCommand = new LegacyServerCommand<>();
        checkSpecCommand.setConnection(getEpicConnection());
        checkSpecCommand.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.CheckSpecimenSource");
        checkSpecCommand.setRequest(request);
        checkSpecCommand.setResponseClass(CheckSpecimenSource$Response.class);
        ServiceRequestTracker.of(checkSpecCommand).setRequestName("CheckSpecimenSourceRequest");

        checkSpecCommand.beginExecute(this, new ServiceCallback<CheckSpecimenSource$Request, CheckSpecimenSource$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<CheckSpecimenSource$Request, CheckSpecimenSource$Response> command) {
                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.getEpicConnection().showAlert(command.getError().getTitle(), command.getError().getMessage());
                    specimenCollectionFragment.resetScanReceiver();
                } else {
                    if (specimenCollectionFragment.singleCollectionCheck) {
                        specimenCollectionFragment.handleSingleSourceResponse(command.getResponse());
                    } else {
                        specimenCollectionFragment.handleSpecimenSourceResponse(command.getResponse());
                    }
                }

                specimenCollectionFragment.setRunningSourceCheck(false);
            }
        });
    }

    /**
     * Handles validation of one group: with no invalid entries, or with only part of the group
     * invalid, the pending scan or tap goes ahead. Only when every collection in
     * collectionsToValidate is invalid for source, or for type, is the change refused. Example: a
     * group of 3 with 1 invalid source proceeds; 3 of 3 shows the source error.
     */
    private void handleSingleSourceResponse(CheckSpecimenSource$Response response) {
        int invalidCount = response.getInvalidCollections() == null ? 0 : response.getInvalidCollections().size();
        int invalidTypeCount = response.getInvalidTypeCollections() == null ? 0 : response.getInvalidTypeCollections().size();

        if ((response.getInvalidCollections() == null || response.getInvalidCollections().size() == 0) && (response.getInvalidTypeCollections() == null || response.getInvalidTypeCollections().size() == 0)) {
            resetScanReceiver();
            if (validationFollowUp == ValidationFollowUp.CheckOffCollectionsFromScan) {
                // force skips the validation that started this check, so it is not repeated.
                applyScan(validatingSpecimenScan, true);
            } else if (validationFollowUp == ValidationFollowUp.CheckOffCollectionFromTap) {
                toggleCollection(validatingCollection, true);
            }

        } else {
            if (invalidCount > 0 && invalidCount == collectionsToValidate.size()) {
                String keyFull = getString(WorklistResourceIds.invalidSourceForCollection, selectedSource.getTitle(), orderNames);

                showSingleCollectionError(keyFull, getString(WorklistResourceIds.invalidSourceTitle));

            } else if (invalidTypeCount > 0 && invalidTypeCount == collectionsToValidate.size()) {
                String keyFull = getString(WorklistResourceIds.invalidTypeForCollection, selectedType.getTitle(), orderNames);

                showSingleCollectionError(keyFull, getString(WorklistResourceIds.invalidTypeTitle));

            } else {

                resetScanReceiver();
                if (validationFollowUp == ValidationFollowUp.CheckOffCollectionsFromScan) {
                    applyScan(validatingSpecimenScan, true);
                } else if (validationFollowUp == ValidationFollowUp.CheckOffCollectionFromTap) {
                    toggleCollection(validatingCollection, true);
                }
            }
        }
    }

    /**
     * Shows the critical error and unchecks every collection of the group; scanning restarts when
     * the alert closes.
     */
    private void showSingleCollectionError(String keyFull, String title) {
        TextAlert alert = new TextAlert(getHostActivity(), keyFull, title, AlertSeverity.Critical);
        specimenAlertController = new AlertManager(getHaikuActivity(),
                (lAlertResult, lAlertInfo, lEnqueuedAlerts) -> onSpecimenAlertDismissed(lAlertResult, lAlertInfo, lEnqueuedAlerts));
        specimenAlertController.enqueueAlert(alert);

        for (WorkListCollection collection : collectionsToValidate) {
            collection.setIsSelected(false);
        }
        refreshList();
    }

    private void onSpecimenAlertDismissed(AlertResult alertResult, AlertModel alertInfo, List<AlertModel> enqueuedAlerts) {
        resetScanReceiver();
    }

    /**
     * Collects selected collections outside the opened collection's specimen, keyed by their
     * position in the collections iteration. Example: A (opened), B (selected, other specimen), C
     * (unselected) gives {1: B}.
     */
    private HashMap<Integer, WorkListCollection> collectionsToRecheck() {
        HashMap<Integer, WorkListCollection> collectionsToUpdate = new HashMap<>();

        int index = 0;
        for (WorkListCollection collection : loadDetails.getCollections().values()) {
            if (!collection.getOrderID().equals(loadDetails.getCollectionId())) {
                WorkListCollection currentCollection = loadDetails.getCollections().get(loadDetails.getCollectionId());
                if ((TextUtils.isEmpty(collection.getSpecimenID()) || !collection.getSpecimenID().equals(currentCollection.getSpecimenID()))
                        && collection.getIsSelected()) {
                    collectionsToUpdate.put(index, collection);
                }
            }
            index++;
        }
        return collectionsToUpdate;
    }

    /**
     * Selects a collection after validation. Without specimen objects, when labels are required
     * and the collection is unscanned, selection waits on the specimen-not-scanned alert: a
     * correct scan or override checks off the group, a wrong specimen or cancel leaves it
     * unchecked. Otherwise the group is selected directly and any parked override returns to
     * altsToFileAtEnd.
     */
    private void toggleCollection(WorkListCollection collection, boolean alreadyValidated) {
        if (!alreadyValidated && !validateCollectionChange(collection, false)) {
            return;
        }

        if (!loadDetails.isCollectionEnabled() && loadDetails.isLabelRequired() && !collection.getIsScanned()) {
            showCollectionAlert(collection, new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel info, List<AlertModel> todo) {
                    if (result != AlertResult.WrongSpecimen) {
                        BarcodeReader.startReceivingBarcodes(scanHost);
                    }
                    switch (result) {
                        case WrongSpecimen:
                            collection.setIsSelected(false);
                            if (info.getScanResult() != null && info.getScanResult().getSpecimenScan() != null
                                    && info.getScanResult().getSpecimenScan().getAltInfo() != null
                                    && !info.getScanResult().getSpecimenScan().getAltInfo().isEmpty()) {
                                fileAltForScan(info.getScanResult().getSpecimenScan().getAltInfo().get(0), false, info.getScanResult());
                            }
                            break;
                        case ScanOverride:
                            for (WorkListCollection sibling : collection.getGroupedCollectionsFromCollections(loadDetails.getCollections())) {
                                sibling.setIsScanned(true);
                                sibling.setIsSelected(true);
                            }
                            refreshList();
                            break;
                        case Override: {
                            ArrayList<WorkListCollection> checkOffCollections = collection.getGroupedCollectionsFromCollections(loadDetails.getCollections());
                            ArrayList<String> collectionIDsToCheckOff = new ArrayList<>();
                            for (WorkListCollection sibling : checkOffCollections) {
                                sibling.setIsScanned(true);
                                sibling.setIsSelected(true);
                                collectionIDsToCheckOff.add(sibling.getOrderID());
                            }
                            Alert altToSave = new Alert();
                            altToSave.setAction(AlertAction.Override.getValue().toString());
                            altToSave.setAlertType(AlertType.SpecimenNotScanned.getValue().toString());
                            altToSave.setComment("");
                            altToSave.setReason(info.getReason());
                            altToSave.setSource(AltSource.HandheldSpecimenCollection.getValue().toString());
                            altToSave.setOrderIDs(collectionIDsToCheckOff);
                            // Unlike the load-time override this files at once without advancing
                            // the load, using the last matched scan's barcode.
                            fileAltForScan(altToSave, false, scanResult);
                            break;
                        }
                        default:
                            collection.setIsSelected(false);
                            refreshList();
                            break;
                    }
                }
            });
        } else {
            collection.setSelectionForGroupedCollectionsFromCollections(loadDetails.getCollections(), true);
            if (loadDetails.isCollectionEnabled()) {
                WorkListSpecimen specimen = loadDetails.getSpecimens().get(collection.getSpecimenID());
                if (uncheckedAlts.containsKey(specimen)) {
                    altsToFileAtEnd.put(specimen, uncheckedAlts.get(specimen));
                    uncheckedAlts.remove(specimen);
                }
            }
            refreshList();
        }
    }

    /**
     * Seeds the selections from the order collection returned by CreateMSOrders: source and type
     * are looked up in the lists for the opened collection's procedure, and a present time counts
     * as already chosen. For the printer, a stored default wins, then the synthetic default when a
     * printer is optional; when required with no stored default, none is chosen.
     */
    private void loadCollectionDetails() {
        defaultCollection = loadDetails.getCollections().get(loadDetails.getCollectionId());

        selectedSource = findSourceList(defaultCollection.getProcID()).getCategory(loadDetails.getOrderCollection().getSpecimenSource());
        selectedType = findTypeList(defaultCollection.getProcID()).getCategory(loadDetails.getOrderCollection().getSpecimenType());

        selectedDate = loadDetails.getOrderCollection().getCollectionInstant();
        if (selectedDate != null) {
            savedDate = true;
        }

        printerEnabled = loadDetails.isShowCounts();
        printerRequired = loadDetails.isShowBlank();

        if (printerEnabled) {
            if (!printerRequired) {
                defaultPrinter = new LabRecord();
                defaultPrinter.setName(loadDetails.getPrinterName());
                defaultPrinter.setID("");
            }

            if (hasPrinter()) {
                selectedPrinter = getDefaultPrinter();
            } else if (!printerRequired) {
                selectedPrinter = defaultPrinter;
            } else {
                selectedPrinter = null;
            }
        }
    }

    /**
     * Uses the procedure's own list when it has entries and the general list otherwise; an empty
     * procedure ID gives an empty list. The type lists are read from loadDetails' source-named map
     * and list.
     */
    private CategoryList findTypeList(String procID) {
        if (!TextUtils.isEmpty(procID)) {
            if (loadDetails.getSourceCategoryMap() != null && loadDetails.getSourceCategoryMap().get(procID).getList().size() > 0) {
                return loadDetails.getSourceCategoryMap().get(procID);
            } else {
                return loadDetails.getSourceCategories();
            }
        }

        return new CategoryList();
    }

    /**
     * With per-procedure sources, returns the procedure's list from the type-named map, or an
     * empty list with no procedure ID; otherwise the general list from getTypeCategories or an
     * empty one.
     */
    private CategoryList findSourceList(String procID) {
        if (loadDetails.isUseProcSpecSource()) {
            if (!TextUtils.isEmpty(procID) && loadDetails.getTypeCategoryMap() != null) {
                return loadDetails.getTypeCategoryMap().get(procID);
            } else {
                return new CategoryList();
            }
        } else {
            return loadDetails.getTypeCategories() != null ? loadDetails.getTypeCategories() : new CategoryList();
        }
    }

    /**
     * Runnable the handler posts to request specimen objects again; it holds the fragment weakly
     * so a pending retry does not keep the fragment reachable.
     */
    private static class RetryLoadTask implements Runnable {
        private WeakReference<SpecimenCollectionFragment> activityRef;
        private State state;
        private Task task;
        private WorkListState loadDetails;

        public RetryLoadTask(SpecimenCollectionFragment activity, State state, Task task, WorkListState loadDetails) {
            activityRef = new WeakReference<>(activity);
            this.state = state;
            this.task = task;
            this.loadDetails = loadDetails;

        }

        /**
         * Runs only while the fragment is resumed; a retry firing while paused does nothing, and
         * onResume restarts the load because onPause cancelled it.
         */
        @Override
        public void run() {
            if (activityRef.get() != null && activityRef.get().isResumed()) {
                activityRef.get().loadSpecimenObjects(state, task.getTaskID(), loadDetails.getSelectedIds());
            }
        }
    }

    /**
     * Maps each load error code to a title and message; codes without a mapping show nothing.
     * Wrong-patient errors show as critical, and the alert's dismissal leaves the task through
     * notifyAlertResult.
     */
    private void showLoadError(LoadSpecimenCollection$Response response) {
        String title = null, message = null;
        AlertSeverity severity = null;

        switch (response.getErrorCode()) {
            case TLSpecimenCollectionErrorTaskLoadError:
                title = getString(WorklistResourceIds.taskLoadErrorTitle);
                message = getString(WorklistResourceIds.taskLoadErrorMessage);
                break;
            case TLSpecimenCollectionErrorLoadError:
                title = getString(WorklistResourceIds.taskLoadErrorTitle);
                message = response.getErrorMessage();
                break;
            case TLSpecimenCollectionErrorLockError:
                title = getString(WorklistResourceIds.lockedTitle);
                // The lock message from the response is inserted into the locked text.
                message = getString(WorklistResourceIds.lockedMessage, response.getLockMessage());
                break;
            case TLSpecimenCollectionErrorNoDataEntry:
                title = getString(WorklistResourceIds.cannotDocumentTitle);
                message = getString(WorklistResourceIds.noDataEntryAllowed);
                break;
            case TLSpecimenCollectionErrorOutpatient:
                title = getString(WorklistResourceIds.cannotDocumentTitle);
                message = getString(WorklistResourceIds.outpatientNotAllowed);
                break;
            case TLSpecimenCollectionErrorWrongDAT:
                title = getString(WorklistResourceIds.wrongPatientTitle);
                message = getString(WorklistResourceIds.wrongDatMessage);
                severity = AlertSeverity.Critical;
                break;
            case TLSpecimenCollectionErrorWrongID:
                title = getString(WorklistResourceIds.wrongPatientTitle);
                message = getString(WorklistResourceIds.wrongIdMessage);
                severity = AlertSeverity.Critical;
                break;
            case TLSpecimenCollectionErrorLPP:
                title = getString(WorklistResourceIds.cannotDocumentTitle);
                message = getString(WorklistResourceIds.lppNotAllowed);
                break;
            case TLSpecimenCollectionErrorOCC:
                title = getString(WorklistResourceIds.cannotDocumentTitle);
                message = getString(WorklistResourceIds.occNotAllowed);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            if (severity != null) {
                TextAlert alert = new TextAlert(getHostActivity(), message, title, AlertSeverity.Critical);
                generalAlertController.enqueueAlert(alert);
            } else {
                TextAlert alert = new TextAlert(getHostActivity(), message, title);
                generalAlertController.enqueueAlert(alert);
            }
        }
    }

    /**
     * Stores the session and collect requirements, then seeds selections and inline choices;
     * loadCollectionDetails runs first because loadShownChoices appends the selected source and
     * type to the shown lists.
     */
    private void onCreateOrdersResponse(CreateMSOrders$Response response) {

        loadDetails.setTypeCategoryMap(response.getProcSrcLists());
        loadDetails.setSourceCategoryMap(response.getProcTypeLists());
        // The requirement list is read by index: 0 and 1 for the collection time, 2 for type, 3
        // for source.
        loadDetails.setRequirements(response.getCollectFields());
        loadDetails.setOrderCollection(response.getCollectData());
        loadDetails.setLegacyFlag(response.getAnyFieldsShowing());
        loadDetails.setSessionID(response.getSessionID());
        loadDetails.setSessionNode(response.getSessionNode());

        loadCollectionDetails();
        loadShownChoices();

        advanceLoadStep();
    }

    /**
     * The session is cleared first, so after a successful save clearOrdersAndExit skips
     * ClearMSOrders and just exits; on a save error the flow resets and the error alert's
     * dismissal also exits.
     */
    private void onSaveOrdersResponse(SaveMSOrders$Response response) {

        loadDetails.setSessionID(null);
        loadDetails.setSessionNode(null);
        if (response.getErrorCode() == SaveMSError.TLSaveMSErrorNone) {
            clearOrdersAndExit();
        } else {
            handleSaveRetry(ReentryPoint.ValidateSaving);
            showSaveError(response);
        }
    }

    /**
     * Appends the server's locked orders, file result or barcode result to the matching message.
     */
    private void showSaveError(SaveMSOrders$Response response) {
        TextAlert alert;
        switch (response.getErrorCode()) {
            case TLSaveMSErrorNone:
                break;
            case TLSaveMSErrorLock:
                alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.ordersLockedMessage) + response.getLockedOrders(), getString(WorklistResourceIds.lockedTitle));
                generalAlertController.enqueueAlert(alert);
                break;
            case TLSaveMSErrorFile:
                alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.fileErrorMessage) + response.getFileResult(), getString(WorklistResourceIds.saveErrorTitle));
                generalAlertController.enqueueAlert(alert);
                break;
            case TLSaveMSErrorBarcode:
                alert = new TextAlert(getHostActivity(), getString(WorklistResourceIds.barcodeSaveErrorMessage) + response.getBarcodeSaveResult(), getString(WorklistResourceIds.saveErrorTitle));
                generalAlertController.enqueueAlert(alert);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the patient scan prompt with the patient-not-scanned reasons; the handler routes
     * scans, overrides and cancels to the given reentry point.
     */
    private void showPatientScanPrompt(ReentryPoint location) {
        BarcodeScanContext scanContext = BarcodeScanContext.MultiStepCollection;
        AlertManager alertManager = new AlertManager(getHaikuActivity(), marSession, null, scanContext,
                new PatientScanAlertHandler((RoverPatientActivity) getHaikuActivity(), getMarSession(), scanContext) {
                    private void reshowPrompt(ReentryPoint location, AlertResult lAlertResult, AlertModel lAlertInfo, List<AlertModel> lEnqueuedAlerts) {
                        showPatientScanPrompt(location);
                    }

                    @Override
                    public void onAlertDismissed(AlertModel alert) {
                        // Cancelling during load leaves the task; during save it only ends this
                        // attempt.
                        handleSaveRetry(location);
                    }

                    @Override
                    public void onAltIdUpdated(String title, String message) {
                        // Closing the notice shows the prompt again for the same reentry point.
                        authAlertController = new AlertManager(getHaikuActivity(),
                                (lAlertResult, lAlertInfo, lEnqueuedAlerts) -> reshowPrompt(location, lAlertResult, lAlertInfo, lEnqueuedAlerts));
                        authAlertController.enqueueAlert(new TitledAlert(getHostActivity(), message, title));
                    }

                    @Override
                    public void onScanOverridden(AlertModel alert) {
                        resumeAfterPatientScan(location);
                    }

                    @Override
                    public void onPatientOverridden(AlertModel alert) {
                        resumeAfterPatientScan(location);
                    }

                    @Override
                    public void prepareAlert(AlertResult alertResult, AlertModel alert) {
                        super.prepareAlert(alertResult, alert);
                        // When a MAR action was picked but no reason given, the action's title,
                        // prefixed by the action label, becomes the alert comment.
                        if (TextUtils.isEmpty(alert.getReason()) && !TextUtils.isEmpty(alert.getSelectedMARAction())) {
                            alert.setComment(String.format("%s: %s", getString(WorklistResourceIds.actionLabel), SpecimenCollectionFragment.this.getMarSession().getPatientSettings().getActions().get(alert.getSelectedMARAction()).getTitle()));
                        }
                    }
                });
        // This fragment is the display listener, so onResult moves the scan button into the
        // prompt.
        alertManager.setListener(this);
        BarcodeReader.stopReceivingBarcodes();

        CategoryListAlert alert = new CategoryListAlert(getHostActivity(), loadDetails.getMoreCategories().getList(), loadDetails.isBarcodeEnabled(), loadDetails.getSpecimenName());
        patientScanAlertController = alertManager;
        // The ALT mode follows the scan-at-end flag.
        alertManager.setRoverAltMode(loadDetails.isIncludeAll());
        patientScanAlertController.enqueueAlert(alert);
    }

    /**
     * Files an ALT with the scan's barcode, or an empty one without a scan, under a progress
     * dialog; errors are shown but do not stop the flow. With advance set the callback continues
     * the load, otherwise it refreshes the list.
     */
    private void fileAltForScan(Alert alt, boolean advance, ScanResult reason) {
        ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, SpecimenCollectionFragment> callback = new ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<FileALT.FileALTRequest, FileALT.FileALTResponse> command) {
                if (specimenCollectionFragment.fileAltDialog != null) {
                    specimenCollectionFragment.fileAltDialog.dismiss();
                }
                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.getEpicConnection().showAlert(command.getError().getTitle(), command.getError().getMessage());
                }

                if (advance) {
                    specimenCollectionFragment.advanceLoadStep();
                } else {
                    specimenCollectionFragment.refreshList();
                }
            }
        };

        String barcode = (reason == null || reason.getBarcode() == null) ? "" : reason.getBarcode();
        fileAltDialog = ProgressDialog.show(getHostActivity(), null, getString(WorklistResourceIds.filingAlert), true);
        FileALT.saveAlt(getEpicConnection(), this, callback, alt.getAction(), alt.getAlertType(), barcode, alt.getComment(), alt.getOrderIDs(), alt.getReason(), alt.getSource(), marSession.getMarState());
    }

    /**
     * Same filing as fileAltForScan, but the callback always re-enters advanceSaveCheck, which
     * files the next pending override or moves past SaveFileALTsRemaining.
     */
    private void fileAltBeforeSave(Alert alt, ScanResult reason) {
        ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, SpecimenCollectionFragment> callback = new ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<FileALT.FileALTRequest, FileALT.FileALTResponse> command) {
                if (specimenCollectionFragment.fileAltDialog != null) {
                    specimenCollectionFragment.fileAltDialog.dismiss();
                }
                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.getEpicConnection().showAlert(command.getError().getTitle(), command.getError().getMessage());
                }

                specimenCollectionFragment.advanceSaveCheck();
            }

        };

        String barcode = (reason == null || reason.getBarcode() == null) ? "" : reason.getBarcode();
        fileAltDialog = ProgressDialog.show(getHostActivity(), null, getString(WorklistResourceIds.filingAlert), true);
        FileALT.saveAlt(getEpicConnection(), this, callback, alt.getAction(), alt.getAlertType(), barcode, alt.getComment(), alt.getOrderIDs(), alt.getReason(), alt.getSource(), marSession.getMarState());
    }

    /**
     * Inline sources use the source defaults only when per-procedure sources are off, types always
     * prefer the type defaults, and both fall back to the first four of the full list.
     */
    private void loadShownChoices() {
        WorkListCollection defaultCollection = loadDetails.getCollections().get(loadDetails.getCollectionId());

        usedSourceList = findSourceList(defaultCollection.getProcID());
        usedTypeList = findTypeList(defaultCollection.getProcID());

        shownSources = buildShownValues(loadDetails.getCollectionCategories(), !loadDetails.isUseProcSpecSource(), usedSourceList, selectedSource);
        shownTypes = buildShownValues(loadDetails.getDateCategories(), true, usedTypeList, selectedType);
    }

    /**
     * Appends the value when no entry has the same value per hasSameValue and returns whether it
     * did; a null list or value adds nothing and returns false.
     */
    private boolean addValueIfMissing(CategoryValue preselectedList, List<CategoryValue> list) {
        //If for some reason we need to add this value to the pool but don't want to entirely replace the list, start by making sure it isn't already in
        boolean sourceMissing = false;
        if (list != null && preselectedList != null) {
            sourceMissing = true;
            for (CategoryValue value : list) {
                if (value.hasSameValue(preselectedList)) {
                    sourceMissing = false;
                }
            }

            if (sourceMissing) {
                list.add(preselectedList);
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds every row from state: collections grouped by specimen or by type, then the time,
     * type, source and printer sections by their requirements, and a trailing blank row. It also
     * re-reads the requirement fields the save checks use, and may set selectedPrinter.
     */
    private void refreshList() {
        dateRequirement = computeDateRequirement();
        typeRequirement = loadDetails.getRequirements().get(2);
        sourceRequirement = loadDetails.getRequirements().get(3);

        listRows.clear();

        // Specimen mode: one header per specimen type, each specimen's collections, and a
        // scanned-container count for highlighted specimens.
        if (loadDetails.isCollectionEnabled() && specimenObjectsByType != null) {
            ArrayList<String> sorted = new ArrayList<>();
            // The default type is added first and skipped in the loop so it appears once; the
            // comparator keeps it first.
            sorted.add(loadDetails.getDefaultSpecimenTypeID());
            for (String key : specimenObjectsByType.keySet()) {
                if ((key == null && loadDetails.getDefaultSpecimenTypeID() == null) || (key != null && key.equals(loadDetails.getDefaultSpecimenTypeID()))
                        )
                    continue;
                sorted.add(key);
            }
            Collections.sort(sorted, new Comparator<String>() {
                // Labels a type by the type name of the first collection of its first specimen, or
                // by the unknown-type text when that name is empty.
                private String typeLabel(String specimenType) {
                    String specimenID = specimenObjectsByType.get(specimenType).get(0);
                    WorkListSpecimen specimen = loadDetails.getSpecimens().get(specimenID);
                    String key = specimen.getOrderIDs().get(0);
                    WorkListCollection collection = loadDetails.getCollections().get(key);
                    String typeName = collection.getSpecimenTypeName();
                    if (TextUtils.isEmpty(typeName)) {
                        typeName = getString(WorklistResourceIds.unknownSpecimenType);
                    }
                    return typeName;
                }

                @Override
                public int compare(String s, String s1) {
                    if (TextUtils.equals(s, loadDetails.getDefaultSpecimenTypeID())) {
                        return -1;
                    } else if (TextUtils.equals(s1, loadDetails.getDefaultSpecimenTypeID())) {
                        return 1;
                    }

                    String typeS=typeLabel(s);
                    String typeS1=typeLabel(s1);

                    return typeS.compareToIgnoreCase(typeS1);
                }
            });
            for (String key : sorted) {
                String firstSpecimenID = specimenObjectsByType.get(key).get(0);
                WorkListSpecimen specimen = loadDetails.getSpecimens().get(firstSpecimenID);
                String orderID = specimen.getOrderIDs().get(0);
                WorkListCollection collection = loadDetails.getCollections().get(orderID);
                String typeName = collection.getSpecimenTypeName();
                if (TextUtils.isEmpty(typeName)) {
                    typeName = getString(WorklistResourceIds.unknownSpecimenType);
                }
                HeaderRow header = new HeaderRow(typeName, DataRequirement.None, true);
                listRows.add(header);

                for (String specimenId : specimenObjectsByType.get(key)) {
                    WorkListSpecimen workListSpecimen = loadDetails.getSpecimens().get(specimenId);
                    boolean specimenIsHighlighted = false;
                    for (int i = 0; i < workListSpecimen.getOrderIDs().size(); i++) {
                        String id = workListSpecimen.getOrderIDs().get(i);
                        WorkListCollection workListCollection = loadDetails.getCollections().get(id);
                        // First and last flags mark the ends of a specimen's group; every row
                        // after the first is marked grouped.
                        CollectionItem collectionItem = new CollectionItem(workListCollection.getNameWithoutID(), workListCollection.getScheduledTime(), i == 0, i == workListSpecimen.getOrderIDs().size() - 1, workListCollection);
                        collectionItem.setGrouped(i != 0);
                        // The opened collection, disabled collections and any sharing the opened
                        // collection's specimen are locked.
                        if (defaultCollection == workListCollection || workListCollection.getIsDisabled() || defaultCollection.getSpecimenID().equals(workListCollection.getSpecimenID())) {
                            collectionItem.setLocked(true);
                        }

                        if (workListCollection.getIsSelected()) {
                            // Highlight turns on at the first selected collection when labels are
                            // required and stays on for the rest of that specimen's rows; orders
                            // [X unselected, Y selected] highlight only Y.
                            if (loadDetails.isLabelRequired()) {
                                specimenIsHighlighted = true;
                            }
                            collectionItem.setChecked(true);
                        } else {
                            collectionItem.setChecked(false);
                        }
                        collectionItem.setHighlighted(specimenIsHighlighted);
                        listRows.add(collectionItem);
                    }

                    // Only highlighted specimens get a count row; 2 of 3 containers scanned gives
                    // a count of 2.
                    if (specimenIsHighlighted) {
                        int numberScanned = 0;
                        for (Map.Entry<SpecimenContainer, Boolean> entry : workListSpecimen.getScannedContainers().entrySet()) {
                            if (entry.getValue().booleanValue()) {
                                numberScanned++;
                            }
                        }
                        BarcodeCountItem barcodeCountItem = new BarcodeCountItem(workListSpecimen.getScannedContainers(), numberScanned, workListSpecimen, workListSpecimen.getSpecimenContainers());
                        listRows.add(barcodeCountItem);
                    }
                }
            }

            // Order IDs no specimen covered get their own section after all types.
            if (!erroredSpecimens.isEmpty()) {
                listRows.add(new HeaderRow(getString(WorklistResourceIds.erroredCollectionsHeader), DataRequirement.None, true));
                for (int i = 0; i < erroredSpecimens.size(); i++) {
                    String id = erroredSpecimens.get(i);
                    WorkListCollection erroredCollection = loadDetails.getCollections().get(id);
                    CollectionErrorItem collectionItem = new CollectionErrorItem(erroredCollection.getNameWithoutID(), erroredCollection.getScheduledTime(), i == 0, i == erroredSpecimens.size() - 1);
                    listRows.add(collectionItem);
                }

            }
        } else {
            // Type mode: groups holding the opened or a disabled collection sort first, then by
            // type name ignoring case.
            Set<String> keySet = loadDetails.getCollectionsByType().keySet();
            ArrayList<String> list = new ArrayList<String>(keySet);

            Collections.sort(list, new Comparator<String>() {
                private String typeName(String type){
                    String typeName = "";
                    if (loadDetails.getCollectionsByType().get(type).get(0).getSpecimenTypeName() != null)
                        typeName = loadDetails.getCollectionsByType().get(type).get(0).getSpecimenTypeName();
                    return typeName;
                }

                private boolean containsCurrent(String type){
                    for(WorkListCollection collection : loadDetails.getCollectionsByType().get(type)){
                        if(defaultCollection == collection || collection.getIsDisabled()){
                            return true;
                        }
                    }

                    return false;
                }
                @Override
                public int compare(String s, String s1) {
                    if(containsCurrent(s)){
                        return -1;
                    }else if(containsCurrent(s1)){
                        return 1;
                    }

                    String typeS=typeName(s);
                    String typeS1=typeName(s1);


                    return typeS.compareToIgnoreCase(typeS1);
                }
            });

            for (String type : list) {
                String category = loadDetails.getCollectionsByType().get(type).get(0).getSpecimenTypeName();

                // A single unnamed group gets a generic collections header; unnamed groups among
                // several get the unknown-type header.
                if (loadDetails.getCollectionsByType().keySet().size() == 1 && TextUtils.isEmpty(category)) {
                    listRows.add(new HeaderRow(getString(WorklistResourceIds.collectionsHeader), DataRequirement.None, true));
                } else if (TextUtils.isEmpty(category)) {
                    listRows.add(new HeaderRow(getString(WorklistResourceIds.unknownSpecimenType), DataRequirement.None, true));
                } else {
                    listRows.add(new HeaderRow(category, DataRequirement.None, true));
                }
                for (WorkListCollection listCollection : loadDetails.getCollectionsByType().get(type)) {
                    CollectionItem collectionItem = new CollectionItem(listCollection.getNameWithoutID(), listCollection.getScheduledTime(), true, true, listCollection);
                    if (defaultCollection == listCollection || listCollection.getIsDisabled()) {
                        collectionItem.setLocked(true);
                    }

                    if (listCollection.getIsSelected()) {
                        collectionItem.setChecked(true);
                    } else {
                        collectionItem.setChecked(false);
                    }
                    listRows.add(collectionItem);
                }
            }
        }

        // The time section appears unless both of its requirement entries are Hidden.
        if (dateRequirement != DataRequirement.Hidden) {
            listRows.add(new BlankItem());
            HeaderRow row = new HeaderRow(getString(WorklistResourceIds.collectionTime), dateRequirement, false);
            if (savedDate) {
                row.setSelected(true);
            }
            listRows.add(row);
            DateRow dateRow;
            if (selectedDate != null) {
                dateRow = new DateRow(selectedDate);
            } else {
                dateRow = new DateRow();
            }

            listRows.add(dateRow);
        }

        if (hasTypeRequirement()) {
            listRows.add(new BlankItem());
            HeaderRow row = new HeaderRow(getString(WorklistResourceIds.specimenType), typeRequirement, false);
            if (selectedType != null) {
                row.setSelected(true);
            }
            listRows.add(row);

            boolean valuePresent = false;
            for (CategoryValue value : shownTypes) {
                TypeRow typeRow = new TypeRow(value.getTitle(), value);
                if (value.equals(selectedType)) {
                    typeRow.setSelected(true);
                } else {
                    typeRow.setSelected(false);
                }
                listRows.add(typeRow);
                // valuePresent tracks whether the searched value is already among the inline rows
                // so it is not listed twice.
                if (extraTypeItem != null && value.equals(extraTypeItem.getTypeValue())) {
                    valuePresent = true;
                }
            }
            if (extraTypeItem != null) {
                if (extraTypeItem.getTypeValue().equals(selectedType)) {
                    extraTypeItem.setSelected(true);
                } else {
                    extraTypeItem.setSelected(false);
                }
                if (!valuePresent) {
                    listRows.add(extraTypeItem);
                }
            }

            // A More row appears only when the full list holds more than the four values the
            // inline rows can take.
            if (usedTypeList.getList() != null && usedTypeList.getList().size() > 4) {
                MoreRow row1 = new MoreRow(MoreRow.MoreKind.Type, typeRequirement);
                listRows.add(row1);
            }
        }

        if (hasSourceRequirement()) {
            listRows.add(new BlankItem());
            HeaderRow row = new HeaderRow(getString(WorklistResourceIds.specimenSource), sourceRequirement, false);
            if (selectedSource != null) {
                row.setSelected(true);
            }
            listRows.add(row);
            boolean valuePresent = false;
            for (CategoryValue value : shownSources) {
                SourceRow sourceRow = new SourceRow(value.getTitle(), value);
                if (value.equals(selectedSource)) {
                    sourceRow.setSelected(true);
                } else {
                    sourceRow.setSelected(false);
                }
                listRows.add(sourceRow);

                if (extraSourceItem != null && value.equals(extraSourceItem.getSourceValue())) {
                    valuePresent = true;
                }
            }

            if (extraSourceItem != null) {
                if (extraSourceItem.getSourceValue().equals(selectedSource)) {
                    extraSourceItem.setSelected(true);
                } else {
                    extraSourceItem.setSelected(false);
                }
                if (!valuePresent) {
                    listRows.add(extraSourceItem);
                }
            }

            if (usedSourceList.getList() != null && usedSourceList.getList().size() > 4) {
                MoreRow row1 = new MoreRow(MoreRow.MoreKind.Src, sourceRequirement);
                listRows.add(row1);
            }
        }

        if (printerEnabled) {
            listRows.add(new BlankItem());

            // The printer header is marked required only when a printer is required.
            DataRequirement requirement = printerRequired ? DataRequirement.Required : DataRequirement.None;

            HeaderRow row = new HeaderRow(getString(WorklistResourceIds.labelPrinter), requirement, false);
            listRows.add(row);

            // The synthetic default printer row is always built but listed only when a printer is
            // optional.
            PrinterRow printerRow = new PrinterRow(defaultPrinter, true);
            if (!printerRequired)
                listRows.add(printerRow);

            boolean hasDefaultLabPrinter = hasPrinter();
            LabRecord defaultLabPrinter = null;
            if (hasDefaultLabPrinter) {
                defaultLabPrinter = getDefaultPrinter();
            }

            // With nothing selected, a stored default is selected and written to selectedPrinter;
            // otherwise the synthetic default is selected when a printer is optional.
            if (selectedPrinter == null) {
                if (hasDefaultLabPrinter) {
                    row.setSelected(true);
                    printerRow.setSelected(false);

                    PrinterRow labPrinterRow = new PrinterRow(defaultLabPrinter, false);
                    labPrinterRow.setSelected(true);

                    listRows.add(labPrinterRow);
                    selectedPrinter = defaultLabPrinter;
                } else if (printerRequired) {
                    printerRow.setSelected(false);
                } else {
                    printerRow.setSelected(true);
                    selectedPrinter = printerRow.getLabRecord();
                }
            } else {
                // Compared with equals against both defaults; a selection matching neither shows
                // no selected printer row.
                if (defaultPrinter != null && selectedPrinter.equals(defaultPrinter)) {
                    if (hasDefaultLabPrinter) {
                        PrinterRow labPrinterRow = new PrinterRow(defaultLabPrinter, false);
                        labPrinterRow.setSelected(false);
                        row.setSelected(true);
                        listRows.add(labPrinterRow);
                    }

                    printerRow.setSelected(true);
                } else if (hasDefaultLabPrinter && selectedPrinter.equals(defaultLabPrinter)) {
                    PrinterRow labPrinterRow = new PrinterRow(defaultLabPrinter, false);
                    labPrinterRow.setSelected(true);
                    printerRow.setSelected(false);
                    row.setSelected(true);

                    listRows.add(labPrinterRow);
                }
            }

            // A More row for printers is always added, leading to the printer search.
            MoreRow morePrinters = new MoreRow(MoreRow.MoreKind.Printer, requirement);
            listRows.add(morePrinters);
        }
        BlankItem blankItem = new BlankItem();
        listRows.add(blankItem);

        adapter.replaceItems(listRows);
    }

    /**
     * Sends the loaded order, collections and category lists to create the server-side orders; a
     * reply after the host activity is gone is ignored, and a request error leaves the task.
     */
    private void createMSOrders(Order order, HashMap<String, WorkListCollection> collectionMap, CategoryList specimenSource, CategoryList specimenType, HashMap<String, CategoryList> typeCategoryMap, boolean useProcSpecSource, boolean expanded) {

        CreateMSOrders$Request request = new CreateMSOrders$Request();
        request.setState(state);
        request.setMSOrder(order);
        request.setCollections((collectionMap));
        request.setSourceList(specimenSource);
        request.setTypeList(specimenType);
        request.setProcSrcLists(typeCategoryMap);
        request.setUseProcSpecSource(useProcSpecSource);
        request.setBlockPopup(expanded);

        Command<CreateMSOrders$Request, CreateMSOrders$Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.CreateMSOrders");
        command.setRequest(request);
        command.setResponseClass(CreateMSOrders$Response.class);
        ServiceRequestTracker.of(command).setRequestName("CreateMSOrderRequest");

        command.beginExecute(this, new ServiceCallback<CreateMSOrders$Request, CreateMSOrders$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<CreateMSOrders$Request, CreateMSOrders$Response> command) {
                if (specimenCollectionFragment.getHostActivity() == null) {
                    return;
                }

                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.clearOrdersAndExit();
                } else {
                    specimenCollectionFragment.onCreateOrdersResponse(command.getResponse());
                }
            }
        });
    }

    /**
     * Returns at once without a session; otherwise sends ClearMSOrders for the given collections.
     */
    private void clearMSOrders(String sessionID, HashMap<String, WorkListCollection> checkedCollections) {
        if (TextUtils.isEmpty(sessionID)) {
            return;
        }

        showProgress(getString(WorklistResourceIds.clearingOrders));
        ClearMSOrders$Request request = new ClearMSOrders$Request();
        request.setState(state);
        request.setSessionID(sessionID);
        request.setCollections((checkedCollections));

        Command<ClearMSOrders$Request, ClearMSOrders$Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.ClearMSOrders");
        command.setResponseClass(ClearMSOrders$Response.class);
        command.setRequest(request);
        ServiceRequestTracker.of(command).setRequestName("ClearMSOrderRequest");

        command.beginExecute(this, new ServiceCallback<ClearMSOrders$Request, ClearMSOrders$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment main, Command<ClearMSOrders$Request, ClearMSOrders$Response> command) {
                //Make sure to clear the session after a call to clearMSOrders
                main.loadDetails.setSessionID(null);
                // The session is cleared before clearOrdersAndExit so that call exits instead of
                // clearing again; this runs whether the request failed or not.
                main.loadDetails.setSessionNode(null);

                main.resetScanReceiver();
                main.getFragmentHost().clearCollection();
                main.clearOrdersAndExit();
                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                }
            }
        });
    }

    /**
     * Loads the task and, with includeMSORderInfo, its category lists; a reply after the host
     * activity is gone is dropped, and an error leaves the task.
     */
    private void loadSpecimenCollection(String TaskID,boolean includeMSORderInfo) {
        LoadSpecimenCollection$Request request = new LoadSpecimenCollection$Request();
        request.setLtkID(TaskID);
        request.setLoadCategories(includeMSORderInfo);
        request.setState(state);
        Command<LoadSpecimenCollection$Request, LoadSpecimenCollection$Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.LoadSpecimenCollection");
        command.setRequest(request);
        command.setResponseClass(LoadSpecimenCollection$Response.class);
        ServiceRequestTracker.of(command).setRequestName("LoadSpecimenRequest");
        command.beginExecute(SpecimenCollectionFragment.this, new ServiceCallback<LoadSpecimenCollection$Request, LoadSpecimenCollection$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<LoadSpecimenCollection$Request, LoadSpecimenCollection$Response> command) {

                if (specimenCollectionFragment.getHostActivity() == null) {
                    return;
                }

                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.clearOrdersAndExit();
                } else {
                    specimenCollectionFragment.onLoadCollectionResponse(command.getResponse());
                }
            }
        });
    }

    /**
     * Requests specimen objects for the selected order IDs and does nothing without a connection;
     * an error sets doNotClearMSOrders before leaving, so the exit skips ClearMSOrders.
     */
    private void loadSpecimenObjects(State state, String ltkID, ArrayList<String> orderIDs) {
        if (getEpicConnection() == null) {
            return;
        }
        LoadSpecimenObjects$Request request = new LoadSpecimenObjects$Request();
        request.setEptDat(state.getEptDAT());
        request.setEptId(state.getEptID());
        request.setLtkId(ltkID);
        request.setOrderIds(orderIDs.toArray(new String[orderIDs.size()]));
        //Request specimen object
        Command<LoadSpecimenObjects$Request, LoadSpecimenObjects$Response> command = new Command<>(getEpicConnection(), "Epic.Mobile.WorkList.LoadSpecimenObjects", request, LoadSpecimenObjects$Response.class);
        command.beginExecute(this, new ServiceCallback<LoadSpecimenObjects$Request, LoadSpecimenObjects$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<LoadSpecimenObjects$Request, LoadSpecimenObjects$Response> command) {

                if (specimenCollectionFragment.getHostActivity() == null) {
                    return;
                }

                if (command.hasError()) {
                    if (specimenCollectionFragment.specimenWaitDialog != null) {
                        specimenCollectionFragment.specimenWaitDialog.dismiss();
                    }
                    Log.e("error", command.getError().toString());
                    doNotClearMSOrders = true;
                    specimenCollectionFragment.clearOrdersAndExit();
                } else {
                    specimenCollectionFragment.handleLoadObjectsResponse(command.getResponse());
                }
            }
        });

    }

    /**
     * When specimens are accessioned, drops order IDs that are not loaded, discards specimens left
     * with none, fills missing specimen IDs on collections, groups specimens by type and marks all
     * containers unscanned; otherwise it waits and retries.
     */
    private void handleLoadObjectsResponse(LoadSpecimenObjects$Response response) {
        if (getHostActivity() == null) {
            return;
        }

        if (response.getAccessioned()) {
            // Accessioned specimens allow the orders to be cleared normally on exit again.
            doNotClearMSOrders = false;
            if (specimenWaitDialog != null) {
                specimenWaitDialog.dismiss();
            }

            // Removes a retry that is still scheduled.
            if (retryLoadTask != null) {
                handler.removeCallbacks(retryLoadTask);
            }
            //Throw out specimens that don't have their collections in the list of visible collections (cancelled collections)
            ArrayList<WorkListSpecimen> specimensToRemove = new ArrayList<>();

            for (WorkListSpecimen specimen : response.getSpecimens()) {
                ArrayList<String> collectionsToRemove = new ArrayList<>();
                for (String collectionID : specimen.getOrderIDs()) {
                    if (!loadDetails.getCollections().containsKey(collectionID)) {
                        collectionsToRemove.add(collectionID);
                    } else {
                        WorkListCollection collection = loadDetails.getCollections().get(collectionID);
                        if (TextUtils.isEmpty(collection.getSpecimenID())) {
                            collection.setSpecimenID(specimen.getSpecimenID());
                        }

                    }
                }

                // Remove the cancelled collections
                specimen.getOrderIDs().removeAll(collectionsToRemove);
                if (specimen.getOrderIDs().isEmpty()) {
                    specimensToRemove.add(specimen);
                }
            }

            response.getSpecimens().removeAll(specimensToRemove);

            // If every specimen was dropped, the cancelled alert ends the load and its dismissal
            // leaves without ClearMSOrders.
            if (response.getSpecimens().isEmpty()) {
                doNotClearMSOrders = true;
                TextAlert alert = new TextAlert(getContext(), WorklistResourceIds.specimenCancelledMessage, WorklistResourceIds.specimenCancelledTitle);
                generalAlertController.enqueueAlert(alert);
                return;
            }

            specimenObjectsByType = new HashMap<>();
            nonErroredCollections.clear();
            erroredSpecimens.clear();
            for (WorkListSpecimen specimen : response.getSpecimens()) {
                loadDetails.addSpecimen(specimen.getSpecimenID(), specimen);
                // A specimen's type is taken from the collection of its first remaining order.
                String specimenType = loadDetails.getCollections().get(specimen.getOrderIDs().get(0)).getSpecimenTypeID();
                for (String orderID : specimen.getOrderIDs()) {
                    // The opened collection's specimen type becomes the default type listed first.
                    if (orderID.equals(loadDetails.getCollectionId())) {
                        loadDetails.setDefaultSpecimenTypeID(specimenType);
                    }
                    nonErroredCollections.add(orderID);

                }
                // Every container starts unscanned on each load.
                for (SpecimenContainer container : specimen.getSpecimenContainers()) {
                    specimen.setContainerScanned(container, false);
                }
                if (specimenObjectsByType.containsKey(specimenType)) {
                    specimenObjectsByType.get(specimenType).add(specimen.getSpecimenID());
                } else {
                    ArrayList<String> specimenList = new ArrayList<>();
                    specimenList.add(specimen.getSpecimenID());
                    specimenObjectsByType.put(specimenType, specimenList);
                }
            }
            // Example: selected IDs [A, B, C] with specimens covering A and C puts B in
            // erroredSpecimens.
            for (String orderID : loadDetails.getSelectedIds()) {
                if (!nonErroredCollections.contains(orderID)) {
                    erroredSpecimens.add(orderID);
                }
            }

            // If the opened collection itself has no specimen, the load stops with the cancelled
            // alert.
            if (erroredSpecimens.contains(loadDetails.getCollectionId())) {
                TextAlert alert = new TextAlert(getContext(), WorklistResourceIds.specimenCancelledMessage, WorklistResourceIds.specimenCancelledTitle);
                generalAlertController.enqueueAlert(alert);
                return;
            } else {
                advanceLoadStep();
            }
        } else {
            // Specimens are not accessioned yet: wait and ask again
            doNotClearMSOrders = true;
            // The wait dialog is created once and shown again on later unaccessioned replies;
            // cancelling it leaves the task.
            if (specimenWaitDialog == null) {
                specimenWaitDialog = new ProgressDialog(getHostActivity());
                specimenWaitDialog.setTitle(getString(WorklistResourceIds.waitingForSpecimenTitle));
                specimenWaitDialog.setMessage(getString(WorklistResourceIds.waitingForSpecimenMessage));
                specimenWaitDialog.setIndeterminate(true);
                specimenWaitDialog.setCancelable(true);
                specimenWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        clearOrdersAndExit();
                    }
                });
                specimenWaitDialog.show();
            } else if (!specimenWaitDialog.isShowing()) {
                specimenWaitDialog.show();
            }
            // One RetryLoadTask is reused; each unaccessioned reply posts it again after 2000 ms,
            // so requests repeat about every two seconds plus the reply time.
            if (retryLoadTask == null) {
                retryLoadTask = new RetryLoadTask(this, state, currentTask, loadDetails);
            }
            handler.postDelayed(retryLoadTask, 2000);
        }
    }

    private String getLoginId() {
        return getEpicSettings().getLoginID();
    }

    /**
     * Sends the final save with the chosen fields, scan flags, patient scan ALT ID and printer; a
     * request error resets the save flow and a reply goes to onSaveOrdersResponse.
     */
    private void saveMSOrders(HashMap<String, WorkListCollection> collections, ArrayList<Integer> requirements, Order msorder,
                              CategoryValue specimenSource, CategoryValue specimenType,
                              String sessionID, String sessionNode, String altID, Date collectionDate, boolean isSpecimenScanRequired, PatientScanRequirement isPatientScanRequired, boolean multistep, LabRecord labRecord) {

        SaveMSOrders$Request request = new SaveMSOrders$Request();
        request.setState(state);
        request.setIsMultistep(multistep);
        // A null or No patient scan requirement sends false; any other value sends true.
        request.setPatientScanRequired(isPatientScanRequired != PatientScanRequirement.No && isPatientScanRequired != null);
        request.setSpecimenScanRequired(isSpecimenScanRequired);
        request.setInstant(collectionDate);
        request.setScanAltID(altID);
        request.setSessionID(sessionID);
        request.setSessionNode(sessionNode);
        request.setSpecimenSource(specimenSource);
        request.setSpecimenType(specimenType);
        request.setMSOrder(msorder);
        request.setCollectFields(requirements);
        request.setCollections((collections));
        // The synthetic default is recognised by identity and sent as an empty ID; any other
        // record sends its ID, so labRecord must not be null here.
        request.setLabelPrinterID((labRecord == defaultPrinter) ? "" : labRecord.getID());


        Command<SaveMSOrders$Request, SaveMSOrders$Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.SaveMSOrders");
        command.setRequest(request);
        command.setResponseClass(SaveMSOrders$Response.class);
        ServiceRequestTracker.of(command).setRequestName("SaveMSOrdersRequest");

        command.beginExecute(this, new ServiceCallback<SaveMSOrders$Request, SaveMSOrders$Response, SpecimenCollectionFragment>() {
            @Override
            public void didFinish(SpecimenCollectionFragment specimenCollectionFragment, Command<SaveMSOrders$Request, SaveMSOrders$Response> command) {

                if (command.hasError()) {
                    Log.e("error", command.getError().toString());
                    specimenCollectionFragment.handleSaveRetry(ReentryPoint.ValidateSaving);
                } else {
                    specimenCollectionFragment.onSaveOrdersResponse(command.getResponse());
                }
            }
        });
    }

    /**
     * When the load response asked for authentication the host prompts and the flow resumes in
     * onSubmit; otherwise the check passes.
     */
    private void checkReauthentication() {
        if (loadDetails.needsAuthentication()) {

            getFragmentHost().startAuthentication
                    (this, getString(WorklistResourceIds.reauthenticationReason), false, AuthenticationRequirement.RoverWorkListAuthentication);

        } else {
            advanceSaveCheck();
        }
    }

    /**
     * Starts the save checks from the beginning; patientScanSatisfied is cleared so each attempt
     * checks the patient scan afresh.
     */
    private void proceedSave() {
        patientScanSatisfied = false;
        savePhase = SavePhase.SaveCheckNone;
        advanceSaveCheck();
    }

    /**
     * Lists each recommended but empty field; any entry shows an accept or cancel alert, otherwise
     * the check passes.
     */
    private void checkRecommendedFields() {
        StringBuilder recommendedMessage = new StringBuilder();

        if (sourceRequirement == DataRequirement.Recommended && selectedSource == null) {
            recommendedMessage.append('\n');
            recommendedMessage.append(getString(WorklistResourceIds.specimenSource));
        }

        if (typeRequirement == DataRequirement.Recommended && selectedType == null) {
            recommendedMessage.append('\n');
            recommendedMessage.append(getString(WorklistResourceIds.specimenType));
        }

        if (dateRequirement == DataRequirement.Recommended && selectedDate == null) {
            recommendedMessage.append('\n');
            recommendedMessage.append(getString(WorklistResourceIds.collectionTime));
        }

        if (recommendedMessage.length() > 0) {
            String msg = getString(WorklistResourceIds.recommendedFieldsMessage) + recommendedMessage.toString();
            AcceptCancelAlert alert = new AcceptCancelAlert(getHostActivity(), msg, getString(WorklistResourceIds.recommendedFieldsTitle), AlertSeverity.Important);
            saveAlertController = new AlertManager(getHaikuActivity(), (alertResult, alertInfo, enqueuedAlerts) -> onSaveNoCheckResult(alertResult, alertInfo, enqueuedAlerts));
            saveAlertController.enqueueAlert(alert);
        } else {
            advanceSaveCheck();
        }
    }

    /**
     * Lists each required empty field, a missing required printer and, when labels are required,
     * every selected but unscanned collection; any entry blocks the save with a critical alert
     * whose dismissal ends the attempt.
     */
    private void checkRequiredFields() {
        StringBuilder requiredMessage = new StringBuilder();

        if (sourceRequirement == DataRequirement.Required && selectedSource == null) {
            requiredMessage.append('\n');
            requiredMessage.append(getString(WorklistResourceIds.specimenSource));
        }

        if (typeRequirement == DataRequirement.Required && selectedType == null) {
            requiredMessage.append('\n');
            requiredMessage.append(getString(WorklistResourceIds.specimenType));
        }

        if (dateRequirement == DataRequirement.Required && selectedDate == null) {
            requiredMessage.append('\n');
            requiredMessage.append(getString(WorklistResourceIds.collectionTime));
        }

        if (printerRequired && selectedPrinter == null) {
            requiredMessage.append('\n');
            requiredMessage.append(getString(WorklistResourceIds.labelPrinter));
        }

        if (loadDetails.isLabelRequired()) {
            ArrayList<String> missingCollections = new ArrayList<>();
            for (WorkListCollection collection : loadDetails.getCollections().values()) {
                if (collection.getIsSelected() && !collection.getIsScanned()) {
                    missingCollections.add(collection.getNameWithoutID());
                }
            }
            if (!missingCollections.isEmpty()) {
                requiredMessage.append('\n');
                requiredMessage.append(getString(WorklistResourceIds.specimensNotScanned));
                for (String name : missingCollections) {
                    requiredMessage.append('\n');
                    requiredMessage.append(name);
                }
            }
        }

        if (requiredMessage.length() > 0) {
            String msg = getString(WorklistResourceIds.requiredFieldsMessage) + requiredMessage.toString();
            TextAlert alert = new TextAlert(getHostActivity(), msg, getString(WorklistResourceIds.requiredFieldsTitle), AlertSeverity.Critical);
            saveAlertController = new AlertManager(getHaikuActivity(),
                    (alertResult, alertInfo, enqueuedAlerts) -> onSaveDeclined(alertResult, alertInfo, enqueuedAlerts));
            saveAlertController.enqueueAlert(alert);
        } else {
            advanceSaveCheck();
        }
    }

    /**
     * On a server error, stores the check the server names and shows an alert by stop type: soft
     * stops offer continue or cancel and yes or no, hard stops only acknowledge. Without an error
     * the check resets and the save moves on.
     */
    private void handlePreSaveResponse(SpecimenPreSaveCheck$Response response) {
        if (response.getError()) {
            AlertSeverity severity = AlertSeverity.fromAlertTemplateSeverity(response.getErrorInfo().getSeverity());
            serverPreSaveCheck = response.getCheck();
            TextAlert alert = new TextAlert(getHostActivity(), response.getErrorInfo().getMessage(), response.getErrorInfo().getTitle(), severity);
            BaseAlert newAlert = alert;
            switch (response.getErrorInfo().getType()) {
                case SoftStopContinueCancel:
                    AcceptCancelAlert cancel = new AcceptCancelAlert(getHostActivity(), response.getErrorInfo().getMessage(), response.getErrorInfo().getTitle(), severity);
                    newAlert = cancel;
                    break;
                case SoftStopYesNo:
                    YesNoAlert yesNo = new YesNoAlert(getHostActivity(), response.getErrorInfo().getMessage(), response.getErrorInfo().getTitle(), severity);
                    newAlert = yesNo;
                    break;
                case HardStopOk:
                    newAlert = new TextAlert(getHostActivity(), response.getErrorInfo().getMessage(), response.getErrorInfo().getTitle(), severity);
                    break;
                case HardStopGoBack:
                    OkAlert go = new OkAlert(getHostActivity(), response.getErrorInfo().getMessage(), response.getErrorInfo().getTitle(), severity);
                    newAlert = go;
                    break;
                default:
                    break;
            }

            saveAlertController = new AlertManager(getHaikuActivity(),
                    (lAlertResult, lAlertInfo, lEnqueuedAlerts) -> onPreSaveAlertResult(lAlertResult, lAlertInfo, lEnqueuedAlerts));
            saveAlertController.enqueueAlert(newAlert);
        } else {
            serverPreSaveCheck = PreSaveCheck.None;
            advanceSaveCheck();
        }
    }

    private void onScanAlertClosed(AlertResult lAlertResult, AlertModel lAlertInfo, List<AlertModel> lEnqueuedAlerts) {
        resetScanReceiver();
    }

    /**
     * Falls back to the host session's state when none was passed. After a restored finished load
     * it redraws from saved state and restarts the lock keep-alive, re-adding the task lock if the
     * sender holds none.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (state == null) {
            state = ((WorkListHost) getFragmentHost()).getSession().getState();
        }
        if (loadPhase == LoadPhase.LoadStepDone) {
            refreshList();
            updateTitle();
            showContent();
            if (lockingKeepAliveSender.hasLockingWorkflowLocks()) {
                lockingKeepAliveSender.startLockingWorkflowTimer();
            } else {
                lockingKeepAliveSender.addLtkLock(loadDetails.getOrder().getTaskID());
            }
        }
    }

    /**
     * Accepts a picked time only before tomorrow's midnight; a later one shows a toast and keeps
     * the old value. The picker may open again in every case, including cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DateTimeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Date date = (Date) DateTimeResultParser.getExtras(data).getSerializable("DATETIMEKEY");
                if (date.before(getTomorrowDate())) {
                    selectedDate = date;
                    savedDate = true;
                    refreshList();
                } else {
                    Toast.makeText(getHostActivity(), WorklistResourceIds.futureDateNotAllowed, Toast.LENGTH_LONG).show();
                }
            }
            dateTimePickerAllowed = true;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires an AuthenticatedHost parent; the parent is kept for the MAR session lookup in
     * onResume.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(getParentFragment() instanceof AuthenticatedHost)) {
            throw new IllegalStateException("Must have a parent fragment, and that fragment must implement AuthenticationHost");
        }

        parentFragment = getParentFragment();
    }

    /**
     * Reads state, task and launch scan from the saved bundle or the arguments. A restored bundle
     * brings back the full screen state only if loading had finished; otherwise loading starts
     * over from LoadStepNone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDetails = new WorkListState();

        // This fragment is the callback, so every general alert ends in notifyAlertResult.
        generalAlertController = new AlertManager(getHaikuActivity(), this);

        Bundle arguments = savedInstanceState != null ? savedInstanceState : getSecureArguments();
        if (arguments == null) {
            throw new IllegalStateException("Specimen Collection bundle can't be null");
        }

        state = (State) arguments.getSerializable("com.brivitra.clinical.worklist.speccollection.state");
        currentTask = (Task) arguments.getSerializable("com.brivitra.clinical.worklist.speccollection.task");
        initialScanResult = (ScanResult) arguments.getSerializable("com.brivitra.clinical.worklist.speccollection.scanresult");

        // Starts with no locks; a restored finished load rebuilds the sender from the saved lock
        // list.
        lockingKeepAliveSender = new LockingWorkflowKeepAliveSender(this, null);

        if (savedInstanceState != null) {
            loadPhase = (LoadPhase) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.CURRENTLOADSTEP");

            if (loadPhase == LoadPhase.LoadStepDone) {
                loadDetails = (WorkListState) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.LOADDETAILS");
                selectedSource = (CategoryValue) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SELECTEDSOURCE");
                selectedType = (CategoryValue) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SELECTEDTYPE");
                extraTypeItem = (TypeRow) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.EXTRATYPEITEMKEY");
                extraSourceItem = (SourceRow) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.EXTRASRCITEMKEY");
                selectedDate = (Date) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SELECTEDDATEKEY");

                loadPhase = (LoadPhase) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.CURRENTLOADSTEP");
                savePhase = (SavePhase) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.CURRENTPRESAVE");

                originalSearchData = (ArrayList<WorkListRow>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.ORIGINALSEARCHDATASET");

                usedSourceList = (CategoryList) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.USEDSOURCELIST");
                usedTypeList = (CategoryList) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.USEDTYPELIST");
                savedDate = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.SAVEDDATE");
                multistep = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.ISMULTISTEP");
                defaultCollection = (WorkListCollection) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.DEFAULTCOLLECTION");
                if (defaultCollection != null) {
                    defaultCollection = loadDetails.getCollections().get(defaultCollection.getOrderID());
                }
                doNotClearMSOrders = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.DONOTCLEARMSORDERS");
                serverPreSaveCheck = (PreSaveCheck) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.CURRENTSERVERCHECK");

                shownSources = (ArrayList<CategoryValue>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SHOWNSOURCES");
                shownTypes = (ArrayList<CategoryValue>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SHOWNTYPES");
                scanResult = (ScanResult) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SCANRESULT");
                titleString = savedInstanceState.getString("com.brivitra.clinical.worklist.TITLESTRING");

                printerEnabled = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.PRINTERENABLED");
                printerRequired = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.PRINTERREQUIRED");
                defaultPrinter = (LabRecord) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.DEFAULTPRINTER");
                selectedPrinter = (LabRecord) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SELECTEDPRINTER");

                specimenObjectsByType = (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.SPECIMENOBJECTS");
                erroredSpecimens = (ArrayList<String>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.ERROREDSPECIMENS");
                nonErroredCollections = (ArrayList<String>) savedInstanceState.get("com.brivitra.clinical.worklist.NONERROREDCOLLECTIONS");
                altsToFileAtEnd = (HashMap<WorkListSpecimen, AlertModel>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.ALTSTOFILEATEND");
                uncheckedAlts = (HashMap<WorkListSpecimen, AlertModel>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.ALTSTHATWEREUNCHECKED");
                ArrayList<String> loadKeys = savedInstanceState.getStringArrayList("com.brivitra.clinical.worklist.ACTIVELOCKS");
                lockingKeepAliveSender = new LockingWorkflowKeepAliveSender(this, loadKeys);

                // Only the progress is shown again for a check that was in flight; the request
                // itself is not resent.
                boolean isRunningSourceCheck = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.RUNNINGCHECKSPECIMENSOURCE", false);
                if (isRunningSourceCheck) {
                    showProgress(getString(WorklistResourceIds.checkingSpecimenSource));
                }

                singleCollectionCheck = savedInstanceState.getBoolean("com.brivitra.clinical.worklist.SINGLECOLLECTIONCHECK", false);
                validatingSpecimenScan = (SpecimenScan) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.VALIDATINGSPECIMENSCAN");
                validatingCollection = (WorkListCollection) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.VALIDATINGTRYCOLLECTION");
                // Restored objects are separate copies, so the restored collection is replaced by
                // the instance with the same order ID in loadDetails.
                if (validatingCollection != null) {
                    validatingCollection = loadDetails.getCollections().get(validatingCollection.getOrderID());
                }
                collectionsToValidate = (ArrayList<WorkListCollection>) savedInstanceState.getSerializable("com.brivitra.clinical.worklist.COLLECTIONSTOVALIDATE");
                if (collectionsToValidate != null) {
                    for (int i = 0; i < collectionsToValidate.size(); i++) {
                        collectionsToValidate.set(i, loadDetails.getCollections().get(collectionsToValidate.get(i).getOrderID()));
                    }
                }
                orderNames = savedInstanceState.getString("com.brivitra.clinical.worklist.ORDERNAMES");

                // An absent int reads as 0, which matches neither value and leaves
                // validationFollowUp null.
                int value = savedInstanceState.getInt("com.brivitra.clinical.worklist.WHATTODOONSERVERVALIDATION");
                if (value == ValidationFollowUp.CheckOffCollectionsFromScan.getValue()) {
                    validationFollowUp = ValidationFollowUp.CheckOffCollectionsFromScan;
                } else if (value == ValidationFollowUp.CheckOffCollectionFromTap.getValue()) {
                    validationFollowUp = ValidationFollowUp.CheckOffCollectionFromTap;
                }
                setTitle(titleString);

            } else {
                loadPhase = LoadPhase.LoadStepNone;
            }
        }
    }

    /**
     * Inflates the layout, wires the list adapter with listActionListener, and binds cancel to
     * leaving and accept to saving; the view is installed through setContentView and the
     * superclass supplies the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TaskLayouts.specimenCollection, container, false);
        rootView = (LinearLayout) view;

        firstButton = view.findViewById(TaskViewIds.cancelButton);
        secondButton = view.findViewById(TaskViewIds.acceptButton);

        recyclerView = view.findViewById(TaskViewIds.collectionList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        adapter = new WorkListAdapter(listRows, getHostActivity(),this,getHaikuApplication().getDateFormatter(),listActionListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearOrdersAndExit();
            }

        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveRequested();
            }
        });
        setContentView(view);
        updateTitle();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stops the keep-alive timer handed in through setKeepAliveTimer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keepAliveTimer != null) {
            keepAliveTimer.stop();
        }
    }

    /**
     * Drops view references so they are not held after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        firstButton = null;
        secondButton = null;
    }

    /**
     * Shows the lock timeout alert only while attached; its dismissal leaves the task through
     * notifyAlertResult.
     */
    @Override
    public void onLockTimeOut() {
        if (getHostActivity() != null) {
            TextAlert alert = new TextAlert(getHostActivity(), WorklistResourceIds.lockTimeoutMessage, WorklistResourceIds.lockTimeoutTitle);
            generalAlertController.enqueueAlert(alert);
        }
    }

    /**
     * Deep links are blocked while this screen is open, with a toast; other navigation goes to the
     * superclass.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent navigationEvent) {
        switch (navigationEvent.getEntry().getKind()) {
            case DeepLink: {
                navigationEvent.cancel(getHostActivity());

                Toast.makeText(getHostActivity().getBaseContext(), WorklistResourceIds.navigationBlocked, Toast.LENGTH_LONG).show();
                return true;
            }
            default:
                return super.onNavigationChangeRequested(navigationEvent);
        }
    }

    /**
     * Stops scanning and cancels any unfinished load or save along with their dialogs; a later
     * onResume restarts an unfinished load from the start.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
        BarcodeReader.stopReceivingBarcodes();
        cancelPendingLoad();
        cancelPendingSave();

        if (authAlertController != null) {
            authAlertController.dismissAll();
        }

        if (fileAltDialog != null) {
            fileAltDialog.dismiss();
        }

        if(dateTimeDialog != null){
            dateTimeDialog.dismiss();
        }

        if (presaveProgressDialog != null) {
            presaveProgressDialog.dismiss();
        }
    }

    /**
     * If authentication interrupted a multistep save or an unfinished load, leaves the task.
     * Otherwise locks side navigation, resumes scanning, rebinds the MAR session and matcher, and
     * continues loading when no alert is pending.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (resumeNeeded) {
            clearOrdersAndExit();
            resumeNeeded = false;
            return;
        }

        dateTimePickerAllowed = true;
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(true);

        // A controller with queued alerts resumes barcodes itself; otherwise scanning starts only
        // after loading and with no progress showing.
        if (getActiveAlertController() != null) {
            getActiveAlertController().resumeBarcodes();
        } else if (loadPhase == LoadPhase.LoadStepDone && !isProgressShowing()) {
            BarcodeReader.startReceivingBarcodes(scanHost);
        }

        // The host's MAR session is shared when present; otherwise a new one is built from the
        // session state.
        if (parentFragment instanceof WorkListHost && ((WorkListHost) parentFragment).getMarSession() != null) {
            marSession = ((WorkListHost) parentFragment).getMarSession();
        } else {
            marSession = new MARSession(getEpicContext());
            marSession.getMarState().setAdmitDeptID(state.getAdmitDeptID());
            marSession.getMarState().setProfileID(state.getProfileID());
            marSession.getMarState().setEptID(state.getEptID());
        }

        barcodeScanner = new BarcodeMatcher(this, BarcodeScanContext.MultiStepCollection, marSession, this);

        invalidateTitles();

        // Starts or restarts the load; SaveCheckDone means a save is in flight, so loading is not
        // restarted.
        if (getActiveAlertController() == null && loadPhase != LoadPhase.LoadStepDone && savePhase != SavePhase.SaveCheckDone) {

            advanceLoadStep();
        }
    }

    /**
     * Writes every field onCreate restores; on restore the load phase decides whether the rest is
     * used.
     */
    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        outState.putBoolean("com.brivitra.clinical.worklist.SAVEDDATE", savedDate);

        outState.putSerializable("com.brivitra.clinical.worklist.LOADDETAILS", loadDetails);


        outState.putSerializable("com.brivitra.clinical.worklist.SELECTEDSOURCE", selectedSource);
        outState.putSerializable("com.brivitra.clinical.worklist.SELECTEDTYPE", selectedType);
        outState.putSerializable("com.brivitra.clinical.worklist.EXTRATYPEITEMKEY", extraTypeItem);
        outState.putSerializable("com.brivitra.clinical.worklist.EXTRASRCITEMKEY", extraSourceItem);

        outState.putSerializable("com.brivitra.clinical.worklist.SELECTEDDATEKEY", selectedDate);

        outState.putSerializable("com.brivitra.clinical.worklist.CURRENTLOADSTEP", loadPhase);
        outState.putSerializable("com.brivitra.clinical.worklist.CURRENTPRESAVE", savePhase);

        outState.putSerializable("com.brivitra.clinical.worklist.ORIGINALSEARCHDATASET", originalSearchData);

        outState.putSerializable("com.brivitra.clinical.worklist.USEDSOURCELIST", usedSourceList);
        outState.putSerializable("com.brivitra.clinical.worklist.USEDTYPELIST", usedTypeList);
        outState.putBoolean("com.brivitra.clinical.worklist.ISMULTISTEP", multistep);
        outState.putSerializable("com.brivitra.clinical.worklist.DEFAULTCOLLECTION", defaultCollection);
        outState.putBoolean("com.brivitra.clinical.worklist.DONOTCLEARMSORDERS", doNotClearMSOrders);
        outState.putSerializable("com.brivitra.clinical.worklist.CURRENTSERVERCHECK", serverPreSaveCheck);
        outState.putSerializable("com.brivitra.clinical.worklist.SHOWNSOURCES", shownSources);
        outState.putSerializable("com.brivitra.clinical.worklist.SHOWNTYPES", shownTypes);
        outState.putBoolean("com.brivitra.clinical.worklist.PRINTERENABLED", printerEnabled);
        outState.putBoolean("com.brivitra.clinical.worklist.PRINTERREQUIRED", printerRequired);
        outState.putSerializable("com.brivitra.clinical.worklist.DEFAULTPRINTER", defaultPrinter);
        outState.putSerializable("com.brivitra.clinical.worklist.SELECTEDPRINTER", selectedPrinter);
        outState.putSerializable("com.brivitra.clinical.worklist.speccollection.state", state);
        outState.putSerializable("com.brivitra.clinical.worklist.speccollection.task", currentTask);
        outState.putStringArrayList("com.brivitra.clinical.worklist.ACTIVELOCKS", lockingKeepAliveSender.getActiveLocks());
        outState.putSerializable("com.brivitra.clinical.worklist.SCANRESULT", scanResult);
        outState.putString("com.brivitra.clinical.worklist.TITLESTRING", titleString);
        outState.putSerializable("com.brivitra.clinical.worklist.SPECIMENOBJECTS", specimenObjectsByType);
        outState.putSerializable("com.brivitra.clinical.worklist.ERROREDSPECIMENS", erroredSpecimens);
        outState.putSerializable("com.brivitra.clinical.worklist.NONERROREDCOLLECTIONS", nonErroredCollections);
        outState.putSerializable("com.brivitra.clinical.worklist.ALTSTOFILEATEND", altsToFileAtEnd);
        outState.putSerializable("com.brivitra.clinical.worklist.ALTSTHATWEREUNCHECKED", uncheckedAlts);
        outState.putBoolean("com.brivitra.clinical.worklist.RUNNINGCHECKSPECIMENSOURCE", isRunningSourceCheck());
        outState.putBoolean("com.brivitra.clinical.worklist.SINGLECOLLECTIONCHECK", singleCollectionCheck);

        // Written only when set, so a missing value restores as null.
        if (validationFollowUp != null) {
            outState.putInt("com.brivitra.clinical.worklist.WHATTODOONSERVERVALIDATION", validationFollowUp.getValue());
        }

        outState.putSerializable("com.brivitra.clinical.worklist.VALIDATINGSPECIMENSCAN", validatingSpecimenScan);
        outState.putSerializable("com.brivitra.clinical.worklist.VALIDATINGTRYCOLLECTION", validatingCollection);
        outState.putSerializable("com.brivitra.clinical.worklist.COLLECTIONSTOVALIDATE", collectionsToValidate);
        outState.putString("com.brivitra.clinical.worklist.ORDERNAMES", orderNames);
    }

    /**
     * Ends the save; after a multistep save or an unfinished load the task is left on the next
     * resume.
     */
    @Override
    public void onCancelled() {
        savePhase = SavePhase.SaveCheckNone;
        if (multistep || loadPhase != LoadPhase.LoadStepDone) {
            resumeNeeded = true;
        }
    }

    /**
     * Going back from the reauthentication resets the save the same way; success re-enters through onSubmit.
     */
    @Override
    public void onBackRequested() {
        savePhase = SavePhase.SaveCheckNone;
        if (multistep || loadPhase != LoadPhase.LoadStepDone) {
            resumeNeeded = true;
        }
    }

    /**
     * Resumes from the reauthentication phase, so the next step is filing any remaining override
     * ALTs.
     */
    @Override
    public void onSubmit(AuthenticatedUserId credentials, AuthenticationUserDetails userDetails, ArrayList<String> problems) {
        showSavingProgress(getString(WorklistResourceIds.saving));
        savePhase = SavePhase.SaveCheckReauthentication;
        advanceSaveCheck();
    }

    /**
     * Moves the button only when it sits in this screen's container; attachBarcodeView moves it
     * back.
     */
    @Override
    public void onResult(BaseAlert alert) {
        // Move the docked barcode button into the alert that is being shown
        CameraScanButtonFragment barcodeFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (barcodeFragment != null) {
            View barcodeView = barcodeFragment.getView();
            if (barcodeView != null) {
                FrameLayout parent = (FrameLayout) barcodeView.getParent();
                if (parent != null) {
                    int containerId = TaskViewIds.barcodeContainer;
                    if (parent.getId() == containerId) {
                        parent.removeView(barcodeView);
                        ((FrameLayout) alert.getContentView().findViewById(containerId)).addView(barcodeView);
                        barcodeFragment.setButtonType(ButtonType.Alert);
                    }
                }
            }
        }
    }

    /**
     * Callbacks the list rows raise through WorkListAdapter; listActionListener implements them.
     */
    public interface ListActionListener {
        void onDateTimeClicked();

        void onCollectionChecked(boolean value, CollectionItem item, WorkListCollection collection);

        void onExpandBarcodesClicked(WorkListSpecimen specimen);

        void onSpecimenNotScannedClicked(WorkListSpecimen specimen);

        void onTypeChosen(CategoryValue categoryValue);

        void onSourceChosen(CategoryValue categoryValue);

        void onPrinterRowClicked(PrinterRow row);

        void onNowClicked();
    }

    /**
     * The timer is handed in by the keep-alive machinery and stopped in onDestroy.
     */
    @Override
    public KeepAliveTimer getKeepAliveTimer() {
        return keepAliveTimer;
    }

    @Override
    public void setKeepAliveTimer(KeepAliveTimer timer) {
        this.keepAliveTimer = timer;
    }

}
