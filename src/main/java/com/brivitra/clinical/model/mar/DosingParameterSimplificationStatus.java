/*
 * Whether the server simplified a dosing parameter's unit for display.
 */
package com.brivitra.clinical.model.mar;

public enum DosingParameterSimplificationStatus {
    NotSimplified,
    Simplified
}
