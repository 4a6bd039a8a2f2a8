/*
 * Callbacks for received barcodes and the outcome of their lookup.
 */
package app.barcode.scan;

public interface BarcodeListener {
    void onLookupResult(boolean success, String title, String message);

    void barcodeReceived(String barcode);
}
