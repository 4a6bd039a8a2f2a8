/*
 * What a scan of one mixture component found among the mixture's ingredients: the ingredient
 * (or all of them) selected, one already selected, a partial match whose concentration or dose
 * differs, or nothing.
 */
package com.brivitra.clinical.model.mar;

public enum ComponentScanResult {
    Selected,
    SelectedAll,
    AlreadySelected,
    ConcentrationMismatch,
    DoseMismatch,
    NotFound
}
