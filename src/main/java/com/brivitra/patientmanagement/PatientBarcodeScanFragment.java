/*
 * Keeps a view-less child fragment inside a host fragment that takes barcodes from BarcodeReader,
 * looks up the scanned patient, and opens that patient. Companion.attachTo reuses the instance
 * tagged with the class name in the parent's child fragment manager, or adds a new one whose
 * arguments carry an optional HaikuCapability. onCreate reads that capability and builds the
 * BarcodeReceiver; onResume finds the Host through ActivityServiceLocator and onPause clears it. A
 * scan stops receiving, shows progress and starts PatientLookup. onPatientFound then picks a menu
 * entry (host entry, then the roverScanModule setting, then the first enabled fallback) and opens
 * the patient (a barcode naming no patient is told to the user), while onLookupFailed resumes
 * receiving.
 */
package com.brivitra.patientmanagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resource.ids.AppStrings;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.patientlist.PatientLookup;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientEncounter;
import com.brivitra.util.AccessLevel;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the floating barcode reader used to open a patient from a scanned barcode.
 *
 * <p>Host fragments obtain an instance via [attachTo], which either reuses an existing scanner child fragment or
 * adds a new one.</p>
 */
public class PatientBarcodeScanFragment extends BaseFragment<Object, Object> implements PatientLookup.LookupListener {

    /**
     * Implemented by the fragment hosting the scanner:
     * host returns scan availability + menu entry + concrete fragment.
     */
    public interface Host {

        /**
         * When this returns null, BarcodeReceiver.getHostFragment uses the scan fragment's parent
         * instead.
         */
        @Nullable
        Fragment getFragment();

        /**
         * A null result makes onPatientFound resolve an entry from settings; a non-null one is
         * still dropped by openPatient if it is not Enabled.
         */
        @Nullable
        MenuEntry getMenuEntry();

        /**
         * Checked on every received barcode; false discards that scan, and receiving stays on.
         */
        boolean isScanEnabled();

        /**
         * Default implementations of the {@link Host} methods.
         */
        final class Defaults {

            @Nullable
            public static Fragment defaultFragment(@NonNull final Host host) {
                // Null sends callers to their fallback: the parent fragment.
                return null;
            }

            @Nullable
            public static MenuEntry defaultMenuEntry(@NonNull final Host host) {
                // Null makes onPatientFound fall back to resolveMenuEntry.
                return null;
            }

            public static boolean defaultScanEnabled(@NonNull final Host host) {
                // True means a host using the defaults accepts every scan.
                return true;
            }
        }
    }

    /**
     * Argument key written by createArguments; onCreate reads the same text as a literal, so the
     * two must stay identical.
     */
    private static final String BARCODE_SCAN_CAPABILITY = "BarcodeScanCapability";

    /**
     * Single factory instance behind the static attachTo and getNoOpHost methods.
     */
    public static final Companion companion = new Companion();

    /**
     * Numeric roverScanModule values with a fixed entry: 1 is MedicationAdministration and 2 is
     * SpecimenCollection. Any other code goes to the security point lookup in findRoverScanMenu.
     */
    private final Map<Integer, MenuEntry> menuByCode = MapsKt.mapOf(
            TuplesKt.to(1, MenuEntry.MedicationAdministration),
            TuplesKt.to(2, MenuEntry.SpecimenCollection)
    );

    /**
     * Tried in this order by findFirstAccessibleMenu, so the list order is the priority.
     */
    private final List<MenuEntry> fallbackMenus = CollectionsKt.listOf(
            MenuEntry.MedicationAdministration,
            MenuEntry.SpecimenCollection,
            MenuEntry.OrderInquiry
    );
    /**
     * Null means no capability gate, so start and stop receiving always reach BarcodeReader.
     */
    @Nullable
    private HaikuCapability capability;
    /**
     * Non-null only between onCreate and onDestroy, which is when startBarcodeReceiving may run.
     */
    private BarcodeReceiver barcodeReceiver;
    /**
     * The scanner host, looked up on resume and cleared on pause.
     */
    @Nullable
    private Host host;

    private HashMap cache;

    /**
     * Start receiving barcodes from the reader.
     */
    public final void startBarcodeReceiving() {
        // With a capability set that the settings do not grant, nothing is registered and scans
        // never arrive.
        if (!isCapabilityAvailable()) {
            return;
        }
        BarcodeReader.startReceivingBarcodes(barcodeReceiver);
    }

    /**
     * Stop receiving barcodes from the reader.
     */
    public void stopBarcodeReceiving() {
        if (!isCapabilityAvailable()) {
            return;
        }
        // Same gate as startBarcodeReceiving.
        BarcodeReader.stopReceivingBarcodes();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Serializable serializable;
        if (arguments != null) {
            serializable = arguments.getSerializable("BarcodeScanCapability");
        } else {
            serializable = null;
        }
        // A missing bundle, missing key or other type all give null. For example, attachTo(parent)
        // stores null, so the gate is off.
        capability = serializable instanceof HaikuCapability ? (HaikuCapability) serializable : null;
        barcodeReceiver = new BarcodeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        barcodeReceiver = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBarcodeReceiving();
        // Outside resume the host is null, so barcodeReceived discards scans and onPatientFound
        // skips the host's menu entry.
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        host = ActivityServiceLocator.findService(this, PatientBarcodeScanFragment.Host.class);
    }

    private final boolean isCapabilityAvailable() {
        HaikuCapability requiredCapability = this.capability;
        // Example: capability null gives true; capability X gives true only if the settings report
        // hasCapability(X).
        return requiredCapability != null ? this.getEpicSettings().hasCapability(requiredCapability) : true;
    }

    private MenuEntry resolveMenuEntry() {
        MenuEntry roverScanMenu = findRoverScanMenu();
        // A null result makes openPatient open the patient without any menu entry.
        return roverScanMenu == null ? findFirstAccessibleMenu() : roverScanMenu;
    }

    private boolean isEnabled(MenuEntry menuEntry, EpicSettings settings) {
        // Any access level other than Enabled counts as not accessible.
        return menuEntry.getAccessibility(settings) == AccessLevel.Enabled;
    }

    @Nullable
    private MenuEntry findFirstAccessibleMenu() {
        Iterator<MenuEntry> iterator = fallbackMenus.iterator();

        while (iterator.hasNext()) {
            MenuEntry element = iterator.next();
            if (isEnabled(element, getEpicSettings())) {
                return element;
            }
        }

        return null;
    }

    // Prefers the encounter's DAT and falls back to the patient's DAT.
    private String getEncounterDat(final PatientEncounter patientEncounter) {
        final String encounterDat = patientEncounter != null ? patientEncounter.getDAT() : null;
        // An empty encounter DAT counts as missing. An encounter DAT of "" with a patient DAT of
        // "P" returns "P".
        if (encounterDat != null && encounterDat.length() > 0) {
            return encounterDat;
        }
        String patientDat = null;
        if (patientEncounter != null) {
            PLPatient patient = patientEncounter.getPatient();
            if (patient != null) {
                patientDat = patient.getDAT();
            }
        }
        // Never returns null: when both DATs are absent the result is "".
        return patientDat == null ? "" : patientDat;
    }

    /**
     * Returns "" when the encounter, its patient or the ID is null; never null.
     */
    private String getPatientId(PatientEncounter encounter) {
        if (encounter != null) {
            PLPatient plPatient = encounter.getPatient();
            if (plPatient != null) {
                String id = plPatient.getID();
                if (id != null) {
                    return id;
                }
            }
        }
        return "";
    }

    private void openPatient(PatientEncounter encounter, @Nullable MenuEntry menuEntry) {
        // The entry is re-checked even when the host supplied it. A disabled host entry opens
        // without a menu entry; it does not try resolveMenuEntry.
        if (menuEntry != null && isEnabled(menuEntry, getEpicSettings())) {
            OpenPatientUriParser.openWithMenuEntry(getContext(), menuEntry, getPatientId(encounter), getEncounterDat(encounter), OpenPatientSource.Barcoding, null);
        } else {
            OpenPatientUriParser.openWithoutMenuEntry(getContext(), getPatientId(encounter), getEncounterDat(encounter), OpenPatientSource.Barcoding);
        }
    }

    @Override
    public void onPatientFound(@Nullable PatientEncounter encounter) {
        // Closes the progress dialog shown by fetchScannedPatient, whatever the outcome.
        hideProgressDialog();
        // A barcode that names no patient opens nothing: the user is told, and may scan again.
        if (encounter == null) {
            new AlertDialog.Builder(requireContext()).setMessage(AppStrings.patient_not_found)
                    .setPositiveButton(PatientManagementStrings.ok, null).show();
            startBarcodeReceiving();
        } else {
            MenuEntry hostMenuEntry;
            Host currentHost = this.host;
            if (currentHost != null) {
                hostMenuEntry = currentHost.getMenuEntry();
            } else {
                hostMenuEntry = null;
            }

            MenuEntry menuEntry;
            // The host's choice wins without an access check here, because openPatient performs
            // it.
            if (hostMenuEntry != null) {
                menuEntry = hostMenuEntry;
            } else {
                menuEntry = resolveMenuEntry();
            }

            openPatient(encounter, menuEntry);
        }
    }

    @Override
    public void onLookupFailed() {
        hideProgressDialog();
        // Receiving was stopped in barcodeReceived before the lookup, so this lets the user scan
        // again.
        startBarcodeReceiving();
    }

    private void fetchScannedPatient(String barcode) {
        // The dialog stays until onPatientFound or onLookupFailed hides it.
        showProgressDialog(getString(PatientManagementStrings.scannedPatientProgressMessage), Boolean.FALSE);
        // This fragment receives the result as the LookupListener.
        PatientLookup.lookupPatient(this, "GET_SCANNED_PATIENT", barcode);
    }

    // Maps the "roverScanModule" setting to an enabled menu entry, falling back to its security point.
    @Nullable
    private MenuEntry findRoverScanMenu() {
        Integer moduleCode;
        // A missing setting or non-numeric text yields null. "2" gives 2, "abc" is caught as
        // NumberFormatException and becomes null, and the method returns null.
        try {
            String setting = getEpicSettings().getSetting("roverScanModule");
            if (setting != null) {
                moduleCode = Integer.parseInt(setting);
            } else {
                moduleCode = null;
            }
        } catch (NumberFormatException e) {
            moduleCode = null;
        }

        if (moduleCode == null) {
            return null;
        }

        int code = moduleCode;
        MenuEntry mappedMenu = this.menuByCode.get(code);
        // A mapped entry that is not Enabled falls through to the security point lookup with the
        // same code. So does an unmapped code such as 7.
        if (mappedMenu != null && isEnabled(mappedMenu, this.getEpicSettings())) {
            return mappedMenu;
        }

        return MenuEntry.findMenuFromSecurityPoint(this.getEpicSettings(), code, true);
    }

    /**
     * The Host bound is only a compile-time requirement: the fragment finds its host on resume
     * through ActivityServiceLocator, not through this parameter.
     */
    public static final <T extends Fragment & Host> PatientBarcodeScanFragment attachTo(T parent, HaikuCapability capability) {
        return companion.attachTo(parent, capability);
    }

    public static final <T extends Fragment & Host> PatientBarcodeScanFragment attachTo(T parent) {
        return companion.attachTo(parent, null);
    }

    /**
     * Each call returns a new DefaultHost.
     */
    public static final Host getNoOpHost() {
        return companion.createNoOpHost();
    }

    public void clearCaches() {
        HashMap cacheMap = this.cache;
        if (cacheMap != null) {
            cacheMap.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached entries are dropped whenever the view is torn down.
        this.clearCaches();
    }

    /**
     * Receives scanned barcodes and looks up the scanned patient.
     */
    public final class BarcodeReceiver extends ScanHost {

        @NonNull
        @Override
        public ButtonType getButtonType() {
            return ButtonType.Floating;
        }

        @Nullable
        @Override
        public Fragment getHostFragment() {
            @Nullable final Host currentHost = PatientBarcodeScanFragment.this.host;
            final Fragment hostFragment = currentHost != null ? currentHost.getFragment() : null;
            // The parent is the fragment passed to attachTo, because the scanner is added through
            // its child fragment manager.
            return hostFragment != null ? hostFragment : PatientBarcodeScanFragment.this.getParentFragment();
        }

        @Override
        public void barcodeReceived(@Nullable String barcode) {
            final Host currentHost = PatientBarcodeScanFragment.this.host;
            // Discarded scans leave receiving running, so the next scan is delivered again.
            if (currentHost == null || !currentHost.isScanEnabled()) {
                return;
            }
            // Stopping first means no further scans arrive while the lookup runs; only
            // onLookupFailed restarts receiving.
            stopBarcodeReceiving();
            fetchScannedPatient(barcode);

        }
    }

    /**
     * This factory retrieves an instance of the barcode scan fragment, given a host fragment.
     */
    public static final class Companion {
        /**
         * Only the static companion field creates this factory.
         */
        private Companion() {
        }

        /**
         * This function returns an instance of PatientBarcodeScanFragment which is attached to the given parent fragment as a
         * nested fragment by tag, either from an earlier call or a new instance if none is found.
         */
        @NonNull
        public final <T extends Fragment & PatientBarcodeScanFragment.Host> PatientBarcodeScanFragment attachTo(
                @NonNull T parentFragment,
                @Nullable HaikuCapability capability
        ) {
            // Using the child manager nests the scanner under this parent, so reuse happens per
            // parent fragment.
            FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
            return findOrCreate(fragmentManager, capability);
        }

        @NonNull
        private final Bundle createArguments(@Nullable HaikuCapability capability) {
            Bundle bundle = new Bundle();
            // A null capability is stored too, and onCreate reads it back as null.
            bundle.putSerializable(BARCODE_SCAN_CAPABILITY, capability);
            return bundle;
        }

        @NonNull
        private final String getFragmentTag() {
            // The class name is the tag, so each child fragment manager holds at most one scanner.
            return PatientBarcodeScanFragment.class.getName();
        }

        @NonNull
        private final PatientBarcodeScanFragment findOrCreate(
                @NonNull FragmentManager fragmentManager,
                @Nullable HaikuCapability capability
        ) {
            PatientBarcodeScanFragment instance;

            // reuse existing
            final Fragment existing = fragmentManager.findFragmentByTag(getFragmentTag());
            // When an instance is reused, the capability of this call is ignored, because
            // arguments are only set on new instances.
            instance = (existing instanceof PatientBarcodeScanFragment) ? (PatientBarcodeScanFragment) existing : null;

            if (instance == null) {
                instance = new PatientBarcodeScanFragment();
                instance.setArguments(createArguments(capability));
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added with a tag and no container view, so this fragment shows no UI of its own.
                transaction.add(instance, getFragmentTag());
                transaction.commit();
            }

            return instance;
        }

        @NonNull
        public final Host createNoOpHost() {
            // DefaultHost falls back everywhere: the parent fragment, a resolved menu entry, and
            // scanning always on.
            return new DefaultHost();
        }
    }
}
