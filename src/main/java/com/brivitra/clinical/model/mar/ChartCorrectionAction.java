/*
 * The chart correction pending on an admin: none, flag it, remove its flag, or modify it.
 */
package com.brivitra.clinical.model.mar;

public enum ChartCorrectionAction {
    None,
    Flag,
    RemoveFlag,
    Modify
}
