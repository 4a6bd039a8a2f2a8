/*
 * Declares an empty, final class with no fields or methods.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

public final class FieldSwitchMaps {
}
