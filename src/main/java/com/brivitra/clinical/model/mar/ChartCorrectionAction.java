/*
 * The chart correction pending on an admin: none, flag it, remove its flag, modify it or delete it.
 */
package com.brivitra.clinical.model.mar;

public enum ChartCorrectionAction {
    None,
    Flag,
    RemoveFlag,
    Modify,
    Delete
}
