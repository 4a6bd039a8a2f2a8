package com.brivitra.clinical.flowsheets.checkbox;

/**
 * This enumeration describes the state of a tri-state checkbox.
 */
public enum CheckState {

    /**
     * Not checked.
     */
    Unchecked,

    /**
     * Fully checked.
     */
    Checked,

    /**
     * Some, but not all, child nodes are checked.
     */
    PartialChecked
}
