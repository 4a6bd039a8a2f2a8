/*
 * What the server's break-the-glass check says of the user's access to a patient's record:
 * Appropriate and Unsupported (the server has no break-the-glass) open it, Required asks the user
 * for a reason first, Inappropriate refuses it; NotChecked is a record not yet checked.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.btg;

public enum BTGCheckResult {
    NotChecked,
    Appropriate,
    Required,
    Inappropriate,
    Unsupported
}
