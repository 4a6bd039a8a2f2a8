/*
 * Operations a scan screen's host offers: dialogs, progress and messages, navigation and back
 * toggles, barcode submission with a listener for results, and ending a scan by accepting or
 * declining an option.
 */
package app.barcode.scan;

import app.donation.model.BloodState;
import app.donation.model.BloodTypeItem;
import app.donation.model.OverrideAction;
import app.donation.model.ScanEvent;

public interface ScanHost {
    void showScanError(String message);

    void dismissDialogs();

    void onScanResumed();

    void onScanCancelled();

    void setSideNavigationEnabled(boolean enabled);

    /**
     * Looks up the blood product results of the admin's order (all of them; the details page asks
     * when it starts scanning), or those of one unit number (loadResultsForUnit).
     */
    void loadAllResults();

    void setBackEnabled(boolean enabled);

    /**
     * BarcodeEntryFragment declines a scan by passing accepted false with a null option.
     */
    void proceedWithOption(boolean accepted, BloodTypeItem option);

    void showProgress();

    void submitBarcode(String barcode);

    void registerListener(BarcodeListener listener);

    void showRecord(BloodState state, boolean editable);

    void showMessage(String message);

    void loadResultsForUnit(String unitNumber);

    /**
     * Records a scan event the user overrode or settled, with its reason and comment, on the admin.
     */
    void addAlert(ScanEvent event, String reason, String comment, OverrideAction action);

    /**
     * Leaves the blood product pages.
     */
    void onExitRequested();
}
