/*
 * What the server found when it loaded an admin's pre-admin data (LoadPreAdminData's
 * AdminCheckResult): nothing, or the order changed since the MAR was loaded.
 */
package com.brivitra.clinical.model.mar;

public enum AdminCheck {
    None, OrderUpdated
}
