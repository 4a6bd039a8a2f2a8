/*
 * Where a second (or the user's own) sign-off of an admin happens: in the checks before the save,
 * or in the pump workflow for an infusion sent to a pump.
 */
package com.brivitra.clinical.model.mar;

public enum UserAuthenticationWorkflow {
    PreSaveChecks, Pumps
}
