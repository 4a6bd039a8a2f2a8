/*
 * The checks an admin goes through when documented that the user may answer once and not be
 * asked again for the same admin (Admin.skipAlert).
 */
package com.brivitra.clinical.model.mar;

public enum ValidationStep {
    Action, ManualEdit, FutureOrder, OrderCompletion, RNRXVerify, SubsequentPackageCheck
}
