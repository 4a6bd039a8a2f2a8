/*
 * What a blood product scan reported to its host, beside a plain match: a match without the
 * product's details, no match, a near miss, the patient or the product not scanned, or an expired
 * product.
 */
package app.donation.model;

public enum ScanEvent {
    MatchingWithoutProductInfo,
    NoMatch,
    NonMatchingNearMiss,
    PatientNotScanned,
    ProductNotScanned,
    ProductExpired
}
