/*
 * Hosts the blood-product administration flow inside a medication-administration screen, running a
 * patient-scan step and a unit-details step in one tagged wrapper fragment. openTabForOrder picks
 * the first step; patient barcodes go through submitBarcode and the scan matcher, and
 * barcodeMatched reports the result to the registered BarcodeListener. The child fragments call
 * back through the ScanHost methods: proceedWithOption records patient-scan compliance, and
 * showRecord and showScanError lead to the exit path. On exit, the pending BloodState is copied
 * onto the cart's admin, which can open a date-change prompt whose result arrives in
 * onAdminTimeChanged. The boolean fields, shared by all of these, drive the options menu.
 */
package com.brivitra.clinical.blood.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.barcoding.scanners.BarcodeScanner;
import com.brivitra.clinical.blood.R;
import com.brivitra.clinical.blood.barcode.BloodUnitScanMatcher;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.DialogType;
import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.MarActionListener;
import com.brivitra.clinical.mar.NamedStringList;
import com.brivitra.clinical.mar.SingleAdminFragment;
import com.brivitra.clinical.mar.medadmin.AdminStep;
import com.brivitra.clinical.mar.medadmin.AdminTimeHost;
import com.brivitra.clinical.mar.medadmin.DateChangeValidationFragment;
import com.brivitra.clinical.mar.medhome.MedHomeFragment;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.blood.BloodDataController;
import com.brivitra.clinical.model.blood.BloodLookupOrdRes;
import com.brivitra.clinical.model.blood.BloodSession;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.ScanningCompliance;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryValue;

import app.barcode.scan.BarcodeEntryFragment;
import app.barcode.scan.BarcodeListener;
import app.barcode.scan.BloodDetailsFragment;
import app.barcode.scan.ScanHost;
import app.donation.model.BarcodingMode;
import app.donation.model.BarcodeType2;
import app.donation.model.BloodState;
import app.donation.model.BloodTypeItem;
import app.donation.model.BloodUnit;
import app.donation.model.OverrideAction;
import app.donation.model.ScanEvent;
import app.donation.model.ThresholdSettings;
import app.donation.model.UnitDetails;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every blood step is looked up in the child fragment manager by the FragmentWrapper class name,
 * so only one wrapper, holding either the patient entry or the details fragment, exists at a time.
 */
@MenuFragment
public class BloodHostFragment extends SingleAdminFragment implements ScanHost, BackPressHandler, MarActionListener, BarcodeMatchingCaller, AdminTimeHost {

    /**
     * Receives scanned values and lookup results; it stays null until registerListener succeeds
     * and is cleared again by dismissDialogs, and every use checks for null.
     */
    private BarcodeListener listener;

    /**
     * Record handed over by showRecord and held until saveBloodStateToAdmin writes it to the admin
     * and clears it.
     */
    private BloodState pendingBloodState;
    /**
     * Controls whether the not-scanned-reason menu item is visible; it can only become true
     * through setBackEnabled, and only when the order's barcoding mode is not NoBarcoding.
     */
    private boolean barcodeEnabled;
    /**
     * Computed in openTabForOrder; while false, the scan interface reports no host fragment.
     */
    private boolean bloodFragmentVisible;
    /**
     * Controls whether the order menu item is visible; showProgress sets it and the reset, clear
     * and resume paths clear it.
     */
    private boolean scanMenuEnabled;
    /**
     * Set when showRecord finds barcoding enabled but no not-scanned reason; showScanError then
     * exits once a reason arrives, and onPause drops the pending record.
     */
    private boolean needsReasonPrompt = false;

    private void exitBloodAdministration() {
        resetBloodAdministration(false);
    }

    /**
     * includeMar is passed to the activity's refresh flag; the exit path passes false, and onPause
     * passes true.
     */
    private void resetBloodAdministration(boolean includeMar) {
        setScanEnabled(true);
        barcodeEnabled = false;
        scanMenuEnabled = false;
        needsReasonPrompt = false;
        getActivity().invalidateOptionsMenu();
        // Runs before the wrapper is popped; the save reads the admin from the cart, not from the
        // fragment, and may start the scanned-time prompt.
        saveBloodStateToAdmin();
        getChildFragmentManager().popBackStackImmediate();
        ((RoverPatientActivity)getActivity()).setNeedsRefresh(includeMar);
    }

    /**
     * Unlike the reset, it saves nothing and re-enables the patient summary popup.
     * proceedWithOption uses it to drop the current step before showing the next one.
     */
    private void clearBloodFragment() {
        setScanEnabled(true);
        barcodeEnabled = false;
        scanMenuEnabled = false;
        ((RoverPatientActivity)getActivity()).setPatientSummaryPopupEnabled(true);
        getActivity().invalidateOptionsMenu();
        getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Builds the scan interface passed to BarcodeReader each time registerListener starts
     * receiving.
     */
    private BarcodeScanInterface createBarcodeListener() {
        return new com.brivitra.clinical.controls.barcodescan.ScanHost() {

            @Override
            public Fragment getHostFragment() {
                if (!bloodFragmentVisible) {return null;}
                return getChildFragmentManager().findFragmentByTag(FragmentWrapper.class.getName());
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String value) {
                if (listener != null) {
                    // The cast is backed by the IRoverContext check in onActivityCreated. The
                    // value is forwarded only if the activity's alert dismissal returns true.
                    if (((IRoverContext)getActivity()).dismissAlerts()) { listener.barcodeReceived(value); }
                }
            }

            @Override
            public DialogType getDialogType() {
                // Same wrapper lookup as getBloodScanFragment: the blood-administration dialog
                // type is used only while the details step is on screen.
                FragmentWrapper wrapper = (FragmentWrapper)getChildFragmentManager().findFragmentByTag(FragmentWrapper.class.getName());
                if (wrapper != null) {
                    if (wrapper.getChildFragment() instanceof BloodDetailsFragment) {
                        return DialogType.BloodAdministration;
                    }
                }
                return DialogType.Default;
            }
        };
    }

    /**
     * Returns null when no wrapper exists or when the wrapper holds the patient entry step
     * instead.
     */
    private BloodDetailsFragment getBloodScanFragment() {
        FragmentWrapper wrapper = (FragmentWrapper)getChildFragmentManager().findFragmentByTag(FragmentWrapper.class.getName());
        if (wrapper != null) {
            if (wrapper.getChildFragment() instanceof BloodDetailsFragment) {
                return (BloodDetailsFragment)wrapper.getChildFragment();
            }
        }

        return null;
    }

    /**
     * Takes whichever admin the cart map's iterator yields first. It returns null for an empty
     * cart, and every caller checks for that.
     */
    private Admin getSelectedAdmin() {
        if (getSession().getCart().getAdmins().isEmpty()) {
            return null;
        }

        return getSession().getCart().getAdmins().values().iterator().next();
    }

    /**
     * Sets administered time, new-bag flag, colour thresholds and read-only mode on the object
     * from admin.getBloodInit() and returns it; it is called again wherever a current BloodUnit is
     * needed.
     */
    private BloodUnit createBloodInit(Admin admin) {
        BloodUnit settings = admin.getBloodInit();
        settings.setInstantAdministered(admin.getInstantAdministered());
        settings.setNewBag(admin.ifIamABloodAdminShouldIBeTreatedAsANewBag());

        ThresholdSettings thresholds = new ThresholdSettings();
        thresholds.setLowerLimit(ColorUtils.getColor(getContext(), R.color.blood_primary));
        thresholds.setUpperLimit(ColorUtils.getColor(getContext(), R.color.blood_secondary));
        thresholds.setMiddleLimit(ColorUtils.getColor(getContext(), R.color.blood_tertiary));
        settings.setSettings(thresholds);
        settings.setReadOnly(getSession().isMARReadOnly());

        return settings;
    }

    /**
     * Counterpart of getBloodScanFragment for the patient entry step; onBackPressed and
     * registerListener use it to tell which step is active.
     */
    private BarcodeEntryFragment getBloodPatientFragment() {
        FragmentWrapper wrapper = (FragmentWrapper)getChildFragmentManager().findFragmentByTag(FragmentWrapper.class.getName());
        if (wrapper != null) {
            if (wrapper.getChildFragment() instanceof BarcodeEntryFragment) {
                return (BarcodeEntryFragment)wrapper.getChildFragment();
            }
        }

        return null;
    }

    // Blood Lookup
    private ResponseDelegate<BloodLookupOrdRes.Request, BloodLookupOrdRes.Response> bloodLookupCallback = (callContext, command) -> onBloodLookupResponse(callContext, command);

    /**
     * Results are applied only while the details step is showing; otherwise the response is
     * dropped.
     */
    private void onBloodLookupResponse(CallContext callContext, Command<? extends BloodLookupOrdRes.Request, ? extends BloodLookupOrdRes.Response> command) {
        BloodDetailsFragment fragment = getBloodScanFragment();
        if (fragment != null) {
            if (command.getError() == null) {
                // The second argument is true when the request's unit number is null or empty.
                fragment.applyProductSearch(command.getResponse().getAdiMatches(), TextUtils.isEmpty(command.getRequest().getUnitNum()), command.getRequest().getUnitNum());
            } else {
                // A failed lookup is treated like a cancelled scan, through showRecord(null,
                // false), before the error title and message are shown in a dialog.
                onScanCancelled();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(command.getError().getTitle());
                builder.setMessage(command.getError().getMessage());
                builder.setPositiveButton(R.string.blood_error_dismiss, (dialog, id) -> {
                    dialog.dismiss();
                });
                builder.create().show();
            }
        }
    }

    private void showNotScannedReasons() {
        BloodDetailsFragment fragment = getBloodScanFragment();
        if (fragment != null) {
            Admin admin = getSelectedAdmin();
            if (admin != null) {
                // The admin's current reason is the picker's selected value, and the system's
                // med-not-scanned reasons are the choices; both are converted to the blood
                // category type.
                fragment.showBloodTypePicker(BloodDataController.copyCatToBloodCat(admin.getBloodProductNotScannedReason()), BloodDataController.copyCatsToBloodCats(getSession().getSystemSettings().getMedNotScannedReasons().getList()));
            }
        }
    }

    /**
     * If a wrapper is already registered it is only shown again, and the new details fragment is
     * not used. Callers that switch steps pop the old wrapper first.
     */
    private void showBloodScanFragment(Admin admin, BloodUnit bloodInit) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The slide-in animation is set only when the fragment is resumed.
        if (isResumed()) { transaction.setCustomAnimations(R.anim.blood_slide_in, 0); }

        BloodDetailsFragment detailsFragment = getBloodScanFragment();
        if (detailsFragment == null) {
            detailsFragment = BloodDetailsFragment.newInstance(bloodInit, admin.getBloodState());
        }

        Fragment existingWrapper = manager.findFragmentByTag(FragmentWrapper.class.getName());
        if (existingWrapper == null) {
            FragmentWrapper wrapper = FragmentWrapper.wrapFragment(detailsFragment);
            transaction.replace(R.id.blood_container, wrapper, FragmentWrapper.class.getName());
            // Added to the back stack under the wrapper tag so popBackStackImmediate in the clear
            // and reset paths removes it.
            transaction.addToBackStack(FragmentWrapper.class.getName());
            transaction.commit();
        } else {
            transaction.show(existingWrapper);
            transaction.commit();
        }

        showContent();
    }

    /**
     * Mirrors showBloodScanFragment for the patient entry step, with the same reuse of an existing
     * wrapper.
     */
    private void showBloodPatientFragment(BloodUnit bloodInit) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (isResumed()) { transaction.setCustomAnimations(R.anim.blood_slide_in, 0); }

        BarcodeEntryFragment entryFragment = getBloodPatientFragment();
        if (entryFragment == null) {
            entryFragment = BarcodeEntryFragment.newInstance(bloodInit);
        }

        Fragment existingWrapper = manager.findFragmentByTag(FragmentWrapper.class.getName());
        if (existingWrapper == null) {
            FragmentWrapper wrapper = FragmentWrapper.wrapFragment(entryFragment);
            transaction.replace(R.id.blood_container, wrapper, FragmentWrapper.class.getName());
            transaction.addToBackStack(FragmentWrapper.class.getName());
            transaction.commit();
        } else {
            transaction.show(existingWrapper);
            transaction.commit();
        }

        showContent();
    }

    private void saveBloodStateToAdmin() {
        Admin admin = getSelectedAdmin();
        // Without a pending record nothing is written and no time prompt runs. This is how
        // onPause, after clearing the record, avoids saving.
        if (pendingBloodState != null && admin != null) {
            admin.setBloodState(pendingBloodState);
            // Unit fields and their per-field scan compliance are copied only when the record
            // carries product information; the state object itself is always stored.
            if (pendingBloodState.hasProductInfo()) {
                admin.setUnitNumber(pendingBloodState.getUnitNumber());
                admin.setBloodInfoUnit(pendingBloodState.getBloodInfoUnit());
                admin.setBloodInfoReg(pendingBloodState.getBloodInfoReg());
                admin.setBloodInfoProdCode(pendingBloodState.getBloodInfoProdCode());
                admin.setBloodInfoType(pendingBloodState.getBloodInfoType());
                admin.setBloodInfoExpDt(pendingBloodState.getBloodInfoExpDt());
                // When the order needs no result, the result ID is set to an empty string instead
                // of the record's ID.
                admin.setResID(admin.getBloodInit().isResultNotRequired() ? "" : pendingBloodState.getResId());
                admin.setBloodScanCompUnit(ScanningCompliance.from(pendingBloodState.getScanCompUnit()));
                admin.setBloodScanCompReg(ScanningCompliance.from(pendingBloodState.getScanCompReg()));
                admin.setBloodScanCompProdCode(ScanningCompliance.from(pendingBloodState.getScanCompProdCode()));
                admin.setBloodScanCompType(ScanningCompliance.from(pendingBloodState.getScanCompType()));
                admin.setBloodScanCompExpDt(ScanningCompliance.from(pendingBloodState.getScanCompExpDt()));
            }

            promptScannedTime(pendingBloodState.getScanTime());
            // Cleared so a later reset cannot apply the same record twice.
            pendingBloodState = null;
        }
    }

    /**
     * Offers the scanned time as the administration time, but only when there is a scan time and
     * an admin, the patient setting is on, the admin has no line, a result is required and the
     * time was not edited by hand.
     */
    private void promptScannedTime(Date scanTime) {
        if (scanTime == null) { return; }

        Admin admin = getSelectedAdmin();
        if (admin == null) { return; }

        if (!getSession().getPatientSettings().getUseScannedTimeForBlood()) { return; }
        if (!TextUtils.isEmpty(admin.getLine())) { return; }
        if (createBloodInit(admin).isResultNotRequired()) { return; }
        if (admin.getDateTimeEditedManually()) { return; }

        FragmentManager manager = getChildFragmentManager();
        Fragment dateChangeFragment = manager.findFragmentByTag(DateChangeValidationFragment.TAG);
        // Barcode delivery stops and the progress bar shows even when a date-change fragment
        // already exists; onAdminTimeChanged later restores the content view.
        BarcodeReader.stopReceivingBarcodes();
        showProgressBar();

        ArrayList<AdminStep> steps = new ArrayList<>();
        steps.add(AdminStep.ManualEdit);
        // Manual edit is always a step. The action step is added only when the server lacks the
        // configurable-default-actions capability.
        if (!getEpicSettings().getServerInfo().hasCapability(HaikuCapability.ROVER_CONFIGURABLE_DEFAULT_ACTIONS)) {
            steps.add(AdminStep.Action);
        }

        // Added without a container or back stack entry, and only once; onAdminTimeChanged removes
        // it by tag.
        if (dateChangeFragment == null) {
            FragmentManager childManager = getChildFragmentManager();
            FragmentTransaction transaction = childManager.beginTransaction();
            transaction.add(DateChangeValidationFragment.newInstance(admin.getOrderID(), scanTime, steps, true), DateChangeValidationFragment.TAG);
            transaction.commit();
        }
    }

    private void refreshMedHomeFragment() {
        MedHomeFragment medHomeFragment = (MedHomeFragment)getChildFragmentManager().findFragmentByTag(getMedHomeTag());
        if (medHomeFragment != null) {
            medHomeFragment.reloadView();
        }
    }

    /**
     * addAlert calls this first. It collects the indexes of admin alerts whose type equals the
     * type mapped from the event, then removes them by index.
     */
    private void removeBloodAlerts(ScanEvent event) {
        Admin admin = getSelectedAdmin();
        if (admin != null) {
            ArrayList<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < admin.getAlerts().size(); i++) {
                if (AlertType.fromBloodAlertType(event) == admin.getAlerts().get(i).getType()) {
                    indexes.add(i);
                }
            }

            for (int j = indexes.size() - 1; j >= 0; j--) {
                admin.getAlerts().remove((int) indexes.get(j));
            }
        }
    }

    @Override
    public void onScanCancelled() {
        // A cancel is a showRecord call with no state, so it can still prompt for a not-scanned
        // reason or exit.
        showRecord(null, false);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        Admin admin = getSelectedAdmin();
        if (admin != null) {
            // Example: enabled is true but the mode is NoBarcoding, so barcodeEnabled is false and
            // the reason menu item stays hidden after the menu is invalidated.
            barcodeEnabled = enabled && (admin.getBloodInit().getBarcoding() != BarcodingMode.NoBarcoding);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * While a scan is active, scan mode is off and both menu items and the patient summary popup
     * are disabled.
     */
    @Override
    public void onScanResumed() {
        setScanEnabled(false);
        scanMenuEnabled = false;
        barcodeEnabled = false;
        ((RoverPatientActivity)getActivity()).setPatientSummaryPopupEnabled(false);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void showScanError(String reason) {
        Admin admin = getSelectedAdmin();
        if (admin != null) {
            if (reason != null) {
                // A null reason keeps the existing reason, but the exit check below still runs.
                admin.setBloodProductNotScannedReason(getSession().getSystemSettings().getMedNotScannedReasons().getCategory(reason));
            }

            // Exits only if showRecord earlier asked for a reason; otherwise storing the reason is
            // the whole effect.
            if (needsReasonPrompt) {
                exitBloodAdministration();
            }
        }
    }

    @Override
    public void submitBarcode(String barcode) {
        // Patient barcodes are matched by a BloodUnitScanMatcher with this fragment as caller, so
        // the outcome comes back through barcodeMatched or barcodeMatchAbortedWithTitle.
        createBarcodeMatcher(this).scanPatientBarcode(barcode, false);
    }

    @Override
    public void onAdminTimeChanged(boolean success, Date time, BackCalculationState state, NamedStringList defaultActions) {
        // The docked fragment is found under the med-home tag and cast to DockedBloodFragment.
        DockedBloodFragment dockedFragment = (DockedBloodFragment)getChildFragmentManager().findFragmentByTag(getMedHomeTag());
        if (dockedFragment != null) {
            dockedFragment.refreshCurrentPage();
        }

        // Undoes the progress bar shown in promptScannedTime and removes the date-change fragment
        // whether or not the update succeeded.
        showContent();

        Fragment fragment = getChildFragmentManager().findFragmentByTag(DateChangeValidationFragment.TAG);
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        if (!success) {
            Toast.makeText(getActivity(), R.string.blood_admin_time_not_updated, Toast.LENGTH_LONG).show();
            return;
        }

        Admin admin = getSelectedAdmin();
        if (admin == null) { return; }

        // Nothing changes, and no toast shows, when the confirmed time equals the current one.
        if (!admin.getInstantAdministered().equals(time)) {
            admin.setInstantAdministered(time);

            if (defaultActions != null) {
                admin.setDefaultAction(defaultActions.getName());
                admin.setAllowedActions(defaultActions.getValues());

                // Default actions now come from the new time's results. Example: if the allowed
                // values are A and B and the chosen action's value is C, the action is cleared.
                if (admin.getAction() != null && !admin.getAllowedActions().contains(admin.getAction().getValue())) {
                    admin.setAction(null);
                }
            }

            refreshMedHomeFragment();
            Toast.makeText(getActivity(), R.string.blood_admin_time_updated, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveRequested() {
        // The listener is re-registered only while the details step is shown, which starts barcode
        // delivery again with a new scan interface.
        BloodDetailsFragment bloodDetailsFragment = getBloodScanFragment();
        if (bloodDetailsFragment != null)
        {
            registerListener(listener);
        }
    }

    @Override
    public void proceedWithOption(boolean proceed, BloodTypeItem option) {
        setScanEnabled(true);
        Admin admin = getSelectedAdmin();
        if (admin != null) {
            // Declining marks patient-scan compliance NA and only clears the step. Proceeding with
            // an option records No, its reason and an override alert; proceeding without one
            // records Yes.
            if (proceed) {
                if (option != null) {
                    addAlert(ScanEvent.PatientNotScanned, option.getValue(), "", OverrideAction.Override);
                    admin.setBloodScanCompPat(ScanningCompliance.No);
                    admin.setBloodPatientNotScannedReason(BloodDataController.copyBloodCatToCat(option));
                } else {
                    admin.setBloodScanCompPat(ScanningCompliance.Yes);
                }

                // The unit is rebuilt before the clear, and the clear pops the wrapper at once, so
                // the details call below finds no wrapper and creates a new one.
                BloodUnit bloodInit = createBloodInit(admin);
                clearBloodFragment();
                showBloodScanFragment(admin, bloodInit);
            } else {
                admin.setBloodScanCompPat(ScanningCompliance.NA);
                clearBloodFragment();
            }
        }
    }

    @Override
    public void loadAllResults() {
        // Needs at least one cart admin and the BPAM_V2 capability. The lookup uses the order ID
        // of the first admin in the cart's value collection, and its response goes to
        // onBloodLookupResponse.
        if (!getSession().getCart().getAdmins().isEmpty() && getEpicSettings().hasCapability(HaikuCapability.BPAM_V2)) {
            BloodLookupOrdRes.loadAllRes(getEpicConnection(),
                    ((Admin) getSession().getCart().getAdmins().values().toArray()[0]).getOrderID(),
                    getSession().getMarState(), bloodLookupCallback, ((RoverPatientActivity) getActivity()).getNotifier());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The active blood step handles back first; it consumes the press whether or not it moves
        // anywhere.
        BarcodeEntryFragment entryFragment = getBloodPatientFragment();
        if (entryFragment != null) {
            entryFragment.handleBackPressed();
            return true;
        }

        BloodDetailsFragment detailsFragment = getBloodScanFragment();
        if (detailsFragment != null) {
            detailsFragment.handleBack();
            return true;
        }

        DateChangeValidationFragment dateChangeFragment = (DateChangeValidationFragment) getChildFragmentManager()
                .findFragmentByTag(DateChangeValidationFragment.TAG);
        // The date-change fragment consumes the press only if its own handler returns true;
        // otherwise the parent class handles it.
        if (dateChangeFragment != null && dateChangeFragment.onBackPressed()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void registerListener(BarcodeListener listener) {
        // The camera check applies only outside the patient entry step, so patient barcodes can
        // still be scanned by camera.
        if (getBloodPatientFragment() == null) {
            Admin admin = getSelectedAdmin();
            if (admin == null) { return; }

            // Camera scanning is pointless when the product is documented without barcodes
            boolean isCameraScanner = BarcodeReader.getScannerType() == BarcodeScanner.ScannerType.Camera;
            boolean wantsNoBarcode = admin.getBloodInit().getBarcoding() == BarcodingMode.NoBarcoding;
            if (isCameraScanner && wantsNoBarcode) { return; }
        }

        // The listener is stored only after the reader is started; on the early return above, the
        // previous listener stays in place.
        BarcodeReader.startReceivingBarcodes(createBarcodeListener());
        this.listener = listener;
    }

    @Override
    public void showRecord(BloodState state, boolean exiting) {
        Admin admin = getSelectedAdmin();
        if (admin == null) { return; }

        // Stored even when null, which happens on a cancel, so a later save then writes nothing.
        pendingBloodState = state;
        CategoryValue notScannedReason = admin.getBloodProductNotScannedReason();
        // Example: barcodeEnabled true and reason value null sets needsReasonPrompt; if not
        // exiting, the picker opens, and the exit waits for showScanError. When exiting, nothing
        // is shown and no exit is started here.
        if (barcodeEnabled && (notScannedReason == null || notScannedReason.getValue() == null)) {
            needsReasonPrompt = true;
            if (!exiting) {
                showNotScannedReasons();
            }
        } else if (!exiting) {
            exitBloodAdministration();
        }
    }

    @Override
    protected RoverSessionType getSessionType() { return RoverSessionType.Blood; }

    @Override
    protected MARSession createSession(EpicSettings epicSettings) {
        return new BloodSession(epicSettings);
    }

    @Override
    public HaikuActivity getCallerActivity() {
        return getHaikuActivity();
    }

    @Override
    public Connection getCallingConnection() {
        return getEpicConnection();
    }

    @Override
    public void loadResultsForUnit(String unitNumber) {
        if (!getSession().getCart().getAdmins().isEmpty()) {
            // Same first-admin order ID as loadAllResults, narrowed to one unit number, but
            // without the capability check.
            BloodLookupOrdRes.loadResForUnit(getEpicConnection(),
                    ((Admin) getSession().getCart().getAdmins().values().toArray()[0]).getOrderID(), unitNumber,
                    getSession().getMarState(), bloodLookupCallback, ((RoverPatientActivity) getActivity()).getNotifier());
        }
    }

    @Override
    public void addAlert(ScanEvent event, String reason, String comment, OverrideAction action) {
        Admin admin = getSelectedAdmin();
        if (admin != null) {
            // Any earlier alert of this event's type is removed before the new alert, tied to the
            // admin's order ID, is added.
            removeBloodAlerts(event);
            AlertModel alert = new AlertModel();
            alert.setType(AlertType.fromBloodAlertType(event));
            alert.setAction(AlertAction.fromBloodAlertAction(action));
            alert.setComment(comment);
            alert.setReason(reason);
            alert.addOrderID(admin.getOrderID());
            admin.addAlert(alert);
        }
    }

    @Override
    protected Class<? extends MedHomeFragment> getMedHomeClass() {
        return DockedBloodFragment.class;
    }

    @Override
    protected Class<? extends MedListFragment> getMedListClass() {
        return FloatingBloodFragment.class;
    }

    // region BarcodeMatchingCaller methods

    @Override
    public void barcodeMatchAbortedWithTitle(String reason, String resolution) {
        // Forwarded only when reason and resolution are both non-empty and a listener is
        // registered; otherwise the abort goes unreported.
        if (!reason.isEmpty() && !resolution.isEmpty() && this.listener != null)
        {
            this.listener.onLookupResult(false, reason, resolution);
        }
    }

    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType result, ScanResult scannedItem) {
        if (this.listener != null)
        {
            // Only a successful match is checked by result type: PatientValid passes, the two
            // mismatch results fail with a mismatch reason, and any other result fails as invalid.
            // A failed match reports only a resolution string.
            if (returnCode == BarcodeScanningDelegateReturnCode.Success)
            {
                switch (result) {
                    case PatientValid:
                        listener.onLookupResult(true, "", "");
                        break;
                    case PatientDATMismatch:
                        listener.onLookupResult(false, getString(R.string.patient_dat_mismatch), getString(R.string.patient_mismatch_resolution));
                        break;
                    case PatientMismatch:
                        listener.onLookupResult(false, getString(R.string.patient_mismatch), getString(R.string.patient_mismatch_resolution));
                        break;
                    default:
                        listener.onLookupResult(false, getString(R.string.patient_scan_invalid), "");
                }
            }
            else
            {
                listener.onLookupResult(false, "", getString(R.string.patient_scan_failed));
            }
        }
    }

    // endregion

    /**
     * The blood steps (patient scan, unit details) go in their own frame over the MAR's container,
     * so the docked medication page stays beneath them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout bloodContainer = new FrameLayout(inflater.getContext());
        bloodContainer.setId(R.id.blood_container);
        ((ViewGroup) view.findViewById(getContainerViewId()).getParent()).addView(bloodContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // barcodeReceived casts the activity to IRoverContext, so the check fails early here
        // rather than later on a scan.
        if (!(getActivity() instanceof IRoverContext)) {
            throw new IllegalStateException(getActivity().getClass().getSimpleName() + " must implement " + IRoverContext.class.getSimpleName());
        }
    }

    @Override
    public BarcodeMatcher createBarcodeMatcher(BarcodeMatchingCaller caller)
    {
        return new BloodUnitScanMatcher(caller, getSession(), ((RoverPatientActivity) getActivity()).getNotifier());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items are inflated together; onPrepareOptionsMenu then sets their visibility from
        // the two flags.
        if (isMenuVisible()) {
            inflater.inflate(R.menu.blood_host, menu);
            MenuItemWrapper.wrap(menu.findItem(R.id.menu_order)).setTitleColor(R.color.menu_order_tint, requireActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_not_scanned_reason) {
            showNotScannedReasons();
            result = true;
        } else if (item.getItemId() == R.id.menu_order) {
            Admin admin = getSelectedAdmin();
            if (admin != null) {
                // Barcode delivery to this fragment stops before the order scan opens, and the
                // admin's order ID is passed with this class name.
                BarcodeReader.stopReceivingBarcodes();
                openOrderScan(admin.getOrderID(), getClass().getName());
            }
            result = true;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A record that still needs a reason is discarded, so the reset below does not save it.
        if (needsReasonPrompt) { pendingBloodState = null; }
        barcodeEnabled = false;
        scanMenuEnabled = false;
        // Leaving the details step in the background forces a full reset, with the refresh flag
        // set to true.
        if (getBloodScanFragment() != null) {
            resetBloodAdministration(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (isMenuVisible()) {
            MenuItemWrapper.wrap(menu.findItem(R.id.menu_not_scanned_reason)).setItemVisible(barcodeEnabled);
            MenuItemWrapper.wrap(menu.findItem(R.id.menu_order)).setItemVisible(scanMenuEnabled);
        }
    }

    @Override
    public void openTabForOrder(AdministrationTab tab, String orderID, Date time) {
        if (tab == AdministrationTab.BloodDetails) {
            // The admin is looked up by order ID, not through getSelectedAdmin, and is used
            // without a null check.
            Admin admin = getSession().getCart().getAdmins().get(orderID);
            BloodUnit bloodInit = createBloodInit(admin);
            // Example: a saved Codabar state, or scanning disabled or bypassed, makes this false,
            // so scanned values are not routed to the wrapper.
            bloodFragmentVisible = (admin.getBloodState() == null || admin.getBloodState().getBarcodeFormat() != BarcodeType2.Codabar) && !(bloodInit.isScanningDisabled() || bloodInit.isScanningBypassed());

            // NA, set when the patient step was declined, does not count as done, so the patient
            // step can be offered again.
            boolean scanCompleted = admin.getBloodScanCompPat() == ScanningCompliance.Yes || admin.getBloodScanCompPat() == ScanningCompliance.No;
            // The patient step appears only when it is not done, is required and is not waived;
            // otherwise the flow goes straight to unit details.
            if (!scanCompleted && bloodInit.isPatientScanRequired() && !bloodInit.isPatientScanWaived()) {
                showBloodPatientFragment(bloodInit);
            } else {
                showBloodScanFragment(admin, bloodInit);
            }
        } else {
            super.openTabForOrder(tab, orderID, time);
        }
    }

    @Override
    public void setSideNavigationEnabled(boolean enabled) {
        ((RoverPatientActivity)getHaikuActivity()).setSideNavigationEnabled(enabled);
    }

    @Override
    public int getTitleResource() {
        return R.string.blood_title;
    }

    @Override
    public void onExitRequested() {
        exitBloodAdministration();
    }

    /**
     * A null result shows nothing; otherwise the unit's message is shown in the host's message dialog.
     */
    public void showBloodAlert(UnitDetails result) {
        if (result != null) {
            showMessage(result.getMessage());
        }
    }

    @Override
    public void dismissDialogs() {
        BarcodeReader.stopReceivingBarcodes();
        // With no listener, scanned values and match callbacks are ignored until registerListener
        // runs again.
        listener = null;
    }

    @Override
    public void showProgress() {
        // Scan mode is turned off and only the order menu item is enabled; the not-scanned-reason
        // item keeps its visibility.
        setScanEnabled(false);
        scanMenuEnabled = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected String getClassTag() {
        return BloodHostFragment.class.getName();
    }
}
