/*
 * Runs the component-scan step of a mixed medication administration. start decides whether a scan
 * is needed, claims ingredients that already have matching additional info, then replays the
 * remaining component barcodes one at a time through a BarcodeMatcher. Each match comes back
 * through the caller's barcodeMatched into handleScanResult. That method passes the matching
 * order's data to the tracker's ComponentMatcher, records the outcome on the ingredients and calls
 * advance, which scans the next barcode. The loop ends with onComplete(true) once the tracker is
 * complete, or with onComplete(false) when a match is aborted. start must run before any result
 * arrives, because it sets callback and scanTracker.
 */
package com.brivitra.clinical.mar.mixture;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ComponentResultData;
import com.brivitra.clinical.model.mar.ComponentScanData;
import com.brivitra.clinical.model.mar.ComponentScanResult;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.HaikuActivity;

public final class ScanResultHandler {
    /**
     * Built once per handler. Its callbacks read the callback field when they fire, so they use
     * whatever start set most recently.
     */
    private final BarcodeMatcher barcodeMatcher;

    /**
     * Set only when start takes the component-scan branch; it stays null otherwise.
     */
    private ScanTracker scanTracker;

    private ResultCallback callback;

    public ScanResultHandler(final BarcodeScanContext context, final MARSession session, final RoverPatientActivity activity) {
        barcodeMatcher = createBarcodeMatcher(context, session, activity);
    }

    public void start(final Medication med, final Admin admin, final ResultCallback resultCallback) {
        callback = resultCallback;

        // When no component scan is needed, the run completes synchronously with success, and no
        // barcode is scanned.
        if (needsComponentScan(admin, med)) {
            // Must come before the tracker is built, because ScanTracker reads
            // admin.getIngredients() in its constructor.
            admin.populateComponents(med);
            scanTracker = new ScanTracker(admin, med);
            // Preselection runs first so that barcodes already accounted for leave the queue
            // before any scan starts.
            preselectAdditionalInfo();
            advance();
        } else {
            callback.onComplete(true);
        }
    }

    private BarcodeMatcher createBarcodeMatcher(final BarcodeScanContext context, final MARSession session, final RoverPatientActivity activity) {
        return new BarcodeMatcher(new BarcodeMatchingCaller() {
            @Override
            public HaikuActivity getCallerActivity() {
                return activity;
            }

            @Override
            public Connection getCallingConnection() {
                return activity.getEpicConnection();
            }

            @Override
            public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType newType, ScanResult r) {
                // The return code and new type are ignored; only the result decides how the run
                // proceeds.
                handleScanResult(r);
            }

            @Override
            public void barcodeMatchAbortedWithTitle(String title, String message) {
                // An abort ends the whole run as a failure, and no further barcodes are processed.
                callback.onComplete(false);
            }
        }, context, session, activity.getNotifier());
    }

    private void handleScanResult(final ScanResult result) {

        // A null result just moves on to the next barcode.
        if (result == null) {
            advance();
            return;
        }

        ScanResultType resultType = result.getResultType();
        if (resultType != null) {
            switch (resultType) {
                case OrdersMultiple:
                case OrdersValid:
                case OrdersMultipleAmbiguous:
                case OrdersValidAmbiguous:
                    for (OrderScanData orderScanData : result.getOrders()) {
                        String orderID = scanTracker.getAdmin().getOrderID();
                        // Only the order whose ID equals the admin's order ID is matched, with two
                        // null IDs counting as equal. If no order matches, the loop breaks out and
                        // the code advances without changing any state.
                        if (orderID == null ? orderScanData.getOrderID() == null : orderID.equals(orderScanData.getOrderID())) {
                            handleOrderScan(orderScanData);
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        advance();
    }

    private void handleOrderScan(final OrderScanData orderScanData) {
        ComponentResultData componentResult = scanTracker.getMatcher().match(orderScanData);

        switch (componentResult.getScanData().getComponentScanResult()) {
            case SelectedAll:
            case Selected:
            case DoseMismatch:
            case ConcentrationMismatch:
                // For these outcomes each returned ingredient keeps the scan data and leaves the
                // remaining list; SelectedAll empties it, which completes the tracker.
                // DoseMismatch and ConcentrationMismatch ingredients are removed here even though
                // the matcher leaves them unselected.
                if (componentResult.getIngredients() != null) {
                    for (Ingredient ing : componentResult.getIngredients()) {
                        ing.setComponentScanData(componentResult.getScanData());
                        scanTracker.getRemainingIngredients().remove(ing);
                    }
                }

                break;

            default:
                // Do nothing
        }

        // AlreadySelected and NotFound fall through to here with no state change.
        advance();
    }

    private boolean needsComponentScan(final Admin admin, final Medication med) {
        // A scan is needed only when the medication has ingredients, the admin has additional
        // info, and the admin has no ingredients yet.
        return med.getIngredients() != null && !med.getIngredients().isEmpty()
                && !admin.getAdditionalInfo().isEmpty()
                && (admin.getIngredients() == null || admin.getIngredients().isEmpty());
    }

    private void advance() {
        // The run is complete once no ingredients are left unclaimed or no barcodes are left to
        // replay.
        if (scanTracker.isComplete()) {
            callback.onComplete(true);
            return;
        }

        // Take the last pending component barcode and match it
        AdditionalInfo nextInfo = scanTracker.getComponentInfos().remove(scanTracker.getComponentInfos().size() - 1);
        // Barcodes come off the end of the list, so they are replayed in reverse order and each is
        // used once. The result re-enters through barcodeMatched, which closes the loop.
        barcodeMatcher.scanBarcode(nextInfo.getScannedBarcode(), BarcodeMatchingType.ALL);
    }


    private void preselectAdditionalInfo() {
        for (Ingredient ingredient : scanTracker.getAdmin().getIngredients()) {
            AdditionalInfo match = null;
            for (AdditionalInfo info : scanTracker.getAdmin().getAdditionalInfo()) {
                String erxID = ingredient.getErxID();
                // The first additional info with an equal ERX ID claims the ingredient, with two
                // null IDs counting as equal.
                if (erxID == null ? info.getErxID() == null : erxID.equals(info.getErxID())) {
                    match = info;
                    break;
                }
            }

            if (match != null) {
                ingredient.setSelected(true);
                ingredient.setComponentScanData(new ComponentScanData(ComponentScanResult.Selected, ingredient.getErxID(), ingredient.getMedName()));
                scanTracker.getRemainingIngredients().remove(ingredient);
                // Drops that barcode from the replay queue so it is not matched again; an info not
                // in the queue leaves the queue unchanged.
                scanTracker.getComponentInfos().remove(match);
            }
        }
    }

    /**
     * success is false only when a barcode match is aborted.
     */
    public interface ResultCallback {
        void onComplete(boolean success);
    }
}
