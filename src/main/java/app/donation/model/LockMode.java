/*
 * Whether a blood unit's data may still be changed.
 */
package app.donation.model;

public enum LockMode {
    Unlocked,
    PermanentLock
}
