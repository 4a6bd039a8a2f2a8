/*
 * What kind of order a medication is, where it matters to the MAR's checks.
 */
package com.brivitra.clinical.model.mar;

public enum OrderAttribute {
    None,
    CabinetOverride
}
