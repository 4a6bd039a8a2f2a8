/*
 * The state of the pump association a conflict check is asked about.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum AssociationType {
    Proposed
}
