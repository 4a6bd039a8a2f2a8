/*
 * Holds four fixed integer identifiers, named for a title, message, hint and label, as
 * compile-time constants.
 */
package com.brivitra.clinical.flowsheets;

public final class FlowsheetResourceIds {
    public static final int titleRes = 2131951892;
    public static final int messageRes = 2131951893;
    public static final int hintRes = 2131951894;
    public static final int labelRes = 2131952541;
}
