/*
 * Extends the base printer search with barcode scanning. A scanned barcode is matched with the
 * MARSession from the host, and a printer match is reported to the listener. createMarArguments
 * stores the host's session next to the base arguments, and onCreate reads it back. onAttach binds
 * the parent fragment as listener, and onResume builds the matcher, the scan receiver and the list
 * before the base class starts scanning. The receiver stops scanning while a barcode is matched;
 * the match callbacks restart it unless a printer was found.
 */
package com.brivitra.rover.printerselection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Connection;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.rover.StringResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Allows the user to search for a Haiku printer, then returns that selected printer to a {@link MarPrinterSelectionListener}.
 * This version also accepts scanned printer barcodes.
 */
public class MarPrinterSearchFragment extends BasePrinterSearchFragment implements BarcodeMatchingCaller {

    /**
     * Read from the arguments in onCreate; null if the host supplied none or the fragment has no
     * arguments.
     */
    private MARSession marSession;
    /**
     * Rebuilt on each resume with the current session and the activity's notifier.
     */
    private BarcodeMatcher barcodeMatcher;

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    private static void remove(FragmentManager fragmentManager) {
        // Uses the class name as tag, so it only finds an instance added under that tag.
        MarPrinterSearchFragment fragment = (MarPrinterSearchFragment) fragmentManager.findFragmentByTag(MarPrinterSearchFragment.class.getName());

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public static <F extends Fragment & MarPrinterSelectionListener> Bundle createMarArguments(F host,
                                                                                               LabRecord selectedPrinter,
                                                                                               boolean allowFreeText,
                                                                                               ArrayList<LabRecord> recentPrinters,
                                                                                               boolean keepOnBackground,
                                                                                               boolean allowDefault) {
        Bundle args = createArgumentsWithDefault(selectedPrinter, allowFreeText, recentPrinters, keepOnBackground, allowDefault);
        // The session is read from the host when the arguments are built and stored as a
        // Serializable, so the fragment works with the session the host had at that moment.
        args.putSerializable("MAR_SESSION", ((MarPrinterSelectionListener) host).getMarSession());
        return args;
    }

    /**
     * Finds a fragment in the specified fragment and removes it
     */
    public static <F extends BaseDialogFragment & MarPrinterSelectionListener> void removeFromFragment(F host) {
        remove(host.getChildFragmentManager());
    }

    /**
     * Finds a fragment in the specified fragment and removes it
     */
    public static <F extends BaseFragment & MarPrinterSelectionListener> void removeFromOuterFragment(F host) {
        remove(host.getChildFragmentManager());
    }

    // region BarcodeMatchingCaller
    @Override
    public void barcodeMatchAbortedWithTitle(String title, String message) {
        // The given title and message are not shown; a fixed aborted message appears instead, and
        // scanning resumes so the user can scan again.
        hideProgressBar();
        Toast.makeText(getContext(), StringResourceIds.barcodeMatchAborted, Toast.LENGTH_LONG).show();
        BarcodeReader.startReceivingBarcodes(barcodeReceiver);
    }

    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType selectedType, ScanResult scanResult) {
        // Clears the progress bar shown when the barcode was received.
        hideProgressBar();

        // Only printer barcodes select a printer; anything else restarts scanning
        if (scanResult.getResultType() == ScanResultType.Printer) {
            // The scan data is split on '^', and fields 2 and 3 become the LabRecord arguments, so
            // the data needs at least four fields; for example a^b^P1^Lab 3 gives P1 and Lab 3.
            String[] tokens = scanResult.getData().split("\\^");
            LabRecord printer = new LabRecord(tokens[2], tokens[3]);
            // Calls listener directly rather than onRecordSelected, so selectionMade is left
            // unchanged and scanning is not restarted here.
            listener.onPrinterSelected(printer);
        } else {
            // Any other result type is rejected with a message, and scanning resumes.
            Toast.makeText(getContext(), StringResourceIds.barcodeNotPrinter, Toast.LENGTH_LONG).show();
            BarcodeReader.startReceivingBarcodes(barcodeReceiver);
        }
    }

    @Override
    public HaikuActivity getCallerActivity() {
        // Both matcher hooks are answered from the base fragment's activity and connection.
        return getHaikuActivity();
    }

    @Override
    public Connection getCallingConnection() {
        return getEpicConnection();
    }
    // endregion

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Listen for the parent fragment
        if (getParentFragment() == null || !(getParentFragment() instanceof MarPrinterSelectionListener)) {
            // Only a parent fragment can host this search; placing it directly in an activity
            // fails here.
            throw new IllegalStateException("The host of " + MarPrinterSearchFragment.class.getName() + " must implement " + MarPrinterSelectionListener.class.getName());
        }

        // Assigned after the check, so the cast cannot fail; the base class then reports through
        // it.
        listener = (MarPrinterSelectionListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            marSession = (MARSession) args.getSerializable("MAR_SESSION");
        }
    }

    @Override
    public void onResume() {
        // getActivity() is cast to RoverPatientActivity for its notifier, so the hosting activity must be
        // one.
        barcodeMatcher = new BarcodeMatcher(this, BarcodeScanContext.MultiStepCollection, marSession, ((RoverPatientActivity) getActivity()).getNotifier());
        // Built before super.onResume because the base onResume hands barcodeReceiver to the
        // barcode reader.
        barcodeReceiver = new ScanHost() {
            @Override
            public Fragment getHostFragment() {
                return MarPrinterSearchFragment.this;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String barcode) {
                // Stop receiving additional barcodes
                BarcodeReader.stopReceivingBarcodes();

                // Shows progress while the matcher runs; scanning stays off until a match callback
                // restarts it.
                showProgressBar();
                barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
            }
        };

        // Show the preselected printer, and the default entry if allowed, in the list
        if (selectedRecord != null && !((Record)selectedRecord).getRecordID().isEmpty())
        {
            // When selectedRecord has a non-empty record ID, allowDefault gives two items,
            // the default entry and then that record; without allowDefault only that record is
            // listed.
            if (allowDefault) {
                items = new ArrayList<>(Arrays.asList(new Record[] {createEmptyRecord(), selectedRecord}));
            } else {
                items = new ArrayList<>(Collections.singleton(selectedRecord));
            }
            getAdapter().setItems(items);
            getAdapter().notifyDataSetChanged();
        }
        else if (allowDefault)
        {
            // An empty-ID or missing record lists only the default entry; with neither case, the
            // adapter's items are left unchanged.
            items = new ArrayList<>(Collections.singleton(createEmptyRecord()));
            getAdapter().setItems(items);
            getAdapter().notifyDataSetChanged();
        }
        // Called last so the matcher, receiver and list are ready when the base class starts
        // scanning.
        super.onResume();
    }
}
