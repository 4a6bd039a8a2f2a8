/*
 * The user's answer to a blood scan warning that can be overridden.
 */
package app.donation.model;

public enum OverrideAction {
    None,
    Override,
    Cancelled
}
