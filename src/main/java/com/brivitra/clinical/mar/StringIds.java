/*
 * Strings of the MAR list, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Names the MAR list's string ids, each static int copied from a field of R.string. Every target
 * adds _mar to the constant's name except ok and refresh, which read R.string.ok and
 * R.string.refresh directly.
 */
public final class StringIds {
    /**
     * Private and empty, so the class is used only through its static fields.
     */
    private StringIds() {
    }

    public static final int blood_orders_unavailable_message = R.string.blood_orders_unavailable_message_mar;
    public static final int blood_orders_unavailable_title = R.string.blood_orders_unavailable_title_mar;
    public static final int mar_load_error_title = R.string.mar_load_error_title_mar;
    public static final int matching_barcode = R.string.matching_barcode_mar;
    public static final int no_releasable_blood_default_message = R.string.no_releasable_blood_default_message_mar;
    public static final int no_releasable_blood_message = R.string.no_releasable_blood_message_mar;
    public static final int no_releasable_blood_no_lookback_message = R.string.no_releasable_blood_no_lookback_message_mar;
    public static final int no_releasable_blood_title = R.string.no_releasable_blood_title_mar;
    /**
     * ok and refresh point at unsuffixed ids, so a rename of the _mar strings must not touch them.
     */
    public static final int ok = R.string.ok;
    /**
     * patient_pendings and patient_pendings_legacy read two separate ids, so changing one text
     * leaves the other as it was.
     */
    public static final int patient_pendings = R.string.patient_pendings_mar;
    public static final int patient_pendings_legacy = R.string.patient_pendings_legacy_mar;
    public static final int pending_admins_action = R.string.pending_admins_action_mar;
    public static final int pending_admins_refresh_message = R.string.pending_admins_refresh_message_mar;
    public static final int pending_admins_refresh_title = R.string.pending_admins_refresh_title_mar;
    public static final int refresh = R.string.refresh;
    public static final int release_blocked_message = R.string.release_blocked_message_mar;
    public static final int release_blocked_title = R.string.release_blocked_title_mar;
}
