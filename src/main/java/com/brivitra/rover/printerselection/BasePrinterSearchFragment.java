/*
 * Provides the shared behaviour of printer search dialogs: argument building, search request
 * setup, a default-printer entry, and barcode and listener handling across the lifecycle.
 * Subclasses supply barcodeReceiver and listener. onResume starts barcode reception with
 * barcodeReceiver; a record selection stops it and reports a LabRecord to the listener; a cancel,
 * or a pause without a selection, reports onSelectionStopped. selectionMade makes sure that after
 * a selection or a cancel, onPause reports nothing more.
 */
package com.brivitra.rover.printerselection;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.infrastructure.search.SearchList;
import com.brivitra.rover.StringResourceIds;

import java.util.ArrayList;

/**
 * Allows the user to search for a Haiku printer, then returns that selected printer to a {@link PrinterSelectionListener}.
 */
public abstract class BasePrinterSearchFragment extends GoalViewHolder<Record> implements SearchList.SearchCallback<Record> {

    /**
     * Must be assigned by a subclass before this class's onResume runs, since that call hands it
     * to the barcode reader.
     */
    protected ScanHost barcodeReceiver;
    /**
     * Assigned by subclasses in onAttach and cleared in onDetach; every selection and stop report
     * goes through it.
     */
    protected PrinterSelectionListener listener;
    protected boolean allowDefault;
    private boolean keepOnBackground;
    /**
     * Set by a selection or a cancel so that a later onPause does not report a second outcome.
     */
    private boolean selectionMade;

    public static Bundle createArguments(LabRecord selectedPrinter, boolean allowFreeText, ArrayList<LabRecord> recentPrinters, boolean keepOnBackground) {
        // Same as createArgumentsWithDefault with allowDefault false, so no placeholder selected
        // record is added.
        return createArgumentsWithDefault(selectedPrinter, allowFreeText, recentPrinters, keepOnBackground, false);
    }

    public static Bundle createArgumentsWithDefault(LabRecord selectedPrinter, boolean allowFreeText, ArrayList<LabRecord> recentPrinters, boolean keepOnBackground, boolean allowDefault) {

        ArrayList<Record> baseArray = new ArrayList<>();
        if (recentPrinters != null) {
            for (LabRecord item : recentPrinters) {
                // Each recent printer is converted to a Record; a null list gives an empty base
                // list.
                baseArray.add(item.convertToRecord());
            }
        }

        Record selectedRecord = selectedPrinter == null
                ? null
                : selectedPrinter.convertToRecord();

        if (selectedRecord == null && allowDefault) {
            // With allowDefault and no printer given, a record built from empty strings is passed,
            // so the arguments still carry a selected record whose ID is empty.
            selectedRecord = new Record("", "", "");
        }

        Bundle args = buildSearchArguments(baseArray, allowFreeText, true, false,
                true, selectedRecord, true, true);
        // Stored under the keys onCreate reads back; both read as false when the arguments lack
        // them.
        args.putBoolean("ARG_KEY_KEEP_ON_BACKGROUND", keepOnBackground);
        args.putBoolean("ARG_KEY_ALLOW_DEFAULT", allowDefault);

        return args;
    }

    /**
     * Stops receiving barcodes and tells the listener that the selection has stopped
     */
    private void stopSelection(boolean isDismissed) {
        BarcodeReader.stopReceivingBarcodes();
        listener.onSelectionStopped(isDismissed);
    }

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    private static void removeFragmentByTag(FragmentManager fragmentManager, String tag) {
        // The cast requires the fragment under this tag to be a BasePrinterSearchFragment
        // subclass; a missing tag is a no-op.
        BasePrinterSearchFragment fragment = (BasePrinterSearchFragment) fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public static <F extends BaseFragment & PrinterSelectionListener> void removeFragmentFrom(F host, String tag) {
        removeFragmentByTag(host.getChildFragmentManager(), tag);
    }

    @Override
    protected String getHintText() {
        return getString(StringResourceIds.printerSearchHint);
    }

    @Override
    protected ProblemRequest getSearchType() {
        return ProblemRequest.PrinterSelection;
    }

    @Override
    protected SearchRecords.Request createSearchRequest(String searchString, long moreRecordID) {
        // moreRecordID is passed through unchanged, and the search type always comes from
        // getSearchType.
        return new SearchRecords.Request(searchString,
                getSearchType(),
                moreRecordID);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    protected Record createEmptyRecord() {
        // Has an empty ID and the default-printer display name; subclasses place it in the list as
        // the default entry.
        Record emptyRecord = new Record();
        emptyRecord.setRecordID("");
        emptyRecord.setDisplayName(getString(StringResourceIds.defaultPrinterName));
        return emptyRecord;
    }

    /**
     * Shows the record checked as the selected one again, as the printer selection does when
     * caching a new choice failed.
     */
    public void setSelectedRecord(Record record) {
        selectedRecord = record;
        selectionMade = false;
        getAdapter().setRecords(new ArrayList<>(getAdapter().getRecords()), record);
    }

    @Override
    public void onRecordSelected(Record item) {
        super.onRecordSelected(item);
        selectionMade = true;
        BarcodeReader.stopReceivingBarcodes();
        // Barcode reception stops before the listener runs; the listener receives a new LabRecord
        // wrapping the chosen Record.
        listener.onPrinterSelected(new LabRecord(item));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Marks the outcome first so the onPause that follows a cancel does not report again;
        // false tells the listener the user canceled.
        selectionMade = true;
        stopSelection(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            keepOnBackground = getArguments().getBoolean("ARG_KEY_KEEP_ON_BACKGROUND");
            allowDefault = getArguments().getBoolean("ARG_KEY_ALLOW_DEFAULT");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an open selection reacts to a pause: with keepOnBackground the dialog stays and
        // only scanning stops, otherwise the listener gets onSelectionStopped(true).
        if (!selectionMade) {
            if (keepOnBackground) {
                BarcodeReader.stopReceivingBarcodes();
            } else {
                stopSelection(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touches outside the dialog no longer cancel it, so only a selection or an explicit
        // cancel ends it; this is reapplied on every resume.
        getDialog().setCanceledOnTouchOutside(false);
        // Restarts scanning on each resume, matching the stop in onPause; barcodeReceiver must be
        // set by then.
        BarcodeReader.startReceivingBarcodes(barcodeReceiver);
    }
}
