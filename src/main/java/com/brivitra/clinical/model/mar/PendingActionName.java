/*
 * The kind of name a pended admin shows for its pending action.
 */
package com.brivitra.clinical.model.mar;

public enum PendingActionName {
    None,
    Dispensed,
    Incomplete
}
