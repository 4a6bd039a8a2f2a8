/*
 * How a blood label field shows on the details page: hidden, shown and optional, or required.
 */
package app.donation.model;

public enum FieldVisibility {
    Hidden,
    Available,
    Required
}
