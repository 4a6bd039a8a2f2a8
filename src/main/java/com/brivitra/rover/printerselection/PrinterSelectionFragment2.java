package com.brivitra.rover.printerselection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.StringResourceIds;
import com.brivitra.util.AccessLevel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a {@link PrinterSelectionFragment} and saves or caches the printer that the user selects
 * before passing it on to the {@link PrinterSelectionListener}.
 */
public class PrinterSelectionFragment2 extends BaseFragment implements PrinterSelectionListener, CachePrinterWorkerFragment.Callback {

    private LabRecord pendingPrinter;
    private LabRecord previousPrinter;

    private boolean keepOnBackground;
    private LabRecord selectedPrinter;
    private PrinterSelectionFragment printerDialog;
    private boolean skipPrinterSave;
    private PrinterSelectionListener listener;

    public static <A extends HaikuActivity & PrinterSelectionListener> void show(A host,
                                                                                  LabRecord selectedPrinter,
                                                                                  boolean skipPrinterSave,
                                                                                  boolean keepOnBackground) {
        addFragment(host.getSupportFragmentManager(), selectedPrinter, skipPrinterSave, keepOnBackground);
    }

    public static <F extends BaseDialogFragment & PrinterSelectionListener> void showFromFragment(F host,
                                                                                                  LabRecord selectedPrinter,
                                                                                                  boolean skipPrinterSave,
                                                                                                  boolean keepOnBackground) {
        addFragment(host.getChildFragmentManager(), selectedPrinter, skipPrinterSave, keepOnBackground);
    }

    public static <F extends BaseFragment & PrinterSelectionListener> void showFromOuterFragment(F host,
                                                                                                 LabRecord selectedPrinter,
                                                                                                 boolean skipPrinterSave,
                                                                                                 boolean keepOnBackground) {
        addFragment(host.getChildFragmentManager(), selectedPrinter, skipPrinterSave, keepOnBackground);
    }

    private static void addFragment(FragmentManager fragmentManager, LabRecord selectedPrinter, boolean skipPrinterSave, boolean keepOnBackground) {
        PrinterSelectionFragment2 fragment = (PrinterSelectionFragment2) fragmentManager.findFragmentByTag(PrinterSelectionFragment2.class.getName());

        if (fragment == null) {
            // Create and set the extras to add to this fragment
            Bundle args = createFragmentArguments(selectedPrinter, skipPrinterSave, keepOnBackground);

            // Prepare the host with args and attach
            fragment = new PrinterSelectionFragment2();
            fragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, PrinterSelectionFragment2.class.getName());
            transaction.commit();
        }
    }

    /**
     * Checks whether printer selection is available
     *
     * @param settings The environment settings that identify the printer selection to be enabled or disabled
     */
    public static boolean isPrinterSelectionAvailable(EpicSettings settings) {
        boolean hasEnoughVersionAccess = settings != null
                && settings.getServerInfo() != null
                && settings.getServerInfo().versionIsAtLeast("8.5");

        return hasEnoughVersionAccess
                && settings.getAccessibility(HaikuSecurityPoint.PrinterSelection) != AccessLevel.Unavailable;
    }

    /**
     * Clears the saved printer, storing the user and the current time
     *
     * @param ctx           The context for the shared preferences
     * @param environmentId Prefix for preferences, if needed
     * @param userId        User ID for future comparisons
     */
    public static void clearSavedPrinter(Context ctx, String environmentId, String userId) {
        writePreferences(ctx, environmentId, userId, "");
    }

    private static Bundle createFragmentArguments(LabRecord selectedPrinter, boolean skipPrinterSave, boolean keepOnBackground) {
        Bundle args = new Bundle();

        args.putBoolean("ARG_KEY_SKIP_PRINTER_SAVE", skipPrinterSave);
        args.putSerializable("ARG_KEY_SELECTED_PRINTER", selectedPrinter);
        args.putBoolean("ARG_KEY_KEEP_ON_BACKGROUND", keepOnBackground);

        return args;
    }

    /**
     * Creates a special printer item for the printer field so that the list can have something
     * other than an actual printer displayed
     *
     * @return A printer with an empty ID and the default printer name
     */
    private LabRecord createDefaultPrinter() {
        LabRecord emptyRecord = new LabRecord();
        emptyRecord.setID("");
        emptyRecord.setName(getString(StringResourceIds.defaultPrinterName));
        return emptyRecord;
    }

    /**
     * Returns the last saved printer, or null if none has been saved
     *
     * @param ctx           Any context to retrieve the shared preferences
     * @param environmentId Prefix for preferences, if needed.
     */
    public static LabRecord loadSavedPrinter(Context ctx, String environmentId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String printerNameId = prefs.getString(environmentId + "PRINTER_SELECTED_INFO", "");

        LabRecord selectedPrinter = null;
        String[] details = printerNameId.split(String.valueOf('\u0007'));

        if (details.length == 2) {
            selectedPrinter = new LabRecord();
            selectedPrinter.setID(!TextUtils.isEmpty(details[0]) ? details[0] : "");
            selectedPrinter.setName(details[1]);
        }

        return selectedPrinter;
    }

    private String getUserId() {
        return getEpicSettings().getUserID();
    }

    /**
     * Converts a millisecond number to minutes
     */
    private static long toMinutes(long milliseconds) {
        return TimeUnit.MILLISECONDS.toMinutes(milliseconds);
    }

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    private static void remove(FragmentManager fragmentManager) {
        PrinterSelectionFragment2 fragment = (PrinterSelectionFragment2) fragmentManager.findFragmentByTag(PrinterSelectionFragment2.class.getName());

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    public static <A extends HaikuActivity & PrinterSelectionListener> void hide(A host) {
        remove(host.getSupportFragmentManager());
    }

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    public static <F extends BaseDialogFragment & PrinterSelectionListener> void hideFromFragment(F host) {
        remove(host.getChildFragmentManager());
    }

    /**
     * Finds a fragment in the specified {@link FragmentManager} and removes it
     */
    public static <F extends BaseFragment & PrinterSelectionListener> void hideFromOuterFragment(F host) {
        remove(host.getChildFragmentManager());
    }

    /**
     * Saves this printer's ID and name to use as default data, then shows a message naming it
     */
    private void savePrinterAndNotify(LabRecord printer) {
        savePrinter(getContext(), printer, getEnvironmentGuid(), getUserId());

        String message = getString(StringResourceIds.printerSavedMessage, printer.getName());
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves this printer's ID and name to use as default data
     */
    public static void savePrinter(Context ctx, LabRecord printer, String environmentId, String userId) {
        String printerNameId = "";
        if (printer != null && !TextUtils.isEmpty(printer.getID())) {
            printerNameId += printer.getID() + String.valueOf('\u0007');
            if (!TextUtils.isEmpty(printer.getName())) {
                printerNameId += printer.getName();
            }
        }
        writePreferences(ctx, environmentId, userId, printerNameId);
    }

    private static void writePreferences(Context ctx, String environmentId, String userId, String printerNameId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(environmentId + "PRINTER_LAST_USER", userId);
        editor.putLong(environmentId + "PRINTER_TIME_STAMP", System.currentTimeMillis());
        editor.putString(environmentId + "PRINTER_SELECTED_INFO", printerNameId);
        editor.apply();
    }

    /**
     * Checks whether the saved printer selection has expired. Returns true for a different user,
     * a timeout of 0, an elapsed timeout, or a missing saved timestamp
     * @param ctx Any context to retrieve the shared preferences
     * @param printerTimeoutMinutes Number of minutes after which the selection expires
     * @param environmentId Prefix for preferences
     */
    public static boolean isSelectionExpired(Context ctx, int printerTimeoutMinutes, String environmentId, String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String printerLastUser = prefs.getString(environmentId + "PRINTER_LAST_USER", "");
        if (!printerLastUser.equals(userId)) {
            // Different user, return true
            return true;
        }

        // Compare the current timestamp to the last saved timestamp in minutes
        long currentTimeMilli = System.currentTimeMillis();
        long savedTimeMilli = prefs.getLong(environmentId + "PRINTER_TIME_STAMP", currentTimeMilli);
        long elapsedMinutes = toMinutes(currentTimeMilli - savedTimeMilli);
        // if setting is off (0 value) or the elapsed time reached the setting
        // then the selection is expired
        // OR if no timestamp was saved (the default equals the current time)
        return printerTimeoutMinutes == 0 ||
                elapsedMinutes >= printerTimeoutMinutes ||
                currentTimeMilli == savedTimeMilli;
    }

    private void showCacheFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        printerDialog = (PrinterSelectionFragment) fragmentManager.findFragmentByTag(PrinterSelectionFragment.class.getName());
        if (printerDialog == null) {
            Bundle args = BasePrinterSearchFragment.createArguments(selectedPrinter, true, new ArrayList<>(), keepOnBackground);

            printerDialog = new PrinterSelectionFragment();
            printerDialog.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(printerDialog, PrinterSelectionFragment.class.getName());
            transaction.commit();
        }
    }

    // region CachePrinterWorkerFragment.Callback and PrinterSelectionListener

    /**
     * Called from the {@link CachePrinterWorkerFragment} once the printer has been cached
     */
    @Override
    public void onCachePrinterSuccess() {
        BusyIndicator.hide(this);
        CachePrinterWorkerFragment.remove(this);

        savePrinterAndNotify(pendingPrinter);
        printerDialog.dismiss();

        listener.onPrinterSelected(pendingPrinter);
    }

    @Override
    public void onCachePrinterError() {
        BusyIndicator.hide(this);
        CachePrinterWorkerFragment.remove(this);
        Toast.makeText(getContext(), StringResourceIds.printerCacheError, Toast.LENGTH_LONG).show();

        printerDialog.setSelectedRecord(previousPrinter.convertToRecord());
        printerDialog.resumeBarcodeScanning();
    }

    @Override
    public void onPrinterSelected(LabRecord printer) {
        boolean canCachePrinter = getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_CACHE_PRINTER);
        boolean isServerReadOnly = getEpicConnection().getServerInfo().isReadOnly();
        if (canCachePrinter && !isServerReadOnly) {
            if (!skipPrinterSave) {
                // Cache the printer on the server first; the result arrives through the Callback methods
                previousPrinter = selectedPrinter;
                pendingPrinter = printer;
                CachePrinterWorkerFragment.startForFragment(this, printer.getID());
                BusyIndicator.show(this);
            } else {
                listener.onPrinterSelected(printer);
                printerDialog.dismiss();
            }
        } else {
            if (!skipPrinterSave) {
                savePrinterAndNotify(printer);
            }

            listener.onPrinterSelected(printer);
            printerDialog.dismiss();
        }
    }

    @Override
    public void onSelectionStopped(boolean isDismissed) {
        listener.onSelectionStopped(isDismissed);
    }
    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Listen for the calling activity, or else the parent fragment
        if (activity != null && activity instanceof PrinterSelectionListener) {
            listener = (PrinterSelectionListener) activity;
        } else if (getParentFragment() != null && getParentFragment() instanceof PrinterSelectionListener) {
            listener = (PrinterSelectionListener) getParentFragment();
        } else {
            String errorMessage = PrinterSelectionFragment2.class.getName()
                    + " must be placed in an activity that implements "
                    + PrinterSelectionListener.class.getName();
            throw new IllegalStateException(errorMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            selectedPrinter = (LabRecord) args.getSerializable("ARG_KEY_SELECTED_PRINTER");
            skipPrinterSave = args.getBoolean("ARG_KEY_SKIP_PRINTER_SAVE");
            keepOnBackground = args.getBoolean("ARG_KEY_KEEP_ON_BACKGROUND");
        }

        if (selectedPrinter == null) {
            selectedPrinter = loadSavedPrinter(getContext(), getEnvironmentGuid());
        }

        if (selectedPrinter == null) {
            selectedPrinter = createDefaultPrinter();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getEpicSettings() == null) {
            onSelectionStopped(false);
            return;
        }

        HaikuApplication app = (HaikuApplication) getActivity().getApplication();
        if (app.isSessionActiveOrError()) {
            return;
        }

        showCacheFragment();
    }
}
