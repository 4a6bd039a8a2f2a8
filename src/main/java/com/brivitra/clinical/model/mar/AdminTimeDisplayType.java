/*
 * How an admin time shows on the MAR: due, given, overdue, missed, held, pended, stopped,
 * cancelled, or a custom action.
 */
package com.brivitra.clinical.model.mar;

public enum AdminTimeDisplayType {
    Due,
    Given,
    Overdue,
    Missed,
    Held,
    Pend,
    Stop,
    Cancel,
    Custom
}
