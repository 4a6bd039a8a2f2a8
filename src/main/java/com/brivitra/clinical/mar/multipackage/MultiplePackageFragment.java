/*
 * Guides the user through scanning each package of a multi-package medication dose, then tells the
 * host whether administration should continue. Barcodes arrive through the scan host and go to the
 * barcode matcher. The matching order's package info is added to the current admin, and the
 * validator then decides whether to finish, show a multiple-scans alert or keep scanning. A bar
 * indicator animates the scan count against the required count. The fields scanPending,
 * barcodeMatchPending and additionalInfoApplied carry unfinished work across pause and resume, and
 * onResume restarts whichever step was left open.
 */
package com.brivitra.clinical.mar.multipackage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.activities.CommandHost;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SectionHeaderView;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MultiplePackageValidationResult;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.EnumSet;
import java.util.List;

public class MultiplePackageFragment extends BaseFragment<Object, MultiPackageHost> implements BackPressHandler {

    public static final String TAG = MultiplePackageFragment.class.getName();

    /**
     * Argument keys. KEY_SCAN_COUNT is also written to saved instance state, so a recreated
     * fragment keeps its current count instead of the count it was launched with.
     */
    private final static String
        KEY_ORDER_ID = "multiplePackageFragment.orderId",
        KEY_ADDITIONAL_INFO = "multiplePackageFragment.additionalInfo",
        KEY_SHOW_CANCEL_BUTTON = "multiplePackageFragment.showCancelButton",
        KEY_SCAN_COUNT = "multiplePackageFragment.scanCount",
        KEY_REQUIRED_SCAN_COUNT = "multiplePackageFragment.requiredScanCount",
        KEY_ACTION = "multiplePackageFragment.action";


    /**
     * Alert manager for barcode match errors, kept so clearDialogs can dismiss it on pause or when
     * a new barcode arrives.
     */
    private AlertManager alertDialog;
    /**
     * Validator from the latest startValidation call. It is replaced on every call, and
     * clearDialogs dismisses its alert.
     */
    private MultiplePackageValidator validator;

    private MedHeaderView medHeader;
    private TextView scanCountText;
    private TextView requiredScanCountText;
    private ImageView startIndicator;
    private ImageView endIndicator;
    private Button cancelButton;

    private View animationView;
    private View overlayView;
    private FrameLayout container;

    /**
     * One-shot listener from the most recent updateScanProgress call, kept so onPause can detach
     * it if layout never fired.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    private int lastScanCount = -1; // scan count last shown by the progress indicator, -1 before the first update

    //state
    private AdditionalInfo additionalInfo;

    private boolean showCancelButton;
    /**
     * Fragment copy of the scan count. It is written back from the admin after each barcode
     * validation and saved across recreation.
     */
    private int scanCount;
    private int requiredScanCount;
    /**
     * Results the validator lets through without an alert. The default is UnderScan, so a partial
     * scan does not prompt mid-flow.
     */
    private EnumSet<MultiplePackageValidationResult> validationResults;
    private boolean additionalInfoApplied;
    /**
     * True from startValidation until its callback finishes. If the fragment pauses while a
     * validation alert is up, onResume runs the validation again so the alert reappears.
     */
    private boolean scanPending;
    private Action action;
    /**
     * True while a received barcode is being matched. Together with pendingBarcode, it lets
     * onResume repeat a match that onPause cut off by cancelling commands.
     */
    private boolean barcodeMatchPending;
    private String pendingBarcode;

    /**
     * Shared with the barcode matcher, so onPause can cancel any match request in flight.
     */
    private final CommandHost commandHost = new CommandHost();
    private BarcodeMatcher barcodeMatcher;


    /**
     * Only the admin's order ID is stored; getAdmin looks the admin up again from the session.
     * showCancelButton is unboxed by putBoolean, so it must be non-null.
     */
    public static Bundle createArguments(final Admin admin, final AdditionalInfo info, final Boolean showCancelButton, final int scanCount, final int requiredScanCount, final Action action) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORDER_ID, admin.getOrderID());
        bundle.putSerializable(KEY_ADDITIONAL_INFO, info);
        bundle.putBoolean(KEY_SHOW_CANCEL_BUTTON, showCancelButton);
        bundle.putInt(KEY_SCAN_COUNT, scanCount);
        bundle.putInt(KEY_REQUIRED_SCAN_COUNT, requiredScanCount);
        bundle.putSerializable(KEY_ACTION, action);
        return bundle;
    }

    /**
     * Registered with the barcode reader while scanning is on, and unregistered by
     * stopBarcodeScanning.
     */
    private ScanHost barcodeReceiver = new ScanHost() {
        @Override
        public Fragment getHostFragment() {
            return MultiplePackageFragment.this;
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Alert;
        }

        @Override
        public void barcodeReceived(final String barcode) {
            // Blank barcodes are ignored. Otherwise the reader stops before matching so a second
            // barcode cannot start a parallel match, and leftover dialogs are cleared.
            if(!TextHelper.isEmptyOrBlank(barcode, false)) {
                stopBarcodeScanning();
                clearDialogs();
                startBarcodeMatch(barcode);
            }
        }
    };

    private boolean barcodeReceiving;

    /**
     * The barcode is recorded before matching so onResume can replay it. Results come back through
     * the matcher callbacks set up in onActivityCreated.
     */
    private void startBarcodeMatch(String barcode) {
        barcodeMatchPending = true;
        pendingBarcode = barcode;
        barcodeMatcher.scanBarcode(barcode , BarcodeMatchingType.ALL);
    }

    private void finishWithResult(boolean shouldContinue) {
        // The reader stops before the result is reported, so no barcode reaches this fragment
        // after it hands control back. The host hears whether to go on (the action change's
        // checks go on on true, as its onDialogDismissed reads the flag).
        stopBarcodeScanning();
        getFragmentHost().onDialogDismissed(shouldContinue);
    }

    /**
     * Shows a match error with scanning off. Answering the alert turns scanning back on and drops
     * the pending match, so onResume won't replay the failed barcode.
     */
    private void showAlert(String title, String message) {
        stopBarcodeScanning();
        alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel responseAlert, List<AlertModel> requestAlerts) {
                resumeBarcodeScanning();
                barcodeMatchPending = false;
            }
        });
        alertDialog.enqueueAlert(new TextAlert(getHostActivity(), message, title));
    }

    private void resumeBarcodeScanning() {
        // The barcodeReceiving flag keeps the receiver from being registered twice, since several
        // callbacks call this. Nothing happens while detached from an activity.
        if (!barcodeReceiving && getHostActivity() != null) {
            barcodeReceiving = true;
            BarcodeReader.startReceivingBarcodes(barcodeReceiver);
        }
    }

    private void stopBarcodeScanning() {
        BarcodeReader.stopReceivingBarcodes();
        barcodeReceiving = false;
    }

    /**
     * Sets the count texts and animates the bar from prevScans to scans out of maxScans. For
     * example, prevScans 1, scans 2 and maxScans 4 scale the bar vertically from 0.25 to 0.5.
     */
    private void updateScanProgress(final int prevScans, final int scans, final int maxScans) {
        if (getHostActivity() == null) {
            return;
        }

        // will re-call the method once laid out in order to give startIndicator a height, which is needed to calculate the animation
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener redraws only while the count still differs from the last drawn one,
                // and it removes itself after a single layout pass.
                if (scans != lastScanCount) updateScanProgress(prevScans, scans, maxScans);
                startIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        startIndicator.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        scanCountText.setText(String.valueOf(scans));
        requiredScanCountText.setText(String.valueOf(maxScans));

        // The first call always animates, even at zero height. Later calls skip when the indicator
        // has no height yet, leaving the listener to retry, or when the count is unchanged. That
        // makes repeated updates from validation callbacks no-ops.
        if(lastScanCount == -1) {
            lastScanCount = scans; // first update: record the current count
        } else if (startIndicator.getHeight() == 0 || scans == lastScanCount) {
            return;
        }

        // Past the required count, the end indicator is shown in place of the bar container.
        if (scans > maxScans) {
            endIndicator.setVisibility(View.VISIBLE);
            container.setVisibility(View.INVISIBLE);
        } else {
            endIndicator.setVisibility(View.INVISIBLE);
            container.setVisibility(View.VISIBLE);
        }

        // create animation
        float startX = 1.0F;
        // Y scale is the fraction of required scans done; X stays at full width.
        float startY= prevScans *  1.0F / maxScans;

        float endX = 1.0F;
        float endY = scans *  1.0F / maxScans;

        // The pivot is (0, indicator height) in absolute pixels, so the bar grows up from its
        // bottom edge. Fill-after keeps the final height once the 100 ms animation ends.
        ScaleAnimation animation = new ScaleAnimation(startX, endX, startY, endY, 0f, startIndicator.getHeight());
        animation.setFillAfter(true);
        animation.setDuration(100L);
        animationView.startAnimation(animation);
        lastScanCount = scans;
    }

    /**
     * Stores the inputs on the fragment so onResume can rerun the same validation, and creates a
     * fresh validator each time. The callback decides what happens when the validator finishes or
     * its alert is answered.
     */
    private void startValidation(final AdditionalInfo info, final int scanCount, final int maxScans, EnumSet<MultiplePackageValidationResult> skipResults, final MultiplePackageCallback callback) {
        additionalInfo = info;
        additionalInfoApplied = true;
        this.scanCount = scanCount;
        requiredScanCount = maxScans;
        validationResults = skipResults;

        // Set before the call because a result that needs no alert calls back immediately and
        // clears the flag again.
        scanPending = true;
        validator = new MultiplePackageValidator(getHostActivity(), getEpicConnection(), getSession());
        validator.startValidation(info, scanCount, maxScans, getAdmin(), getSession().getSystemSettings().getWrongDoseReasons(), skipResults, callback);
    }

    /**
     * Returns the scanned order whose ID equals the current admin's order ID. Otherwise it returns
     * null and appends a title and message for the error alert. OrdersNone uses the scan result's
     * own error message; any non-order result type gets the not-an-order message.
     */
    private OrderScanData findMatchingOrder(ScanResult scanResult, StringBuilder title, StringBuilder message) {
        if (scanResult == null) {
            return null;
        }

        ScanResultType scanResultType = scanResult.getResultType();
        if (scanResultType == ScanResultType.OrdersMultiple
                    || scanResultType == ScanResultType.OrdersValid
                    || scanResultType == ScanResultType.OrdersMultipleAmbiguous
                    || scanResultType == ScanResultType.OrdersValidAmbiguous) {
            String mrn = getAdmin() == null ? "" : getAdmin().getOrderID();

            for (OrderScanData order : scanResult.getOrders()) {
                String orderId = order.getOrderID();
                if (orderId != null && orderId.equals(mrn)) {
                    return order;
                }
            }

            // Order results were found, but none belongs to this admin.
            title.append(getString(MarStrings.scan_error_title));
            message.append(getString(MarStrings.scan_wrong_order_message));
            return null;
        } else {
            if (scanResultType == ScanResultType.OrdersNone) {
                title.append(getString(MarStrings.scan_error_title));
                message.append(scanResult.getErrorMessage());
            } else {
                title.append(getString(MarStrings.scan_error_title));
                message.append(getString(MarStrings.scan_not_order_message));
            }
            return null;
        }
    }

    /**
     * Prefers the session's unvalidated admin that is not yet in the cart. Otherwise it uses the
     * cart entry for the order ID argument, so it may return null. It throws IllegalStateException
     * if that argument is missing.
     */
    private Admin getAdmin() {
        Admin admin = getSession().getUnvalidatedAdminNotInCart();

        if (admin == null) {
            String orderId = getArguments().getString(KEY_ORDER_ID);
            if (orderId == null) {
                throw new IllegalStateException("Fragment needs order ID argument");
            }
            admin = getSession().getCart().getAdmins().get(orderId);
        }

        return admin;
    }

    public void cancelScanning() {
        // Leaves without continuing and without running any validation.
        finishWithResult(false);
    }

    /**
     * Done path. Validation runs with null info, so validateScans can only give UnderScan,
     * OverScan or NoError, and OverScan plus the package-type results are bypassed.
     */
    public void finishScanning() {
        Admin admin = getAdmin();

        EnumSet<MultiplePackageValidationResult> cancelResults = MultiplePackageValidationResult.setOfResults(MultiplePackageValidationResult.OverScan, MultiplePackageValidationResult.DispenseMismatch, MultiplePackageValidationResult.OriginalIsSinglePackage, MultiplePackageValidationResult.ScannedSinglePackage);
        MultiplePackageValidationResult packageValidationResult = MultiplePackageValidator.validate(null, admin.scanCount(), admin.requiredScanCount(), admin, action, getSession().getPatientSettings());

        // UnderScan is also bypassed unless validate reports it. That requires a given action not
        // excluded by patient override settings, plus at least one scan or a medication that
        // requires scanning. Only then does an under-scan alert appear.
        if (packageValidationResult != MultiplePackageValidationResult.UnderScan) {
            cancelResults.add(MultiplePackageValidationResult.UnderScan);
        }

        startValidation(null, admin.scanCount(), admin.requiredScanCount(), cancelResults, new MultiplePackageCallback() {
            @Override
            public void onResumeScanning() {
                resumeBarcodeScanning();
            }

            @Override
            public void onStopScanning() {
                stopBarcodeScanning();
            }

            @Override
            public void onValidationComplete(boolean shouldContinue) {
                // When the alert is not overridden, the fragment stays open for more scans.
                if (shouldContinue) {
                    finishWithResult(true);
                }
                scanPending = false;
            }
        });
    }

    //region Back press handling
    @Override
    public boolean onBackPressed() {
        // Back acts as cancel when cancelling is allowed, and as Done otherwise. It is always
        // reported as handled.
        if (showCancelButton) {
            cancelScanning();
        } else {
            finishScanning();
        }

        return true; //handled
    }
    //endregion

    //region Helpers
    public MARSession getSession() {
        // The cast throws if the host activity is not the patient activity type.
        return (MARSession) ((RoverPatientActivity) getHostActivity()).getSession(RoverSessionType.MAR);
    }
    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created once the activity exists, because it needs the session and connection. Aborted
        // matches show an alert; finished ones go to handleBarcodeResult.
        barcodeMatcher = new BarcodeMatcher(new BarcodeMatchingCaller() {
            @Override
            public void barcodeMatchAbortedWithTitle(String title, String message) {
                showAlert(title, message);
            }

            @Override
            public void barcodeMatched(BarcodeScanningDelegateReturnCode code, ScanResultType scanResultType, ScanResult scanResult) {
                handleBarcodeResult(code, scanResultType, scanResult);
            }

            @Override
            public HaikuActivity getCallerActivity() {
                return (HaikuActivity) getHostActivity();
            }

            @Override
            public Connection getCallingConnection() {
                return getEpicConnection();
            }
        }, BarcodeScanContext.MAR, getSession(), commandHost);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings come from the launch arguments. scanCount prefers saved state so recreation
        // keeps progress.
        additionalInfo = (AdditionalInfo) getArguments().getSerializable(KEY_ADDITIONAL_INFO);
        showCancelButton = getArguments().getBoolean(KEY_SHOW_CANCEL_BUTTON);
        requiredScanCount = getArguments().getInt(KEY_REQUIRED_SCAN_COUNT);
        action = (Action) getArguments().getSerializable(KEY_ACTION);

        scanCount = (savedInstanceState != null ? savedInstanceState : getArguments()).getInt(KEY_SCAN_COUNT);

        scanPending = false;
        validationResults = MultiplePackageValidationResult.setOfResults(MultiplePackageValidationResult.UnderScan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        additionalInfoApplied = false; //keeps additionalInfo from being validated again each time the screen resumes

        // Inflate the layout for this fragment
        View view = inflater.inflate(MarLayouts.fragment_multiple_package, parent, false);

        ((TextView)view.findViewById(MarIds.title_text)).setText(MarStrings.multiple_package_title);

        medHeader = view.findViewById(MarIds.med_header);
        SectionHeaderView sectionHeaderView = view.findViewById(MarIds.section_header);

        sectionHeaderView.setLeftDrawable(AdminIconIds.section_icon);

        scanCountText = view.findViewById(MarIds.scan_count_text);
        requiredScanCountText = view.findViewById(MarIds.required_scan_count_text);
        startIndicator = view.findViewById(MarIds.start_indicator);
        endIndicator = view.findViewById(MarIds.end_indicator);
        animationView = view.findViewById(MarIds.animation_view);
        overlayView = view.findViewById(MarIds.overlay_view);

        container = view.findViewById(MarIds.indicator_container);

        // One-shot: after the first layout, the animation and overlay views are sized to
        // startIndicator, which has no size before layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animationView.setLayoutParams(new FrameLayout.LayoutParams(startIndicator.getWidth(), startIndicator.getHeight()));
                overlayView.setLayoutParams(new FrameLayout.LayoutParams(startIndicator.getWidth(), startIndicator.getHeight()));
            }
        });

        Button button = view.findViewById(MarIds.done_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScanning();
            }
        });

        cancelButton = view.findViewById(MarIds.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelScanning();
            }
        });

        return view;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent ev) {
        // Blocks deep-link navigation with a toast; other targets get default handling.
        switch (ev.getEntry().getKind()) {
            case DeepLink:
                ev.cancel(getHaikuActivity());
                Toast.makeText(getHaikuActivity(), MarStrings.navigation_blocked_message,   Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onNavigationChangeRequested(ev);
        }
    }

    @Override
    public void onPause() {
        // Re-enables the side navigation that onResume disabled, then tears down dialogs,
        // listeners, matcher commands and the reader. Pending flags stay set so onResume can
        // restart the work.
        super.onPause();
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);
        clearDialogs();

        if(layoutListener != null) {
            startIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        commandHost.cancelCommands();
        stopBarcodeScanning();
    }

    private void clearDialogs() {
        if (alertDialog != null) {
            alertDialog.dismissAll();
        }
        if (validator != null) {
            validator.dismissAlert();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(MarIds.options_menu_item);
        // Disables the options menu item while this screen is shown.
        com.brivitra.clinical.components.MenuItemWrapper.wrap(item).setItemEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Admin admin = getAdmin();
        // With no admin, resume does nothing and scanning stays off.
        if (admin == null) {
            return;
        }

        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        resumeBarcodeScanning();
        updateScanProgress(admin.scanCount(), scanCount, requiredScanCount);

        if (admin.getMedication() != null && !TextUtils.isEmpty(admin.getMedication().getName())) {
            medHeader.setHeader(admin.getMedication().getName(), admin.getDose().toString());
        }

        // additionalInfoApplied makes this run once per view, even across several resumes.
        if (additionalInfo != null && !additionalInfoApplied) {
            // alerts can be pending on resumption if additionalInfo was passed in. That means a multiple package was just scanned and we should show the appropriate dialog.
            startValidation(additionalInfo, scanCount, requiredScanCount, validationResults, new MultiplePackageCallback() {
                @Override
                public void onResumeScanning() {
                    resumeBarcodeScanning();
                }

                @Override
                public void onStopScanning() {
                    stopBarcodeScanning();
                }

                @Override
                public void onValidationComplete(boolean shouldContinue) {
                    if (shouldContinue) {
                        updateScanProgress(admin.scanCount() - 1, admin.scanCount(), admin.requiredScanCount()); // -1 since will already have been updated when the order was added
                    } else {
                        updateScanProgress(admin.scanCount(), admin.scanCount(), admin.requiredScanCount());
                    }
                    scanPending = false;
                }
            });
        } else if (scanPending) {
            // a validation was still pending; show its dialog again
            startValidation(additionalInfo, scanCount, requiredScanCount, validationResults, new MultiplePackageCallback() {
                @Override
                public void onResumeScanning() {
                    resumeBarcodeScanning();
                }

                @Override
                public void onStopScanning() {
                    stopBarcodeScanning();
                }

                @Override
                public void onValidationComplete(boolean shouldContinue) {
                    scanPending = false;
                    updateScanProgress(admin.scanCount(), admin.scanCount(), admin.requiredScanCount());
                    // Only the Done path bypasses OverScan; when its alert is overridden, finish as it would.
                    if (shouldContinue && validationResults.contains(MultiplePackageValidationResult.OverScan)) {
                        finishWithResult(true);
                    }
                }
            });
        } else if (barcodeMatchPending) { // a barcode match was interrupted; run it again
            // Replays the match that onPause cancelled.
            startBarcodeMatch(pendingBarcode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the scan count is saved; everything else comes back from the arguments.
        outState.putInt(KEY_SCAN_COUNT, scanCount);
    }

    @Override
    public void onStart() {
        super.onStart();

        if ( ! showCancelButton) {
            // Hidden but still takes up layout space.
            cancelButton.setVisibility(View.INVISIBLE);
        }

        Admin admin = getAdmin();

        if (admin != null) {
            // Resets the bar to empty. On the very first call this sets lastScanCount to 0.
            updateScanProgress(0, 0, admin.requiredScanCount());
        }
    }

    /**
     * Handles a finished match: finds this admin's order, adds its package info to the admin, then
     * either finishes or runs validation.
     */
    private void handleBarcodeResult(BarcodeScanningDelegateReturnCode code, ScanResultType scanResultType, ScanResult scanResult) {
        final Admin admin = getAdmin();
        if (admin == null) {
            return;
        }

        StringBuilder title = new StringBuilder();
        StringBuilder message = new StringBuilder();

        OrderScanData orderData = findMatchingOrder(scanResult, title, message);

        if (orderData != null) {
            // The order was found, so the match is done and won't be replayed.
            barcodeMatchPending = false;
            final AdditionalInfo info = orderData.getAdditionalInfo();
            // From here on, admin.scanCount() is treated as already including this scan, as the
            // scanCount() - 1 start values in the progress updates below show.
            admin.addAdminAdditionalInfo(info);
            int scanCount = admin.requiredScanCount();

            // On the first scan, the required count comes from the scanned package, or 1 without
            // info. Example: for a 3-package dose, info 3 gives scanCount 3, and
            // validateScans(info, 1, 3) returns UnderScan, so there is no early finish. UnderScan
            // is then bypassed, and the callback draws 0 to 1 of 3.
            if (admin.scanCount() == 1) {
                scanCount = info == null ? 1 : info.getScansRequired();
            }

            if (MultiplePackageValidator.validateScans(info, admin.scanCount(), scanCount) == MultiplePackageValidationResult.NoError) {
                // Finished when the dispense-check barcode is Other or the required count is
                // reached.
                if (admin.isDispenseCheckBarcodeScanned() == AdminScannedBarcode.Other || admin.scanCount() == scanCount) {
                    // success
                    resumeBarcodeScanning();
                    finishWithResult(true);
                    return;
                } else {
                    // The same update from the validation callback later becomes a no-op, because
                    // lastScanCount already matches.
                    updateScanProgress(admin.scanCount() - 1, admin.scanCount(), scanCount); // increment scan count for user
                }
            }

            // Reached unless the admin has finished. UnderScan passes through; any other problem
            // raises the multiple-scans alert.
            startValidation(info, admin.scanCount(), scanCount, MultiplePackageValidationResult.setOfResults(MultiplePackageValidationResult.UnderScan), new MultiplePackageCallback() {
                @Override
                public void onResumeScanning() {
                    resumeBarcodeScanning();
                }

                @Override
                public void onStopScanning() {
                    stopBarcodeScanning();
                }

                @Override
                public void onValidationComplete(boolean continueScans) {
                    if (continueScans) {
                        updateScanProgress(admin.scanCount() - 1, admin.scanCount(), admin.requiredScanCount());
                    } else {
                        updateScanProgress(admin.scanCount(), admin.scanCount(), admin.requiredScanCount());
                    }
                    // Keeps the fragment's count in step with the admin for saved state and later
                    // validations.
                    MultiplePackageFragment.this.scanCount = admin.scanCount();
                    onResumeScanning();
                    scanPending = false;
                }
            });
        } else {
            // No usable order. barcodeMatchPending stays true until the alert is answered.
            showAlert(title.toString(), message.toString());
        }
    }
    //endregion
}
