/*
 * Holds the numeric layout resource ID for the BPA dialog.
 */
package app.bpa;

/**
 * Resource IDs used by BPA.
 */
public final class ResourceIds {
    public static final int dialogLayoutId = 2131623941;
}
