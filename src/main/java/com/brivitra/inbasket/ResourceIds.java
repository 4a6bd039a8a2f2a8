/*
 * Holds integer resource identifier constants in a final class.
 */
package com.brivitra.inbasket;

public final class ResourceIds {
    public static final int ID_7F110006 = 2131755014;

    public static final int ID_7F11000B = 2131755019;

    public static final int ID_7F11000C = 2131755020;

    public static final int ID_7F11000D = 2131755021;
    public static final int ATTACHMENTS_PLURAL = R.plurals.ib_ATTACHMENTS_PLURAL;
    public static final int order_count = R.plurals.ib_order_count;
}
