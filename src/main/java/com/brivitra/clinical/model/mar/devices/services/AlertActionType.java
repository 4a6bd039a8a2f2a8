/*
 * What a pump conflict alert's choice does to the associations.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum AlertActionType {
    Undefined,
    DeleteConflict,
    DisassociateConflict,
    MoveConflictEnd,
    DisassociateProposed,
    StealPump
}
