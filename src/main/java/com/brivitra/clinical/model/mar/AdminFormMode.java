/*
 * How an administration's form opens: to document it, to edit it, read-only, or for reference.
 */
package com.brivitra.clinical.model.mar;

public enum AdminFormMode {
    AdminMode,
    EditMode,
    ReadOnly,
    ReferenceMode
}
