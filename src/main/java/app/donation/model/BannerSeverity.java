/*
 * Severity of a blood check's banner, strongest first.
 */
package app.donation.model;

public enum BannerSeverity {
    Critical,
    Important,
    Informational,
    None
}
