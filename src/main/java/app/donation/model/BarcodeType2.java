/*
 * The symbology family of a blood label barcode: ISBT 128, Codabar, or not known.
 */
package app.donation.model;

public enum BarcodeType2 {
    Unknown,
    ISBT,
    Codabar
}
