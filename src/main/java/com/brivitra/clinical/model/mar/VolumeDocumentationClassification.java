/*
 * How an infusion order's volume documentation stands (its VolumeStatus).
 */
package com.brivitra.clinical.model.mar;

public enum VolumeDocumentationClassification {
    None, Valid, HasInvalidState
}
